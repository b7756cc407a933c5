/*
 * Launches three screens straight from explicit intents under Robolectric and checks what each one
 * shows, returns or does when closed. The rim-size test passes in a preselected size and finds the
 * button that shows it among the size rows. It then taps a row and reads the OK result, which
 * carries the size text and a tag, and checks that the screen is finishing. The series test checks
 * that both lists are filled and that a tap on the right list returns a series name and id. Each
 * test builds its own activity, so no state passes between tests.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens nothing in the app starts, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensJobsTest {

	// MA2-45: the rim sizes with the one handed in marked; a tap returns the chosen size
	@Test
	public void hubSizeReturnsTheChosenSize() {
		// The "sizeValueText" extra names the size the screen should mark. setup() runs create,
		// start and resume, so the rows exist before the lookups below.
		HubSizeSelectActivity a = Robolectric.buildActivity(HubSizeSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HubSizeSelectActivity.class).putExtra("sizeValueText", "17寸"))
				.setup().get();
		LinearLayout sizes = (LinearLayout) a.findViewById(R.id.advanced_select_size);
		// Sixteen rows are expected, and the click below on index 1 relies on this order of rows.
		assertEquals(16, sizes.getChildCount());
		// Starts as null, so if no button shows the passed size the color check throws instead of
		// passing.
		Button seventeen = null;
		for (int i = 0; i < sizes.getChildCount(); i++) {
			Button b = (Button) sizes.getChildAt(i).findViewById(R.id.size_select_value);
			// Keeps the last match, so a later row with the same text would replace an earlier
			// one.
			seventeen = "17寸".equals(b.getText().toString()) ? b : seventeen;
		}
		assertEquals(Color.RED, seventeen.getCurrentTextColor());
		// Clicks the row container at index 1, not its inner button. The result expects the second
		// size and a tag of 2 for that index.
		sizes.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("8寸", shadowOf(a).getResultIntent().getStringExtra("sizeOne"));
		// The default of 0 means a result with no tag fails this check.
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("tag", 0));
		assertTrue(a.isFinishing());
	}

	// MA2-45: the car series picker returns the series tapped in the right list (the §5 slip: not the left list's brand)
	@Test
	public void itemSortReturnsTheTappedSeries() {
		// No extras are passed, so both lists are filled from the picker's own data.
		ItemSortActivity a = Robolectric.buildActivity(ItemSortActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ItemSortActivity.class)).setup().get();
		ListView brands = (ListView) a.findViewById(R.id.left_listView);
		ListView series = (ListView) a.findViewById(R.id.right_listView);
		assertEquals(20, brands.getAdapter().getCount());
		assertEquals(20, series.getAdapter().getCount());
		// Passes a null view and uses position 3 as the id too, so the handler has to work from
		// the position alone.
		series.performItemClick(null, 3, 3);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("奥迪", shadowOf(a).getResultIntent().getStringExtra("series_name"));
		// The name and the id must both come from the same series row at position 3.
		assertEquals(314, shadowOf(a).getResultIntent().getIntExtra("series_id", 0));
	}

	// MA2-45: the message centre and the car upkeep page open; back closes the message centre
	@Test
	public void staticScreensOpen() {
		MessageCenterActivity m = Robolectric.buildActivity(MessageCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)).setup().get();
		// The title text lives in the shared header view that the screen fills on start.
		assertEquals("消息中心", ((TextView) m.findViewById(R.id.title_muddle_text)).getText().toString());
		m.findViewById(R.id.back).performClick();
		assertTrue(m.isFinishing());
		MaintainCarActivity c = Robolectric.buildActivity(MaintainCarActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaintainCarActivity.class)).setup().get();
		// The upkeep page is only checked to inflate its content view without throwing.
		assertNotNull(c.getWindow().getDecorView().findViewById(android.R.id.content));
	}
}
