/*
 * Tests the balance widget widget2 and its configure screen WidgetView with Robolectric shadows.
 * Widget instances are created in a ShadowAppWidgetManager. Per-instance settings sit in default
 * shared preferences under keys ending in the widget id, and each drawn view is read back through
 * getViewFor. Balances are written straight into acc_table. The tests then drive the configure
 * screen, update broadcasts, the update service, its repeating alarm and the delete and disable
 * broadcasts. The default time zone is saved at construction and put back after every test,
 * because one test shifts it.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import valneria.lib.DBHelper;

/** The balance widget widget2 and its configure screen WidgetView. */
@RunWith(RobolectricTestRunner.class)
public class Widget2Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * This shadow creates the widget instances and returns the view last drawn for each id.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Read when the test instance is built, before any test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void replaceLikeALauncher() {
		widgets.setAlwaysRecreateViewsDuringUpdate(true); // each updateAppWidget replaces the whole widget
		main.setLang(app, "zh"); // the widget's language (keyLang, "zh" by default) picks the database file
	}

	@After
	public void restoreZone() {
		// Without this, the zone set by updateTimeShowsTheLocalDate would leak into later tests in
		// the same JVM.
		TimeZone.setDefault(zone);
	}

	/** _id and acctext of acc_table, in the order the screens list them. */
	private List<Object[]> accounts() {
		// Each entry is {Integer _id, String acctext}, in accsort descending order, which is the
		// same order the configure spinner shows.
		List<Object[]> list = new ArrayList<Object[]>();
		DBHelper db = new DBHelper(app);
		Cursor cur = db.DB().rawQuery("select _id, acctext from acc_table order by accsort desc", null);
		while (cur.moveToNext()) list.add(new Object[] {cur.getInt(0), cur.getString(1)});
		cur.close();
		db.close();
		return list;
	}

	private void setMoney(int acc, String money) {
		// The balance is stored as a string and read back by the widget when it draws.
		new DBHelper(app).update(DBHelper.ACC_TABLE, acc, "accmoney", money);
	}

	private TextView text(int widgetId, int viewId) {
		return (TextView) widgets.getViewFor(widgetId).findViewById(viewId);
	}

	/**
	 * Writes the same three keys WidgetView saves, so tests can skip the screen. commit is
	 * synchronous, so the widget sees the values at once.
	 */
	private void configure(int widgetId, int acc, int color, boolean time) {
		sp.edit().putInt("ValneRia_Account_" + widgetId, acc).putInt("ValneRia_Color_" + widgetId, color)
				.putBoolean("ValneRia_Time_" + widgetId, time).commit();
	}

	private Activity configureScreen(Intent intent) {
		return Robolectric.buildActivity(WidgetView.class, intent).setup().get();
	}

	@Test
	public void configureScreenSavesAccountColourAndTimeFlagAndDrawsTheWidget() {
		int id = widgets.createWidget(widget2.class, R.layout.widgetview2);
		Activity screen = configureScreen(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		Spinner acc = (Spinner) screen.findViewById(R.id.widgetset_acc);
		List<Object[]> rows = accounts();
		// The account spinner lists every account, one entry per row.
		assertEquals(rows.size(), acc.getAdapter().getCount());
		acc.setSelection(1);
		String name = (String) acc.getAdapter().getItem(1);
		((RadioButton) screen.findViewById(R.id.radioRed)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.chkDisplayTime)).setChecked(false);
		screen.findViewById(R.id.widgetset_save).performClick();

		int chosen = sp.getInt("ValneRia_Account_" + id, -1);
		// Maps the saved _id back to its row and checks that its name is the one shown at spinner
		// position 1.
		for (Object[] row : rows) if (row[0].equals(chosen)) assertEquals(name, row[1]);
		// The red radio button is stored as rgb(255, 96, 96).
		assertEquals(Color.rgb(255, 96, 96), sp.getInt("ValneRia_Color_" + id, 0));
		assertEquals(false, sp.getBoolean("ValneRia_Time_" + id, true));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(screen.isFinishing());
		assertEquals(name, text(id, R.id.widget_account).getText().toString());
		assertEquals(Color.rgb(255, 96, 96), text(id, R.id.widget_money).getCurrentTextColor());
		// Turning the time flag off hides the time view as INVISIBLE.
		assertEquals(View.INVISIBLE, text(id, R.id.widget_time).getVisibility());
	}

	@Test
	public void configureScreenLeftByBackOrWithoutAnIdCancels() {
		int id = widgets.createWidget(widget2.class, R.layout.widgetview2);
		Activity screen = configureScreen(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// Back finishes with RESULT_CANCELED and saves nothing, so the key keeps the default -1.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(-1, sp.getInt("ValneRia_Account_" + id, -1));
		// Without a widget id extra the screen finishes at once, cancelled.
		screen = configureScreen(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void widget2DrawsEachConfiguredAccountOnUpdateAndFromItsService() throws Exception {
		List<Object[]> rows = accounts();
		// The first two accounts in screen order; one gets a large positive balance, the other a
		// negative one.
		int acc1 = (Integer) rows.get(0)[0], acc2 = (Integer) rows.get(1)[0];
		setMoney(acc1, "1234567.89");
		setMoney(acc2, "-1234.5");
		int[] ids = widgets.createWidgets(widget2.class, R.layout.widgetview2, 2);
		configure(ids[0], acc1, Color.BLACK, true);
		configure(ids[1], acc2, Color.rgb(96, 255, 96), true);
		// onReceive is called directly with both ids, so each instance draws from its own
		// settings.
		new widget2().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		assertEquals(rows.get(0)[1], text(ids[0], R.id.widget_account).getText().toString());
		// 1234567.89 is shown with grouping and one decimal as "1,234,567.9". Later, 50 shows as
		// "50" with no decimals.
		assertEquals("1,234,567.9", text(ids[0], R.id.widget_money).getText().toString());
		assertEquals(main.keySign, text(ids[0], R.id.widget_sign).getText().toString());
		assertEquals(Color.BLACK, text(ids[0], R.id.widget_sign).getCurrentTextColor());
		// The time text is year/month/day with unpadded month and day, followed by hh:mm:ss.
		assertTrue(text(ids[0], R.id.widget_time).getText().toString().matches("\\d{4}/\\d{1,2}/\\d{1,2} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, text(ids[0], R.id.widget_time).getVisibility());
		assertEquals("-1,234.5", text(ids[1], R.id.widget_money).getText().toString());
		assertEquals(Color.rgb(96, 255, 96), text(ids[1], R.id.widget_money).getCurrentTextColor());
		assertEquals(widget2.UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The update also starts UpdateService and schedules one repeating alarm every 600000 ms,
		// ten minutes.
		assertEquals(600000, shadowOf(am).getScheduledAlarms().get(0).getIntervalMs());

		setMoney(acc1, "50");
		// After the service runs, the first widget shows the new balance of 50 and the second
		// still shows its own account.
		WidgetTest.runService(widget2.UpdateService.class);
		assertEquals("50", text(ids[0], R.id.widget_money).getText().toString());
		assertEquals(rows.get(1)[1], text(ids[1], R.id.widget_account).getText().toString());

		ComponentName provider = new ComponentName(app, widget2.class);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
		// The broadcast reaches the receiver only when the main looper is idled.
		ShadowLooper.idleMainLooper();
		// The deleted instance's account key becomes -1 (checked against default 0), while the
		// other keeps its account.
		assertEquals(-1, sp.getInt("ValneRia_Account_" + ids[0], 0));
		assertEquals(acc2, sp.getInt("ValneRia_Account_" + ids[1], 0));
		// While one instance remains, the service is not stopped and the single alarm stays.
		assertNull(shadowOf(app).getNextStoppedService()); // the other instance still refreshes
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		widget2.UpdateService.serviceIntent = null; // the process restarts and loses the handle
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]));
		// After the last instance is deleted, disabling stops the service and clears the alarm
		// even though serviceIntent was nulled.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
		ShadowLooper.idleMainLooper();
		assertEquals(widget2.UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void updateTimeShowsTheLocalDate() {
		// A zone whose date differs from the GMT date at this moment
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("GMT"))
				.get(Calendar.HOUR_OF_DAY) < 12 ? "Etc/GMT+12" : "Etc/GMT-14"));
		// Etc/GMT+12 is UTC−12: at 09:00 GMT it is 21:00 the day before. Etc/GMT-14 is UTC+14: at
		// 15:00 GMT it is 05:00 the next day.
		int id = widgets.createWidget(widget2.class, R.layout.widgetview2);
		configure(id, (Integer) accounts().get(0)[0], Color.WHITE, true);
		// updateAppWidget is called directly for one instance, without a broadcast.
		widget2.updateAppWidget(app, AppWidgetManager.getInstance(app), id);
		// The expected date comes from Calendar in the shifted default zone, so a GMT date would
		// fail the prefix check.
		Calendar c = Calendar.getInstance();
		assertTrue(text(id, R.id.widget_time).getText().toString().startsWith(
				c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + " "));
	}
}
