package com.ralsazo.chebymall.offline;

/**
 * 下载进度监听
 */
public interface DownloadProgressListener {
    /**
     * 下载文件大小
     * @param size 已下载文件大小
     */
    public void onDownloadSize(int size);
}
