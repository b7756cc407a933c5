/*
 * Full-screen notice for a gold reward. It shows the passed text with an animation, plays a GIF
 * once, and closes itself after the GIF's total duration. The Handler is the only path to finish.
 * Both Glide callbacks post a message to it: at once on a load error, or after the summed frame
 * delays.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.ralsazo.jfinalbbs.demo.R;

public class GoldCollectActivity extends Activity {
	ImageView iv_gif;
	LinearLayout ll_gctext;
	TextView tv_gold_detail;
	String strGoldDetail;// 文本
	/**
	 * Any message finishes the activity, and its content is ignored.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// 动画播放完毕后关闭界面
			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_collect_activity);
		strGoldDetail = getIntent().getStringExtra("golddetail");
		if (TextUtils.isEmpty(strGoldDetail)){
			// Default text used when the caller passes no "golddetail" extra or an empty one.
			strGoldDetail = "金币增加";
		}
		iv_gif = (ImageView) findViewById(R.id.iv_gif);
		ll_gctext = (LinearLayout) findViewById(R.id.ll_gctext);
		tv_gold_detail = (TextView) findViewById(R.id.tv_gold_detail);
		// The text is parsed as HTML, so callers can pass markup such as bold or color tags.
		Spanned str = Html.fromHtml(strGoldDetail,null,null);
		tv_gold_detail.setText(str);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.gold_collect_text);
		ll_gctext.startAnimation(anim);
		// 播放一次gif，按各帧时长之和延时关闭
		Glide.with(this).load(R.drawable.gc).diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.listener(new RequestListener<Integer, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, Integer model,
							Target<GlideDrawable> target, boolean isFirstResource) {
						// A load error posts with no delay, so the screen closes right away.
						handler.sendEmptyMessageDelayed(0, 0);
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
							Integer model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						// The target below is built with a loop count of 1, so the GIF plays once,
						// matching the single pass of delays summed here.
						int time = 0;
						GifDrawable gd = (GifDrawable) resource;
						GifDecoder gifDecoder = gd.getDecoder();
						// Frame delays are in milliseconds; frames of 100, 100 and 200 give 400,
						// so the screen closes 400 ms after the image is ready.
						for (int i = 0; i < gd.getFrameCount(); i++) {
							time += gifDecoder.getDelay(i);
						}
						handler.sendEmptyMessageDelayed(0, time);
						// Returning false lets Glide still put the drawable into the target.
						return false;
					}
				}).into(new GlideDrawableImageViewTarget(iv_gif,1));
	}
}
