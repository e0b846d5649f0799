package velriro.com.clh_channel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velriro.com.clh_channel.tool.Log;

/**
 *  定时广播接收器，触发连接服务
 *
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 触发服务
        Log.d("AlarmReceiver: onReceive.................");
        // Starts the service of this package that declares the connect action (Android 5 and later
        // refuse a service intent without a package or class).
        context.startService(new Intent("velriro.com.clh_channel.action.CONNECT").setPackage(context.getPackageName()));
    }
}
