/*
 * Shows one web page in a WebView, taking its address from the "targeturl" intent extra, and
 * finishes at once when that extra is absent. onCreate sets up the view and attaches two clients.
 * The page client shows a loading dialog when each page starts and removes it when the page
 * finishes. The chrome client ends the activity when the page closes its window. The dialog goes
 * through the Activity managed-dialog path, where showDialog(LOADING) leads to onCreateDialog,
 * which calls createLoadingDialog; resume and pause are also reported to an analytics agent.
 */
package com.android.yesicity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.activity.AbActivity;
import com.umeng.analytics.MobclickAgent;

public class WebPageActivity extends AbActivity {
	/**
	 * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog; any other id
	 * is handed to the superclass.
	 */
	public static final int LOADING = 1001;
	private String targetUrl;
	private WebView mWebView;
	private Activity activity;
	/**
	 * Public and static so the cookie store obtained in onCreate can be reached from outside this
	 * activity.
	 */
	public static CookieManager cookieManager;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		// Kept so the inner client classes can check isFinishing and call finish on the outer
		// activity.
		activity = this;
		mWebView = (WebView) findViewById(R.id.webview_page);
		ChromeClient chromeClient = new ChromeClient();
		mWebView.setWebChromeClient(chromeClient);
		WebClient webClient = new WebClient();
		mWebView.setWebViewClient(webClient);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Web databases are stored under the app's private files directory.
		String dir = this.getFilesDir().getAbsolutePath();
		mWebView.getSettings().setDatabasePath(dir);
		// Creates the cookie sync singleton for this context; cookies are then accepted for every
		// page the view loads.
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		targetUrl = getIntent().getStringExtra("targeturl");
		// With no target there is nothing to show, so the activity finishes instead of displaying
		// an empty view.
		if (targetUrl != null) {
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.loadUrl(targetUrl);
			mWebView.invalidate();
			// A download link is not fetched inside the view; its URL goes out as an ACTION_VIEW
			// intent for another app, and startActivity throws ActivityNotFoundException if no app
			// can take it.
			mWebView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		} else {
			finish();
		}

	}

	final class WebClient extends WebViewClient {
		long startTime;
		long endTime = 0;

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		}

		@Override
		@SuppressLint("NewApi")
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// cancel() aborts the load on any certificate error, so such pages are not shown.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Dialog calls are skipped once the activity is finishing, so no dialog is touched on
			// an activity that is going away.
			if (activity != null && !activity.isFinishing())
				removeDialog(LOADING);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page start, redirects included, shows the same managed dialog; after the first
			// call showDialog reuses the one built by onCreateDialog.
			if (activity != null && !activity.isFinishing())
				showDialog(LOADING);

		}
	}

	final class ChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// A window close requested by the page ends the whole activity.
			activity.finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 监听回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; every other key returns false so the framework keeps
		// handling it.
		boolean handled = false;
		// 是否处理了按键事件
		// return true 自行处理，返回true后，这次事件被我们处理了，Android就不会再调用系统的其他方法来处理这次事件发生的动作。
		// return false 表示继续向下执行。

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			// Back is passed to onBackPressed, which defers to the superclass; the WebView's own
			// history is not consulted here.
			onBackPressed();

			handled = true;

		}
		}

		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case LOADING:
			dialog = createLoadingDialog(this);
			// Lets the user dismiss the loading dialog with back while a page is still loading.
			dialog.setCancelable(true);
			break;

		default:
			dialog = super.onCreateDialog(id);

			break;
		}

		return dialog;
	}

	public static Dialog createLoadingDialog(Context context) {
		// Returning false from onSearchRequested keeps the search key from starting a search while
		// the dialog is up.
		ProgressDialog pd = new ProgressDialog(context) {

			@Override
			public boolean onSearchRequested() {
				return false;
			}
		};
		pd.setMessage("载入中...");
		// Indeterminate, since no load progress value is fed to the dialog.
		pd.setIndeterminate(true);
		pd.setCancelable(true);

		return pd;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
