package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.HistoryDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MA1-16: the goods a user looked at (the product page keeps them in the app's own database). */
@RunWith(RobolectricTestRunner.class)
public class BrowsingHistoryJobsTest {

	/** What the product page stores of a page it showed. */
	private static void visited(String id, String title, String price) throws Exception {
		new HistoryDao(RuntimeEnvironment.getApplication(), new JSONObject().put("productId", id).put("title", title)
				.put("price", price).put("imageUrl", "http://img.example/product/" + id + ".png")
				.put("subtitle", "通用").put("sales", "10")).addHistory();
	}

	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.collection_title)).getText().toString();
	}

	// MA1-16: two visited goods show newest first; clearing empties the list and the database.
	@Test
	public void visitedGoodsShowNewestFirstAndClear() throws Exception {
		visited("20001", "17寸铝合金轮毂", "899.00");
		visited("30001", "205/55R16 静音轮胎", "459.00");
		BrowsingHistoryActivity screen = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview_history);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("205/55R16 静音轮胎", title(list, 0));
		assertEquals("17寸铝合金轮毂", title(list, 1));
		// A visited good holds no review figures: its row leaves out the words 评价 and 好评
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.collection_reviews).getVisibility());

		screen.clearHistory(null);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_history).getVisibility());
		assertTrue(new HistoryDao(screen).getAll().isEmpty());
	}

	// MA1-16: with nothing visited the empty view shows, and "go shopping" opens the main screen.
	@Test
	public void emptyHistoryLeadsBackToTheMall() {
		BrowsingHistoryActivity screen = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_history).getVisibility());
		screen.findViewById(R.id.goto_main).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("paymentResult", next.getStringExtra("source"));
	}
}
