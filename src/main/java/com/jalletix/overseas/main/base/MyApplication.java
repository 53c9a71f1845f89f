/*
 * Application subclass that runs one-time setup in a fixed order: Fresco, the app root directory,
 * the greenDAO database, the two DAOs, and then a global download listener. The order matters: the
 * database is named after databaseName, which initAppRootPath sets, and initDaos reads the session
 * that initDatabase creates. The static instance is set first, so getInstance works for code such
 * as MyActivity's download paths. The listener turns each DownloadHelper callback into a
 * DownloadResultEvent on EventBus, except total size, which goes straight to DownloadManager.
 */
package com.jalletix.overseas.main.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalletix.baselibrary.base.BaseApplication;
import com.jalletix.baselibrary.download.DownloadHelper;
import com.jalletix.baselibrary.utils.AppInfoUtil;
import com.jalletix.baselibrary.utils.LogUtil;
import com.jalletix.baselibrary.utils.StorageUtil;
import com.jalletix.overseas.models.event.DownloadResultEvent;
import com.jalletix.overseas.models.greendao.gen.DaoMaster;
import com.jalletix.overseas.models.greendao.gen.DaoSession;
import com.jalletix.overseas.models.greendao.gen.DotRequestTableDao;
import com.jalletix.overseas.models.greendao.gen.DownLoadModelDao;
import com.jalletix.overseas.tools.DownloadManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends BaseApplication {
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance = null;
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DownLoadModelDao downLoadModelDao;
    private DotRequestTableDao dotRequestTableDao;
    private DaoMaster.DevOpenHelper devOpenHelper;
    private String databaseName;
    private String appRootPath;
    private String fallbackKeyOne = "111111";
    private String fallbackKeyTwo = "222222";

    private DownloadHelper downloadHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        initAppRootPath();
        initDatabase();
        initDaos();
        initDownloadListener();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here lets classes in secondary dex files load before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * 将下载回调转发为EventBus事件
     */
    private void initDownloadListener() {
        downloadHelper = DownloadHelper.getInstance();
        // This listener is registered once and never removed. Its status codes are: start 2,
        // success 1, stop 3, download fail 4, download progress 5, unzip success 6, unzip progress
        // 7, unzip fail 8.
        downloadHelper.addListener(new DownloadHelper.DownloadListener() {

            @Override
            public void onDownloadStart(String url, String filename) {
                EventBus.getDefault().post(new DownloadResultEvent(2, url));
            }

            @Override
            public void onTotalSize(String url, long totalSize) {
                DownloadManager.getInstance().updateDownloadTotalSize(url, totalSize);
            }

            @Override
            public void onDownloadProgress(String url, int progress, String downloadSize) {
                EventBus.getDefault().post(new DownloadResultEvent(5, url, progress, downloadSize));
            }

            @Override
            public void onDownloadSuccess(String url, String filePath) {
                EventBus.getDefault().post(new DownloadResultEvent(1, url, filePath));
            }

            @Override
            public void onDownloadFail(String url, String errorInfo) {
                EventBus.getDefault().post(new DownloadResultEvent(4, url, errorInfo));
            }

            @Override
            public void onUnzipSuccess(String url, String filePath) {
                EventBus.getDefault().post(new DownloadResultEvent(6, url, filePath));
            }

            @Override
            public void onUnzipProgress(String url, int progress, String data) {
                EventBus.getDefault().post(new DownloadResultEvent(7, url, progress, data));
            }

            // 解压失败
            @Override
            public void onUnzipFail(String url, String errorInfo) {
                EventBus.getDefault().post(new DownloadResultEvent(8, url, errorInfo));
            }

            @Override
            public void onDownloadStop(String url, String filename) {
                EventBus.getDefault().post(new DownloadResultEvent(3, url, filename));
            }
        });
    }

    /**
     * 初始化app的根目录
     */
    private void initAppRootPath() {
        // databaseName is the last dot-separated part of the package name, e.g. "com.example.app"
        // gives "app"; a name with no dot is used whole, because lastIndexOf returns -1 and the
        // substring starts at 0.
        databaseName = AppInfoUtil.getPackageName(MyApplication.this).substring(AppInfoUtil.getPackageName(MyApplication.this).lastIndexOf(".") +1);
        // The trailing slash lets callers append file names directly, as MyActivity does with
        // fileDir + zipName.
        appRootPath = StorageUtil.rootPath +databaseName+"/";
        File file = new File(StorageUtil.rootPath, databaseName);
        LogUtil.log("tbl>>>appRootPath:" + appRootPath);
        LogUtil.log("tbl>>>file.exists():" + file.exists());
        if (!file.exists()) {
            boolean created = file.mkdirs();
            LogUtil.log("tbl>>>file.mkdirs():" + created);
            if (!created) {
                // If the directory cannot be created, StorageUtil's root path is reset and the
                // method calls itself again; this repeats until the directory exists or is
                // created, with no limit here.
                StorageUtil.resetRootPath(this);
                initAppRootPath();
            }
        }
    }

    /**
     * 初始化数据库表
     */
    private void initDaos() {
        downLoadModelDao = daoSession.getDownLoadModelDao();
        dotRequestTableDao = daoSession.getDotRequestTableDao();
    }

    /**
     * 初始化数据库
     */
    private void initDatabase() {
        // The database file is named by databaseName, so initAppRootPath must run first;
        // getWritableDatabase opens the file or creates it.
        devOpenHelper = new DaoMaster.DevOpenHelper(this, databaseName, null);
        database = devOpenHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    /**
     * 获取DaoSession对象
     *
     * @return daoSession
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 获取存放DownLoadModel表的Dao对象
     *
     * @return dao
     */
    public DownLoadModelDao getDownLoadModelDao() {
        return downLoadModelDao;
    }

    /**
     * 获取存放DotRequestTable表的Dao对象
     *
     * @return dao
     */
    public DotRequestTableDao getDotRequestTableDao() {
        return dotRequestTableDao;
    }

    /**
     * 取得app的根目录
     *
     * @return app根目录路径
     */
    public String getAppRootPath() {
        return appRootPath;
    }

    public String getDatabaseName() {
        return databaseName;
    }

}
