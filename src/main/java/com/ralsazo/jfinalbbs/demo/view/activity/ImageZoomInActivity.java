/*
 * Pass-through screen: joins the selected paths of ReplayActivity or NewTopicActivity, chosen by
 * FROM, with ';', starts the zoom viewer with them and the start index, and finishes at once.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsazo.muiselimg.activity.ImageZoomActivity;
import com.ralsazo.muiselimg.utils.ToolUtils;

/**
 * 查看调用界面（FROM）已选的图片：交给大图浏览界面，从 EXTRA_CURRENT_IMG_POSITION 开始
 */
public class ImageZoomInActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, ImageZoomActivity.class);
		intent.putExtra(ToolUtils.key, TextUtils.join(";", "ReplayActivity".equals(getIntent().getStringExtra("FROM")) ? ReplayActivity.filePaths : NewTopicActivity.filePaths));
		// The start index falls back to 0 when the caller gives none.
		intent.putExtra("EXTRA_CURRENT_IMG_POSITION", getIntent().getIntExtra("EXTRA_CURRENT_IMG_POSITION", 0));
		startActivity(intent);
		finish();
	}
}
