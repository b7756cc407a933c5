/*
 * Lists top-level categories from a JSONArray. Each row shows a name and a thumbnail and holds the
 * category id and banner url in text views, which the click handler reads back. selectedItem holds
 * the chosen category name; it starts as the first element's name, and rows whose name matches it
 * get a gray background. Tapping a row notifies the SortFragment, records the new selection and
 * loads that row's banner into the shared ImageView passed in. When row 0 is first inflated while
 * still selected, it also loads the banner and requests goods.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.fragment.SortFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstClassifyAdapter extends BaseAdapter {
	Context context;
	private JSONArray classify;
	/**
	 * Overwritten on every getView call with the element for the row being bound.
	 */
	private JSONObject item;
	private ImageView img_item;
	private String imgurl;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	public FirstClassifyAdapter(Context context,
			JSONArray classify,SortFragment fragment,ImageView img) {
		this.context = context;
		this.fragment=fragment;
		this.classify= classify;
		// Requires a non-empty array; on an empty one optJSONObject(0) returns null and this line
		// throws.
		selectedItem=classify.optJSONObject(0).optString("categoryName");
		this.img=img;
		
	}
	private ImageView img;
	private SortFragment fragment;
	@Override
	public int getCount() {
		return classify.length();

	}

	@Override
	public Object getItem(int position) {
		return classify.optJSONObject(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private String selectedItem;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 item = classify.optJSONObject(position);
		View firstClassify;
		if (convertView==null){
			firstClassify =LayoutInflater.from(context).inflate(R.layout.view_firstclassify, parent,false);
			// The listener is attached only when a row is inflated. It reads the name and url from
			// the row's own text views rather than capturing the position, so it stays correct
			// after the row is rebound.
			firstClassify.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fragment.onClickFirstClassify(v);
					TextView firstname = (TextView) v.findViewById(R.id.firstname);
					selectedItem=firstname.getText().toString();
					TextView firstimg = (TextView) v.findViewById(R.id.firstimg);
					imgurl=firstimg.getText().toString();
					ImageLoader.getInstance().displayImage(imgurl, img, options);
					
				}
			});
		}else{
			firstClassify =convertView;
		}
	TextView firstname = (TextView) firstClassify.findViewById(R.id.firstname);
	String fname=item.optString("categoryName");
	firstname.setText(fname);
	
	TextView firstId = (TextView) firstClassify.findViewById(R.id.firstid);
	firstId.setText(item.optString("categoryID"));
	TextView firstimg = (TextView) firstClassify.findViewById(R.id.firstimg);
	firstimg.setText(item.optString("singleUrl"));
	img_item = (ImageView) firstClassify.findViewById(R.id.img_item);
	ImageLoader.getInstance().displayImage(item.optString("ppdUrl"), img_item, options);
	// Row 0 loads its banner into the shared image on every bind while it is the selected one.
	if (position==0&&fname.equals(selectedItem)){
		ImageLoader.getInstance().displayImage(item.optString("singleUrl"), this.img, options);
	}
	// Selection is matched by name, so two categories with the same name are highlighted together.
	// Both colors are set because a recycled row may carry the other one.
	if (fname.equals(selectedItem)){
		firstClassify.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}else{
		firstClassify.setBackgroundColor(Color.parseColor("#ffffff"));
	}
	// Goods for the first category are requested when row 0 is freshly inflated while it is the
	// selected one: a measure pass that inflates row 0 anew must not choose it over a tapped row.
	if (convertView==null&&position==0&&fname.equals(selectedItem)){
		fragment.getGoodsByFirst(firstClassify);
	}
		return firstClassify;
	}
	

}
