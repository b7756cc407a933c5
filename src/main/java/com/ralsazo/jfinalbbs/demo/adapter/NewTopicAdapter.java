/*
 * Binds Topic objects to f_item_topic_new rows with avatar, author, title, up to three preview
 * images, badges, time and counters. The constructor derives three image max heights from the
 * screen width once. getView reuses rows through their viewHolder tag and picks an image layout
 * from the size of the image list. seenTopicsId is kept as the caller's list and checked on each
 * bind, so ids the caller adds later gray out those titles on the next redraw.
 */
package com.ralsazo.jfinalbbs.demo.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class NewTopicAdapter extends BaseAdapter {
	private Activity context;
	private List<Topic> topics;
	/**
	 * Stays null when the adapter is built with a null context, and each display call checks for
	 * that, so images are then skipped.
	 */
	BitmapUtils bitmapUtils;
	private List<String> seenTopicsId;//已读贴子的id
	int widthPx,heightOneImg,heightTwoImg,heightThreeImg;

	public NewTopicAdapter(Activity context, List<Topic> topics,List<String> seenTopicsId) {
		super();
		this.context = context;
		this.topics = topics;
		this.seenTopicsId=seenTopicsId;
		// With a null context all three heights keep their default of 0.
		if (context!=null) {
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.mipmap.f_defaultimage);
			bitmapUtils.configDefaultLoadFailedImage(R.mipmap.f_defaultimage);
			widthPx=Tools.getScreenWidth(context);//手机屏幕的宽度 像素
			// Integer arithmetic, multiplying before dividing: at a width of 1080 px one image
			// gets (1080-40)*4/7 = 594, two get (1080-60)*3/8 = 382, and three or more get
			// (1080-80)/4 = 250.
			heightOneImg=(widthPx-40)*4/7;
			heightTwoImg=(widthPx-60)*3/8;
			heightThreeImg=(widthPx-80)/4;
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
			view = View.inflate(context, R.layout.f_item_topic_new,
					null);
			viewHolder holder=new viewHolder();
			holder.tvTitle=(TextView) view.findViewById(R.id.tvTitle);
			holder.tvAuthor=(TextView) view.findViewById(R.id.tvAuthor);
			holder.tvTupianshu=(TextView) view.findViewById(R.id.tvTupianshu);
			holder.tvJing=(TextView) view.findViewById(R.id.tvJing);
			holder.tvZhiding=(TextView) view.findViewById(R.id.tvZhiding);
			holder.tvTime=(TextView) view.findViewById(R.id.tvTime);
			holder.tv_liulanshu=(TextView) view.findViewById(R.id.tv_liulanshu);
			holder.tv_dianzanshu=(TextView) view.findViewById(R.id.tv_dianzanshu);
			holder.tv_pinglunshu=(TextView) view.findViewById(R.id.tv_pinglunshu);
			holder.ivAvatar=(CircleImageView) view.findViewById(R.id.ivAvatar);
			holder.rlImages=(RelativeLayout) view.findViewById(R.id.rlImages);
			holder.llTupianshu=(LinearLayout) view.findViewById(R.id.llTupianshu);
			holder.iv1=(ImageView) view.findViewById(R.id.iv1);
			holder.iv2=(ImageView) view.findViewById(R.id.iv2);
			holder.iv3=(ImageView) view.findViewById(R.id.iv3);
			holder.iv_dianzanshu=(ImageView) view.findViewById(R.id.iv_dianzanshu);
			view.setTag(holder);
		}
		viewHolder holder=(viewHolder) view.getTag();
		final Topic topic = topics.get(position);
		holder.ivAvatar.setImageUrl(topic.getAvatar(),RequestManager.getImageLoader());
		holder.tvAuthor.setText(topic.getNickname());
		holder.tvTitle.setText(topic.getTitle());
		// The color is set on every bind, not only for new rows, because a recycled row may still
		// carry the gray of a topic seen earlier.
		if (seenTopicsId.contains(topic.getId())) {
			holder.tvTitle.setTextColor(Color.GRAY);//浏览过了，标题变灰
		}else {
			holder.tvTitle.setTextColor(Color.BLACK);//默认
		}
		
		//设置帖子的图片
		if (topic.getImageList()!=null&&topic.getImageList().size()>0) {
			holder.rlImages.setVisibility(View.VISIBLE);
			if (topic.getImageList().size() == 1) {
				holder.llTupianshu.setVisibility(View.GONE);
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.GONE);
				holder.iv3.setVisibility(View.GONE);
			
				holder.iv1.setMaxHeight(heightOneImg);
				if (bitmapUtils!=null) {
					bitmapUtils.display(holder.iv1, topic.getImageList().get(0));
				}
			}else if (topic.getImageList().size() == 2) {
				holder.llTupianshu.setVisibility(View.GONE);
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.GONE);
				
				// getWidth reports the last layout pass, so on a row not yet laid out this logs 0.
				LogUtils.i("NewTopicAdapter","两张图每个图片宽度："+holder.iv1.getWidth());
				holder.iv1.setMaxHeight(heightTwoImg);
				holder.iv2.setMaxHeight(heightTwoImg);
			    
				if (bitmapUtils!=null) {
					bitmapUtils.display(holder.iv1, topic.getImageList().get(0));
				bitmapUtils.display(holder.iv2, topic.getImageList().get(1));
				}
			}else if (topic.getImageList().size() == 3) {
				holder.llTupianshu.setVisibility(View.GONE);
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				
				LogUtils.i("NewTopicAdapter","三张图每个图片宽度："+holder.iv1.getWidth());
				holder.iv1.setMaxHeight(heightThreeImg);
				holder.iv2.setMaxHeight(heightThreeImg);
				holder.iv3.setMaxHeight(heightThreeImg);
				if (bitmapUtils!=null) {
					bitmapUtils.display(holder.iv1, topic.getImageList().get(0));
				bitmapUtils.display(holder.iv2, topic.getImageList().get(1));
				bitmapUtils.display(holder.iv3, topic.getImageList().get(2));
				}
			}else {
				holder.llTupianshu.setVisibility(View.VISIBLE);
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				holder.iv1.setMaxHeight(heightThreeImg);
				holder.iv2.setMaxHeight(heightThreeImg);
				holder.iv3.setMaxHeight(heightThreeImg);
				if (bitmapUtils!=null) {
					bitmapUtils.display(holder.iv1, topic.getImageList().get(0));
				bitmapUtils.display(holder.iv2, topic.getImageList().get(1));
				bitmapUtils.display(holder.iv3, topic.getImageList().get(2));
				}
			holder.tvTupianshu.setText(""+topic.getImageList().size());
			}
		}else {
			holder.rlImages.setVisibility(View.GONE);
		}
		
		//精华
		if (topic.getGood()==1) {
			holder.tvJing.setVisibility(View.VISIBLE);
		}else {
			holder.tvJing.setVisibility(View.GONE);
		}
		//置顶
		if (topic.getTop()==1) {
			holder.tvZhiding.setVisibility(View.VISIBLE);
		}else {
			holder.tvZhiding.setVisibility(View.GONE);
		}
		//时间
		if (TextUtils.isEmpty(topic.getDisplay_time())) {
			holder.tvTime.setText(topic.getIn_time());
		}else {
			holder.tvTime.setText(topic.getDisplay_time());
		}
		// Joining with an empty string turns the count into text, so setText is not handed an int,
		// which it would read as a string resource id.
		holder.tv_liulanshu.setText(""+topic.getView());
		// A voting topic needs a non-null activity id and a serial number that is neither empty
		// nor the text "null" in any letter case. It swaps the like icon for toupiao and shows the
		// ballot count instead of the vote count.
		if (topic.getActivit_id()!=null&&!TextUtils.isEmpty(topic.getSerial_number())&&!topic.getSerial_number().equalsIgnoreCase("null")) {
			holder.iv_dianzanshu.setImageResource(R.mipmap.toupiao);
			holder.tv_dianzanshu.setText(topic.getBallot_count());
		}else {
			holder.iv_dianzanshu.setImageResource(R.mipmap.f_dianzan);
			holder.tv_dianzanshu.setText(""+topic.getVote_count());
		}
		holder.tv_pinglunshu.setText(""+topic.getReply_count());
		return view;
	}
	
	/**
	 * 存放全部空间的类
	 * 
	 */
	class viewHolder {
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvTupianshu;
		TextView tvJing;
		TextView tvZhiding;
		TextView tvTime;
		TextView tv_liulanshu;
		TextView tv_dianzanshu;
		TextView tv_pinglunshu;
		CircleImageView ivAvatar;
		RelativeLayout rlImages;
		LinearLayout llTupianshu;
		ImageView iv1,iv2,iv3,iv_dianzanshu;
	}

}
