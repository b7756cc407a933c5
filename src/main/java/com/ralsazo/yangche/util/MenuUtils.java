/*
 * Shows a bottom menu dialog with up to four labelled buttons and animates it open and closed. The
 * dialog and its inflated view are kept in static fields shared by every caller, so only one menu
 * exists at a time. setAllButton either builds a new dialog and opens it, or closes the one
 * already showing. switchDialog toggles the current dialog; on close it dismisses the dialog and
 * clears the field once the shrink animation ends. Each button's OnMenuItemClickListener runs its
 * own action and then closes the menu.
 */
package com.ralsazo.yangche.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.ralsazo.yangche.R;

/**
 * 菜单工具类
 */
public class MenuUtils {

    /**
     * 菜单界面
     */
    private static View view;
    /**
     * 菜单对话框
     */
    private static Dialog dialog;

    /**
     * 初始化每个按钮的样式 包括第四个按钮
     *
     * @param context
     */
    public static void setAllButton(Context context, String text_1, OnMenuItemClickListener menuItemOnclickListener_1, String text_2, OnMenuItemClickListener menuItemOnclickListener_2, String text_3, OnMenuItemClickListener menuItemClickListener_3, String text_4, OnMenuItemClickListener menuItemClickListener_4) {
        // A second call while the menu is showing closes it and ignores the new texts and
        // listeners.
        if (dialog != null && dialog.isShowing()) {
            switchDialog();
        } else {
            initDialog(context);
            initButton(R.id.menu_item_call, text_1, menuItemOnclickListener_1);
            initButton(R.id.menu_item_sms, text_2, menuItemOnclickListener_2);
            initButton(R.id.menu_item_intercommunicate, text_3, menuItemClickListener_3);
            initButton(R.id.menu_item_cancel, text_4, menuItemClickListener_4);
            // When text_4 is null the fourth button is still set up and then hidden, which is how
            // the three-button overload shows only three.
            if (text_4 == null) {
                view.findViewById(R.id.menu_item_cancel).setVisibility(View.GONE);
            }
            switchDialog();
        }
    }


    /**
     * 菜单,默认只有三个按钮
     *
     * @param context
     */
    public static void setAllButton(Context context, String text_1, OnMenuItemClickListener menuItemOnclickListener_1, String text_2, OnMenuItemClickListener menuItemOnclickListener_2, String text_3, OnMenuItemClickListener menuItemClickListener_3) {
        setAllButton(context, text_1, menuItemOnclickListener_1, text_2, menuItemOnclickListener_2, text_3, menuItemClickListener_3, null, null);
    }

    /**
     * 切换对话框
     */
    public static void switchDialog() {
        ScaleAnimation scaleAnimation = null;
        // switchDialog needs dialog to be non-null. initDialog sets it and the close animation
        // clears it, so calls only work between opening and the end of that animation.
        if (!dialog.isShowing()) {
            dialog.show();
            // The pivot at 1.0 relative to self is the bottom edge. Y scales from 0 to 1, so the
            // menu grows upward from the bottom.
            scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f,
                    1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAnimation.setDuration(250);
            view.findViewById(R.id.menu_items).startAnimation(scaleAnimation);
        } else {
            // Y scales from 1 to 0 about the bottom edge, so the menu shrinks downward before it
            // is dismissed.
            scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dialog.dismiss();
                    // Clearing the field makes the next setAllButton build a fresh dialog and view
                    // instead of reusing this one.
                    dialog = null;
                }
            });
            scaleAnimation.setDuration(250);
            scaleAnimation.setFillAfter(false);
            view.findViewById(R.id.menu_items).startAnimation(scaleAnimation);
        }
    }

    /**
     * 初始化dialog
     *
     * @param context
     */
    private static void initDialog(Context context) {
        dialog = new Dialog(context, R.style.MenuDialogStyle);
        view = LayoutInflater.from(context).inflate(R.layout.bottom_menu,
                null);
        //auto dismiss
        view.findViewById(R.id.menus).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch-down on the menus view toggles the dialog, which closes it
                        // while it is shown. Returning true consumes the whole gesture.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            switchDialog();
                        }
                        return true;
                    }
                });
        dialog.setContentView(view);
    }

    /**
     * 初始化buttan
     *
     * @param id                      按钮的id
     * @param menuItemOnclickListener
     */
    private static void initButton(int id, String text, OnMenuItemClickListener menuItemOnclickListener) {
        Button button = (Button) view.findViewById(id);
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(menuItemOnclickListener);
    }

    public static abstract class OnMenuItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The caller's action runs before switchDialog, so it still sees the dialog open; the
            // close animation starts only after it returns.
            onButtonClick(v);
            switchDialog();
        }

        protected abstract void onButtonClick(View v);
    }
}
