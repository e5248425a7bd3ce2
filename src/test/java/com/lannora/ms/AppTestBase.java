package com.lannora.ms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lannora.ms.activity.LoginActivity;
import com.lannora.ms.constant.Constant;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.manager.UserManager;
import com.lannora.ms.utils.Java3DESUtil;
import com.lannora.ms.ws.WSClient;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import mvnowx.MvnoStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against a fresh stub server on the address Constant.SERVER_URL
 * names, with the app's singletons forgotten between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MvnoStubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new MvnoStubServer(URI.create(Constant.SERVER_URL).getPort(), Paths.get("stubs/server/users.json"));
		server.start();
		app = RuntimeEnvironment.getApplication();
		forget(LocalManager.class, "localManager");
		forget(com.lannora.ms.version.UpdateVersion.class, "updateVersion");
		UserManager.dump();
		WXAPIFactory.payResult = -2;
		Constant.WX_PAY_RETURNURL = null;
		WSClient.reset(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void forget(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Idles the main looper until condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores the phone as logged in, as LoginActivity does. */
	protected void loggedIn(String phone) {
		LocalManager local = LocalManager.getInstance(app);
		local.saveUserTelPhoneEnc(Java3DESUtil.encryptThreeDESECB(phone));
		local.setLoginStatus(true);
		local.setInitSerPwd(true);
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity the app started last, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static android.app.Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for a message dialog (one with R.id.msg), not the progress dialog of a running request. */
	protected static void waitForTip() {
		waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.msg) != null);
	}

	protected static void type(Activity activity, int id, String text) {
		((android.widget.TextView) activity.findViewById(id)).setText(text);
	}

	/** Logs in on LoginActivity with the service password and waits for the answer. */
	protected LoginActivity login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.user_phone, phone);
		type(login, R.id.user_pwd, password);
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}
}
