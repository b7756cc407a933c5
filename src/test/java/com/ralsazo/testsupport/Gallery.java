package com.ralsazo.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The device's picture gallery: one picture, at the path the test wrote. A test sets {@link #path}
 * and registers it with {@code Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY)}.
 */
public class Gallery extends ContentProvider {
	public static String path;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		cursor.addRow(new Object[] {path});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
