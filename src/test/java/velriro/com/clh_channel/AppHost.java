package velriro.com.clh_channel;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.dorbebex.shopex.app.dto.account.LoginIn;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyIn;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import businessserver.BusinessServer;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.service.MainService;
import velriro.com.clh_channel.tool.Constant;

/**
 * Test host: starts the business server stand-in, runs the services the app starts and the main looper.
 */
public final class AppHost {

	/**
	 * The application the service was built for. A new test brings a new application and so a
	 * fresh MainService.
	 */
	private static Application app;
	private static ServiceController<MainService> controller;
	private static int startId;

	private AppHost() {
	}

	/** Starts the stand-in on a free port and points the preference clh_channel/server_url at it. */
	public static BusinessServer startServer() throws Exception {
		// Port 0 lets the system pick a free port.
		BusinessServer server = BusinessServer.start(0);
		// MainService.serverUrl reads this preference before falling back to the string resource.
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
		// Repeats while anything was delivered, because work run on the looper can start further
		// services.
		do {
			delivered = false;
			Intent intent;
			while ((intent = shadowOf(application).getNextStartedService()) != null) {
				ComponentName component = intent.getComponent();
				// Explicit intents are matched by class name. Implicit ones count only when they
				// carry the connect action.
				boolean forMain = component != null
						? MainService.class.getName().equals(component.getClassName())
						: MainService.ACTION_CONNECT.equals(intent.getAction());
				if (forMain) {
					// startId counts up, as the system does for each delivered start.
					controller.withIntent(intent).startCommand(0, ++startId);
					delivered = true;
				}
			}
			// Runs the posted receiver calls, such as the response broadcast reaching
			// RemoteServiceManager.
			shadowOf(Looper.getMainLooper()).idle();
		} while (delivered);
	}

	/**
	 * Logs in as the login screen does: sends login (and, for a manager, queryMemberCompany) to the
	 * stand-in and keeps the replies where NameLoginActivity keeps them.
	 */
	public static LoginOut logIn(String username, String password) {
		Context context = RuntimeEnvironment.getApplication();
		LoginIn in = new LoginIn();
		in.username = username;
		in.password = password;
		String login = request("login", in);
		context.getSharedPreferences("MyLoginOut", Context.MODE_PRIVATE).edit().putString("LoginOut", login).commit();
		LoginOut out = new Gson().fromJson(login, LoginOut.class);
		Constant.setAccountId(out.accountId);
		// Role ids 1 and 8 also get the company query, as a manager login does.
		if ("1".equals(out.roleId) || "8".equals(out.roleId)) {
			QueryMemberCompanyIn company = new QueryMemberCompanyIn();
			company.accountId = String.valueOf(out.accountId);
			context.getSharedPreferences("MyqueryMemberCompanyOut", Context.MODE_PRIVATE).edit()
					.putString("queryMemberCompanyOut", request("queryMemberCompany", company)).commit();
		}
		return out;
	}

	/** Sends one request through RemoteServiceManager and returns the stand-in's reply. */
	public static String request(String serviceName, Object in) {
		Context context = RuntimeEnvironment.getApplication();
		final String[] reply = new String[1];
		RemoteServiceManager remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(context);
		try {
			// Token "1" is sent with every request made here.
			remote.requestService(context, serviceName, "1", in, new CallBackListener() {
				@Override
				public void onRequestSuccess(String service_name, String token, String message) {
					reply[0] = message;
				}

				@Override
				public void onRequestFailed(String service_name, String token, String message) {
					// Failures come back as text with a prefix, so the caller sees them at once
					// instead of waiting out the timeout.
					reply[0] = "failed: " + message;
				}
			});
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		// Returns null if no reply arrived within 10 s.
		waitFor(() -> reply[0] != null, 10000);
		return reply[0];
	}

	/** Calls the list's refresh listener as a pull down (refresh) or up (next page) does. */
	public static void pull(PullToRefreshBase<ListView> view, boolean down) {
		// The listener is read by reflection from the private field mOnRefreshListener2.
		PullToRefreshBase.OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (down) {
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	/** Taps the photo entry, picks a gallery picture (the dialog's first item), crops it and waits for the upload. */
	public static void uploadFromGallery(Activity screen, int entry) throws Exception {
		screen.findViewById(entry).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = File.createTempFile("picked", ".jpg");
		// The content only needs to exist. The crop result below supplies the bitmap.
		Files.write(picked.toPath(), new byte[] {1, 2, 3});
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The crop request must point at the picked file.
		assertEquals(Uri.fromFile(picked), crop.getData());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		// Success is detected through the screen's toast, with up to 10 s of pumping.
		assertTrue(waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** Pumps until the condition holds or ms have passed; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		// The condition is checked after each pump and before the deadline test, so the last pump
		// always gets its chance.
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
				// When interrupted, gives one final answer without pumping again.
				return condition.getAsBoolean();
			}
		}
	}
}
