/*
 * Checks that the three linked area levels from `AreaUtil`, with option 0 selected, submit the
 * first province, its first city and that city's first district with its code. The listener writes
 * the result into `picked` when submit is clicked in the shown popup.
 */
package com.ralsazo.chebymall.optionpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.AreaUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cart's area picker: each level lists the children (parentId == code) of the one above. */
@RunWith(RobolectricTestRunner.class)
public class OptionsPickerViewTest {
	/**
	 * Written by the select listener during the submit click and read right after it.
	 */
	private String picked;

	@Test
	public void linkedLevelsGiveTheDistrictCodeTheCartStores() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OptionsPickerView<JSONObject> picker = new OptionsPickerView<JSONObject>(activity, 3);
		picker.setPicker(AreaUtil.getProvinceList("province"), AreaUtil.getProvinceList("city"),
				AreaUtil.getProvinceList("area"), true);
		// Only the first level is chosen. The linked lower levels follow it to their first
		// entries.
		picker.setSelectOptions(0);
		picker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			public void onOptionsSelect(JSONObject o1, JSONObject o2, JSONObject o3, JSONObject o4) {
				picked = o1.optString("name") + "/" + o2.optString("name") + "/" + o3.optString("name")
						+ "/" + o3.optString("code") + "/" + o4;
			}
		});
		picker.show();
		// The picker is shown as a popup window, so its submit button is reached through
		// Robolectric's latest popup.
		View content = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		content.findViewById(R.id.btnSubmit).performClick();
		// The fourth option arrives null, and string concatenation renders it as "null".
		assertEquals("北京市/市辖区/东城区/110101/null", picked);
		assertFalse(picker.isShowing());
	}
}
