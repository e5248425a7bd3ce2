/*
 * Covers applying for an invoice on PrintTicketActivity with its form PrintTicketInfoActivity, the
 * child number list, the phone catalog and unsubscribe web screens, and the CommNavigation title
 * bar. The month grid is filled from the stub server after loggedIn, and month lays the grid out
 * at a fixed size before each read so its rows exist as children. Tests that rebind a row call the
 * adapter's getView with an existing row view, which checks that a month's checked state outlives
 * a recycled view. Back presses go through pressBack as a full key down and up pair.
 */
package com.lannora.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannora.ms.activity.PhoneCatalogActivity;
import com.lannora.ms.activity.PrintTicketActivity;
import com.lannora.ms.activity.PrintTicketInfoActivity;
import com.lannora.ms.activity.UnSubWebViewActivity;
import com.lannora.ms.activity.UserInfoDetailActivty;
import com.lannora.ms.activity.WebViewActivity;
import com.lannora.ms.common.CommNavigation;
import com.lannora.ms.constant.Constant;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Invoices, child numbers, the plain screens and the title bar control. */
public class ScreensTest extends AppTestBase {

	/**
	 * The view must be a TextView, or the cast throws.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * A GridView creates its child rows only on layout, so each call measures and lays it out at
	 * 480 by 800 first. The position is a child index, which matches the adapter position here
	 * because the grid is never scrolled.
	 */
	private static CheckBox month(GridView grid, int position) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		return (CheckBox) grid.getChildAt(position).findViewById(R.id.radio_item);
	}

	/**
	 * A submit with the form empty gives the empty title toast, and with everything but the
	 * address it gives the address toast; with all fields filled the form finishes with result
	 * code 201. The result intent is returned so the caller can feed it back to
	 * PrintTicketActivity.
	 */
	private Intent fillInvoice(Intent request) {
		PrintTicketInfoActivity info = start(PrintTicketInfoActivity.class, request);
		info.findViewById(R.id.submit).performClick();
		assertEquals("发票抬头不能为空", toast());
		type(info, R.id.header, "示例科技有限公司");
		type(info, R.id.linkman, "张三");
		type(info, R.id.phone, "13900000001");
		type(info, R.id.postcode, "100080");
		info.findViewById(R.id.submit).performClick();
		assertEquals("联系地址不能为空", toast());
		type(info, R.id.address, "北京市海淀区中关村大街1号");
		info.findViewById(R.id.submit).performClick();
		assertTrue(info.isFinishing());
		// 201 is the result code the caller passes back through receiveResult.
		assertEquals(201, shadowOf(info).getResultCode());
		return shadowOf(info).getResultIntent();
	}

	@Test
	public void invoiceOfTheChosenMonthsIsAppliedFor() {
		loggedIn("13800000001");
		PrintTicketActivity print = start(PrintTicketActivity.class);
		GridView grid = (GridView) print.findViewById(R.id.gv);
		// The months arrive from the stub server off the main thread, so the test waits until the
		// adapter holds all three.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("2026年09月", text(month(grid, 0)));

		// Submitting with no month checked gives the month toast.
		print.findViewById(R.id.submit).performClick();
		assertEquals("请选择发票月份", toast());
		month(grid, 0).setChecked(true);
		// the row's view is recycled for another month, then scrolled back to
		View row = grid.getChildAt(0);
		// Binding position 1 into row 0 and then position 0 back must still show month 0 checked,
		// so the adapter keeps checked state by position, not in the view.
		grid.getAdapter().getView(1, row, grid);
		grid.getAdapter().getView(0, row, grid);
		assertTrue(month(grid, 0).isChecked());
		print.findViewById(R.id.submit).performClick();
		// A month alone is not enough; the invoice information must be filled too.
		assertEquals("请填写发票信息", toast());

		print.findViewById(R.id.ticket_info).performClick();
		Intent request = shadowOf(print).getNextStartedActivityForResult().intent;
		assertEquals(PrintTicketInfoActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(print).receiveResult(request, 201, fillInvoice(request));
		// The state label changes once the form's result comes back.
		assertEquals("（已填写）", text(print.findViewById(R.id.state)));

		month(grid, 2).setChecked(true);
		print.findViewById(R.id.submit).performClick();
		waitForToast("发票申请已提交");
		assertTrue(print.isFinishing());
		Map<String, String> invoice = server.user("13800000001").invoices.get(0);
		// Checked positions 0 and 2 become their yyyyMM forms joined by a comma in grid order,
		// here "202609,202611".
		assertEquals("202609,202611", invoice.get("cycleMonths"));
		assertEquals("示例科技有限公司", invoice.get("invoiceTitle"));
		assertEquals("100080", invoice.get("postCode"));
	}

	@Test
	public void checkingEveryMonthTicksAllAndUncheckingOneClearsIt() {
		loggedIn("13800000001");
		PrintTicketActivity print = start(PrintTicketActivity.class);
		GridView grid = (GridView) print.findViewById(R.id.gv);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		CheckBox all = (CheckBox) print.findViewById(R.id.radio_all);
		for (int i = 0; i < 3; i++) {
			assertFalse(all.isChecked());
			month(grid, i).setChecked(true);
		}
		assertTrue(all.isChecked());
		month(grid, 1).setChecked(false);
		assertFalse(all.isChecked());

		// Clicking the all box checks every month, and clicking it again unchecks every month.
		all.performClick();
		assertTrue(month(grid, 0).isChecked() && month(grid, 1).isChecked() && month(grid, 2).isChecked());
		all.performClick();
		assertFalse(month(grid, 0).isChecked() || month(grid, 1).isChecked() || month(grid, 2).isChecked());

		// one month unchecked after all were: it stays so when its row is bound again
		all.performClick();
		month(grid, 1).setChecked(false);
		// After all were checked and month 1 was unchecked, rebinding its row must keep it
		// unchecked.
		grid.getAdapter().getView(1, grid.getChildAt(1), grid);
		assertFalse(month(grid, 1).isChecked());
	}

	@Test
	public void childNumbersOfTheLoggedInUserAreListed() {
		// A real login is needed here, since the child numbers are fetched for the user it stores.
		login("13800000001", "111111");
		Intent intent = new Intent(app, UserInfoDetailActivty.class).putExtra("main_phone", "13800000001");
		UserInfoDetailActivty detail = start(UserInfoDetailActivty.class, intent);
		ListView list = (ListView) detail.findViewById(R.id.child_content);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("13800000001", text(detail.findViewById(R.id.user_main_telphone)));
		assertEquals(2, list.getAdapter().getCount());
		// getView with no row to reuse builds a fresh row for position 1.
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("客户副号码2", text(second.findViewById(R.id.user_telphone_main_text)));
		assertEquals("13800000012", text(second.findViewById(R.id.user_telphone_detail)));
	}

	private static void pressBack(Activity activity) {
		// A full down and up pair is sent, as a real key press does, so a handler on either event
		// runs.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void plainScreensOpenAndTheUnsubscribePageWalksBack() {
		// The xhdpi qualifier gives density 2, so sp sizes double in pixels.
		PhoneCatalogActivity catalog = start(PhoneCatalogActivity.class);
		assertNotNull(catalog.findViewById(R.id.phone_catalog_listView));
		// the header's 18sp title, on a screen of density 2
		assertEquals(36f, ((TextView) catalog.findViewById(R.id.header_text)).getTextSize(), 0.01f);

		Intent intent = new Intent(app, UnSubWebViewActivity.class).putExtra("title", "号码退订").putExtra("path", "/account/numUnSub?");
		UnSubWebViewActivity unsub = start(UnSubWebViewActivity.class, intent);
		assertEquals("号码退订", text(unsub.findViewById(R.id.header_text)));
		WebView web = (WebView) unsub.findViewById(R.id.unwebView);
		assertEquals(Constant.SERVER_URL + "/account/numUnSub?", shadowOf(web).getLastLoadedUrl());
		// The client loads the confirm URL in the same view, so it becomes the last loaded URL
		// pushed to the history below.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constant.SERVER_URL + "/account/numUnSubConfirm");
		// the shadow WebView keeps no history of its own: record the two pages as loaded
		shadowOf(web).pushEntryToHistory(Constant.SERVER_URL + "/account/numUnSub?");
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// With two history entries, back steps the WebView back and the screen stays open.
		pressBack(unsub);
		assertFalse(unsub.isFinishing());
		assertFalse(web.canGoBack());
		// At the first entry nothing is left to go back to, so back finishes the screen.
		pressBack(unsub);
		assertTrue(unsub.isFinishing());
	}

	@Test
	public void titleBarFromCodeFinishesItsActivity() {
		Activity host = start(PhoneCatalogActivity.class);
		// A title bar built in code with its left button shown and no right button.
		CommNavigation navigation = new CommNavigation(host, "号码目录", true);
		((ViewGroup) host.findViewById(android.R.id.content)).addView(navigation);
		assertEquals("号码目录", text(navigation.findViewById(R.id.navi_title)));
		assertEquals(null, navigation.findViewById(R.id.navi_btn_right));
		// The left button finishes the activity that hosts the title bar.
		navigation.findViewById(R.id.navi_left_button).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void titleBarFromXmlAttributesCallsTheNamedHandlers() {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("path", "/open/chooseProduct");
		// The host must have the handler named by nav_OnRightClick, here backClick, which finishes
		// it.
		WebViewActivity host = start(WebViewActivity.class, intent);
		CommNavigation navigation = new CommNavigation(host, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.nav_title_text, "开户")
				.addAttribute(R.attr.nav_has_left_btn, "true")
				.addAttribute(R.attr.nav_has_right_btn, "true")
				.addAttribute(R.attr.nav_right_text, "关闭")
				.addAttribute(R.attr.nav_OnRightClick, "backClick")
				.build());
		assertEquals("开户", text(navigation.findViewById(R.id.navi_title)));
		Button right = (Button) navigation.findViewById(R.id.navi_btn_right);
		assertEquals("关闭", right.getText().toString());
		// The right button calls the host's method named in the attribute.
		right.performClick();
		assertTrue(host.isFinishing());

		// With only a right drawable, the right button shows no text, takes the drawable as
		// background, and no left button is made.
		CommNavigation drawn = new CommNavigation(host, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.nav_has_right_btn, "true")
				.addAttribute(R.attr.nav_right_drawable, "@drawable/comm_navi_button_bg")
				.build());
		Button icon = (Button) drawn.findViewById(R.id.navi_btn_right);
		assertEquals("", icon.getText().toString());
		assertNotNull(icon.getBackground());
		assertEquals(null, drawn.findViewById(R.id.navi_left_button));
	}
}
