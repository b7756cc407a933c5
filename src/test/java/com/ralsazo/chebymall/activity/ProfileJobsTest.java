/*
 * Drives the customer profile screens in Robolectric against the local test server. Where a screen
 * needs a session, a seeded user is logged in with MallLogin. Each test builds an activity and
 * acts on it through clicks, synthetic touch events, dialogs or returned activity results. It then
 * checks the screen text, the latest toast, the intents started and the stored user row on the
 * server. Helpers find a view by its label by walking the view tree, build a new info screen to
 * see stored values shown back, swipe a wheel one row, and write a small JPEG into the cache
 * directory for the picked, cropped and camera pictures.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.avatarutil.ClipImageActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MA1-27 personal info (Main > CustomerCenterFragment > CustomerInfoActivity): avatar [camera/gallery]
 * and birthday; MA1-26 its gender editor (CustomerGenderEditActivity); MA1-28 the one-form editor
 * (CustomerInfoEditActivity); MA1-29 my points (CustomerIntegralActivity); MA1-33 the footprint
 * screen (CustomerTrailActivity). Seed: data/mall-product.json (1901, 1902, 1907, 1908, 1909).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Runs before every test so each test has the local server to send its requests to.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	/** The button of the screen that shows the text. */
	private static View button(View root, String label) {
		// Depth-first match: a TextView whose whole text equals the label is returned. This also
		// covers Button and EditText, since they extend TextView. The first match in child order
		// wins, so a label used twice yields the one earliest in the tree.
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// Only ViewGroups are descended into; any other view that does not match ends its branch.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = button(((ViewGroup) root).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing matches. Callers click the result directly, so a missing label fails
		// with a NullPointerException rather than an assertion message.
		return null;
	}

	/**
	 * Each call builds a new CustomerInfoActivity through create, start and resume. Tests call it
	 * a second time to see the edited value shown back.
	 */
	private static CustomerInfoActivity info() {
		return Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
	}

	/** A swipe of the wheel one row up, as a finger would. */
	private static void swipeUp(View wheel) {
		// All three events share the down time t and step their event time by 50 ms, so they form
		// one gesture.
		long t = SystemClock.uptimeMillis();
		// A row is taken as 40 dp, converted to pixels by the display density. For example, at
		// density 1.5 a row is 60 px, so the finger goes down at y=120 and moves to y=60.
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2 * row, 0));
		// The finger goes from two rows down to one row down, a one-row upward drag. The up event
		// is at the same point, so there is no further travel.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2 * row - row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2 * row - row, 0));
	}

	// MA1-26: 性别 opens the wheel; 女 is stored on the server and shown back
	@Test
	public void genderIsStoredAndShownBack() throws Exception {
		// This seeded user's profile shows 男 before the edit.
		MallLogin.as("13800019001", "123456");
		CustomerInfoActivity a = info();
		assertEquals("男", text(a, R.id.sex_info));
		((View) a.findViewById(R.id.sex_info).getParent()).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerGenderEditActivity.class.getName(), edit.getComponent().getClassName());
		CustomerGenderEditActivity g = Robolectric.buildActivity(CustomerGenderEditActivity.class, edit).setup().get();
		View confirm = button(g.getWindow().getDecorView(), "确定");
		// Confirming before the wheel has moved is refused with the 请修改信息 toast.
		confirm.performClick();
		assertEquals("请修改信息", ShadowToast.getTextOfLatestToast());
		// Moving one row up selects 女, which the server stores as sex "1".
		swipeUp(g.findViewById(R.id.select_gender));
		confirm.performClick();
		// The test waits for the screen to finish before it reads the toast and the row.
		assertTrue(LocalServer.until(g::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", LocalServer.row("users", "user_id", "1901").getString("sex"));
		// The new value is checked in three places: the server row, AppAplication's cached sex,
		// and a newly built info screen.
		assertEquals("1", AppAplication.getInstance().getSex());
		CustomerInfoActivity back = info();
		assertEquals("女", text(back, R.id.sex_info));
	}

	// MA1-27: the record shown; a picture from the gallery, cropped, becomes the avatar on the server
	@Test
	public void galleryPictureBecomesTheAvatar() throws Exception {
		MallLogin.as("13800019007", "123456");
		// The storage permission is granted before the screen is built, ahead of the gallery
		// choice.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CustomerInfoActivity a = info();
		assertEquals("头像车主", text(a, R.id.name_info));
		assertEquals("女", text(a, R.id.sex_info));
		assertEquals("R1907", text(a, R.id.tj_code_info));

		((View) a.findViewById(R.id.customer_image).getParent()).performClick();
		// Item 0 of the avatar dialog is the gallery choice, as the ACTION_PICK check below
		// confirms.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		File picked = picture("picked.jpg");
		// Feeds the pick back as a file URI for a JPEG written by picture(). The screen answers by
		// starting ClipImageActivity.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
		// The cropper's result carries the path of the cropped file in the crop_image extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("crop_image", picture("face.jpg").getAbsolutePath()));
		// The upload is not immediate, so the test waits for the 更新成功 toast before reading the
		// stored photo.
		assertTrue(LocalServer.until(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast())));
		String photo = LocalServer.row("users", "user_id", "1907").getString("photo");
		// Only the prefix up to the user id and a dash is fixed by the test; the rest of the
		// stored value is not checked.
		assertTrue(photo, photo.startsWith("http://img.example/avatar/1907-"));
	}

	// MA1-27: 拍照 hands the camera a content:// address of its file, as Android 7 asks; the photo taken goes to the cropper
	@Test
	public void cameraPhotoGoesToTheCropper() throws Exception {
		MallLogin.as("13800019007", "123456");
		// The camera permission and a mounted external storage at a set directory are prepared
		// before the screen is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get("/storage/emulated/0"));
		CustomerInfoActivity a = info();
		((View) a.findViewById(R.id.customer_image).getParent()).performClick();
		// Item 1 of the avatar dialog is the camera choice.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		// The test writes a JPEG into the output address through the content resolver, doing the
		// camera's part. The result is then returned with null data.
		try (java.io.OutputStream out = a.getContentResolver().openOutputStream(output)) {
			java.nio.file.Files.copy(picture("shot.jpg").toPath(), out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
		// The cropper's path extra must name a non-empty file, showing the bytes written through
		// the content address reached the file the screen hands on.
		assertTrue(new File(crop.getStringExtra("path")).length() > 0);
	}

	// MA1-27: the rows lead to the name editors, the QR code and the addresses; "close" closes the screen
	@Test
	public void rowsLeadToTheirScreens() throws Exception {
		MallLogin.as("13800019007", "123456");
		CustomerInfoActivity a = info();
		((View) a.findViewById(R.id.real_name_info).getParent()).performClick();
		Intent real = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerNameEditActivity.class.getName(), real.getComponent().getClassName());
		// The type extra tells the shared name editor which row opened it: 1 for the real name
		// here, 2 for the nickname below.
		assertEquals(1, real.getIntExtra("type", 0));
		((View) a.findViewById(R.id.name_info).getParent()).performClick();
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
		((View) a.findViewById(R.id.tj_code_info).getParent()).performClick();
		Intent qr = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerQRCodeActivity.class.getName(), qr.getComponent().getClassName());
		// The address row is found by its label through button().
		button(a.getWindow().getDecorView(), "收货地址").performClick();
		assertEquals(SelectAddressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The close broadcast is delivered through the main looper, so the looper is idled before
		// isFinishing is checked.
		a.sendBroadcast(new Intent("close"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	// MA1-27: a birthday picked in the date dialog is stored; one after today is not sent
	@Test
	public void birthdayIsStoredAndAFutureOneIgnored() throws Exception {
		MallLogin.as("13800019007", "123456");
		CustomerInfoActivity a = info();
		((View) a.findViewById(R.id.birth_info).getParent()).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = (DatePicker) shadowOf(d).getView();
		// DatePicker months are zero-based, so month 4 is May and the value reads 1990-05-20.
		picker.updateDate(1990, 4, 20);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The shown date is not updated at once, so the test waits for it.
		assertTrue(LocalServer.until(() -> "1990-05-20".equals(text(a, R.id.birth_info))));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1990-05-20", LocalServer.row("users", "user_id", "1907").getString("birthday"));

		((View) a.findViewById(R.id.birth_info).getParent()).performClick();
		AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
		DatePicker future = (DatePicker) shadowOf(later).getView();
		// The first of January of next year is always after today, so neither the shown text nor
		// the stored birthday may change.
		future.updateDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 0, 1);
		later.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets queued work run first, so the unchanged values below are not
		// just read too early.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1990-05-20", text(a, R.id.birth_info));
		assertEquals("1990-05-20", LocalServer.row("users", "user_id", "1907").getString("birthday"));
	}

	// MA1-28: the one form stores nickname and real name; an empty field or another's nickname is refused
	@Test
	public void oneFormStoresTheProfile() throws Exception {
		MallLogin.as("13800019002", "123456");
		CustomerInfoEditActivity a = Robolectric.buildActivity(CustomerInfoEditActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.in_ed_name);
		EditText real = (EditText) a.findViewById(R.id.in_ed_real_name);
		assertEquals("提问车主", name.getText().toString());
		assertEquals("周提问", real.getText().toString());
		View save = button(a.getWindow().getDecorView(), "保存");
		// An empty real name is refused with a toast that is checked at once, with no wait for the
		// server.
		real.setText("");
		save.performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		real.setText("周改名");
		// 钱包用户 is another seeded user's nickname, so the server refuses it and the screen stays
		// open.
		name.setText("钱包用户");
		save.performClick();
		assertTrue(LocalServer.until(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast())));
		name.setText("改名车主");
		save.performClick();
		// Only the unused nickname lets the screen finish. Both fields in the row and the app's
		// cached user name are checked afterwards.
		assertTrue(LocalServer.until(a::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("改名车主", LocalServer.row("users", "user_id", "1902").getString("user_name"));
		assertEquals("周改名", LocalServer.row("users", "user_id", "1902").getString("real_name"));
		assertEquals("改名车主", AppAplication.getInstance().getUserName());
	}

	// MA1-29: the balance and the records, newest first, spending marked
	@Test
	public void pointsShowTheBalanceAndRecords() throws Exception {
		MallLogin.as("13800019008", "123456");
		CustomerIntegralActivity a = Robolectric.buildActivity(CustomerIntegralActivity.class).setup().get();
		LinearLayout list = (LinearLayout) a.findViewById(R.id.integral_list);
		// Three record rows appearing means the list request has been answered.
		assertTrue(LocalServer.until(() -> list.getChildCount() == 3));
		// The points list must have been fetched over HTTPS.
		assertTrue(LocalServer.overHttps("/point-pointList"));
		assertEquals("120", text(a, R.id.integral));
		// Rows are newest first. Row 0 is the spending record, shown with a leading minus and a
		// space. Row 2 is the earned 100 with no sign.
		assertEquals("- 30", ((TextView) list.getChildAt(0).findViewById(R.id.opt_integral)).getText().toString());
		assertEquals("积分兑换", ((TextView) list.getChildAt(0).findViewById(R.id.integral_desc)).getText().toString());
		assertEquals("100", ((TextView) list.getChildAt(2).findViewById(R.id.opt_integral)).getText().toString());
		assertEquals("2026-01-01 10:00:00", ((TextView) list.getChildAt(2).findViewById(R.id.date)).getText().toString());
	}

	// MA1-29: no points shows the empty view
	@Test
	public void noPointsShowsTheTip() throws Exception {
		MallLogin.as("13800019009", "123456");
		CustomerIntegralActivity a = Robolectric.buildActivity(CustomerIntegralActivity.class).setup().get();
		// The tip becomes visible only after the reply, so the test waits for it; the balance then
		// reads 0.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.integral_tip).getVisibility() == View.VISIBLE));
		assertEquals("0", text(a, R.id.integral));
	}

	// MA1-33: the footprint screen shows its title and closes on back
	@Test
	public void footprintShowsItsTitle() throws Exception {
		// No login is needed, because this screen only shows its title.
		CustomerTrailActivity a = Robolectric.buildActivity(CustomerTrailActivity.class).setup().get();
		assertEquals("浏览足迹", text(a, R.id.title_muddle_text));
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	/** A small JPEG the test writes, standing for the picture a person picks. */
	private static File picture(String name) throws Exception {
		// Builds a 64 by 64 image filled with one colour and writes it as a JPEG under the given
		// name in the app's cache directory. Writing again with the same name replaces the earlier
		// file.
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, 0x3366cc);
			}
		}
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		ImageIO.write(image, "jpg", f);
		return f;
	}
}
