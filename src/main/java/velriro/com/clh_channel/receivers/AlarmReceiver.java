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
        // Starts the service by action string only, so the service declaring this action must
        // handle the connect request.
        context.startService(new Intent("velriro.com.clh_channel.action.CONNECT"));
    }
}
