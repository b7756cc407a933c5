/*
 * Home screen with a header that shows either the default car or an add-car prompt, plus icons
 * that start service requests and other features. onResume reads the default car from
 * AppAplication again every time, so changes made in MyCarsActivity appear when the user comes
 * back. onClick dispatches by view id, and branches with no body do nothing. Car entries and
 * service calls go to the login screen when no user is logged in. Service calls also check the
 * network before NewCallServiceActivity is started with a type code.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.dataprocess.DialogUtils;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.util.StartUtils;

public class NewMainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    /**
     * This prompt and rl_showcarinfo are shown one at a time: when one is VISIBLE, the other is
     * GONE.
     */
    private TextView tv_tianjiaqiche;
    private RelativeLayout rl_showcarinfo;
    private CircleImageView carImageView;
    private TextView tv_carname;
    private RelativeLayout rl_gengduojiantou;
    private LinearLayout ll_gengduoneirong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        setViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the image URL decides the header. A default car with a nick name but an empty URL
        // still shows the add-car prompt.
        if (TextUtils.isEmpty(AppAplication.getInstance().getDefaultCarUrl())) {
            rl_showcarinfo.setVisibility(View.GONE);
            tv_tianjiaqiche.setVisibility(View.VISIBLE);
        } else {
            rl_showcarinfo.setVisibility(View.VISIBLE);
            tv_tianjiaqiche.setVisibility(View.GONE);
            // The image loads through Volley's shared ImageLoader, the same one the car list uses.
            carImageView.setImageUrl(AppAplication.getInstance().getDefaultCarUrl(), RequestManager.getImageLoader());
            tv_carname.setText(AppAplication.getInstance().getDefaultCarNickName());
        }
    }

    private void setViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_new_main);
        tv_tianjiaqiche = (TextView) findViewById(R.id.tv_add_car);
        rl_showcarinfo = (RelativeLayout) findViewById(R.id.rl_show_car_info);
        carImageView = (CircleImageView) findViewById(R.id.iv_show_car_image);
        tv_carname = (TextView) findViewById(R.id.tv_show_car_name);
        rl_gengduojiantou = (RelativeLayout) findViewById(R.id.rl_gengduojiantou);
        ll_gengduoneirong = (LinearLayout) findViewById(R.id.ll_gengduo_neirong);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This entry and the car-info panel both open MyCarsActivity with isSelectDefaultCar true,
        // which there only changes the title.
        if (id == R.id.tv_add_car) {
            if (AppAplication.getInstance().isLogin()) {
                Intent intent = new Intent(this, MyCarsActivity.class);
                intent.putExtra("isSelectDefaultCar", true);
                startActivity(intent);
            } else {
                startLoginActivity();
            }
        } else if (id == R.id.rl_show_car_info) {
            if (AppAplication.getInstance().isLogin()) {
                Intent intent = new Intent(this, MyCarsActivity.class);
                intent.putExtra("isSelectDefaultCar", true);
                startActivity(intent);
            } else {
                startLoginActivity();
            }
        } else if (id == R.id.iv_daolujiuyuan) {            //道路救援
            startCallActivity("3");
        } else if (id == R.id.iv_daijiayouxiche) {          //代驾  优洗车
            startCallActivity("5");
        } else if (id == R.id.iv_xiezhushiguchuli) {        //协助   事故处理
            startCallActivity("6");
        } else if (id == R.id.iv_anzhuanglungu) {         //安装   轮胎
            startCallActivity("1");
        } else if (id == R.id.iv_xiezhuweixiu) {           //协助  维修
            startCallActivity("2");
        } else if (id == R.id.iv_baoyangweihu) {         //保养  维护
            startCallActivity("4");
        } else if (id == R.id.iv_weizhangchaxun) {       //违章  查询
        } else if (id == R.id.iv_zixun) {          //咨询
            StartUtils.startConsult(this);
        } else if (id == R.id.iv_gengduo) {       //更多
            // The arrow's visibility serves as the toggle state, and the arrow and the extra
            // content are always shown or hidden together.
            if (rl_gengduojiantou.getVisibility() == View.VISIBLE) {
                rl_gengduojiantou.setVisibility(View.GONE);
                ll_gengduoneirong.setVisibility(View.GONE);
            } else {
                rl_gengduojiantou.setVisibility(View.VISIBLE);
                ll_gengduoneirong.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_baoyangtixing) {      //保养提醒  更多里面
        } else if (id == R.id.iv_luntan) {      //论坛
            StartUtils.startForum(this);
        } else if (id == R.id.iv_liaotian) {     //聊天
        } else if (id == R.id.iv_zhishiku) {     //知识库
            StartUtils.startZhishiku(this);
        } else if (id == R.id.iv_cehua_button) {    //侧滑按钮
            // Gravity.LEFT opens the drawer that slides in from the left edge.
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * 跳转到呼叫帮助页面
     */
    private void startCallActivity(String type) {
        // Login is checked before the network. A user who is logged out and also offline therefore
        // gets the login screen, not the network error dialog.
        if (!AppAplication.getInstance().isLogin()) {
            startLoginActivity();
        } else if (!isNetworkConnected(this)) {
            DialogUtils.ErrorRemindDialogShow(this,
                    "错误", "请先确认网络是否连接");
        } else {
            // The type string is passed unchanged as the "type" extra.
            Intent intent = new Intent(this, NewCallServiceActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);

        }
    }

    /**
     * 跳转到登录页面
     */
    private void startLoginActivity() {
        // The result is not requested. When the user comes back, onResume evaluates the
        // default-car header again.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
