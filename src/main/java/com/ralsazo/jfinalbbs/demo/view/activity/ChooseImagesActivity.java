/*
 * Opens the gallery picker and, when it returns, appends the chosen paths to the static filePaths
 * list of ReplayActivity or NewTopicActivity, chosen by FROM, then closes itself.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsazo.muiselimg.utils.ToolUtils;

import java.util.List;

/**
 * 从图库选图：交给图库选图界面选取至多 MAX_IMAGE_SIZE 张，
 * 选中的路径追加到调用界面（FROM）的 filePaths
 */
public class ChooseImagesActivity extends BaseActivity {
	private int maxSize;
	private List<String> filePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 4 when the caller passes no limit.
		maxSize = getIntent().getIntExtra("MAX_IMAGE_SIZE", 4);
		filePaths = "ReplayActivity".equals(getIntent().getStringExtra("FROM")) ? ReplayActivity.filePaths : NewTopicActivity.filePaths;
		// Only on first creation, so a recreated activity does not open the picker again.
		if (savedInstanceState == null) {
			ToolUtils.selectFromGallery(this, maxSize);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			List<String> paths = ToolUtils.String4List(data.getStringExtra(ToolUtils.key));
			int added = 0;
			for (String path : paths) {
				// Skips empty paths and ones already in the list, and adds at most maxSize new
				// ones on top of what the list already holds.
				if (!TextUtils.isEmpty(path) && added < maxSize && !filePaths.contains(path)) {
					filePaths.add(path);
					added++;
				}
			}
		}
		// Finishes on cancel and empty results too.
		finish();
	}
}
