/*
 * Shows every image from all of ImageFetcher's buckets in one grid. The user toggles images up to
 * a cap taken from the MAX_IMAGE_SIZE extra, which defaults to 4. Selected source paths are kept
 * in tap order in selectedImgPaths, and the finish button's label shows the count against the cap.
 * On finish, the paths are appended to EvaluateActivity's static filePaths list and the activity
 * closes. The back and cancel buttons close the screen without adding anything.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.ImageGridAdapter;
import com.ralsazo.chebymall.model.ImageBucket;
import com.ralsazo.chebymall.model.ImageItem;
import com.ralsazo.chebymall.util.ImageFetcher;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.dataprocess.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageChooseActivity extends Activity {
	private List<ImageBucket> mBucketList = new ArrayList<ImageBucket>();
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private List<String> selectedImgPaths = new ArrayList<String>();
	private GridView mGridView;
	private ImageGridAdapter mAdapter;
	private Button mFinishBtn;
	private ImageFetcher mHelper;

	private static final int REQUEST_GALLERY = 0x2;
	private int availableSize; // 可以选取的张数

	private TextView titleMuddleText;
	private Button back;
	private Button title_right_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mui_act_image_choose);
		initView();
	}

	
	private void initView() {
		titleMuddleText=(TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("相册选取图片");
		
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(new MyOnClickListener());
		
		title_right_button=(Button) findViewById(R.id.title_right_button);
		title_right_button.setText("取消");
		title_right_button.setOnClickListener(new MyOnClickListener());
		
		mHelper = ImageFetcher.getInstance(getApplicationContext());

		availableSize = getIntent().getIntExtra(
				"MAX_IMAGE_SIZE", 4); // 可以选取的张数
		
		mBucketList = mHelper.getImagesBucketList();
		availableSize = getIntent().getIntExtra("MAX_IMAGE_SIZE",
				4); // 可以选取的张数

		mGridView = (GridView) findViewById(R.id.gridview);
		// Colour 0 is fully transparent, so a tap on a grid cell shows no highlight.
		mGridView.setSelector(new ColorDrawable(0)); // 设置gridview点击时的背景

		// The buckets are flattened into one list, so two buckets of 3 and 5 images give 8 grid
		// positions. Grid positions index straight into mDataList.
		mDataList.clear();
		for (int i = 0; i < mBucketList.size(); i++) {
			mDataList.addAll(mBucketList.get(i).imageList);
		}

		LogUtils.i("mDataList", "" + mDataList.size());
		// 默认给图片都赋值一个未选取状态
		for (int i = 0; i < mDataList.size(); i++) {
			// Clearing every flag keeps the items in step with selectedImgPaths, which always
			// starts empty.
			mDataList.get(i).setIsSelected(false);
		}

		mAdapter = new ImageGridAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mFinishBtn = (Button) findViewById(R.id.finish_btn);
		mFinishBtn.setText("完成(" + selectedImgPaths.size() + "/" + availableSize
				+ ")");
		mAdapter.notifyDataSetChanged();

		mFinishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent data = new Intent(ImageChooseActivity.this,
						(EvaluateActivity.class));
				LogUtils.i("EXTRA_IMAGE_LIST",
						selectedImgPaths.toString());
				LogUtils.i("EXTRA_IMAGE_LIST",
						EvaluateActivity.filePaths.toString());

				// 将所选图片路径传回评价页面
				for (int i = 0; i < selectedImgPaths.size(); i++) {
					// Paths are appended rather than replacing the list, so entries already in
					// filePaths stay, and nothing here limits its total length.
					EvaluateActivity.filePaths.add(selectedImgPaths.get(i));
				}
				LogUtils.i("EXTRA_IMAGE_LIST",
						EvaluateActivity.filePaths.toString());
				finish();
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageItem item = mDataList.get(position);

				if (item.isSelected) {
					item.isSelected = false;
					// Deselecting is always allowed. It removes the path by equality and frees a
					// slot under the cap.
					selectedImgPaths.remove(item.sourcePath);
				} else {
					// With a cap of 4 and 4 already selected, a fifth tap only shows the toast and
					// leaves both the item and the list unchanged.
					if (selectedImgPaths.size() >= availableSize) {
						StringUtil.showToast(getApplicationContext(), "最多选择"
								+ availableSize + "张图片");
						return;
					}
					item.isSelected = true;
					selectedImgPaths.add(item.sourcePath);
				}
				mFinishBtn.setText("完成(" + selectedImgPaths.size() + "/"
						+ availableSize + ")");
				// The adapter is redrawn so each cell reflects its item's changed isSelected flag.
				mAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * Shared by the back and cancel buttons. Both only close the screen, so any selection is
	 * dropped without being passed on.
	 */
	class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			finish();
		}
		
	}
}
