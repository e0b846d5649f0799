/*
 * Does the network work behind the app's service requests on a cached thread pool and reports the
 * results as broadcasts limited to this package. A CONNECT start pings the server's /ping path and
 * broadcasts the connection state. A REQUEST start POSTs the intent's JSON to /service/<name> and
 * broadcasts a RESPONSE carrying the reply text, the success flag and the caller's request id. The
 * server base comes from serverUrl, which is read again on each call, so a changed preference
 * applies to the next request. Binding returns a plain Binder with no methods of its own.
 */
package velriro.com.clh_channel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.tool.Log;

/**
 * 主服务：连接业务服务器，发送请求并把应答广播出去（JSON over HTTP，每个服务名一个路径）
 */
public class MainService extends Service {

	public static final String ACTION_CONNECT = "velriro.com.clh_channel.action.CONNECT";
	public static final String ACTION_REQUEST = "velriro.com.clh_channel.action.REQUEST";
	public static final String ACTION_RESPONSE = "velriro.com.clh_channel.action.RESPONSE";
	public static final String ACTION_CONNECTION_CHANGED = "velriro.com.clh_channel.action.XMPP.CONNECTION_CHANGED";

	public static final String EXTRA_SERVICE_NAME = "service_name";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_JSON = "json";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_SUCCESS = "success";
	public static final String EXTRA_NEW_STATE = "new_state";

	/**
	 * Values carried in EXTRA_NEW_STATE of the CONNECTION_CHANGED broadcast; connect sends one or
	 * the other.
	 */
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_FAILED = 4;

	private ExecutorService executor;

	/**
	 * 业务服务器地址：偏好 clh_channel/server_url，没有时用字符串资源 server_url
	 */
	public static String serverUrl(Context context) {
		// Shares the clh_channel preferences file with MSharePrefsTools; an empty value counts as
		// unset.
		String url = context.getSharedPreferences("clh_channel", Context.MODE_PRIVATE).getString("server_url", null);
		if (url == null || url.length() == 0) {
			url = context.getString(R.string.server_url);
		}
		return url;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A cached pool runs busy tasks on separate threads, so requests run in parallel and their
		// replies may arrive out of order; the request id is what pairs them.
		executor = Executors.newCachedThreadPool();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; a null intent and any unknown action both do
		// nothing.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_CONNECT.equals(action)) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					connect();
				}
			});
		} else if (ACTION_REQUEST.equals(action)) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					request(intent);
				}
			});
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Tasks already queued still run after shutdown; only new tasks are refused.
		executor.shutdown();
		super.onDestroy();
	}

	private void connect() {
		// Starts as failed, so any exception or any answer other than 200 reports STATE_FAILED.
		int state = STATE_FAILED;
		try {
			HttpURLConnection conn = open(serverUrl(this) + "/ping");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				state = STATE_CONNECTED;
			}
			conn.disconnect();
		} catch (IOException e) {
			Log.e("connect failed: " + e);
		}
		Intent intent = new Intent(ACTION_CONNECTION_CHANGED);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_NEW_STATE, state);
		sendBroadcast(intent);
	}

	private void request(Intent in) {
		String serviceName = in.getStringExtra(EXTRA_SERVICE_NAME);
		String token = in.getStringExtra(EXTRA_TOKEN);
		boolean success = false;
		String message;
		try {
			// The service name is used as the last path segment as given; for example, the name
			// login with base B posts to B/service/login.
			HttpURLConnection conn = open(serverUrl(this) + "/service/" + serviceName);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The token travels as a request header named token and is left out when null.
			if (token != null) {
				conn.setRequestProperty("token", token);
			}
			String json = in.getStringExtra(EXTRA_JSON);
			OutputStream out = conn.getOutputStream();
			// A missing JSON extra sends an empty object.
			out.write((json == null ? "{}" : json).getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				message = read(conn.getInputStream());
				success = true;
			} else {
				InputStream err = conn.getErrorStream();
				// For example, a 500 answer with the body oops gives the message HTTP 500: oops;
				// without an error stream the message is just HTTP 500.
				message = "HTTP " + code + (err == null ? "" : ": " + read(err));
			}
			conn.disconnect();
		} catch (IOException e) {
			// Network failures, timeouts included, end up here, and the exception text becomes the
			// failure message.
			message = e.toString();
		}
		Log.d("request " + serviceName + " success=" + success);
		Intent reply = new Intent(ACTION_RESPONSE);
		// setPackage keeps the reply inside this app, so receivers registered as not exported
		// still get it.
		reply.setPackage(getPackageName());
		reply.putExtra(EXTRA_SERVICE_NAME, serviceName);
		reply.putExtra(EXTRA_TOKEN, token);
		reply.putExtra(EXTRA_MESSAGE, message);
		// Echoes the caller's id so that RemoteServiceManager can find its listener; the value is
		// -1 if the request had none.
		reply.putExtra(EXTRA_REQUEST_ID, in.getIntExtra(EXTRA_REQUEST_ID, -1));
		reply.putExtra(EXTRA_SUCCESS, success);
		sendBroadcast(reply);
	}

	/**
	 * The connect timeout is 15 s and the read timeout 30 s; going past either throws an
	 * IOException, which the callers report as a failure.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/**
	 * Reads to the end of the stream, closes it, and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
