/*
 * Searches questions by keyword and lists the results in pages of 20, appending each page to one
 * list. Pressing Enter resets the screen and requests page 1, and scrolling to the footer requests
 * the next page with the current text. searchNo is bumped on every reset, and each request
 * remembers the value it started with, so replies to an older search are dropped. The page counter
 * is stepped back when a request fails or there is no network. Tapping a row opens the detail
 * screen for that question, and touching outside a focused EditText hides the soft keyboard.
 */
package com.ralsazo.consult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.data.ConsultantData;
import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.consult.ui.ClearEditText;
import com.ralsazo.consult.userinfo.adapter.UserProblemListlAdapter;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultantSearcherProblemOrAnswerActivity extends BaseActivity implements View.OnClickListener {
    private TextView load;
    private UserProblemListlAdapter myadapter;
    private ClearEditText clearEdit;
    private TextView tv_search, result;
    private ListView research_answer_listview;
    private LinearLayout mLinearLayout_notexit;
    RelativeLayout search_loading_layout;//加载提示layout

    /**
     * Page of the latest request. It is set to 1 for a new search, raised before each next-page
     * request, and lowered again when that request cannot complete.
     */
    private int page = 1;//请求的页码
    /**
     * Incremented on every reset; a reply whose captured number differs from the current one
     * belongs to an older search and is ignored.
     */
    private int searchNo;//第几次搜索, 旧搜索的回复不再显示

    /**
     * getlist is replaced by each non-empty reply page, while storelist accumulates every page
     * shown and is the list the adapter is built on.
     */
    private ArrayList<UserAskQuestionList> getlist = new ArrayList<UserAskQuestionList>();//问题列表数据
    private ArrayList<UserAskQuestionList> storelist = new ArrayList<UserAskQuestionList>();//adapter数据存储列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_research_answer);
        this.init();
    }

    //初始化控件
    public void init() {
        //正在加载layout
        search_loading_layout = (RelativeLayout) findViewById(R.id.search_loading_layout);
        search_loading_layout.setVisibility(View.GONE);

        result = (TextView) findViewById(R.id.tv_result);//搜索结果
        mLinearLayout_notexit = (LinearLayout) findViewById(R.id.consult_search_answer_not_exist);
        tv_search = (TextView) findViewById(R.id.tv_search_button);
        tv_search.setOnClickListener(this);//取消按钮


        research_answer_listview = (ListView) findViewById(R.id.research_answer_listview);
        clearEdit = (ClearEditText) findViewById(R.id.research_answer_autoCompleteTextView);

        clearEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // onKey fires for both key down and key up; checking ACTION_DOWN limits it to one
                // search per Enter press.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);/**隐藏软键盘*/

                    String research_entrytext = clearEdit.getText().toString().trim();//输入框文本

                    // Clears the previous results and bumps searchNo before any new request, so
                    // late replies for the earlier keyword are discarded.
                    mLinearLayout_notexit.setVisibility(View.GONE);
                    result.setVisibility(View.GONE);
                    research_answer_listview.setVisibility(View.GONE);
                    load.setVisibility(View.INVISIBLE);
                    searchNo++;
                    storelist.clear();
                    getlist.clear();
                    myadapter.notifyDataSetChanged();

                    // An empty keyword only clears the screen and sends no request.
                    if (!research_entrytext.equals("")) {

                        String keyWord = clearEdit.getText().toString().trim();//提交服务器搜索关键字

                        page = 1;//每次搜索都重新从第一页开始
                        getResearchAnswer(keyWord);// 调用getResearchAnswer网络请求

                    }
                }
                // Returning false leaves the key event unconsumed, so the normal handling of the
                // key still runs.
                return false;

            }
        });

        // Emptying the text box resets the screen the same way a new search does, and the bumped
        // searchNo also discards any reply still pending.
        clearEdit.addTextChangedListener(new TextWatcher() {
            //文本变化时，调用此方法，总调用该方法
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //返回文本内容，类型是CharSequence 类型
                if (s.toString().equals("")) {
                    mLinearLayout_notexit.setVisibility(View.GONE);
                    result.setVisibility(View.GONE);
                    research_answer_listview.setVisibility(View.GONE);
                    load.setVisibility(View.INVISIBLE);
                    searchNo++;
                    storelist.clear();
                    getlist.clear();
                    myadapter.notifyDataSetChanged();

                }
            }

            // CharSequence s改变之前，start，根据start;s将要从此位置开始改变
            //count : 改变的文本长度
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //文本变化之后返回，返回的是Editable类型，文本数据存储在Editable类型的变量中
            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        clearEdit.setHint("请输入关键字");// 设置hint

        //开始让所有的控件不可见，再根据服务器传回的数据的状态，设置控件是否可见
        mLinearLayout_notexit.setVisibility(View.GONE);
        result.setVisibility(View.GONE);

        // The footer is added as non-selectable. Its "load" text is shown only when a later page
        // comes back empty after earlier pages returned results.
        View footer = LayoutInflater.from(this).inflate(R.layout.consult_footer, null);//新建view加入listview尾部
        research_answer_listview.addFooterView(footer, null, false);
        load = (TextView) footer.findViewById(R.id.tv_footer);
        load.setOnClickListener(this);
        load.setVisibility(View.INVISIBLE);

        // The adapter is built on storelist, and the code always changes that same list object in
        // place, followed by notifyDataSetChanged.
        myadapter = new UserProblemListlAdapter(this, storelist);
        research_answer_listview.setAdapter(myadapter);//绑定adapter

        research_answer_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            //监听listView状态
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滑动停止
                        //如果状态为停止时，遍历到最后一个条目时进行操作

                        if (view.getLastVisiblePosition() == (view.getCount() - 1) && scrollState == SCROLL_STATE_IDLE) {
                            //页面数据已装载完
                            String keyWord = clearEdit.getText().toString().trim();//提交服务器搜索关键字
                            // The counter is raised before the request; getResearchAnswer lowers
                            // it again on failure or when offline. The list's count includes the
                            // footer, so with 20 rows the footer is position 20 and reaching it
                            // asks for page 2.
                            page = page + 1;
                            getResearchAnswer(keyWord);
                        }
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                research_answer_listview.getLastVisiblePosition();
            }
        });

        //点击listview的item事件
        research_answer_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ConsultantSearcherProblemOrAnswerActivity.this, ConsultantProblemDetailCopyActivity.class);
                // The position indexes storelist directly; the footer is non-selectable, so clicks
                // only arrive for data rows.
                intent.putExtra("question_id", storelist.get(position).getId());//int类型
                intent.putExtra("detail_classify", ConsultantData.SEARCHANSWER);
                startActivity(intent);
            }

        });
    }

    private void getResearchAnswer(final String keyWord) {
        // Captures the page and search number at request time, so the callbacks can compare them
        // with the current fields after the reply arrives.
        final int requestPage = page;
        final int requestNo = searchNo;


        // When the network check fails, no request is sent and only the page increment is undone.
        if (isNetworkAvailable(ConsultantSearcherProblemOrAnswerActivity.this)) {

            RequestParams params = new RequestParams();
            params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
            params.addParameter("keyword", keyWord);
            // Asks for 20 results per page, at the page number currently held in page.
            params.addParameter("count", "20");
            params.addParameter("current_page", page + "");
            HttpVolleyUtils httpUtils = new HttpVolleyUtils();
            //上传服务器关键字
            httpUtils.sendPostRequest(ConsultantSearcherProblemOrAnswerActivity.this,
                    "http://api.example:8080/yangche3/service/customer/private/search_answer", params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Log.i("搜索", jsonObject.toString());
                            // A reply to an older search is dropped without touching the list or
                            // the views.
                            if (requestNo != searchNo) {
                                return;
                            }
                            List<UserAskQuestionList> problems = new ArrayList<>();
                            // Each entry of response.lists becomes one UserAskQuestionList built
                            // from its id, classification, text, brand and series; opt getters
                            // give 0 or "" for missing fields.
                            JSONArray array = jsonObject.optJSONObject("response").optJSONArray("lists");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jObject = array.optJSONObject(i);
                                int id = jObject.optInt("id");
                                int classification_id = jObject.optInt("classification_id");
                                String text = jObject.optString("text");
                                String car_brand = jObject.optString("car_brand");
                                String car_series = jObject.optString("car_series");

                                problems.add(new UserAskQuestionList(id, classification_id, text, car_brand, car_series));
                            }
                            // The cast cannot fail, because problems was created as an ArrayList.
                            ArrayList<UserAskQuestionList> lists = (ArrayList<UserAskQuestionList>) problems;

                            search_loading_layout.setVisibility(View.GONE);
                            // A non-empty page is appended. An empty page with earlier results
                            // shows the footer text; an empty first result shows the not-found
                            // layout instead.
                            if (!lists.isEmpty()) {
                                research_answer_listview.setVisibility(View.VISIBLE);
                                result.setVisibility(View.VISIBLE);
                                mLinearLayout_notexit.setVisibility(View.GONE);

                                getlist = lists;
                                storelist.addAll(getlist);
                                myadapter.notifyDataSetChanged();

                            } else {
                                Log.i("empty", "l");
                                if (!storelist.isEmpty()) {
                                    Log.i("empty", "no");
                                    load.setVisibility(View.VISIBLE);
                                } else {
                                    Log.i("empty", "s");
                                    research_answer_listview.setVisibility(View.GONE);
                                    result.setVisibility(View.GONE);
                                    mLinearLayout_notexit.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        public void onFailure() {
                            // The page is rolled back only if no later request has changed it. For
                            // example, a failed page 3 request while page is still 3 sets it to 2,
                            // and page 1 is never lowered.
                            if (requestPage > 1 && requestPage == page) {
                                page = requestPage - 1;
                            }
                            search_loading_layout.setVisibility(View.GONE);
                            Toast.makeText(ConsultantSearcherProblemOrAnswerActivity.this, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else if (page > 1) {
            // Undoes the increment made by the scroll listener, so the next scroll retries the
            // same page.
            page = page - 1;
        }

    }

    /**
     * 取消按钮详情
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_button:
                finish();
                break;
        }
    }


    //控制软键盘退去事件
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down decides whether to hide the keyboard; the event is still dispatched
        // normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 先交给窗口分发，未被消费时交给onTouchEvent
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-screen rectangle. The comparisons are strict, so a touch exactly on an edge counts as
     * outside. A null or non-EditText focus returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
