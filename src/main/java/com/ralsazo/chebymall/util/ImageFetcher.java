/*
 * Queries the device's external image store on each call and groups the rows into albums keyed by
 * bucket id. The process-wide singleton keeps only the application context, so it does not hold on
 * to an activity. Rows come newest-modified first, and the LinkedHashMap keeps albums in the order
 * their newest image appears, so album order and image order both follow recency.
 */
package com.ralsazo.chebymall.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ralsazo.chebymall.model.ImageBucket;
import com.ralsazo.chebymall.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取相册图片，按相册（bucket）分组
 */
public class ImageFetcher {
    private static ImageFetcher instance;
    private Context mContext;

    private ImageFetcher(Context context) {
        mContext = context;
    }

    public static synchronized ImageFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new ImageFetcher(context.getApplicationContext());
        }
        return instance;
    }

    /** 所有相册及其图片，新图在前 */
    public List<ImageBucket> getImagesBucketList() {
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            // The column indexes 0 to 3 read below follow the order of the columns array, so
            // reordering that array would misread fields.
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(2);
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    // The album name is taken only from the first row seen for each bucket.
                    bucket.bucketName = cursor.getString(3);
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.sourcePath = cursor.getString(1);
                // No separate thumbnail is queried, so the thumbnail path is the full image path.
                item.thumbnailPath = item.sourcePath;
                bucket.imageList.add(item);
                bucket.count++;
            }
        } catch (Exception e) {
            // A failed query, such as a SecurityException without storage permission, is logged
            // and returns the albums collected so far, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }
}
