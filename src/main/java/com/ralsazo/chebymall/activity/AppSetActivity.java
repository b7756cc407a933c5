/*
 * Settings screen that shows the app version, the cache size and the current login, and hosts
 * logout, cache clearing and links to account pages. onCreate starts a background thread that
 * measures the cache and then posts an empty message to handler, which writes the result into the
 * size label. onResume rebuilds the login section from the application's stored user data each
 * time the screen returns, so it reflects a login or logout made elsewhere. The security, payment
 * and profile pages open only when a user id is stored; otherwise LoginActivity opens instead.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.fragment.CustomerCenterFragment;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.DataCleanManager;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.UploadUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.chebymall.view.SwitchButton;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.yangche.AppAplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * APP设置界面
 */
public class AppSetActivity extends BaseActivity {
    private Button backButton;
    private TextView version;
    private TextView size;
    private TextView titleMuddleText;

    private ImageView avatar;

    private TextView user, nickname;
    private ProgressDialog progressDialog;//退出登录
    /**
     * Null until the worker thread has measured the cache.
     */
    private String cacheSize = null;

    /**
     * 缓存大小
     */
    private Handler handler = new Handler() {
        // Built without a Looper argument while the activity is constructed, so it runs on the
        // main thread. It only reads cacheSize, which the worker wrote before sending message 0.
        // If measuring throws, no message is sent and the label keeps its placeholder text.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (cacheSize != null) {
                size.setText(cacheSize);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_set);

        //返回键
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("设置");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //版本
        version = (TextView) findViewById(R.id.version);
        // The test-version suffix is appended straight after the version name, with no separator.
        version.setText("V " + SystemUtil.getVersion(this)+SystemUtil.testVersion);
        avatar = (ImageView) findViewById(R.id.set_avatar);
        user = (TextView) findViewById(R.id.set_user);
        nickname = (TextView) findViewById(R.id.set_nickname);

        //清理缓存
        size = (TextView) findViewById(R.id.catch_size);
        size.setText("获取中...");
        // The logout progress dialog cannot be dismissed by touching outside it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在退出登录...");

