package com.ralsazo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests read and open on the screens: a list's rows, a view's text, the "me" tab. */
public class Screens {

	/** The row shown for the list's item at position (after its headers), once the list is laid out. */
	public static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** The order list's row of this order number (orderNo_textview), or null while it shows none. */
	public static View order(ListView list, String orderNum) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView num = (TextView) v.findViewById(R.id.orderNo_textview);
			if (num != null && orderNum.equals(num.getText().toString())) {
				return v;
			}
		}
		return null;
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The screen c built with the intent's extras, as the app would start it. */
	public static <T extends Activity> T build(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	public static void type(Activity screen, int id, String s) {
		((EditText) screen.findViewById(id)).setText(s);
	}

	/** Whether the latest toast says s. */
	public static boolean toast(String s) {
		return s.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The app started, its "me" tab shown; what the start itself opened is dropped. */
	public static MainActivity meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// not the tab's
		}
		return main;
	}
}
