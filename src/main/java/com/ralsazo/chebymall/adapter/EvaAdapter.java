/*
 * Renders product reviews: nickname, date, text, up to four photo thumbnails and a row of five
 * stars for the grade. The photo urls come from one semicolon-separated string, and each shown
 * thumbnail opens ViewPagerActivity at its own index with the full url array. Images load through
 * one BitmapUtils via getBitmap, which prefers a file in a cache directory on external storage.
 * Because rows are recycled through a ViewHolder, every bind resets thumbnail visibility,
 * clickability and the star views.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.ViewPagerActivity;
import com.ralsazo.chebymall.model.EvaItem;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;

public class EvaAdapter extends BaseAdapter {
	Context context;
	ArrayList<EvaItem> evaList;
	BitmapUtils bitmapUtils;
	/**
	 * Cache directory on external storage; getBitmap looks up cached files under this path.
	 */
	String cachePath;
	
	public EvaAdapter(Context c, ArrayList<EvaItem> evaList) {
		super();
		this.context = c;
		this.evaList = evaList;
		bitmapUtils = new BitmapUtils(context);
		cachePath = Environment.getExternalStorageDirectory() + "/chebymall/cacheFileDir";
	}

	@Override
	public int getCount() {
		return evaList.size();
	}

	@Override
	public Object getItem(int position) {
		return evaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EvaItem ei = evaList.get(position);
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_show_evaluate, null);
			vh.nickName = (TextView) convertView.findViewById(R.id.nickName);
			vh.evaluateDate = (TextView) convertView.findViewById(R.id.evaluateDate);
			vh.evaluateContent = (TextView) convertView.findViewById(R.id.evaluateContent);
			vh.evaImage = (LinearLayout) convertView.findViewById(R.id.ll_eva_image);
			vh.iv_eva_0 = (ImageView) convertView.findViewById(R.id.iv_eva_0);
			vh.iv_eva_1 = (ImageView) convertView.findViewById(R.id.iv_eva_1);
			vh.iv_eva_2 = (ImageView) convertView.findViewById(R.id.iv_eva_2);
			vh.iv_eva_3 = (ImageView) convertView.findViewById(R.id.iv_eva_3);
			vh.evaluateGrade = (LinearLayout) convertView.findViewById(R.id.evaluateGrade);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.nickName.setText(ei.getNickName());
		vh.evaluateDate.setText(ei.getEvaluateDate());
		vh.evaluateContent.setText(ei.getEvaluateContent());
		
		String url = ei.getImageId();
		// An empty string means the review has no photos, so the whole photo strip is hidden. A
		// null value would throw here.
		if(url.equals("")){
			vh.evaImage.setVisibility(View.GONE);
		}else{
			vh.evaImage.setVisibility(View.VISIBLE);
			// For example, "a.jpg;b.jpg" gives two urls, so only thumbnails 0 and 1 are shown.
			// String.split drops trailing empty entries.
			final String[]  urls = url.split(";");
			
			// A listener is set on all four thumbnails whatever the url count. Each one passes its
			// fixed index so the pager opens on the tapped photo.
			vh.iv_eva_0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ViewPagerActivity.class);
					i.putExtra("position", 0);
					i.putExtra("urls", urls);
					context.startActivity(i);
				}
			});
			
			vh.iv_eva_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ViewPagerActivity.class);
					i.putExtra("position", 1);
					i.putExtra("urls", urls);
					context.startActivity(i);
				}
			});
			
			vh.iv_eva_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ViewPagerActivity.class);
					i.putExtra("position", 2);
					i.putExtra("urls", urls);
					context.startActivity(i);
				}
			});
			
			vh.iv_eva_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ViewPagerActivity.class);
					i.putExtra("position", 3);
					i.putExtra("urls", urls);
					context.startActivity(i);
				}
			});
			
			// setOnClickListener marks a view clickable, so this reset has to come after the
			// listeners. It also clears state left over from a recycled row before the loop turns
			// on only the thumbnails that have urls.
			vh.iv_eva_0.setVisibility(View.GONE);
			vh.iv_eva_1.setVisibility(View.GONE);
			vh.iv_eva_2.setVisibility(View.GONE);
			vh.iv_eva_3.setVisibility(View.GONE);
			vh.iv_eva_0.setClickable(false);
			vh.iv_eva_1.setClickable(false);
			vh.iv_eva_2.setClickable(false);
			vh.iv_eva_3.setClickable(false);
			
			// Index j fills thumbnail j. Any index from 3 up falls to the last branch, which loads
			// urls[3] into the fourth thumbnail.
			for(int j = 0; j< urls.length; j++){
				if(j == 0){
					getBitmap(vh.iv_eva_0, urls[0]);
					vh.iv_eva_0.setClickable(true);
					vh.iv_eva_0.setVisibility(View.VISIBLE);
				}else if(j == 1){
					getBitmap(vh.iv_eva_1, urls[1]);
					vh.iv_eva_1.setClickable(true);
					vh.iv_eva_1.setVisibility(View.VISIBLE);
				}else if(j == 2){
					getBitmap(vh.iv_eva_2, urls[2]);
					vh.iv_eva_2.setClickable(true);
					vh.iv_eva_2.setVisibility(View.VISIBLE);
				}else{
					getBitmap(vh.iv_eva_3, urls[3]);
					vh.iv_eva_3.setClickable(true);
					vh.iv_eva_3.setVisibility(View.VISIBLE);
				}
			}
			
			
		}
		int evaluateGrade = ei.getEvaluateGrade();
		// The star layout is recycled with the row, so its old stars are removed before new ones
		// are added.
		vh.evaluateGrade.removeAllViews();
		int j = 0;
		// Converts 10dp to pixels for the current display. At density 2.0 that gives 20 pixels for
		// each side of a star.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height); 
		params.setMargins(10, 0, 0, 0);
		// The grade sets how many red stars are drawn, and the next loop fills the row with gray
		// stars up to five. A grade of 3 gives 3 red and 2 gray stars. A grade of 0 or less gives
		// five gray stars. A grade above 5 gives more than five red stars and no gray ones. Only
		// the first star gets a left margin of 10 raw pixels.
		while(j < evaluateGrade){
			ImageView imageView = new ImageView(context);
			params = new LinearLayout.LayoutParams(width, height);
			if(j != 0){
				params.setMargins(0, 0, 0, 0);
			}else{
				params.setMargins(10, 0, 0, 0);
			}
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.mipmap.red_star);  
			vh.evaluateGrade.addView(imageView);
			j++;
		}
		
		while(j < 5){
			ImageView imageView = new ImageView(context);
			params = new LinearLayout.LayoutParams(width, height);
			params.setMargins(j == 0 ? 10 : 0, 0, 0, 0);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.mipmap.gray_star);  
			vh.evaluateGrade.addView(imageView);
			j++;
		}
		
		
		
		return convertView;
	}
	
	class ViewHolder{
		TextView nickName;
		TextView evaluateDate;
		TextView evaluateContent;
		LinearLayout evaluateGrade;
		LinearLayout evaImage;
		ImageView iv_eva_0;
		ImageView iv_eva_1;
		ImageView iv_eva_2;
		ImageView iv_eva_3;
	}
	
	/**
	 * Shows url in v, preferring the file under cachePath named by the url itself. The file-name
	 * generator on the shared BitmapUtils names each request by its own url, with any cachePath
	 * prefix removed.
	 */
	public void getBitmap(View v, String url){
		bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
			@Override
			public String generate(String arg0) {
				String prefix = cachePath + "/";
				return arg0.startsWith(prefix) ? arg0.substring(prefix.length()) : arg0;
			}
		});
		File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/" +url);
		// A null result means no file exists under the cache key, so the plain url is handed to
		// BitmapUtils as it is.
		if(bitmapFileFromDiskCache == null){
			bitmapUtils.display(v, url);
		}else{
			bitmapUtils.display(v, cachePath + "/" +url);
		}
	}
}
