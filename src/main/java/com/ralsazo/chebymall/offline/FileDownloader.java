/*
 * Downloads one URL with several threads. Each thread fetches a contiguous byte range by HTTP
 * Range request and writes it into the same pre-sized file, and progress is stored through
 * DBOpenHelper so a later run can resume. The constructor probes the size and restores saved
 * progress. download starts the threads, polls them about every 0.9 s, restarts failed ones and
 * reports to the listener. The map data and the counter downloadSize are written by the workers
 * and read by the polling loop, while exit stops all loops through the volatile flag.
 */
package com.ralsazo.chebymall.offline;

import android.content.Context;

import com.ralsazo.dataprocess.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多线程分段下载（HTTP Range），进度记在数据库中以便续传
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final int TIME_OUT = 10 * 1000;
    private DBOpenHelper dbHelper;
    private String downloadUrl;
    private File saveFile;
    private int fileSize = 0;
    private int block;// 每个线程下载的长度
    private int threadNum;
    private volatile boolean exited;
    /**
     * Running total across all threads; workers raise it only through the synchronized append.
     */
    private volatile int downloadSize = 0;
    /** 各线程（从 1 起）已下载的长度 */
    public Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();

    /**
     * 取得文件长度，读取上次的下载进度
     *
     * @param fileSaveDir 保存目录，文件名取自下载地址
     */
    public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws Exception {
        this.dbHelper = new DBOpenHelper(context);
        this.downloadUrl = downloadUrl;
        this.threadNum = threadNum;
        if (!fileSaveDir.exists()) {
            fileSaveDir.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setRequestMethod("GET");
        conn.connect();
        if (conn.getResponseCode() != 200) {
            conn.disconnect();
            throw new RuntimeException("server no response: " + conn.getResponseCode());
        }
        fileSize = conn.getContentLength();
        conn.disconnect();
        // getContentLength gives -1 when the server sends no length, and segments cannot be
        // computed without it, so construction fails.
        if (fileSize <= 0) {
            throw new RuntimeException("Unknown file size");
        }
        // The file name is the last path segment with any query cut off; for example, a URL ending
        // in /dir/app.apk?v=2 saves as app.apk.
        String name = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        saveFile = new File(fileSaveDir, q >= 0 ? name.substring(0, q) : name);

        Map<Integer, Integer> logdata = dbHelper.getData(downloadUrl);
        // Saved progress is used only when it has one entry per thread and the file still exists;
        // otherwise data stays empty and every segment starts from zero.
        if (logdata.size() == threadNum && saveFile.exists()) {// 续传
            data.putAll(logdata);
            for (int len : data.values()) {
                downloadSize += len;
            }
        }
        // Ceiling division: 1000 bytes over 3 threads gives block 334, so the segments are 0–333,
        // 334–667 and 668–999, the last one 332 bytes long.
        block = (fileSize + threadNum - 1) / threadNum;
    }

    public int getFileSize() {
        return fileSize;
    }

    /** 停止下载，进度保留 */
    public void exit() {
        exited = true;
    }

    /**
     * 开始下载，每隔约 0.9 秒回报一次已下载的总长度，完成时回报文件长度
     *
     * @return 已下载的长度
     */
    public int download(DownloadProgressListener listener) throws Exception {
        exited = false;
        // On a fresh start every thread id from 1 to threadNum gets length 0 and the total is
        // reset.
        if (data.size() != threadNum) {
            data.clear();
            downloadSize = 0;
            for (int i = 1; i <= threadNum; i++) {
                data.put(i, 0);
            }
        }
        RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
        // Pre-sizing the file lets each thread seek to its own offset and write out of order.
        if (randOut.length() != fileSize) {
            randOut.setLength(fileSize);
        }
        randOut.close();
        dbHelper.save(downloadUrl, data);

        DownloadThread[] threads = new DownloadThread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            // startThread returns null for a segment that is already complete, and the polling
            // loop treats a null slot as finished.
            threads[i] = startThread(i + 1);
        }
        int retries = 0;
        boolean notFinished = true;
        while (notFinished) {
            Thread.sleep(900);
            notFinished = false;
            for (int i = 0; i < threadNum; i++) {
                if (threads[i] != null && !threads[i].isFinished()) {
                    notFinished = true;
                    // A failed thread reports -1 and is replaced for the same id. The new thread
                    // resumes from the length still in data, because the failed thread never
                    // writes -1 there. The retry count is shared by all threads, so the fourth
                    // failure in total aborts the download.
                    if (threads[i].getDownLength() == -1 && !exited) {// 出错的线程重新下载，最多 3 次
                        if (++retries > 3) {
                            exited = true;
                            dbHelper.save(downloadUrl, data);
                            throw new RuntimeException("download failed: " + downloadUrl);
                        }
                        threads[i] = startThread(i + 1);
                    }
                }
            }
            if (exited) {
                dbHelper.save(downloadUrl, data);
                break;
            }
            dbHelper.save(downloadUrl, data);
            // Progress reports stop once every thread is done and the total has reached the file
            // size; the final report below then sends fileSize.
            if (listener != null && (notFinished || downloadSize < fileSize)) {
                listener.onDownloadSize(downloadSize);
            }
        }
        if (!exited && downloadSize >= fileSize && listener != null) {
            listener.onDownloadSize(fileSize);
        }
        return downloadSize;
    }

    private DownloadThread startThread(int threadId) {
        // Resumes from the recorded length, or from the segment start when no entry exists.
        int downLength = data.containsKey(threadId) ? data.get(threadId) : 0;
        int start = block * (threadId - 1);
        // end is inclusive, which is why 1 is subtracted and the last segment is capped at
        // fileSize.
        int end = Math.min(block * threadId, fileSize) - 1;
        // With block 334, thread 2 has start 334 and end 667; once downLength reaches 334, 334+334
        // exceeds 667 and no thread is started.
        if (start + downLength > end) {// 该段已下载完
            return null;
        }
        DownloadThread thread = new DownloadThread(threadId, start, end, downLength);
        thread.start();
        return thread;
    }

    /**
     * Synchronized because several workers add to the total at once, and += on a volatile int is
     * not atomic.
     */
    private synchronized void append(int size) {
        downloadSize += size;
    }

    private final class DownloadThread extends Thread {
        private final int threadId;
        private final int start, end;
        private volatile int downLength;
        private volatile boolean finished = false;

        DownloadThread(int threadId, int start, int end, int downLength) {
            this.threadId = threadId;
            this.start = start;
            this.end = end;
            this.downLength = downLength;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream in = null;
            RandomAccessFile out = null;
            try {
                conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(TIME_OUT);
                conn.setRequestMethod("GET");
                // Requests only the unfinished part of the segment, end included; start 334,
                // downLength 100 and end 667 give bytes=434-667.
                conn.setRequestProperty("Range", "bytes=" + (start + downLength) + "-" + end);
                in = conn.getInputStream();
                out = new RandomAccessFile(saveFile, "rwd");
                out.seek(start + downLength);
                byte[] buffer = new byte[8192];
                int len;
                while (!exited && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    downLength += len;
                    // The polling loop saves this map, so a resume restarts from the last buffer
                    // recorded before that save.
                    data.put(threadId, downLength);
                    append(len);
                }
                // Also reached when the loop stops because of exit, so a stopped thread counts as
                // finished.
                finished = true;
            } catch (Exception e) {
                LogUtils.e(TAG, "thread " + threadId + ": " + e);
                // -1 is the signal the polling loop checks to restart the thread; data keeps the
                // last good length.
                downLength = -1;
                finished = false;
            } finally {
                try {
                    if (out != null) out.close();
                } catch (Exception e) {
                }
                try {
                    if (in != null) in.close();
                } catch (Exception e) {
                }
                if (conn != null) conn.disconnect();
            }
        }

        boolean isFinished() {
            return finished;
        }

        int getDownLength() {
            return downLength;
        }
    }
}
