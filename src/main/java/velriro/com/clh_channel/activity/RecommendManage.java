/*
 * Menu screen that opens one of three recommendation lists, gifts, ads or channels, when the
 * matching row is tapped. It holds no data of its own; each row just starts its activity.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import velriro.com.clh_channel.R;

/***
 * 推荐管理
 */
public class RecommendManage extends BaseFlingRightActivity {


    /**
     * Each row is bound in bindView and given its click handler in bindListener, so bindView must
     * run first.
     */
    private RelativeLayout rl_goods_recommend, rl_ad_recommend, rl_channel_recommend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("推荐管理");
        setContentView(R.layout.recommend_manager);
        bindView();
        bindListener();
    }

    private void bindView() {
        rl_goods_recommend = (RelativeLayout) findViewById(R.id.rl_goods_recommend);
        rl_ad_recommend = (RelativeLayout) findViewById(R.id.rl_ad_recommend);
        rl_channel_recommend = (RelativeLayout) findViewById(R.id.rl_channel_recommend);
    }


    private void bindListener() {

        //跳转到推荐礼品界面
        rl_goods_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits the explicit intent to this app's own package before it is
                // started.
                Intent gintent=new Intent(RecommendManage.this,RecommendGoodsActivity.class).setPackage("velriro.com.clh_channel");
                startActivity(gintent);
            }
        });

        //跳转到已推荐广告界面
        rl_ad_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent aintent=new Intent(RecommendManage.this,RecommendADActivity.class).setPackage("velriro.com.clh_channel");
                startActivity(aintent);
            }
        });

        //跳转到推荐渠道界面
        rl_channel_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gintent=new Intent(RecommendManage.this,RecommendChannelActivity.class).setPackage("velriro.com.clh_channel");

                startActivity(gintent);
            }
        });
    }
}
