/*
 * Starts the app from SplashActivity and checks where it leads. After its version check against
 * the stub server the splash finishes into MainActivity, which starts LoginActivity while nobody
 * is logged in. A newer version on the server shows an update dialog whose buttons depend on
 * update_tag, and a missing network shows a network dialog until the splash is resumed with a
 * network. splashAfterVersionCheck is the shared start: it idles past the splash's delayed work,
 * then waits until the splash finishes or shows a dialog.
 */
package com.lannora.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lannora.ms.activity.LoginActivity;
import com.lannora.ms.activity.MainActivity;
import com.lannora.ms.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start, from the manifest's launcher activity. */
public class StartTest extends AppTestBase {

	private SplashActivity splashAfterVersionCheck() {
		// The main looper clock is moved on 1100 ms so work the splash posted with a delay up to
		// that runs; the version answer then comes back off the main thread, so waitFor polls
		// until the splash finishes or shows a dialog.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor(() -> splash.isFinishing() || (dialog() != null && dialog().isShowing()));
		return splash;
	}

	@Test
	public void startReachesMainActivityAndLoginWhileLoggedOut() {
		SplashActivity splash = splashAfterVersionCheck();
		assertTrue(splash.isFinishing());
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// MainActivity starts LoginActivity at once while logged out.
		MainActivity main = start(MainActivity.class, next);
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		System.out.println("Screen reached: " + main.getClass().getSimpleName() + ", with "
				+ login.getComponent().getShortClassName() + " on top");
		assertFalse(main.isFinishing());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndCancelGoesOn() {
		// A versionCode of 2 on the server counts as newer than the app's.
		server.data.version.versionCode = 2;
		SplashActivity splash = splashAfterVersionCheck();
		Dialog dialog = dialog();
		assertEquals(splash.getString(R.string.update_msg),
				((TextView) dialog.findViewById(R.id.dialog_default_msg)).getText().toString());
		dialog.findViewById(R.id.dialog_default_left_btn).performClick();
		// Cancel goes on after a delay, so 600 ms are idled before MainActivity is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void forcedUpdateOffersOnlyExitOrDownload() {
		server.data.version.versionCode = 2;
		// An update_tag of "0" makes the update forced: the left button exits instead of
		// cancelling.
		server.data.version.update_tag = "0";
		SplashActivity splash = splashAfterVersionCheck();
		Dialog dialog = dialog();
		assertEquals("退出", ((TextView) dialog.findViewById(R.id.dialog_default_left_btn)).getText().toString());
		// Download opens the server's apk_url in a view intent, and the dialog stays up, so exit
		// can still be clicked.
		dialog.findViewById(R.id.dialog_default_right_btn).performClick();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.data.version.apk_url, download.getDataString());
		dialog.findViewById(R.id.dialog_default_left_btn).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noNetworkShowsTheNetworkDialogAndGoesOnOnceItIsBack() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be put back after the check fails.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Dialog dialog = dialog();
		assertEquals(splash.getString(R.string.network_disable),
				((TextView) dialog.findViewById(R.id.msg)).getText().toString());
		TextView close = (TextView) dialog.findViewById(R.id.dialog_sample_btn);
		assertEquals(splash.getString(R.string.sure), close.getText().toString());
		close.performClick();
		assertFalse(dialog.isShowing());
		// Closing the network dialog starts nothing, so the splash waits.
		assertNull(nextStarted());

		// the user turns the network on and comes back to the splash
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Pausing and resuming the splash makes it check the network again, which now passes.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor(splash::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
