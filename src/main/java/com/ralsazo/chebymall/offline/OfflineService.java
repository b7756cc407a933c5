package com.ralsazo.chebymall.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.OfflineLoadActivity;
import com.ralsazo.dataprocess.LogUtils;

import java.io.File;
import java.io.IOException;

public class OfflineService extends Service {
    private static String TAG = "OfflineService";

    /**
     * Also written into the completion info by FileService.setInfo.
     */
    public static String url = "https://download.example/offline/offlineimg.zip";
    private FileDownloader loader;
    private int maxSize;

    private int PROCESSING = 1;
    private int FAILURE = -1;
    private Intent sendIntent;
    private DownloadTask task;
    private Thread downloadThread;

    public static final String ACTION = "OfflineService";

    /**
     * While true, progress is still broadcast but no longer saved to preferences.
     */
    public static boolean isCleared;

    @Override
    public IBinder onBind(Intent intent) {
        // The service supports only being started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            sendIntent = new Intent(ACTION);
            // A missing extra counts as false, so any start without it stops a running download.
            boolean flag = intent.getBooleanExtra("todownload", false);
            if (flag) {
                LogUtils.i(TAG, "开始下载");
                if (loader != null) {
                    loader.data.clear();
                }
                download(url, FileService.zipDir);
            } else {
                LogUtils.i(TAG, "停止下载");
                if (loader != null) {
                    loader.data.clear();
                }
                exit();
            }
            // Read independently of the download flag, so one intent can both stop a download and
            // request extraction.
            boolean toOpenZIp= intent.getBooleanExtra("toOpenZIp", false);
            if(toOpenZIp){openZIP();}
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 退出下载
     */
    public void exit() {
        if (task != null) task.exit();
    }

    /**
     * 下载离线包
     */
    private void download(String path, File savDir) {
        // Returns without a new task while a download thread is alive and its task has not been
        // told to exit; otherwise the task and thread fields are replaced.
        if (downloadThread != null && downloadThread.isAlive() && !task.exited) return;
        task = new DownloadTask(path, savDir);
        downloadThread = new Thread(task);
        downloadThread.start();
    }

    private final class DownloadTask implements Runnable {
        private String url;
        private File saveDir;
        private volatile boolean exited;

        public DownloadTask(String url, File saveDir) {
            this.url = url;
            this.saveDir = saveDir;
        }

        /**
         * 退出下载
         */
        public void exit() {
            exited = true;
            if (loader != null) loader.exit();
        }

        DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
            @Override
            public void onDownloadSize(int size) {

                sendIntent.putExtra("what", PROCESSING);
                // The size itself is not put into the intent; receivers get only the "what" code.
                if(!isCleared){
                    FileService.setDownedSize(getApplicationContext(), size);
                }
                sendBroadcast(sendIntent);

                // Completion is detected by exact equality with the total, so a total of 0 or less
                // never triggers it.
                if (maxSize > 0 && ((float) size) == maxSize) {
                    downFinishNotify(getApplicationContext());
                    // 下载完成后删除记录
                    DBOpenHelper dbHelper = new DBOpenHelper(getApplication());
                    dbHelper.clear_log();
                    LogUtils.i(TAG, "下载完成，开始解压");
                    openZIP();

                }
            }

        };

        public void run() {
            try {
                loader = new FileDownloader(getApplicationContext(), url, saveDir, 3);
                // The total is read and stored before download starts, so the listener can compare
                // each size against maxSize.
                maxSize = loader.getFileSize();//记录文件总长度
                FileService.setMaxSize(getApplicationContext(), maxSize);

                loader.download(downloadProgressListener);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG + "error", e.toString());
                sendIntent.putExtra("what", FAILURE);
                sendBroadcast(sendIntent);
            }
        }
    }

    private void openZIP() {

        new Thread() {
            @Override
            public void run() {
                // 开始解压
                try {
                    // setInfo runs only after extraction returns true; a ZipException, being an
                    // IOException, is reported as FAILURE.
                    if (FileService.openZipFile(FileService.zipFile, FileService.OpenZipPath)) {
                        FileService.setInfo(getApplicationContext());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    sendIntent.putExtra("what", FAILURE);
                    sendBroadcast(sendIntent);
                }
            }
        }.start();
    }

    private void downFinishNotify(Context context) {
        //获取通知栏管理类
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //获取通知构建器实例
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        Intent notificationIntent = new Intent(context, OfflineLoadActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Request code 1 with FLAG_UPDATE_CURRENT makes repeated completions reuse one pending
        // intent, which opens OfflineLoadActivity.
        PendingIntent mainIntent = PendingIntent.getActivity(context, 1, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder
                .setContentTitle("离线下载")
                .setContentText("下载完成")
                .setAutoCancel(true)
                .setContentIntent(mainIntent)
                .setSmallIcon(R.drawable.chat_notify_user);
        Notification notification= notificationBuilder.build();
        notification.icon = R.drawable.chat_notify_user;
        notification.defaults = Notification.DEFAULT_SOUND;
        // Notification id 1 means a later completion replaces the earlier notice rather than
        // adding another.
        notificationManager.notify(1, notification);

    }
}
