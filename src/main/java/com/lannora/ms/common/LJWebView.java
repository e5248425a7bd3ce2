/*
 * A FrameLayout that creates one WebView with JavaScript enabled and makes it fill the layout. It
 * forwards settings, clients, loading, back navigation, history and destroy directly to that inner
 * view. Callers that need anything more can reach the view through getWebView.
 */
package com.lannora.ms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A view holding a WebView with JavaScript on.
 */
public class LJWebView extends FrameLayout {

	private WebView webView;

	public LJWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The WebView is created in code with this view's context rather than declared in a
		// layout, and it matches the parent in both directions.
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebSettings getWebSettings() {
		return webView.getSettings();
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebChromeClient(WebChromeClient client) {
		webView.setWebChromeClient(client);
	}

	public void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public WebBackForwardList copyBackForwardList() {
		return webView.copyBackForwardList();
	}

	/**
	 * Destroys only the inner WebView; after this call it must not be used again.
	 */
	public void destroy() {
		webView.destroy();
	}
}
