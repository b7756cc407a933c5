/*
 * Walks the add, edit, list, default and delete flows for three kinds of address against the local
 * server. Normal addresses carry a region, a town and a street. Pick-up points come back from a
 * picker screen, and install stores from a map screen. Each test logs in as a seeded user, fills
 * the form, and presses the title-bar save button. It then checks either the toast text or the row
 * the server stored, found through LocalServer.row by a column and a value. A refused save shows a
 * toast and leaves the form open. A save that succeeds finishes the activity, so the tests wait
 * for isFinishing before they read the server.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MA1-03 normal, MA1-04 pick-point and MA1-05 install-store addresses, added and edited; MA1-06 the
 * address list with its default and delete. 1801 has two seeded normal addresses and a pick point, 1803 none.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

	/**
	 * Sets the field's text directly without key events; any TextWatcher on the field still sees
	 * it as a text change.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Runs the main looper's queued work first, so a toast posted by the click is shown before its
	 * text is read.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The list screen puts one child view per address into this layout.
	 */
	private static LinearLayout rows(AddressActivity list) {
		return (LinearLayout) list.findViewById(R.id.addr_list);
	}

	// MA1-03: a new address with its district and street is stored as the user's first, default address; then edited from the list.
	@Test
	public void addThenEditNormalAddress() throws Exception {
		MallLogin.as("13800001803", "123456");
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		type(add, R.id.add_name, "孙七");
		type(add, R.id.add_phone, "13800001803");
		// Name and phone are filled but no region is chosen, so the save is refused with the toast
		// asking for the region.
		add.findViewById(R.id.add_name).requestFocus();
		add.findViewById(R.id.title_right_button).performClick();
		assertEquals("请选择所在地区", toast());

		add.findViewById(R.id.select_addr).performClick();
		// Submitting the region popup as it first opens keeps its first province, city and
		// district. They are shown joined by two spaces each.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSubmit)
				.performClick();
		assertEquals("北京市  市辖区  东城区", ((TextView) add.findViewById(R.id.select_addr)).getText().toString());
		// The town list depends on the chosen district and arrives from the server. So the town
		// field is clicked again on each poll until the latest dialog lists two towns.
		assertTrue(LocalServer.until(() -> {
			add.findViewById(R.id.town).performClick();
			AlertDialog towns = ShadowAlertDialog.getLatestAlertDialog();
			return towns.getListView() != null && towns.getListView().getCount() == 2;
		}));
		// Picks the second town, at index 1, and its name replaces the town field's text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("景山街道", ((TextView) add.findViewById(R.id.town)).getText().toString());
		type(add, R.id.add_detail, "景山前街4号");
		add.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(() -> add.isFinishing()));
		// The row is found by its street. Its owner is the logged-in user. Its address joins the
		// region, town and street. Its status "1" makes it the default, since this user had no
		// address before.
		JSONObject stored = LocalServer.row("addresses", "addressdetail", "景山前街4号");
		assertEquals("1803", stored.optString("custid"));
		assertEquals("北京市市辖区东城区景山街道景山前街4号", stored.optString("address"));
		assertEquals("110101002", stored.optString("townid"));
		assertEquals("景山前街4号", stored.optString("addressdetail"));
		assertEquals("1", stored.optString("status"));

		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		assertTrue(LocalServer.until(() -> rows(list).getChildCount() == 1));
		// The edit button starts AddAddressActivity with index editAddress. That same intent is
		// reused below to reopen the form.
		rows(list).getChildAt(0).findViewById(R.id.edit_addr).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("editAddress", edit.getStringExtra("index"));
		AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
		assertEquals("编辑地址", ((TextView) form.findViewById(R.id.title_muddle_text)).getText().toString());
		assertEquals("景山前街4号", ((EditText) form.findViewById(R.id.add_detail)).getText().toString());
		// An unchanged save is refused with 请修改信息. A ten-digit phone is then refused with 手机号有误,
		// and only a full number saves.
		form.findViewById(R.id.title_right_button).performClick();
		assertEquals("请修改信息", toast());
		type(form, R.id.add_phone, "1380000180");
		form.findViewById(R.id.title_right_button).performClick();
		assertEquals("手机号有误", toast());
		type(form, R.id.add_phone, "13900001803");
		form.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(() -> form.isFinishing()));
		// The row is read again by its id, so the check covers an update in place rather than a
		// new row.
		JSONObject edited = LocalServer.row("addresses", "id", stored.optString("id"));
		assertEquals("13900001803", edited.optString("phone"));
		assertEquals("北京市市辖区东城区景山街道景山前街4号", edited.optString("address"));
		// another district clears the old street, its name and its townid
		com.ralsazo.chebymall.util.SystemUtil.setStoreAddress(form, edited);
		AddAddressActivity again = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
		again.findViewById(R.id.select_addr).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View district = ((ViewGroup) picker.findViewById(R.id.optionspicker)).getChildAt(2);
		// The drag is measured in multiples of row, a pixel height of 40 times the display
		// density. It acts on the third wheel of the picker (child index 2): the touch goes down
		// at 8 rows and moves up to 1 row, a drag of seven rows.
		float row = 40 * district.getResources().getDisplayMetrics().density;
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state. Only y
		// changes between the three events.
		district.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 8 * row, 0));
		district.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, row, 0));
		district.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, row, 0));
		picker.findViewById(R.id.btnSubmit).performClick();
		// After the district changes, the town field is empty before saving.
		assertEquals("", ((TextView) again.findViewById(R.id.town)).getText().toString());
		again.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(() -> again.isFinishing()));
		// The same row now joins the new district with the old street, with no town name and an
		// empty townid.
		JSONObject moved = LocalServer.row("addresses", "id", stored.optString("id"));
		assertEquals("北京市市辖区海淀区景山前街4号", moved.optString("address"));
		assertEquals("", moved.optString("townid"));
	}

	// MA1-04: a pick-up point chosen on its screen, with the contact, is stored; edited from the address book's 自提地址 tab, it keeps the point's own phone.
	@Test
	public void addThenEditPickPointAddress() throws Exception {
		MallLogin.as("13800001803", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPickAddressActivity.class)
				.putExtra("cartDetailArr", "[]").putExtra("wareHouseCode", "WH01");
		// The pick-point form starts with an empty cart and warehouse WH01; the picker intent
		// below is checked to carry that warehouse code.
		AddPickAddressActivity add = Robolectric.buildActivity(AddPickAddressActivity.class, intent).setup().get();
		add.findViewById(R.id.title_right_button).performClick();
		// Saving before any pick point is chosen is refused with its own toast.
		assertEquals("请获取仓库自提点", toast());
		add.findViewById(R.id.store_service).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(SelectPickAddress.class.getName(), pick.getComponent().getClassName());
		assertEquals("WH01", pick.getStringExtra("wareHouseCode"));
		// receiveResult hands the form a reply as if SelectPickAddress had returned RESULT_OK. The
		// reply carries the point's region ids, name, code, street and phone.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("provinceid", "11")
				.putExtra("cityid", "1101").putExtra("areaid", "110105").putExtra("townid", "")
				.putExtra("name", "朝阳仓自提点").putExtra("pickPointCode", "PP02")
				.putExtra("addressdetail", "朝阳路2号").putExtra("phone", "01065550001"));
		type(add, R.id.people, "孙七");
		type(add, R.id.phone, "13800001803");
		// An email whose domain has no dot is refused with 邮箱有误, and the full form passes on the
		// next save.
		type(add, R.id.store_email, "sun.qi@mail");
		add.findViewById(R.id.title_right_button).performClick();
		assertEquals("邮箱有误", toast());
		type(add, R.id.store_email, "sun.qi@mail.example");
		add.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(() -> add.isFinishing()));
		// The row is found by the point's code. Its foursphone holds the phone from the picker's
		// reply, not the contact's phone.
		JSONObject stored = LocalServer.row("addresses", "pickpointcode", "PP02");
		assertEquals("1803", stored.optString("custid"));
		assertEquals("pick-point", stored.optString("addrtype"));
		assertEquals("01065550001", stored.optString("foursphone"));

		// The book is opened with the same cart extras plus resource 订单. Once its loading layout
		// is gone, list_pickaddress switches the list to pick-up points.
		SelectAddressActivity book = Robolectric.buildActivity(SelectAddressActivity.class, new Intent(intent)
				.putExtra("resource", "订单")).setup().get();
		LinearLayout rows = (LinearLayout) book.findViewById(R.id.ship_addrs);
		assertTrue(LocalServer.until(() -> book.findViewById(R.id.address_loading_layout).getVisibility() == View.GONE));
		book.findViewById(R.id.list_pickaddress).performClick();
		assertEquals(1, rows.getChildCount());
		// The pick-point row hides its delete button, leaving only edit.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.delete_addr).getVisibility());
		rows.getChildAt(0).findViewById(R.id.edit_addr).performClick();
		AddPickAddressActivity edit = Robolectric.buildActivity(AddPickAddressActivity.class,
				shadowOf(book).getNextStartedActivity()).setup().get();
		assertEquals("朝阳仓自提点", ((TextView) edit.findViewById(R.id.service)).getText().toString());
		type(edit, R.id.people, "孙小七");
		edit.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(() -> edit.isFinishing()));
		JSONObject changed = LocalServer.row("addresses", "id", stored.optString("id"));
		assertEquals("孙小七", changed.optString("name"));
		// Renaming the contact leaves the point's phone in foursphone.
		assertEquals("01065550001", changed.optString("foursphone"));
	}

	// MA1-05: an install store picked on the map screen is stored with its ids; editing keeps the store's phone, not the contact's.
	@Test
	public void addThenEditInstallStoreAddress() throws Exception {
		MallLogin.as("13800001803", "123456");
		AddStoreAddressActivity add = Robolectric.buildActivity(AddStoreAddressActivity.class).setup().get();
		add.findViewById(R.id.store_service).performClick();
		// Choosing the store starts SelectStoreMap for a result. Its reply is fed back with the
		// store's name, address, region ids, store ids and phone.
		Intent map = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(SelectStoreMap.class.getName(), map.getComponent().getClassName());
		shadowOf(add).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("service", "海淀轮胎安装店")
				.putExtra("address", "北京市海淀区中关村大街20号").putExtra("provinceid", "11").putExtra("cityid", "1101")
				.putExtra("areaid", "110108").putExtra("townid", "0").putExtra("addressdetail", "中关村大街20号")
				.putExtra("fours_id", "61").putExtra("installstoreid", "610").putExtra("foursphone", "01062220000"));
		type(add, R.id.people, "孙七");
		// A contact name alone is refused with 请填写手机号 until a phone number is typed.
		add.findViewById(R.id.title_right_button).performClick();
		assertEquals("请填写手机号", toast());
		type(add, R.id.phone, "13800001803");
		add.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(() -> add.isFinishing()));
		JSONObject stored = LocalServer.row("addresses", "installstoreid", "610");
		assertEquals("1803", stored.optString("custid"));
		assertEquals("install-store", stored.optString("addrtype"));
		assertEquals("海淀轮胎安装店", stored.optString("foursname"));

		// The edit form's intent carries only index editAddress; the stored row was passed through
		// SystemUtil.setStoreAddress just before.
		com.ralsazo.chebymall.util.SystemUtil.setStoreAddress(add, stored);
		AddStoreAddressActivity edit = Robolectric.buildActivity(AddStoreAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddStoreAddressActivity.class).putExtra("index", "editAddress"))
				.setup().get();
		type(edit, R.id.phone, "13900001803");
		edit.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(() -> edit.isFinishing()));
		JSONObject changed = LocalServer.row("addresses", "id", stored.optString("id"));
		assertEquals("13900001803", changed.optString("phone"));
		// Changing the contact phone updates phone, while foursphone keeps the store's number.
		assertEquals("01062220000", changed.optString("foursphone"));
	}

	// MA1-06: the list shows the user's addresses, the default ticked; ticking another makes it the default; delete removes one.
	@Test
	public void listSetsDefaultAndDeletes() throws Exception {
		MallLogin.as("13800001801", "123456");
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// Only the two normal addresses are listed, not the pick point. The list request is also
		// checked to have gone over HTTPS.
		assertTrue(LocalServer.until(() -> rows(list).getChildCount() == 2));
		assertTrue(LocalServer.overHttps("/appAddr/AppAddr!showAllRecipient"));
		View first = rows(list).getChildAt(0);
		View second = rows(list).getChildAt(1);
		assertEquals("王五", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("北京市市辖区西城区西长安街街道西长安街8号", ((TextView) second.findViewById(R.id.address)).getText().toString());
		assertTrue(((CheckBox) first.findViewById(R.id.default_box)).isChecked());

		// Ticking the second row makes 802 the server's default and clears 801. The first row's
		// box is expected to be unticked on the same screen.
		second.findViewById(R.id.default_addr).performClick();
		assertTrue(LocalServer.until(() -> "设置默认地址成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.overHttps("/ipam-setDefaultRecipient"));
		assertEquals("1", LocalServer.row("addresses", "id", "802").optString("status"));
		assertEquals("0", LocalServer.row("addresses", "id", "801").optString("status"));
		assertEquals("1", LocalServer.row("addresses", "id", "803").optString("status")); // the pick point's default stays
		assertFalse(((CheckBox) first.findViewById(R.id.default_box)).isChecked());

		first.findViewById(R.id.delete_addr).performClick();
		// Deleting the first row is confirmed through dialog_no. Afterwards 801 is gone from the
		// server and the list drops to one row.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_no).performClick();
		assertTrue(LocalServer.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.overHttps("/ipam-deleteRecipient"));
		assertNull(LocalServer.row("addresses", "id", "801"));
		assertTrue(LocalServer.until(() -> rows(list).getChildCount() == 1));
		assertEquals("王小五", ((TextView) rows(list).getChildAt(0).findViewById(R.id.name)).getText().toString());
	}

	// MA1-06: a signed-out user gets the server's refusal and the empty tip, not someone's addresses.
	@Test
	public void listWithoutLoginShowsTheTip() throws Exception {
		LocalServer.start();
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// With no login the tip view becomes visible and no rows are added.
		View tip = list.findViewById(R.id.addr_tip);
		assertTrue(LocalServer.until(() -> tip.getVisibility() == View.VISIBLE));
		assertEquals(0, rows(list).getChildCount());
	}
}
