/*
 * Gets an APK into a fixed folder on external storage and hands it to the system installer. start
 * installs a non-empty existing file at once. Otherwise it downloads on a new thread while a
 * horizontal ProgressDialog shows progress, then installs. The download thread, install and the
 * failure path share updateFile and pBar. The dialog cancel and the Toast are posted through a
 * Handler, so they run on the thread that created this object.
 */
package com.ralsazo.chebymall.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.ralsazo.dataprocess.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApkUtil {

    private Context mContext;
    private File updateFile;//保存文件
    private ProgressDialog pBar;
    /**
     * new Handler() binds to the Looper of the constructing thread, so this object must be created
     * on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler();

    public DownloadApkUtil(Context context) {
        mContext = context;
    }

    //下载
    public void start(String apkName, String apkUri, String title, String subTitle) {
            File fileInstallDir = new File("/storage/emulated/0/chebymall");
            if (!fileInstallDir.exists()) {
                fileInstallDir.mkdirs();
            }
            updateFile = new File(fileInstallDir, apkName);
            // A zero-length file counts as absent, so it is downloaded again and overwritten.
            if (updateFile.exists()) {
                if (updateFile.length() > 0) {
                    install();
                } else {
                    downLoadNewApk(apkUri, title, subTitle);
                }
            } else {  //不存在，新创建文件
                downLoadNewApk(apkUri, title, subTitle);
            }
    }


    private void downLoadNewApk(final String apkUri, final String title, final String subTitle) {
        // pBar is created and shown here on the caller's thread, so start must run on a thread
        // that can show dialogs.
        pBar = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        pBar.setTitle(title);
        pBar.setMessage(subTitle);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.show();

        //耗时操作，两个方式：1：开启子线程， 2.AsyncTask
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    URL url = new URL(apkUri);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    in = conn.getInputStream();

                    // getContentLength returns -1 when the server gives no length. The len > 0
                    // check below then leaves the bar at 0.
                    long len = conn.getContentLength();
                    LogUtils.i("len", len + "");
                    byte[] buffer = new byte[1024 * 1024 * 8];//8mb
                    out = new FileOutputStream(updateFile);
                    int lastProgress = 0;
                    while (true) {
                        int readNum = in.read(buffer);
                        if (-1 == readNum) {
                            break;
                        }
                        out.write(buffer, 0, readNum);
                        //长度未知时不更新进度
                        if (len > 0) {
                            // Progress is computed from the bytes already on disk, not from
                            // readNum. For example, 3,000,000 bytes written of a 10,000,000-byte
                            // length gives 30.
                            int schedule = (int) ((updateFile.length() * 100) / len);
                            // The bar moves only when the percentage changes and is a multiple of
                            // 10, 4 or 7. So 28 updates it, while 29 leaves it showing the
                            // previous value.
                            if (lastProgress != schedule && (schedule % 10 == 0 || (schedule % 4 == 0) || (schedule % 7 == 0))) {
                                lastProgress = schedule;
                                pBar.setProgress(lastProgress);
                            }
                        }
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // Reached only after the stream ends without error. install then posts the
                    // dialog cancel and the installer launch to the handler.
                    install();//安装
                } catch (IOException e) {
                    e.printStackTrace();
                    //下载失败，删除不完整的文件
                    updateFile.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pBar != null && pBar.isShowing()) {
                                pBar.cancel();
                            }
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Closing again in finally covers the exception path. Errors from a second
                    // close are ignored.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on the handler's thread. It always cancels the dialog, then returns silently when the
     * file is missing or empty.
     */
    private void install() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pBar != null && pBar.isShowing()) {
                    pBar.cancel();
                }
                if (!updateFile.exists()) {
                    return;
                }
                if (0 == updateFile.length()) {
                    return;
                }
                //发起安装的意图
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                //设置安装的意图的data和type, 表示要安装的是什么
                intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
                //启动
                mContext.startActivity(intent);
            }
        });
    }

}
