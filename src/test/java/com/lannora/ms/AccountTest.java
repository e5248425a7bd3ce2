/*
 * Runs the account screens under Robolectric, using helpers inherited from AppTestBase and a
 * server object whose SMS outbox and user records the tests read. Each test sets up its own login
 * state, clicks views as a user would and checks the outcome. The checks cover the next started
 * Intent, toasts, the tip dialog, and the state kept by LocalManager and UserManager. Asynchronous
 * requests are awaited with the waitFor helpers rather than fixed delays. In these tests,
 * 13800000001 logs in with 111111 and 13800000002 with the initial password 123456.
 */
package com.lannora.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lannora.ms.activity.ChangePasswordActivity;
import com.lannora.ms.activity.ChangePwdSerActivity;
import com.lannora.ms.activity.LoginActivity;
import com.lannora.ms.activity.MainActivity;
import com.lannora.ms.activity.PwdFind1Activity;
import com.lannora.ms.activity.PwdFind2Activity;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.manager.UserManager;
import com.lannora.ms.utils.Java3DESUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Main screen, logins, password find and change. */
public class AccountTest extends AppTestBase {

	/**
	 * Reads the text of a view that is expected to be a TextView; any other view type makes the
	 * cast fail.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void tabsSwitchTheShownFragmentAndBackLeaves() {
		loggedIn("13800000001");
		MainActivity main = start(MainActivity.class);
		idle();
		// At first, home's main_abcd is visible and the service tab's menu is hidden, because
		// every fragment except home is hidden when added.
		assertTrue(main.findViewById(R.id.main_abcd).isShown());
		assertFalse(main.findViewById(R.id.service_left_tab_menu).isShown());
		// rbtn_two, the second radio button, maps to index 1, so the service fragment replaces
		// home.
		main.findViewById(R.id.rbtn_two).performClick();
		idle();
		assertTrue(main.findViewById(R.id.service_left_tab_menu).isShown());
		assertFalse(main.findViewById(R.id.main_abcd).isShown());
		main.findViewById(R.id.rbtn_four).performClick();
		idle();
		assertTrue(main.findViewById(R.id.my_login).isShown());
		// A back key-up on the main screen is expected to finish the activity.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void initialPasswordUnchangedOpensChangePassword() {
		loggedIn("13800000002");
		// Marking the initial service password as unchanged makes MainActivity open
		// ChangePasswordActivity as soon as it starts.
		LocalManager.getInstance(app).setInitSerPwd(false);
		start(MainActivity.class);
		assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void serviceLoginStoresTheStateAndOpensChangePasswordForAnInitialOne() {
		// Logs in with the initial password, so login must record initSerPwd as false and go on to
		// ChangePasswordActivity.
		LoginActivity login = login("13800000002", "123456");
		assertTrue(login.isFinishing());
		LocalManager local = LocalManager.getInstance(app);
		assertTrue(local.getLoginStatus());
		assertEquals("13800000002", local.getUserTelPhone());
		// getTelecom is true after a service-password login and false after a dynamic-password
		// login, as the dynamic test checks.
		assertTrue(local.getTelecom());
		assertFalse(local.getInitSerPwd());
		// UserManager keeps the phone number in its 3DES form, so it is decrypted before the
		// comparison.
		assertEquals("13800000002", Java3DESUtil.decryptThreeDESECB(UserManager.getInstance().getUser().getTelPhone()));
		// The first broadcast after login carries the action login_sucess, spelled exactly as the
		// app sends it.
		assertEquals("login_sucess", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void progressDialogShowsWhileTheRequestRuns() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.user_phone, "13800000001");
		type(login, R.id.user_pwd, "111111");
		login.findViewById(R.id.login).performClick();
		// Checked after the login finishes: the first shown dialog kept its login message and is
		// no longer showing.
		waitFor(login::isFinishing);
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertEquals("正在登录...", shadowOf((ProgressDialog) progress).getMessage().toString());
		assertFalse(progress.isShowing());
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersRefusal() {
		LoginActivity login = start(LoginActivity.class);
		// Empty fields are checked in order, phone first and then password, and each gets its own
		// toast without any request being sent.
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.phone_num_is_null), toast());
		type(login, R.id.user_phone, "13800000001");
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.pwd_num_is_null), toast());
		type(login, R.id.user_pwd, "999999");
		login.findViewById(R.id.login).performClick();
		// 999999 is not this account's password, so the server's refusal comes back as a toast and
		// the login state stays false.
		waitForToast("号码或密码错误");
		assertFalse(LocalManager.getInstance(app).getLoginStatus());
	}

	@Test
	public void dynamicPasswordFromTheSmsLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		View link = login.findViewById(R.id.dynamic_password);
		// The dynamic-password link stays hidden until password_tag_change switches the login
		// mode.
		assertEquals(View.GONE, link.getVisibility());
		login.findViewById(R.id.password_tag_change).performClick();
		assertEquals(View.VISIBLE, link.getVisibility());
		type(login, R.id.user_phone, "13800000001");
		link.performClick();
		waitForToast("动态密码已发送");
		// After the code is sent, the link counts down from 59 seconds and cannot be clicked while
		// it does.
		assertEquals("59秒后重新获取", text(link));
		assertFalse(link.isClickable());
		String code = server.smsOutbox.get("13800000001");
		// Chooses a code that is certain to differ from the one sent, so the wrong-code path runs
		// first.
		type(login, R.id.user_pwd, code.equals("000000") ? "000001" : "000000");
		login.findViewById(R.id.login).performClick();
		waitForToast("动态密码错误");
		type(login, R.id.user_pwd, code);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertTrue(LocalManager.getInstance(app).getLoginStatus());
		assertFalse(LocalManager.getInstance(app).getTelecom());
	}

	@Test
	public void findPasswordResetsItAndTheNewOneLogsIn() {
		PwdFind1Activity find1 = start(PwdFind1Activity.class);
		// A 7-digit number fails the format check before any request is made.
		type(find1, R.id.user_phone, "1380000");
		find1.findViewById(R.id.valid_btn).performClick();
		assertEquals("手机号码格式错误", toast());
		type(find1, R.id.user_phone, "13800000001");
		find1.findViewById(R.id.valid_btn).performClick();
		waitForToast("动态密码已发送");
		assertEquals("59秒后重新获取", text(find1.findViewById(R.id.valid_btn)));
		// Takes the code from the server's SMS outbox, as a user would read it from the message.
		type(find1, R.id.user_valid, server.smsOutbox.get("13800000001"));
		find1.findViewById(R.id.next).performClick();
		waitFor(find1::isFinishing);
		Intent next = nextStarted();
		assertEquals(PwdFind2Activity.class.getName(), next.getComponent().getClassName());

		PwdFind2Activity find2 = start(PwdFind2Activity.class, next);
		type(find2, R.id.new_password, "222222");
		// Mismatched entries fail locally with password_not_agreed, before any request.
		type(find2, R.id.new_password_again, "333333");
		find2.findViewById(R.id.submit).performClick();
		assertEquals(find2.getString(R.string.password_not_agreed), toast());
		type(find2, R.id.new_password_again, "222222");
		find2.findViewById(R.id.submit).performClick();
		waitForTip();
		assertEquals("密码修改成功", text(dialog().findViewById(R.id.msg)));
		dialog().findViewById(R.id.dialog_sample_btn).performClick();
		assertTrue(find2.isFinishing());

		// The reset password then works with an ordinary login.
		assertTrue(login("13800000001", "222222").isFinishing());
	}

	@Test
	public void changingTheInitialPasswordLogsOut() {
		login("13800000002", "123456");
		// Opens the ChangePasswordActivity intent that the initial-password login started.
		ChangePasswordActivity change = start(ChangePasswordActivity.class, nextStarted());
		type(change, R.id.new_password, "654321");
		type(change, R.id.new_password_again, "654321");
		change.findViewById(R.id.changePwd).performClick();
		waitForTip();
		// By the time the tip appears, the user is already logged out, the initial password is
		// marked as changed locally, and the server's initial flag is cleared.
		assertFalse(LocalManager.getInstance(app).getLoginStatus());
		assertTrue(LocalManager.getInstance(app).getInitSerPwd());
		assertFalse(server.user("13800000002").initial);
		dialog().findViewById(R.id.dialog_sample_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(change.isFinishing());
		// The new password logs in after the change.
		assertTrue(login("13800000002", "654321").isFinishing());
	}

	@Test
	public void changingTheServicePasswordFromMyChecksTheOldOne() {
		loggedIn("13800000001");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.rbtn_four).performClick();
		idle();
		main.findViewById(R.id.modify_pwd).performClick();
		Intent intent = nextStarted();
		assertEquals(ChangePwdSerActivity.class.getName(), intent.getComponent().getClassName());

		ChangePwdSerActivity change = start(ChangePwdSerActivity.class, intent);
		assertEquals("13800000001", text(change.findViewById(R.id.num)));
		// 000000 is not the current password, so the first attempt gets the server's old-password
		// refusal.
		type(change, R.id.old_password, "000000");
		type(change, R.id.new_password, "444444");
		type(change, R.id.new_password_again, "444444");
		change.findViewById(R.id.changePwd).performClick();
		waitForToast("原密码错误");
		type(change, R.id.old_password, "111111");
		change.findViewById(R.id.changePwd).performClick();
		waitForTip();
		Dialog dialog = dialog();
		assertEquals("修改成功，请重新登录", text(dialog.findViewById(R.id.msg)));
		dialog.findViewById(R.id.dialog_sample_btn).performClick();
		// Dismissing the tip leaves the user logged out and opens LoginActivity.
		assertFalse(LocalManager.getInstance(app).getLoginStatus());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The new password 444444 logs in and restores the login state.
		assertNotNull(login("13800000001", "444444"));
		assertTrue(LocalManager.getInstance(app).getLoginStatus());
	}
}
