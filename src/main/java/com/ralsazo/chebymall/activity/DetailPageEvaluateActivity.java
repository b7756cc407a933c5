/*
 * Shows a product's reviews in a pull-to-refresh scroll list, loaded page by page from the server
 * for the item id passed in the intent. onCreate wires the views, then does a normal load. If the
 * intent carries a "type" extra, it switches to image mode (evaluatetype 5), which does not page
 * further on pull-up. Filter taps, pull-down and pull-up all change the shared page and
 * evaluatetype fields and then call getEvaluateByItemId. Its callback updates the counts, inflates
 * one row per review into ll_eva_items and re-enables the filter buttons through checkAble. Review
 * thumbnails go through getBitmap, which looks in a disk cache on external storage before loading
 * a URL.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.EvaAdapter;
import com.ralsazo.chebymall.adapter.EvaImageAdapter;
import com.ralsazo.chebymall.model.EvaImage;
import com.ralsazo.chebymall.model.EvaItem;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the five filter TextViews share the single onClick below.
 */
public class DetailPageEvaluateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "itemId" intent extra and passed through SystemUtil.encode before each
     * request.
     */
    private String itemId;
    private RequestQueue queue;
    LayoutInflater layoutInflater;
    TextView tv_all;
    TextView tv_good;
    TextView tv_generally;
    TextView tv_bad;
    TextView tv_image;
    // 评价类型： 0全部（默认）1好评 2中评 3差评 4有图
    int evaluatetype = 0;
    // 当前页
    int page = 1;

    /**
     * Holds ll_eva_items; its refresh callbacks drive reloading and paging.
     */
    PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * Review rows are added here directly, not through an adapter, so every reset must call
     * removeAllViews before page 1 is fetched again.
     */
    LinearLayout ll_eva_items;
    public static ArrayList<EvaImage> evaImageList = new ArrayList<EvaImage>();
    EvaImageAdapter eia;
    EvaAdapter ea;
    ArrayList<EvaItem> evastorelist = new ArrayList<EvaItem>();
    ArrayList<EvaItem> evalist = new ArrayList<EvaItem>();

    /**
     * Set when the intent carries a "type" extra of any value; it selects the image-only start in
     * onCreate.
     */
    boolean isForImage = false;
    /**
     * Inflated once and reused as the end-of-data marker, so it can be attached to ll_eva_items at
     * most once until the list is cleared.
     */
    View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_product_evaluate);
        // Inflated without a parent so it can be added to ll_eva_items later.
        footerView = LayoutInflater.from(this).inflate(R.layout.my_footer, null);
        eia = new EvaImageAdapter(DetailPageEvaluateActivity.this, evaImageList);
        ea = new EvaAdapter(DetailPageEvaluateActivity.this, evastorelist);
        ll_eva_items = (LinearLayout) findViewById(R.id.ll_eva_items);
        // 获取缓存目录
        cachePath = Environment.getExternalStorageDirectory() + "/chebymall/cacheFileDir";
        // The disk cache lives under cachePath; getBitmap builds its lookup keys from the same
        // path, so both must stay in step.
        bitmapUtils = new BitmapUtils(this, cachePath);

        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // BOTH: pulling down reloads page 1, pulling up requests the next page.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                        if (SystemUtil
                                .isNetworkConnected(DetailPageEvaluateActivity.this)) {
                            // Pull-down keeps the current filter but restarts at page 1 and drops
                            // all rows, including any footer.
                            page = 1;
                            ll_eva_items.removeAllViews();
                            getEvaluateByItemId();
                        } else {
                            // Without a network the refresh must still be completed, or the pull
                            // indicator keeps spinning.
                            mPullRefreshScrollView.onRefreshComplete();
                            ToastCenterUtil.errorShowLong(DetailPageEvaluateActivity.this,
                                    "网络异常，请检查网络");
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        if (SystemUtil
                                .isNetworkConnected(DetailPageEvaluateActivity.this)) {
                            // Image mode (5) does not page; a pull-up only shows the end-of-data
                            // footer.
                            if (evaluatetype != 5) {
                                page++;
                                getEvaluateByItemId();
                            } else {
                                // addView throws IllegalStateException when footerView already has
                                // a parent, as on a second pull-up at the end; the catch keeps a
                                // single footer on screen.
                                try {
                                    // 到底了添加footer
                                    ll_eva_items.addView(footerView);
                                    TextView footer = (TextView) footerView.findViewById(R.id.tv_footer);
                                    footer.setText("已加载全部数据");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mPullRefreshScrollView.onRefreshComplete();
                            }
                        } else {
                            mPullRefreshScrollView.onRefreshComplete();
                            ToastCenterUtil.errorShowLong(DetailPageEvaluateActivity.this,
                                    "网络异常，请检查网络");
                        }
                    }
                });

        TextView title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("商品评价");
        View title_right_button = findViewById(R.id.title_right_button);
        title_right_button.setVisibility(View.GONE);

        // Only the presence of "type" is checked; its value is ignored.
        if (getIntent().hasExtra("type")) {
            isForImage = true;
        }
        itemId = getIntent().getStringExtra("itemId");
        layoutInflater = getLayoutInflater();
        queue = Volley.newRequestQueue(this);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_good = (TextView) findViewById(R.id.tv_good);
        tv_generally = (TextView) findViewById(R.id.tv_generally);
        tv_bad = (TextView) findViewById(R.id.tv_bad);
        tv_image = (TextView) findViewById(R.id.tv_image);
        tv_all.setOnClickListener(this);
        tv_good.setOnClickListener(this);
        tv_generally.setOnClickListener(this);
        tv_bad.setOnClickListener(this);
        tv_image.setOnClickListener(this);
        // 如果是所有图片则直接搜索图片
        if (isForImage) {
            // The loading overlay is shown only on the image-mode start; every path of the request
            // callback hides it again.
            findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
            page = 1;
            evastorelist.clear();
            ea.notifyDataSetChanged();
            // Type 5 matches no filter button, so checkAble leaves all five clickable afterwards.
            evaluatetype = 5;
            getEvaluateByItemId();
        } else {
            getEvaluateByItemId();
        }
    }

    /**
     * Sends itemid, evaluatetype and page as string parameters, for example evaluatetype "1" and
     * page "3" for the third page of good reviews. The callback only appends rows and never clears
     * them, so callers that reset page to 1 must clear ll_eva_items first.
     */
    private void getEvaluateByItemId() {
        RequestParams params = new RequestParams();
        params.addParameter("itemid", SystemUtil.encode(itemId));
        params.addParameter("evaluatetype", "" + evaluatetype);
        params.addParameter("page", "" + page);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this,
                "http://mobile.shop.example/appDetail/AppDetailPage!selectAllEvaluateByItemId",
                params, new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtils.i("allEva", "" + jsonObject.toString());

                        // A status of 0 means success; any other value shows the server's
                        // description instead.
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            JSONObject response = jsonObject
                                    .optJSONObject("response");
                            // The counts are rewritten on every page response, so the labels
                            // follow the latest totals the server returns.
                            int allRow = response.optInt("allRow");
                            tv_all.setText("全部" + allRow);
                            int goodRow = response.optInt("goodRow");
                            tv_good.setText("好评" + goodRow);
                            int generallyRow = response.optInt("generallyRow");
                            tv_generally.setText("中评" + generallyRow);
                            int badRow = response.optInt("badRow");
                            tv_bad.setText("差评" + badRow);
                            int allimageRow = response.optInt("allimageRow");
                            tv_image.setText("有图" + allimageRow);

                            JSONObject pageBean = response.optJSONObject("pageBean");
                            JSONArray list = pageBean.optJSONArray("list");
                            // A missing or empty list means there are no more reviews for this
                            // filter, so the footer is appended instead of rows.
                            if (list != null && list.length() > 0) {
                                // 接下来解析并填充list
                                for (int i = 0; i < list.length() && i < list.length(); i++) {
                                    // Final because the thumbnail click listeners capture it and
                                    // send it on as JSON.
                                    final JSONObject eva = list.optJSONObject(i);
                                    // Inflated against ll_eva_items for its layout params but not
                                    // attached; it is added only after it is fully built.
                                    View evaItem = getLayoutInflater().inflate(R.layout.view_show_evaluate, ll_eva_items, false);
                                    TextView nickname = (TextView) evaItem.findViewById(R.id.nickName);
                                    nickname.setText(eva.optString("nickName"));
                                    TextView evaluatedate = (TextView) evaItem.findViewById(R.id.evaluateDate);
                                    evaluatedate.setText(eva.optString("evaluateDate"));
                                    TextView evaluatecountent = (TextView) evaItem.findViewById(R.id.evaluateContent);
                                    evaluatecountent.setText(eva.optString("evaluateContent"));

                                    // optString gives "" when imageId is missing, so a review
                                    // without images hides the whole image strip.
                                    String url = eva.optString("imageId");
                                    LogUtils.i("图片数据", url);
                                    // 先看url,没有的话直接消失
                                    if (url.equals("")) {
                                        LinearLayout ll_image = (LinearLayout) evaItem.findViewById(R.id.ll_eva_image);
                                        ll_image.setVisibility(View.GONE);
                                    } else {
                                        // 有的话获取引用
                                        final String[] urls = url.split(";");
                                        // The ids are split on ";", so "a;b" gives two URLs.
                                        // Java's split drops trailing empty parts, so "a;" gives
                                        // one.
                                        ImageView iv_0 = (ImageView) evaItem.findViewById(R.id.iv_eva_0);
                                        ImageView iv_1 = (ImageView) evaItem.findViewById(R.id.iv_eva_1);
                                        ImageView iv_2 = (ImageView) evaItem.findViewById(R.id.iv_eva_2);
                                        ImageView iv_3 = (ImageView) evaItem.findViewById(R.id.iv_eva_3);

                                        // Each of the four listeners sends the whole URL array,
                                        // the tapped position and the full review JSON, so
                                        // ViewPagerActivity can open at the tapped image.
                                        iv_0.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                Intent intent = new Intent(DetailPageEvaluateActivity.this, ViewPagerActivity.class);
                                                intent.putExtra("position", 0);
                                                intent.putExtra("urls", urls);
                                                intent.putExtra("type", "eva");
                                                intent.putExtra("json", eva.toString());
                                                startActivity(intent);
                                            }
                                        });
                                        iv_1.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                Intent intent = new Intent(DetailPageEvaluateActivity.this, ViewPagerActivity.class);
                                                intent.putExtra("position", 1);
                                                intent.putExtra("urls", urls);
                                                intent.putExtra("type", "eva");
                                                intent.putExtra("json", eva.toString());
                                                startActivity(intent);
                                            }
                                        });
                                        iv_2.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                Intent intent = new Intent(DetailPageEvaluateActivity.this, ViewPagerActivity.class);
                                                intent.putExtra("position", 2);
                                                intent.putExtra("urls", urls);
                                                intent.putExtra("type", "eva");
                                                intent.putExtra("json", eva.toString());
                                                startActivity(intent);
                                            }
                                        });
                                        iv_3.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                Intent intent = new Intent(DetailPageEvaluateActivity.this, ViewPagerActivity.class);
                                                intent.putExtra("position", 3);
                                                intent.putExtra("urls", urls);
                                                intent.putExtra("type", "eva");
                                                intent.putExtra("json", eva.toString());
                                                startActivity(intent);
                                            }
                                        });
                                        // 先设为不可点击
                                        iv_0.setClickable(false);
                                        iv_1.setClickable(false);
                                        iv_2.setClickable(false);
                                        iv_3.setClickable(false);
                                        LogUtils.i("图片长度", urls.length + "");
                                        // 获取图片

                                        for (int j = 0; j < urls.length; j++) {
                                            LogUtils.i("图片", j + "");
                                            if (j == 0) {
                                                getBitmap(iv_0, urls[j]);
                                                iv_0.setClickable(true);
                                            } else if (j == 1) {
                                                getBitmap(iv_1, urls[j]);
                                                iv_1.setClickable(true);
                                            } else if (j == 2) {
                                                getBitmap(iv_2, urls[j]);
                                                iv_2.setClickable(true);
                                            } else if (j == 3) {
                                                getBitmap(iv_3, urls[j]);
                                                iv_3.setClickable(true);
                                            }
                                        }
                                    }

                                    // optInt gives 0 when evaluateGrade is missing, which renders
                                    // five gray stars.
                                    int evaluateGrade = eva.optInt("evaluateGrade");
                                    LinearLayout ll_grade = (LinearLayout) evaItem.findViewById(R.id.evaluateGrade);

                                    // Converts 10dp to pixels for the current density; for
                                    // example, at density 2.0 a star is 20 by 20 pixels.
                                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                                    LinearLayout.LayoutParams params = new LinearLayout
                                            .LayoutParams(width, height);
                                    params.setMargins(10, 0, 0, 0);


                                    // j carries over from the red loop to the gray loop: red stars
                                    // go first, then gray ones fill up to five. A grade of 3 gives
                                    // red at j 0 to 2 and gray at 3 and 4. A grade of 7 gives
                                    // seven red and no gray. Only the star at j 0 gets the
                                    // 10-pixel left margin.
                                    int j = 0;
                                    for (; j < evaluateGrade; j++) {
                                        ImageView imageView = new ImageView(context);
                                        params = new LinearLayout.LayoutParams(width, height);
                                        if (j != 0) {
                                            params.setMargins(0, 0, 0, 0);
                                        } else {
                                            params.setMargins(10, 0, 0, 0);
                                        }
                                        imageView.setLayoutParams(params);
                                        imageView.setImageResource(R.mipmap.red_star);
                                        ll_grade.addView(imageView);
                                    }
                                    for (; j < 5; j++) {
                                        ImageView imageView = new ImageView(context);
                                        params = new LinearLayout.LayoutParams(width, height);
                                        params.setMargins(j == 0 ? 10 : 0, 0, 0, 0);
                                        imageView.setLayoutParams(params);
                                        imageView.setImageResource(R.mipmap.gray_star);
                                        ll_grade.addView(imageView);
                                    }

                                    // Appended after any rows from earlier pages, so pages stack
                                    // in request order.
                                    ll_eva_items.addView(evaItem);
                                }
                            } else {


                                // 到底了添加footer
                                try {
                                    // Same footer reuse as in the pull-up handler; the catch
                                    // absorbs the error when the footer is already attached.
                                    ll_eva_items.addView(footerView);
                                    TextView footer = (TextView) footerView.findViewById(R.id.tv_footer);
                                    footer.setText("已加载全部数据");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The loading overlay is hidden on every outcome, including the error paths.
                            View loading_layout = findViewById(R.id.loading_layout);
                            loading_layout.setVisibility(View.GONE);
                        } else {
                            // status不为0
                            String description = jsonObject
                                    .optString("description");
                            // The server's description is shown as a short warning toast.
                            ToastCenterUtil.warningShowShort(DetailPageEvaluateActivity.this, description);
                            findViewById(R.id.loading_layout).setVisibility(View.GONE);
                            // Rolls back the increment from the pull-up, so the next pull retries
                            // the same page. For example, page 2 becomes 3, fails, and returns to
                            // 2; page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                        }
                        // Runs after both status branches, so the pull indicator always stops once
                        // a response arrives.
                        mPullRefreshScrollView.onRefreshComplete();
                        // Restores the filter buttons that check disabled before the request.
                        checkAble();
                    }

                    @Override
                    public void onFailure() {
                        // 请求失败时结束刷新并恢复切换按钮
                        findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        // Same rollback as for a non-zero status, so a failed network call does
                        // not skip a page.
                        if (page > 1) {
                            page--;
                        }
                        mPullRefreshScrollView.onRefreshComplete();
                        checkAble();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each filter sets evaluatetype to its code from 0 to 4, then lets check reset the list
        // and fetch.
        int id = v.getId();
        if (id == R.id.tv_all) {
            // 获取全部商家评价信息
            evaluatetype = 0;
            check(id);
        } else if (id == R.id.tv_good) {
            // 获取好评的信息
            evaluatetype = 1;
            check(id);
        } else if (id == R.id.tv_generally) {
            // 获取中评的信息
            evaluatetype = 2;
            check(id);
        } else if (id == R.id.tv_bad) {
            evaluatetype = 3;
            check(id);
        } else if (id == R.id.tv_image) {
            // 获取所有有图的评论
            evaluatetype = 4;
            check(id);
        }
    }

    void check(int id) {
        // Switching filters restarts at page 1 with an empty list.
        page = 1;
        ll_eva_items.removeAllViews();
        // 先全部置回粉颜色
        tv_all.setBackground(getResources().getDrawable(
                R.drawable.pink_corner_fill));
        tv_good.setBackground(getResources().getDrawable(
                R.drawable.pink_corner_fill));
        tv_generally.setBackground(getResources().getDrawable(
                R.drawable.pink_corner_fill));
        tv_bad.setBackground(getResources().getDrawable(
                R.drawable.pink_corner_fill));
        tv_image.setBackground(getResources().getDrawable(
                R.drawable.pink_corner_fill));
        // All five buttons stay unclickable until checkAble runs in the request callback, so no
        // other filter can be tapped while a request is pending.
        tv_all.setClickable(false);
        tv_good.setClickable(false);
        tv_generally.setClickable(false);
        tv_bad.setClickable(false);
        tv_image.setClickable(false);
        tv_all.setTextColor(getResources().getColor(R.color.black));
        tv_good.setTextColor(getResources().getColor(R.color.black));
        tv_generally.setTextColor(getResources().getColor(R.color.black));
        tv_bad.setTextColor(getResources().getColor(R.color.black));
        tv_image.setTextColor(getResources().getColor(R.color.black));
        // 选中的置为亮红
        TextView tv = (TextView) findViewById(id);
        tv.setBackground(getResources().getDrawable(
                R.drawable.red_corner_fill));
        tv.setTextColor(getResources().getColor(R.color.white));
        // The request is made after the styling, and the callback re-enables the buttons.
        getEvaluateByItemId();
    }

    /**
     * Created in onCreate with cachePath as its disk cache directory; used only by getBitmap.
     */
    BitmapUtils bitmapUtils;
    String cachePath;

    // 从缓存文件或网络获取图片并显示
    public void getBitmap(View v, String url) {
        // 文件名生成器
        bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {

            @Override
            public String generate(String url) {
                String prefix = cachePath + "/";
                return url.startsWith(prefix) ? url.substring(prefix.length()) : url;
            }
        });
        // Looks up the prefixed key, which through the generator maps to the plain URL's file
        // name.
        File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(
                cachePath + "/" + url);

        // With no cached file the plain URL is displayed and loaded; otherwise the prefixed cache
        // key is displayed.
        if (bitmapFileFromDiskCache == null) {
            // 缓存中没有找到，需要重新获取
            bitmapUtils.display(v, url);
        } else {
            bitmapUtils.display(v, cachePath + "/" + url);
        }
    }

    /**
     * Makes every filter clickable, then disables only the active one so it cannot be tapped
     * again. Type 5 matches no case, so all five stay enabled.
     */
    void checkAble() {
        tv_all.setClickable(true);
        tv_good.setClickable(true);
        tv_generally.setClickable(true);
        tv_bad.setClickable(true);
        tv_image.setClickable(true);
        switch (evaluatetype) {
            case 0:
                tv_all.setClickable(false);
                break;
            case 1:
                tv_good.setClickable(false);
                break;
            case 2:
                tv_generally.setClickable(false);
                break;
            case 3:
                tv_bad.setClickable(false);
                break;
            case 4:
                tv_image.setClickable(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the Volley queue created in onCreate before the activity is destroyed.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }


}
