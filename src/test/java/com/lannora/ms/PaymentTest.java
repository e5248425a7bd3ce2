/*
 * Drives the recharge screen, the WeChat and web payment paths and the app's web page screens
 * under Robolectric, against the stub server that AppTestBase starts for each test. A recharge
 * starts from rechargeReadyToPay, which leaves the pay options dialog open. payByWeChat then picks
 * WeChat and opens the WXPayEntryActivity the app asked for; its result text follows
 * WXAPIFactory.payResult, which a test must set before paying. Web page tests build
 * WebViewActivity with page and then drive its clients by hand: pageStarted feeds a URL to
 * onPageStarted, and payAction calls the page's "interface" JavaScript object by reflection.
 * Orders the app sends are read back from server.orders.
 */
package com.lannora.ms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannora.ms.activity.LoginActivity;
import com.lannora.ms.activity.RechargeActivity;
import com.lannora.ms.activity.WebViewActivity;
import com.lannora.ms.activity.WebViewPayActivity;
import com.lannora.ms.common.LJWebView;
import com.lannora.ms.constant.Constant;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.manager.UserManager;
import com.lannora.ms.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Recharge, order payment from a page, the web page screen. */
public class PaymentTest extends AppTestBase {

	/**
	 * The view with this id must be a TextView, or the cast throws.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The phone is stored as logged in before the screen starts, so RechargeActivity fills its
	 * phone field from it, which is checked first. Clicking next with the preselected 50 opens the
	 * pay options dialog, which callers then reach through dialog().
	 */
	private RechargeActivity rechargeReadyToPay() {
		loggedIn("13800000001");
		RechargeActivity recharge = start(RechargeActivity.class);
		assertEquals("13800000001", text(recharge, R.id.recharg_phone));
		recharge.findViewById(R.id.rechar_next).performClick();
		return recharge;
	}

	/** Chooses WeChat in the pay options and returns the WXPayEntryActivity WeChat opened. */
	private WXPayEntryActivity payByWeChat() {
		// The pay options dialog is the latest dialog, so pay_wx is looked up on it.
		dialog().findViewById(R.id.pay_wx).performClick();
		AtomicReference<Intent> opened = new AtomicReference<Intent>();
		// The app may start WXPayEntryActivity on a later looper turn, so each pass polls
		// nextStarted. getAndSet keeps the first non-null intent, and the opened.get() check ends
		// the wait on the next pass so that later polls cannot overwrite it with null, since
		// nextStarted hands each started intent out only once.
		waitFor(() -> opened.get() != null || opened.getAndSet(nextStarted()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), opened.get().getComponent().getClassName());
		// Starting from the very intent the app built lets its extras reach the activity as the
		// app set them.
		return start(WXPayEntryActivity.class, opened.get());
	}

	@Test
	public void rechargeByWeChatMakesAPrepayOrderAndShowsTheAnswer() {
		// payResult stays at -2 from startServer, which gives the text asserted below; the stub
		// server still keeps the prepay order the app made.
		rechargeReadyToPay();
		WXPayEntryActivity result = payByWeChat();
		assertEquals("用户取消支付", text(result, R.id.pay_result));
		// This test makes a single order, so the first value in orders is that order.
		Map<String, String> order = server.orders.values().iterator().next();
		assertEquals("50", order.get("orderAmount"));
		assertEquals("13800000001", order.get("telPhone"));
	}

