/*
 * Shows the audit failure layout in a BaseFlingRightActivity with its action bar hidden; nothing
 * else is set up.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.widget.Button;

import velriro.com.clh_channel.R;

public class RegisterFailedActivity extends BaseFlingRightActivity {
    private Button bt_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audit_failure_activity);
        getSupportActionBar().hide();
    }
}
