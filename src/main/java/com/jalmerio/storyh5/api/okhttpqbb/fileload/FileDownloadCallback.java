/*
 * Empty default hooks for HttpRequest.download, so a caller overrides only what it needs: onStart
 * first, then onProgress, then onFailure or onDone.
 */
package com.jalmerio.storyh5.api.okhttpqbb.fileload;

/**
 * 文件下载回调，均在主线程调用
 */
public class FileDownloadCallback {

    public void onStart() {
    }

    /**
     * @param progress     已下载百分比 0-100
     * @param networkSpeed 每秒字节数
     */
    public void onProgress(int progress, long networkSpeed) {
    }

    public void onFailure() {
    }

    public void onDone() {
    }
}
