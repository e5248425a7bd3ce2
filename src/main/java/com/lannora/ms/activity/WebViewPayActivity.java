/*
 * Shows a payment page in a plain WebView with JavaScript on, built from intent extras: without an
 * OrderId it opens the order-pay path with phone and amount, otherwise the web-pay path with
 * amount and order id. A progress bar follows loading and hides at 100. Links stay inside the
 * view, and one fixed close address finishes the activity instead of loading.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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

public class WebViewPayActivity extends Activity {
    /** 自定义webview */
	private WebView webView;
	/** 加载进度条 */
	private ProgressBar mProgress;
	/** 历史记录 */
	private WebBackForwardList loadHistoryUrls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsubview);
		initView();
	}

	private void initView(){
		CommonHeader header = (CommonHeader) this.findViewById(R.id.header_view);
        header.setText("支付");
        mProgress = (ProgressBar) findViewById(R.id.pb);
        webView = (WebView) findViewById(R.id.unwebView);
        Intent intent = getIntent();
        // A missing extra is concatenated into the URL as the text "null".
        String phoneNumber = intent.getStringExtra("PayNum");
        String money = intent.getStringExtra("PayFee");
        String orderId = intent.getStringExtra("OrderId");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		//加载进度条
        		mProgress.setProgress(newProgress);
        		// Hidden once loading reaches 100 and not shown again for later pages.
        		if(newProgress==100){
        			mProgress.setVisibility(View.GONE);
				}
        		mProgress.postInvalidate();
        		super.onProgressChanged(view, newProgress);
        	}
        });
        webView.setWebViewClient(new WebViewClient(){
        	@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Exact string match; any other address, including variants of it, loads in this
        		// view.
        		if("http://com.lannora.ms/close/action".equals(url)) {
        			finish();
        		} else {
        			view.loadUrl(url);
        		}
        		return true;
        	}
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		System.out.println(url);
        	}
        });
        String url;
        // Null and empty order ids both pick the phone-number URL.
        if(TextUtils.isEmpty(orderId)) {
        	url = Constant.SERVER_URL + "/pay/ordPay" + "?" + "telPhone" + "=" + phoneNumber + 
        			"&" + "payAmount" + "=" + money;
        }
        else {
        	url = Constant.SERVER_URL + "/orderpay/webPay" + "?" + "payAmount" + "=" + money + 
        			"&" + "orderId" + "=" + orderId;
        }
        webView.loadUrl(url);
	}
	

	/** 是否是最后一个APP内部页面 */
	private boolean filterFinalJumpPage(){
		loadHistoryUrls = webView.copyBackForwardList();
		// Index of the entry before the current one; true only when that is the first history
		// entry and its URL contains lottery/loadingPage.
		int currentIndex = loadHistoryUrls.getCurrentIndex() - 1;
		if(currentIndex == 0 && loadHistoryUrls.getItemAtIndex(currentIndex).getUrl().contains("lottery/loadingPage")) {
			return true;	
		}
		return false;
	}

}
