/*
 * Robolectric tests of the goods search against the local server. `search` opens
 * `SearchShowActivity` with a keyword extra. `row` lays the grid out so that its row views exist.
 * The first test polls until the results arrive and checks each row's name contains the keyword.
 * It then finds one good by name and checks that its click opens the detail screen with that
 * good's id. The second test shows that an unmatched keyword fills the grid with recommended
 * goods, changes the header and toasts.
 */
package com.ralsazo.chebymall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.SearchShowActivity;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MC-44: HttpVolleyChebyUtilsModify.sendGETRequest, as the goods search calls it (SearchActivity > SearchShowActivity). */
@RunWith(RobolectricTestRunner.class)
public class ModifiedGetJobsTest {

	/**
	 * Starts the results screen the way the search screen does, with the keyword in
	 * `searchKeyword`.
	 */
	private static SearchShowActivity search(String keyword) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchShowActivity.class).putExtra("searchKeyword", keyword);
		return Robolectric.buildActivity(SearchShowActivity.class, i).setup().get();
	}

	/**
	 * A `GridView` creates child views only after measure and layout. A fixed 1080 by 4000 exact
	 * size lays out the rows. `getChildAt` counts from the first visible position, so the adapter
	 * position is shifted by it.
	 */
	private static View row(GridView grid, int position) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 4000);
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	// MC-44 (MC-36: SearchShowAdapter rows): the keyword travels in the query, the reply's Chinese is decoded right, and a found good opens
	@Test
	public void searchSendsTheKeywordAndShowsTheGoodsFound() throws Exception {
		LocalServer.start();
		SearchShowActivity a = search("轮毂");
		GridView grid = (GridView) a.findViewById(R.id.list_search);
		// The request is asynchronous, so the test polls until at least two goods are in the
		// adapter.
		assertTrue(LocalServer.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertTrue(((TextView) row(grid, i).findViewById(R.id.hub_select_name)).getText().toString().contains("轮毂"));
		}
		int at = 0;
		// Scans row by row for the good with the expected name, since the reply's order is not
		// asserted.
		while (!"17寸铝合金轮毂".equals(((TextView) row(grid, at).findViewById(R.id.hub_select_name)).getText().toString())) {
			at++;
		}
		// The `id_select` view in the found row starts `DetailPageActivity` with that good's id,
		// 20001 here.
		row(grid, at).findViewById(R.id.id_select).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("20001", detail.getStringExtra("childItemId"));
	}

	// MC-44: a keyword nothing matches gets the recommended goods instead, and says so
	@Test
	public void nothingFoundShowsRecommendations() throws Exception {
		LocalServer.start();
		SearchShowActivity a = search("火箭");
		GridView grid = (GridView) a.findViewById(R.id.list_search);
		assertTrue(LocalServer.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		// The header title changes when recommendations replace the empty result.
		assertEquals("推荐商品", ((TextView) a.findViewById(R.id.show_head_title)).getText().toString());
		assertEquals("暂无搜索结果,为您展示推荐商品", ShadowToast.getTextOfLatestToast());
	}
}
