/*
 * Base activity that wraps each subclass layout in a shared title bar, connects the screen to the
 * download pipeline, and launches games in the emulator activity. onCreate installs the frame
 * layout and registers this activity as both a DownloadHelper listener and an EventBus subscriber;
 * onDestroy undoes both, so the two must stay paired. startDownload stores a DownLoadModel through
 * DownloadManager before handing a DownloadTask to DownloadHelper, and later callbacks and
 * DownloadResultEvents update that record by URL. launchGame checks for the emulator package and,
 * when it is absent, copies the bundled plugin APK out of assets and offers to install it.
 */
package com.jalletix.overseas.main.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.overseas_nds.R;
import com.papa91.arc.EmuActivity;
import com.jalletix.baselibrary.base.BaseAppCompatActivity;
import com.jalletix.baselibrary.download.DownloadHelper;
import com.jalletix.baselibrary.download.DownloadTask;
import com.jalletix.baselibrary.utils.AppInfoUtil;
import com.jalletix.baselibrary.utils.LogUtil;
import com.jalletix.overseas.dot.DotManager;
import com.jalletix.overseas.dot.DotService;
import com.jalletix.overseas.main.activity.MainActivity;
import com.jalletix.overseas.models.db.DotRequestTable;
import com.jalletix.overseas.models.db.DownLoadModel;
import com.jalletix.overseas.models.event.DownloadResultEvent;
import com.jalletix.overseas.tools.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyActivity extends BaseAppCompatActivity implements DownloadHelper.DownloadListener {
    /**
     * Static, so every MyActivity instance shares it; it is true for the two seconds after a first
     * back press on MainActivity and is reset from the Timer's background thread.
     */
    private static Boolean exitPending = false;
    protected RelativeLayout rootBarLayout;
    protected LinearLayout backButtonLayout;
    private LinearLayout contentLayout;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView titleImage;
    private ImageView backImage;
    private ImageView baseLineImage;
    private TextView rightText;
    private ImageView rightImage;
    private RelativeLayout rightLayout;
    protected DownloadHelper downloadHelper;
    /**
     * Both this field and activityContext point at this activity; this one is used for the
     * instanceof MainActivity checks and for the class name compared in isTopActivity.
     */
    protected Activity currentActivity;
    /**
     * Cached in onCreate and read by getScreenWidth, so that method only works after onCreate.
     */
    private Display display;
    protected Context activityContext;
    String emulatorPackage = "com.dsemu.drastic";//安装插件的包名
    /**
     * The same name is used as the asset to read and as the file name under the app root path, in
     * both launchGame and copyAssetFile.
     */
    String pluginApkName = "nds_304_3.0.0.4_wufan_international.apk";//插件名称

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Calls the superclass directly because the override below adds a layout into this frame
        // rather than replacing it; the frame must exist before a subclass calls setContentView,
        // or the findViewById lookups there return null.
        super.setContentView(R.layout.activity_mybase);
        currentActivity = this;
        activityContext = this;
        display = getWindowManager().getDefaultDisplay();
        downloadHelper = DownloadHelper.getInstance();
        downloadHelper.addListener(this);
        // The subscriber is the activity itself, so onUserEvent receives DownloadResultEvents
        // until onDestroy unregisters it.
        EventBus.getDefault().register(activityContext);
        // Only MainActivity records a "startClient" dot; other subclasses skip it.
        if (currentActivity instanceof MainActivity) {
            DotRequestTable dotRequestTable = new DotRequestTable(null, AppInfoUtil.getDeviceId(activityContext),
                    AppInfoUtil.getVersionName(activityContext), "", activityContext.getResources().getString(com.papa91.R.string.app_name),
                    AppInfoUtil.getChannel(activityContext), "", System.currentTimeMillis(), false, 0, "startClient");
            DotManager.getInstance().addDot(dotRequestTable);
        }
    }


    /**
     * Does not replace the content view: it looks up the title bar views in activity_mybase, wires
     * the back button to finish(), and inflates layoutID into root_content_ll. Subclasses must
     * call it after super.onCreate, and calling it twice adds a second child below the first.
     */
    @Override
    public void setContentView(int layoutID) {
        rootBarLayout = findViewById(R.id.root_bar_rl);
        titleLayout = findViewById(R.id.bar_title_rl);
        titleText = findViewById(R.id.bar_title_tx);
        titleImage = findViewById(R.id.bar_title_iv);
        backButtonLayout = findViewById(R.id.bar_back_ll);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivity.this.finish();
            }
        });
        backImage = findViewById(R.id.bar_back_iv);
        baseLineImage = findViewById(R.id.base_line_iv);
        rightText = findViewById(R.id.bar_right_tx);
        rightImage = findViewById(R.id.bar_right_iv);
        rightLayout = findViewById(R.id.bar_right_rl);

        contentLayout = findViewById(R.id.root_content_ll);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout params from the XML root, so the next line
        // sets MATCH_PARENT to make the child fill the content area.
        View view = inflater.inflate(layoutID, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        downloadHelper.removeListener(this);
        EventBus.getDefault().unregister(activityContext);
        super.onDestroy();
    }

    protected LinearLayout getBackButtonLayout() {
        return backButtonLayout;
    }

    protected void hideTitleBar() {
        // The null check covers calls made before setContentView; baseLineImage is assigned in the
        // same pass, so it is non-null whenever rootBarLayout is.
        if (rootBarLayout != null) {
            rootBarLayout.setVisibility(View.GONE);
            baseLineImage.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the title from image to text and returns the TextView so callers can style it;
     * setContentView must have run first or titleText is null.
     */
    public TextView setTitleText(String str) {
        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);
        titleText.setText(str);
        return titleText;
    }

    public TextView setTitleText(int resid) {
        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);
        titleText.setText(getResources().getString(resid));
        return titleText;
    }

    protected ImageView showRightImage(int resRightImage) {
        rightImage.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        rightImage.setImageResource(resRightImage);
        return rightImage;
    }

    public void startDownload(String gameId, String url, String gameName, String gameVersion, String gameSize, String gameType) {
        String fileDir = MyApplication.getInstance().getAppRootPath();

        // The zip name is the last URL path segment, cut at its first underscore. Example:
        // ".../game_v2.zip" gives "game_v2.zip", then "game.zip"; ".../abc.zip" has no underscore
        // and stays "abc.zip".
        String zipName = url.substring(url.lastIndexOf("/") + 1);
        if (zipName.contains("_")) {
            zipName = zipName.substring(0, zipName.indexOf("_")) + ".zip";
        }

        LogUtil.log("tbl>>>>>>>>fileDir:" + fileDir + ", zipName:" + zipName);
        // The unzip directory is fileDir plus the zip name with ".zip" removed, e.g. fileDir +
        // "game", and the zip path is fileDir + "game.zip"; the record starts with zero size and
        // zero counters and the current time.
        DownLoadModel model = new DownLoadModel(url, gameName, fileDir, fileDir + zipName.replace(".zip", ""), fileDir + zipName, 0L, gameSize, 0, 0, 0, gameId, zipName, gameVersion, "0", System.currentTimeMillis(), gameType);

        DownloadManager downloadManager = DownloadManager.getInstance();
        // Downloads are de-duplicated by URL: if a record already exists, nothing is inserted, no
        // task starts and no message is shown.
        if (!downloadManager.isExist(model.getDownloadUrl())) {
            downloadManager.insertDownload(model);
            try {
                LogUtil.log("tbl>>>>>>>>model.getDownloadUrl():" + model.getDownloadUrl());
                LogUtil.log("tbl>>>>>>>>model.getGameZipName():" + model.getGameZipName());
                LogUtil.log("tbl>>>>>>>>model.getDownloadDir():" + model.getDownloadDir());
                LogUtil.log("tbl>>>>>>>>model.getGameName():" + model.getGameName());
                downloadHelper.startTask(new DownloadTask(model.getDownloadUrl(), model.getGameZipName(), model.getDownloadDir(), model.getGameName()));
            } catch (Exception e) {
                this.showToast(e.getMessage());
            }
        }
    }

    /**
     * Runs on the main thread; each live MyActivity receives the event, and the isTopActivity
     * check stops instances that are not in front from writing the same update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(DownloadResultEvent event) {
        LogUtil.log(">>>tbl:" + event.speed);
        if (isTopActivity()) {
            DownloadManager.getInstance().updateDownload(event.url, event.status, event.speed);
        }
    }

    /**
     * Collects the names of all installed packages and checks membership; if the package manager
     * returns null, the list stays empty and the result is false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String name = pinfo.get(i).packageName;
                pName.add(name);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * 运行游戏
     *
     * @param url     游戏下载Url
     * @param romPath 游戏路径
     */
    public void launchGame(String url, String romPath) {
        // If the emulator package is installed, the game is started; otherwise the plugin APK is
        // prepared and an install prompt is shown.
        if (isPackageInstalled(this, emulatorPackage)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Updates the stored record for url with the current time before the emulator
                    // starts.
                    DownloadManager.getInstance().updateDownload(url, System.currentTimeMillis());

                    // The payload reaches EmuActivity as the single "jsonData" extra; romPath is
                    // the only value that varies, and the other fields are fixed.
                    String jsonData = "{" +
                            "\"romPath\":\"" + romPath + "\"," +
                            "\"startMode\":0," +
                            "\"userID\":\"2000\"," +
                            "\"gameID\":\"509474702\"," +
                            "\"version\":\"2\"," +
                            "\"roomID\":\"10000\"," +
                            "\"serverIP\":\"203.0.113.10\"," +
                            "\"serverPort\":\"5369\"," +
                            "\"porder\":0" +
                            "}";

                    Intent intent = new Intent(activityContext, EmuActivity.class);
                    intent.putExtra("jsonData", jsonData);
                    startActivity(intent);
                }
            });


            // The "gameStart" dot needs a stored record for url, because the gameId comes from it;
            // launching a URL with no record sends no dot.
            DownLoadModel downLoadModel = DownloadManager.getInstance().getDownloadByUrl(url);
            if (downLoadModel != null) {
                String gameId = downLoadModel.getGameId();
                DotRequestTable dotRequestTable = new DotRequestTable(null, AppInfoUtil.getDeviceId(activityContext),
                        AppInfoUtil.getVersionName(activityContext), "", activityContext.getResources().getString(com.papa91.R.string.app_name),
                        AppInfoUtil.getChannel(activityContext), gameId, System.currentTimeMillis(), false, 0, "gameStart");
                DotManager.getInstance().addDot(dotRequestTable);
            }
        } else {
            String fileDir = MyApplication.getInstance().getAppRootPath();
            File file = new File(fileDir + pluginApkName);
            // An APK already copied earlier is reused without copying it again.
            if (file.exists()) {
                showInstallDialog(MyActivity.this, fileDir + pluginApkName);
            } else {
                // copyAssetFile shows the loading indicator itself, so both branches hide it; on
                // failure the partly written file is deleted so the next attempt copies again.
                if (copyAssetFile(MyActivity.this, pluginApkName, fileDir)) {
                    hideLoading();
                    showInstallDialog(MyActivity.this, fileDir + pluginApkName);
                } else {
                    hideLoading();
                    showToast("Plug-in copy failed");
                    file.delete();
                }
            }
        }
    }

    //把assets下的apk复制到sd卡上
    private boolean copyAssetFile(Context context, String pluginName, String fileDir) {
        // The loading indicator stays up after this returns; the caller in launchGame hides it on
        // both success and failure.
        showLoading("loadding...");
        InputStream inputStream;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(pluginName);
            //判断文件是否存在
            File directory = new File(fileDir);
            if (!directory.exists()) {
                // mkdir creates only the last directory level, so the parent of fileDir must
                // already exist.
                directory.mkdir();
            }
            // The target name comes from the pluginApkName field, not the pluginName argument;
            // launchGame passes that field as both, so the source and target names match.
            File file = new File(fileDir + pluginApkName);
            if (!file.exists()) {
                file.createNewFile();
            }
            //写入文件
            FileOutputStream fos = new FileOutputStream(file);
            int byteCount = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the asset, which ends the loop; each pass writes only
            // the byteCount bytes actually read.
            while ((byteCount = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);  //写入到文件
            }
            inputStream.close();
            fos.close();  //关闭文件流
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //弹出安装框
    private void showInstallDialog(MyActivity activity, String apkPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Install the prompt")
                .setMessage("Whether to install the plug-in");
        builder.setPositiveButton("Installation", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Hands the copied APK to the system installer through a file URI with the Android
                // package MIME type; NEW_TASK starts the installer in its own task.
                intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                Log.e("TAG", apkPath);
                MyActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only MainActivity intercepts Back for the double-press exit; other subclasses keep the
        // default behaviour, which finishes them.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentActivity instanceof MainActivity) {
            handleBackPress();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // 两次返回键退出程序
    private void handleBackPress() {
        // First press sets the flag, shows a toast and schedules a reset after 2000 ms; a second
        // press inside that window exits. Example: presses at 0 s and 1.5 s exit the app; presses
        // at 0 s and 2.5 s find the flag already reset and only show the toast again.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, "One more exit program", Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                    // The timer cancels itself after its single run so its thread ends.
                    timer.cancel();
                }
            }, 2000);
        } else {
            Intent intent = new Intent(activityContext, DotService.class);
            stopService(intent);
            finishAllActivities();
            // DotService is stopped and all activities are finished before the process is killed.
            System.exit(0);
        }
    }

    public int getScreenWidth() {
        return display.getWidth();
    }


    // 下载开始
    @Override
    public void onDownloadStart(String url, String filename) {
        // Every live MyActivity is a listener, so this check leaves the toast to the one in front
        // and avoids duplicate messages.
        if (isTopActivity()) {
            showToast(getResources().getString(R.string.download_start_str) + "\"" + filename + "\"");
        }
    }

    // 获取到文件总大小
    @Override
    public void onTotalSize(String url, long totalSize) {
    }

    // 下载进度
    @Override
    public void onDownloadProgress(String url, int progress, String downloadSize) {
        // Progress is written without the top-activity check, so each registered instance writes
        // the same value.
        DownloadManager.getInstance().updateProDownload(url, progress);
    }

    // 下载完成
    @Override
    public void onDownloadSuccess(String url, String filePath) {
        if (isTopActivity()) {
            showToast("\"" + filePath + "\"" + getResources().getString(R.string.download_su_str));
        }
    }

    // 下载失败
    @Override
    public void onDownloadFail(String url, String errorInfo) {
        if (isTopActivity()) {
            showToast("\"" + errorInfo + "\"" + getResources().getString(R.string.download_fail_str));
        }
    }

    // 解压完成
    @Override
    public void onUnzipSuccess(String url, String filePath) {

    }

    // 解压进度
    @Override
    public void onUnzipProgress(String url, int progress, String data) {

    }

    // 解压失败
    @Override
    public void onUnzipFail(String url, String errorInfo) {
        if (isTopActivity()) {
            showToast("\"" + errorInfo + "\"" + getResources().getString(R.string.zip_fail_str));
        }
    }

    // 下载停止
    @Override
    public void onDownloadStop(String url, String filename) {
        if (isTopActivity()) {
            showToast(filename + getResources().getString(R.string.download_stop_str));
        }
    }

    /**
     * 当前是否为栈顶Activity
     *
     * @return 栈顶返回true 否则返回false
     */
    protected boolean isTopActivity() {
        // Reads the class name of the top activity in the most recent task and checks whether it
        // contains this activity's local class name. Because the test is containment, a local name
        // of "MainActivity" also matches a top activity named "OtherMainActivity".
        boolean isTop = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String cn = runningTaskInfos.get(0).topActivity.getClassName();
        isTop = cn.contains(currentActivity.getLocalClassName());
        return isTop;
    }
}
