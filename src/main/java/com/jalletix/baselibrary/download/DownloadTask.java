/*
 * Holds the fixed values of one download, which DownloadHelper reads directly within the package:
 * the file goes to dir/fileName.
 */
package com.jalletix.baselibrary.download;

/**
 * 一个下载任务: 把url下载到dir/fileName
 */
public class DownloadTask {
    final String url;
    final String fileName;
    final String dir;
    final String name;

    public DownloadTask(String url, String fileName, String dir, String name) {
        this.url = url;
        this.fileName = fileName;
        this.dir = dir;
        this.name = name;
    }
}
