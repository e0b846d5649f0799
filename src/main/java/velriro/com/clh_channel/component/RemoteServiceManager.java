/*
 * Routes service requests from any caller to MainService and hands each reply back to the listener
 * that asked for it. requestService files the listener under a new numeric id and sends that id
 * with the request intent. MainService echoes the id in its reply broadcast, and the receiver
 * installed by registerRequestReceiver looks it up and removes it. A reply reaches its listener
 * only while a receiver is registered on some context. The listener map is shared, so one
 * registered receiver serves requests sent from any context.
 */
package velriro.com.clh_channel.component;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import velriro.com.clh_channel.service.MainService;
import velriro.com.clh_channel.tool.Log;

/**
 * 服务请求管理：把请求交给 MainService，并把应答广播转给发起请求的 CallBackListener
 */
public class RemoteServiceManager {

	private static final RemoteServiceManager instance = new RemoteServiceManager();

	public static RemoteServiceManager getInstance() {
		return instance;
	}

	private final Gson gson = new Gson();
	/**
	 * Ids start at 1 and the receiver reads a missing id as -1, so a reply without an id never
	 * matches a waiting listener.
	 */
	private final AtomicInteger nextId = new AtomicInteger(1);
	/** 请求编号 -> 等待应答的监听器 */
	private final Map<Integer, CallBackListener> listeners = new ConcurrentHashMap<Integer, CallBackListener>();
	/**
	 * Keyed by context so that a repeat registration from the same context is skipped and
	 * unRegisterRequestReceiver can find the receiver to remove.
	 */
	private final Map<Context, BroadcastReceiver> receivers = new HashMap<Context, BroadcastReceiver>();
	private final Map<Context, ServiceConnection> connections = new HashMap<Context, ServiceConnection>();

	private RemoteServiceManager() {
	}

	/**
	 * 注册应答广播接收器（每个 Context 一个）
	 */
	public void registerRequestReceiver(Context context) {
		// One receiver per context is enough; a second one would only find the listener already
		// taken by the first.
		if (receivers.containsKey(context)) {
			return;
		}
		BroadcastReceiver receiver = new BroadcastReceiver() {
			// A receiver registered without a Handler runs on the main thread, so the listener
			// callbacks run there as well.
			@Override
			public void onReceive(Context c, Intent intent) {
				// 取出并移除监听器，应答只交付一次
				CallBackListener listener = listeners.remove(intent.getIntExtra(MainService.EXTRA_REQUEST_ID, -1));
				// Null when the id is unknown or the reply was already delivered, for example by
				// another context's receiver that sees the same ACTION_RESPONSE broadcast.
				if (listener == null) {
					return;
				}
				String serviceName = intent.getStringExtra(MainService.EXTRA_SERVICE_NAME);
				String token = intent.getStringExtra(MainService.EXTRA_TOKEN);
				String message = intent.getStringExtra(MainService.EXTRA_MESSAGE);
				// A reply without the success extra counts as a failure.
				if (intent.getBooleanExtra(MainService.EXTRA_SUCCESS, false)) {
					listener.onRequestSuccess(serviceName, token, message);
				} else {
					listener.onRequestFailed(serviceName, token, message);
				}
			}
		};
		IntentFilter filter = new IntentFilter(MainService.ACTION_RESPONSE);
		// Android 13 added the exported flag for runtime receivers; NOT_EXPORTED limits delivery
		// to this app, which is where MainService addresses its replies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		receivers.put(context, receiver);
	}

	public void unRegisterRequestReceiver(Context context) {
		BroadcastReceiver receiver = receivers.remove(context);
		if (receiver != null) {
			try {
				// IllegalArgumentException means this receiver was not registered with this
				// context; it is printed and ignored.
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 启动 MainService 连接服务器，并绑定它
	 */
	public void bindService(Context context) {
		Intent connect = new Intent(context, MainService.class);
		connect.setAction(MainService.ACTION_CONNECT);
		// The start is sent on every call, even for a context that is already bound, so each call
		// makes MainService ping the server again and broadcast the connection state.
		context.startService(connect);
		if (connections.containsKey(context)) {
			return;
		}
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d("MainService connected");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d("MainService disconnected");
			}
		};
		// Only a successful bind is remembered, so unBindService never unbinds a connection that
		// the system refused.
		if (context.bindService(new Intent(context, MainService.class), connection, Context.BIND_AUTO_CREATE)) {
			connections.put(context, connection);
		}
	}

	public void unBindService(Context context) {
		ServiceConnection connection = connections.remove(context);
		if (connection != null) {
			try {
				context.unbindService(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送服务请求；应答交给 listener
	 */
	public void requestService(Context context, String serviceName, String token, Object in, CallBackListener listener)
			throws UnsupportedEncodingException {
		int requestId = nextId.getAndIncrement();
		// The listener is stored before the intent goes out, so the reply cannot arrive before its
		// listener can be found.
		listeners.put(requestId, listener);
		Intent intent = new Intent(context, MainService.class);
		intent.setAction(MainService.ACTION_REQUEST);
		intent.putExtra(MainService.EXTRA_SERVICE_NAME, serviceName);
		intent.putExtra(MainService.EXTRA_TOKEN, token);
		// The request object becomes JSON here, and MainService posts this text as the request
		// body.
		intent.putExtra(MainService.EXTRA_JSON, gson.toJson(in));
		intent.putExtra(MainService.EXTRA_REQUEST_ID, requestId);
		context.startService(intent);
	}
}
