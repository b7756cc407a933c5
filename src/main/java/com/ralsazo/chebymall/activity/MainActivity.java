/*
 * Hosts the app's bottom tab bar and swaps five tab fragments in and out of one container, while
 * at startup it asks for runtime permissions, checks the server for a newer app version and then
 * may prompt about unpaid orders. selectTab hides every fragment it has created, adds or shows the
 * chosen one and records its index in fragment_i, which onResume, the back key and a five-second
 * polling timer all read. The update path runs getVersion, then doNewVersionUpdate or install,
 * then downLoadNewApk, then install, sharing vTitle, vMsg, vUrl, updateFile, must and toInstall.
 * The payment reminder chains payReminder, getYangcheCount and handleReult, which build up the
 * "count;flag" text kept in waitPayResult.
 */
package com.ralsazo.chebymall.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.fragment.CustomerCenterFragment;
import com.ralsazo.chebymall.fragment.HomePageFragment;
import com.ralsazo.chebymall.fragment.ShoppingcartFragment;
import com.ralsazo.chebymall.fragment.SortFragment;
import com.ralsazo.chebymall.offline.FileService;
import com.ralsazo.chebymall.offline.OfflineService;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.jfinalbbs.api.util.Const;
import com.ralsazo.jfinalbbs.demo.util.BitmapCache;
import com.ralsazo.jfinalbbs.demo.util.DelayTask;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.jfinalbbs.demo.view.fragment.ActivityShowFragment;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.ui.NewOrdersActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the five bottom-bar buttons, wired in onResume, all route to
 * onClick.
 */
