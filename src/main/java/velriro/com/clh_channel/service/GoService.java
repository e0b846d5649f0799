/*
 * Forwards requests to MainService: bound clients call goService through the AIDL binder to start
 * it with an action they choose, while a plain start of this service starts it with the connect
 * action.
 */
package velriro.com.clh_channel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import velriro.com.clh_channel.tool.Log;

/**
 * 
 * 这个服务会通过AIDL启动主服务（触发其onStartCommand方法）
 */
public class GoService extends Service {
	/**
	 * Every bind gets this same binder, since onBind returns this field.
	 */
	public final IGoInterface.Stub goBinder = new IGoInterface.Stub() {

		@Override
		public void goService(String action) throws RemoteException {
			// An explicit component intent, so the action only labels the request that MainService
			// gets in onStartCommand.
			Intent intent = new Intent(GoService.this, MainService.class);
			intent.setAction(action);
			startService(intent);
		}

		@Override
		public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return goBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("onCreate is Go.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("onStartCommand is Go. start Main Service");
		Intent ii = new Intent(GoService.this, MainService.class);
		ii.setAction("velriro.com.clh_channel.action.CONNECT");
		startService(ii);
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
}