	@Test
	public void weChatAnswersPaidOrFailed() {
		// payResult must be set before payByWeChat, because the entry activity reads it when it
		// starts; 0 gives the paid text.
		WXAPIFactory.payResult = 0;
		rechargeReadyToPay();
		assertEquals("支付成功", text(payByWeChat(), R.id.pay_result));

		WXAPIFactory.payResult = -1;
		// The login stored in the first round is still saved, so a fresh RechargeActivity fills
		// the phone again and next goes straight to the pay options.
		start(RechargeActivity.class).findViewById(R.id.rechar_next).performClick();
		WXPayEntryActivity failed = payByWeChat();
		assertEquals("支付失败", text(failed, R.id.pay_result));
		ImageView face = (ImageView) failed.findViewById(R.id.pay_face);
		// The face is checked by the resource id its drawable was created from, which the shadow
		// records.
		assertEquals(R.drawable.wx_face_fail, shadowOf(face.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void otherPaymentLoadsThePaymentPage() {
		rechargeReadyToPay();
		// The other payment option starts its activity within the click, so nextStarted is read at
		// once with no wait.
		dialog().findViewById(R.id.pay_other).performClick();
		Intent intent = nextStarted();
		assertEquals(WebViewPayActivity.class.getName(), intent.getComponent().getClassName());
		WebViewPayActivity pay = start(WebViewPayActivity.class, intent);
		WebView web = (WebView) pay.findViewById(R.id.unwebView);
		// The payment page URL is SERVER_URL plus the pay path, with the phone and the amount as
		// query values.
		assertEquals(Constant.SERVER_URL + "/pay/ordPay?telPhone=13800000001&payAmount=50",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void rechargeAmountAndPhoneRules() {
		// No phone is stored here, so the phone field starts empty and next gives the first toast.
		RechargeActivity recharge = start(RechargeActivity.class);
		Button fifty = (Button) recharge.findViewById(R.id.btn_50);
		// 50 is preselected, shown by a red ColorDrawable background.
		assertEquals(recharge.getResources().getColor(R.color.red), ((ColorDrawable) fifty.getBackground()).getColor());
		recharge.findViewById(R.id.rechar_next).performClick();
		assertEquals("请选择充值号码", toast());

		// Seven digits give the wrong-length toast.
		type(recharge, R.id.recharg_phone, "1380000");
		recharge.findViewById(R.id.rechar_next).performClick();
		assertEquals("输入号码位数不正确", toast());

		type(recharge, R.id.recharg_phone, "13800000009");
		// Clicking the preselected 50 again deselects it, so its background stops being a
		// ColorDrawable and next asks for an amount.
		fifty.performClick();
		assertFalse(fifty.getBackground() instanceof ColorDrawable);
		recharge.findViewById(R.id.rechar_next).performClick();
		assertEquals("请选择充值金额", toast());

		type(recharge, R.id.other_recharg, "600");
		// 600 typed into the free amount field shows as 500, so that field caps its value at 500.
		assertEquals("500", text(recharge, R.id.other_recharg));
		recharge.findViewById(R.id.btn_30).performClick();
		// Choosing a fixed amount empties the free amount field.
		assertEquals("", text(recharge, R.id.other_recharg));
		recharge.findViewById(R.id.rechar_next).performClick();
		dialog().findViewById(R.id.pay_other).performClick();
		// The chosen amount reaches the payment page as the PayFee extra, here "30".
		assertEquals("30", nextStarted().getStringExtra("PayFee"));
	}

	/**
	 * The title goes to the screen's header and the path is loaded under SERVER_URL.
	 */
	private WebViewActivity page(String path) {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("title", "开户").putExtra("path", path);
		return start(WebViewActivity.class, intent);
	}

	/**
	 * LJWebView wraps a WebView; the shadow of that inner view exposes its clients, JavaScript
	 * objects and loaded URLs.
	 */
	private static ShadowWebView web(Activity activity) {
		return shadowOf(((com.lannora.ms.common.LJWebView) activity.findViewById(R.id.webview)).getWebView());
	}

	/**
	 * onPageStarted is called directly because the shadow WebView does not run the client's
	 * callbacks on its own; the URL given is what the client sees as the page being loaded.
	 */
	private static void pageStarted(Activity activity, String url) {
		ShadowWebView web = web(activity);
		web.getWebViewClient().onPageStarted(((com.lannora.ms.common.LJWebView) activity.findViewById(R.id.webview)).getWebView(), url, null);
	}

	/**
	 * Looks up the object registered as "interface" and calls its four-string payAction by
	 * reflection; setAccessible lets the call go through even if that object's class is not
	 * public.
	 */
	private static void payAction(Activity activity, String orderType, String returnUrl, String orderId, String money)
			throws Exception {
		Object js = web(activity).getJavascriptInterface("interface");
		Method method = js.getClass().getMethod("payAction", String.class, String.class, String.class, String.class);
		method.setAccessible(true);
		method.invoke(js, orderType, returnUrl, orderId, money);
	}

	@Test
	public void orderPaymentFromTheAppsPageReturnsToItsPageWithTheStatus() throws Exception {
		// The page started is on SERVER_URL, so payAction is acted on.
		WebViewActivity page = page("/open/chooseProduct");
		pageStarted(page, Constant.SERVER_URL + "/open/chooseProduct");
		// Order type "0" with a return path stores that path in Constant.WX_PAY_RETURNURL and
		// opens the pay options dialog.
		payAction(page, "0", "/open/orderResult", "A1001", "99");
		assertEquals("/open/orderResult", Constant.WX_PAY_RETURNURL);
		WXPayEntryActivity result = payByWeChat();
		assertEquals("A1001", server.orders.values().iterator().next().get("orderId"));
		WebView web = (WebView) result.findViewById(R.id.unwebView);
		// With payResult left at -2, the entry activity loads SERVER_URL plus the stored return
		// path with status=1.
		assertEquals(Constant.SERVER_URL + "/open/orderResult?status=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void payActionIsIgnoredOnAForeignPage() throws Exception {
		WebViewActivity page = page("/open/chooseProduct");
		// A started page whose URL is not under SERVER_URL makes payAction change nothing: no
		// return URL is stored and no dialog is shown.
		pageStarted(page, "http://other.example/evil");
		payAction(page, "0", "/open/orderResult", "A1001", "99");
		assertNull(Constant.WX_PAY_RETURNURL);
		assertNull(dialog());
	}

	@Test
	public void orderPaymentPageLoadsTheOrderAndItsCloseUrlFinishes() {
		Intent intent = new Intent(app, WebViewPayActivity.class).putExtra("PayFee", "99").putExtra("OrderId", "A1001");
		// The OrderId extra picks the order payment page instead of the recharge one used by
		// otherPaymentLoadsThePaymentPage.
		WebViewPayActivity pay = start(WebViewPayActivity.class, intent);
		WebView web = (WebView) pay.findViewById(R.id.unwebView);
		assertEquals(Constant.SERVER_URL + "/orderpay/webPay?payAmount=99&orderId=A1001", shadowOf(web).getLastLoadedUrl());
		// The close URL handed to the client finishes the activity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://com.lannora.ms/close/action");
		assertTrue(pay.isFinishing());
	}

	@Test
	public void webPageLoadsTheServerPathWithItsTitle() {
		WebViewActivity page = page("/open/chooseChanLian");
		// The path extra is appended to SERVER_URL unchanged, and the title extra becomes the
		// header text.
		assertEquals(Constant.SERVER_URL + "/open/chooseChanLian", web(page).getLastLoadedUrl());
		assertEquals("开户", ((TextView) page.findViewById(R.id.header_text)).getText().toString());
	}

	@Test
	public void pageUrlsForPaymentAndUnsubscriptionActAsTheySay() {
		WebViewActivity paid = page("/account/qryPaymentLog?");
		// The payment success URL finishes the screen and sends a broadcast whose action is
		// "payment_sucess", spelled as it stands.
		pageStarted(paid, Constant.SERVER_URL + "/user/paymentSuccess");
		assertTrue(paid.isFinishing());
		assertEquals("payment_sucess", shadowOf(app).getBroadcastIntents().get(0).getAction());

		loggedIn("13800000001");
		WebViewActivity unpaid = page("/jsp/order/orderQuery.jsp");
		// The nopay URL clears the stored login status and starts LoginActivity.
		pageStarted(unpaid, Constant.SERVER_URL + "/orderpay/nopay");
		assertFalse(LocalManager.getInstance(app).getLoginStatus());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		loggedIn("13800000001");
		// A real login puts a user in UserManager, so the unsubscribe success URL below has a user
		// to clear.
		login("13800000001", "111111");
		WebViewActivity main = page("/account/numUnSub?");
		pageStarted(main, Constant.SERVER_URL + "/numsUnsubscribe/mainNumsUnsubsSuccess");
		assertNull(UserManager.getInstance().getUser());
		assertFalse(LocalManager.getInstance(app).getLoginStatus());
		assertTrue(main.isFinishing());
	}

	@Test
	public void photoDialogStartsCameraOrPickerAndHandsTheResultToThePage() {
		WebViewActivity page = page("/user/qryPeDatas?");
		// The holder starts at Uri.EMPTY so that a null handed back is told apart from no call at
		// all.
		AtomicReference<Uri> received = new AtomicReference<Uri>(Uri.EMPTY);
		ValueCallback<Uri> callback = received::set;
		web(page).getWebChromeClient().openFileChooser(callback, "image/*", "");
		dialog().findViewById(R.id.pick_photo).performClick();
		// pick_photo opens the system document picker for a result, and the picked Uri is handed
		// to the page's callback.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(photo, received.get());

		// Taking a photo needs mounted external storage, so the state is set before take_photo is
		// clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		web(page).getWebChromeClient().openFileChooser(callback, "image/*", "");
		dialog().findViewById(R.id.take_photo).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(page).getNextStartedActivityForResult().intent.getAction());

		web(page).getWebChromeClient().openFileChooser(callback, "image/*", "");
		dialog().cancel();
		// Cancelling the dialog hands null to the callback; idle runs the cancel handling queued
		// on the main looper.
		idle();
		assertNull(received.get());

		// the chooser that current WebViews call
		AtomicReference<Uri[]> files = new AtomicReference<Uri[]>();
		WebView view = ((LJWebView) page.findViewById(R.id.webview)).getWebView();
		// onShowFileChooser returns true and later hands its callback a one-element array of the
		// picked Uri.
		assertTrue(web(page).getWebChromeClient().onShowFileChooser(view, files::set, null));
		dialog().findViewById(R.id.pick_photo).performClick();
		pick = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertArrayEquals(new Uri[] { photo }, files.get());
	}

	@Test
	public void photoOnAModelThatNeedsAFileIsHandedOnAsOne() {
		String model = Build.MODEL;
		// Build.MODEL is a static shared by every later test, so it is saved first and restored in
		// finally.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "SM-G9500");
		try {
			WebViewActivity page = page("/user/qryPeDatas?");
			AtomicReference<Uri> received = new AtomicReference<Uri>(Uri.EMPTY);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			web(page).getWebChromeClient().openFileChooser(received::set, "image/*", "");
			dialog().findViewById(R.id.take_photo).performClick();
			Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
			Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			// On this model the camera result's "data" bitmap is written to a file, and the
			// callback gets a file Uri of a file that exists.
			shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
			assertEquals("file", received.get().getScheme());
			assertTrue(new File(received.get().getPath()).isFile());

			// a downloads document: its id has no colon, so it is not a media store id
			ResolveInfo downloads = new ResolveInfo();
			// Registering a documents provider for the downloads authority lets the picked Uri be
			// recognized as a document Uri.
			downloads.providerInfo = new ProviderInfo();
			downloads.providerInfo.authority = "com.android.providers.downloads.documents";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
			web(page).getWebChromeClient().openFileChooser(received::set, "image/*", "");
			dialog().findViewById(R.id.pick_photo).performClick();
			Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
			Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/1234");
			shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
			// A downloads document id cannot be resolved to a media file, so the callback gets
			// null.
			assertNull(received.get());
		} finally {
			// Restored even when an assertion fails, so other tests see the real model.
			ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
		}
	}
}
