/*
 * Awards screen that sets the action bar title and shows the awards_grid layout, with no other
 * logic.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;

import velriro.com.clh_channel.R;

/**
 * 颁奖
 */
public class AwardGridActivity extends BaseFlingRightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("颁奖");
		setContentView(R.layout.awards_grid);
	}
}
