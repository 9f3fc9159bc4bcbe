/*
 * Robolectric tests that drive the month calendar screen through its day grid, record list, add
 * dialog, record context menu and month navigation. They check the day totals, the selection tint,
 * the intents it starts and the changes it makes to the database. setUp resets the static settings
 * on main, sets account 2's rate and works out where day 1 sits in the grid. The cell, tap and
 * choices helpers all use that position to reach a day. Each test seeds its records before
 * start(), because building the activity is when the calendar reads them.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import valneria.lib.DBHelper;

/** The month calendar screen (CalendarView), started with the extras CalendarFragment describes. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {
	private DBHelper db;
	/**
	 * today is a "yyyy/MM/dd" string: substring(0, 8) keeps "yyyy/MM/" and substring(8) is the
	 * two-digit day that the grid arithmetic parses.
	 */
	private final String today = main.getDate(0, 0);
	private final String month = today.substring(0, 8);
	/** A day of this month other than today. */
	private final String other = month + (today.endsWith("/07") ? "08" : "07");
	/** Grid position of day 1. */
	private int first;

	@Before
	public void setUp() {
		// The settings on main are static, so every test resets them; otherwise one test's
		// keyTrans or currency sign would leak into the next.
		main.keyTrans = false;
		main.keySign = "$";
		main.keyIn = "";
		main.keyOut = "";
		main.keyLang = "zh"; // OutView reads the stored keyLang, "zh" when none is stored
		main.setLang(RuntimeEnvironment.getApplication(), main.keyLang);
		db = new DBHelper(RuntimeEnvironment.getApplication());
		// Account 2's rate of 0.5 scales its amounts in the day totals, so a 30 expense on account
		// 2 shows as $15.
		db.update("acc_table", 2, "accRate", "0.5");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7. Day 1 therefore lands 6 + that value into the
		// grid. For example, a month starting on Wednesday (4) puts day 1 at position 10 and day 7
		// at 16.
		first = 6 + c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Inserts an expense dated date at 10:00:00 straight into the table and returns its row id,
	 * which later queries use. A direct insert like this leaves the account balance untouched.
	 */
	private long out(String money, String date, int acc, String trans, String gps) {
		return db.insertOut(money, date, "1", "1", "" + acc, "", "1", date + " 10:00:00", "", "", gps, "",
				trans, "1");
	}

	private CalendarView start() {
		// The range extras come from main.getMonth(2) and (3). The next-month and swipe checks
		// compare against the same calls with an offset of 1 or -1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarView.class)
				.putExtra("kind", "-1").putExtra("curDate", today).putExtra("startDate", main.getMonth(2))
				.putExtra("endDate", main.getMonth(3)).putExtra("add", 0);
		// setup() runs create, start and resume, so the grid and record list are filled before the
		// test reads them.
		return Robolectric.buildActivity(CalendarView.class, intent).setup().get();
	}

	private GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gridview);
	}

	private ListView recs(Activity a) {
		return (ListView) a.findViewById(R.id.cal_reclist);
	}

	private View cell(Activity a, String date) {
		// Pending main-looper work is run first so the grid has laid out its children. The child
		// index is the adapter position minus the first visible one, because a GridView holds
		// views only for shown rows.
		ShadowLooper.idleMainLooper();
		GridView g = grid(a);
		int pos = first + Integer.parseInt(date.substring(8)) - 1;
		View v = g.getChildAt(pos - g.getFirstVisiblePosition());
		// Checking the day label makes a wrong day-1 position fail here, instead of silently
		// reading another cell.
		assertEquals(date.substring(8), ((TextView) v.findViewById(R.id.DayText)).getText().toString());
		return v;
	}

	private String cellText(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	private int tint(View cell) {
		// The day box background is a ColorDrawable. The tests expect 0x88ffaaaa on the selected
		// day and 0x88ffffff elsewhere.
		return ((ColorDrawable) cell.findViewById(R.id.DayBox).getBackground()).getColor();
	}

	private void tap(Activity a, String date) {
		GridView g = grid(a);
		g.performItemClick(cell(a, date), first + Integer.parseInt(date.substring(8)) - 1, 0);
	}

	/**
	 * A null date goes through the add button. Any other date calls the grid's long-click listener
	 * directly. Either way the test gets the list dialog whose rows 0, 1 and 2 start OutView,
	 * InView and RecView.
	 */
	private AlertDialog choices(Activity a, String date) {
		if (date == null) {
			a.findViewById(R.id.mBtnCalAdd).performClick();
		} else {
			GridView g = grid(a);
			int pos = first + Integer.parseInt(date.substring(8)) - 1;
			g.getOnItemLongClickListener().onItemLongClick(g, cell(a, date), pos, 0);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private ShadowActivity.IntentForResult choose(Activity a, String date, int item) {
		shadowOf(choices(a, date)).clickOnItem(item);
		// Each call takes the next queued activity-for-result, so successive choose calls see
		// their own intents in order.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/**
	 * Runs a one-column query with id as its only argument and returns the first row, or null when
	 * nothing matches.
	 */
	private String one(String sql, long id) {
		Cursor c = db.DB().rawQuery(sql, new String[] { "" + id });
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	private String accMoney(int id) {
		return one("select accmoney from acc_table where _id=?", id);
	}

	@Test
	public void theMonthGridShowsDayTotalsAndATappedDayListsItsRecords() {
		// With keyTrans on, the record flagged as transfer (trans "1") is left out: other's total
		// is only the $15 from account 2, and its list holds one record.
		main.keyTrans = true;
		out("100", today, 1, "", "");
		db.insertIn("50", today, "1", "1", "1", "", "1", today + " 11:00:00", "", "", "", "", "", "1");
		out("30", other, 2, "", "");
		out("20", other, 1, "1", "");
		CalendarView a = start();
		assertEquals(today.substring(0, 4), ((TextView) a.findViewById(R.id.cal_year)).getText().toString());
		assertEquals(a.getString(R.string.app_name) + "-" + today, a.getTitle().toString());
		View t = cell(a, today);
		assertEquals("$100", cellText(t, R.id.DayOut));
		assertEquals("$50", cellText(t, R.id.DayIn));
		// On opening, today is the selected day and gets the pink tint. Its list shows today's two
		// records, the expense and the income.
		assertEquals(0x88ffaaaa, tint(t));
		assertEquals("$15", cellText(cell(a, other), R.id.DayOut));
		assertEquals(2, recs(a).getAdapter().getCount());

		tap(a, other);
		assertEquals(a.getString(R.string.app_name) + "-" + other, a.getTitle().toString());
		assertEquals(1, recs(a).getAdapter().getCount());
		assertEquals(0x88ffaaaa, tint(cell(a, other)));
		assertEquals(0x88ffffff, tint(cell(a, today)));

		// The next-month button starts a fresh CalendarView with request 1004 and finishes this
		// one. curDate carries the last tapped day and add is 1.
		a.findViewById(R.id.mBtnNextMonth).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1004, next.requestCode);
		assertEquals(main.getMonth(2, 1), next.intent.getStringExtra("startDate"));
		assertEquals(other, next.intent.getStringExtra("curDate"));
		assertEquals(1, next.intent.getIntExtra("add", 0));
		assertTrue(a.isFinishing());

		// A new screen is used because the previous one is finishing.
		a = start();
		long t0 = SystemClock.uptimeMillis();
		GridView g = grid(a);
		// A left-to-right drag from x 20 to x 250 within 60 ms counts as a swipe to the previous
		// month, so the range extras move back one month.
		g.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 20, 100, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 30, MotionEvent.ACTION_MOVE, 120, 100, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 60, MotionEvent.ACTION_UP, 250, 100, 0));
		next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(main.getMonth(2, -1), next.intent.getStringExtra("startDate"));
		assertEquals(main.getMonth(3, -1), next.intent.getStringExtra("endDate"));
	}

	@Test
	public void aTappedDayStaysSelectedAfterOneOfItsRecordsIsEdited() {
		out("30", other, 1, "", "");
		CalendarView a = start();
		tap(a, other);
		// Tapping record row 0 opens it in OutView for editing.
		recs(a).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		OutView edit = Robolectric.buildActivity(OutView.class, sent.intent).setup().get();
		((EditText) edit.findViewById(R.id.oMoney)).setText("40");
		edit.findViewById(R.id.btnSave).performClick();
		// Handing OutView's result back as the framework would on return makes the calendar
		// reload. It must keep other selected (title, tint, one record) and show the new total of
		// $40.
		shadowOf(a).receiveResult(sent.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(a.getString(R.string.app_name) + "-" + other, a.getTitle().toString());
		assertEquals(1, recs(a).getAdapter().getCount());
		assertEquals(0x88ffaaaa, tint(cell(a, other)));
		assertEquals("$40", cellText(cell(a, other), R.id.DayOut));
	}

	@Test
	public void aDayOpensNewRecordsAndTheRecordListDatedThatDay() {
		CalendarView a = start();
		AlertDialog d = choices(a, other);
		// The third dialog row carries the main_menud label, the one that opens the day's record
		// list.
		assertEquals(a.getString(R.string.main_menud), d.getListView().getAdapter().getItem(2));
		shadowOf(d).clickOnItem(0);
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OutView.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals(other, sent.intent.getStringExtra("exdate"));
		sent = choose(a, other, 1);
		assertEquals(InView.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals(1002, sent.requestCode);
		assertEquals(other, sent.intent.getStringExtra("exdate"));
		sent = choose(a, other, 2);
		assertEquals(RecView.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals(other, sent.intent.getStringExtra("startDate"));
		assertEquals(other, sent.intent.getStringExtra("endDate"));
		// RecView is opened for that single day: start and end are both the chosen date, with
		// wedget 1.
		assertEquals(1, sent.intent.getIntExtra("wedget", 0));
	}

	@Test
	public void addTakesOnlyACellWithADayAsPickedAndOtherwiseToday() {
		CalendarView a = start();
		assertEquals(today, choose(a, null, 2).intent.getStringExtra("startDate"));
		// Position 3 lies before any possible day-1 position (the earliest is 7), so this click
		// picks no day. Add then sends no exdate and falls back to today's range.
		grid(a).performItemClick(null, 3, 0);
		assertFalse(choose(a, null, 0).intent.hasExtra("exdate"));
		ShadowActivity.IntentForResult sent = choose(a, null, 2);
		assertEquals(today, sent.intent.getStringExtra("startDate"));
		assertEquals(today, sent.intent.getStringExtra("endDate"));
		// After a real day is tapped, add uses that day for both the new income and the record
		// list.
		tap(a, other);
		assertEquals(other, choose(a, null, 1).intent.getStringExtra("exdate"));
		assertEquals(other, choose(a, null, 2).intent.getStringExtra("endDate"));
	}

	@Test
	public void aRecordOpensForEditAndItsMenuMapsOrDeletesItWithTheBalanceCorrected() {
		// Account 1 starts at 500. The seeded 150 expense bypasses the balance, so editing it to
		// 100 gives 500 + 150 - 100 = 550. Deleting it then gives 550 + 100 = 650.
		db.update("acc_table", 1, "accMoney", "500");
		long id = out("150", today, 1, "", "25.03 , 121.56");
		CalendarView a = start();
		recs(a).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OutView.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals("" + id, sent.intent.getStringExtra("modeid"));
		OutView edit = Robolectric.buildActivity(OutView.class, sent.intent).setup().get();
		((EditText) edit.findViewById(R.id.oMoney)).setText("100");
		edit.findViewById(R.id.btnSave).performClick();
		String balance = accMoney(1);
		assertEquals(550f, Float.parseFloat(balance), 0);
		shadowOf(a).receiveResult(sent.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("$100", cellText(cell(a, today), R.id.DayOut));

		// Long-pressing record row 0 sets the context menu's target. Items 2, 0 and 1 then open
		// the map, edit with request 1001, and delete.
		recs(a).getOnItemLongClickListener().onItemLongClick(recs(a), null, 0, 0);
		a.onContextItemSelected(new RoboMenuItem(2));
		sent = shadowOf(a).getNextStartedActivityForResult();
		Intent map = sent.intent;
		assertEquals(CashMapView.class.getName(), map.getComponent().getClassName());
		assertEquals("25.03 , 121.56", map.getStringExtra("GPSXY"));
		// The map message is built from the record's date and its edited amount, so it ends in "($
		// 100)", not the original 150.
		assertTrue(map.getStringExtra("GPSMSG").startsWith(today + " "));
		assertTrue(map.getStringExtra("GPSMSG").endsWith("($ 100)"));

		a.onContextItemSelected(new RoboMenuItem(0));
		assertEquals(1001, shadowOf(a).getNextStartedActivityForResult().requestCode);
		a.onContextItemSelected(new RoboMenuItem(1));
		assertEquals("650.0", accMoney(1));
		assertEquals(a.getString(R.string.rec_delete1), ShadowToast.getTextOfLatestToast());
		assertNull(one("select _id from rec_table where _id=?", id));
		assertEquals(0, recs(a).getAdapter().getCount());
		// Once the day's only record is deleted, both the list and the day's expense total are
		// empty.
		assertEquals("", cellText(cell(a, today), R.id.DayOut));
	}
}
