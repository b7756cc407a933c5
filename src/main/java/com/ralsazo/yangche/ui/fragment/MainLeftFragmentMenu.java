/*
 * Side menu fragment: a header with the user's avatar and name, plus rows that open the personal
 * center, the orders list, settings, or a customer-service toast. onCreateView inflates the
 * layout, keeps the host activity for the click handlers, finds the header views and wires the
 * rows. onResume reloads avatar and name from AppAplication each time the fragment comes back, so
 * changes made on other screens, such as logging in, appear. The header, orders and
 * personal-center rows open the login screen instead when AppAplication reports no login.
 */
package com.ralsazo.yangche.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.ui.LoginActivity;
import com.ralsazo.yangche.ui.NewMyCenterActivity;
import com.ralsazo.yangche.ui.NewOrdersActivity;
import com.ralsazo.yangche.ui.NewSettingActivity;

public class MainLeftFragmentMenu extends Fragment {
    /**
     * Taken in onCreateView and used by every click handler as the Intent context.
     */
    private Activity activity;
    private TextView tv_Nickname;
    /**
     * Shows the server photo, a local file, or the default drawable set in setViews.
     */
    private NetworkImageView avatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_menu, container,
                false);
        activity = getActivity();
        setViews(view);
        setListeners(view);
        return view;

    }

    @Override
    public void onResume() {
        // getPhoto and getAvatar are trimmed before testing, so they must return non-null strings;
        // a value of only spaces counts as absent.
        super.onResume();
        // 获取服务器上的头像
        String photo = AppAplication.getInstance().getPhoto();

        // A server photo URL takes precedence over a local avatar file. If both are blank, the
        // default avatar set in setViews is shown.
        if (!TextUtils.isEmpty(photo.trim())) {
            LogUtils.i("获取服务器的头像", photo);
            // Volley's ImageLoader fetches the URL, using the default and error images from
            // setViews.
            avatar.setImageUrl(photo,
                    RequestManager.getImageLoader());
        } else {
            // 获取本地的头像
            String localAvatarPath = com.ralsazo.yangche.AppAplication
                    .getInstance().getAvatar();
            if (!TextUtils.isEmpty(localAvatarPath.trim())) {
                LogUtils.i("获取本地的头像", localAvatarPath);
                Bitmap bitmap = BitmapFactory.decodeFile(localAvatarPath);
                avatar.setImageBitmap(bitmap);
            } else {
                // A null URL drops any photo shown on an earlier resume and leaves the view on its
                // default image.
                avatar.setImageUrl(null, RequestManager.getImageLoader());
            }

        }

        // 用户名
        String name = com.ralsazo.yangche.AppAplication.getInstance()
                .getUserName();
        // An empty name shows the login prompt. Tapping the header opens the login screen when
        // not logged in.
        if (TextUtils.isEmpty(name)) {
            tv_Nickname.setText("点击登录");
        } else {
            tv_Nickname.setText(name);
        }
    }

    private void setViews(View view) {
        avatar = (NetworkImageView) view
                .findViewById(R.id.iv_cehua_touxiang);
        // The default image covers the empty-URL case and the time before a download finishes; the
        // error image covers a failed download.
        avatar.setDefaultImageResId(R.drawable.avatar);
        avatar.setErrorImageResId(R.drawable.avatar);

        tv_Nickname = (TextView) view
                .findViewById(R.id.tv_cehua_show_name);

    }

    /**
     * Each row launches its screen with the activity stored in onCreateView.
     */
    private void setListeners(View view) {
        // 跳转到个人中心
        view.findViewById(R.id.rl_denglu)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (AppAplication.getInstance().isLogin()) {
                                    Intent intent = new Intent(activity, NewMyCenterActivity.class);
                                    startActivity(intent);
                                } else {
                                    startLoginActivity();
                                }
                            }
                        });

        // 跳转到我的订单
        view.findViewById(R.id.rl_cehua_wodedingdan)
                .setOnClickListener(
                        new View.OnClickListener() {
                            // 1.如果没登录,需要先登录

                            @Override
                            public void onClick(View v) {

                                if (AppAplication.getInstance().isLogin()) {
                                    Intent intent = new Intent(activity, NewOrdersActivity.class);
                                    intent.putExtra("item", 0);
                                    startActivity(intent);
                                } else {
                                    startLoginActivity();
                                }
                            }
                        });

        // 个人中心
        view.findViewById(R.id.rl_cehua_gerenzhongxin)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Like the header row, this entry checks login first.
                                if (AppAplication.getInstance().isLogin()) {
                                    Intent intent = new Intent(activity, NewMyCenterActivity.class);
                                    startActivity(intent);
                                } else {

                                    startLoginActivity();
                                }

                            }
                        });

        // 联系客服
        view.findViewById(R.id.rl_cehua_lianxikefu)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 没登录也可以使用
                                ToastUtil.showLong(activity, "联系客服");
                            }
                        });

        // 设置
        view.findViewById(R.id.rl_cehua_shezhi).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Settings opens without a login check.
                        Intent intent = new Intent(activity, NewSettingActivity.class);
                        startActivity(intent);
                    }
                });

    }

    /**
     * Shared by the rows that require a login.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(activity, LoginActivity.class);
        startActivity(intent);

    }


}
