/*
 * Keeps one MessageReceiver built when the class loads and handed out by getInstance; the private
 * constructor blocks new from other classes.
 */
package velriro.com.clh_channel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 消息回调接收器
 *
 */
public class MessageReceiver extends BroadcastReceiver {

    private static MessageReceiver ourInstance = new MessageReceiver();

    public static MessageReceiver getInstance() {
        return ourInstance;
    }

    private MessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