public class MainActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static int PERMISSON_REQUESTCODE = 0;
    /**
     * Each tab fragment field stays null until selectTab first shows that tab; home_page is set
     * back to null when the home tab is reselected.
     */
    private Fragment home_page;
    private Fragment fenlei;
    private Fragment forum;
    private Fragment shopping_cart;
    private Fragment customerCenter;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * Index of the visible tab, 0 to 4; -1 before the first selectTab and for a moment while the
     * home tab is being rebuilt.
     */
    private int fragment_i = -1;
    /**
     * Every fragment selectTab has created, in creation order, walked by hideFragment. A home
     * fragment removed on reload stays in the list, but its isAdded() is false, so it is skipped.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Time of the last back press on the home tab; a second press within 2000 ms of it finishes
     * the activity.
     */
    private long mExitTime;//退出时间
    private TimerTask task;
    private Timer timer;
    /**
     * False until the first onPause, so the tab-bar animation in isShow is skipped on the first
     * onResume.
     */
    private boolean canShow = false;
    private Handler handler = new Handler();
    /**
     * Static, so it outlives this instance within the process. Once any deep link from the launch
     * extras has been followed, later onResume calls do not open it again.
     */
    public static boolean isDetail;
    /**
     * Set only when a version response arrives. It stops the second getVersion call, made after
     * permissions are granted, from repeating the request, and a failed request leaves it false so
     * that call retries.
     */
    private boolean isGetVersion = false;
    private String vMsg;
    private String vUrl;
    private String vTitle;
    private Dialog dialog;
    private File updateFile;
    /**
     * True after the package installer has been launched. It relabels the confirm button, and the
     * next onResume uses it to offer a fresh download before clearing it.
     */
    boolean toInstall = false;
    private ProgressBar progressBar;
    /**
     * True only when the server marks the update as mandatory. The download then starts without
     * asking, every onResume reopens the install dialog, and the cart badge is not refreshed.
     */
    private boolean must;
    /**
     * Built in two steps by the reminder chain, for example "3;" after the mall request and then
     * "3;1" after the second request.
     */
    private String waitPayResult = null;
    private AlertDialog.Builder payBuilder = null;
    private AlertDialog payAdialog = null;
    /**
     * Set when the home tab is reselected, so the replacement HomePageFragment receives an
     * isReLoad argument. It is cleared once that fragment is shown.
     */
    private boolean isReLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is recreated, the manager brings back the old fragments, but the
        // fields above are null and the fragments list is empty, so hideFragment could never hide
        // them. Removing them all lets selectTab rebuild every tab from scratch.
        if (savedInstanceState != null && getSupportFragmentManager().getFragments() != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment restoredFragment : getSupportFragmentManager().getFragments()) {
                if (restoredFragment != null) {
                    restored.remove(restoredFragment);
                }
            }
            restored.commit();
        }
        setContentView(R.layout.layout_navigation_bar);

        // Permissions are requested before the version check. getVersion runs once more after a
        // full grant, and isGetVersion keeps that from sending a second request once a response
        // has come in.
        checkPermissions();

        selectTab(0);
        getVersion();

        // 检查手势密码状态
        GestureSPUtil.isGestureUpdate(this);
        // 是否要启动绑定手机提示框
        GestureSPUtil.setBindPhoneTip(this);
    }

    /**
     * Left empty without calling super, so the framework's default restoring of saved view state
     * does not run for this activity.
     */
    @Override
    protected void onRestoreInstanceState(
            Bundle savedInstanceState) {

    }

    /**
     * Shows a prompt leading to SelectCarTypeActivity when the "selectedCar" preferences hold no
     * carId; a missing key and a blank value are treated alike. It is called only when the server
     * reports that no update is needed.
     */
    private void checkSelCar() {
        SharedPreferences sharedPreferences = getSharedPreferences("selectedCar", MODE_PRIVATE);
        String currentCarId = sharedPreferences.getString("carId", "");
        if ("".equals(currentCarId)) {
            DialogUtil.showCustomMsgDialog(activity, "去添加", "您还没有添加车型",
                    new DialogListener() {
                        @Override
                        public void onClick() {
                            startActivity(new Intent(getApplicationContext(), SelectCarTypeActivity.class));
                        }
                    });
        }
    }

    /**
     * Collects every listed permission that is not granted, plus any that is granted but still
     * reports that a rationale should be shown, and asks for all of them in a single system
     * request.
     */
    private void checkPermissions() {
        String[] permissions = {Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA};
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(perm);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        // An empty list means nothing is requested, so onRequestPermissionsResult is not called
        // and only the version check from onCreate runs.
        if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }
        // The notification prompt is independent of the permission result. It appears while
        // notifications are off and the user has not chosen to dismiss it; choosing dismiss stores
        // 1, so it is not shown again.
        if (AppAplication.getInstance().getNotificationClose() == 0 && !AppManager.getAppManager().isNotificationEnabled(this)) {
            DialogUtil.showCustomMsgDialog(activity, "去设置", "再说吧", "为了方便呼叫技工时的订单能及时通知您，请点击去设置，在消息通知里选择允许通知", new DialogListener() {
                        @Override
                        public void onClick() {
                            Intent intentOpenSettings = new Intent();
                            // This settings action with a "package:" URI for this app opens the
                            // app's own details screen, where notifications can be enabled.
                            intentOpenSettings.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                            intentOpenSettings.setData(uri);
                            startActivity(intentOpenSettings);
                        }
                    },
                    new DialogListener() {
                        @Override
                        public void onClick() {
                            AppAplication.getInstance().setNotificationClose(1);
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            boolean flag = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !Manifest.permission.WRITE_SETTINGS.equals(permissions[i])) {
                    flag = false;
                }
            }
            if (flag) {
                LogUtils.i("checkPermissions", "needRequestPermissonList is get!");
                getVersion();
            }
        }
    }

    /**
     * Sends the installed version and the platform type. The response is read for "must",
     * "latestVersion", "functions" and "url", and the offline-zip check at the end runs on every
     * call.
     */
    private void getVersion() {
        if (!isGetVersion) {
            String URL = "https://mall-api.example/appversion-getAppVersion";
            RequestParams params = new RequestParams();
            params.addParameter("currentVersion", SystemUtil.getVersion(getApplicationContext()));
            params.addParameter("type", "android");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(getApplicationContext(), URL, params,
                    new ICallBack() {
                        public void onSuccess(JSONObject jsonObject) {
                            LogUtils.i("getVersion", jsonObject.toString());
                            isGetVersion = true;
                            // A value of -1 means no update, 0 an optional update and 1 a
                            // mandatory one; any other value leaves must unchanged. A missing key
                            // reads as 0, which is treated as optional.
                            int mustType = jsonObject.optInt("must");
                            vTitle = "版本更新 " + jsonObject.optString("latestVersion");
                            JSONArray array = jsonObject.optJSONArray("functions");
                            vMsg = "";
                            // Each entry of the "functions" list is trimmed and followed by a
                            // newline, so [" fix a ", "add b"] becomes "fix a\nadd b\n". A missing
                            // array leaves the message empty.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                vMsg = vMsg + array.opt(i).toString().trim() + "\n";
                            }
                            vUrl = jsonObject.optString("url");
                            // The download directory is a fixed path on primary external storage
                            // and is created, with any missing parents, if it does not exist.
                            File fileInstallDir = new File("/storage/emulated/0/chebymall");
                            if (!fileInstallDir.exists()) {
                                fileInstallDir.mkdirs();
                            }
                            // The file name carries the latest version with dots turned into
                            // underscores; for example, version 2.3.1 ends in "2_3_1.apk". This
                            // lets a finished download be found again on a later launch.
                            updateFile = new File(fileInstallDir, "chebymall" + jsonObject.optString("latestVersion").replace(".", "_") + ".apk");
                            // When no update is needed, a leftover package with that name is
                            // deleted, and the car check and payment reminder run. On the update
                            // path, the reminder runs only if the user cancels the optional
                            // dialog.
                            if (mustType == -1) {
                                must = false;
                                if (updateFile.exists() && updateFile.length() > 0) {
                                    updateFile.delete();
                                }
                                checkSelCar();
                                payReminder();
                            } else {
                                if (mustType == 0) {
                                    must = false;
                                } else if (mustType == 1) {
                                    must = true;
                                }
                                // A non-empty file already on disk whose signature matches this
                                // app skips the download and goes straight to the install dialog.
                                if (updateFile.exists() && updateFile.length() > 0 && SystemUtil.isSignedLikeThisApp(MainActivity.this, updateFile)) {
                                    install();
                                } else {
                                    doNewVersionUpdate();
                                }
                            }

                        }

                        // If the version request fails, the app goes straight to the payment
                        // reminder. isGetVersion stays false, so the call after a permission grant
                        // tries again.
                        public void onFailure() {
                            payReminder();
                        }
                    }
            );
        }

        // Runs whether or not the version request was sent. If the offline zip exists,
        // OfflineService is started with the toOpenZIp flag so that it unpacks it.
        if (FileService.zipFile.exists()) {
            //解zip service
            Intent intent = new Intent(getApplicationContext(), OfflineService.class);
            intent.setAction("OfflineService");
            intent.putExtra("toOpenZIp", true);
            startService(intent);
        }
    }

    /**
     * A mandatory update begins downloading without a dialog. An optional one shows a dialog whose
     * confirm button downloads and whose close button moves on to the payment reminder.
     */
    private void doNewVersionUpdate() {
        if (must) {
            downLoadNewApk();
        } else {//更新提示弹出框
            showDialog(false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    downLoadNewApk();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    payReminder();
                }
            });
        }
    }

    /**
     * Builds a new dialog on each call and stores it in the dialog field, which the button
     * listeners and install() dismiss. Back and outside touches cannot close it. The width is two
     * thirds of the screen, computed with integer division first: 1080 px gives 1080 / 3 * 2 =
     * 720.
     */
    private void showDialog(boolean isDowning, OnClickListener upVersionListener, OnClickListener cancelListener) {
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_version);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        WindowManager manager = this.getWindowManager();
        Window window = dialog.getWindow(); //得到对话框
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        window.setLayout(width / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        titleView.setText(vTitle);
        TextView msgView = (TextView) dialog.findViewById(R.id.msg);
        msgView.setText(vMsg);
        Button comfire = (Button) dialog.findViewById(R.id.comfire);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);

        // In download mode the progress bar is shown and both buttons are hidden, so the dialog
        // stays up until install() or the failure handler dismisses it.
        if (isDowning) {
            msgView.append("\n正在下载更新，请稍候...");
            progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            comfire.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }

        // Passing no cancel listener means install mode: the confirm button is relabelled and the
        // close button is hidden, so the user cannot skip the install.
        if (cancelListener == null) {
            comfire.setText("立即安装");
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(cancelListener);
        }
        // Checked after the install-mode label, so after an earlier install attempt the reinstall
        // wording wins.
        if (toInstall) {
            comfire.setText("重新安装");
        }

        comfire.setOnClickListener(upVersionListener);
        dialog.show();
    }

    /**
     * Opens the download-mode dialog, then streams vUrl into updateFile on a background thread and
     * calls install() when the copy ends. The thread starts only when the progressBar field holds
     * a view.
     */
    private void downLoadNewApk() {
        showDialog(true, null, null);
        if (progressBar != null) {
            new Thread() {
                @Override
                public void run() {

                    HttpURLConnection conn = null;
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        URL url = new URL(vUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();

                        in = conn.getInputStream();
                        // The server-reported size in bytes is used as the denominator of the
                        // percentage.
                        long length = conn.getContentLength();
                        // Each read fills at most this 8 MiB buffer, and only the bytes actually
                        // returned are written out.
                        byte[] buffer = new byte[8 * 1024 * 1024];
                        int len = 0;
                        out = new FileOutputStream(updateFile);

                        int shownProgress = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            // The percentage is the bytes already written to the file over the
                            // total; for example, 3,000,000 of 10,000,000 gives 30.
                            int schedule = (int) (updateFile.length() * 100 / length);
                            // The bar moves only when the percentage changes and is a multiple of
                            // 10, 4 or 7. For example, 28 passes through multiples of 4 and 7, but
                            // 29 does not, which keeps updates sparse.
                            if (shownProgress != schedule && (schedule % 10 == 0 || schedule % 4 == 0 || schedule % 7 == 0)) {
                                shownProgress = schedule;
                                progressBar.setProgress(shownProgress);
                            }
                        }

                        // The file is flushed and closed before install() runs, so the signature
                        // check and the installer see the complete package.
                        out.flush();
                        out.close();
                        in.close();

                        //到主线程更新UI
                        install();

                    } catch (Exception e) {
                        LogUtils.i("版本更新", e.toString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                String msg = "更新失败！可能系统设置或SD卡权限被禁止！请设置权限后重试或从官网下载：" +
                                        "\nhttps://download.example/apk/mall.apk";

                                DialogUtil.showCustomMsgDialog(activity,"去下载", msg,
                                        new DialogListener() {
                                            @Override
                                            public void onClick() {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("https://download.example/apk/mall.apk"));
                                                startActivity(intent);
                                            }
                                        });
                            }
                        });
                    } finally {
                        // Closing again here is a no-op after a normal finish. On failure it
                        // releases the stream and connection, and errors raised while closing are
                        // ignored.
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e) {
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Posted to the main thread because the download thread also calls this. It swaps any open
     * dialog for an install-mode dialog with no cancel button.
     */
    private void install() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }

                showDialog(false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The file is checked again before the installer opens: it must exist, be
                        // non-empty and be signed like this app. If any check fails, the dialog
                        // just closes and nothing is launched.
                        if (updateFile.exists() && 0 != updateFile.length() && SystemUtil.isSignedLikeThisApp(MainActivity.this, updateFile)) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
                            startActivity(intent);
                            // Recorded so the next onResume knows the installer was opened and the
                            // user has come back to the app.
                            toInstall = true;
                        }

                    }
                }, null);
            }
        });
    }


    /**
     * Enables the tab-bar animation for later resumes, plays the hide animation, and stops the
     * polling timer so it never runs while the activity is paused; onResume creates a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        canShow = true;
        isShow(false);

        if (timer != null && task != null) {
            timer.cancel();
            timer = null;
            task.cancel();
            task = null;
        }
    }

    /**
     * Applies a show or hide layout animation to the bottom bar, and only once canShow has been
     * set by a pause.
     */
    private void isShow(boolean isShow) {
        if (canShow) {
            LinearLayout app_buttom = (LinearLayout) findViewById(R.id.app_buttom);
            Animation animation;
            if (isShow) {
                animation = AnimationUtils.loadAnimation(this,
                        R.anim.tabbar_show);
            } else {
                animation = AnimationUtils.loadAnimation(this,
                        R.anim.tabbar_hidden);
            }
            LayoutAnimationController controller = new LayoutAnimationController(
                    animation);

            app_buttom.setLayoutAnimation(controller);
        }
    }

    /**
     * Runs every five seconds while the home tab is visible. Service tag views are shown or hidden
     * from the server status, and all of them are hidden when no user is logged in or no phone
     * number is set. Any exception is swallowed.
     */
    private void getCallServiceStatus() {
        try {
            final View tag = findViewById(R.id.tag_more);
            final View tag1 = findViewById(R.id.tag_anzhaung);
            final View tag2 = findViewById(R.id.tag_weixiu);
            final View tag3 = findViewById(R.id.tag_jiuyuan);
            final View tag4 = findViewById(R.id.tag_baoyang);
            final View tag5 = findViewById(R.id.tag_daijiayou);
            final View tag6 = findViewById(R.id.tag_xiezhushiguchuli);

            if (AppAplication.getInstance().isLogin()
                    && !TextUtils.isEmpty(AppAplication.getInstance().getUserPhoneNum())) {
                String URL = "http://service-api.example:8080/yangche3/service/customer/private/cust_status_new.do";
                RequestParams params = new RequestParams();
                params.addParameter("user_id", ContansUtils.getId(getApplicationContext()));
                HttpVolleyUtils httpUtils = new HttpVolleyUtils();
                httpUtils.sendGETRequest(getApplicationContext(), URL, params,
                        new ICallBack() {
                            public void onSuccess(JSONObject jsonObject) {
                                LogUtils.i("getCallServiceStatus", jsonObject.toString());
                                int result = jsonObject.optInt("result");
                                // Status keys "1" to "6" map to tag1 to tag6. A value of 1 shows
                                // the tag, 2 hides it, and any other value leaves it as it is.
                                if (result == 1) {
                                    JSONObject obj = jsonObject.optJSONObject("cust_status_new_response");
                                    if (obj.optInt("1") == 1) {
                                        tag1.setVisibility(View.VISIBLE);
                                    } else if (obj.optInt("1") == 2) {
                                        tag1.setVisibility(View.GONE);
                                    }
                                    if (obj.optInt("2") == 1) {
                                        tag2.setVisibility(View.VISIBLE);
                                    } else if (obj.optInt("2") == 2) {
                                        tag2.setVisibility(View.GONE);
                                    }
                                    if (obj.optInt("3") == 1) {
                                        tag3.setVisibility(View.VISIBLE);
                                    } else if (obj.optInt("3") == 2) {
                                        tag3.setVisibility(View.GONE);
                                    }
                                    if (obj.optInt("4") == 1) {
                                        tag4.setVisibility(View.VISIBLE);
                                    } else if (obj.optInt("4") == 2) {
                                        tag4.setVisibility(View.GONE);
                                    }
                                    if (obj.optInt("5") == 1) {
                                        tag5.setVisibility(View.VISIBLE);
                                    } else if (obj.optInt("5") == 2) {
                                        tag5.setVisibility(View.GONE);
                                    }
                                    if (obj.optInt("6") == 1) {
                                        tag6.setVisibility(View.VISIBLE);
                                    } else if (obj.optInt("6") == 2) {
                                        tag6.setVisibility(View.GONE);
                                    }
                                    // The "more" tag is shown when key 2, 5 or 6 is 1. This branch
                                    // never hides it, so it stays visible until the logged-out
                                    // branch runs.
                                    if (obj.optInt("2") == 1 || obj.optInt("5") == 1
                                            || obj.optInt("6") == 1) {
                                        tag.setVisibility(View.VISIBLE);
                                    }
                                }

                            }

                            public void onFailure() {

                            }
                        }
                );
            } else {
                tag.setVisibility(View.GONE);
                tag1.setVisibility(View.GONE);
                tag2.setVisibility(View.GONE);
                tag3.setVisibility(View.GONE);
                tag4.setVisibility(View.GONE);
                tag5.setVisibility(View.GONE);
                tag6.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Runs only with a customer id, a user id and the reminder setting all present. It resets
     * waitPayResult and asks the mall for the count of unpaid orders, storing "<count>;", or "0;"
     * when the status is not 0 or the request fails, then chains to getYangcheCount.
     */
    private void payReminder() {
        try {
            String custid = SystemUtil.getCustomerID(getApplicationContext());
            final String userId = AppAplication.getInstance().getUserId_2();
            if (!TextUtils.isEmpty(custid) && !TextUtils.isEmpty(userId)
                    && SystemUtil.getIsNeedPayReminder(getApplicationContext())) {

                LogUtils.i("payReminder", "isNeedPayReminder");
                //根据订单状态获取对应商城订单数量
                waitPayResult = "";
                String URL = "http://mall-api.example/appNewOrder/AppNewOrder!getOrdernumThree";
                RequestParams params = new RequestParams();
                params.addParameter("custid", custid);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendPostRequest(getApplicationContext(), URL, params,
                        new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                LogUtils.i("payReminder-商城订单待付款提醒", jsonObject.toString());
                                if (jsonObject.optInt("status") == 0) {
                                    waitPayResult = jsonObject.optJSONObject("response")
                                            .optString("waitPayAcount") + ";";
                                } else {
                                    waitPayResult = "0;";
                                }
                                getYangcheCount();
                            }

                            @Override
                            public void onFailure() {
                                waitPayResult = "0;";
                                getYangcheCount();
                            }

                        }
                );
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends "1" when the second service reports a positive result and "0" otherwise; for
     * example, "3;" becomes "3;1". On failure it passes the extended text on without storing it.
     */
    private void getYangcheCount() {
        RequestParams params = new RequestParams();
        params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
        HttpVolleyUtils httpUtils = new HttpVolleyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), "http://service-api.example:8080/yangche3/service/customer/private/get_cust_bids_pay_remind.do", params,
                new ICallBack() {
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtils.i("payReminder-养车进行中订单提醒", jsonObject.toString());
                        JSONObject response = jsonObject.optJSONObject("get_cust_bids_pay_remind_response");
                        int result = response.optInt("result");
                        if (result > 0) {
                            waitPayResult = waitPayResult + "1";
                        } else {
                            waitPayResult = waitPayResult + "0";
                        }
                        handleReult(waitPayResult);
                    }

                    public void onFailure() {
                        handleReult(waitPayResult + "0");
                    }
                }
        );
    }

    /**
     * Splits the text at ";" into two counts; for example, "3;1" gives 3 and 1, and "0;0" shows
     * nothing. A value that does not parse as a number throws, the exception is swallowed, and no
     * dialog appears.
     */
    private void handleReult(String waitPayResult) {
        try {
            LogUtils.i("payReminder", waitPayResult);
            int mallCount = Integer.parseInt(waitPayResult.split(";")[0]);
            int yangcheCount = Integer.parseInt(waitPayResult.split(";")[1]);
            if (mallCount > 0 || yangcheCount > 0) {
                View layout = LayoutInflater.from(this).inflate(R.layout.pay_adialog, null);
                Button pay_button = (Button) layout.findViewById(R.id.pay_button);
                payBuilder = new AlertDialog.Builder(this);
                payBuilder.setView(layout);
                pay_button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // payAdialog is assigned below before show(), so it is set by the time the
                        // button can be pressed.
                        payAdialog.dismiss();
                        // Both counts positive opens the customer-center tab. Mall orders alone
                        // open the order list filtered to status "2" for a result, and the other
                        // service alone opens its order screen at item 2.
                        if (mallCount > 0 && yangcheCount > 0) {
                            selectTab(4);
                        } else if (mallCount > 0 && yangcheCount == 0) {
                            Intent orderInfo = new Intent(getApplicationContext(), CustomerOrdersActivity.class);
                            orderInfo.putExtra("orderStatus", "2");
                            startActivityForResult(orderInfo, 1);
                        } else if (yangcheCount > 0 && mallCount == 0) {
                            Intent intent = new Intent(getApplicationContext(), NewOrdersActivity.class);
                            intent.putExtra("item", 2);
                            startActivity(intent);
                        }

                    }
                });
                payAdialog = payBuilder.create();
                payAdialog.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        // Each resume rewires the tab buttons, follows at most one deep link, restarts polling,
        // handles pending update states and refreshes the cart badge. Every step shares one try
        // block, so an exception silently skips all the steps after it.
        super.onResume();
        try {
            isShow(true);

            View home_pagebutton = findViewById(R.id.home_page);
            View fenleibutton = findViewById(R.id.fenlei);
            View shopping_cartbutton = findViewById(R.id.shopping_cart);
            View minebutton = findViewById(R.id.mine);

            home_pagebutton.setOnClickListener(this);
            fenleibutton.setOnClickListener(this);
            shopping_cartbutton.setOnClickListener(this);
            minebutton.setOnClickListener(this);
            findViewById(R.id.forum).setOnClickListener(this);

            // 进入商品详情页面
            if (getIntent().hasExtra("childItemId") && !isDetail && !TextUtils.isEmpty(getIntent().getStringExtra("childItemId"))) {
                StringUtil.skipDetailPage(this, getIntent().getStringExtra("childItemId"));
                isDetail = true;
            }
            //进入话题详情
            if (getIntent().hasExtra("tid") && !isDetail && !TextUtils.isEmpty(getIntent().getStringExtra("tid"))) {
                Intent intent = new Intent(getApplicationContext(), TopicDetialActivity.class);
                intent.putExtra("tid", getIntent().getStringExtra("tid"));
                startActivity(intent);
                isDetail = true;
            }
            //进入论坛界面
            if (getIntent().hasExtra("source") && getIntent().getStringExtra("source").equals("bbs") && !isDetail) {
                new DelayTask(500, new DelayTask.ICallBack() {
                    public void deal() {
                        isDetail = true;
                        LogUtils.i("getArgus", "getArgus:" + Const.argu);
                        selectTab(2);
                    }
                }).execute();
            }

            // A new timer is created on every resume and cancelled in onPause. It fires at once
            // and then every 5000 ms, posting to the main thread, and polls service status only
            // while fragment_i is 0.
            timer = new Timer();
            task = new TimerTask() {
                public void run() {
                    // 界面操作交给主线程
                    handler.post(new Runnable() {
                        public void run() {
                            if (fragment_i == 0) {
                                getCallServiceStatus();
                            }
                        }
                    });
                }
            };
            timer.schedule(task, 0, 5000);

            // Returning with the cart tab active runs selectTab(3) again; unlike the home tab,
            // this just re-shows the existing fragment.
            if (fragment_i == 3) {
                selectTab(3);
            }

            // After a return from the installer, this dialog still shows the reinstall wording
            // because toInstall is cleared only after it is built. Its confirm button deletes the
            // old file and downloads again.
            if (toInstall) {
                showDialog(false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (updateFile.exists()) {
                            updateFile.delete();
                        }
                        downLoadNewApk();
                    }
                }, null);
                toInstall = false;
            } else if (must && updateFile != null && updateFile.exists() && 0 < updateFile.length()) {
                install();
            }

            if (!must) {
                getCartNum();
            }

            ImageView search = (ImageView) findViewById(R.id.search);
            search.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                }

            });
            Button search_framlayout = (Button) findViewById(R.id.search_framlayout);
            search_framlayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                }

            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.shopping_cart) {
            Intent i = new Intent();
            i.setAction("notShoppingCart");
            sendBroadcast(i);//发送广播
        }
        switch (v.getId()) {
            case R.id.home_page:
                selectTab(0);
                break;
            case R.id.fenlei:
                selectTab(1);
                break;
            case R.id.forum:
                selectTab(2);
                break;
            case R.id.shopping_cart:
                selectTab(3);
                break;
            case R.id.mine:
                selectTab(4);
                break;
        }
    }

    /**
     * Turns every icon grey, hides all added fragments, then colours the chosen tab red and adds
     * its fragment the first time or shows it after that. commitAllowingStateLoss lets it run from
     * delayed tasks and callbacks after state has been saved. Exceptions are logged, and
     * fragment_i keeps its old value.
     */
    private void selectTab(int index) {
        try {
            initBottomIcon();
            manager = getSupportFragmentManager();
            transaction = manager.beginTransaction();
            hideFragment(transaction);

            switch (index) {
                case 0:
                    ImageView shouyeimg = (ImageView) findViewById(R.id.shouye_pic);
                    TextView shouyetext = (TextView) findViewById(R.id.shouye_title);
                    shouyeimg.setImageResource(R.mipmap.shouye_red);
                    shouyetext.setTextColor(0xffff0000);
                    // Reselecting home commits the removal of the current home fragment, clears
                    // the field and resets fragment_i, then calls itself again. That second call
                    // takes the else branch and builds a fresh fragment that carries the isReLoad
                    // flag.
                    if (fragment_i == 0) {
                        isReLoad = true;
                        transaction.remove(home_page);
                        transaction.commit();
                        home_page = null;
                        fragment_i = -1;
                        selectTab(0);
                        return;
                    } else {
                        if (home_page == null) {
                            home_page = new HomePageFragment();
                            if (isReLoad) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isReLoad", isReLoad);
                                home_page.setArguments(bundle);
                            }
                            fragments.add(home_page);
                        }
                        if (!home_page.isAdded()) {
                            transaction.add(R.id.home_context, home_page);
                        }
                        transaction.show(home_page);
                        isReLoad = false;
                    }
                    break;
                case 1:
                    ImageView fenleiimg = (ImageView) findViewById(R.id.fenlei_pic);
                    TextView fenleitext = (TextView) findViewById(R.id.fenlei_title);
                    fenleiimg.setImageResource(R.mipmap.fenlei_red);
                    fenleitext.setTextColor(0xffff0000);
                    if (fenlei == null) {
                        fenlei = new SortFragment();
                        fragments.add(fenlei);
                    }
                    if (!fenlei.isAdded()) {
                        transaction.add(R.id.home_context, fenlei);
                    }
                    transaction.show(fenlei);
                    break;
                case 2:
                    ImageView forumimg = (ImageView) findViewById(R.id.forum_pic);
                    TextView forumtext = (TextView) findViewById(R.id.forum_title);
                    forumimg.setImageResource(R.mipmap.forum_red);
                    forumtext.setTextColor(0xffff0000);
                    if (forum == null) {
                        forum = new ActivityShowFragment();
                        fragments.add(forum);
                    }
                    if (!forum.isAdded()) {
                        transaction.add(R.id.home_context, forum);
                    }
                    transaction.show(forum);
                    break;
                case 3:
                    ImageView gouwuimg = (ImageView) findViewById(R.id.gouwu_pic);
                    TextView gouwutext = (TextView) findViewById(R.id.gouwu_title);
                    gouwuimg.setImageResource(R.mipmap.gouwu_red);
                    gouwutext.setTextColor(0xffff0000);
                    if (shopping_cart == null) {
                        shopping_cart = new ShoppingcartFragment();
                        fragments.add(shopping_cart);
                    }
                    if (!shopping_cart.isAdded()) {
                        transaction.add(R.id.home_context, shopping_cart);
                    }
                    transaction.show(shopping_cart);
                    break;
                case 4:
                    ImageView wodeimg = (ImageView) findViewById(R.id.wode_pic);
                    TextView wodetext = (TextView) findViewById(R.id.wode_title);
                    wodeimg.setImageResource(R.mipmap.wode_red);
                    wodetext.setTextColor(0xffff0000);
                    if (customerCenter == null) {
                        customerCenter = new CustomerCenterFragment();
                        fragments.add(customerCenter);
                    }
                    if (!customerCenter.isAdded()) {
                        transaction.add(R.id.home_context, customerCenter);
                    }
                    transaction.show(customerCenter);
                    break;
            }
            transaction.commitAllowingStateLoss();
            // Recorded only after a successful commit, so the back key, the polling timer and
            // onResume see the tab that is actually shown.
            fragment_i = index;
            LogUtils.i("selectTab", index + "");
        } catch (Exception e) {
            LogUtils.i("Exception", e.toString());
        }
    }

    /**
     * Resets all five bottom icons and labels to their normal grey state, which selectTab needs
     * before it colours one tab red.
     */
    private void initBottomIcon() {
        ImageView shouyeimg = (ImageView) findViewById(R.id.shouye_pic);
        TextView shouyetext = (TextView) findViewById(R.id.shouye_title);
        shouyeimg.setImageResource(R.mipmap.shouye);
        shouyetext.setTextColor(Color.GRAY);

        ImageView fenleiimg = (ImageView) findViewById(R.id.fenlei_pic);
        TextView fenleitext = (TextView) findViewById(R.id.fenlei_title);
        fenleiimg.setImageResource(R.mipmap.fenlei);
        fenleitext.setTextColor(Color.GRAY);

        ImageView forumimg = (ImageView) findViewById(R.id.forum_pic);
        TextView forumtext = (TextView) findViewById(R.id.forum_title);
        forumimg.setImageResource(R.mipmap.forum);
        forumtext.setTextColor(Color.GRAY);

        ImageView gouwuimg = (ImageView) findViewById(R.id.gouwu_pic);
        TextView gouwutext = (TextView) findViewById(R.id.gouwu_title);
        gouwuimg.setImageResource(R.mipmap.gouwu);
        gouwutext.setTextColor(Color.GRAY);

        ImageView wodeimg = (ImageView) findViewById(R.id.wode_pic);
        TextView wodetext = (TextView) findViewById(R.id.wode_title);
        wodeimg.setImageResource(R.mipmap.wode);
        wodetext.setTextColor(Color.GRAY);
    }

    /**
     * Hides only fragments that are still attached; removed ones that remain in the list are
     * skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * Copies the new extras into the stored intent so the deep-link checks in onResume see them.
     * The static isDetail is not reset, so a product or topic link is ignored once any deep link
     * has been followed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntent().putExtras(intent);
        String source = intent.getStringExtra("source");
        // Each source value maps to a tab: paymentResult to 0, carClassify to 1, bbs to 2 and
        // detailPage to 3. Any other value keeps the current tab.
        if ("paymentResult".equals(source)) {
            selectTab(0);
        } else if ("carClassify".equals(source)) {
            selectTab(1);
        } else if ("bbs".equals(source)) {
            selectTab(2);
        } else if ("detailPage".equals(source)) {
            selectTab(3);
        }
    }

    // 获取购物车商品总数
    private void getCartNum() {
        // With no customer id stored, the badge shows the sum of childItemAmount over the locally
        // saved cart; entries of 2 and 3 give "5", and the default "[]" gives "0". Malformed local
        // data throws JSONException, which is printed, and the badge is left alone.
        try {
            String custId = SystemUtil.getCustomerID(this);
            if ("".equals(custId)) { // 未登录
                SharedPreferences preferences = getSharedPreferences("localCartData", Context.MODE_PRIVATE);
                String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
                JSONArray cartChildItem = new JSONArray(cartChildItemArr);
                int cartNum = 0;
                for (int i = 0; i < cartChildItem.length(); i++) {
                    cartNum += cartChildItem.optJSONObject(i).optInt("childItemAmount");
                }
                TextView cartNumView = (TextView) findViewById(R.id.cartNum);
                String num = cartNum + "";
                cartNumView.setText(num);
            } else { // 已登录
                // 获取购物车商品总数
                String URL = "http://mall-api.example/appNewCart/AppNewCart!showOneCustCartProductNum";
                RequestParams params = new RequestParams();
                params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
                params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
                params.addParameter("custid", custId);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(getApplicationContext(), URL, params,
                        new ICallBack() {
                            public void onSuccess(JSONObject jsonObject) {
                                LogUtils.i("showOneCustCartProductNum", jsonObject
                                        .toString());
                                // Only status 0 updates the badge with the server's count; any
                                // other status and a failed request both leave the old number.
                                int status = jsonObject.optInt("status");
                                LogUtils.i("status", status + "");
                                if (status == 0) {
                                    TextView cartNum = (TextView) findViewById(R.id.cartNum);
                                    String str = jsonObject.optInt("response") + "";
                                    cartNum.setText(str);
                                }
                            }

                            public void onFailure() {

                            }
                        }
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the cart tab first lets ShoppingcartFragment consume the key. On any other tab
        // except home it returns to home. On home, a second press within 2000 ms exits; for
        // example, presses at 10,000 and 11,500 ms exit, while 12,500 ms shows the toast again.
        // Since mExitTime starts at 0, the first press always shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment_i == 3) {
                boolean isToDissmiss = ShoppingcartFragment.onKeyDown(keyCode, event);
                if (isToDissmiss) return true;
            }
            if (fragment_i != 0) {
                selectTab(0);
            } else {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    // Before finishing, the last gesture time is saved and the image cache is
                    // cleared.
                    GestureSPUtil.saveGestureLastTime(this);
                    //清空图片缓存
                    BitmapCache.getInstance().clearCache();
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
