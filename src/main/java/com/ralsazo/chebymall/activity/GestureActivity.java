/*
 * Runs a gesture-lock screen in one of three modes taken from the "function" extra: "open" records
 * a new pattern, "close" verifies the stored pattern and then removes it, and "check" only
 * verifies it. Each finished drawing goes through fourRule, is encoded as a digit string into
 * capacityGesture at index inputNum, and the switch in onPatternDetected decides what happens
 * next. error and reflesh share mTextView and the locker: error shows a red, shaking message and
 * calls reflesh one second later to clear the drawing. Five wrong drawings in "close" or "check"
 * mode, or giving up in "check" mode, end in forgetPassword, which logs the user off and opens the
 * login screen.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.chebymall.view.ShapeLocker;
import com.ralsazo.dataprocess.ToastCenterUtil;

import java.util.List;

public class GestureActivity extends Activity {
    static final String pwd_rule = "设置的密码至少包含4个点,请重新绘制";
    static final String pwd_set2 = "再次输入以确定";
    static final String pwd_check = "请验证手势密码";
    /**
     * Holds the encoded drawings by attempt number. "open" mode uses slots 0 and 1, while "close"
     * and "check" write one slot per attempt, up to five.
     */
    final String[] capacityGesture = new String[5];
    TextView titleName;
    TextView mTextView;
    ShapeLocker mShapeLocker1;
    private Context context;
    private String function="open";//默认开启
    /**
     * Can start above zero from the "checkNum" extra, so a count saved by setGestureCheckNum can
     * carry into a later launch.
     */
    private int inputNum=0;//输入密码的次数，五次为转到登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Only "open", "close" and "check" are handled; any other value matches no case in the
        // switch, so drawings are stored but nothing else happens.
        if (getIntent().getStringExtra("function") != null) {
            function=getIntent().getStringExtra("function");
        }

        if (getIntent().hasExtra("checkNum")) {
            inputNum=getIntent().getIntExtra("checkNum",0);
        }
        setContentView(R.layout.gesture_main);
        mTextView = (TextView) findViewById(R.id.gesture_tv);
        titleName=(TextView)findViewById(R.id.tv_title);
        init();

        // Does the same as onBackPressed. Leaving during "check" counts as forgetting the pattern,
        // and outside "open" mode the attempt count is saved before the screen closes.
        findViewById(R.id.tv_reback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (("check").equals(function)){
                    forgetPassword(null);
                }
                if (!("open").equals(function)){
                    GestureSPUtil.setGestureCheckNum(GestureActivity.this, inputNum);
                }
                finish();
            }
        });

    }

    private void init() {
        titleName.setText("手势密码");
        mShapeLocker1 = (ShapeLocker) findViewById(R.id.shapelocker1);
        mShapeLocker1.loadLightTheme();

        // In "open" mode no pattern is stored yet, so the forget link is hidden and the default
        // prompt is kept.
        if (!("open").equals(function)){
            reflesh(mShapeLocker1, pwd_check);
        }else {
            findViewById(R.id.gesture_forget).setVisibility(View.GONE);
        }

        mShapeLocker1.setOnPatternListener(new ShapeLocker.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<ShapeLocker.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<ShapeLocker.Cell> list) {
                //四点校验
                if (!fourRule(mShapeLocker1, list, true)) {
                    // Only drawings of four or more cells get here. Each cell becomes
                    // row*3+column, so cells (0,0), (1,1), (2,2), (2,1) give "0487".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(list.get(i).getRow() * 3 + list.get(i).getColumn());
                    }

                    //保存当前输入密码
                    capacityGesture[inputNum] = sb.toString();
                    // The count goes up after the slot is written, so capacityGesture[inputNum -
                    // 1] below is always the drawing just made.
                    inputNum++;
                    int checkNum=0;//验证状态
                    switch (function) {
                        case "open":
                            // After the first drawing inputNum is 1, so the user is asked to draw
                            // again; the second drawing makes it 2.
                            if (inputNum < 2) {//引导用户再次输入
                                reflesh(mShapeLocker1, pwd_set2);
                            } else {//再次校验密码是否正确
                                // Compares the two drawings as strings.
                                if (capacityGesture[0].equals(capacityGesture[1])) {
                                    mTextView.setText("密码设置成功");
                                    GestureSPUtil.saveLockPattern(context, capacityGesture[0]);
                                    finish();
                                } else {
                                    // inputNum goes back to 0, so the next drawing overwrites slot
                                    // 0 and setup starts over.
                                    error(mShapeLocker1, "两次密码不一致，请重新输入", false);
                                    //归零
                                    inputNum = 0;
                                }
                            }
                            break;
                        case "close":
                            // A result of 1 counts as a match and 0 as a mismatch. Any other value
                            // falls through both branches and leaves the screen as it is.
                            checkNum =GestureSPUtil.checkPattern(context, capacityGesture[inputNum - 1]);
                            if (1 == checkNum) {
                                GestureSPUtil.clearLock(context);
                                finish();
                            } else if (checkNum == 0) {
                                //五次机会
                                if (inputNum>=5) {
                                    forgetPassword(null);
                                } else {
                                    // For example, a third wrong drawing gives inputNum 3, so the
                                    // message offers 5 - 3 = 2 more chances.
                                    int remainingChances = 5 - inputNum;
                                    error(mShapeLocker1, "密码错误，还有" + remainingChances + "次机会", true);
                                }
                            }
                            break;
                        case "check":
                            checkNum =GestureSPUtil.checkPattern(context, capacityGesture[inputNum - 1]);
                            if (1 == checkNum) {
                                //密码正确，关闭验证页
                                finish();
                            } else if (checkNum == 0) {
                                // On the fifth failure the stored pattern is cleared here, and
                                // forgetPassword then logs off and opens login.
                                if (inputNum>=5) {
                                    //五次机会
                                    GestureSPUtil.clearLock(context);
                                    forgetPassword(null);
                                } else {
                                    int remainingChances = 5 - inputNum;
                                    error(mShapeLocker1, "密码错误，还有" + remainingChances + "次机会", true);
                                }
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * 忘记手势密码直接跳转登录界面处理
     * @param v
     */
    public void forgetPassword(View v){
        // Logs off and clears the pattern before starting LoginActivity. Finishing afterwards
        // takes this screen off the back stack behind login. Both callers in this class pass null
        // for the View.
        LoginUtil.logOff(GestureActivity.this);
        GestureSPUtil.clearLock(context);
        ToastCenterUtil.warningShowShort(GestureActivity.this, "手势密码已失效，请重新登陆");
        Intent loginIntent = new Intent(context,LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Turns the locker's trail to Wrong mode and the message red. The reset is posted to the
     * locker's view, so it runs on the UI thread one second later.
     */
    private void error(final ShapeLocker mShapeLocker, final String content, boolean isFistSetting) {
        mTextView.setText(content);
        mShapeLocker.setDisplayMode(ShapeLocker.DisplayMode.Wrong);//显示错误痕迹
        mTextView.setTextColor(Color.RED);

        //动画部分
        TranslateAnimation animation = new TranslateAnimation(0, -8, 0, 0);
        // Moves the text from 0 to -8 px for 100 ms, repeated 3 times in reverse, so the shake has
        // four passes and lasts about 400 ms.
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(100);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        mTextView.startAnimation(animation);

        //1 秒后清除
        mShapeLocker.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keeps the same message but turns it back to the normal dark colour and clears
                // the drawn trail.
                reflesh(mShapeLocker, content);
            }
        }, 1000);
    }

    /**
     * Resets the prompt colour and text and clears the locker, ready for the next drawing.
     */
    private void reflesh(ShapeLocker mShapeLocker, String tip) {
        mTextView.setTextColor(Color.parseColor("#ff333333"));
        mTextView.setText(tip);
        mShapeLocker.clearPattern();//清除痕迹
    }

    /**
     * Returns true, and shows the error, only for a non-null list with fewer than four cells. A
     * return of true means the drawing is rejected.
     */
    private boolean fourRule(ShapeLocker mShapeLocker, List<ShapeLocker.Cell> list, boolean isFistSetting) {
        boolean rejected = false;
        // 少点4个
        if (list != null && list.size() < 4) {
            rejected = !rejected;
            error(mShapeLocker, pwd_rule, isFistSetting);
        }
        return rejected;
    }

    @Override
    public void onBackPressed() {
        // Backing out of "check" mode logs the user off through forgetPassword.
        if (("check").equals(function)){
            forgetPassword(null);
        }
        if (!("open").equals(function)){
            GestureSPUtil.setGestureCheckNum(GestureActivity.this, inputNum);
        }
        finish();
    }
}
