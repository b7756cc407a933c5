/*
 * Collects a store and logistics rating for one order and submits them to the server. onCreate
 * reads the order number, store id, date and comma-separated image URLs from the launching Intent,
 * shows them, and fills a horizontal image strip. Each RatingBar's listener keeps a text label in
 * step with its whole-star value, and the confirm button sends those label texts as the two
 * grades. When the server accepts the evaluation, or reports the order as already evaluated, it
 * marks the order as evaluated in EvaluateListActivity's shared static list at orderPos and
 * closes.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.HorizontalScrollViewAdapter;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.MyHorizontalScrollView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EvaluateOrderActivity extends BaseActivity
{
  private String storeId;
  private TextView evalueate_timetext;
  private TextView evaluate_ordernum;
  private TextView  evaluateNum;
  private TextView  evaluateNum2;
  private MyHorizontalScrollView evaluate_item_img;
  private RatingBar  ratingbar;
  private RatingBar  ratingbar2;
  private String ordernum;//订单号
  private TextView titleMuddleText;
  /**
   * Filled once in onCreate from the split imageUrl extra and handed to the image strip's adapter.
   */
  private List<String> urls=new ArrayList<String>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_evaluate_order);
    titleMuddleText=(TextView)findViewById(R.id.title_muddle_text);
    titleMuddleText.setText("评价订单");
    evaluate_ordernum=(TextView)findViewById(R.id.evaluate_ordernum);
   evalueate_timetext=(TextView)findViewById(R.id.evalueate_timetext);
    evaluateNum=(TextView)findViewById(R.id.evaluateitem_num);
    evaluateNum2=(TextView)findViewById(R.id.evaluateitem_num2);
    ratingbar=(RatingBar)findViewById(R.id.ratingbar);
    // The index tells the shared listener class which label to update: 1 for evaluateNum, 2 for
    // evaluateNum2.
    ratingbar.setOnRatingBarChangeListener(new RatingBarListener(1));
    ratingbar2=(RatingBar)findViewById(R.id.ratingbar2);
    ratingbar2.setOnRatingBarChangeListener(new RatingBarListener(2));
    ordernum=this.getIntent().getStringExtra("ordernum");
    storeId=this.getIntent().getStringExtra("storeId");
    LogUtils.i("订单评价ordernum","ordernum:"+ordernum);
    LogUtils.i("订单评价storeId","storeId:"+storeId);
    evaluate_ordernum.setText(ordernum);
     evalueate_timetext.setText(this.getIntent().getStringExtra("date"));
    storeId=this.getIntent().getStringExtra("storeId");
    evaluate_item_img=(MyHorizontalScrollView)findViewById(R.id.evaluate_item_img);
    String imageUrl=this.getIntent().getStringExtra("imageUrl");
    LogUtils.i("imageUrl",imageUrl);
    // Splitting keeps the order of the extra, so "a,b,c" gives three entries and three images in
    // that order.
    String[]arr=imageUrl.split(",");
    for(int i=0;i<arr.length;i++)
    {
      urls.add(arr[i]);
    }
    HorizontalScrollViewAdapter mAdapter=new HorizontalScrollViewAdapter(getApplicationContext(),urls);
    evaluate_item_img.initDatas(mAdapter);
  }

  // 星级评论监听器
  class RatingBarListener implements RatingBar.OnRatingBarChangeListener
  {
    /**
     * Selects the label this listener writes: 1 means evaluateNum, any other value means
     * evaluateNum2.
     */
    private int index;
    public RatingBarListener(int index)
    {
      this.index=index;
    }
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
                                boolean fromUser) {
      // Ratings are truncated to whole stars before display, so 3.5 shows "3" and 0.5 becomes 0.
      if(((int)rating)==0)
      {
        // A rating below one star is forced back to 1, so the minimum grade that can be shown and
        // sent is "1".
        ratingBar.setRating(1);
        (index==1?evaluateNum:evaluateNum2).setText(1+"");
      }
      else
      {
        if(index==1)
        {
          evaluateNum.setText(((int)rating)+"");
        }
        else
        {
          evaluateNum2.setText(((int)rating)+"");
        }
      }
    }
  }
  /**
   * The grades are read from the labels rather than the rating bars, so they are the whole-star
   * strings the listener wrote.
   */
  public void onClick(View v)
  {
    switch(v.getId()){
      case R.id.back:
        finish();
        break;
      case R.id.evaluateitem_confirm:
        String evaluategrade1 = evaluateNum.getText().toString() ;
        String evaluategrade2 = evaluateNum2.getText().toString() ;
        toEvaluateOrder(evaluategrade1,evaluategrade2,ordernum,storeId);
        break;

    }
  }


//  订单评价
    private void toEvaluateOrder(String serviceGrade,String logisticsGrade,String orderNum,String storeId)
    {
      String URL="https://api.mall.example//appDetail/AppDetailPage!insertAllStoreEvaluate";
      RequestParams  params=new RequestParams();
      // custId and oauthId both carry the stored customer id, with oauth_token authenticating the
      // call.
      params.addParameter("custId", SystemUtil.getCustomerID(getApplicationContext()));
      params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
      params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
      params.addParameter("serviceGrade",serviceGrade);
      params.addParameter("logisticsGrade", logisticsGrade);
      params.addParameter("orderNum", orderNum);
      params.addParameter("storeId", storeId);
      HttpVolleyChebyUtils utils = new HttpVolleyChebyUtils();
      utils.sendGETRequest(getApplicationContext(),URL ,params, new ICallBack() {
        @Override
        public void onSuccess(JSONObject response) {
          try {
            LogUtils.i("订单评价：",response.toString());
            String status=response.optString("status");
            // Only a status of exactly "0" counts as success; any other value falls through to the
            // server's description.
            if (StringUtil.isShow(status)&&"0".equals(status)) {
             EvaluateListActivity.isStoreEvaluate="1";
              // Mutates the shared list entry at EvaluateListActivity.orderPos, so that index must
              // still point at this order when the response arrives.
              EvaluateListActivity.evaluateList.get(EvaluateListActivity.orderPos).put("isStoreEvaluate","1");
              ToastCenterUtil.sucessShowLong(EvaluateOrderActivity.this, "订单评价成功！");
              finish();
            }
            else{
              ToastCenterUtil.warningShowLong(EvaluateOrderActivity.this, response.optString("description"));
              // A rejection whose description contains "已评价" (already evaluated) is treated like
              // success: the order is marked and the screen closes.
              if(response.optString("description").contains("已评价")){
                EvaluateListActivity.isStoreEvaluate="1";
                EvaluateListActivity.evaluateList.get(EvaluateListActivity.orderPos).put("isStoreEvaluate","1");
                finish();
              }
            }
          }catch(Exception e){
            LogUtils.i("订单评价：",e.getMessage());
          }
        }
        @Override
        public void onFailure() {
          // A failed or timed-out request shows a toast and leaves the screen open so the user can
          // retry.
          StringUtil.showToast(activity, "网络请求超时");
        }

      });

    }
}
