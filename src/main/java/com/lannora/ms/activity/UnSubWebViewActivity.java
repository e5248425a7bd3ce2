/*
 * Shows a server page in a WebView. The page address is Constant.SERVER_URL followed by the "path"
 * intent extra, and the header text comes from the "title" extra. A progress bar follows the page
 * load and is hidden at 100. Links open inside the same WebView. The back key walks back through
 * the WebView history, but it closes the activity instead of returning to a loading page that sits
 * first in that history.
 */
package com.lannora.ms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lannora.ms.R;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.constant.Constant;

public class UnSubWebViewActivity extends Activity {

	private WebView webView;
	
	private ProgressBar mProgress;
	
	/**
	 * Refreshed with a copy of the history on each call to filterFinalJumpPage.
	 */
	private WebBackForwardList loadHistoryUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsubview);
		initView();

	}

	@SuppressLint("JavascriptInterface")
	private void initView() {
		CommonHeader header = (CommonHeader) findViewById(R.id.header_view);
		header.setText(getIntent().getStringExtra("title"));
		mProgress = (ProgressBar) findViewById(R.id.pb);
		webView = (WebView) findViewById(R.id.unwebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		/**进度条**/
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress.setProgress(newProgress);
				// Once hidden at 100, the bar is not made visible again in this class.
				if(newProgress == 100){
					mProgress.setVisibility(View.GONE);
				}
				mProgress.postInvalidate();
				super.onProgressChanged(view, newProgress);
			}
		});
		
		/**实现网页拦截(既让页面之间能互相跳转，而不会跳转到外浏览器)**/
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
				return true;//返回true表示在当前view中打开链接，不调用系统其他浏览器
			}
		});
		String url = Constant.SERVER_URL+getIntent().getStringExtra("path");
		webView.loadUrl(url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the history can go back, the key is handled here, either by finishing or by going
		// back one page; otherwise the default back behaviour applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				if (filterFinalJumpPage()) {
					finish();
					return false;
				} else {
					webView.goBack();// goBack()表示返回WebView的上一页面
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks at the entry one step before the current page, and returns true only when that entry
	 * is at index 0 and its URL contains "lottery/loadingPage". Example: for the history
	 * [loadingPage, result] with current index 1, it checks index 0, finds the loading page and
	 * returns true.
	 */
	private boolean filterFinalJumpPage() {
		loadHistoryUrls = webView.copyBackForwardList();
		int currentIndex = loadHistoryUrls.getCurrentIndex() - 1;
		if (currentIndex == 0) {
			String url = loadHistoryUrls.getItemAtIndex(currentIndex).getUrl();
			if (url.contains("lottery/loadingPage")) {
				return true;
			}
		}
		return false;
	}

}
