/*
 * Opens each activity that the package manager lists for the app under Robolectric, after a
 * manager login against a fresh BusinessServer. Failures are collected into one list, so a single
 * run reports every broken screen. A second test creates a fixed set of fragment classes by
 * reflection and checks that each view it inflates has children.
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import businessserver.BusinessServer;

/**
 * Every activity of the manifest opens, logged in as a manager, and shows a layout (the shop details
 * screen is given the shop id its callers pass).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private BusinessServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		AppHost.logIn("manager", "manager123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("velriro.com.clh_channel", PackageManager.GET_ACTIVITIES).activities;
		// Guards against a manifest scan that returns too few entries, which would let the loop
		// pass with nothing checked.
		assertTrue(activities.length > 50);
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			try {
				Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
				// Every activity gets the same intent carrying ShopInfo_id 1; screens that read no
				// such extra simply ignore it.
				Activity activity = Robolectric.buildActivity(type, new Intent().putExtra("ShopInfo_id", 1L)).setup().get();
				AppHost.pump();
				ViewGroup content = activity.findViewById(android.R.id.content);
				// MainActivity is exempt from the layout check; any other screen whose content
				// view is missing or has no children is recorded.
				if (!"velriro.com.clh_channel.MainActivity".equals(info.name)
						&& (content == null || content.getChildCount() == 0)) {
					failed.add(info.name + ": no layout");
				}
			} catch (Throwable e) {
				// Any throwable, errors included, is recorded with the class name, and the loop
				// moves on to the next activity.
				failed.add(info.name + ": " + e);
			}
		}
		// Comparing against an empty list puts every recorded failure into the assertion message.
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	public void fragmentsThatNothingHostsShowTheirLayouts() throws Exception {
		String[] names = {"JYAdvertisementFragment", "JYChannleFragment", "JYGiftFragment", "JYScoreFragment",
				"RemindFragment", "SystemmesFragment", "PersonalmessageFrangment", "PrestoreFragment"};
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		for (String name : names) {
			// Each fragment is built with its public no-argument constructor, and onCreateView is
			// invoked directly with a null container and bundle, without attaching it to any
			// activity.
			Object fragment = Class.forName("velriro.com.clh_channel.fragment." + name).getConstructor().newInstance();
			View view = (View) fragment.getClass().getMethod("onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class)
					.invoke(fragment, inflater, null, null);
			assertTrue(name, ((ViewGroup) view).getChildCount() > 0);
		}
	}
}
