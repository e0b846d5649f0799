package velriro.com.clh_channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import businessserver.BusinessServer;
import velriro.com.clh_channel.service.MainService;

/**
 * Test host: starts the business server stand-in, runs the services the app starts and the main looper.
 */
public final class AppHost {

	private static Application app;
	private static ServiceController<MainService> controller;
	private static int startId;

	private AppHost() {
	}

	/** Starts the stand-in on a free port and points the preference clh_channel/server_url at it. */
	public static BusinessServer startServer() throws Exception {
		BusinessServer server = BusinessServer.start(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("clh_channel", Context.MODE_PRIVATE)
				.edit().putString("server_url", server.url()).commit();
		return server;
	}

	/** Delivers the started intents meant for MainService to one MainService, then idles the main looper. */
	public static void pump() {
		Application application = RuntimeEnvironment.getApplication();
		if (application != app) {
			app = application;
			controller = Robolectric.buildService(MainService.class).create();
			startId = 0;
		}
		boolean delivered;
		do {
			delivered = false;
			Intent intent;
			while ((intent = shadowOf(application).getNextStartedService()) != null) {
				ComponentName component = intent.getComponent();
				boolean forMain = component != null
						? MainService.class.getName().equals(component.getClassName())
						: MainService.ACTION_CONNECT.equals(intent.getAction());
				if (forMain) {
					controller.withIntent(intent).startCommand(0, ++startId);
					delivered = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (delivered);
	}

	/** Pumps until the condition holds or ms have passed; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return condition.getAsBoolean();
			}
		}
	}
}
