package com.ralsazo.chebymall.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.offline.FileService;
import com.ralsazo.chebymall.offline.OfflineService;
import com.ralsazo.chebymall.util.DataCleanManager;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;

public class OfflineLoadActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton, downloadButton;
    private ImageView share_img;
    private ImageView tag;
    private TextView tagText;
    private TextView titleMuddleText;
    private TextView progress;
    private ProgressBar progressBar;
    private TextView info;
    private Intent intent;
    /**
     * Static, so the state outlives this screen; it is changed by clicks, the receiver,
     * onNetChange, the delete dialog and initView's completion branch.
     */
    public static boolean isRunning = false;
    /* 用户暂停后，广播不再把下载状态恢复为进行中 */
    public static boolean isStoped;
    private MyReceiver receiver;
    /**
     * size and maxSize are used as byte counts: initView divides each by 1024 twice to show whole
     * MB.
     */
    private int size;
    private int maxSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_offline);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("离线数据");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        share_img = (ImageView) findViewById(R.id.share_img);
        share_img.setImageResource(R.drawable.clear_cache);
        share_img.setVisibility(View.VISIBLE);
        share_img.setOnClickListener(this);
        downloadButton = (Button) findViewById(R.id.download);

        tag = (ImageView) findViewById(R.id.tag);
        tagText = (TextView) findViewById(R.id.tag_text);
        downloadButton.setOnClickListener(this);
        tag.setOnClickListener(this);
        progress = (TextView) findViewById(R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        info = (TextView) findViewById(R.id.info);
        /**
         * 注册广播接收者
         */
        receiver = new MyReceiver();

        IntentFilter filter = new IntentFilter("OfflineService");
        registerReceiver(receiver, filter);

        // Both counts are read before the first initView, so a download that was started earlier
        // shows its progress as soon as the screen opens.
        size = FileService.getDownedSize(getApplicationContext());
        maxSize = FileService.getMaxSize(getApplicationContext());

        initView();
    }

    @Override
    public void onNetChange() {
        super.onNetChange();
        if (!SystemUtil.getIsWIFI(getApplicationContext())) {// 非WIFI时标记为未下载并刷新界面
            isRunning = false;
            initView();
        }
    }

    /**
     * 按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // The button and the tag icon share one toggle; the same intent action and extra serve
        // both start and pause.
        if (v.getId() == R.id.download || v.getId() == R.id.tag) {
            intent = new Intent(getApplicationContext(), OfflineService.class);
            intent.setAction("OfflineService");
            /*
                通过下载状态来判断
            */
            if (!isRunning) {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ToastCenterUtil.warningShowLong(getApplicationContext(),
                            "无SD卡");
                    return;
                }
                if (!SystemUtil.getIsWIFI(getApplicationContext())) {
                    ToastCenterUtil.warningShowLong(getApplicationContext(),
                            "文件较大，请在WIFI环境下载");
                    return;
                }

                isRunning = true;
                isStoped = false;
                // The flag lives on the service class and is reset on every start.
                OfflineService.isCleared = false;

            } else {
                isRunning = false;
                isStoped = true;

            }
            // The redraw comes before startService, so the button and icon change at once instead
            // of waiting for the first broadcast.
            initView();

            intent.putExtra("todownload", isRunning);

            startService(intent);
        }

        if (v.getId() == R.id.share_img) {
            final Dialog dialog = new Dialog(this,
                    R.style.MyDialogStyle);
            dialog.setContentView(R.layout.dialog_msg);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager m = activity.getWindowManager();
            Window dialogWindow = dialog.getWindow();
            Display d = m.getDefaultDisplay();
            int width = d.getWidth();
            // Dialog width is two thirds of the display, with integer division first: 1080 px
            // gives 1080 / 3 = 360, times 2 = 720.
            dialogWindow.setLayout(width / 3 * 2,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            TextView titleView = (TextView) dialog.findViewById(R.id.title);
            if (isRunning) {
                titleView.setText("正在下载...");
            } else {
                titleView.setText("提示");
            }
            TextView msgView = (TextView) dialog.findViewById(R.id.msg);
            msgView.setText("确定删除下载记录吗？");
            TextView comfireView = (TextView) dialog
                    .findViewById(R.id.comfire);
            TextView cancelView = (TextView) dialog.findViewById(R.id.cancel);
            comfireView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The views are reset to the empty state directly, with both controls enabled
                    // again. size is zeroed so the next draw does not read as complete; maxSize is
                    // left unchanged here.
                    if (isRunning) {
                        isRunning = false;
                        isStoped = true;
                        Intent pauseIntent = new Intent(getApplicationContext(), OfflineService.class);
                        pauseIntent.setAction("OfflineService");
                        pauseIntent.putExtra("todownload", false);
                        startService(pauseIntent);
                    }
                    DataCleanManager.clearAllCache(OfflineLoadActivity.this);
                    size = 0;
                    tag.setImageResource(R.mipmap.kaishi);
                    tagText.setText("下载");
                    downloadButton.setText("开始下载");
                    info.setText("0MB/0MB");
                    progressBar.setMax(0);
                    progressBar.setProgress(0);
                    progress.setText("0%");
                    ToastCenterUtil.sucessShowLong(OfflineLoadActivity.this, "已删除");
                    dialog.dismiss();
                    // The listeners are attached and enabled again because initView's completion
                    // branch disables both controls.
                    downloadButton.setOnClickListener(OfflineLoadActivity.this);
                    tag.setOnClickListener(OfflineLoadActivity.this);
                    downloadButton.setEnabled(true);
                    tag.setEnabled(true);
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();


        }
    }

    /**
     * 更新界面的显示
     */
    private void initView() {
        // initView keeps no state of its own apart from two changes: it may reset size to 0, and
        // it clears isRunning when the download is complete.
        progressBar.setMax(maxSize);
        progressBar.setProgress(size);
        // Float division: 5 MB of 20 MB gives 0.25, which shows as 25%. With maxSize 0 and size 0
        // the ratio is NaN, which casts to 0; with maxSize 0 and size above 0 it is Infinity,
        // which casts to Integer.MAX_VALUE.
        float num = (float) size / (float) maxSize;
        int result = (int) (num * 100);
        // Any result above 100, including the Infinity case, is treated as invalid, and both the
        // percentage and size drop to 0.
        if (result > 100) {
            result = 0;
            size = 0;
        }
        progress.setText(result + "%");
        // Integer division truncates: 15,728,640 bytes shows as 15MB, and anything under 1 MB
        // shows as 0MB.
        info.setText(size / 1024 / 1024 + "MB/" + maxSize / 1024 / 1024 + "MB");
        if (isRunning) {
            tag.setImageResource(R.mipmap.zanting);
            tagText.setText("暂停");
            downloadButton.setText("暂停下载");
        } else {
            tag.setImageResource(R.mipmap.kaishi);
            tagText.setText("下载");
            // When nothing is downloaded and nothing is running, the label is forced to 0MB/0MB
            // even if maxSize is already known.
            if (size == 0) {
                downloadButton.setText("开始下载");
                info.setText("0MB/0MB");
            } else {
                downloadButton.setText("继续下载");
            }

        }
        // Completion overrides the running or paused look, ends the running state and disables
        // both controls. A zero maxSize never counts as complete unless the stored done flag is set.
        if((size == maxSize && maxSize > 0) || FileService.getIsDowned(getApplicationContext())){
            isRunning = false;
            downloadButton.setText("下载完成");
            downloadButton.setEnabled(false);
            tag.setImageResource(R.mipmap.wancheng);
            tagText.setText("完成");
            tag.setEnabled(false);
            progress.setText("100%");
            progressBar.setMax(maxSize);
            progressBar.setProgress(maxSize);
            info.setText(maxSize / 1024 / 1024 + "MB/" + maxSize /1024/1024 + "MB");
        }
    }

    /**
     * 广播接收者
     */
    private class MyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Only "what" values 1 (progress) and -1 (error) are acted on; a missing extra
            // defaults to 0 and is ignored.
            if (intent.getIntExtra("what", 0) == 1) {
                maxSize = FileService.getMaxSize(getApplicationContext());
                // Progress is applied only once a positive total exists, which keeps the redraw
                // away from the maxSize-zero cases above.
                if (maxSize > 0) {
                    size = FileService.getDownedSize(getApplicationContext());
                    if(!isStoped){
                        isRunning = true;
                    }
                    initView();
                }
            } else if (intent.getIntExtra("what", 0) == -1) {
                ToastCenterUtil.errorShowLong(getApplicationContext(),
                        "下载出错");
                isRunning = false;
                initView();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(1);
    }
}
