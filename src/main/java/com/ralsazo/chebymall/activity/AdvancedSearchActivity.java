/*
 * Builds an advanced search screen with two modes, wheel hub and tyre, each a set of labelled
 * fields the user fills in before submitting. On creation it requests every selectable attribute
 * list over HTTP and splits each '|'-separated server string into an array field. Each selector
 * method later turns one of those arrays into rows inside a single shared popup on the right half
 * of the screen. The activity is itself the click listener for those rows, and currentParams, set
 * by whichever selector filled the popup, tells onClick which label receives the chosen value.
 * hubOrTyre records the active mode, and reset and submit both read it to decide which fields they
 * touch and which result screen they start.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.ImageResolutionUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class AdvancedSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Active mode, either "hub" or "tyre". It starts as hub and is changed only by
     * onClickHubOrTyre; reset and submit treat any value other than "hub" as tyre.
     */
    private String hubOrTyre = "hub";

    /**
     * Address of the attribute request, assigned in onCreate before initdata reads it.
     */
    private String url;
    /**
     * One popup reused by every selector. It is created in initPopupWindow, so the selectors
     * depend on onCreate having finished.
     */
    private PopupWindow popupWindow;
    /**
     * Content view of the popup, holding the title, the cancel icon and the windowBody list that
     * each selector clears and refills.
     */
    private View popView;
    /**
     * Choice lists filled by initdata from the server response. Each stays null until a reply with
     * status 0 arrives, and a selector whose array is null or empty shows a toast instead of the
     * popup.
     */
    String[] sizeValue = null;
    String[] bannerValue = null;
    String[] holeSiteValue = null;
    String[] deadWeightRatioValue = null;
    String[] speedRatingValue = null;
    String[] treadWidthValue = null;
    String[] flatRatioValue = null;
    String[] wheelSizeValue = null;

    /**
     * Key naming the label the open popup edits: size, banner, holeSite, deadWeightRatio,
     * speedRating, treadWidth, flatRatio or wheelSize. It is written by the selector that filled
     * the popup and read by onClick.
     */
    private String currentParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_advanced_search);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.title_muddle_text);
        title.setText("高级搜索");
        // Set here because initdata, called next, sends its GET request to this address.
        url = "http://api.shop.example/search-getAllProductAttrs";
        // initdata only starts the request, and the arrays are filled in its success callback.
        // Until that callback runs, any selector finds null and shows the no-parameters toast; the
        // popup itself is built immediately afterwards.
        initdata();
        initPopupWindow();
    }

    /**
     * Requests the attribute lists and, when status is 0, splits each response string on the '|'
     * character into its array, so "15|16|17" becomes three choices. The pipe is escaped because
     * String.split takes a regular expression, where a bare | matches the empty string and would
     * split between every character.
     */
    private void initdata() {
        HttpVolleyChebyUtils httpVolley = new HttpVolleyChebyUtils();
        httpVolley.sendGETRequest(this, url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Any other status leaves every array as it was, so the selectors keep reporting
                // that no choices exist.
                if(jsonObject.optInt("status") == 0){
                    // Tyre lists come from the response keys loadFactor, speedLevel, theadWidth,
                    // flat and whellDiameter. A key absent from the response gives optString's
                    // empty string.
                    String deadWeightRatio = jsonObject.optJSONObject("response").optString("loadFactor");
                    String speedRating = jsonObject.optJSONObject("response").optString("speedLevel");
                    String treadWidth = jsonObject.optJSONObject("response").optString("theadWidth");
                    String flatRatio = jsonObject.optJSONObject("response").optString("flat");
                    String wheelSize = jsonObject.optJSONObject("response").optString("whellDiameter");
                    deadWeightRatioValue = deadWeightRatio.split("\\|");
                    speedRatingValue = speedRating.split("\\|");
                    treadWidthValue = treadWidth.split("\\|");
                    flatRatioValue = flatRatio.split("\\|");
                    wheelSizeValue = wheelSize.split("\\|");
                    // Hub lists come from the keys adapterDiameter, banner and holesNumber.
                    String size = jsonObject.optJSONObject("response").optString("adapterDiameter");
                    String holeSite = jsonObject.optJSONObject("response").optString("holesNumber");
                    sizeValue = size.split("\\|");
                    bannerValue = jsonObject.optJSONObject("response").optString("banner").split("\\|");
                    holeSiteValue = holeSite.split("\\|");
                }
            }

            @Override
            public void onFailure() {
                // A failed request shows a short warning and leaves every choice array null.
                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
            }
        });
    }

    //加载弹窗
    private void initPopupWindow() {
        //获得手机的宽度高度
        int windowWidth = ImageResolutionUtil.getWindowWidth(AdvancedSearchActivity.this);
        int windowHeight = ImageResolutionUtil.getWindowHeight(AdvancedSearchActivity.this);
        //加载popupWindow PopupWindow
        LinearLayout topParent = (LinearLayout) findViewById(R.id.advanced_hub_or_tyre);
        // Inflated against topParent only to obtain layout parameters. attachToRoot is false so
        // the view stays out of the activity layout and the PopupWindow can own it.
        popView = getLayoutInflater().inflate(R.layout.advanced_search_popupwindow, topParent, false);
        RelativeLayout pageHead = (RelativeLayout) findViewById(R.id.pageHead);
        // measure(0, 0) passes an UNSPECIFIED spec, so the header reports its natural height even
        // though onCreate runs before any layout pass has sized it.
        pageHead.measure(0, 0);
        int headViewHeight = pageHead.getMeasuredHeight();
        LinearLayout pageBottom = (LinearLayout) findViewById(R.id.pageBottom);
        pageBottom.measure(0, 0);
        int bottomViewHeight = pageBottom.getMeasuredHeight();

        // The popup is half the screen wide and as tall as the space between the header and the
        // bottom bar, less ImageResolutionUtil.dip2px(this, 20). For a 1080 by 1920 window, a 150
        // pixel header, a 120 pixel bottom bar and a margin of 60, it comes out 540 by 1590.
        popupWindow = new PopupWindow(popView, windowWidth / 2, windowHeight - headViewHeight - bottomViewHeight - ImageResolutionUtil.dip2px(this, 20));
        //设置PopupWindow背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        //设置PopupWindow外部透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity on every dismissal, whether from the cancel icon, a chosen
                // row or an outside touch. This undoes the 0.7 dimming that showPop applies.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        ImageView cancel = (ImageView) popView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the popup without changing any label.
                popupWindow.dismiss();
            }
        });
    }

    //切换轮毂或者轮胎搜索
    public void onClickHubOrTyre(View view) {
        // Switches mode by the id of the tapped button. Hub shows wheelParameters and hides
        // tyreParameters, tyre does the reverse, and the other button turns grey.
        LinearLayout wheelParameters = (LinearLayout) findViewById(R.id.wheelParameters);
        LinearLayout tyreParameters = (LinearLayout) findViewById(R.id.tyreParameters);
        Button btn = (Button) view;
        // The tapped button turns red before the id test, so a view with neither id still turns
        // red while the mode stays as it was.
        btn.setTextColor(Color.RED);
        int id = view.getId();
        if (id == R.id.hub) {
            hubOrTyre = "hub";
            wheelParameters.setVisibility(View.VISIBLE);
            tyreParameters.setVisibility(View.GONE);
            Button tyre = (Button) findViewById(R.id.tyre);
            tyre.setTextColor(Color.GRAY);
        } else if (id == R.id.tyre) {
            hubOrTyre = "tyre";
            wheelParameters.setVisibility(View.GONE);
            tyreParameters.setVisibility(View.VISIBLE);
            Button hub = (Button) findViewById(R.id.hub);
            hub.setTextColor(Color.GRAY);
        }
    }

    //重置参数
    public void onClickReset(View view) {
        // Only the fields of the active mode are reset, so switching modes keeps whatever the
        // other mode held. List labels return to 不限 (no limit), which submit sends as "null",
        // while the typed hub fields are emptied.
        if (hubOrTyre.equals("hub")) {
            TextView size = (TextView) findViewById(R.id.size);
            size.setText("不限");
            TextView banner = (TextView) findViewById(R.id.banner);
            banner.setText("不限");
            TextView holeSite = (TextView) findViewById(R.id.pcdHoleSite);
            holeSite.setText("不限");
            EditText jValue = (EditText) findViewById(R.id.jValue);
            jValue.setText("");
            EditText pcdRadiusValue = (EditText) findViewById(R.id.pcdRadiusValue);
            pcdRadiusValue.setText("");
            EditText cbValue = (EditText) findViewById(R.id.cbValue);
            cbValue.setText("");
            EditText etValue = (EditText) findViewById(R.id.etValue);
            etValue.setText("");
        } else {
            TextView deadWeightRatio = (TextView) findViewById(R.id.deadWeightRatio);
            deadWeightRatio.setText("不限");
            TextView speedRating = (TextView) findViewById(R.id.speedRating);
            speedRating.setText("不限");
            TextView treadWidth = (TextView) findViewById(R.id.treadWidth);
            treadWidth.setText("不限");
            TextView flatRatio = (TextView) findViewById(R.id.flatRatio);
            flatRatio.setText("不限");
            TextView wheelSize = (TextView) findViewById(R.id.wheelSize);
            wheelSize.setText("不限");
        }
    }

    //提交数据
    public void onClickSubmit(View view) {
        // Reads every field of the active mode into extras and starts the matching result screen.
        // The label 不限 is sent as the literal string "null", and any other text is sent unchanged.
        if (hubOrTyre.equals("hub")) {
            Intent toHubResult = new Intent(AdvancedSearchActivity.this, HubSelectActivity.class);
            TextView size = (TextView) findViewById(R.id.size);
            // This local sizeValue, like bannerValue and holeSiteValue below, shadows the array
            // field of the same name and holds only the label text.
            String sizeValue = size.getText().toString();
            if (("不限").equals(sizeValue)) {
                toHubResult.putExtra("size", "null");
            } else {
                toHubResult.putExtra("size", sizeValue);
            }
            TextView banner = (TextView) findViewById(R.id.banner);
            String bannerValue = banner.getText().toString();
            if (("不限").equals(bannerValue)) {
                toHubResult.putExtra("banner", "null");
            } else {
                toHubResult.putExtra("banner", bannerValue);
            }
            TextView holeSite = (TextView) findViewById(R.id.pcdHoleSite);
            String holeSiteValue = holeSite.getText().toString();
            if (("不限").equals(holeSiteValue)) {
                toHubResult.putExtra("pcdHoleSite", "null");
            } else {
                toHubResult.putExtra("pcdHoleSite", holeSiteValue);
            }
            EditText jValue = (EditText) findViewById(R.id.jValue);
            // The typed fields are also compared with 不限, but reset empties them, so an untouched
            // field is sent as an empty string rather than "null".
            String jAta = jValue.getText().toString();
            if (("不限").equals(jAta)) {
                toHubResult.putExtra("j", "null");
            } else {
                toHubResult.putExtra("j", jAta);
            }
            EditText pcdRadiusValue = (EditText) findViewById(R.id.pcdRadiusValue);
            String pcdAta = pcdRadiusValue.getText().toString();
            if (("不限").equals(pcdAta)) {
                toHubResult.putExtra("pcdRadius", "null");
            } else {
                toHubResult.putExtra("pcdRadius", pcdAta);
            }
            EditText cbValue = (EditText) findViewById(R.id.cbValue);
            String cbAta = cbValue.getText().toString();
            if (("不限").equals(cbAta)) {
                toHubResult.putExtra("cb", "null");
            } else {
                toHubResult.putExtra("cb", cbAta);
            }
            EditText etValue = (EditText) findViewById(R.id.etValue);
            String etAta = etValue.getText().toString();
            if (("不限").equals(etAta)) {
                toHubResult.putExtra("et", "null");
            } else {
                toHubResult.putExtra("et", etAta);
            }
            startActivity(toHubResult);
        } else {
            // Tyre extras use the keys deadweightratio, speedRating, treadWidth, flatRatio and
            // sizetyre, with the wheel size label sent under sizetyre.
            Intent toTyreResult = new Intent(AdvancedSearchActivity.this, TyreSelectActivity.class);
            TextView deadweightratio = (TextView) findViewById(R.id.deadWeightRatio);
            String dwr = deadweightratio.getText().toString();
            if (("不限").equals(dwr)) {
                toTyreResult.putExtra("deadweightratio", "null");
            } else {
                toTyreResult.putExtra("deadweightratio", dwr);
            }
            TextView speedRating = (TextView) findViewById(R.id.speedRating);
            String sr = speedRating.getText().toString();
            if (("不限").equals(sr)) {
                toTyreResult.putExtra("speedRating", "null");
            } else {
                toTyreResult.putExtra("speedRating", sr);
            }
            TextView treadWidth = (TextView) findViewById(R.id.treadWidth);
            String tw = treadWidth.getText().toString();
            if (("不限").equals(tw)) {
                toTyreResult.putExtra("treadWidth", "null");
            } else {
                toTyreResult.putExtra("treadWidth", tw);
            }
            TextView flatRatio = (TextView) findViewById(R.id.flatRatio);
            String fr = flatRatio.getText().toString();
            if (("不限").equals(fr)) {
                toTyreResult.putExtra("flatRatio", "null");
            } else {
                toTyreResult.putExtra("flatRatio", fr);
            }
            TextView wheelSize = (TextView) findViewById(R.id.wheelSize);
            String ws = wheelSize.getText().toString();
            if (("不限").equals(ws)) {
                toTyreResult.putExtra("sizetyre", "null");
            } else {
                toTyreResult.putExtra("sizetyre", ws);
            }
            startActivity(toTyreResult);
        }
    }


    //加载数据适配直径
    public void toSelectableSize(View view) {
        // Fills the popup with one row per adapter diameter, ticks the row equal to the current
        // label and shows the popup. Each selector below repeats this pattern with its own array,
        // title, label and currentParams key. Rows are removed first because windowBody is shared,
        // and a label such as 不限 that matches no entry leaves every row unticked.
        if (sizeValue != null && sizeValue.length > 0) {
            currentParams = "size";
            TextView title = (TextView) popView.findViewById(R.id.windowTitle);
            title.setText("适配直径");
            LinearLayout windowBody = (LinearLayout) popView.findViewById(R.id.windowBody);
            windowBody.removeAllViews();
            TextView size = (TextView) findViewById(R.id.size);
            String currentSize = size.getText().toString();
            for (int i = 0; i < sizeValue.length; i++) {
                View paramsItem = getLayoutInflater().inflate(R.layout.view_search_params, windowBody, false);
                TextView params = (TextView) paramsItem.findViewById(R.id.paramsValue);
                params.setText(sizeValue[i]);
                // Each row reports its click to this activity's onClick, which depends on the
                // currentParams value set above.
                paramsItem.setOnClickListener(this);
                if(sizeValue[i].equals(currentSize)){
                    ImageView imageView = (ImageView) paramsItem.findViewById(R.id.selected);
                    imageView.setVisibility(View.VISIBLE);
                }
                windowBody.addView(paramsItem);
            }
            View parent = findViewById(R.id.pageHead);
            // Anchoring to the header places the popup just below it.
            showPop(parent);
        } else {
            Toast.makeText(this, "暂无参数可供筛选！", Toast.LENGTH_SHORT).show();
        }
    }


    //显示数据的幅数
    public void toSelectableBanner(View view) {
        // Same flow for the banner list, with choices written back to the banner label.
        if (bannerValue != null && bannerValue.length > 0) {
            currentParams = "banner";
            TextView title = (TextView) popView.findViewById(R.id.windowTitle);
            title.setText("幅数");
            LinearLayout windowBody = (LinearLayout) popView.findViewById(R.id.windowBody);
            windowBody.removeAllViews();
            TextView banner = (TextView) findViewById(R.id.banner);
            String currentBanner = banner.getText().toString();
            for (int i = 0; i < bannerValue.length; i++) {
                View paramsItem = getLayoutInflater().inflate(R.layout.view_search_params, windowBody, false);
                TextView params = (TextView) paramsItem.findViewById(R.id.paramsValue);
                params.setText(bannerValue[i]);
                paramsItem.setOnClickListener(this);
                if(bannerValue[i].equals(currentBanner)){
                    ImageView imageView = (ImageView) paramsItem.findViewById(R.id.selected);
                    imageView.setVisibility(View.VISIBLE);
                }
                windowBody.addView(paramsItem);
            }
            View parent = findViewById(R.id.pageHead);
            showPop(parent);
        } else {
            Toast.makeText(this, "暂无参数可供筛选！", Toast.LENGTH_SHORT).show();
        }
    }

    //显示数据的PCD孔位
    public void toSelectableHoleSite(View view) {
        // Same flow for hole counts, with one substitution inside the loop.
        if (holeSiteValue != null && holeSiteValue.length > 0) {
            currentParams = "holeSite";
            TextView title = (TextView) popView.findViewById(R.id.windowTitle);
            title.setText("孔数");
            LinearLayout windowBody = (LinearLayout) popView.findViewById(R.id.windowBody);
            windowBody.removeAllViews();
            TextView holeSite = (TextView) findViewById(R.id.pcdHoleSite);
            String currentHoleSite = holeSite.getText().toString();
            for (int i = 0; i < holeSiteValue.length; i++) {
                View paramsItem = getLayoutInflater().inflate(R.layout.view_search_params, windowBody, false);
                TextView params = (TextView) paramsItem.findViewById(R.id.paramsValue);
                // BLANK is replaced inside the array itself. Later openings and the comparison
                // below therefore see the replacement text, and choosing that row writes it, not
                // BLANK, into the label and the submitted extra.
                if ("BLANK".equals(holeSiteValue[i])) {
                    holeSiteValue[i] = "无孔";
                }
                params.setText(holeSiteValue[i]);
                paramsItem.setOnClickListener(this);
                if(holeSiteValue[i].equals(currentHoleSite)){
                    ImageView imageView = (ImageView) paramsItem.findViewById(R.id.selected);
                    imageView.setVisibility(View.VISIBLE);
                }
                windowBody.addView(paramsItem);
            }
            View parent = findViewById(R.id.pageHead);
            showPop(parent);
        } else {
            Toast.makeText(this, "暂无参数可供筛选！", Toast.LENGTH_SHORT).show();
        }
    }

    //显示数据的负载系数
    public void toSelectableDeadWeightRatio(View view) {
        // Same flow for the load list, feeding the deadWeightRatio label.
        if (deadWeightRatioValue != null && deadWeightRatioValue.length > 0) {
            currentParams = "deadWeightRatio";
            TextView title = (TextView) popView.findViewById(R.id.windowTitle);
            title.setText("载重系数");
            LinearLayout windowBody = (LinearLayout) popView.findViewById(R.id.windowBody);
            windowBody.removeAllViews();
            TextView deadWeightRatio = (TextView) findViewById(R.id.deadWeightRatio);
            String currentDeadWeightRatio = deadWeightRatio.getText().toString();
            for (int i = 0; i < deadWeightRatioValue.length; i++) {
                View paramsItem = getLayoutInflater().inflate(R.layout.view_search_params, windowBody, false);
                TextView params = (TextView) paramsItem.findViewById(R.id.paramsValue);
                params.setText(deadWeightRatioValue[i]);
                paramsItem.setOnClickListener(this);
                if(deadWeightRatioValue[i].equals(currentDeadWeightRatio)){
                    ImageView imageView = (ImageView) paramsItem.findViewById(R.id.selected);
                    imageView.setVisibility(View.VISIBLE);
                }
                windowBody.addView(paramsItem);
            }
            View parent = findViewById(R.id.pageHead);
            showPop(parent);
        } else {
            Toast.makeText(this, "暂无参数可供筛选！", Toast.LENGTH_SHORT).show();
        }
    }

    //显示数据的速度级别
    public void toSelectableDeadSpeedRating(View view) {
        // Same flow for speed ratings, feeding the speedRating label.
        if (speedRatingValue != null && speedRatingValue.length > 0) {
            currentParams = "speedRating";
            TextView title = (TextView) popView.findViewById(R.id.windowTitle);
            title.setText("速度级别");
            LinearLayout windowBody = (LinearLayout) popView.findViewById(R.id.windowBody);
            windowBody.removeAllViews();
            TextView speedRating = (TextView) findViewById(R.id.speedRating);
            String currentSpeedRating = speedRating.getText().toString();
            for (int i = 0; i < speedRatingValue.length; i++) {
                View paramsItem = getLayoutInflater().inflate(R.layout.view_search_params, windowBody, false);
                TextView params = (TextView) paramsItem.findViewById(R.id.paramsValue);
                params.setText(speedRatingValue[i]);
                paramsItem.setOnClickListener(this);
                if(speedRatingValue[i].equals(currentSpeedRating)){
                    ImageView imageView = (ImageView) paramsItem.findViewById(R.id.selected);
                    imageView.setVisibility(View.VISIBLE);
                }
                windowBody.addView(paramsItem);
            }
            View parent = findViewById(R.id.pageHead);
            showPop(parent);
        } else {
            Toast.makeText(this, "暂无参数可供筛选！", Toast.LENGTH_SHORT).show();
        }
    }

    //显示数据的胎面宽
    public void toSelectableTreadWidth(View view) {
        // Same flow for tread widths, feeding the treadWidth label.
        if (treadWidthValue != null && treadWidthValue.length > 0) {
            currentParams = "treadWidth";
            TextView title = (TextView) popView.findViewById(R.id.windowTitle);
            title.setText("胎面宽");
            LinearLayout windowBody = (LinearLayout) popView.findViewById(R.id.windowBody);
            windowBody.removeAllViews();
            TextView treadWidth = (TextView) findViewById(R.id.treadWidth);
            String currentTreadWidth = treadWidth.getText().toString();
            for (int i = 0; i < treadWidthValue.length; i++) {
                View paramsItem = getLayoutInflater().inflate(R.layout.view_search_params, windowBody, false);
                TextView params = (TextView) paramsItem.findViewById(R.id.paramsValue);
                params.setText(treadWidthValue[i]);
                paramsItem.setOnClickListener(this);
                if(treadWidthValue[i].equals(currentTreadWidth)){
                    ImageView imageView = (ImageView) paramsItem.findViewById(R.id.selected);
                    imageView.setVisibility(View.VISIBLE);
                }
                windowBody.addView(paramsItem);
            }
            View parent = findViewById(R.id.pageHead);
            showPop(parent);
        } else {
            Toast.makeText(this, "暂无参数可供筛选！", Toast.LENGTH_SHORT).show();
        }
    }

    //显示数据的扁平比
    public void toSelectableFlatRatio(View view) {
        // Same flow for flat ratios, feeding the flatRatio label.
        if (flatRatioValue != null && flatRatioValue.length > 0) {
            currentParams = "flatRatio";
            TextView title = (TextView) popView.findViewById(R.id.windowTitle);
            title.setText("扁平比");
            LinearLayout windowBody = (LinearLayout) popView.findViewById(R.id.windowBody);
            windowBody.removeAllViews();
            TextView flatRatio = (TextView) findViewById(R.id.flatRatio);
            String currentFlatRatio = flatRatio.getText().toString();
            for (int i = 0; i < flatRatioValue.length; i++) {
                View paramsItem = getLayoutInflater().inflate(R.layout.view_search_params, windowBody, false);
                TextView params = (TextView) paramsItem.findViewById(R.id.paramsValue);
                params.setText(flatRatioValue[i]);
                paramsItem.setOnClickListener(this);
                if(flatRatioValue[i].equals(currentFlatRatio)){
                    ImageView imageView = (ImageView) paramsItem.findViewById(R.id.selected);
                    imageView.setVisibility(View.VISIBLE);
                }
                windowBody.addView(paramsItem);
            }
            View parent = findViewById(R.id.pageHead);
            showPop(parent);
        } else {
            Toast.makeText(this, "暂无参数可供筛选！", Toast.LENGTH_SHORT).show();
        }
    }

    //显示数据的轮毂直径
    public void toSelectableWheelSize(View view) {
        // Same flow for wheel sizes, feeding the wheelSize label that submit sends as sizetyre.
        if (wheelSizeValue != null && wheelSizeValue.length > 0) {
            currentParams = "wheelSize";
            TextView title = (TextView) popView.findViewById(R.id.windowTitle);
            title.setText("轮毂直径");
            LinearLayout windowBody = (LinearLayout) popView.findViewById(R.id.windowBody);
            windowBody.removeAllViews();
            TextView wheelSize = (TextView) findViewById(R.id.wheelSize);
            String currentWheelSize = wheelSize.getText().toString();
            for (int i = 0; i < wheelSizeValue.length; i++) {
                View paramsItem = getLayoutInflater().inflate(R.layout.view_search_params, windowBody, false);
                TextView params = (TextView) paramsItem.findViewById(R.id.paramsValue);
                params.setText(wheelSizeValue[i]);
                paramsItem.setOnClickListener(this);
                if(wheelSizeValue[i].equals(currentWheelSize)){
                    ImageView imageView = (ImageView) paramsItem.findViewById(R.id.selected);
                    imageView.setVisibility(View.VISIBLE);
                }
                windowBody.addView(paramsItem);
            }
            View parent = findViewById(R.id.pageHead);
            showPop(parent);
        } else {
            Toast.makeText(this, "暂无参数可供筛选！", Toast.LENGTH_SHORT).show();
        }
    }

    private void showPop(View v) {
        //在右半屏显示弹窗并调暗背景
        int windowWidth = ImageResolutionUtil.getWindowWidth(AdvancedSearchActivity.this);
        // Shows the popup below v, shifted right by half the screen width so that, with its
        // half-width size, it covers the right half. A 1080 pixel window gives an x offset of 540.
        popupWindow.showAsDropDown(v, windowWidth / 2, 0);
        // Focus and outside touch are set after showing, and update() applies them to the popup
        // already on screen so an outside touch can dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // The window dims only if the popup actually appeared; the dismiss listener from
        // initPopupWindow restores it.
        if (popupWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the popup rows receive this listener. The method copies the tapped row's text into
        // the label chosen by currentParams, then closes the popup.
        TextView textView = (TextView) view.findViewById(R.id.paramsValue);
        String paramsValue = textView.getText().toString();
        //清除上次选中
        LinearLayout viewList = (LinearLayout) popView.findViewById(R.id.windowBody);
        int childCount = viewList.getChildCount();
        // Every tick is cleared before the tapped row is ticked, so one row stays marked until the
        // popup closes.
        for (int i = 0; i < childCount; i++) {
            View childView = viewList.getChildAt(i);
            ImageView imageView = (ImageView) childView.findViewById(R.id.selected);
            imageView.setVisibility(View.GONE);
        }
        //显示选中
        ImageView selected = (ImageView) view.findViewById(R.id.selected);
        selected.setVisibility(View.VISIBLE);

        // A key matching no branch leaves every label unchanged, though the popup still closes.
        if (currentParams.equals("size")) {
            TextView size = (TextView) findViewById(R.id.size);
            size.setText(paramsValue);
        }else if(currentParams.equals("banner")){
            TextView banner = (TextView) findViewById(R.id.banner);
            banner.setText(paramsValue);
        }else if(currentParams.equals("holeSite")){
            TextView holeSite = (TextView) findViewById(R.id.pcdHoleSite);
            holeSite.setText(paramsValue);
        }else if(currentParams.equals("deadWeightRatio")){
            TextView deadWeightRatio = (TextView) findViewById(R.id.deadWeightRatio);
            deadWeightRatio.setText(paramsValue);
        }else if(currentParams.equals("speedRating")){
            TextView speedRating = (TextView) findViewById(R.id.speedRating);
            speedRating.setText(paramsValue);
        }else if(currentParams.equals("treadWidth")){
            TextView treadWidth = (TextView) findViewById(R.id.treadWidth);
            treadWidth.setText(paramsValue);
        }else if(currentParams.equals("flatRatio")){
            TextView flatRatio = (TextView) findViewById(R.id.flatRatio);
            flatRatio.setText(paramsValue);
        }else if(currentParams.equals("wheelSize")){
            TextView wheelSize = (TextView) findViewById(R.id.wheelSize);
            wheelSize.setText(paramsValue);
        }
        // Dismissing also runs the listener that restores full window opacity.
        popupWindow.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
