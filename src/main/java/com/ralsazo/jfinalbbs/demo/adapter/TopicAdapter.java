/*
 * Binds Topic objects to f_item_topic_normal rows: an HTML title with inline badge images, time,
 * counters and a preview image loaded through BitmapUtils. getView reuses rows through the
 * viewHolder tag and builds a fresh Html.ImageGetter on each bind to turn badge img sources into
 * drawables. Titles whose topic id is in seenTopicsId are drawn gray.
 */
package com.ralsazo.jfinalbbs.demo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.demo.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
	private Context context;
	private List<Topic> topics;
	BitmapUtils bitmapUtils;
	private List<String> seenTopicsId;//已读帖子的列表

	public TopicAdapter(Context context, List<Topic> topics,List<String> seenTopicsId) {
		super();
		this.context = context;
		this.topics = topics;
		this.seenTopicsId=seenTopicsId;
		// Only a load-failed image is configured; with a null context bitmapUtils stays null and
		// no preview image is loaded.
		if (context!=null) {
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadFailedImage(R.mipmap.f_defaultimage);
		}
	
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(context, R.layout.f_item_topic_normal,
					null);
			viewHolder holder=new viewHolder();
			holder.tvTitle=(TextView) view.findViewById(R.id.tvTitle_itemtopic);
			holder.tvTime=(TextView) view.findViewById(R.id.tv_time);
			holder.tv_liulanshu=(TextView) view.findViewById(R.id.tv_liulanshu);
			holder.tv_dianzanshu=(TextView) view.findViewById(R.id.tv_dianzanshu);
			holder.tv_pinglunshu=(TextView) view.findViewById(R.id.tv_pinglunshu);
			holder.iv_showDemo=(ImageView) view.findViewById(R.id.iv_showDemo);
			holder.iv_dianzanshu=(ImageView) view.findViewById(R.id.iv_dianzanshu);
			view.setTag(holder);
		}
		viewHolder holder=(viewHolder) view.getTag();
		final Topic topic = topics.get(position);
		// 存放HTML资源的地方
		 final Html.ImageGetter imgGetter = new Html.ImageGetter() {
		 @Override
		 public Drawable getDrawable(String source) {
		 Drawable drawable = null;
		 Resources resources = context.getResources();
		 // "jingxuan" maps to its own drawable; any other source, including "zhiding" and any img
		 // tag inside the title text, gets the zhiding drawable.
		 if(source.equals("jingxuan")){
		 drawable = resources.getDrawable(R.drawable.jingxuan);
		 }else{
		 drawable = resources.getDrawable(R.drawable.zhiding);
		 }
		 // Draws the badge at a third of its size, shifted 5 px right: a 90x45 image gets left 5,
		 // right 30, bottom 15, so it is 25 px wide.
		 drawable.setBounds(5, 0, drawable.getIntrinsicWidth()/3,
		 drawable.getIntrinsicHeight()/3);
		 return drawable;
		 }
		 };

		String titleModify=topic.getTitle();

		// Each badge is prepended as an img tag, and the top badge goes on last, so a topic with
		// both shows zhiding, then jingxuan, then the title. The title is parsed as HTML with
		// them, so markup inside it is interpreted.
		if(topic.getGood()==1){
		titleModify = "<img src=\"jingxuan\"/>"+titleModify;
		}
		if(topic.getTop()==1){
		titleModify = "<img src=\"zhiding\"/>"+titleModify;
		}

		Spanned sp =  Html.fromHtml(titleModify, imgGetter,null);
		holder.tvTitle.setText(sp);
		if (seenTopicsId.contains(topic.getId())) {
			holder.tvTitle.setTextColor(Color.GRAY);//浏览过了，标题变灰
		}else {
			holder.tvTitle.setTextColor(Color.BLACK);//默认
		}
		
		if (TextUtils.isEmpty(topic.getDisplay_time())) {
			holder.tvTime.setText(topic.getIn_time());
		}else {
			holder.tvTime.setText(topic.getDisplay_time());
		}
		holder.tv_liulanshu.setText(""+topic.getView());
		// The same voting rule as in NewTopicAdapter picks between the ballot count with the
		// toupiao icon and the vote count with the like icon.
		if (topic.getActivit_id()!=null && !TextUtils.isEmpty(topic.getSerial_number())&&!topic.getSerial_number().equalsIgnoreCase("null")) {
			holder.iv_dianzanshu.setImageResource(R.mipmap.toupiao);
			holder.tv_dianzanshu.setText(topic.getBallot_count());
		}else {
			holder.iv_dianzanshu.setImageResource(R.mipmap.f_dianzan);
			holder.tv_dianzanshu.setText(""+topic.getVote_count());
		}
		holder.tv_pinglunshu.setText(""+topic.getReply_count());
		// With a null context no loader exists, so a recycled row keeps the image it already
		// showed.
		if (bitmapUtils!=null) {
			bitmapUtils.display(holder.iv_showDemo, topic.getImageurl());
		}
		
		return view;
	}
	
	/**
	 * 存放全部空间的类
	 * 
	 */
	class viewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tv_liulanshu;
		TextView tv_dianzanshu;
		TextView tv_pinglunshu;
		ImageView iv_showDemo;
		ImageView iv_dianzanshu;
		
	}

}
