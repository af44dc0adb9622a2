/*
 * Shows a web payment page in a WebView and turns how it ends into calls on the callback held by
 * GoogleIabManager. onCreate builds the URL from Requests.getOrderPath plus the "data" extra as a
 * query string, configures the WebView and installs WebClient, whose URL checks raise success,
 * fail or other signals. The close button and the success and fail signals all go through
 * onPayCallback, which notifies the callback, records a purchase on success and finishes the
 * activity. orderParams is shared by onCreate and onPayCallback and cleared in onDestroy.
 */
package com.galvanex.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvanex.sdk.GalvaNexCallback;
import com.galvanex.sdk.GalvaNexLog;
import com.galvanex.sdk.api.Requests;
import com.galvanex.sdk.manager.GoogleIabManager;
import com.galvanex.sdk.ui.mtloadingmanager.LoadingManager;
import com.galvanex.sdk.utils.Base64Utils;
import com.galvanex.sdk.utils.HttpUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;

import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class GalvaNexWv extends Activity {

	private WebView webView;
	/**
	 * Query string from the "data" extra, used to build the page URL and, on success, read again
	 * for purchase tracking.
	 */
	private String orderParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtil.layout("qm_layout_wv"));

		findViewById(ResUtil.id("close_img")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Close is code -1 in onPayCallback's mapping: -1 close, 0 fail, 1 success.
				onPayCallback(-1, "");
			}
		});

		webView = (WebView) findViewById(ResUtil.id("webview_center"));
		TextView tv_title_txt = (TextView) findViewById(ResUtil.id("title_txt"));
		tv_title_txt.setText(ResUtil.string("qm_txt_thanks"));
		String url = Requests.getOrderPath();
		// Requires the launching intent to carry an extras bundle.
		orderParams = getIntent().getExtras().getString("data");
		// With data "a=1&b=2" the URL becomes the order path followed by "?a=1&b=2"; empty data
		// loads the bare path.
		if (!TextUtils.isEmpty(orderParams)) {
			url = url + "?" + orderParams;
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Per-WebView third-party cookie control exists only from Lollipop (API 21); older
		// versions use the global cookie switch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		} else {
			CookieManager.getInstance().setAcceptCookie(true);
		}

		// Page signals map to codes 1 for success and 0 for fail; other only hides the close
		// button and leaves the page running.
		webView.setWebViewClient(new WebClient(GalvaNexWv.this, new GalvaNexCallback.IBaseCallback() {
			@Override
			public void success(String data) {
				onPayCallback(1, data);
			}

			@Override
			public void fail(String data) {
				onPayCallback(0, data);
			}

			@Override
			public void other(String data) {
				findViewById(ResUtil.id("close_img")).setVisibility(View.GONE);
			}
		}));
		if (!StringUtil.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		orderParams = null;
		// The WebView is detached from its parent before destroy, as the WebView API requires.
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private class WebClient extends WebViewClient {

		private GalvaNexCallback.IBaseCallback payCallBack;
		private Context context;
		/**
		 * One indicator per client, shown at every page start and hidden at every page finish.
		 */
		private final LoadingManager loadingManager;

		WebClient(Context context, GalvaNexCallback.IBaseCallback callback) {
			payCallBack = callback;
			this.context = context;
			loadingManager = new LoadingManager(context);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingManager.show(ResUtil.string("qm_txt_loading_tip"));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingManager.hide(null);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The two encoded markers are decoded at each check: a URL containing the first
			// reports success and one containing the second reports fail, and both return true so
			// the WebView does not load that URL.
			if (url.contains(Base64Utils.decodeToString(
					"L3BheS9zdWNjZXNz"))) {
				payCallBack.success("");
			} else if (url.contains(Base64Utils.decodeToString(
					"L3BheS9mYWls"))) {
				payCallBack.fail("");
			} else {
				// Any other URL is loaded in this same WebView and true is returned, keeping
				// navigation inside the app; a URL containing "/order/payreturn" signals other
				// first, which hides the close button.
				if (url.contains("/order/payreturn")){
					payCallBack.other("");
				}
				view.loadUrl(url);
				return true;
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedSslError (WebView view, final SslErrorHandler handler, SslError error){
			super.onReceivedSslError(view, handler, error);
		}
	}

	/**
	 * With no callback registered, nothing is notified but the activity still finishes; codes
	 * other than -1, 0 and 1 also just finish.
	 */
	private void onPayCallback(int resultCode,String data) {
		if (GoogleIabManager.getInstance().getCallback() != null) {
			if (resultCode == -1) {
				GoogleIabManager.getInstance().getCallback().payClose(data);
			} else if (resultCode == 0) {
				GoogleIabManager.getInstance().getCallback().payFail(data);
			} else if (resultCode == 1) {
				GoogleIabManager.getInstance().getCallback().paySuccess(data);
				if (!StringUtil.isEmpty(orderParams)) {
					// The map that HttpUtil.getURLParams returns for orderParams must hold
					// payAmount and productId; trackPurchase then receives payAmount, unit and
					// productId as strings.
					Map<String, Object> json = HttpUtil.getURLParams(orderParams);
					if(json.containsKey("payAmount") && json.containsKey("productId")) {
						GalvaNexLog.trackPurchase(this, json.get("payAmount").toString(),
								json.get("unit").toString(),
								json.get("productId").toString());
					}
				}
			}
		}
		finish();
	}
}
