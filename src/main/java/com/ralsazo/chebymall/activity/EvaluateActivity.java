/*
 * Lets the user rate a purchased item, write a review of 10 to 500 characters and attach up to
 * four gallery images, then submits it to the server. The selected image paths live in the static
 * filePaths list, which MyOnClickListener, onActivityResult and toshow read and rewrite to keep
 * the four thumbnail slots and their delete buttons in step. On confirm, onClick validates the
 * text, greys out the button and calls uploadData. With no images, uploadData posts form
 * parameters through Volley; with images, it compresses them on a background thread and hands them
 * to RequestByTask, whose result comes back through parserResult and the Handler. Both routes end
 * in evaluateResponse, which on success sets static flags, broadcasts "showAll" and finishes.
 */
package com.ralsazo.chebymall.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.muiselimg.activity.ImageZoomActivity;
import com.ralsazo.muiselimg.utils.RequestByTask;
import com.ralsazo.muiselimg.utils.ToolUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener, RequestByTask.CallBack {
	private TextView titleMuddleText; 
	private Button evaluateitemconfirm,backButton;
	private EditText evaluateContent;
	private TextView evaluateNum;
	private String orderId;// 订单号
	private String itemid, chitemid;// 商品ID，子商品ID
	private String nickname;// 用户编号
	private ImageView imageView;
    private String imageUrl; //商品图片url
    
    /**
     * Message.what codes that parserResult uses to tell the Handler whether RequestByTask returned
     * a non-empty body.
     */
    private final static int RESPONSE = 0x01;//请求成功
    private final static int RESPONSEERROR = 0x00;//请求失败

	// 相册选择图片
	private ImageView image1, image2, image3, image4;
	private ImageButton del1, del2, del3, del4;
	/**
	 * Holds only the most recently decoded thumbnail from toshow; onDestroy recycles it.
	 */
	private Bitmap bitmap =null;
	/**
	 * Static, so the selection outlives a single instance until onDestroy clears it. List order
	 * defines the slot: the path at position i is drawn in imageViews[i] and removed by dels[i].
	 */
	public  static List<String> filePaths = new ArrayList<String>(); // 存放文件地址列表（用于删除）
	/**
	 * Cleared by toshow and onDestroy but not filled in this class; it only appears in log output.
	 */
	private static Map<String, File> fileMap = new HashMap<String, File>();; // 存放文件地址和文件键值对
	/**
	 * Set just before opening the gallery to 4 minus the paths already chosen, so with one image
	 * selected the gallery may return three more.
	 */
	private int availableSize; // 可添加图片数
	private List<ImageView> imageViews = new ArrayList<ImageView>(); // 图片列表（用于更改状态）
	private List<ImageButton> dels = new ArrayList<ImageButton>(); // 删除列表（用于更改状态）

	private ProgressDialog dialog;
	/**
	 * Copied from EvaluateListActivity.itemPos on create and written back there when a review is
	 * submitted.
	 */
	private int itemPos;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluateitem);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("评价商品"); 
		evaluateContent = (EditText) findViewById(R.id.evaluate_content);
		
		// 屏蔽回车键
		evaluateContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			   @Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Only a non-null event whose key is Enter is consumed; soft-keyboard actions
					// that arrive with a null event fall through to false.
					if(event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER){
						return true;
					}
					return false;
				}
		 });
		Intent intent= getIntent();
		imageUrl=intent.getStringExtra("imgUrl");
		orderId=intent.getStringExtra("orderId");
		Log.i("orderId", ""+orderId);
		itemid= intent.getStringExtra("itemid");
		chitemid=intent.getStringExtra("chitemid");
		nickname= intent.getStringExtra("nickname");
		if(!TextUtils.isEmpty(itemid))
		{
			LogUtils.i("itemid-get",itemid);
		}
		if(!TextUtils.isEmpty(nickname))
		{
			LogUtils.i("nickname-get",nickname);
		}
		else
		{
			LogUtils.i("参数获取失败！","参数获取失败！");
		}
		
		// Reads a static field of EvaluateListActivity, which has to be set before this activity
		// starts.
		itemPos= EvaluateListActivity.itemPos;
		
		imageView=(ImageView)findViewById(R.id.evaluate_item_img);
		ImageLoader.getInstance().displayImage(imageUrl, imageView, VolleyUtil.options);

		imageViews = new ArrayList<ImageView>();
		image1 = (ImageView) findViewById(R.id.img1);
		imageViews.add(image1);
		image2 = (ImageView) findViewById(R.id.img2);
		imageViews.add(image2);
		image3 = (ImageView) findViewById(R.id.img3);
		imageViews.add(image3);
		image4 = (ImageView) findViewById(R.id.img4);
		imageViews.add(image4);
		// Each thumbnail gets a listener in view mode (flag true) with its slot index; only slot 0
		// starts visible, acting as the first add slot.
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setOnClickListener(new MyOnClickListener(true, i));
			if(i!=0)
			imageViews.get(i).setVisibility(View.INVISIBLE);
		}

		del1 = (ImageButton) findViewById(R.id.del1);
		dels.add(del1);
		del2 = (ImageButton) findViewById(R.id.del2);
		dels.add(del2);
		del3 = (ImageButton) findViewById(R.id.del3);
		dels.add(del3);
		del4 = (ImageButton) findViewById(R.id.del4);
		dels.add(del4);
		// Delete buttons use flag false with the same index, so button i removes path i.
		for (int i = 0; i < dels.size(); i++) {
			dels.get(i).setOnClickListener(new MyOnClickListener(false, i));
		}
		// Shown when confirm is pressed and dismissed on every exit path: validation failure,
		// Handler response, Volley callback or exception.
		dialog =new ProgressDialog(this);
		dialog.setMessage("上传评价...");
		dialog.setCanceledOnTouchOutside(false);
		
		backButton = (Button) findViewById(R.id.back);
		evaluateitemconfirm=(Button) findViewById(R.id.evaluateitem_confirm);
		backButton.setOnClickListener(this);
		evaluateitemconfirm.setOnClickListener(this);

		evaluateNum = (TextView) this.findViewById(R.id.evaluateitem_num);
		RatingBar ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		ratingbar.setOnRatingBarChangeListener(new RatingBarListener());
	}

	/**
	 * Keeps the grade at least one: a rating that truncates to 0 is reset to 1. The integer shown
	 * in evaluateNum is what onClick sends as the grade, e.g. 3.5 stars gives "3".
	 */
	private class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			if ((int) rating == 0) {
				ratingBar.setRating(1);
				evaluateNum.setText("1");
			} else {
				evaluateNum.setText(""+(int)rating);
			}

		}
	}

	/**
	 * flag true marks a thumbnail click and false a delete click; index is the slot, 0 to 3.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private Boolean flag;
		private int index;

		public MyOnClickListener(Boolean flag, int index) {
			this.flag = flag;
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			if (flag) {
				// A slot that already holds an image opens ImageZoomActivity with all paths and
				// the tapped position (request code 3); an empty slot opens the gallery instead.
				if(filePaths.size()>0&&filePaths.size()-1>=index)
				{
					String imags = "";
					Intent intent = new Intent(getApplicationContext(),ImageZoomActivity.class);
					for (int i = 0; i < filePaths.size(); i++) {
						imags += filePaths.get(i)+";";
					}
					// Drops the trailing separator, so paths a and b become "a;b" rather than
					// "a;b;".
					if (imags.endsWith(";")) {
						imags = imags.substring(0, imags.length() - 1);
					}
					intent.putExtra(ToolUtils.key, imags);
					intent.putExtra("EXTRA_CURRENT_IMG_POSITION",index);
					startActivityForResult(intent, 3);
				}
				else
				{
					if (filePaths.size() < 4) {
						availableSize = 4 - filePaths.size();
						ToolUtils.selectFromGallery(EvaluateActivity.this, availableSize);
					} else {
						ToastCenterUtil.warningShowLong(getApplication(),"最多可上传4张图片");
					}
				}
				
			} else {
				// Removing a path shifts later paths down one slot, and toshow then redraws every
				// slot from the list.
				if(filePaths.size()>=index)
				{
					LogUtils.i("选择图片", "当前选择index："+index);	
					LogUtils.i("选择图片", "当前选择张数："+filePaths.size()+", 文件所在路径："+filePaths.toString()+"，文件集合："+fileMap.toString());
					filePaths.remove(filePaths.get(index));
					toshow();
				}
			}
		}
	}

	/**
	 * Redraws all four slots from filePaths. It first resets each slot to the camera icon with its
	 * delete button hidden, then decodes each selected file into slots 0 to size-1 and shows their
	 * delete buttons. Any exception is logged and swallowed, leaving the slots partly drawn.
	 */
	private void toshow() {
		try{
			fileMap.clear();
			for (int i = 0; i < imageViews.size(); i++) {
				imageViews.get(i).setImageResource(R.drawable.camera_icon);
				imageViews.get(i).setScaleType(ImageView.ScaleType.MATRIX);
				imageViews.get(i).setBackground(null);
				dels.get(i).setVisibility(View.GONE);
			}

			BitmapFactory.Options options = null;
			int i = 0, size = filePaths.size();
			if (size > 0) {
				LogUtils.i("toshow", filePaths.toString());
				while (i < size) {
					LogUtils.i("选择图片filePath","路径:"+filePaths.get(i));	
					imageViews.get(i).setVisibility(View.VISIBLE);
					imageViews.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
					options = new BitmapFactory.Options();
					// A sample size of 4 decodes at a quarter of the width and height, one
					// sixteenth of the pixels, keeping thumbnails small in memory.
					options.inSampleSize = 4;
					
					bitmap = BitmapFactory.decodeFile(filePaths.get(i), options);
					
					
					imageViews.get(i).setImageBitmap(bitmap);
					dels.get(i).setVisibility(View.VISIBLE);
					i++;
				}
			}
			LogUtils.i("选择图片", "当前选择张数："+filePaths.size()+", 文件所在路径："+filePaths.toString()+"，文件集合："+fileMap.toString());

			// 显示已选图片及下一个添加位
			for (i = 0; i < 4; i++) {
				if (i <= size) {
					imageViews.get(i).setVisibility(View.VISIBLE);
				} else {
					imageViews.get(i).setVisibility(View.INVISIBLE);
				}
				((View) imageViews.get(i).getParent()).findViewById(R.id.tv_addImages).setVisibility(i == size ? View.VISIBLE : View.GONE);
			}
		}
		catch(Exception e)
		{
			LogUtils.i("Exception", e.toString());
		}
		
	}
	
	@Override
	public void parserResult(String result) {
		Message message=new Message();
		if(!TextUtils.isEmpty(result))
		{
			message.what=RESPONSE;
			message.obj=result;
		}
		else
		{
			message.what=RESPONSEERROR;
		}
		handler.sendMessage(message);
		
	}
	/**
	 * Bound to the looper of the thread that constructs the activity, so handleMessage updates
	 * views there. The dialog is dismissed first in every case. A JSON parse failure or an error
	 * code re-enables the red confirm button and shows a retry toast.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			dialog.dismiss();
			JSONObject jsonObject=null;
			switch(msg.what)
			{
			case RESPONSE:
				//获取数据成功
				try {
					// A body containing "responseCode" is not parsed, and the confirm button is
					// left as it was.
					if(!msg.obj.toString().contains("responseCode"))
					{
						jsonObject=new JSONObject(msg.obj.toString());
						
						evaluateResponse(jsonObject);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					evaluateitemconfirm.setEnabled(true);
					evaluateitemconfirm.setOnClickListener(EvaluateActivity.this);
					evaluateitemconfirm.setBackgroundColor(Color.parseColor("#FF0000"));
					ToastCenterUtil.errorShowLong(getApplicationContext(), "上传失败！请重新提交评论！");
				}
				break;
			case RESPONSEERROR:
				//获取数据失败
				evaluateitemconfirm.setEnabled(true);
				evaluateitemconfirm.setOnClickListener(EvaluateActivity.this);
				evaluateitemconfirm.setBackgroundColor(Color.parseColor("#FF0000"));
				ToastCenterUtil.errorShowLong(getApplicationContext(), "上传失败！请重新提交评论！");
				break;
			}
		}
	
	};

	/**
	 * 评价信息返回
	 * @param jsonObject
	 */
	private void evaluateResponse(JSONObject jsonObject) {
		try {
			if(jsonObject!=null)
			{
				LogUtils.i("上传评价response", jsonObject.toString());
				String description=jsonObject.optString("description");
				int status= jsonObject.optInt("status");
				if(0==status)
				{
					ToastCenterUtil.sucessShowLong(EvaluateActivity.this, description);
					EvaluateListActivity.itemed=true;
					LogUtils.i("发送广播","showAllsendBroadcast4shareOrder");

					Intent showAllBroadcast=new Intent("showAll");  //评价成功，刷新所有订单
					sendBroadcast(showAllBroadcast);
					CustomerOrdersActivity.showAll = true;
					finish();
				}
				else
				{
					evaluateitemconfirm.setEnabled(true);
					evaluateitemconfirm.setOnClickListener(EvaluateActivity.this);
					evaluateitemconfirm.setBackgroundColor(Color.parseColor("#FF0000"));
					ToastCenterUtil.warningShowLong(EvaluateActivity.this, description);
					if(description.contains("已评价"))
					{
						EvaluateListActivity.itemed=true;
						finish();
					}
				}
				
			}
		} catch (Exception e) {

		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(data.hasExtra("isSelected"))
			{
				LogUtils.i("evalua-onActivityResult", "选择图片 hasExtra isSeleted");

				filePaths.clear();
			}
				
			List<String> paths = ToolUtils.String4List(data.getStringExtra(ToolUtils.key));
			

			for (int i = 0; i < paths.size(); i++) {
				if (!TextUtils.isEmpty(paths.get(i))) {
					// The cap is checked per path, so with 3 already chosen and 2 returned, the
					// first is added and the second only triggers the limit toast.
					if (filePaths.size() == 4)
						ToolUtils.showToast(getApplicationContext(),"最多选择4张图片");
					else {
						if (filePaths.contains(paths.get(i)))
							ToolUtils.showToast(getApplicationContext(),"图片不重复添加~");
						else
							filePaths.add(paths.get(i));
					}
				}

			}
			LogUtils.i("evalua-onActivityResult", "选择图片"+filePaths.toString());
			toshow();
		}
	}

	/**
	 * 新增评价信息--提交数据
	 * @param orderId 订单号
	 * @param contentInfo 评价信息
	 * @param evaluateGrade 评级
	 * @param chitemid  商品ID（传参空格特殊处理）
	 * @param itemid   商品条形码编号（带空格）
	 * @param nickname
	 */
	private void uploadData(String orderId, String contentInfo, String evaluateGrade, String chitemid, String itemid,
            String nickname)
	{
		// contentInfo arrives with spaces already replaced by %20 in onClick; the ids and nickname
		// get the same treatment here.
		if (SystemUtil.isNetworkAvailable(getApplicationContext()))
		{
			try
			{
				// A null chitemid, itemid or nickname throws here and lands in the catch below,
				// which dismisses the dialog and re-enables the button.
				chitemid = chitemid.replaceAll(" ", "%20");
				itemid = itemid.replaceAll(" ", "%20");
				nickname = nickname.replaceAll(" ", "%20");
				String url;
				// The upload is abandoned only when all three identifiers are empty; if any one is
				// present, it proceeds.
				if (TextUtils.isEmpty(chitemid) && TextUtils.isEmpty(itemid) && TextUtils.isEmpty(nickname))
				{
					dialog.dismiss();
					LogUtils.e("uploadData", "参数异常！");
				}
				else if (SystemUtil.isNetworkAvailable(getApplicationContext()))
				{
					// This query URL is used only by the image route. Content and nickname pass
					// through URLEncoder; the other values are appended as they are.
					url = "https://mobile.shop.example/appDetail/AppDetailPage!insertEvaluateNew" + "?custId=" + SystemUtil.getCustomerID(getApplicationContext())
							+ "&ordernum=" + orderId + "&evaluatecontent="
							+ URLEncoder.encode(contentInfo, "utf-8") + "&evaluategrade="
							+ evaluateGrade + "&chitemid=" + chitemid + "&itemid=" + itemid
							+ "&nickname=" + URLEncoder.encode(nickname, "utf-8");
					if (filePaths.size() > 0)
					{
						// 有图：压缩后以文件方式上传
						final List<String> paths = new ArrayList<String>(filePaths);
						final Map<String, File> files = new HashMap<String, File>();
						new Thread()
						{
							@Override
							public void run()
							{
								super.run();
								for (int i = 0; i < paths.size(); i++)
								{
									File getFile = ToolUtils.ratio(paths.get(i));
									files.put("fileList" + i, getFile);
								}
								LogUtils.i("uploadImages" + files.size(), files.toString());
								new RequestByTask(url, files, EvaluateActivity.this).execute();
							}
						}.start();
					}
					else
					{
						// 无图：Post方式提交
						String urlStr = "https://mobile.shop.example/appDetail/AppDetailPage!insertEvaluateNew";
						LogUtils.i("商品评价-无图", urlStr);
						// Unlike the image URL, the no-image POST also carries oauthId and
						// oauth_token.
						RequestParams params = new RequestParams();
						params.addParameter("custId", SystemUtil.getCustomerID(getApplicationContext()));
						params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
						params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
						params.addParameter("ordernum", orderId);
						params.addParameter("evaluatecontent", contentInfo);
						params.addParameter("evaluategrade", evaluateGrade);
						params.addParameter("chitemid", chitemid);
						params.addParameter("itemid", itemid);
						params.addParameter("nickname", nickname);
						HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
						httpUtils.sendPostRequest(getApplicationContext(), urlStr, params, new ICallBack()
						{
							// Both callbacks dismiss the dialog. Success passes the response to
							// evaluateResponse, and failure restores the red, enabled confirm
							// button with a retry toast.
							@Override
							public void onSuccess(JSONObject response)
							{
								try
								{
									dialog.dismiss();
									LogUtils.i("上传评价response-无图", response.toString());
									evaluateResponse(response);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure()
							{
								dialog.dismiss();
								evaluateitemconfirm.setEnabled(true);
								evaluateitemconfirm.setOnClickListener(EvaluateActivity.this);
								evaluateitemconfirm.setBackgroundColor(Color.parseColor("#FF0000"));
								ToastCenterUtil.errorShowLong(getApplicationContext(), "上传失败！请重新提交评论！");
							}
						});
					}
				}
				else
				{
					ToastCenterUtil.errorShowLong(getApplicationContext(), "网络连接错误，请检查网络后再试！");
				}
			}
			catch (Exception e)
			{
				dialog.dismiss();
				evaluateitemconfirm.setEnabled(true);
				evaluateitemconfirm.setOnClickListener(EvaluateActivity.this);
				evaluateitemconfirm.setBackgroundColor(Color.parseColor("#FF0000"));
			}
		}
	
		else
		{
			ToastCenterUtil.errorShowLong(getApplicationContext(),"当前网络不可用！");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.back:
			finish();
			break;
		case R.id.evaluateitem_confirm:
			dialog.show();
			LogUtils.i("onClick", "评价产品");

			String evaluateGrade=evaluateNum.getText().toString().trim();
			String contentInfo = evaluateContent.getText().toString().trim();
			if(StringUtil.isEmpty(contentInfo))
			{
				ToastCenterUtil.warningShowLong(EvaluateActivity.this, "您评价的内容不能为空");
				dialog.dismiss();
				evaluateitemconfirm.setEnabled(true);
				evaluateitemconfirm.setOnClickListener(this);
				evaluateitemconfirm.setBackgroundColor(Color.parseColor("#FF0000"));
			}
			else if(contentInfo.length() < 10 || contentInfo.length() > 500)
			{
				ToastCenterUtil.warningShowLong(EvaluateActivity.this, "您评价的内容简洁或繁多,最少10个字");
				dialog.dismiss();
				evaluateitemconfirm.setEnabled(true);
				evaluateitemconfirm.setOnClickListener(this);
				evaluateitemconfirm.setBackgroundColor(Color.parseColor("#FF0000"));
			}
			else
			{
				LogUtils.i("onClick", "提交评价");
	
				evaluateitemconfirm.setBackgroundColor(Color.parseColor("#C0C0C0"));
				evaluateitemconfirm.setEnabled(false);
				EvaluateListActivity.itemPos=itemPos;
				// Spaces in the review text become %20 here, before uploadData builds either
				// request.
				uploadData(orderId,contentInfo.replaceAll(" ", "%20"),evaluateGrade,chitemid,itemid,nickname);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap!=null)
		{
			bitmap.recycle();
		}
		filePaths.clear();
		fileMap.clear();
	}
	
}
