/*
 * Loads the service agreement page into a WebView, and when the user taps agree, opens
 * NameLoginActivity and closes itself. onCreate binds the views and attaches the agree listener,
 * then configures and loads the WebView. A WebChromeClient shows or hides the loading view as page
 * progress changes.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;

/**
 * 注册协议：资质提交成功后阅读服务协议，同意后进入用户名登录
 */
public class RegisterAgreementActivity extends BaseFlingRightActivity {
	public static final String tag = RegisterAgreementActivity.class.getSimpleName();

	/** 与 WebActivity 相同的服务协议页面 */
	private static final String url = "http://testchannel.example/register_person/registerAgreementWap.jhtml";

	private WebView mWebView;
	private View agreement_loading_view;
	private Button bt_agreement_agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		getSupportActionBar().setTitle("服务协议");
		setContentView(R.layout.register_agreement);
		bindView();
		bindListener();
		initWebView();
	}

	private void bindView() {
		mWebView = (WebView) findViewById(R.id.wv_register_agreement);
		agreement_loading_view = findViewById(R.id.agreement_loading_view);
		bt_agreement_agree = (Button) findViewById(R.id.bt_agreement_agree);
	}

	private void bindListener() {
		bt_agreement_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterAgreementActivity.this, NameLoginActivity.class).setPackage("velriro.com.clh_channel");
				// CLEAR_TOP finishes any activities above an existing NameLoginActivity on the
				// back stack and brings that one forward instead of stacking a second login
				// screen; finish() then closes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		// The page is always fetched from the network rather than from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Wide viewport together with overview mode scales a page laid out for a wider screen down
		// to the WebView width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		// GBK is only the fallback for pages that declare no charset of their own.
		webSettings.setDefaultTextEncodingName("GBK");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress reaches 100 when loading finishes; any lower value, such as during a
				// reload, shows the loading view again.
				if (newProgress == 100) {
					agreement_loading_view.setVisibility(View.GONE);
				} else {
					agreement_loading_view.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.loadUrl(url);
	}
}
