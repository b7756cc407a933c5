/*
 * Lists every image path from the device media store in a grid and lets the user toggle up to a
 * limit of them, framing selected cells in red. The limit comes from the MAX_IMAGE_SIZE extra, the
 * finish button shows the running count, and tapping it returns the selection joined by ";" under
 * ToolUtils.key. selectedImgPaths and onSelected are protected so a subclass can read or replace
 * the result step.
 */
package com.ralsazo.muiselimg.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsazo.chat.R;
import com.ralsazo.muiselimg.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选：最多选 MAX_IMAGE_SIZE 张，完成后以 RESULT_OK 返回所选路径（ToolUtils.key，";"连接）
 */
public class ImageSelectActivity extends Activity {
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Kept in tap order, and the returned string follows this order.
	 */
	protected List<String> selectedImgPaths = new ArrayList<String>();
	private int availableSize;
	private Button finishBtn;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mui_image_select);
		// Defaults to 4 when the extra is missing.
		availableSize = getIntent().getIntExtra("MAX_IMAGE_SIZE", 4);
		// Runs before the adapter is built, so the grid has all paths from its first layout.
		loadImages();
		finishBtn = (Button) findViewById(R.id.finish_btn);
		// Must follow the findViewById above, since it writes the button text.
		showCount();
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelected(selectedImgPaths);
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gridview);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return imagePaths.size();
			}

			@Override
			public Object getItem(int position) {
				return imagePaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(ImageSelectActivity.this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
					// The 6px padding leaves a border where the background color shows, so red
					// reads as a frame.
					imageView.setPadding(6, 6, 6, 6);
				}
				String path = imagePaths.get(position);
				// 选中的图片加红框
				imageView.setBackgroundColor(selectedImgPaths.contains(path) ? Color.RED : Color.TRANSPARENT);
				ImageLoader.getInstance().displayImage("file://" + path, imageView, ToolUtils.options);
				return imageView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imagePaths.get(position);
				// Tapping a selected image removes it even at the limit; tapping a new one at the
				// limit shows a toast and changes nothing.
				if (selectedImgPaths.contains(path)) {
					selectedImgPaths.remove(path);
				} else if (selectedImgPaths.size() >= availableSize) {
					ToolUtils.showToast(getApplicationContext(), "最多选择" + availableSize + "张图片");
					return;
				} else {
					selectedImgPaths.add(path);
				}
				showCount();
				// Redraws every cell so the frames follow the selection.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 相册中的全部图片，最新的在前 */
	private void loadImages() {
		// Newest modified first; rows with an empty path are skipped, and a null cursor leaves the
		// grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path)) {
					imagePaths.add(path);
				}
			}
			cursor.close();
		}
	}

	private void showCount() {
		// e.g. two chosen out of four reads 完成(2/4).
		finishBtn.setText("完成(" + selectedImgPaths.size() + "/" + availableSize + ")");
	}

	/**
	 * 选图完成：返回所选路径
	 */
	protected void onSelected(List<String> paths) {
		Intent data = new Intent();
		// An empty selection returns an empty string, which ToolUtils.String4List turns back into
		// an empty list.
		data.putExtra(ToolUtils.key, TextUtils.join(";", paths));
		setResult(RESULT_OK, data);
		finish();
	}
}
