/*
 * Shows notification rows in one of three modes chosen by index: 0 for reply messages, 1 for
 * private letters, 2 for system notices. index starts at 0, so the adapter acts in reply mode
 * until setIndex is called. getView fills a new or recycled row through the cached viewHolder,
 * renders HTML content with HtmlImageGetter and MyTagHandler, and attaches click handlers. Those
 * handlers start ReplayActivity, SendLetterActivity, TopicDetialActivity or UserInfoActivity with
 * ids taken from the bound MyNotification.
 */
package com.ralsazo.jfinalbbs.demo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.jfinalbbs.api.entity.MyNotification;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.HtmlImageGetter;
import com.ralsazo.jfinalbbs.demo.util.HtmlImageUtils;
import com.ralsazo.jfinalbbs.demo.util.MyTagHandler;
import com.ralsazo.jfinalbbs.demo.view.activity.ReplayActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.SendLetterActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.UserInfoActivity;

import java.util.List;

public class MyNotificationAdapter  extends BaseAdapter{
	private Activity context;
	private List<MyNotification> myNotifications;
	/**
	 * Selects the mode for every row; getView reads it while binding, and MyOnClickListener reads
	 * it again when a click happens.
	 */
	private int index;
	public MyNotificationAdapter(Activity context,
			List<MyNotification> myNotifications) {
		super();
		this.context = context;
		this.myNotifications = myNotifications;

	}
	/**
	 * 
	 * @param index 0：回复消息，1：私信，2：系统消息（公告） 
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	@Override
	public int getCount() {
		return myNotifications.size();
	}

	@Override
	public Object getItem(int position) {
		return myNotifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder holder=new viewHolder();
			convertView = View.inflate(context, R.layout.f_item_notification,
					null);
			holder.ivAvatar=(CircleImageView) convertView.findViewById(R.id.ivImage_itemnotification);
			holder.ivRepaly=(ImageView) convertView.findViewById(R.id.ivReplay_itemnotification);
			holder.tvRepaly=(TextView) convertView.findViewById(R.id.tvReplay_itemnotification);
			holder.tvName=(TextView) convertView.findViewById(R.id.tvName_itemnotification);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tvTime_itemnotification);
			holder.tvContent=(TextView) convertView.findViewById(R.id.tvContent__itemnotification);
			holder.tvQuoteContent=(TextView) convertView.findViewById(R.id.tvQuoteContent__itemnotification);
			convertView.setTag(holder);
		
		}
		viewHolder holder=(viewHolder) convertView.getTag();
		//加载数据
		final MyNotification myNotification=myNotifications.get(position);
	
		// Both fallback images are set on every bind before any URL; an empty or null avatar URL
		// skips the image loader and shows default_avatar directly.
		holder.ivAvatar.setDefaultImageResId(R.drawable.default_avatar);
		holder.ivAvatar.setErrorImageResId(R.drawable.default_avatar);
		if(!TextUtils.isEmpty(myNotification.getAvatar())){
			holder.ivAvatar.setImageUrl(myNotification.getAvatar(), RequestManager.getImageLoader());
		}else {
			holder.ivAvatar.setImageResource(R.drawable.default_avatar);
		}
		
		
		// System notices show the sender id in the name slot. Other modes cut the nickname to 10
		// characters, so a 12-character nickname shows its first 10 plus "...", and one of exactly
		// 10 shows unchanged.
		if (index==2) {
			holder.tvName.setText(myNotification.getFrom_author_id());
		}else {
			if (myNotification.getNickname().length()>10) {
				holder.tvName.setText(myNotification.getNickname().subSequence(0, 10)+"...");
			}else {
				holder.tvName.setText(myNotification.getNickname());
			}
		}
			
		holder.tvTime.setText(myNotification.getIn_time());
		//加载私信和回复消息的内容
		String text=HtmlImageUtils.HtmlImageLinefeed(myNotification.getContent());

	    Drawable defaultDrawable = context.getResources().getDrawable(R.mipmap.f_defaultimage);
	    MyTagHandler myTagHandler = new MyTagHandler(context);
	    // 传入HtmlImageGetter和TagHandler
	    Spanned sp = Html.fromHtml(text, new HtmlImageGetter(holder.tvContent, defaultDrawable), myTagHandler);
	    // The auto-link mask is applied when setText runs, so clearing it first keeps the spans
	    // built by Html.fromHtml. Restoring Linkify.ALL afterwards only affects later setText
	    // calls, such as the plain message set below for modes 1 and 2.
	    holder.tvContent.setAutoLinkMask(0);
	    holder.tvContent.setText(sp);
	    
	    // 必须设置MovementMethod，使内置链接可以响应
	    holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
	    holder.tvContent.setAutoLinkMask(Linkify.ALL);
	  //私信和系统消息直接显示消息内容
		if (index==1) {
			holder.tvContent.setText(myNotification.getMessage());
			holder.tvQuoteContent.setVisibility(View.GONE);
		}else if(index==2){
			holder.tvContent.setText(myNotification.getMessage());
			// An empty or null title hides the quote line; otherwise the title follows the prefix.
			if (TextUtils.isEmpty(myNotification.getTitle())) {
				holder.tvQuoteContent.setVisibility(View.GONE);
			}else {
				holder.tvQuoteContent.setVisibility(View.VISIBLE);
				holder.tvQuoteContent.setText("我的帖子: " + myNotification.getTitle());
			}
			
		}else {
			// Reply notifications always show the quote line. If the message equals "引用了你的回复"
			// exactly, the line shows the quoted content. Otherwise it shows the topic title.
			holder.tvQuoteContent.setVisibility(View.VISIBLE);
			// The quoted content goes through the same line-break handling and HTML parsing as the
			// main content, with an HtmlImageGetter given tvQuoteContent instead of tvContent.
			if (myNotification.getMessage().equals("引用了你的回复")) {
				String quote_content=HtmlImageUtils.HtmlImageLinefeed(myNotification.getQuote_content());
			    Drawable d = context.getResources().getDrawable(R.mipmap.f_defaultimage);
			    MyTagHandler mth = new MyTagHandler(context);
			    // 传入HtmlImageGetter和TagHandler
			    Spanned sq = Html.fromHtml(quote_content, new HtmlImageGetter(holder.tvQuoteContent, d), mth);
			    holder.tvQuoteContent.setText(sq);
			    // 必须设置MovementMethod，使内置链接可以响应
			    holder.tvQuoteContent.setMovementMethod(LinkMovementMethod.getInstance());
				
			}else {
				holder.tvQuoteContent.setText("回复了我的帖子: " + myNotification.getTitle());
			}
		}
		
		// The reply button shows for modes 0 and 1 with a different image and target each, and is
		// hidden for system notices. Mode 0 opens ReplayActivity with the topic id as "tid" and
		// the reply id as "replyid"; mode 1 opens SendLetterActivity with the sender id as
		// "from_author_id".
		if (index!=2) {
			holder.ivRepaly.setVisibility(View.VISIBLE);
			holder.tvRepaly.setVisibility(View.VISIBLE);
			//回复消息和私信的按钮图片不同
			if (index==0) {
				holder.ivRepaly.setImageResource(R.mipmap.f_setmessage);
				//点击回复按钮
				holder.ivRepaly.setOnClickListener(new  OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context, ReplayActivity.class);
						intent.putExtra("tid", myNotification.getTid());
						intent.putExtra("replyid", myNotification.getRid());
						context.startActivity(intent);
						
					}
				});
			}else if (index==1) {
				holder.ivRepaly.setImageResource(R.mipmap.f_replymessage);
				//点击回复按钮
				holder.ivRepaly.setOnClickListener(new  OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,SendLetterActivity.class);
						intent.putExtra("from_author_id", myNotification.getFrom_author_id());
						context.startActivity(intent);
						
					}
				});
			}
		}else {
			holder.ivRepaly.setVisibility(View.GONE);
			holder.tvRepaly.setVisibility(View.GONE);
		}
		
		
		
		//是私信和回复消息 有两个点击事件，个人资料和跳转到帖子
		holder.ivAvatar.setOnClickListener(new MyOnClickListener(myNotification));
		holder.tvName.setOnClickListener(new MyOnClickListener(myNotification));
		holder.tvTime.setOnClickListener(new MyOnClickListener(myNotification));
		// Content clicks depend on mode: mode 0 uses the shared MyOnClickListener, mode 1 opens
		// SendLetterActivity for the sender, and mode 2 sets no content listener here.
		if (index==0) {
			holder.tvContent.setOnClickListener(new MyOnClickListener(myNotification));
		}else if (index==1) {
			holder.tvContent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,SendLetterActivity.class);
					intent.putExtra("from_author_id",myNotification.getFrom_author_id());
					context.startActivity(intent);
				}
			});
			
			
		}
		holder.tvQuoteContent.setOnClickListener(new MyOnClickListener(myNotification));
		return convertView;
	}
	
	
	

	/**
	 * Holds the row's views in its tag, so findViewById runs only when a row is first inflated.
	 */
	class viewHolder {
		CircleImageView ivAvatar;
		ImageView ivRepaly;
		TextView tvRepaly;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		TextView tvQuoteContent;
	}
	
	/**
	 * Opens the topic for mode 0, passing the topic id as "tid", and the author's profile for mode
	 * 1, passing the author id as "id"; in mode 2 a click does nothing. It keeps the notification
	 * given at creation, and getView makes new listeners on each bind, so a recycled row acts on
	 * its current item.
	 */
	private class MyOnClickListener implements OnClickListener{
		private MyNotification myNotification;
		
		public MyOnClickListener(MyNotification myNotification) {
			super();
			this.myNotification = myNotification;
		}

		@Override
		public void onClick(View v) {
			// index comes from the enclosing adapter at click time, not from the moment the row
			// was bound.
			if (index==0) {
				Intent intent=new Intent(context,TopicDetialActivity.class);
				intent.putExtra("tid", myNotification.getTid());
				context.startActivity(intent);
			}else if (index==1) {
				Intent intent=new Intent(context,UserInfoActivity.class);
				intent.putExtra("id", myNotification.getAuthor_id());
				context.startActivity(intent);
			}
		}
		
	}
	

	
}
