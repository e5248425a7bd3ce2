/*
 * Loads a server page (server base plus the "path" extra) into a custom web view and shows the
 * "title" extra in the header. Each page start records the URL and matches it against path
 * fragments that clear stored login data, send broadcasts, open login or close the screen. Every
 * file chooser request from the page ends in one stored single-Uri callback, which a bottom dialog
 * fills from the camera or the picker and onActivityResult answers, sometimes after writing a JPEG
 * copy to external storage. A JavaScript interface starts payment only while the current page
 * shares scheme, host and port with the starting address.
 */
package com.lannora.ms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannora.ms.R;
import com.lannora.ms.common.CommDialog;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.common.LJWebView;
import com.lannora.ms.constant.Constant;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.manager.UserManager;
import com.lannora.ms.utils.ViewUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewActivity extends Activity {
	
	/**
	 * Request codes tell onActivityResult which screen answered; only the camera code falls back
	 * to a bitmap in the result extras.
	 */
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 0;
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	/** 自定义webview */
	private LJWebView webView;

	/** 加载进度条 */
	private ProgressBar mProgress;
	private Handler handler = new Handler();

	/** 错误页面布局 */
	private LinearLayout layout_error_load;
	private LinearLayout layout_web;
	/** 错误提示 */
	private TextView tv_erroernote;

	/**
	 * 上传文件监听
	 */
	private ValueCallback<Uri> mUploadMessage;
	
	/**
	 * Last camera thumbnail; recycled by destoryBimap before the next capture.
	 */
	private Bitmap photo;
	
	/** 历史记录 */
	private WebBackForwardList loadHistoryUrls;
	
	private String phone;
	
	/** 应用页面的地址，用于限定 JS 接口的调用来源 */
	private Uri appUri;
	
	/** 当前加载的页面地址 */
	private volatile String pageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		CommonHeader header = (CommonHeader) this.findViewById(R.id.header_view);
		header.setText(getIntent().getStringExtra("title"));
		phone = LocalManager.getInstance(this).getUserTelPhone();
		layout_web = (LinearLayout) findViewById(R.id.layout_web);
		layout_error_load = (LinearLayout) findViewById(R.id.load_error);
		layout_error_load.setVisibility(View.GONE);
		tv_erroernote = (TextView) findViewById(R.id.tv_errornote);

		webView = (LJWebView) findViewById(R.id.webview);
		webView.setVerticalScrollBarEnabled(false);
		webView.getWebSettings().setSupportZoom(false);
		webView.getWebSettings().setBuiltInZoomControls(false);
		// The openFileChooser overloads are not overrides: WebView finds them by signature on
		// platforms before Lollipop, while onShowFileChooser serves later ones; all paths store
		// one callback and show the dialog.
		webView.setWebChromeClient(new WebChromeClient() {
			
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				openFileChooser(uploadMsg);
			}
			
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg);
			}
			
			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Adapts the array callback to a single Uri: null stays null, anything else
				// becomes a one-element array; returning true tells WebView the app will answer
				// the callback.
				openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
					}
				});
				return true;
			}
			
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// Holds the pending callback until onActivityResult or a dialog cancel answers it
				// and sets the field back to null.
				mUploadMessage = uploadMsg;
				showOptions();
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Set before the URL checks so isAppPage always judges the page now loading.
				pageUrl = url;
				unsubscribeTelPhone(view, url);
				System.out.println("1web1---wb---url" + url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this view rather than another app; returning true skips
				// WebView's default handling.
				view.loadUrl(url);
				return true;
			}
		});
		// Methods on this object can be called by any page loaded here, which is why payAction
		// checks isAppPage first.
		webView.getWebView().addJavascriptInterface(new JavaScriptInterface(), "interface");
		String url = Constant.SERVER_URL + getIntent().getStringExtra("path");
		// Later pages count as app pages only when their scheme, host and port match this starting
		// address.
		appUri = Uri.parse(url);
		webView.loadUrl(url);
	}
	
	/**
	 * Returns false before any page has started or when the start address has no host. Ports
	 * compare as returned by Uri.getPort, so an absent port (-1) differs from an explicit 443 even
	 * for the same host.
	 */
	private boolean isAppPage() {
		String current = pageUrl;
		if (current == null || appUri == null || appUri.getHost() == null) {
			return false;
		}
		Uri uri = Uri.parse(current);
		return appUri.getHost().equalsIgnoreCase(uri.getHost())
				&& appUri.getScheme() != null && appUri.getScheme().equalsIgnoreCase(uri.getScheme())
				&& appUri.getPort() == uri.getPort();
	}
	
	/**
	 * Matches by substring, in order: the main unsubscribe-success path drops the user and opens
	 * login; a URL containing the other numsUnsubsSuccess fragment skips every later check; the
	 * two last branches need an exact address match.
	 */
	private void unsubscribeTelPhone(WebView view, String url) {
		if (url.contains("/numsUnsubscribe/mainNumsUnsubsSuccess")) {
			UserManager.dump();
			LocalManager.getInstance(this).clearPreferences();
			Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
			WebViewActivity.this.startActivity(intent);
			WebViewActivity.this.finish();
		} else if (!url.contains("/numsUnsubscribe/numsUnsubsSuccess")) {
			if (url.contains("/user/paymentSuccess")) {
				Intent i = new Intent("payment_sucess");
				WebViewActivity.this.sendBroadcast(i);
				WebViewActivity.this.finish();
			} else if (url.contains("/telback/numunsub")) {
				LocalManager.getInstance(this).clearPreferences();
				Intent i = new Intent("loginout_sucess");
				WebViewActivity.this.sendBroadcast(i);
				Intent intent1 = new Intent(WebViewActivity.this, LoginActivity.class);
				WebViewActivity.this.startActivity(intent1);
				WebViewActivity.this.finish();
			} else if (url.contains("/orderpay/nopay")) {
				LocalManager.getInstance(this).clearPreferences();
				Intent i = new Intent("loginout_sucess");
				WebViewActivity.this.sendBroadcast(i);
				Intent intent1 = new Intent(WebViewActivity.this, LoginActivity.class);
				WebViewActivity.this.startActivity(intent1);
				WebViewActivity.this.finish();
			} else if ("http://com.lannora.ms/payment/sucess".equals(url)) {
				Intent intent = new Intent("payment_sucess");
				WebViewActivity.this.sendBroadcast(intent);
				WebViewActivity.this.finish();
			} else if ("http://com.lannora.ms/payment/fail".equals(url)) {
				WebViewActivity.this.finish();
			}
		}
	}
	
	public void showOptions() {
		final Dialog alertDialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_pic, null);
		view.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Frees the previous thumbnail before a new capture replaces it.
				destoryBimap();
				// 判断存储卡是否可以用，可用进行存储
				String state = Environment.getExternalStorageState();
				// The camera opens only when external storage is mounted, since saveImage writes
				// there; otherwise a toast is shown.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(i, REQUEST_CODE_IMAGE_CAPTURE);
				} else {
					Toast.makeText(WebViewActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
				}
				alertDialog.dismiss();
			}
		});
		view.findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent();
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// Before KitKat GET_CONTENT is used; later OPEN_DOCUMENT returns document URIs,
				// which getPath knows how to resolve.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					intent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				}
				startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
				alertDialog.dismiss();
			}
		});
		view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		alertDialog.setContentView(view);
		// Cancel button, back or outside touch answers the page with null so its chooser is not
		// left waiting; dismiss after a choice does not fire this, leaving the callback to
		// onActivityResult.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		});
		Window win = alertDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(R.color.transparent);
		alertDialog.show();
		win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void isError() {
		// 加载失败
		webView.setVisibility(View.GONE);
		ViewUtils.showToast(this, getString(R.string.request_faile));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the web view from its container before destroying it.
		layout_web.removeAllViews();
		webView.destroy();
	}

	public void backClick(View v) {
		if (webView.canGoBack()) {
			//是否最后一个APP内部页面
			if(filterFinalJumpPage()) {
				finish();
			} else {
				webView.goBack();
			}
		} else {
			finish();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results with no pending callback are ignored.
		if (null == mUploadMessage) return;
		// Null when the user backed out or no intent came back. A camera without an output Uri
		// puts a thumbnail in the "data" extra, which is saved to a file to get a Uri.
		Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
		if (requestCode == REQUEST_CODE_IMAGE_CAPTURE && result == null && intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				photo = (Bitmap)bundle.get("data");
				result = saveImage(photo);
			}
		}
		// On models whose name contains "SM", the Uri goes through getPath and is replaced by a
		// freshly saved file Uri; other devices pass it on as is.
		if (Build.MODEL.contains("SM")) {
			mUploadMessage.onReceiveValue(getPath(result));
		} else {
			mUploadMessage.onReceiveValue(result);
		}
		mUploadMessage = null;
	}
	
	@SuppressLint("NewApi")
	private Uri getPath(Uri result) {
		// Null and file URIs need no lookup and are returned unchanged.
		if (result == null || "file".equals(result.getScheme())) return result;
		String imgPath = null;
		// For a document id such as "image:42", the part after the colon ("42") is matched against
		// the media _ID to find the file path.
		if (DocumentsContract.isDocumentUri(this, result) && DocumentsContract.getDocumentId(result).contains(":")) {
			String wholeID = DocumentsContract.getDocumentId(result);
			String id = wholeID.split(":")[1];
			String[] column = { MediaStore.Images.Media.DATA };
			String sel = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				imgPath = cursor.getString(columnIndex);
			}
			cursor.close();
		} else {
			String[] column = {MediaStore.Images.Media.DATA};
			Cursor cursor = this.getContentResolver().query(result, column, null, null, null);  
			if (cursor != null) {
				int column_index = cursor.getColumnIndex(column[0]);  
				if (column_index >= 0 && cursor.moveToFirst()) {
					imgPath = cursor.getString(column_index);  
				}
				cursor.close();
			}
		}
       	// Without a path the page gets null; otherwise the file is decoded and rewritten as a new
       	// JPEG copy.
       	if (imgPath == null) return null;
       	
       	return saveImage(BitmapFactory.decodeFile(imgPath));
	}
	
	@SuppressWarnings("resource")
	public Uri saveImage(Bitmap photo) {
		// Writes under ms_photos at the external storage root; mkdir creates only that last
		// directory.
		String saveDir = Environment.getExternalStorageDirectory() + "/ms_photos";
		// 新建目录
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// 生成文件名
		SimpleDateFormat t = new SimpleDateFormat("yyyyMMddssSSS");
		// The name holds the date, seconds and milliseconds; opening with append false replaces
		// any file already under that name.
		String filename = "MS" + (t.format(new Date())) + ".jpg";
		// 新建文件
		File file = new File(saveDir, filename);
		Uri uri = null;
		// 打开文件输出流
		try {
			// Full-quality JPEG; any exception, including a null bitmap, is printed and null is
			// returned.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			uri = Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}
	
	private void destoryBimap() {
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With web history, back either closes the screen (at the loading page) or steps back;
		// without history the default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if(filterFinalJumpPage()) {
				finish();
				return false;
			} else {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 是否是最后一个APP内部页面 */
	private boolean filterFinalJumpPage(){
		// Index of the entry before the current one. Example: history [loadingPage, home] with
		// current index 1 gives 0, that entry contains lottery/loadingPage, so true and the caller
		// finishes instead of going back.
		loadHistoryUrls = webView.copyBackForwardList();
		int currentIndex = loadHistoryUrls.getCurrentIndex() - 1;
		if(currentIndex == 0 && loadHistoryUrls.getItemAtIndex(currentIndex).getUrl().contains("lottery/loadingPage")) {
			return true;	
		}
		return false;
	}
	
	/**
	 * Non-static so its methods can reach the activity's state and context.
	 */
	final class JavaScriptInterface{
		
		@JavascriptInterface   //此处不加就无法互调成功.
		public void payAction(String orderType, String weiClient, String orderId, String orderMiney){
			// Refuses calls from pages that do not match the starting address's scheme, host and
			// port.
			if (!isAppPage()) {
				return;
			}
			Constant.WX_PAY_RETURNURL = weiClient;
			CommDialog.showPayOptions(WebViewActivity.this, orderType, "", orderId, orderMiney);
	    }
	}
	
	private static class MyHandler extends Handler {
		private WeakReference<WebViewActivity> activity;

		public MyHandler(WebViewActivity activity) {
			this.activity = new WeakReference<WebViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WebViewActivity webActivity = activity.get();
		}
	}
}
