/*
 * Overrides the picker's onSelected to append the chosen paths to a static list on
 * ConsultantProblemDetailCopyActivity and then close itself.
 */
package com.ralsazo.consult.activity;

import com.ralsazo.muiselimg.activity.ImageSelectActivity;

import java.util.List;

/**
 * 回答问题时选图：所选图片路径加入 ConsultantProblemDetailCopyActivity.filePaths，回到详情页后显示
 */
public class SelectImagesActivity extends ImageSelectActivity {

	@Override
	protected void onSelected(List<String> paths) {
		// Appends rather than replaces, so paths chosen earlier stay in the list.
		ConsultantProblemDetailCopyActivity.filePaths.addAll(paths);
		finish();
	}
}
