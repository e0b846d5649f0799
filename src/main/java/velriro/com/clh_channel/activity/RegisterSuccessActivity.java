/*
 * Shows the audit success screen; its up button opens RegisterAgreementActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, so if that screen is already in the task, the activities above it are
 * closed.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import velriro.com.clh_channel.R;

/**
 * 注册完善资质成功
 */
public class RegisterSuccessActivity extends BaseFlingRightActivity {
	private Button bt_up;
	private Button bt_down;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.audit_success_activity);
		getSupportActionBar().hide();
		bt_down= (Button) findViewById(R.id.bt_down);
		bt_up= (Button) findViewById(R.id.bt_up);

		bt_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RegisterSuccessActivity.this,RegisterAgreementActivity.class).setPackage("velriro.com.clh_channel");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

	}

}
