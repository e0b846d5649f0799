/*
 * Menu screen for warning management with two rows. One row opens the salesman warning screen and
 * the other opens the shop warning screen. Each row starts its screen with an explicit intent and
 * passes no data.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import velriro.com.clh_channel.R;

/**
 *@Des:预警管理
 */
public class Early_WarningManage extends BaseFlingRightActivity {
    private RelativeLayout ll_early_warning_salesman,ll_early_warning_shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("预警管理");
        setContentView(R.layout.early_warning_manager);
        bindView();
        bindListener();
    }
    private void bindView(){
        ll_early_warning_salesman= (RelativeLayout) findViewById(R.id.ll_early_warning_salesman);
        ll_early_warning_shop= (RelativeLayout) findViewById(R.id.ll_early_warning_shop);
    }
    private void bindListener(){
        ll_early_warning_salesman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names its target class and is also limited to the app's own package.
                Intent wintent = new Intent(Early_WarningManage.this,
                        SalesmanWarnCreditActivity.class)
                        .setPackage("velriro.com.clh_channel");
                startActivity(wintent);
            }
        });
        ll_early_warning_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dIntent=new Intent(Early_WarningManage.this,Salesman_Shop_WarnCreditActivity.class).setPackage("velriro.com.clh_channel");
                startActivity(dIntent);
            }
        });
    }
}
