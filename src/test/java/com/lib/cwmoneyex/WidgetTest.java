/*
 * Drives the two home-screen widget providers and their UpdateService classes under Robolectric.
 * Creating an instance draws the skinned buttons, starts the service and schedules a repeating
 * alarm. Running the service fills in the time since the last record and may show a reminder
 * toast. Removing the last instance stops the service and clears the alarm. Each test seeds the
 * default SharedPreferences first, because provider and service read the skin, notify flag, alert
 * hour and the last-record and last-alert times from there.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

/** The quick-button widgets widget and widget3, driven as the launcher and AlarmManager drive them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * createWidget on this shadow runs the provider's update and keeps the inflated view, which
	 * getViewFor hands back.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Starts the service as its alarm does and waits for the worker thread it starts. */
	static <T extends Service> T runService(Class<T> service) throws InterruptedException {
		return start(Robolectric.buildService(service).create());
	}

	/** Starts the created service once more, as the next alarm tick does, and waits for its worker thread. */
	static <T extends Service> T start(ServiceController<T> service) throws InterruptedException {
		// Live threads before the start. Afterwards, any new thread whose class lives in the app
		// package is taken as the service's worker and joined for up to 5 seconds, so assertions
		// don't race it.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// startCommand(0, 1) passes no flags and start id 1, the same on every call.
		T s = service.startCommand(0, 1).get();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().startsWith("com.lib.cwmoneyex")) t.join(5000);
		return s;
	}

	/** The service pushes its views by ComponentName, which Robolectric's AppWidgetManager drops. */
	private View shown(RemoteViews views) {
		// Applying the RemoteViews to a throwaway parent inflates a real view tree whose
		// background and text can be read.
		return views.apply(app, new FrameLayout(app));
	}

	private void assertOpens(View widget, int button, Class<?> screen) {
		// Each call consumes one entry of the started-activity queue, so the checks must follow
		// the click order.
		widget.findViewById(button).performClick();
		assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private String since(int d, int h, int m) {
		// The expected text is the four widget_time strings interleaved with the day, hour and
		// minute counts, joined by single spaces.
		return app.getString(R.string.widget_time1) + " " + d + " " + app.getString(R.string.widget_time2) + " " + h
				+ " " + app.getString(R.string.widget_time3) + " " + m + " " + app.getString(R.string.widget_time4);
	}

	private void assertReminded(long now) throws InterruptedException {
		// The toast is posted from the worker thread, so the main looper is idled every 50 ms for
		// up to 100 rounds (5 seconds) until it appears.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(app.getString(R.string.widget_reminder), ShadowToast.getTextOfLatestToast());
		// keyLastAlert must be stamped at or after the test's start time, showing that the
		// reminder was recorded.
		assertTrue(sp.getLong("keyLastAlert", 0) >= now);
	}

	/** Removes one instance; with the last one the host also disables the provider. */
	private void remove(Class<?> provider, int id, boolean last) {
		ComponentName c = new ComponentName(app, provider);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(c).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		if (last) app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(c));
		ShadowLooper.idleMainLooper();
	}

	private void assertDeleteStops(Class<?> provider, int id, Class<?> service) {
		remove(provider, id, true);
		assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void widgetDrawsSkinButtonsTimeSinceLastRecordAndReminder() throws Exception {
		long now = System.currentTimeMillis();
		sp.edit().putString("keyWSkin", "pink").putBoolean("keyNotify", true)
				.putLong("keyLastTrack", now - 93784000L).commit();
		int id = widgets.createWidget(widget.class, R.layout.widgetview);
		View v = widgets.getViewFor(id);
		assertEquals(0xCCE0709A, ((ColorDrawable) v.getBackground()).getColor());
		assertOpens(v, R.id.widget_btn1, main.class);
		assertOpens(v, R.id.widget_btn2, OutView.class);
		assertOpens(v, R.id.widget_btn3, RecView.class);
		// Creating the instance started UpdateService once. The single alarm below repeats it
		// every 300000 ms (five minutes) on the elapsed-realtime wakeup clock.
		assertEquals(widget.UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		List<ShadowAlarmManager.ScheduledAlarm> list = alarms.getScheduledAlarms();
		assertEquals(1, list.size());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, list.get(0).getType());
		assertEquals(300000, list.get(0).getIntervalMs());
		assertEquals(widget.UpdateService.class.getName(), shadowOf(list.get(0).operation).getSavedIntent().getComponent().getClassName());

		widget.UpdateService s = runService(widget.UpdateService.class);
		// The views the service built carry the elapsed-time text computed from keyLastTrack.
		assertEquals(since(1, 2, 3), ((TextView) shown(s.views).findViewById(R.id.widget_textview)).getText().toString());
		assertReminded(now);
		assertDeleteStops(widget.class, id, widget.UpdateService.class);
	}

	@Test
	public void widget3DrawsSkinButtonsTimeSinceLastRecordAndReminder() throws Exception {
		long now = System.currentTimeMillis();
		sp.edit().putString("keyWSkin", "Yellow").putBoolean("keyNotify", true).putString("keyAlertHour", "2")
				.putLong("keyLastTrack", now - 10861000L).commit();
		int id = widgets.createWidget(widget3.class, R.layout.widgetview3);
		View v = widgets.getViewFor(id);
		assertEquals(0xCCD8B020, ((ColorDrawable) v.getBackground()).getColor());
		assertOpens(v, R.id.widget_btn1, main.class);
		assertOpens(v, R.id.widget_btn2, OutView.class);
		assertOpens(v, R.id.widget_btn3, RecView.class);
		assertEquals(widget3.UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(300000, alarms.getScheduledAlarms().get(0).getIntervalMs());

		widget3.UpdateService s = runService(widget3.UpdateService.class);
		v = shown(s.views);
		assertEquals(0xCCD8B020, ((ColorDrawable) v.getBackground()).getColor());
		assertEquals(since(0, 3, 1), ((TextView) v.findViewById(R.id.widget_textview)).getText().toString());
		// In the service's views the first button opens MainMenu, while the provider's own layout
		// above opens main.
		assertOpens(v, R.id.widget_btn1, MainMenu.class);
		assertReminded(now);
		assertDeleteStops(widget3.class, id, widget3.UpdateService.class);
	}

	private void assertOnlyTheLastRemovalStops(Class<? extends AppWidgetProvider> provider, int layout, Class<?> service) throws Exception {
		// Two instances of the same provider, so removing the first one is not the last removal.
		int[] ids = widgets.createWidgets(provider, layout, 2);
		remove(provider, ids[0], false);
		// Removing one of two instances stops nothing and keeps the single alarm.
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals(1, alarms.getScheduledAlarms().size());
		service.getField("serviceIntent").set(null, null); // the process restarts and loses the handle
		// The final removal must still stop the service and cancel the alarm, even with the static
		// handle cleared.
		assertDeleteStops(provider, ids[1], service);
	}

	@Test
	public void removingOneInstanceKeepsTheRefreshAndTheLastStopsItAfterARestart() throws Exception {
		assertOnlyTheLastRemovalStops(widget.class, R.layout.widgetview, widget.UpdateService.class);
		assertOnlyTheLastRemovalStops(widget3.class, R.layout.widgetview3, widget3.UpdateService.class);
	}

	private RemoteViews views(Service s) throws Exception {
		// The parameter is typed only as Service, so the views field is read reflectively.
		// getDeclaredField finds it only if it is declared on that exact service class.
		return (RemoteViews) s.getClass().getDeclaredField("views").get(s);
	}

	private int size(RemoteViews views) {
		// RemoteViews stores each setter call as an action, so the parceled byte size grows if
		// actions pile up.
		Parcel p = Parcel.obtain();
		views.writeToParcel(p, 0);
		int n = p.dataSize();
		p.recycle();
		return n;
	}

	private void assertRunningServiceFollowsTheSkin(Class<? extends Service> service) throws Exception {
		sp.edit().putString("keyWSkin", "pink").commit();
		// One controller means every start reuses the same service object, like successive alarm
		// ticks on a running service.
		ServiceController<? extends Service> c = Robolectric.buildService(service).create();
		start(c);
		sp.edit().putString("keyWSkin", "comp").commit();
		// The second start, after the skin changed to comp, must redraw with the new background.
		RemoteViews v = views(start(c));
		assertEquals(0xCC404040, ((ColorDrawable) shown(v).getBackground()).getColor());
		start(c);
		// v is measured after a third start and compared with the views after a fourth. Equal
		// sizes show that ticks on a running service don't keep adding actions.
		assertEquals(size(v), size(views(start(c))));
	}

	@Test
	public void aRunningServiceDrawsTheNewSkinAndItsViewsDoNotGrow() throws Exception {
		assertRunningServiceFollowsTheSkin(widget.UpdateService.class);
		assertRunningServiceFollowsTheSkin(widget3.UpdateService.class);
	}

	@Test
	public void reminderNeedsNotifyTheAlertHourAndAMinuteSinceTheLastAlert() throws Exception {
		long now = System.currentTimeMillis();
		sp.edit().putBoolean("keyNotify", true).putString("keyAlertHour", "30")
				.putLong("keyLastTrack", now - 26 * 3600000L).commit();
		runService(widget3.UpdateService.class);
		assertEquals(0, sp.getLong("keyLastAlert", 0));
		// With alert hour 24 the 26 hours qualify, but the last alert was only 30 seconds ago,
		// under a minute, so keyLastAlert is left unchanged.
		sp.edit().putString("keyAlertHour", "24").putLong("keyLastAlert", now - 30000).commit();
		runService(widget3.UpdateService.class);
		assertEquals(now - 30000, sp.getLong("keyLastAlert", 0));
		// With notify off, nothing is stamped and no toast shows, even though the last alert was
		// an hour ago.
		sp.edit().putBoolean("keyNotify", false).putLong("keyLastAlert", now - 3600000).commit();
		runService(widget.UpdateService.class);
		assertEquals(now - 3600000, sp.getLong("keyLastAlert", 0));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getLatestToast());
	}
}
