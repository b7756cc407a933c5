/*
 * Shows one image per row from a list of review images, loading each url through BitmapUtils. A
 * file already in the external-storage cache directory is used first.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.EvaImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;

public class EvaImageAdapter extends BaseAdapter {
	Context context;
	ArrayList<EvaImage> evaImageList;
	BitmapUtils bitmapUtils;
	String cachePath;
	
	public EvaImageAdapter(Context c, ArrayList<EvaImage> evaImageList) {
		super();
		this.context = c;
		this.evaImageList = evaImageList;
		bitmapUtils = new BitmapUtils(context);
		cachePath = Environment.getExternalStorageDirectory() + "/chebymall/cacheFileDir";
	}

	@Override
	public int getCount() {
		return evaImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return evaImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EvaImage image = evaImageList.get(position);
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.iv_eva_image, null);
			vh.iv_eva_image = (ImageView) convertView.findViewById(R.id.iv_eva_image);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// The row's image is reloaded on every bind, because a recycled ImageView still holds the
		// previous row's picture.
		getBitmap(vh.iv_eva_image, evaImageList.get(position).getUrl());
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv_eva_image;
	}
	
	/**
	 * Reinstalls the cache file-name generator on the shared BitmapUtils before each lookup, then
	 * checks for a cached file under cachePath plus the url. If there is none, it displays the url
	 * directly.
	 */
	public void getBitmap(View v, String url){
		bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
			@Override
			public String generate(String arg0) {
				// Removes the cache directory and its slash, so "<cachePath>/a.jpg" and "a.jpg"
				// map to the same cache name "a.jpg".
				return arg0.startsWith(cachePath + "/") ? arg0.substring(cachePath.length() + 1) : arg0;
			}
		});
		File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/" +url);
		if(bitmapFileFromDiskCache == null){
			bitmapUtils.display(v, url);
		}else{
			bitmapUtils.display(v, cachePath + "/" +url);
		}
	}
	
}
