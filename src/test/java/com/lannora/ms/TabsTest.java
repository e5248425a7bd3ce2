/*
 * Drives MainActivity through its four tabs (Home, Service, Shop and My) and checks what each tab
 * shows and which screen each tap starts, both logged out and logged in. Each test starts a new
 * activity and keeps it in the shared field main, which the list and text helpers then read.
 * Between steps the tests change the server's data through server.user and then send the
 * "login_sucess", "payment_sucess" or "loginout_sucess" broadcasts that make the activity reload
 * or clear. Where a result shows up later than the click or broadcast that causes it, the test
 * polls for it with waitFor.
 */
package com.lannora.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannora.ms.activity.LoginActivity;
import com.lannora.ms.activity.MainActivity;
import com.lannora.ms.activity.PrintTicketActivity;
import com.lannora.ms.activity.RechargeActivity;
import com.lannora.ms.activity.WebViewActivity;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.utils.Java3DESUtil;
import com.lannora.ms.utils.StringUtils;

import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The tabs Home, Service, Shop and My. */
public class TabsTest extends AppTestBase {

	/**
	 * The cast is unchecked, so an id that names a view other than a TextView fails with
	 * ClassCastException.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Set by mainOn and by a direct start call; the list helper reads it, so it must be set first.
	 */
	private MainActivity main;

	/**
	 * Each call starts a new MainActivity, clicks the tab's radio button, and idles before
	 * returning.
	 */
	private MainActivity mainOn(int tab) {
		main = start(MainActivity.class);
		main.findViewById(tab).performClick();
		idle();
		return main;
	}

	/** The live threads of java.util.Timer, which the home screen's bars run on, that are not in before. */
	private static long newTimerThreads(Set<Thread> before) {
		// Counts only threads whose names begin with "Timer-". If before held Timer-0 and Timer-0
		// to Timer-4 are now alive, the result is 4.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
	}

