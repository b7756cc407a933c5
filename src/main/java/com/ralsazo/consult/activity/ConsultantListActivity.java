/*
 * Shows consulting questions split into eleven category tabs, loaded page by page from an HTTP
 * endpoint, with pull-to-refresh and a tab-picker screen. The tab index title_position (0 to 10)
 * is shared state: every request sends title_position + 1 as the category, and responses for any
 * other category are dropped. Switching tabs, pulling down, onResume and returning from the tab
 * picker all clear the lists, reset page to 1 and call getQuestionList; pulling up only advances
 * page. While a first page loads, the reload overlay shows and allEnable locks the tabs. Later
 * allEnable unlocks all but the selected tab, which stays highlighted and non-clickable.
 */
package com.ralsazo.consult.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.javabean.QuestionForList;
import com.ralsazo.consult.userinfo.adapter.QuestionListAdapter;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询项目界面1<br>
 */
public class ConsultantListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Title-bar views: back closes the screen, titl shows the heading and wentiku opens the user's
     * own page.
     */
    private TextView back, titl, wentiku;
    /**
     * 问题列表适配器
     */
    QuestionListAdapter mQuestionListAdapter;
    /**
     * 分类标题和加载更多用的textView
     */
    TextView qichesaishi, chegai, shouxu, cheyouhuodong,
            maiche, yongche, jiance, ershouche,
            chezhanxinxi, jingxiaoshang, falvfagui, load;
    /**
     * 是否第一次获取问题列表标志
     */
    boolean isFirstTime = true;

    /**
     * iv_more opens the tab-picker screen for a result; iv_search opens the search screen.
     */
    ImageView iv_more, iv_search;
    /**
     * 刷新控件
     */
    PullToRefreshListView2 ptrlv2;
    /**
     * 问题列表ListView
     */
    ListView lvForQuestion;
    /**
     * Read once in onCreate and passed only to the user-details screen; requests read the user id
     * again each time.
     */
    String user_id;
    /**
     * Rows the adapter shows, built up page by page; every change to it is followed by
     * notifyDataSetChanged.
     */
    List<QuestionForList> questionList = new ArrayList<QuestionForList>();
    /**
     * The last page accepted from the server, kept only so the next page's first id can be
     * compared with it.
     */
    List<QuestionForList> qstoreList = new ArrayList<QuestionForList>();

    /**
     * Index of the selected tab, 0 to 10; the server category is this plus one, so tab 0 asks for
     * category 1.
     */
    int title_position = 0;
    /**
     * Overlay shown only while a first page loads, that is while isFirstTime is true.
     */
    RelativeLayout rl_reload_layout;
    /**
     * 1-based page sent as current_page; pull-up raises it and a failed request lowers it again.
     */
    int page = 1;//当前页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_activity_shouye);
        // Pull-down restarts the current tab from page 1 with the overlay; pull-up asks for the
        // next page and appends it. With no network both stop the refresh spinner at once, because
        // no callback will stop it.
        ptrlv2 = (PullToRefreshListView2) findViewById(R.id.ptrlv2);
        ptrlv2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (isNetworkAvailable(ConsultantListActivity.this)) {
                    isFirstTime = true;
                    page = 1;
                    // The adapter is notified right after clearing so it never draws rows that are
                    // gone.
                    questionList.clear();
                    qstoreList.clear();
                    mQuestionListAdapter.notifyDataSetChanged();
                    getQuestionList(title_position + 1);
                } else {
                    ptrlv2.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(ConsultantListActivity.this, "网络异常，请检查网络");
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (isNetworkAvailable(ConsultantListActivity.this)) {
                    // Incremented before the request; onFailure takes it back if the request
                    // fails.
                    page++;
                    getQuestionList(title_position + 1);
                } else {
                    ptrlv2.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(ConsultantListActivity.this, "网络异常，请检查网络");
                }

            }
        });
        rl_reload_layout = (RelativeLayout) findViewById(R.id.rl_reload_layout);
        back = (TextView) findViewById(R.id.tv_back);
        back.setOnClickListener(this);
        titl = (TextView) findViewById(R.id.tv_titl);
        wentiku = (TextView) findViewById(R.id.wentiku);
        titl.setText("咨询");
        // getUserId_2 supplies the id later passed to the user-details screen.
        user_id = AppAplication.getInstance().getUserId_2();
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        iv_search.setVisibility(View.VISIBLE);
        wentiku.setText("");
        // LayoutParams sizes are raw pixels, so the icon is 80 by 80 pixels whatever the screen
        // density.
        ViewGroup.LayoutParams lp = wentiku.getLayoutParams();
        lp.width = 80;
        lp.height = 80;
        wentiku.setLayoutParams(lp);
        wentiku.setBackgroundResource(R.drawable.my_consult);
        wentiku.setOnClickListener(this);
        chegai = (TextView) findViewById(R.id.chegai);
        chegai.setOnClickListener(this);
        maiche = (TextView) findViewById(R.id.maiche);
        maiche.setOnClickListener(this);
        yongche = (TextView) findViewById(R.id.yongche);
        yongche.setOnClickListener(this);
        ershouche = (TextView) findViewById(R.id.ershouche);
        ershouche.setOnClickListener(this);
        falvfagui = (TextView) findViewById(R.id.falvfagui);
        falvfagui.setOnClickListener(this);
        jingxiaoshang = (TextView) findViewById(R.id.jingxiaoshang);
        jingxiaoshang.setOnClickListener(this);
        shouxu = (TextView) findViewById(R.id.shouxu);
        shouxu.setOnClickListener(this);
        jiance = (TextView) findViewById(R.id.jiance);
        jiance.setOnClickListener(this);
        cheyouhuodong = (TextView) findViewById(R.id.cheyouhuodong);
        cheyouhuodong.setOnClickListener(this);
        qichesaishi = (TextView) findViewById(R.id.qichesaishi);
        qichesaishi.setOnClickListener(this);
        chezhanxinxi = (TextView) findViewById(R.id.chezhanxinxi);
        chezhanxinxi.setOnClickListener(this);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        // The inner ListView of the pull-to-refresh widget carries the footer, the adapter and the
        // item click listener.
        lvForQuestion = ptrlv2.getRefreshableView();
        View footer = LayoutInflater.from(this).inflate(R.layout.consult_footer, null);
        // Passing false as isSelectable keeps taps on the footer from reaching the item click
        // listener.
        lvForQuestion.addFooterView(footer, null, false);
        load = (TextView) footer.findViewById(R.id.tv_footer);
        // The footer text stays hidden until a page comes back empty or repeats the page before
        // it.
        load.setVisibility(View.GONE);
        load.setOnClickListener(this);
        // The adapter is given questionList, which every load fills and clears.
        mQuestionListAdapter = new QuestionListAdapter(ConsultantListActivity.this,questionList);
        lvForQuestion.setAdapter(mQuestionListAdapter);
        lvForQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //头部和底部都要-1
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts one row ahead of the questions, hence the minus one below: a tap
                // at position 1 opens questionList item 0.
                Log.i("position", "" + position);
                TextView tv_question_title = (TextView) view.findViewById(R.id.tv_question_title);
                // The tapped row's title is set to the gray-black color before the detail screen
                // opens.
                tv_question_title.setTextColor(ConsultantListActivity.this.getResources().getColor(R.color.consult_gray_black));
                Intent intent = new Intent(ConsultantListActivity.this, ConsultantProblemDetailCopyActivity.class);
                intent.putExtra("question_id", questionList.get(position - 1).getId());
                intent.putExtra("detail_classify", 5);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The highlight color for a newly selected tab; only the tab branches use it.
        ColorStateList colors = getResources().getColorStateList(R.color.consult_main);
        int viewId = v.getId();
        if (viewId == R.id.tv_back) {//返回按钮
            finish();
        } else if (viewId == R.id.wentiku) {//问题箱（我的页面）
            Intent intent2 = new Intent(this, ConsultantMyUserDetailsActivity.class);
            intent2.putExtra("user_id",user_id);
            startActivity(intent2);
        } else if (viewId == R.id.iv_search) {//搜索框
            Intent intent1 = new Intent(this, ConsultantSearcherProblemOrAnswerActivity.class);
            startActivity(intent1);
        } else if (viewId == R.id.iv_more) {
            Intent intent = new Intent(this, ConsultantMoreTitleActivity.class);
            intent.putExtra("p", title_position);
            Log.i("p", "" + title_position);
            // Request code 0 is not checked on return; onActivityResult looks only at the result
            // code.
            startActivityForResult(intent, 0);
        //titlebar部分跟着title_position判断改变相应的数据显示，显示的内容为当前点击的标题的分类
        } else if (viewId == R.id.chegai) {
            // Each tab branch keeps one order: highlight and lock the new tab, call changeColor
            // with the old index, store the new index, then load page 1 with the overlay. Example:
            // on tab 2, tapping chegai colors chegai, changeColor(2) grays and unlocks yongche,
            // title_position becomes 0 and category 1 is requested.
            chegai.setTextColor(colors);
            chegai.setClickable(false);
            // Must run before title_position is overwritten, since it needs the old index to reset
            // the old tab; it also clears both lists and resets page.
            changeColor(title_position);
            title_position = 0;
            // Makes getQuestionList show the overlay and lock the tabs while the new tab's first
            // page loads.
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.maiche) {
            maiche.setTextColor(colors);
            maiche.setClickable(false);
            changeColor(title_position);
            title_position = 1;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.yongche) {
            yongche.setTextColor(colors);
            yongche.setClickable(false);
            changeColor(title_position);
            title_position = 2;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.ershouche) {
            ershouche.setTextColor(colors);
            ershouche.setClickable(false);
            changeColor(title_position);
            title_position = 3;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.falvfagui) {
            falvfagui.setTextColor(colors);
            falvfagui.setClickable(false);
            changeColor(title_position);
            title_position = 4;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.jingxiaoshang) {
            jingxiaoshang.setTextColor(colors);
            jingxiaoshang.setClickable(false);
            changeColor(title_position);
            title_position = 5;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.shouxu) {
            shouxu.setTextColor(colors);
            shouxu.setClickable(false);
            changeColor(title_position);
            title_position = 6;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.jiance) {
            jiance.setTextColor(colors);
            jiance.setClickable(false);
            changeColor(title_position);
            title_position = 7;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.cheyouhuodong) {
            cheyouhuodong.setTextColor(colors);
            cheyouhuodong.setClickable(false);
            changeColor(title_position);
            title_position = 8;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.qichesaishi) {
            qichesaishi.setTextColor(colors);
            qichesaishi.setClickable(false);
            changeColor(title_position);
            title_position = 9;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        } else if (viewId == R.id.chezhanxinxi) {
            chezhanxinxi.setTextColor(colors);
            chezhanxinxi.setClickable(false);
            changeColor(title_position);
            // Index 10 is the last tab, so the server receives category 11.
            title_position = 10;
            isFirstTime = true;
            getQuestionList(title_position + 1);
        }
    }
    /**
     * 改变当前列表的小标题字体颜色
     * @param num
     */
    public void changeColor(int num) {
        // Gray-black is the unselected color; the tab matching num gets it back and becomes
        // clickable again.
        ColorStateList color1 = getResources().getColorStateList(R.color.consult_gray_black);
        // Resetting page and both lists here means every tab switch starts from an empty list.
        page = 1;
        questionList.clear();
        qstoreList.clear();
        mQuestionListAdapter.notifyDataSetChanged();
        // An index outside 0 to 10 matches no case, so only the lists and page are reset.
        switch (num) {
            case 0:
                chegai.setTextColor(color1);
                chegai.setClickable(true);
                break;
            case 1:
                maiche.setTextColor(color1);
                maiche.setClickable(true);
                break;
            case 2:
                yongche.setTextColor(color1);
                yongche.setClickable(true);
                break;
            case 3:
                ershouche.setTextColor(color1);
                ershouche.setClickable(true);
                break;
            case 4:
                falvfagui.setTextColor(color1);
                falvfagui.setClickable(true);
                break;
            case 5:
                jingxiaoshang.setTextColor(color1);
                jingxiaoshang.setClickable(true);
                break;
            case 6:
                shouxu.setTextColor(color1);
                shouxu.setClickable(true);
                break;
            case 7:
                jiance.setTextColor(color1);
                jiance.setClickable(true);
                break;
            case 8:
                cheyouhuodong.setTextColor(color1);
                cheyouhuodong.setClickable(true);
                break;
            case 9:
                qichesaishi.setTextColor(color1);
                qichesaishi.setClickable(true);
                break;
            case 10:
                chezhanxinxi.setTextColor(color1);
                chezhanxinxi.setClickable(true);
                break;
        }
        // onClick replaces this value right after the call with the newly chosen index.
        title_position = num;
    }
    /**
     *  获取问题列表
     */
    public void getQuestionList(int pst) {
        //接口参数：用户ID，分类ID（判。。。里面的列表），页码（判断计算显示列表，限制项）
        Log.i("pst", pst + "");
        // With no network the method does nothing: no overlay, no request, and lists cleared by
        // the caller stay empty.
        if (isNetworkAvailable(ConsultantListActivity.this)) {
        // Only a first-page load shows the overlay and locks the tabs; pull-up loads keep the list
        // visible.
        if (isFirstTime) {
            rl_reload_layout.setVisibility(View.VISIBLE);
            allEnable(false);
        }

        RequestParams params = new RequestParams();
        params.addParameter("classification_id", pst + "");
        params.addParameter("current_page", page + "");
        // The user id is read from the application object on every request rather than from the
        // user_id field.
        params.addParameter("user_id", AppAplication.getInstance().getUserId_2());

        // The category of this request is captured so each callback can tell whether the user has
        // since moved to another tab.
        final int category = pst;
        HttpVolleyUtils httpUtils = new HttpVolleyUtils();
        httpUtils.sendGETRequest(this, "http://api.consult.example:8080/yangche3/service/customer/private/question_list.do", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A response for a tab the user has left is ignored. Example: tab 0 asks for
                // category 1, the user switches to tab 2, and the late reply for 1 is dropped
                // because 1 != 3.
                if (category != title_position + 1) {
                    return;
                }
                List<QuestionForList> problems = new ArrayList<QuestionForList>();
                Log.i("问题列表", jsonObject.toString());
                // Questions are read from the lists array inside the response object.
                JSONObject response = jsonObject.optJSONObject("response");
                JSONArray lists = response.optJSONArray("lists");
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject object = lists.optJSONObject(i);
                    // optInt gives 0 when id is missing or not a number.
                    int id = object.optInt("id");
                    String title;
                    title = object.optString("text");
                    String time = object.optString("time");
                    JSONObject user = object.optJSONObject("user");
                    String username = user.optString("user_name");
                    String answer_count = object.optString("answer_count");
                    // Usernames that are empty or only spaces are shown as the placeholder text.
                    if (username.trim()
                            .equals("")) {
                        username = "未知";
                    }
                    String url = user.optString("pic_url");

                    // Any picture address without the substring http is replaced by the default
                    // image address.
                    if (!url.contains("http")) {
                        url = "http://img.carservice.example/default.png";
                    }
                    // A missing user_id becomes the string "0", since optInt falls back to 0.
                    String userid = user.optInt("user_id") + "";
                    String carbandname = object.optString("car_brand");
                    String carseriesname = object.optString("car_series");
                    int classification_id = object.optInt("classification_id");

                    // The constructor takes the fields in this order, with answer_count kept as a
                    // string.
                    QuestionForList questionForList = new QuestionForList(id, title, time, username, carbandname, carseriesname, url, userid, classification_id, answer_count);
                    problems.add(questionForList);
                }
                //判断数据是否相同
                load.setVisibility(View.GONE);
                // An empty page, or one whose first id equals the first id of the previous page,
                // counts as the end: nothing is appended and the footer text is shown. Otherwise
                // the page is appended and remembered.
                if (problems.size() > 0 && problems.get(0) != null) {

                    // The first page after a clear has nothing to compare with and is accepted as
                    // is.
                    if (qstoreList.size() == 0) {
                        Log.i("空", problems.size() + "");
                        // qstoreList is replaced, not extended, so the next page is compared only
                        // with the most recent one.
                        qstoreList = problems;
                        questionList.addAll(problems);
                    } else {
                        // Example: page 1 starts with id 50 and page 2 with id 40, so page 2 is
                        // appended; a later page that again starts with 40 is treated as a repeat.
                        int qid = problems.get(0).getId();
                        int sid = qstoreList.get(0).getId();
                        Log.i("id", qid + ":" + sid);
                        if (qid != sid) {
                            qstoreList = problems;
                            questionList.addAll(problems);
                        } else {
                            //底部改成数据已经全部加载
                            load.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //底部改成数据已经全部加载
                    load.setVisibility(View.VISIBLE);
                }
                // These steps run after every accepted response, empty ones included: the overlay
                // hides, isFirstTime turns false so pull-up loads show no overlay, the spinner
                // stops and all tabs but the selected one unlock.
                mQuestionListAdapter.notifyDataSetChanged();
                rl_reload_layout.setVisibility(View.GONE);
                isFirstTime = false;
                ptrlv2.onRefreshComplete();
                allEnable(true);
            }

            @Override
            public void onFailure() {
                // Same stale-tab check as onSuccess; a failure shows no message to the user.
                if (category != title_position + 1) {
                    return;
                }
                // A failed request unlocks the tabs, hides the reload overlay and ends the
                // refresh. A failed pull-up gives back its page number; isFirstTime stays as it was.
                if (page > 1) {
                    page--;
                }
                rl_reload_layout.setVisibility(View.GONE);
                ptrlv2.onRefreshComplete();
                allEnable(true);
            }
        });
        }
    }

    /**
     * 从MoreActivity返回时调用这个方法，滑动到相应的小标题
     */
    private void scollTo(int p, int before) {
        // setColor returns the previous tab to gray and clickable; reChangeColor highlights tab p,
        // clears the list and starts loading.
        setColor(before);
        // reChangeColor loads title_position + 1, so title_position must already equal p;
        // onActivityResult sets it first.
        reChangeColor(p);
        // The tab's on-screen coordinates plus the strip's current scroll are used as the scroll
        // offset. For example, a tab drawn at x = 600 with no scroll scrolls the strip to 600.
        // They are read before any scrolling happens.
        int[] location = getLocation(p);
        Log.i("scroll", location[0] + "," + location[1]);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_title);
        horizontalScrollView.scrollTo(location[0] + horizontalScrollView.getScrollX(), location[1]);
    }

    /**
     * Counterpart of changeColor for the newly chosen tab: highlight color and not clickable, then
     * lists cleared and page 1 loaded with the overlay. It never sets title_position and loads
     * whichever index is stored there.
     */
    public void reChangeColor(int num) {
        ColorStateList color1 = getResources().getColorStateList(R.color.consult_main);
        page = 1;
        questionList.clear();
        qstoreList.clear();
        mQuestionListAdapter.notifyDataSetChanged();
        switch (num) {
            case 0:
                chegai.setTextColor(color1);
                chegai.setClickable(false);
                break;
            case 1:
                maiche.setTextColor(color1);
                maiche.setClickable(false);
                break;
            case 2:
                yongche.setTextColor(color1);
                yongche.setClickable(false);
                break;
            case 3:
                ershouche.setTextColor(color1);
                ershouche.setClickable(false);
                break;
            case 4:
                falvfagui.setTextColor(color1);
                falvfagui.setClickable(false);
                break;
            case 5:
                jingxiaoshang.setTextColor(color1);
                jingxiaoshang.setClickable(false);
                break;
            case 6:
                shouxu.setTextColor(color1);
                shouxu.setClickable(false);
                break;
            case 7:
                jiance.setTextColor(color1);
                jiance.setClickable(false);
                break;
            case 8:
                cheyouhuodong.setTextColor(color1);
                cheyouhuodong.setClickable(false);
                break;
            case 9:
                qichesaishi.setTextColor(color1);
                qichesaishi.setClickable(false);
                break;
            case 10:
                chezhanxinxi.setTextColor(color1);
                chezhanxinxi.setClickable(false);
                break;

        }
        // Turned on so the load shows the overlay and locks the tabs.
        isFirstTime = true;
        getQuestionList(title_position + 1);
    }

    /**
     * 根据点击的标题位置获取它的屏幕横坐标和纵坐标
     *
     * @param num
     * @return
     */
    public int[] getLocation(int num) {
        // An index outside 0 to 10 returns {0, 0}, which in scollTo leaves the strip's horizontal
        // scroll unchanged.
        int[] pos = {0, 0};
        switch (num) {
            case 0:
                // getLocationOnScreen writes the view's absolute screen x and y into pos.
                chegai.getLocationOnScreen(pos);
                break;
            case 1:
                maiche.getLocationOnScreen(pos);
                break;
            case 2:
                yongche.getLocationOnScreen(pos);
                break;
            case 3:
                ershouche.getLocationOnScreen(pos);
                break;
            case 4:
                falvfagui.getLocationOnScreen(pos);
                break;
            case 5:
                jingxiaoshang.getLocationOnScreen(pos);
                break;
            case 6:
                shouxu.getLocationOnScreen(pos);
                break;
            case 7:
                jiance.getLocationOnScreen(pos);
                break;
            case 8:
                cheyouhuodong.getLocationOnScreen(pos);
                break;
            case 9:
                qichesaishi.getLocationOnScreen(pos);
                break;
            case 10:
                chezhanxinxi.getLocationOnScreen(pos);
                break;
        }
        return pos;
    }


    /**
     * 将之前选中的title设置为黑色
     */
    private void setColor(int before) {
        // Same reset as in changeColor but without touching the lists, page or title_position,
        // since reChangeColor clears the lists right after.
        ColorStateList color1 = getResources().getColorStateList(R.color.consult_gray_black);
        switch (before) {
            case 0:
                chegai.setTextColor(color1);
                chegai.setClickable(true);
                break;
            case 1:
                maiche.setTextColor(color1);
                maiche.setClickable(true);
                break;
            case 2:
                yongche.setTextColor(color1);
                yongche.setClickable(true);
                break;
            case 3:
                ershouche.setTextColor(color1);
                ershouche.setClickable(true);
                break;
            case 4:
                falvfagui.setTextColor(color1);
                falvfagui.setClickable(true);
                break;
            case 5:
                jingxiaoshang.setTextColor(color1);
                jingxiaoshang.setClickable(true);
                break;
            case 6:
                shouxu.setTextColor(color1);
                shouxu.setClickable(true);
                break;
            case 7:
                jiance.setTextColor(color1);
                jiance.setClickable(true);
                break;
            case 8:
                cheyouhuodong.setTextColor(color1);
                cheyouhuodong.setClickable(true);
                break;
            case 9:
                qichesaishi.setTextColor(color1);
                qichesaishi.setClickable(true);
                break;
            case 10:
                chezhanxinxi.setTextColor(color1);
                chezhanxinxi.setClickable(true);
                break;

        }
    }

    /**
     * Takes a View so it has the form a layout onClick attribute needs; it closes the screen just
     * as the back button does.
     */
    public void tiwen(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate, so the first page of tab 0 is loaded here. It runs again on every
        // return from another screen, each time reloading the current tab from page 1 with the
        // overlay.
        super.onResume();
        qstoreList.clear();
        questionList.clear();
        mQuestionListAdapter.notifyDataSetChanged();
        page = 1;
        isFirstTime = true;
        getQuestionList(title_position + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1110 is acted on; any other result, a cancel included, keeps the
        // current tab.
        if (resultCode == 1110) {
            // p is the newly chosen tab and pp the previous one; both fall back to 0 if the extra
            // is missing.
            int p = data.getIntExtra("p", 0);
            int pp = data.getIntExtra("pp", 0);
            // Set before scollTo because reChangeColor loads whatever index title_position holds.
            title_position = p;
            scollTo(p, pp);
        }
    }
    /**
     * 设置相关控件是否可用
     */
    private void allEnable(boolean enable ){
        // Unlocks iv_more and every tab except the selected one, so the current tab can't be
        // tapped again. Example: with title_position 3, ershouche stays locked.
        if(enable){
            iv_more.setClickable(true);
            if (title_position != 0)
            chegai.setClickable(true);
            if (title_position != 1)
            maiche.setClickable(true);
            if (title_position != 2)
            yongche.setClickable(true);
            if (title_position != 3)
            ershouche.setClickable(true);
            if (title_position != 4)
            falvfagui.setClickable(true);
            if (title_position != 5)
            jingxiaoshang.setClickable(true);
            if (title_position != 6)
            shouxu.setClickable(true);
            if (title_position != 7)
            jiance.setClickable(true);
            if (title_position != 8)
            cheyouhuodong.setClickable(true);
            if (title_position != 9)
            qichesaishi.setClickable(true);
            if (title_position != 10)
            chezhanxinxi.setClickable(true);
        }else {
            // Locks all eleven tabs, the selected one included, and iv_more; the back, search and
            // wentiku buttons stay usable.
            chegai.setClickable(false);
            maiche.setClickable(false);
            yongche.setClickable(false);
            ershouche.setClickable(false);
            falvfagui.setClickable(false);
            jingxiaoshang.setClickable(false);
            shouxu.setClickable(false);
            jiance.setClickable(false);
            cheyouhuodong.setClickable(false);
            qichesaishi.setClickable(false);
            chezhanxinxi.setClickable(false);
            iv_more.setClickable(false);
        }
    }

}
