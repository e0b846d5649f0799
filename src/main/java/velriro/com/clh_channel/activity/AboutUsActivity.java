/*
 * About screen that reads the app version name from AutoUpdate, shows it, and wires four rows.
 * Check-version only shows a toast, feedback opens AdviceFeedBackActivity, and the other two rows
 * do nothing yet.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.update.AutoUpdate;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseFlingRightActivity {

	public static final String tag = AboutUsActivity.class.getSimpleName();
	private View check_version;
	private View function_introduction;
	private View about_us;
	private View help_and_feedback;

	private TextView tv_check_version_value;
	String version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.about_us);
		setContentView(R.layout.fragment_about_us);
		// If reading the version fails, version stays null and init shows that null value in the
		// text view.
		try {
			version = AutoUpdate.getInstance().getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// init must come before click, because click sets listeners on the views that init looks
		// up.
		init();
		click();
	}

	public void init() {
		check_version = findViewById(R.id.check_version);
		function_introduction = findViewById(R.id.function_introduction);
		about_us = findViewById(R.id.about_us);
		help_and_feedback = findViewById(R.id.help_and_feedback);

		tv_check_version_value = (TextView) findViewById(R.id.tv_check_version_value);
		tv_check_version_value.setText(version);

	}

	public void click() {
		//检查版本
		check_version.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No update request is made; the same toast appears on every tap.
				toastLong("当前已经是最新版本");
			}
		});
		//功能介绍
		function_introduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//关于我们
		about_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//反馈
		help_and_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setPackage limits the explicit intent to this app's package.
				Intent intent = new Intent(AboutUsActivity.this, AdviceFeedBackActivity.class).setPackage("velriro.com.clh_channel");
				startActivity(intent);
			}
		});
	}
}
