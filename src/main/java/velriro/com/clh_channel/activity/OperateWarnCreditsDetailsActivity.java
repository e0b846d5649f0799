/*
 * Shows the fields of one integral-warning entry handed over as the "bean" extra, and closes the
 * screen with a short message when the extra is missing.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.QueryIntegralWarningListOut;

import velriro.com.clh_channel.R;

public class OperateWarnCreditsDetailsActivity extends BaseFlingRightActivity {
    public static final String tag = OperateWarnCreditsActivity.class.getSimpleName();
    QueryIntegralWarningListOut.IntegralWarningListInfo qi;
    private TextView tv_basic_name;
    private TextView tv_basic_phone;
    private TextView tv_basic_shop_number;
    private TextView tv_basic_store;
    private TextView tv_basic_send;
    private TextView tv_whole_send;
    private TextView tv_average_less;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warn_credits_details);
        // Runs before the extra is read, so the TextView fields are set by the time values are
        // copied in.
        bindView ();
        try {
            // A missing extra yields null and takes the toast-and-finish branch; a value of
            // another type makes the cast throw, which the catch below only prints.
            qi = (QueryIntegralWarningListOut.IntegralWarningListInfo) getIntent()
                    .getSerializableExtra("bean");
            if (qi == null || qi.equals("")) {
                toastShort("暂无商家详情");
                finish();
            } else {
                // Each field goes to setText as stored in the entry, with no formatting; a null
                // field shows as empty text.
                tv_basic_name.setText(qi.personName);
                tv_basic_phone.setText(qi.phone);
                tv_basic_shop_number.setText(qi.warningShopNumber);
                tv_basic_store.setText(qi.storedPointsSum);
                tv_basic_send.setText(qi.shopSendScoreNumber);
                tv_whole_send.setText(qi.shopSendScoreSum);
                tv_average_less.setText(qi.averageSurplusPoints);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void bindView() {
        tv_basic_name = (TextView)findViewById(R.id.tv_basic_name);
        tv_basic_phone = (TextView)findViewById(R.id.tv_basic_phone);
        tv_basic_shop_number = (TextView)findViewById(R.id.tv_basic_shop_number);
        tv_basic_store = (TextView)findViewById(R.id.tv_basic_store);
        tv_basic_send = (TextView)findViewById(R.id.tv_basic_send);
        tv_whole_send = (TextView)findViewById(R.id.tv_whole_send);
        tv_average_less = (TextView)findViewById(R.id.tv_average_less);
    }
}
