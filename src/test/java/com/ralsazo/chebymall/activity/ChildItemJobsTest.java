/*
 * Runs the variant picker opened from a product's detail page against the local server, choosing
 * attributes, quantity and an install service and checking the cart row the server stores. Every
 * test builds the screen from fromDetail's extras and waits for the body to be shown before
 * touching it; one test swaps in an out-of-stock variant, and one runs without a login. After the
 * add, pressing the title's right button returns the choice to the detail page.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowToast;

/** MA3-16: a variant, its quantity and install service chosen and put in the cart (user 2103, goods 21001/21002). */
@RunWith(RobolectricTestRunner.class)
public class ChildItemJobsTest {

	/** The intent the detail page sends. */
	private static Intent fromDetail() {
		// Mixes string and int extras as the detail page sends them: price, variant id and
		// selected count are strings, while area code and service count are ints, so reading one
		// with the other type's getter returns the default instead.
		return new Intent(RuntimeEnvironment.getApplication(), SelectChilditemActivity.class).putExtra("price", "199.00")
				.putExtra("chItemId", "21001").putExtra("currentAreaCode", 110101).putExtra("seletedNum", "1")
				.putExtra("serviceNum", 0);
	}

	/**
	 * Finds an option in an attribute group by its exact label and fails the test, naming the
	 * label, if none matches; every child is cast to TextView, so the group must hold only text
	 * views.
	 */
	private static View option(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (text.equals(((TextView) group.getChildAt(i)).getText().toString())) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError("no option " + text);
	}

	/** User 2103's cart row (they have no other). */
	private static JSONObject cartRow() throws Exception {
		// The first test treats a null result as no cart row yet and waits until one exists.
		return LocalServer.row("carts", "custid", "2103");
	}

	// MA3-16: the other variant, two of it and one install go into the server's cart; done returns the choice to the detail page.
	@Test
	public void variantWithServiceGoesIntoCart() throws Exception {
		MallLogin.as("13800021003", "123456");
		SelectChilditemActivity screen = Robolectric.buildActivity(SelectChilditemActivity.class, fromDetail()).setup().get();
		// The body's visibility is the signal waited on before the option groups are read.
		assertTrue(LocalServer.until(() -> screen.findViewById(R.id.childitem_body).getVisibility() == View.VISIBLE));
		ViewGroup firstAttribute = (ViewGroup) screen.findViewById(R.id.select_product_size);
		assertEquals(2, firstAttribute.getChildCount());
		// Together, the two chosen options select variant 21002, which the item-number label then
		// shows.
		option(firstAttribute, "灰色").performClick();
		option((ViewGroup) screen.findViewById(R.id.select_product_color), "XL").performClick();
		assertEquals("商品编号:21002", ((TextView) screen.findViewById(R.id.select_childitem_chItemId)).getText().toString());
		// One plus click raises the quantity from the detail page's 1 to 2, the amount the cart
		// row must hold; the service's own plus then sets one install.
		screen.findViewById(R.id.plusProduct).performClick();
		ViewGroup service = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.service_type2)).getChildAt(0);
		assertEquals("车衣上门安装", ((TextView) service.findViewById(R.id.tv_service_name)).getText().toString());
		service.findViewById(R.id.plusService).performClick();
		// addToShoppingCar is called directly with the title button as its view.
		screen.addToShoppingCar(screen.findViewById(R.id.title_right_button));
		assertTrue(LocalServer.until(() -> cartRow() != null));
		// Besides the stored row, the add request must have reached the server over HTTPS.
		assertTrue(LocalServer.overHttps("/appCart/AppShopCart!addCart"));
		JSONObject row = cartRow();
		assertEquals("21002", row.optString("chitemId"));
		assertEquals(2, row.optInt("amount"));
		// The service is stored by its code, with its own count kept apart from the goods amount.
		assertEquals("2181", row.getJSONArray("services").getJSONObject(0).optString("serviceCode"));
		assertEquals(1, row.getJSONArray("services").getJSONObject(0).optInt("serviceAmount"));
		assertTrue(LocalServer.until(() -> "成功添加至购物车!".equals(ShadowToast.getTextOfLatestToast())));

		// The same title button, pressed after the add, starts the detail page with the chosen
		// variant, the goods count and the service count, the counts as int extras.
		screen.findViewById(R.id.title_right_button).performClick();
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("21002", back.getStringExtra("currentChildItem"));
		assertEquals(2, back.getIntExtra("productNum", 0));
		assertEquals(1, back.getIntExtra("serviceNum", 0));
	}

	// MA3-16: a quantity typed for a variant out of stock (19002) leaves the plus off.
	@Test
	public void quantityOfAVariantOutOfStock() throws Exception {
		// This test and the next start the server themselves and log no one in.
		LocalServer.start();
		SelectChilditemActivity screen = Robolectric.buildActivity(SelectChilditemActivity.class,
				fromDetail().putExtra("chItemId", "19002")).setup().get();
		assertTrue(LocalServer.until(() -> screen.findViewById(R.id.childitem_body).getVisibility() == View.VISIBLE));
		assertEquals("库存:0", ((TextView) screen.findViewById(R.id.select_childitem_chItemnum)).getText().toString());
		((TextView) screen.findViewById(R.id.product_selectnum)).setText("2");
		assertFalse(screen.findViewById(R.id.plusProduct).isEnabled());
	}

	// MA3-16: without a login, adding to the cart asks for one.
	@Test
	public void addToCartNeedsLogin() throws Exception {
		LocalServer.start();
		SelectChilditemActivity screen = Robolectric.buildActivity(SelectChilditemActivity.class, fromDetail()).setup().get();
		assertTrue(LocalServer.until(() -> screen.findViewById(R.id.childitem_body).getVisibility() == View.VISIBLE));
		screen.addToShoppingCar(screen.findViewById(R.id.title_right_button));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
