/*
 * Shows a web page in a WebView inside this activity and keeps navigation there. Links open in the
 * same view, and the loading view stays visible until progress reaches 100. The action bar shows
 * the page title, and the back key steps back through the page history before it leaves the
 * screen.
 */
package velriro.com.clh_channel.webbrowser;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.BaseFlingRightActivity;

/**
 * 浏览器：在WebView中打开传入的网址（extra "url"）
 */
public class Browser extends BaseFlingRightActivity {

	public static final String tag = Browser.class.getSimpleName();

	private WebView mWebView;
	private View browser_loading_view;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays blank until onReceivedTitle supplies the page title.
		getSupportActionBar().setTitle("");
		setContentView(R.layout.browser_activity);
		url = getIntent().getStringExtra("url");
		initWebView();
		// Without a url extra the WebView stays empty.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.wv_browser);
		browser_loading_view = findViewById(R.id.browser_loading_view);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);// 可任意比例缩放
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setSupportZoom(true);// 支持缩放

		// 页面内的链接仍在本界面打开
		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the link in this view and returning true keeps the system from handing the
			// link to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 shows the loading view, so it appears again for each new
				// page.
				browser_loading_view.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 标题栏显示网页标题
				getSupportActionBar().setTitle(title);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页中后退
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// After this call the WebView must not be used, so nothing may touch mWebView once the
		// screen is destroyed.
		mWebView.destroy();
		super.onDestroy();
	}
}
