/*
 * Runs the game's activity under Robolectric, with the engine bridge replaced by ShadowHLJ2CUtil
 * and the billing SDK by the GameInterface stub, and checks each entry point by its effects:
 * recorded bridge calls, log lines, printed text, dialogs, views, alarms and started intents.
 * launch builds a fresh activity for every test after clearing the bridge record and redirecting
 * stdout. restore puts stdout back and clears the stub's paid flag, so state set by one test does
 * not reach the next.
 */
package com.fenvarex.herolegend2dx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.cmgame.billing.api.GameInterface;

import com.fenvarex.herolegend2dx.util.ShadowHLJ2CUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHLJ2CUtil.class)
public class herolegend2dxTest {
	/**
	 * Gathers everything printed during a test, and the asserts search it by substring.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Taken before launch swaps System.out, so it is the real stream that output is echoed to and
	 * that restore puts back.
	 */
	private final PrintStream stdout = System.out;
	private ActivityController<herolegend2dx> controller;
	private herolegend2dx activity;

	@Before
	public void launch() {
		// The list is static and would otherwise keep entries from earlier tests, which breaks the
		// exact list comparisons below.
		ShadowHLJ2CUtil.calls.clear();
		// Printed lines are kept for the asserts and still shown.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				stdout.write(b);
			}
		}, true));
		// The swap has to happen before this, because setup runs the activity from create through
		// resume and the login result is printed during that.
		controller = Robolectric.buildActivity(herolegend2dx.class).setup();
		activity = controller.get();
	}

	@After
	public void restore() throws Exception {
		System.setOut(stdout);
		// paid is a static field of the stub, so resetting it keeps the next test on the unpaid
		// answer.
		setPaid(false);
	}

	private static void setPaid(boolean paid) throws Exception {
		// The field is package-private in another package, so it is reached by reflection, and set
		// takes null because it is static.
		java.lang.reflect.Field field = GameInterface.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.set(null, paid);
	}

	private boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}

	private LinearLayout webLayer() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The web layer is taken to be the last child of the content frame, so this needs the
		// activity to add it after its other views.
		return (LinearLayout) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void launchSetsUpActivityAndPrintsLoginResult() {
		assertSame(activity, herolegend2dx.getJavaActivity());
		LinearLayout layer = webLayer();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().height);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(out.toString().contains("user login failed!"));
	}

	@Test
	public void initPayHandsMusicSettingToEngine() {
		herolegend2dx.initPay();
		assertEquals(Arrays.asList("enableSound true"), ShadowHLJ2CUtil.calls);
	}

	@Test
	public void purchasePadsPassThroughAndReportsResult() throws Exception {
		activity.clickCMBuy("001", "42", "7");
		// The two ids are joined with dots and padded with underscores, while the longer pair in
		// the next call is passed through with no padding.
		assertTrue(logged("GameInterface", "doBilling 001 42.7.___________"));
		setPaid(true);
		activity.clickCMBuy("001", "123456789", "1234567");
		assertTrue(logged("GameInterface", "doBilling 001 123456789.1234567."));
		// The unpaid call gets stub code 2 and is reported as payFailed with that code, and the
		// paid call gets 1 and is reported as payComplete, in call order.
		assertEquals(Arrays.asList("payFailed 2 001", "payComplete 001"), ShadowHLJ2CUtil.calls);
	}

	@Test
	public void aboutShowsMoreGames() {
		activity.pressAboutCallback();
		assertTrue(logged("GameInterface", "viewMoreGames"));
	}

	@Test
	public void exitFinishesOnlyOnConfirm() {
		activity.pressExitCallback();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button runs the stub's onCancelExit, so the activity prints a message and
		// keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs anything the callback posted to the main thread before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(out.toString().contains("user cancel exit."));
		assertFalse(activity.isFinishing());
		activity.pressExitCallback();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keyDownIsNotConsumed() {
		// KEYCODE_BACK is 4, which is where the printed "keyCode:4" comes from, and false leaves
		// the key to default handling.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(out.toString().contains("keyCode:4"));
	}

	@Test
	public void destroyExitsBilling() {
		// The lifecycle has to pass through pause and stop before destroy, and destroy reaches the
		// stub's one-argument exit, which logs "exit".
		controller.pause().stop().destroy();
		assertTrue(logged("GameInterface", "exit"));
	}

	@Test
	public void webViewIsPlacedLoadedAndRemoved() {
		activity.displayWebView(10, 20, 300, 200, 0);
		// Two views are added, and the asserts below show that updateURL and removeWebView act
		// only on the newest, while the first keeps its place.
		activity.displayWebView(1, 2, 3, 4, 1);
		activity.updateURL("http://localhost/news");
		LinearLayout layer = webLayer();
		WebView first = (WebView) layer.getChildAt(0);
		WebView newest = (WebView) layer.getChildAt(1);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) first.getLayoutParams();
		// The margins come from the x and y arguments, and the size comes from width and height.
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		assertFalse(first.getSettings().supportZoom());
		assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, newest.getSettings().getLayoutAlgorithm());
		assertEquals("http://localhost/news", shadowOf(newest).getLastLoadedUrl());
		activity.removeWebView();
		assertEquals(1, layer.getChildCount());
		assertSame(first, layer.getChildAt(0));
		assertTrue(shadowOf(newest).wasDestroyCalled());
	}

	@Test
	public void deviceIdHashesAndroidIdDeviceIdAndSimSerial() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		// The most significant half is the hash of ANDROID_ID, and the least is the device id hash
		// shifted left 32 ORed with the SIM serial hash, both of which appear here as the text
		// "null".
		UUID expected = new UUID("a1".hashCode(), ((long) "null".hashCode() << 32) | "null".hashCode());
		assertEquals(expected.toString(), herolegend2dx.getDeviceID());
	}

	@Test
	public void notificationPushShowsEachTextAndCancelRemovesAlarm() {
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String text : new String[] {"first", "second"}) {
			// Taken just before scheduling, so the 5 seconds is expected as now plus 5000 ms,
			// within 100 ms.
			long now = android.os.SystemClock.elapsedRealtime();
			activity.localNotificationPush(5, text);
			assertEquals(now + 5000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 100);
			// Firing sends the broadcast to LocalNotificationReceiver, and idling runs its
			// onReceive; get(0) holds on the second pass because id 0 replaced the first
			// notification.
			shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
			ShadowLooper.idleMainLooper();
			Notification shown = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals(text, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			assertEquals(herolegend2dx.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		activity.localNotificationCancel();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void openUrlStartsViewIntent() {
		activity.openURL("http://localhost/page");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://localhost/page", started.getDataString());
	}

	@Test
	public void alertShowsTextAndComplainLogsError() {
		activity.alert("no network");
		ShadowLooper.idleMainLooper();
		// alert shows its dialog through the main looper, hence the idle before reading the
		// message.
		assertEquals("no network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		activity.complain("bad");
		assertTrue(logged(herolegend2dx.TAG, "Error: bad"));
	}

	@Test
	public void timeFieldsOfTimestamp() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		int t = 1500000000;
		// The default time zone is UTC, so the fields are fixed; the month is 7, where Calendar
		// counts from 0, so the getter adds one.
		assertEquals(Arrays.asList(2017, 7, 14, 2, 40, 0), Arrays.asList(herolegend2dx.getYearOfTimestamp(t),
				herolegend2dx.getMonthOfTimestamp(t), herolegend2dx.getDayOfTimestamp(t), herolegend2dx.getHourOfTimestamp(t),
				herolegend2dx.getMinOfTimestamp(t), herolegend2dx.getSecondOfTimestamp(t)));
	}

	@Test
	public void itemListIsLogged() {
		activity.putItemList("3,5");
		assertTrue(logged(herolegend2dx.TAG, "putItemList 3,5"));
	}
}
