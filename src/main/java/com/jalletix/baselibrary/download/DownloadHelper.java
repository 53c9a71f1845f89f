/*
 * Downloads a zip over HTTP on a new thread per task, then unpacks it into a folder beside it
 * named after the zip without ".zip". Each stage reports through post, which runs the callback for
 * every registered listener on the main looper. Listeners therefore receive events in this order:
 * start, total size, progress, download success or failure, then unzip progress and unzip success
 * or failure. The singleton's listener list is copy-on-write, so adding or removing a listener
 * during dispatch does not disturb the loop.
 */
package com.jalletix.baselibrary.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 下载zip文件并解压, 所有回调都在主线程
 */
public class DownloadHelper {
    private static final DownloadHelper instance = new DownloadHelper();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public interface DownloadListener {
        void onDownloadStart(String url, String filename);

        void onTotalSize(String url, long totalSize);

        void onDownloadProgress(String url, int progress, String downloadSize);

        void onDownloadSuccess(String url, String filePath);

        void onDownloadFail(String url, String errorInfo);

        void onUnzipSuccess(String url, String filePath);

        void onUnzipProgress(String url, int progress, String data);

        void onUnzipFail(String url, String errorInfo);

        void onDownloadStop(String url, String filename);
    }

    private interface Callback {
        void call(DownloadListener listener);
    }

    public static DownloadHelper getInstance() {
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void startTask(DownloadTask task) {
        new Thread(() -> {
            File zip = new File(task.dir, task.fileName);
            // Unzipping runs only after a successful download. For fileName "mario.zip" in dir
            // "/r", the zip is /r/mario.zip and the files go to /r/mario.
            if (download(task.url, zip)) {
                unzip(task.url, zip, new File(task.dir, task.fileName.replace(".zip", "")));
            }
        }).start();
    }

    private boolean download(String url, File zip) {
        post(l -> l.onDownloadStart(url, zip.getName()));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any code other than 200 becomes an IOException with a message such as "HTTP 404",
            // which the catch reports through onDownloadFail.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The value is -1 when the server sends no length. copy then reports progress 0
            // throughout.
            long totalSize = connection.getContentLength();
            post(l -> l.onTotalSize(url, totalSize));
            zip.getParentFile().mkdirs();
            copy(connection.getInputStream(), zip, url, totalSize);
        } catch (IOException e) {
            post(l -> l.onDownloadFail(url, e.getMessage()));
            return false;
        }
        post(l -> l.onDownloadSuccess(url, zip.getPath()));
        return true;
    }

    private void unzip(String url, File zip, File dir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            int done = 0;
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    // A null url keeps copy from sending download progress while entries are
                    // written.
                    copy(zipFile.getInputStream(entry), file, null, 0);
                }
                // Progress counts entries, not bytes. With 4 entries the reports are 25, 50, 75
                // and 100.
                int progress = ++done * 100 / zipFile.size();
                post(l -> l.onUnzipProgress(url, progress, entry.getName()));
            }
        } catch (IOException e) {
            post(l -> l.onUnzipFail(url, e.getMessage()));
            return;
        }
        post(l -> l.onUnzipSuccess(url, dir.getPath()));
    }

    /**
     * 写入文件; 有url时报告下载进度
     */
    private void copy(InputStream input, File file, String url, long totalSize) throws IOException {
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                done += count;
                // For example, after 8192 of 32768 bytes the progress is 25. A report is posted
                // only when the whole percent changes, so most chunks send nothing.
                int progress = totalSize > 0 ? (int) (done * 100 / totalSize) : 0;
                if (url != null && progress != lastProgress) {
                    lastProgress = progress;
                    String downloadSize = String.valueOf(done);
                    post(l -> l.onDownloadProgress(url, progress, downloadSize));
                }
            }
        }
    }

    private void post(Callback callback) {
        // Values captured by the lambdas are fixed when post is called, so events queued from the
        // worker thread keep the numbers they had then.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DownloadListener listener : listeners) {
                callback.call(listener);
            }
        });
    }
}
