/*
 * Lists every car model a product fits, fetched page by page and appended to one list. The product
 * id comes from the "id" extra, and page starts at 1. Taps on a list footer advance the page; the
 * footer is both the loading indicator and the load-more button. getMoreSeries posts the id and
 * page, and its callback either appends rows and re-enables the footer or marks the end of the
 * data. The footer stays unclickable while a request is in flight, so only one page is requested
 * at a time.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.CarSeriesOutAdapter;
import com.ralsazo.chebymall.model.CarSeries;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品的全部适配车型，按页加载（id 为商品 id）。
 */
public class MoreSeriesActivity extends BaseActivity {

    private String id;
    /**
     * Number of the page to request next. It is incremented before a load-more request and
     * decremented if that request fails.
     */
    private int page = 1;
    private TextView load;
    private CarSeriesOutAdapter csoa;
    /**
     * Grows across pages and is never cleared. The adapter reads it directly.
     */
    private ArrayList<CarSeries> alout = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_series);
        TextView titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("适配车型");
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        id = getIntent().getStringExtra("id");
        ListView lv_cars = (ListView) findViewById(R.id.more_series_list);
        View footer = LayoutInflater.from(this).inflate(R.layout.my_footer, null);
        // The footer is added before setAdapter; older platform versions require this for ListView
        // header and footer views.
        lv_cars.addFooterView(footer);
        load = (TextView) footer.findViewById(R.id.tv_footer);
        load.setText("正在加载数据...");
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                load.setText("正在加载数据...");
                load.setClickable(false);
                getMoreSeries();
            }
        });
        // Not clickable until the first page has answered.
        load.setClickable(false);
        csoa = new CarSeriesOutAdapter(this, alout);
        lv_cars.setAdapter(csoa);
        getMoreSeries();
    }

    private void getMoreSeries() {
        RequestParams params = new RequestParams();
        params.addParameter("pid", id);
        params.addParameter("page", page + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(getApplicationContext(), "http://mobile.mall.example/appNewDetail/AppNewDetail!showAllAdaptProductByProId", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray jacars = jsonObject.optJSONArray("response");
                // A non-zero status, a missing array and an empty array all count as the end of
                // the data.
                if (jsonObject.optInt("status") == 0 && jacars != null && jacars.length() > 0) {
                    for (int i = 0; i < jacars.length(); i++) {
                        JSONObject jo = jacars.optJSONObject(i);
                        // Each element is one series: its carName heads a group, and the name
                        // field of each carNameList entry becomes one model in that group. A
                        // missing carNameList gives an empty group.
                        JSONArray jacar = jo.optJSONArray("carNameList");
                        ArrayList<String> alin = new ArrayList<String>();
                        for (int j = 0; jacar != null && j < jacar.length(); j++) {
                            alin.add(jacar.optJSONObject(j).optString("name"));
                        }
                        alout.add(new CarSeries(jo.optString("carName"), alin));
                    }
                    csoa.notifyDataSetChanged();
                    load.setText("点击加载更多");
                    load.setClickable(true);
                } else {
                    // Paging ends here: the footer stays unclickable, and page keeps the number of
                    // the empty page.
                    load.setText("已加载全部数据");
                    load.setClickable(false);
                }
            }

            @Override
            public void onFailure() {
                // Undoes the increment from the footer tap, so a retry asks for the same page.
                // Example: page 1 loads, a tap requests page 2, and if that fails page returns to
                // 1, so the next tap asks for page 2 again. On a failed first load page becomes 0,
                // and the next tap requests page 1.
                page--;
                load.setText("点击加载更多");
                load.setClickable(true);
            }
        });
    }
}
