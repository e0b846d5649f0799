/*
 * Main screen activity whose onCreate only runs the SherlockFragmentActivity setup, with no layout
 * or views of its own.
 */
package velriro.com.clh_channel;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 主页
 */
public class MainActivity extends SherlockFragmentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
