/*
 * Shows the materials management screen: it sets the action bar title and a fixed layout, with no
 * logic or state.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;

import velriro.com.clh_channel.R;

/**
 * @Des:物料管理
 */
public class DownDataActivity extends BaseFlingRightActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("物料管理");
        setContentView(R.layout.download_data);

    }
}
