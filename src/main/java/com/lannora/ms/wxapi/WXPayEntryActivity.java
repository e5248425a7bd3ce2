/*
 * Receives WeChat payment results through the SDK's event handler and shows them either on a
 * native result screen or in a WebView. onCreate picks the mode from the configured return URL and
 * pay type and records it in `type`. It then creates the IWXAPI and passes the launching intent to
 * handleIntent, which leads to onResp. onResp uses `type` to know which views exist: it writes
 * result text in native mode, or reloads the return URL with a status parameter in WebView mode.
 */
package com.lannora.ms.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannora.ms.R;
import com.lannora.ms.activity.MainActivity;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.constant.Constant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "LogMy";

	private IWXAPI api;

	private TextView tv;
	private ImageView payFace;

	private CommonHeader header;
	private WebView webView;

	private String url;
	private WebBackForwardList loadHistoryUrls;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		url = Constant.WX_PAY_RETURNURL;

		// The native screen (type 0) is used when no return URL is set or the pay type is -1;
		// onResp repeats this same test before touching webView, which exists only in the other
		// mode.
		if (url == null || "".equals(url) || Constant.WX_PAY_TYPE == -1) {
			setContentView(R.layout.wx_pay_result);
			type = 0;

			tv = (TextView) this.findViewById(R.id.pay_result);

			Button tohome = (Button) this.findViewById(R.id.home);
			// Both the home button and the header back image open MainActivity and finish this
			// activity, so it does not stay on the back stack.
			tohome.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});

			payFace = (ImageView) this.findViewById(R.id.pay_face);

			ImageView back = (ImageView) this.findViewById(R.id.hader_back_img);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}

			});
		} else {
			setContentView(R.layout.unsubview);
			type = 1;

			initView();
		}

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	private void initView() {
		header = (CommonHeader) this.findViewById(R.id.header_view);
		header.setText("开户");

		final ProgressBar mProgress = (ProgressBar) this.findViewById(R.id.pb);
		// The bar is hidden once progress reaches 100 and nothing shows it again, so later page
		// loads show no progress.
		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress.setProgress(newProgress);
				if (newProgress == 100) {
					mProgress.setVisibility(View.GONE);
				}
				mProgress.postInvalidate();
				super.onProgressChanged(view, newProgress);
			}
		};

		webView = (WebView) this.findViewById(R.id.unwebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		webView.setWebChromeClient(wvcc);

		webView.setWebViewClient(new WebViewClient() {

			// Every link loads in this same WebView; returning true stops the system from opening
			// another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The header title changes when the order query page starts loading and is never
				// changed back.
				if (url.contains("/jsp/order/orderQuery.jsp")) {
					header.setText("开户订单");
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent rather than the one that
		// launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int errCode = resp.errCode;
		Log.d(TAG, "onPayFinish, errCode = " + errCode);

		// Only errCode 0 sets status to 0; -1, -2 and any other code leave it at 1.
		int status = 1;
		if (-2 == errCode) {
			// tv and payFace are only looked up in native mode, so each UI update is guarded by
			// the type check.
			if (type == 0)
				tv.setText("用户取消支付");
			status = 1;
		} else if (-1 == errCode) {
			if (type == 0) {
				tv.setText("支付失败");
				payFace.setImageResource(R.drawable.wx_face_fail);
			}
			status = 1;
		} else if (errCode == 0) {

			if (type == 0)
				tv.setText("支付成功");

			status = 0;
		}

		if (url != null && !"".equals(url) && Constant.WX_PAY_TYPE != -1) {
			// For example, errCode 0 appends "?status=0" to SERVER_URL followed by the return URL.
			webView.loadUrl(Constant.SERVER_URL + url + "?status=" + status);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 过滤掉不必要的返回路径
	 */
	private boolean filterFinalJumpPage() {
		loadHistoryUrls = webView.copyBackForwardList();
		int currentIndex = loadHistoryUrls.getCurrentIndex();
		int index = currentIndex - 1;
		// Returns true only when the current page is at index 1 and the entry at index 0 contains
		// "lottery/loadingPage".
		if (index == 0) {
			String url = loadHistoryUrls.getItemAtIndex(index).getUrl();
			if (url.contains("lottery/loadingPage"))
				return true;
		}
		return false;
	}

}
