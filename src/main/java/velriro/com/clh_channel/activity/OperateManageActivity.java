/*
 * Shows the operate management menu with three entries. The status entry only shows a toast that
 * the feature is not open yet. The points entry opens OperateWarnCreditsActivity, and the award
 * entry opens AwardGridActivity.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import velriro.com.clh_channel.R;

/**
 * @function: 经营管理
 */
public class OperateManageActivity extends BaseFlingRightActivity {
	public static final String tag = OperateManageActivity.class.getSimpleName();
	
	private View status;
	private View score;
	private View prize;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operate_manage);
		getSupportActionBar().setTitle("经营管理");
		// bindData must run after setContentView and before bindListener, because the listeners
		// are attached to the views it looks up; otherwise those fields would still be null.
		bindData();
		bindListener();
		
	}
	private void bindData(){
		status = findViewById(R.id.operate_status);
		score = findViewById(R.id.operate_jifen);
		prize = findViewById(R.id.operate_banjiang);
	}
	
	private void bindListener(){
		status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toastShort("暂未开放此功能");
			}
		});
		
		score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OperateManageActivity.this,OperateWarnCreditsActivity.class);
				startActivity(intent);
			}
		});
		
		prize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OperateManageActivity.this,AwardGridActivity.class));
			}
		});
	}
}
