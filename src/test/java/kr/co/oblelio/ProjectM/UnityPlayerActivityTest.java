/*
 * Robolectric tests that launch UnityPlayerActivity from the app's manifest and check what it
 * hands the Unity player, what it sends to CheckIntent, and the toasts and notifications it posts.
 * The player's side is observed only through its entries under the log tag "Unity", which collect
 * in ShadowLog until sent() clears them. The order of calls within a test therefore matters:
 * anything not cleared by sent() is still seen by a later unity() call.
 */
package kr.co.oblelio.ProjectM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
	/**
	 * Set before each test and used to resolve intents and reach system services.
	 */
	private Application app;

	@Before public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
	}

	// Starts the activity that Android resolves for the intent from the manifest.
	@SuppressWarnings("unchecked")
	private ActivityController<UnityPlayerActivity> start(Intent intent) throws Exception
	{
		// Resolution uses the manifest's intent filters, so the class started is whatever the
		// manifest declares for this intent, which is why the name is loaded and cast rather than
		// naming UnityPlayerActivity directly; if nothing matches, resolveActivity gives null and
		// this line throws.
		ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		// Making the intent explicit keeps its action, data and extras, so the activity sees
		// exactly what the test built.
		intent.setClassName(info.packageName, info.name);
		Class<UnityPlayerActivity> type = (Class<UnityPlayerActivity>) Class.forName(info.name);
		// setup() drives create, start, postCreate, resume and visible, so callers get an activity
		// already in the resumed state.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private Intent launcher()
	{
		// The manifest's MAIN/LAUNCHER entry; it carries no deep-link data.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private static Intent link(String query)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("projectm://open?" + query));
	}

	// What reached the player, in order, from its log, each without the prefix.
	private static List<String> unity(String prefix)
	{
		// For example, with prefix "UnityPlayer." the entry "UnityPlayer.start" yields "start".
		// This does not clear the log, so repeated calls see earlier entries again.
		List<String> got = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith(prefix)) got.add(item.msg.substring(prefix.length()));
		return got;
	}

	// The values sent to CheckIntent; the log is cleared after.
	private static List<String> sent()
	{
		List<String> got = unity("UnitySendMessage UI Root.CheckIntent: ");
		// Clearing makes each later sent() report only messages produced since this call.
		ShadowLog.clear();
		return got;
	}

	@Test public void launchCreatesThePlayerAndForwardsTheLifecycle() throws Exception
	{
		ActivityController<UnityPlayerActivity> controller = start(launcher());
		UnityPlayerActivity activity = controller.get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(activity.mUnityPlayer.hasFocus());
		controller.pause().stop().destroy();
		// "UnityPlayer created" has no dot after the class name, so it is not matched here; quit
		// is expected in response to destroy.
		assertEquals(List.of("start", "resume", "pause", "stop", "quit"), unity("UnityPlayer."));
		// A plain launch is expected to send nothing to CheckIntent.
		assertEquals(List.of(), sent());
	}

	@Test public void deepLinkValuesReachCheckIntentOnCreateAndFocusChanges() throws Exception
	{
		start(link("value1=a&value2=b"));
		assertEquals(List.of("a,b"), sent());
		start(link("value1=a&value3=c"));
		// With value2 missing, the single value sent is expected to be the text "null", even
		// though value1 is present.
		assertEquals(List.of("null"), sent());
		ActivityController<UnityPlayerActivity> controller = start(link("value1=a&value2=b&value3=c"));
		assertEquals(List.of("a,b,c"), sent());
		controller.windowFocusChanged(false);
		// Losing focus still sends the values again, so each focus change resends.
		assertEquals(List.of("a,b,c"), sent());
		controller.newIntent(link("value1=x&value2=y"));
		controller.windowFocusChanged(true);
		// After newIntent, the values come from the newest intent, not from the one the activity
		// was created with.
		assertEquals(List.of("x,y"), sent());
		controller.newIntent(new Intent(Intent.ACTION_VIEW));
		controller.windowFocusChanged(false);
		// An intent without data is expected to send nothing, even on a focus change.
		assertEquals(List.of(), sent());
		start(new Intent(Intent.ACTION_VIEW).setClass(app, UnityPlayerActivity.class));
		assertEquals(List.of(), sent());
	}

	@Test public void appLinkTargetUrlIsLogged() throws Exception
	{
		start(launcher()).windowFocusChanged(true);
		// A launch without al_applink_data is expected to log nothing under the tag Activity.
		assertTrue(ShadowLog.getLogsForTag("Activity").isEmpty());
		Bundle data = new Bundle();
		data.putString("target_url", "https://example.com/item");
		start(link("value1=a&value2=b").putExtra("al_applink_data", data)).windowFocusChanged(true);
		assertEquals("UnityPlayerActivity::onCreate - App link target url : https://example.com/item",
				ShadowLog.getLogsForTag("Activity").get(0).msg);
		// The same URL is expected again on focus, this time through the player's log.
		assertEquals(List.of("https://example.com/item"),
				unity("UnityPlayerActivity::onWindowFocusChanged - App link target url : "));
	}

	@Test public void memoryAndConfigurationReachThePlayer() throws Exception
	{
		ActivityController<UnityPlayerActivity> controller = start(launcher());
		UnityPlayerActivity activity = controller.get();
		activity.onLowMemory();
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		// Three calls produce two expected lowMemory forwards, so one of them is expected not to
		// reach the player.
		assertEquals(2, unity("UnityPlayer.lowMemory").size());
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		// The same instance means the activity takes the orientation change itself instead of
		// being recreated.
		assertSame(activity, controller.get());
		assertEquals(1, unity("UnityPlayer.configurationChanged").size());
	}

	@Test public void inputEventsAreInjected() throws Exception
	{
		UnityPlayerActivity activity = start(launcher()).get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "abc", 0, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
		stick.setSource(InputDevice.SOURCE_JOYSTICK);
		activity.dispatchGenericMotionEvent(stick);
		List<String> injected = unity("UnityPlayer.injectEvent ");
		// One injection per dispatched event: the two key presses, the multi-character key, the
		// touch, then the joystick move.
		assertEquals(5, injected.size());
		// The string constructor builds an ACTION_MULTIPLE key event, which is the third event
		// dispatched.
		assertTrue(injected.get(2).contains("ACTION_MULTIPLE"));
		assertTrue(injected.get(4).contains("ACTION_MOVE"));
	}

	@Test public void countryCodeFollowsTheLocale() throws Exception
	{
		UnityPlayerActivity activity = start(launcher()).get();
		RuntimeEnvironment.setQualifiers("ko-rKR");
		// The same activity reports the new country after the qualifiers change, so the code is
		// expected to be read at call time.
		assertEquals("KR", activity.getCountryCode());
		RuntimeEnvironment.setQualifiers("en-rUS");
		assertEquals("US", activity.getCountryCode());
	}

	@Test public void showToastShowsTheCustomToastAtTheTop() throws Exception
	{
		UnityPlayerActivity activity = start(launcher()).get();
		activity.showToast("Title", "Text", "app_icon", Toast.LENGTH_LONG);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getGravity());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		View view = toast.getView();
		assertEquals("Title", ((TextView) view.findViewById(R.id.Toast_Title)).getText().toString());
		assertEquals("Text", ((TextView) view.findViewById(R.id.Toast_Text)).getText().toString());
		Bitmap icon = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.Toast_Icon)).getDrawable()).getBitmap();
		// The icon's top-left pixel is compared with a fixed color to show that the drawable named
		// "app_icon" was loaded.
		assertEquals(0xFF2E7D32, icon.getPixel(0, 0));
		assertFalse(shadowOf(toast).isCancelled());
		view.findViewById(R.id.Toast_Button).performClick();
		// The toast's own button is expected to cancel it.
		assertTrue(shadowOf(toast).isCancelled());
		// An image name with no matching resource is expected to raise NotFoundException.
		assertThrows(Resources.NotFoundException.class, () -> activity.showToast("T", "X", "no_such_image", Toast.LENGTH_SHORT));
	}

	@Test public void showBasicNotificationPostsAndReplacesById() throws Exception
	{
		UnityPlayerActivity activity = start(launcher()).get();
		ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		activity.showBasicNotification(7, "Title", "Text");
		activity.showBasicNotification(7, "Again", "More");
		// Posting again with id 7 replaces the first notification, so only one remains, holding
		// the second title and text.
		assertEquals(1, manager.size());
		Notification notification = manager.getNotification(7);
		assertEquals("Again", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("More", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping the notification is expected to open UnityPlayerActivity.
		assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
	}
}
