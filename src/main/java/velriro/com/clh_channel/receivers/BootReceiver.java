/*
 * Reads the private "clh_channel" preferences and starts this package's connect-action service
 * only when the startAtBoot flag is true.
 */
package velriro.com.clh_channel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 监听系统重启广播，启动Service
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences config = context.getSharedPreferences("clh_channel", Context.MODE_PRIVATE);
        // A missing key counts as false, so nothing starts until the flag is saved.
        boolean isStart = config.getBoolean("startAtBoot", false);
        if (isStart) {
            Intent serverIntent = new Intent("velriro.com.clh_channel.action.CONNECT").setPackage(context.getPackageName());
            context.startService(serverIntent);
        }
    }
}
