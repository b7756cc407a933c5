/*
 * Builds a message dialog from the dialog_custom_msg layout, and every showCustomMsgDialog
 * overload funnels into show with a different set of labels and listeners. show fills in the
 * message and wires the right (ok) button. It wires the left (no) button only when a label is
 * given, and each button dismisses the dialog before calling its listener. The buttons of the
 * dialog built last are kept in static fields, so the setNo/setOk styling methods restyle that
 * dialog after it is shown.
 */
package com.ralsazo.chebymall.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

/**
 * 自定义提示对话框：标题“提示”、内容、左侧 no 按钮、右侧 ok 按钮；点任一按钮先关闭对话框再回调
 */
public class DialogUtil {
    // 最近一次弹出的对话框的按钮，供 setNo/setOk* 修改样式
    private static TextView lastOk, lastNo;

    /** 只有“确定” */
    public static AlertDialog showCustomMsgDialog(Activity activity, String msg) {
        // A null no label hides the left button, so this is a single-button dialog whose ok button
        // only dismisses it.
        return show(activity, msg, "确定", null, null, null);
    }

    /** 只有“确定”，点击后回调 */
    public static AlertDialog showCustomMsgDialog(Activity activity, String msg, DialogListener listener) {
        return show(activity, msg, "确定", listener, null, null);
    }

    /** okLabel 回调 listener，另有“取消” */
    public static AlertDialog showCustomMsgDialog(Activity activity, String okLabel, String msg, DialogListener listener) {
        // The cancel button gets no listener here, so it only dismisses.
        return show(activity, msg, okLabel, listener, "取消", null);
    }

    /** okLabel 回调 listener，noLabel 只关闭 */
    public static AlertDialog showCustomMsgDialog(Activity activity, String okLabel, String noLabel, String msg,
                                                  DialogListener listener) {
        return show(activity, msg, okLabel, listener, noLabel, null);
    }

    /** 左 noLabel 回调 noListener，右 okLabel 回调 okListener */
    public static AlertDialog showCustomMsgDialog(Activity activity, String noLabel, String okLabel, String msg,
                                                  DialogListener noListener, DialogListener okListener) {
        // This overload takes no before ok, while show takes ok first, so the arguments are
        // swapped on the way through.
        return show(activity, msg, okLabel, okListener, noLabel, noListener);
    }

    public static AlertDialog showMsgDialog(Activity activity, String msg, DialogListener listener) {
        // Same as the three-argument overload: one confirm button that runs listener after the
        // dialog is dismissed.
        return showCustomMsgDialog(activity, msg, listener);
    }

    /**
     * These setters are instance methods but act on the static lastNo/lastOk. They therefore
     * affect whichever dialog any overload showed most recently, and do nothing before the first
     * show.
     */
    public void setNoBackground(Drawable drawable) {
        if (lastNo != null) {
            lastNo.setBackground(drawable);
        }
    }

    public void setNoTextColor(int color) {
        if (lastNo != null) {
            lastNo.setTextColor(color);
        }
    }

    public void setOkBackground(Drawable drawable) {
        if (lastOk != null) {
            lastOk.setBackground(drawable);
        }
    }

    public void setOkTextColor(int color) {
        if (lastOk != null) {
            lastOk.setTextColor(color);
        }
    }

    /** 显示/隐藏标题“提示” */
    public void setTipVisible(AlertDialog dialog, boolean visible) {
        // The title is looked up in the dialog's own view tree, and a missing view is tolerated by
        // the null check.
        View tip = dialog.findViewById(R.id.dialog_tip);
        if (tip != null) {
            tip.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static AlertDialog show(Activity activity, String msg, String okLabel, final DialogListener okListener,
                                    String noLabel, final DialogListener noListener) {
        // Inflated with a null parent because the dialog receives the view through setView.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_custom_msg, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);
        ((TextView) view.findViewById(R.id.dialog_msg)).setText(msg);
        TextView ok = (TextView) view.findViewById(R.id.dialog_ok);
        TextView no = (TextView) view.findViewById(R.id.dialog_no);
        ok.setText(okLabel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the dialog is already closing when the listener runs.
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick();
                }
            }
        });
        if (noLabel == null) {
            no.setVisibility(View.GONE);
        } else {
            no.setText(noLabel);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (noListener != null) {
                        noListener.onClick();
                    }
                }
            });
        }
        // Recorded before show, so styling setters called right after the show methods return
        // target this dialog's buttons.
        lastOk = ok;
        lastNo = no;
        dialog.show();
        return dialog;
    }
}
