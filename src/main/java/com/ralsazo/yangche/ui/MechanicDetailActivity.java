/*
 * Shows one mechanic's profile, whether the user follows them, and a paged list of comments, and
 * lets the user choose, follow or unfollow, dial or chat with that mechanic. onCreate reads the
 * intent extras through initView, then getData sends the profile request, the follow check and the
 * first comment page. Later pages are fetched when the list calls onLoad. The page, hasMore, type
 * and isRequestData fields are shared between these calls, and the mechanicInfo filled by the
 * profile reply is what callPhone and sendMsg read. Choosing a mechanic either opens
 * CallMechanicActivity directly or posts choose_bid and returns a result code, depending on the
 * fromMainActivity extra.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.adapter.CommentsAdapter;
import com.ralsazo.yangche.callback.ILoadListener;
import com.ralsazo.yangche.http.model.CommentInfo;
import com.ralsazo.yangche.http.model.MechanicInfo;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.yangche.ui.view.LoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the follow icon and the select button, and as the
 * ILoadListener that LoadListView calls when it wants the next page.
 */
public class MechanicDetailActivity extends BaseActivity implements
		View.OnClickListener, ILoadListener {

	private RelativeLayout rl_noinfo;
	private String rescueType;
	private LoadListView listview_comments;
	private CommentsAdapter adapter;
	/**
	 * One-based page number sent as page_num. It grows only after a non-empty page is shown, so a
	 * failed or empty reply leaves the next request on the same page.
	 */
	private int page = 1;
	private NetworkImageView mec_avater;
	/**
	 * Passed to loadComplete after each comment reply. It becomes false once the server sends an
	 * empty, missing or unparsable page.
	 */
	private boolean hasMore = true;
	private TextView mechanic_detail, name, tv_fuwuleixing, tv_status, numbers,
			renqi;
	private RatingBar star;
	private Intent dataIntent;
	private int mc_id;
	/**
	 * fromMainActivity picks the direct jump or the choose_bid request on select. isGuanZhued
	 * tracks the follow icon and picks the confirm dialog's title.
	 */
	private boolean fromMainActivity = false,isGuanZhued=false;
	/**
	 * Defaults to 0 when the extra is absent and is only sent on the choose_bid path.
	 */
	private int bid_id;
	private ImageView iv_attention;
	ArrayList<CommentInfo> commentInfos = new ArrayList<>();
	/**
	 * Stays -1 until the profile reply arrives. Values outside the Status constants leave
	 * tv_status unchanged.
	 */
	private int loginStatus = -1;

	/**
	 * TYPE_NORMALLOAD replaces the adapter's items and TYPE_PULLLOAD appends to them. onLoad sets
	 * pull and nothing sets it back, so every page after the first onLoad is appended.
	 */
	private static final int TYPE_NORMALLOAD = 0, TYPE_PULLLOAD = 1;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mechanics_detail);
		dataIntent = getIntent();
		rescueType = dataIntent.getStringExtra("rescueType");
		// Must run before getData, because getData uses the list, the adapter and the mc_id that
		// initView reads from the intent.
		initView();
		type = TYPE_NORMALLOAD;
		getData();
	}

	@Override
	public void initView() {
		super.initView();
		mec_avater = (CircleImageView) findViewById(R.id.avatar);
		mec_avater.setDefaultImageResId(R.drawable.morenjigongtouxiang);
		mec_avater.setErrorImageResId(R.drawable.morenjigongtouxiang);
		listview_comments = ((LoadListView) findViewById(R.id.listview));
		mechanic_detail = (TextView) findViewById(R.id.tv_title);
		name = (TextView) findViewById(R.id.name);
		tv_fuwuleixing = (TextView) findViewById(R.id.tv_fuwuleixing);
		numbers = (TextView) findViewById(R.id.numbers);
		renqi = (TextView) findViewById(R.id.renqi);
		star = (RatingBar) findViewById(R.id.star);
		star.setEnabled(false);
		iv_attention = (ImageView) findViewById(R.id.attention);
		iv_attention.setOnClickListener(this);
		tv_status = (TextView) findViewById(R.id.tv_status);
		rl_noinfo = (RelativeLayout) findViewById(R.id.rl_noinfo);
		// The avatar comes straight from the intent extra, so it shows before the profile reply.
		// The default and error images set above cover a missing or failing URL.
		mec_avater
				.setImageUrl(dataIntent.getStringExtra("pic_url"), RequestManager
						.getImageLoader());
		mechanic_detail.setText(dataIntent.getStringExtra("mc_name") + " 详情");
		fromMainActivity = dataIntent.getBooleanExtra("fromMainActivity",false);
		bid_id = dataIntent.getIntExtra("bid_id", 0);
		mc_id = dataIntent.getIntExtra("mc_id", 0);
		adapter = new CommentsAdapter(activity, R.layout.comment_item);
		// Registers this activity so that reaching the list's end calls onLoad.
		listview_comments.setInterface(this);
		listview_comments.setAdapter(adapter);
	}
	/**
	 * 发送2次请求
	 * 1.getMechanicInfo
	 * 2.getMechanicComment
	 * 
	 */
	@Override
	public void getData() {
		super.getData();
		listview_comments.setAdapter(adapter);
		// Both requests go out without waiting on each other, so their replies may arrive in
		// either order. The comment request does not check connectivity.
		getMechanicInfo();
		getMechanicComment();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private MechanicInfo mechanicInfo;

	private void getMechanicInfo() {

		// When offline, neither the profile request nor the follow check is sent and no message is
		// shown, though getData still requests comments.
		if (isNetworkConnected(activity)) {

			// Dismissed in both callbacks of the profile request. The follow check below does not
			// touch this dialog.
			showDialog("正在获取数据...");

			RequestParams params = new RequestParams();
			params.addParameter("mc_id", "" + mc_id);
			params.addParameter("user_id", user_id);
			
			HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
			httpVolleyUtils
					.sendPostRequest(
							this,
							"http://api.carservice.example:8080/yangche3/service/customer/get_bid_info.do",
							params, new ICallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									dialog.dismiss();
									if (jsonObject != null) {

										JSONObject get_bid_response = jsonObject
												.optJSONObject("get_bid_info_response");
										// A missing response object shows a server-error toast. A
										// result other than 1 is ignored without any message.
										if (get_bid_response == null) {
											ToastUtil
													.showShort(
															activity,
															"服务器异常,请稍后再试");
										} else if (get_bid_response
												.optInt("result") == 1) {

											JSONObject mechanic = get_bid_response
													.optJSONObject("mechanic");
											LogUtils.i("mechanic信息", mechanic
													.toString());

											// fastjson maps the mechanic object onto MechanicInfo.
											// Until this runs, callPhone and sendMsg do nothing.
											mechanicInfo = JSON.parseObject(mechanic.toString(), MechanicInfo.class);

											tv_fuwuleixing.setText(mechanicInfo.getRescueTypeList());
											name.setText(mechanicInfo.getMc_name());
											numbers.setText(mechanicInfo.getNumbers() + "");
											renqi.setText(mechanicInfo.getRenqi() + "");
											star.setRating(mechanicInfo.getStar());
											loginStatus = mechanicInfo.getLoginStatus();
											// For example, loginStatus 2 matches Status.BUSY and
											// sets the red busy label, while 0 sets the gray
											// offline label.
											switch (loginStatus) {
											case Status.OFFLINE:
												tv_status.setText("[离线]");
												tv_status.setTextColor(Color.GRAY);
												break;
											case Status.FREE:
												tv_status.setText("[在线]");
												tv_status.setTextColor(Color.BLUE);
												break;
											case Status.BUSY:
												tv_status.setText("[忙碌]");
												tv_status.setTextColor(Color.RED);
												break;
											default:
												break;
											}

										}
									}
								}
								@Override
								public void onFailure() {
									dialog.dismiss();
								}
							});
			
			//判断该用户是否关注过该技工,设置关注和取消关注
			HttpVolleyUtils judgeAttentionRequest=new HttpVolleyUtils();
			// Reuses the same params object and runs alongside the profile request. An isGuanZhu
			// value of exactly "1" shows the cancel icon; any other value, or a missing response
			// object, shows the follow icon.
			judgeAttentionRequest.sendGETRequest(this, "https://api.carservice.example:8443/yangche3/service/customer/private/judge_attention.do", params, new ICallBack() {
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (jsonObject != null) {
						JSONObject response=jsonObject.optJSONObject("response");
						String stIsGuanZhu=response == null ? null : response.optString("isGuanZhu");
						if (stIsGuanZhu != null && stIsGuanZhu.equals("1")) {
							isGuanZhued=true;
							iv_attention.setImageResource(R.drawable.cancel_attetion);
						} else {
							iv_attention.setImageResource(R.drawable.attention);
							isGuanZhued=false;
						}
					}
					
				}
				
				@Override
				public void onFailure() {
				}
			});
		}
	}
	/**
	 * Guards onLoad against overlapping page requests. It is set before sending and cleared in
	 * both the success and failure callbacks.
	 */
	private boolean isRequestData=false;
	private void getMechanicComment() {

		isRequestData=true;
		
		RequestParams params = new RequestParams();
		params.addParameter("page_num", "" + page);
		params.addParameter("mc_id", "" + mc_id);
		params.addParameter("user_id", user_id);

		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendPostRequest(this, "http://api.carservice.example:8080/yangche3/service/customer/get_mech_comment.do", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				isRequestData=false;
				if (jsonObject != null) {
					JSONObject get_mech_comment = jsonObject
							.optJSONObject("get_mech_comment_response");
					// If the response object is missing or its result is not 1, neither hasMore
					// nor loadComplete is touched.
					if (get_mech_comment != null && get_mech_comment.optInt("result") == 1) {
						
						isRequestData=false;
						
						JSONArray jsons = get_mech_comment
								.optJSONArray("mechanic");
						// A missing or empty array ends paging. The list is told there are no more
						// pages and page is not advanced.
						if (jsons == null||jsons.length()==0) {
							hasMore = false;
							listview_comments.loadComplete(hasMore);
						} else {
							List<CommentInfo> tempInfos = JSON.parseArray(jsons.toString(),
									CommentInfo.class);
							if (tempInfos!=null&&tempInfos.size()!=0) {
								listview_comments.setVisibility(View.VISIBLE);
								rl_noinfo.setVisibility(View.GONE);
								hasMore = true;
								// Example: the first call in normal mode sets page 1's items and
								// page becomes 2. After onLoad switches to pull mode, page 2 is
								// appended and page becomes 3.
								if (type == TYPE_NORMALLOAD) {
									adapter.setItems(tempInfos);
								} else if (type == TYPE_PULLLOAD) {
									adapter.addItems(tempInfos);
								}
								page++;
							}else if(tempInfos==null&&adapter.getCount()==0){
								hasMore = false;
								listview_comments.setVisibility(View.GONE);
								rl_noinfo.setVisibility(View.VISIBLE); 
							}else{
								hasMore = false;
							}
							LogUtils.i("loadComplete", ""+hasMore);
							listview_comments.loadComplete(hasMore);
						}
					}
				}
			}
			@Override
			public void onFailure() {
				isRequestData=false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.call_mechanic) {
			// 不处理点击
		} else if (i == R.id.tv_select_mechinc) {
			AppDialog.alert(this,new AppDialogWrap("是否选择该技工?") {

				@Override
				public void confirm() {

					// Without a bid, this opens CallMechanicActivity with only mc_id and
					// rescueType and closes this screen.
					if (fromMainActivity) {
						// 直接跳转,不传bid_id,只传mc_id
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), CallMechanicActivity.class);
						intent.putExtra("mc_id", mc_id);
						intent.putExtra("rescueType", rescueType);
						startActivity(intent);
						finish();
					}else {
						// 使用bid_id, mc_id选择技工
						RequestParams params = new RequestParams();
						params.addParameter("bid_id", ""+bid_id);
						params.addParameter("mc_id", ""+mc_id);
						// Takes the user id from the application singleton rather than the
						// inherited user_id used by the fetch requests above.
						params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
						
						HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
						httpVolleyUtils.sendPostRequest(activity, "https://api.carservice.example:8443/yangche3/service/customer/private/choose_bid.do",params , new ICallBack() {
									@Override
									public void onSuccess(JSONObject jsonObject) {
										dialog.dismiss();
										// The server's description is read before parsing, so a
										// non-1 result and a parse failure can both show it.
										String describetion=jsonObject.optString("describetion");
										try {
											JSONObject choose_bid_response=jsonObject.getJSONObject("choose_bid_response");
											if (choose_bid_response.optInt("result")==1) {
												int focuseId=AppAplication.getInstance().getFocuseId();
												// A focuseId of 3, 4 or 5 shows a success toast and
												// sets the is_polling preference to false. Any other
												// value sets the user status to 3.
												if (focuseId == 3 || focuseId == 4
														|| focuseId == 5) {
													ToastUtil.showShort(activity, "预约成功!");
													LogUtils.i(TAG, "预约技工成功");
													SpUtils.put(activity, "is_polling", false);
												} else {
													LogUtils.i(TAG, "选择普通技工成功");
													AppAplication
															.getInstance().setUserStatus(3);
												}
												// Returns the chosen result code declared on
												// AlreadyOfferPriceActivity and closes this screen.
												setResult(AlreadyOfferPriceActivity.RESULT_CODE_CHOOSED);
												finish();
											}else {
												ToastUtil.showShort(activity, describetion);
											}
										} catch (JSONException e) {
											ToastUtil.showShort(activity, describetion);
											e.printStackTrace();
										}
									}
									@Override
									public void onFailure() {
										dialog.dismiss();
										ToastUtil.showShort(activity, "操作失败请重试");
									}
								});
					}
				}
				@Override
				public void cancel() {
				}
			});
		} else if (i == R.id. attention) {
			//关注技工
			//取消关注
			if (isGuanZhued) {
				attentionMechanic("是否取消关注？");
			}else{
				attentionMechanic("是否关注？");
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 关注技工
	 */
	private void attentionMechanic(String title) {
		// Checks connectivity before showing the confirm dialog and shows a network-error toast
		// instead when offline.
		if (!isNetworkConnected(this)) {
			ToastUtil.showShort(this, R.string.networkError);
		} else {
			AppDialog.alert(this,new AppDialogWrap(title) {
				@Override
				public void confirm() {
			showDialog("正在获取数据...");
			RequestParams params = new RequestParams();
			params.addParameter("mc_id", ""+mc_id);
			params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
			
			HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
			// The same call serves as follow and unfollow. A result of 1 is taken as now following
			// and any other result as unfollowed, and the icon, flag and result code are updated
			// to match.
			httpVolleyUtils.sendPostRequest(activity, "https://api.carservice.example:8443/yangche3/service/customer/private/cust_attention.do", params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					dialog.dismiss();
					jsonObject.optString("describetion");
					try {
						// getJSONObject throws when the key is missing, which the catch below
						// turns into a retry toast.
						JSONObject cust_attention_response = jsonObject.getJSONObject("cust_attention_response");
						int result= cust_attention_response.optInt("result");
						if (result==1) {
							
							ToastUtil.showShort(activity, "关注技工成功!");
							iv_attention.setImageResource(R.drawable.cancel_attetion);
							isGuanZhued=true;
							setResult(MyAttentionsActivity.RESULT_CODE_ATTENTION_SUCCESS);
						}else {
							ToastUtil.showShort(activity, "取消关注成功!");
							iv_attention.setImageResource(R.drawable.attention);
							isGuanZhued=false;
							setResult(MyAttentionsActivity.RESULT_CODE_CANCEL_ATTENTION_SUCCESS);
						}
					} catch (JSONException e) {
						ToastUtil.showShort(activity, "操作失败请重试");
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure() {
					dialog.dismiss();
				}
			});
				}
				@Override
				public void cancel() {
				}
			});
		}
	}
	
	public void callPhone(View v) {
		if (mechanicInfo!=null) {
			Intent intent = new Intent(); 
		    // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		    // Nothing happens before the profile has loaded.
		    intent.setAction(Intent.ACTION_DIAL); 
		    intent.setData(Uri.parse("tel:"+mechanicInfo.getPhone_num())); 
		    startActivity(intent);
		}
	}
	public void sendMsg(View v) {
		if (mechanicInfo!=null) {
			// The chat target is the mechanic's open name with "mech" appended. An empty mc_name
			// falls back to a fixed label.
			XmppUtils.toChatActivity(activity, mechanicInfo.getMechOpenName()+"mech", mechanicInfo.getMc_name().length()>0? mechanicInfo.getMc_name():"技工", mechanicInfo.getPic_url(), 1);
		}
	}
	@Override
	public void onLoad() {
		// Ignored while a page request is pending, so repeated scroll-end events cannot fetch the
		// same page twice. Otherwise it switches to append mode first.
		if (!isRequestData) {
			type = TYPE_PULLLOAD;
			getMechanicComment();
		}
	}
	/**
	 * Constants compared with loginStatus in the profile callback to pick the status label and
	 * color.
	 */
	interface Status{
		/**
		 * 这是判断loginStatus的 离线,空闲,繁忙
		 */
		int OFFLINE=0;
		int FREE=1;
		int BUSY=2;
	}

}
