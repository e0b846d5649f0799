/*
 * Drives a login request, the connect action and a file upload through RemoteServiceManager,
 * MainService and HttpPostUtil against a BusinessServer started before each test and stopped after
 * it. Login replies reach the tests through one shared listener that appends a line to replies.
 * The login helper waits for that list to fill and then removes its first entry, so each request
 * is answered before the next is sent. The request receiver is registered in setUp and
 * unregistered in tearDown before the server stops. A test may stop the server early to reach the
 * failure path.
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorbebex.shopex.app.dto.account.LoginIn;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import businessserver.BusinessServer;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.model.ResultBean;
import velriro.com.clh_channel.service.MainService;
import velriro.com.clh_channel.tool.HttpPostUtil;

/** A request and an upload go through the app's own classes to the stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	private BusinessServer server;
	private Context context;
	/**
	 * Filled by the listener below with one string per reply, either "ok <service> <message>" or
	 * "failed <service>"; login removes entries from the front, so a leftover entry would shift
	 * every later assertion.
	 */
	private final List<String> replies = new ArrayList<String>();

	private final CallBackListener listener = new CallBackListener() {
		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			replies.add("ok " + service_name + " " + message);
		}

		@Override
		public void onRequestFailed(String service_name, String token, String message) {
			replies.add("failed " + service_name);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		context = RuntimeEnvironment.getApplication();
		// Registered before any test sends a request, and unregistered in tearDown against the
		// same context.
		RemoteServiceManager.getInstance().registerRequestReceiver(context);
	}

	@After
	public void tearDown() {
		RemoteServiceManager.getInstance().unRegisterRequestReceiver(context);
		server.stop();
	}

	/**
	 * Sends a login as manager with token "1" and returns the first reply, removing it so the next
	 * call starts from an empty list; the assertion fails if no reply arrives within the 10000
	 * limit passed to waitFor.
	 */
	private String login(String password) throws Exception {
		LoginIn in = new LoginIn();
		in.username = "manager";
		in.password = password;
		RemoteServiceManager.getInstance().requestService(context, "login", "1", in, listener);
		assertTrue(AppHost.waitFor(() -> !replies.isEmpty(), 10000));
		return replies.remove(0);
	}

	@Test
	public void loginRepliesToTheListenerThatAsked() throws Exception {
		String reply = login("manager123");
		assertTrue(reply, reply.startsWith("ok login "));
		// Everything after the "ok login " prefix is the JSON body, decoded back into LoginOut.
		LoginOut out = new Gson().fromJson(reply.substring("ok login ".length()), LoginOut.class);
		assertEquals("1", out.retStatus);
		assertEquals(Long.valueOf(1001), out.accountId);

		// A wrong password still arrives through onRequestSuccess: the failure shows as retStatus
		// "0" with the error text in the body, not as a failed callback.
		reply = login("wrong-password");
		assertEquals("0", new Gson().fromJson(reply.substring("ok login ".length()), LoginOut.class).retStatus);
		assertTrue(reply, reply.contains("用户名或密码错误"));

		// Only once the server is stopped does onRequestFailed fire, which yields the bare "failed
		// login" line.
		server.stop();
		assertEquals("failed login", login("manager123"));
	}

	@Test
	public void connectReportsConnectedThenFailed() {
		// Collects the new_state extra of each connection-changed broadcast in arrival order; 0 is
		// recorded when the extra is absent.
		final List<Integer> states = new ArrayList<Integer>();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				states.add(intent.getIntExtra("new_state", 0));
			}
		}, new IntentFilter(MainService.ACTION_CONNECTION_CHANGED), Context.RECEIVER_NOT_EXPORTED);
		context.startService(new Intent(MainService.ACTION_CONNECT).setPackage(context.getPackageName()));
		assertTrue(AppHost.waitFor(() -> states.size() == 1, 10000));
		server.stop();
		context.startService(new Intent(MainService.ACTION_CONNECT).setPackage(context.getPackageName()));
		assertTrue(AppHost.waitFor(() -> states.size() == 2, 10000));
		// The first connect, with the server up, reports 3, and the second, after stop, reports 4.
		assertEquals("[3, 4]", states.toString());
	}

	@Test
	public void uploadIsServedBack() throws Exception {
		File file = File.createTempFile("licence", ".png");
		byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8};
		Files.write(file.toPath(), bytes);
		final List<Message> messages = new ArrayList<Message>();
		// Message.obtain(msg) copies each message, because Android may recycle the original once
		// handleMessage returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		HttpPostUtil util = new HttpPostUtil("http://files.example/api/fileManage/file/tempUpload");
		util.addTextParameter("fileType", "1");
		util.addFileParameter("file", file);
		util.uploadFile(handler);
		// Waits until the latest message has a what other than 1, then expects what 2 with a
		// ResultBean whose file URL serves back the same eight bytes that were written.
		assertTrue(AppHost.waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1).what != 1, 10000));
		Message last = messages.get(messages.size() - 1);
		assertEquals(2, last.what);
		ResultBean bean = (ResultBean) last.obj;
		try (InputStream in = new URL(bean.getFileUrl()).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
