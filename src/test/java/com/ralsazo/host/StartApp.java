package com.ralsazo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.OnStartActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.Xmpp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of starting the app (README "Start"): the local server, the device's network
 * (the connectivity broadcast), the launcher intent into OnStartActivity under the
 * manifest's Application, the clock, the tapping of the five tabs of MainActivity. For each screen
 * it prints the activity in front and writes target/screens/NN-name.png. Not a test: run it by
 * name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		LocalServer.start();
		Xmpp.start();
		screens.mkdirs();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), OnStartActivity.class.getName());
		ActivityController<OnStartActivity> splash = Robolectric.buildActivity(OnStartActivity.class, launcher).setup();
		screen(splash.get(), "launcher");
		View ad = splash.get().findViewById(R.id.start_ad);
		run(10000, () -> ad.isShown());
		run(300, () -> false);
		screen(splash.get(), "splash-ad");
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			run(100, () -> false);
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		if (next == null) {
			throw new IllegalStateException("the splash started no activity");
		}
		splash.pause().stop().destroy();

		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// The device is online: the system hands the connectivity state to the receivers just registered.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(3000, () -> false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen(main, "main-dialog");
			// The person answers the dialog with its second button (取消 / 再说吧).
			dialog.findViewById(R.id.dialog_no).performClick();
			run(300, () -> false);
		}
		screen(main, "home");
		int[] tabs = {R.id.fenlei, R.id.forum, R.id.shopping_cart, R.id.mine, R.id.home_page};
		String[] names = {"sort", "forum", "cart", "mine", "home-again"};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			run(3000, () -> false);
			screen(main, names[i]);
		}
	}

	interface Condition {
		boolean holds();
	}

	/** Lets real time pass (for the server and image threads) and the clock run, for at most millis. */
	private static void run(long millis, Condition until) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!until.holds() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Prints the activity in front and writes its window, with a dialog on top if one shows. */
	private void screen(Activity activity, String name) throws Exception {
		Intent started = shadowOf(activity).peekNextStartedActivity();
		System.out.println("[start] " + name + ": in front " + (started != null && started.getComponent() != null
				? started.getComponent().getClassName() + " (started by " + activity.getClass().getSimpleName() + ")"
				: activity.getClass().getName()));
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View top = dialog.getWindow().getDecorView();
				canvas.drawColor(0x99000000);
				canvas.save();
				canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
				top.draw(canvas);
				canvas.restore();
			}
		}
		File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] wrote " + file);
	}
}
