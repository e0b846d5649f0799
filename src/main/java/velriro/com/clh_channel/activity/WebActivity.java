/*
 * Shows a fixed agreement page in a WebView, with a loading view shown while the page loads.
 * onCreate sets the address and calls initWebView. That method configures the settings and starts
 * the load, then installs a chrome client that shows or hides the loading view from the progress
 * value.
 */
package velriro.com.clh_channel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import velriro.com.clh_channel.R;

public class WebActivity extends BaseFlingRightActivity {
	public static final String tag = WebActivity.class.getSimpleName();

	private WebView mWebView;
	View loading_view;
	private String url;
	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("服务协议");
		setContentView(R.layout.web_activity);
		url = "http://testchannel.example/register_person/registerAgreementWap.jhtml";
		initWebView();
		
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webView1);
		loading_view = findViewById(R.id.loading_view);
		
		mWebView.getSettings().setDomStorageEnabled(true);
		webSettings = mWebView.getSettings();
		// LOAD_NO_CACHE fetches the page from the network each time instead of using the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setSupportZoom(true);// 支持缩放
		// GBK is used only for pages that do not declare their own encoding.
		webSettings.setDefaultTextEncodingName("GBK");
		mWebView.setWebChromeClient(new WebChromeClient());
		if (mWebView != null)
			loadUrl(url);
		// This client replaces the plain one set above and drives the loading view.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 keeps the loading view visible.
				if (newProgress == 100) {
					loading_view.setVisibility(View.GONE);
				} else {   
					loading_view.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	/**
	 * 加载请求页面
	 */
	@SuppressLint("NewApi")
	public void loadUrl(String url) {
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}

		mWebView.loadUrl(url);
	}
}
