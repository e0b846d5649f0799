/*
 * Shows the recommended-ads screen by setting the action bar title and inflating the recommend_ad
 * layout.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;

import velriro.com.clh_channel.R;

public class RecommendADActivity extends BaseFlingRightActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("已推荐广告");
        setContentView(R.layout.recommend_ad);
    }
}