	/**
	 * Compares only the started component's class name; the intent's extras are not checked.
	 */
	private void assertOpened(Class<?> screen) {
		assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeShowsBalancesAndOneRowPerResourceThenClearsOnLogout() {
		loggedIn("13800000001");
		// Adds a row with total 0 and used 5. The three rows already in the user's data (voice,
		// SMS and data) plus this one make the four rows the test waits for.
		server.user("13800000001").packageResource.getAsJsonArray("data").add(JsonParser.parseString("{\"resourceType\": 50,"
				+ " \"resourceName\": \"国际短信\", \"resUnitName\": \"条\", \"totalAmount\": 0, \"usedAmount\": 5, \"balanceAmount\": 0}"));
		// The snapshot is taken before the activity starts, so every Timer thread that a progress
		// bar later creates counts as new.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		mainOn(R.id.rbtn_one);
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.main_abcd);
		// The month balance's length must exceed 1 because the empty state shows the bare unit
		// "元", one character long, as the logout check at the end confirms.
		waitFor(() -> rows.getChildCount() == 4 && text(main.findViewById(R.id.month_balance)).length() > 1);
		assertEquals("58.50元", text(main.findViewById(R.id.available_balance)));
		assertEquals("0.00元", text(main.findViewById(R.id.freeze_balance)));
		assertEquals("31.20元", text(main.findViewById(R.id.month_balance)));
		assertEquals("畅聊套餐58元", text(main.findViewById(R.id.title)));
		assertEquals("13800000001", text(main.findViewById(R.id.user_phone)));

		View voice = rows.getChildAt(0);
		assertEquals("国内语音共200分钟", text(voice.findViewById(R.id.resource_name)));
		assertEquals("75%", text(voice.findViewById(R.id.resource_percent)));
		assertEquals("已使用150分钟,", text(voice.findViewById(R.id.resource_used_amount)));
		assertEquals("剩余50分钟", text(voice.findViewById(R.id.resource_balance_amount)));
		// The bar's max is the row's total. With 150 used of 200, it reads 75%.
		ProgressBar bar = (ProgressBar) ((ViewGroup) voice.findViewById(R.id.resource_progress)).getChildAt(0);
		assertEquals(200, bar.getMax());
		assertNotNull(((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress));
		// zero used short-circuits to 0%, and a zero total reads 100
		View sms = rows.getChildAt(1);
		assertEquals("0%", text(sms.findViewById(R.id.resource_percent)));
		assertEquals("国内短信共100条", text(sms.findViewById(R.id.resource_name)));
		View flow = rows.getChildAt(2);
		assertEquals("25%", text(flow.findViewById(R.id.resource_percent)));
		assertEquals("已使用256.5MB,", text(flow.findViewById(R.id.resource_used_amount)));
		// a zero total with some use: the percent is of the 100 that the row reads
		assertEquals("5%", text(rows.getChildAt(3).findViewById(R.id.resource_percent)));

		// a reload replaces the rows, and the old bars stop their timers
		main.sendBroadcast(new Intent("login_sucess"));
		// Comparing child 0 with the old voice view proves the rows were rebuilt rather than kept.
		waitFor(() -> rows.getChildCount() == 4 && rows.getChildAt(0) != voice);
		// Four rows before the reload and four after would leave 8 new timers if the old bars kept
		// running. Exactly 4 shows that only the current rows' bars are still alive.
		waitFor(() -> newTimerThreads(before) == 4);

		main.sendBroadcast(new Intent("loginout_sucess"));
		idle();
		assertEquals("元", text(main.findViewById(R.id.available_balance)));
		// After logout the resource rows are hidden rather than emptied.
		assertEquals(View.GONE, rows.getVisibility());
	}

	@Test
	public void homeLoadsOnLoginBroadcastAndShowsTheUsedAmountPanel() {
		mainOn(R.id.rbtn_one);
		// With no user logged in, the used-amount panel starts hidden.
		assertEquals(View.GONE, main.findViewById(R.id.main_five).getVisibility());
		loggedIn("13800000002");
		main.sendBroadcast(new Intent("login_sucess"));
		waitFor(() -> main.findViewById(R.id.main_five).getVisibility() == View.VISIBLE);
		assertEquals("35", text(main.findViewById(R.id.value_voice)));
		assertEquals("分钟", text(main.findViewById(R.id.unit_voice)));
		assertEquals("120", text(main.findViewById(R.id.value_flow)));
		assertEquals("随心卡", text(main.findViewById(R.id.title)));
		// The balance is awaited on its own, separately from the panel, and a negative balance
		// keeps its minus sign.
		waitFor(() -> "-12.00元".equals(text(main.findViewById(R.id.available_balance))));

		// Only the server's value changes here; the payment broadcast below is what makes the
		// screen show it.
		server.user("13800000002").balance.addProperty("availableBalance", "38.00");
		main.sendBroadcast(new Intent("payment_sucess"));
		waitFor(() -> "38.00元".equals(text(main.findViewById(R.id.available_balance))));
	}

	@Test
	public void userIconOpensTheCustomerPopupOrLogin() {
		mainOn(R.id.rbtn_one);
		// Takes a launch that happened while the tab opened, so that assertOpened sees the launch
		// caused by the click.
		nextStarted();
		main.findViewById(R.id.user_icon).performClick();
		assertOpened(LoginActivity.class);

		loggedIn("13800000001");
		main.findViewById(R.id.user_icon).performClick();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View info = popup.getContentView();
		assertEquals("张三", text(info.findViewById(R.id.user_name)));
		assertEquals("北京市海淀区中关村大街1号", text(info.findViewById(R.id.cer_address)));
		// While the popup shows, the window is dimmed to alpha 0.5. Tapping the blank area closes
		// the popup and restores alpha 1.
		assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0);
		info.findViewById(R.id.blank).performClick();
		assertFalse(popup.isShowing());
		assertEquals(1f, main.getWindow().getAttributes().alpha, 0);

		// after a logout, another user logs in: the icon shows that user
		main.sendBroadcast(new Intent("loginout_sucess"));
		loggedIn("13800000002");
		main.sendBroadcast(new Intent("login_sucess"));
		idle();
		main.findViewById(R.id.user_icon).performClick();
		// The popup must be a new instance, and the name 李四 shows that the second user's customer
		// data was loaded, not the first user's.
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != popup);
		assertEquals("李四", text(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.user_name)));
	}

	private ListView list(int id) {
		return (ListView) main.findViewById(id);
	}

	/**
	 * Passes a null view and uses the position as the id, then returns the launch the click
	 * caused.
	 */
	private Intent clickItem(ListView list, int position) {
		list.performItemClick(null, position, position);
		return nextStarted();
	}

	@Test
	public void serviceListsOpenPagesWithTheEncryptedPhoneOrLogin() {
		mainOn(R.id.rbtn_two);
		nextStarted();
		assertEquals(7, list(R.id.listview).getAdapter().getCount());
		// When logged out, item 2 of the service list opens the login screen instead of its page.
		assertEquals(LoginActivity.class.getName(), clickItem(list(R.id.listview), 2).getComponent().getClassName());

		main.findViewById(R.id.service_rbtn_four).performClick();
		Intent order = clickItem(list(R.id.service_deal_with), 0);
		assertEquals(WebViewActivity.class.getName(), order.getComponent().getClassName());
		// The order query page opens even with no login.
		assertEquals("/jsp/order/orderQuery.jsp", order.getStringExtra("path"));

		loggedIn("13800000001");
		main.findViewById(R.id.service_rbtn_one).performClick();
		Intent page = clickItem(list(R.id.listview), 2);
		assertEquals("流量详单", page.getStringExtra("title"));
		// The prefix gives the relative path a scheme, so Uri parses it as hierarchical and
		// getQueryParameter reads telPhone URL-decoded.
		String phone = Uri.parse("x:/" + page.getStringExtra("path")).getQueryParameter("telPhone");
		// The lookbehind splits just after "telPhone=" and keeps it. The first part is then the
		// fixed path up to the encrypted number.
		assertEquals("/user/balance?cdrType=DATA&telPhone=", page.getStringExtra("path").split("(?<=telPhone=)")[0]);
		// Decrypting the query value must give back the logged-in number.
		assertEquals("13800000001", Java3DESUtil.decryptThreeDESECB(phone));
	}

	@Test
	public void handlingListOffersCallForwardingOnlyOffTheTelecomNetwork() {
		mainOn(R.id.rbtn_two);
		main.findViewById(R.id.service_rbtn_three).performClick();
		// Off the telecom network the handling list has 3 entries.
		assertEquals(3, list(R.id.service_deal_with).getAdapter().getCount());
		LocalManager.getInstance(app).setTelecom(true);
		// The tab is clicked again so that the list is rebuilt with the telecom flag now set,
		// which leaves 1 entry.
		main.findViewById(R.id.service_rbtn_three).performClick();
		assertEquals(1, list(R.id.service_deal_with).getAdapter().getCount());
	}

	@Test
	public void rechargePanelShowsAndCachesTheAssessmentAndRefreshesOnPayment() {
		loggedIn("13800000002");
		mainOn(R.id.rbtn_two);
		main.findViewById(R.id.service_rbtn_two).performClick();
		TextView arrearage = (TextView) main.findViewById(R.id.arrearage);
		waitFor(() -> "12.00".equals(arrearage.getText().toString()));
		// The arrearage shown is also stored in LocalManager.
		assertEquals("12.00", LocalManager.getInstance(app).getAssess());
		// The reminder text is the warm_qfts format string filled with today's date.
		assertEquals(main.getString(R.string.warm_qfts, StringUtils.getToday()), text(main.findViewById(R.id.warm_qfts)));

		server.user("13800000002").assessment = "0.00";
		main.findViewById(R.id.service_rbtn_two).performClick();
		// The server now says 0.00, but clicking the tab again still shows the stored 12.00, so a
		// tab click does not reload.
		assertEquals("12.00", text(main.findViewById(R.id.arrearage)));
		main.sendBroadcast(new Intent("payment_sucess"));
		// Only the payment broadcast refreshes the stored assessment.
		waitFor(() -> "0.00".equals(LocalManager.getInstance(app).getAssess()));
		main.findViewById(R.id.rechargBtn).performClick();
		assertOpened(RechargeActivity.class);
	}

	@Test
	public void shopEntriesOpenTheirPages() {
		mainOn(R.id.rbtn_three);
		// Takes the launch made while the tab opened.
		nextStarted();
		main.findViewById(R.id.shop_item1).performClick();
		Intent first = nextStarted();
		assertEquals(WebViewActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("/open/chooseProduct", first.getStringExtra("path"));
		assertEquals("开户", first.getStringExtra("title"));
		main.findViewById(R.id.shop_item2).performClick();
		assertEquals("/open/chooseChanLian", nextStarted().getStringExtra("path"));
	}

	@Test
	public void myLogsOutWithConfirmationAndGuardsItsRows() {
		mainOn(R.id.rbtn_four);
		nextStarted();
		main.findViewById(R.id.print_ticket).performClick();
		// When logged out, the ticket row opens the login screen instead of the ticket page.
		assertOpened(LoginActivity.class);

		loggedIn("13800000001");
		// A new activity is started after logging in instead of reusing the first one.
		main = start(MainActivity.class);
		main.findViewById(R.id.rbtn_four).performClick();
		idle();
		assertEquals("安全退出", text(main.findViewById(R.id.login_text)));
		main.findViewById(R.id.print_ticket).performClick();
		assertOpened(PrintTicketActivity.class);

		main.findViewById(R.id.my_login).performClick();
		assertEquals("您确定要退出登录吗？", text(dialog().findViewById(R.id.dialog_default_msg)));
		// The dialog's right button confirms the logout. The test then checks three results: the
		// login flag is false, the label reads "登录", and the login screen is started.
		dialog().findViewById(R.id.dialog_default_right_btn).performClick();
		assertFalse(LocalManager.getInstance(app).getLoginStatus());
		assertEquals("登录", text(main.findViewById(R.id.login_text)));
		assertOpened(LoginActivity.class);
		idle();
		// After idling, the home balance is back to the bare unit.
		assertEquals("元", text(main.findViewById(R.id.available_balance)));
	}

	@Test
	public void hotlineCallsTheServiceNumber() {
		mainOn(R.id.rbtn_four);
		nextStarted();
		// The hotline row opens a dialog, and its right button starts the call.
		main.findViewById(R.id.my_telphone).performClick();
		assertEquals("呼叫", text(dialog().findViewById(R.id.dialog_default_right_btn)));
		dialog().findViewById(R.id.dialog_default_right_btn).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
