/*
 * Makes every image in rendered Html clickable once the document ends. The handler ignores every
 * tag except the closing html tag, then collects the sources of all ImageSpans in order. Each
 * image gets a ClickableSpan over the same range that opens an image viewer with all sources and
 * the tapped image's index.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * Html 的标签处理：文档结束时让其中的每张图片可点击，点击后打开大图浏览
 */
public class MyTagHandler implements Html.TagHandler {
	private Context context;

	public MyTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// 解析器把内容包在 html 标签里，它的结束标签最后到达
		if (opening || !"html".equalsIgnoreCase(tag)) {
			return;
		}
		ImageSpan[] images = output.getSpans(0, output.length(), ImageSpan.class);
		// One urls array is shared by all spans, so every click passes the full list plus its own
		// position.
		final String[] urls = new String[images.length];
		for (int i = 0; i < images.length; i++) {
			urls[i] = images[i].getSource();
		}
		for (int i = 0; i < images.length; i++) {
			final int position = i;
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					try {
						// The viewer class is looked up by name at click time; if it cannot be
						// found the stack trace is printed and nothing opens.
						Class<?> showBigImageActivity = Class.forName("com.ralsazo.chebymall.activity.ViewPagerActivity");
						Intent intent = new Intent(context, showBigImageActivity);
						intent.putExtra("urls", urls);
						intent.putExtra("position", position);
						context.startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}, output.getSpanStart(images[i]), output.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
