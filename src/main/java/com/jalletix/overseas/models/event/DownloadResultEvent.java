/*
 * Carries one download callback's status code and url. Depending on the constructor, it also
 * carries either a text payload or progress with speed. Fields the chosen constructor does not set
 * stay at 0 or null.
 */
package com.jalletix.overseas.models.event;

/**
 * 下载回调的EventBus事件
 * status: 1 下载成功, 2 开始, 3 停止, 4 失败, 5 进度, 6 解压成功, 7 解压进度, 8 解压失败
 */
public class DownloadResultEvent {
    public int status;
    public String url;
    public int progress;
    public String speed;
    public String data;

    public DownloadResultEvent(int status, String url) {
        this.status = status;
        this.url = url;
    }

    public DownloadResultEvent(int status, String url, String data) {
        this(status, url);
        this.data = data;
    }

    public DownloadResultEvent(int status, String url, int progress, String speed) {
        this(status, url);
        this.progress = progress;
        this.speed = speed;
    }
}
