/*
 * Drives MainMenu's calendar page through Robolectric, with records written straight into the
 * database by DBHelper before launch. The tests cover the month grid's dots, amounts and day
 * tints, the info bar and record list of the picked day, month navigation, the add and long-press
 * menus, and record taps and long presses. launch skips the first-run prompts, builds MainMenu,
 * switches to the calendar page and stores the activity in menu. Every view helper reads menu, so
 * launch must run before them. Screens started for a result are taken from the shadow activity's
 * queue and checked by class and request code.
 */
package valneria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.cwmoneyex.CashMap;
import com.lib.cwmoneyex.InView;
import com.lib.cwmoneyex.MainMenu;
import com.lib.cwmoneyex.OutView;
import com.lib.cwmoneyex.R;
import com.lib.cwmoneyex.RecView;
import com.lib.cwmoneyex.TransView;
import com.lib.cwmoneyex.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import valneria.lib.DBHelper;

/** Job 6: the calendar page, page 1 of MainMenu, and its mended slips. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	/** Tutorial and old-database prompt settled, English as the tests read it. */
	private SharedPreferences.Editor settled() {
		return sp.edit().putInt("Pref_FirstUse", 1).putInt("Pref_Database_Remind", 1).putString("keyLang", "en");
	}
	private final DBHelper db = new DBHelper(app);
	private final String today = main.getDate(0, 0);
	/**
	 * A second date the grid shows: the one getMonth(2) gives, or getMonth(3)'s when today is that
	 * date, so the two never share a cell.
	 */
	private final String otherDay = today.equals(main.getMonth(2)) ? main.getMonth(3) : main.getMonth(2);
	private MainMenu menu;

	private int out(String money, String date, String gps, String trans) {
		// Expense in account 1 with the given amount, date, GPS text and transfer flag. The new
		// row id is returned as an int so the row can be found in the list.
		return (int) db.insertOut(money, date, "1", "1", "1", "", "1", main.getDate(1), "", "", gps, "", trans, "1");
	}

	private int in(String money, String date) {
		// Income in account 2, never a transfer.
		return (int) db.insertIn(money, date, "1", "1", "2", "", "1", main.getDate(1), "", "", "", "", "0", "1");
	}

	private ActivityController<MainMenu> launch() {
		settled().commit();
		// setup runs create, start and resume. After that the calendar button switches MainMenu to
		// the calendar page.
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		menu = controller.get();
		menu.findViewById(R.id.btn_calendar).performClick();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private GridView grid() {
		return (GridView) menu.findViewById(R.id.gridview);
	}

	private ListView list() {
		return (ListView) menu.findViewById(R.id.cal_reclist);
	}

	private String text(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	/** The grid position of the day of date (yyyy/MM/dd) in the shown month. */
	private int pos(String date) {
		// Skips the first seven children and matches DayText against the dd part of the date
		// (substring(8)), so the cell text must use the same zero padding. A missing day fails
		// with the date as the message.
		for (int i = 7; i < grid().getChildCount(); i++)
			if (((TextView) grid().getChildAt(i).findViewById(R.id.DayText)).getText().toString().equals(date.substring(8)))
				return i;
		throw new AssertionError(date);
	}

	private View cell(String date, int id) {
		return grid().getChildAt(pos(date)).findViewById(id);
	}

	private int tint(String date) {
		return ((ColorDrawable) cell(date, R.id.DayBox).getBackground()).getColor();
	}

	private String week(String date) {
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
				Integer.parseInt(date.substring(8)));
		// Calendar months count from 0, hence the minus one on the month. DAY_OF_WEEK runs from 1
		// for Sunday to 7 for Saturday, so subtracting one indexes the comma-separated weeklist
		// resource.
		return app.getString(R.string.weeklist).split(",")[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private IntentForResult next(Class<?> screen, int requestCode) {
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// Requests made from a support fragment come back with the fragment's index in the upper
		// 16 bits, so only the low 16 bits are compared.
		assertEquals(requestCode, started.requestCode & 0xffff);
		return started;
	}

	private void choose(int item) {
		// Idling after the click lets the dialog handler's work land before the next assertion.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void monthGridDayTapAndMonthChange() {
		out("100", today, "", "0");
		in("30", today);
		in("20", otherDay);
		// a record on today's day number in a later month, for the info bar after a month change
		int later = 1;
		int day = Integer.parseInt(today.substring(8));
		// Finds the first later month whose getMonth(3, later) day is not below today's day
		// number, so that day exists there. For example, today on the 31st skips a month where
		// that day is 30.
		while (Integer.parseInt(main.getMonth(3, later).substring(8)) < day)
			later++;
		// The year and month of that later month, plus today's day.
		out("7", main.getMonth(2, later).substring(0, 8) + today.substring(8), "", "0");
		launch();

		// ARGB tints for the picked day and for a day that is no longer picked.
		int pink = Color.argb(187, 255, 170, 170), blue = Color.argb(187, 99, 172, 239);
		assertEquals(View.VISIBLE, cell(today, R.id.DayOutSpot).getVisibility());
		assertEquals(View.VISIBLE, cell(today, R.id.DayInSpot).getVisibility());
		assertEquals(View.GONE, cell(otherDay, R.id.DayOutSpot).getVisibility());
		assertEquals(View.VISIBLE, cell(otherDay, R.id.DayInSpot).getVisibility());
		assertEquals(pink, tint(today));
		assertEquals(today + "  " + week(today), text(R.id.text_date));
		// The info bar nets the day: 100 spent minus 30 earned gives Expense$70.
		assertEquals("Total: Expense$70", text(R.id.text_money));
		assertEquals(2, list().getCount());

		// Tapping another cell moves the pink tint to it, turns today's cell blue, and refills the
		// list and info bar for that day only.
		grid().performItemClick(null, pos(otherDay), 0);
		ShadowLooper.idleMainLooper();
		assertEquals(pink, tint(otherDay));
		assertEquals(blue, tint(today));
		assertEquals(1, list().getCount());
		assertEquals(otherDay + "  " + week(otherDay), text(R.id.text_date));
		assertEquals("Total: Income$20", text(R.id.text_money));

		String[] months = app.getString(R.string.monlist).split(",");
		// Clicks forward later times to reach the month holding the 7 record. The header shows the
		// monlist name at index month − 1, and the year beside it.
		for (int i = 0; i < later; i++)
			menu.findViewById(R.id.mBtnNextMonth).performClick();
		String shown = main.getMonth(2, later);
		assertEquals(months[Integer.parseInt(shown.substring(5, 7)) - 1], text(R.id.cal_queryRange));
		assertEquals(shown.substring(0, 4), text(R.id.cal_year));
		// a saved record refreshes the page: the info bar keeps the picked day, as it is not in this month
		menu.findViewById(R.id.mBtnCalAdd).performClick();
		choose(0);
		// The add menu's first item starts OutView with request 1001, and the RESULT_OK reply
		// refreshes the page.
		shadowOf(menu).receiveResult(next(OutView.class, 1001).intent, Activity.RESULT_OK, new Intent());
		assertEquals(otherDay + "  " + week(otherDay), text(R.id.text_date));
		assertEquals("Total: Income$20", text(R.id.text_money));
		// One month back, then the year label brings the grid back to the current month.
		menu.findViewById(R.id.mBtnLastMonth).performClick();
		assertEquals(months[Integer.parseInt(main.getMonth(2, later - 1).substring(5, 7)) - 1], text(R.id.cal_queryRange));
		menu.findViewById(R.id.cal_year).performClick();
		assertEquals(months[Integer.parseInt(today.substring(5, 7)) - 1], text(R.id.cal_queryRange));

		// keyCalendarDisplay 1 shows amounts instead of dots
		sp.edit().putString("keyCalendarDisplay", "1").commit();
		// Relaunching builds a new MainMenu that reads the changed preference, and menu now points
		// at it.
		launch();
		assertEquals("Expense$100", ((TextView) cell(today, R.id.DayOut)).getText().toString());
		assertEquals("Income$30", ((TextView) cell(today, R.id.DayIn)).getText().toString());
	}

	@Test
	public void addButtonAndDayLongPressAreDatedThatDay() {
		launch();
		int cell = pos(otherDay);
		// Long-press items map in order to the expense, income and transfer screens, with these
		// kind extras and request codes. The transfer screen gets no kind.
		String[] kinds = { "1001", "1002", null };
		Class<?>[] screens = { OutView.class, InView.class, TransView.class };
		int[] codes = { 1001, 1002, 3001 };
		for (int item = 0; item < 3; item++) {
			grid().getOnItemLongClickListener().onItemLongClick(grid(), grid().getChildAt(cell), cell, 0);
			assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
			choose(item);
			Bundle extras = next(screens[item], codes[item]).intent.getExtras();
			assertEquals(otherDay, extras.getString("exdate"));
			assertEquals(kinds[item], extras.getString("kind"));
		}
		menu.findViewById(R.id.mBtnCalAdd).performClick();
		// The add button's menu has a fourth item, main_menud, which opens RecView for the day.
		assertEquals(app.getString(R.string.main_menud),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[3].toString());
		choose(3);
		Bundle extras = next(RecView.class, 2001).intent.getExtras();
		// RecView gets otherDay as both start and end, with type 1 and wedget 1.
		assertEquals(otherDay + " " + otherDay + " 1 1", extras.getString("startDate") + " "
				+ extras.getString("endDate") + " " + extras.getInt("type") + " " + extras.getInt("wedget"));
		// After the long presses on otherDay, the add button's expense entry is dated otherDay as
		// well.
		menu.findViewById(R.id.mBtnCalAdd).performClick();
		choose(0);
		assertEquals(otherDay, next(OutView.class, 1001).intent.getStringExtra("exdate"));
	}

	private int row(int id) {
		// Adapter items are compared with the id autoboxed to Integer, so the adapter must hold
		// Integer ids. Returns -1 when the record is not listed.
		for (int i = 0; i < list().getCount(); i++)
			if (list().getAdapter().getItem(i).equals(id))
				return i;
		return -1;
	}

	private void longPress(int id, int item) {
		// The listener is called with a null view and must return true, showing it consumed the
		// press.
		assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), null, row(id), 0));
		choose(item);
	}

	@Test
	public void recordTapAndLongPress() {
		// An expense with GPS text, an income, and a 5 transfer expense. Account 1 is set to 500
		// so the delete's effect on its balance can be checked.
		int spend = out("50", today, "25.03, 121.56", "0");
		int income = in("20", today);
		int trans = out("5", today, "", "1");
		db.update("acc_table", 1, "accmoney", "500");
		launch();
		assertEquals(3, list().getCount());

		// Tapping an expense opens OutView in mode 1, and an income opens InView with its id in
		// modeid. A transfer only shows the rec_traninfo toast.
		list().performItemClick(null, row(spend), 0);
		assertEquals("1 " + spend, next(OutView.class, 1001).intent.getStringExtra("mode") + " " + spend);
		list().performItemClick(null, row(income), 0);
		assertEquals("" + income, next(InView.class, 1002).intent.getStringExtra("modeid"));
		list().performItemClick(null, row(trans), 0);
		assertEquals(app.getString(R.string.rec_traninfo), ShadowToast.getTextOfLatestToast());

		// Long-press item 0 edits the record. Item 2 opens the map, or shows the map_hint toast
		// when the record has no GPS text.
		longPress(income, 0);
		assertEquals("" + income, next(InView.class, 1002).intent.getStringExtra("modeid"));
		longPress(income, 2);
		assertEquals(app.getString(R.string.map_hint), ShadowToast.getTextOfLatestToast());
		longPress(spend, 2);
		Intent map = next(CashMap.class, 1001).intent;
		// The GPS text "25.03, 121.56" is split into latitude and longitude extras.
		assertEquals(25.03, map.getDoubleExtra("Bundle_GPS_Lat", 0), 1e-9);
		assertEquals(121.56, map.getDoubleExtra("Bundle_GPS_Lon", 0), 1e-9);

		// Item 1 deletes. The list drops to 2, and the net becomes 20 income minus the 5 transfer,
		// Income$15.
		longPress(spend, 1);
		assertEquals(2, list().getCount());
		assertEquals("Total: Income$15", text(R.id.text_money));
		assertEquals(-1, row(spend));
		// The row is gone from rec_table, and account 1 rises from 500 to 550 as the 50 expense is
		// given back.
		assertEquals(0, db.DB().rawQuery("select * from rec_table where _id=?", new String[] { "" + spend }).getCount());
		Cursor acc = db.DB().rawQuery("select accmoney from acc_table where _id=1", null);
		acc.moveToFirst();
		assertEquals(550, main.parseFloat(acc.getString(0)), 0);
	}

	@Test
	public void resumeShowsRecordsChangedElsewhere() {
		out("100", today, "", "0");
		ActivityController<MainMenu> controller = launch();
		assertEquals(1, list().getCount());
		assertEquals(View.GONE, cell(today, R.id.DayInSpot).getVisibility());
		// a screen that returns no result (e.g. from a widget) adds a record
		controller.pause().stop();
		in("30", today);
		// Resuming reloads from the database, so the income added while the activity was stopped
		// shows up as a second row and an income dot.
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(2, list().getCount());
		assertEquals(View.VISIBLE, cell(today, R.id.DayInSpot).getVisibility());
	}
}
