package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsazo.muiselimg.activity.ImageZoomActivity;
import com.ralsazo.muiselimg.utils.ToolUtils;

import java.util.List;

/**
 * 查看调用界面（FROM）已选的图片：交给大图浏览界面，从 EXTRA_CURRENT_IMG_POSITION 开始，
 * 在那里删掉的图片也从 filePaths 中去掉
 */
public class ImageZoomInActivity extends BaseActivity {
	private List<String> filePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filePaths = "ReplayActivity".equals(getIntent().getStringExtra("FROM")) ? ReplayActivity.filePaths : NewTopicActivity.filePaths;
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, ImageZoomActivity.class);
			intent.putExtra(ToolUtils.key, TextUtils.join(";", filePaths));
			intent.putExtra("EXTRA_CURRENT_IMG_POSITION", getIntent().getIntExtra("EXTRA_CURRENT_IMG_POSITION", 0));
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.hasExtra("isSelected")) {
			List<String> remaining = ToolUtils.String4List(data.getStringExtra(ToolUtils.key));
			filePaths.clear();
			for (String path : remaining) {
				if (!TextUtils.isEmpty(path)) {
					filePaths.add(path);
				}
			}
		}
		finish();
	}
}