        //获取缓存数据的大小
        new Thread() {
            public void run() {
                super.run();
                try {
                    // Measuring walks the cache on this thread, keeping file access off the main
                    // thread.
                    cacheSize = DataCleanManager.getTotalCacheSize(AppSetActivity.this);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //显示登录信息
        Button clear_login = (Button) findViewById(R.id.clear_login);
        // A non-empty user id is what counts as logged in, here and in the three goto methods.
        if (!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {//已经登录
            if (!TextUtils.isEmpty(CustomerCenterFragment.resourceActivity)
                    && "login".equals(CustomerCenterFragment.resourceActivity)) {
                // When the static marker equals "login" it is switched to "notLogin". Any other
                // value is left as it is.
                CustomerCenterFragment.resourceActivity = "notLogin";
            }

            String loginType = AppAplication.getInstance().getLoginType();
            // An empty login type counts as "ralsazo", the account shown by its stored user name.
            if(TextUtils.isEmpty(loginType)){
                loginType = "ralsazo";
            }
            clear_login.setVisibility(View.VISIBLE);
            user.setOnClickListener(null);
            user.setClickable(false);
            // last_user from the "user" preferences is the name shown for the default login type;
            // when it is empty, an empty name is shown.
            String sub_name = getSharedPreferences("user", Activity.MODE_PRIVATE).getString("last_user", "");

            if (!TextUtils.isEmpty(sub_name)) {
                // A stored name that matches neither the phone nor the email is replaced, by the
                // phone if one is stored, otherwise by the email. For example, a stale name with a
                // stored phone shows the phone. If neither is stored, the old name stays.
                if (!sub_name.equals(AppAplication.getInstance().getPhoneNum())
                        && !sub_name.equals(AppAplication.getInstance().getEmail())) {
                    if (!TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum())) {
                        sub_name = AppAplication.getInstance().getPhoneNum();
                    } else {
                        if(!TextUtils.isEmpty(AppAplication.getInstance().getEmail())){
                            sub_name = AppAplication.getInstance().getEmail();
                        }
                    }
                }
            }

            // The default type shows the account name, and the three third-party types show a
            // fixed label. Any other type leaves the label with whatever text it already had.
            if("ralsazo".equals(loginType)){
                user.setText(sub_name);
            }else if("third_qq".equals(loginType)){
                user.setText("QQ授权登陆");
            }else if("third_sina".equals(loginType)){
                user.setText("新浪微博授权登陆");
            }else if("third_wx".equals(loginType)){
                user.setText("微信授权登陆");
            }

            //头像
            setCustomerImage(AppAplication.getInstance().getPhoto());

            // The nickname is updated only in the logged-in branch. After logout it keeps its
            // previous text.
            nickname.setText(AppAplication.getInstance().getUserName());

        } else {//没有登录
            // Logged out: the label turns into a login link, and the logout button is hidden.
            user.setText("登录/注册");
            clear_login.setVisibility(View.GONE);
            user.setClickable(true);
            user.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            });
        }


        //消息提醒
        SwitchButton infotip_switch = (SwitchButton) findViewById(R.id.infotip_switch);
        // setCheckedNoEvent sets the state without calling the listener, so loading the saved
        // sound setting does not toggle it.
        infotip_switch.setCheckedNoEvent(XmppUtils.getMsgSound(AppSetActivity.this));
        infotip_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch is set to whatever XmppUtils.setMsgSound returns, so it shows the
				// stored setting rather than the raw tap. It is set without an event, so this
				// listener is not called again.
				infotip_switch.setCheckedNoEvent(XmppUtils.setMsgSound(AppSetActivity.this));
			}
		});
        
        
    }


    /**
     * 退出登录
     * @param view
     */
    public void exitLogin(View view) {
        AppAplication.getInstance().getUserName();
        // Only the confirm button acts: it logs off through LoginUtil, hides the progress dialog
        // and closes the screen. Cancel does nothing.
        DialogUtil.showCustomMsgDialog(this, "确认", "取消", "是否退出登录？", new DialogListener() {

            @Override
            public void onClick() {
                progressDialog.show();//显示退出登录框
                LoginUtil.logOff(AppSetActivity.this);
                progressDialog.dismiss();
                finish();
            }
        }, new DialogListener() {

            @Override
            public void onClick() {

            }
        });

    }

    /**
     * 设置个人头像
     * @param url
     */
    private void setCustomerImage(String url) {
        // A null or empty URL leaves the avatar with its current image.
        if (url != null && !"".equals(url)) {

            ImageLoadingListener listener = new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    // The loaded bitmap is replaced with a rounded-corner copy before it is shown
                    // in the avatar view.
                    Bitmap fitmap = UploadUtil.getRoundedCornerBitmap(loadedImage);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(fitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            };
            //设置头像
            ImageLoader.getInstance().displayImage(url, avatar, VolleyUtil.iconOptions, listener);
        }
    }

    /**
     * 清除缓存
     * @param view
     */
    public void cleanCatch(View view) {
        DialogUtil.showCustomMsgDialog(this, "确认", "取消", "确认清除缓存？", new DialogListener() {

            @Override
            public void onClick() {
                // On confirm, the file cache is cleared, then the search keyword, saved address
                // and splash advertising preferences. Each commit() writes synchronously.
                DataCleanManager.clearAllCache(AppSetActivity.this);
                //清除搜索关键字缓存
                SharedPreferences pref = getSharedPreferences("listKeyword", Activity.MODE_PRIVATE);
                pref.edit().clear().commit();
                //清除选中的地址缓存
                SharedPreferences pref2 = getSharedPreferences("defaultAddress", Activity.MODE_PRIVATE);
                pref2.edit().clear().commit();
                //清除闪屏广告缓存
                SharedPreferences pref3 = getSharedPreferences("advertising", Activity.MODE_PRIVATE);
                pref3.edit().clear().commit();
                // The label is set directly to 0.0K rather than measured again.
                size.setText("0.0K");
                ToastCenterUtil.sucessShowShort(AppSetActivity.this, "清除成功");
                // Image loader memory and disk caches are cleared on a separate thread after the
                // toast, so the dialog callback returns at once.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        ImageLoader.getInstance().clearMemoryCache(); // 清理内存中的缓存
                        ImageLoader.getInstance().clearDiskCache();// 清理磁盘中的缓存
                    }
                }.start();
            }
        }, new DialogListener() {

            @Override
            public void onClick() {

            }
        });
    }


    /**
     * 安全中心
     * @param v
     */
    public void gotoSecurity(View v) {
        // Opens the security page for a logged-in user; otherwise it opens login.
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {//没有登录
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, AccountSecurityActivity.class));
        }
    }

    /**
     * 支付设置
     * @param v
     */
    public void gotoPaySet(View v) {
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {//没有登录
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, PaySetActivity.class));
        }
    }

    /**
     * 个人信息
     * @param v
     */
    public void gotoCenter(View v) {
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {//没有登录
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, CustomerInfoActivity.class));
        }
    }

    /**
     * APP信息
     * @param view
     */
    public void gotoInfo(View view) {
        startActivity(new Intent(this, APPInfoActivity.class));
    }
    
    /**
     * 离线下载
     * @param v
     */
    public void gotodownload(View v) {
        startActivity(new Intent(this, OfflineLoadActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only calls the superclass; this activity handles no result itself.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
