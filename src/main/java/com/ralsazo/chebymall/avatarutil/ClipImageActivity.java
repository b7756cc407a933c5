/*
 * Reads the image path from the path extra, decodes the image at reduced size, and cuts out the
 * centred square, which is both the preview and the saved result. OK writes that bitmap as a JPEG
 * to the cache directory and returns its absolute path with RESULT_OK. Cancel, a failed write or
 * an unreadable image returns RESULT_CANCELED.
 */
package com.ralsazo.chebymall.avatarutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralsazo.chebymall.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像裁剪：取图片中间的正方形（预览即结果），确定后存为文件，路径以 "crop_image" 返回
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {
    /**
     * The result is at most this many pixels per side; a smaller source keeps its own size.
     */
    private static final int CROP_SIZE = 400;// 输出边长
    private Bitmap clipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        findViewById(R.id.clip_cancel).setOnClickListener(this);
        findViewById(R.id.clip_ok).setOnClickListener(this);
        clipped = clip(getIntent().getStringExtra("path"));
        // A missing path or an image that cannot be decoded ends the activity at once, before any
        // preview is set.
        if (clipped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.clip_image)).setImageBitmap(clipped);
    }

    /** 读取图片（按需缩小）并裁出中间的正方形 */
    private Bitmap clip(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int side = Math.min(opts.outWidth, opts.outHeight);
        if (side <= 0) {
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Doubles the sample size while the halved side still reaches CROP_SIZE. For a 3000×2000
        // image the side is 2000: 1000≥400 gives 2, 500≥400 gives 4, and 250 stops the loop, so
        // the image decodes at 750×500.
        while (side / (opts.inSampleSize * 2) >= CROP_SIZE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        // Continuing the example, the 500×500 square is scaled to 400×400; a square of 400 or less
        // is returned unchanged.
        return size > CROP_SIZE ? Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true) : square;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_ok) {
            try {
                File file = new File(getCacheDir(), "crop_image.jpg");
                FileOutputStream out = new FileOutputStream(file);
                clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                Intent data = new Intent();
                data.putExtra("crop_image", file.getAbsolutePath());
                setResult(RESULT_OK, data);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
