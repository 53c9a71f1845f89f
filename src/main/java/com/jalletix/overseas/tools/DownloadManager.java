/*
 * Singleton wrapper around the DownLoadModel DAO, keyed by download url. Each update loads the
 * row, changes one or two fields and writes it back. When no row exists for the url, the update
 * does nothing.
 */
package com.jalletix.overseas.tools;

import com.jalletix.overseas.main.base.MyApplication;
import com.jalletix.overseas.models.db.DownLoadModel;
import com.jalletix.overseas.models.greendao.gen.DownLoadModelDao;

/**
 * DownLoadModel表的读写, 以下载url为主键
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    private DownLoadModelDao dao() {
        // The DAO is fetched from the application on every call.
        return MyApplication.getInstance().getDownLoadModelDao();
    }

    public boolean isExist(String url) {
        return getDownloadByUrl(url) != null;
    }

    public void insertDownload(DownLoadModel model) {
        // Because url is the primary key, inserting a url that already has a row violates the key.
        // Callers check isExist first.
        dao().insert(model);
    }

    public DownLoadModel getDownloadByUrl(String url) {
        // Loads by primary key and returns null when the url has no row.
        return dao().load(url);
    }

    public void updateDownloadTotalSize(String url, long totalSize) {
        DownLoadModel model = getDownloadByUrl(url);
        if (model != null) {
            model.setTotalSize(totalSize);
            dao().update(model);
        }
    }

    public void updateProDownload(String url, int progress) {
        DownLoadModel model = getDownloadByUrl(url);
        if (model != null) {
            model.setProgress(progress);
            dao().update(model);
        }
    }

    /**
     * Status and speed are written together in a single update.
     */
    public void updateDownload(String url, int status, String speed) {
        DownLoadModel model = getDownloadByUrl(url);
        if (model != null) {
            model.setStatus(status);
            model.setSpeed(speed);
            dao().update(model);
        }
    }

    /**
     * 记录游戏的时间
     */
    public void updateDownload(String url, long time) {
        // This overload is chosen by its long argument. Calls with an int status and a String
        // speed go to the three-argument version instead.
        DownLoadModel model = getDownloadByUrl(url);
        if (model != null) {
            model.setDownloadTime(time);
            dao().update(model);
        }
    }
}
