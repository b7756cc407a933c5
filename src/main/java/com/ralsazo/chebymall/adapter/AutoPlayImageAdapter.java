/*
 * Backs an endlessly cycling banner pager by reporting 2000 pages per image URL and mapping each
 * page back with position modulo the URL count. Each page inflates a banner view and loads its
 * image. A tap either calls StringUtil.skipCBYShareAPP for one special open URL or starts
 * BannerSecondActivity with the matching ShareModel. Touch and focus changes on a page are
 * forwarded to the optional onTouchListener. The Context constructor leaves the activity and share
 * models null; the Activity constructor leaves context null until the first page is built.
 */
package com.ralsazo.chebymall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.BannerSecondActivity;
import com.ralsazo.chebymall.model.ShareModel;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AutoPlayImageAdapter extends PagerAdapter {

	private Context context = null;

	ArrayList<String> urls;

	/**
	 * Told when a touch or focus pauses (false) or resumes (true) the auto play; may stay unset.
	 */
	private onTouchListener listener;

	public void setOnTouchListener(onTouchListener listener) {
		this.listener = listener;
	}

	public interface onTouchListener {
		void onTouch(boolean flag);
	}

	public AutoPlayImageAdapter(Context c, ArrayList<String> url) {
		this.context = c;
		this.urls = url;
	}

	private Activity activity;
	List<ShareModel> shareModels;
	public AutoPlayImageAdapter(Activity activity,List<ShareModel> shareModels,ArrayList<String> url) {
		this.activity=activity;
		this.shareModels=shareModels;
		this.urls=url;
	}

	public int getCount() {
		// With 3 URLs this gives 6000 pages, so swiping rarely reaches an end; an empty URL list
		// gives 0 pages.
		return urls.size() * 2000;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public Object instantiateItem(ViewGroup container, final int position) {
		if (context == null){
			// Only reached through the Activity constructor. The application context used here is
			// why FLAG_ACTIVITY_NEW_TASK is set before starting the banner activity.
			context = activity.getApplicationContext();
		}
		View v = View.inflate(context, R.layout.view_banner_image, null);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any exception in the click, such as a null open URL, is only printed, and the
				// tap then does nothing.
				try {
					if(shareModels!=null&&shareModels.size()>0) {
						// The share model is chosen modulo the share-model count, not the URL
						// count; for example, page 7 with 3 models uses model 1.
						ShareModel shareModel=shareModels.get(position%shareModels.size());
						if(shareModel.getOpenUrl().equals("activities://LeaseProductList")){
							if(activity!=null){
								StringUtil.skipCBYShareAPP(activity);
							}
						}else{
							Intent intent = new Intent(context,BannerSecondActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("shareModel", shareModel);
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The banner activity starts only when both the open URL and the share
							// URL are non-empty; otherwise the tap has no effect.
							if(!TextUtils.isEmpty(shareModel.getOpenUrl())&&!TextUtils.isEmpty(shareModel.getShareUrl())) {
								context.startActivity(intent);
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (listener == null) {
					return false;
				}
				// ACTION_DOWN reports false, while UP, CANCEL and BUTTON_PRESS report true.
				// Returning false leaves the event unconsumed, so the click listener still works.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						listener.onTouch(false);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_BUTTON_PRESS:
					case MotionEvent.ACTION_UP:
						listener.onTouch(true);
				}
				return false;
			}
		});
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (listener != null) {
					// Gaining focus reports false and losing it reports true.
					listener.onTouch(!hasFocus);
				}
			}
		});

		ImageView imageView = (ImageView) v.findViewById(R.id.item_imageview);
		ImageLoader.getInstance().displayImage(urls.get(position % urls.size()), imageView, VolleyUtil.iconOptions);
		container.addView(v);
		return v;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		// instantiateItem returns the page view itself as its key, which is why isViewFromObject
		// compares by identity and this cast holds.
		container.removeView((View) object);
	}
}
