/*
 * Checks under Robolectric that a CustomListView with pull-load enabled wraps an adapter of two
 * items so that the first and last rows have no item, giving a count of four.
 */
package com.ralsazo.jfinalbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ArrayAdapter;

import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The forum lists count rows from 1: the refresh header is row 0 and the load-more footer comes last, both without an item. */
@RunWith(RobolectricTestRunner.class)
public class CustomListViewTest {

	@Test
	public void headerIsRowZeroAndFooterIsLast() {
		CustomListView listView = new CustomListView(RuntimeEnvironment.getApplication());
		listView.setPullLoadEnable(true);
		listView.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));

		// The count of four is the two items plus one header row and one footer row.
		assertEquals(4, listView.getAdapter().getCount());
		// Header and footer rows return null from getItem. This is how rows() in the other tests
		// tells them apart from data rows.
		assertNull(listView.getAdapter().getItem(0));
		assertEquals("a", listView.getAdapter().getItem(1));
		assertEquals("b", listView.getAdapter().getItem(2));
		assertNull(listView.getAdapter().getItem(3));
	}
}
