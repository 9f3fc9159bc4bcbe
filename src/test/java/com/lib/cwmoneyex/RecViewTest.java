/*
 * Robolectric tests of RecView, the screen that lists records over a date range, with search,
 * sort, edit, delete, map and swipe paging. Each test starts it with the extras its callers send.
 * setUp resets main's static settings and sets an account rate that the expected totals depend on.
 * Helpers insert outcomes and incomes through DBHelper, read a row by building its adapter view,
 * and query single values, so totals and balances can be checked against the database. Where
 * RecView starts another screen, the tests run that screen from the sent intent and pass its
 * result back with receiveResult.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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

/** The record list and search screen (RecView) as its callers start it. */
@RunWith(RobolectricTestRunner.class)
public class RecViewTest {
	/**
	 * Opened anew in setUp for each test; every insert and query below goes through it.
	 */
	private DBHelper db;

	@Before
	public void setUp() {
		// main's settings are static and shared by all tests, so each is set here: no password,
		// transfers not hidden, month start and end 0, and sign $.
		main.keyPWD = "";
		main.keyTrans = false;
		main.keyAlert1 = true;
		main.keyMonthStart = 0;
		main.keyMonthEnd = 0;
		main.keySign = "$";
		main.setLang(RuntimeEnvironment.getApplication(), "zh"); // RecView reads keyLang, "zh" when none is stored
		db = new DBHelper(RuntimeEnvironment.getApplication());
		// With a rate of 0.5, a record on account 2 counts half in the totals, so an outcome of
		// 100 adds -50.
		db.update("acc_table", 2, "accRate", "0.5");
	}

	/**
	 * Puts money, date, acc as text, remark, gps and trans in their slots, with a time of 10:00 on
	 * the same day. The returned row id lets tests find the record later.
	 */
	private long out(String money, String date, int acc, String remark, String trans, String gps) {
		return db.insertOut(money, date, "1", "1", "" + acc, remark, "1", date + " 10:00:00", "", "",
				gps, "", trans, "1");
	}

	/**
	 * Incomes get 11:00, an hour after outcomes on the same day.
	 */
	private long in(String money, String date, int acc) {
		return db.insertIn(money, date, "1", "1", "" + acc, "", "1", date + " 11:00:00", "", "", "", "",
				"", "1");
	}

	/** Starts RecView as the other screens do: the extras given, wedget 1. */
	private RecView start(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecView.class);
		intent.putExtra("wedget", 1);
		// Extras come as key, value pairs; an odd count would read past the end of the array.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(RecView.class, intent).setup().get();
	}

	private RecView may() {
		return start("startDate", "2024/05/01", "endDate", "2024/05/31");
	}

	private void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling lets the dialog's click handler and any posted list refresh run before the
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.reclist);
	}

	private String row(Activity a, int pos, int id) {
		ListView l = list(a);
		// A fresh view from the adapter, with none to reuse, reads any position's data even when
		// that row is not laid out.
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	private void assertTotals(Activity a, int count, String total) {
		assertEquals(a.getString(R.string.rec_rec) + count, text(a, R.id.totalCount));
		// The total line is rec_total, then "$ " and the signed sum.
		assertEquals(a.getString(R.string.rec_total) + "$ " + total, text(a, R.id.totalRec));
	}

	private String one(String sql, long id) {
		Cursor c = db.DB().rawQuery(sql, new String[] { "" + id });
		// Returns null when no row matches, which the delete test uses to show a record is gone.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	private String accMoney(int id) {
		return one("select accmoney from acc_table where _id=?", id);
	}

	@Test
	public void filtersListTheMatchingRecordsWithTheirRateWeightedTotal() {
		out("100", "2024/05/07", 2, "lunch", "", "");
		in("80", "2024/05/07", 1);
		out("50", "2024/05/20", 1, "", "", "");
		out("30", "2024/06/01", 1, "", "", "");
		RecView a = may();
		assertEquals(a.getString(R.string.rec_range) + "2024/05/01~2024/05/31", text(a, R.id.queryRange));
		// The three May records count and the June one falls outside. The -100 on account 2 weighs
		// -50, and -50 + 80 - 50 gives -20.
		assertTotals(a, 3, "-20");
		a = start("startDate", "2024/05/01", "endDate", "2024/05/31", "account", "1");
		// Limited to account 1, the income of 80 and the outcome of 50 remain: 30 over two
		// records, listed newest date first.
		assertTotals(a, 2, "30");
		String cash = one("select acctext from acc_table where _id=?", 1);
		// The condition line names the account's acctext from acc_table and ends with a space.
		assertEquals(a.getString(R.string.rec_cont) + a.getString(R.string.rec_acc) + cash + " ", text(a, R.id.queryStr));
		assertEquals("2024/05/20", row(a, 0, R.id.fDate));
	}

	@Test
	public void transfersHideByKeyTransUnlessAskedForAndAnEmptyResultSaysSo() {
		out("100", "2024/05/07", 1, "", "", "");
		out("40", "2024/05/08", 1, "", "1", "");
		main.keyTrans = true;
		// With keyTrans on, the transfer (trans "1") is hidden: one record, -100. Asking for trans
		// "1" shows only the transfer, -40, and the condition line notes it.
		assertTotals(may(), 1, "-100");
		RecView a = start("startDate", "2024/05/01", "endDate", "2024/05/31", "trans", "1");
		assertTotals(a, 1, "-40");
		assertTrue(text(a, R.id.queryStr).endsWith(a.getString(R.string.rec_trans)));
		main.keyTrans = false;
		// With keyTrans off, both records count: -100 - 40 = -140.
		assertTotals(may(), 2, "-140");
		a = start("startDate", "2024/04/01", "endDate", "2024/04/30");
		// Empty April gives a count and total of 0, plus the rec_nodata toast.
		assertTotals(a, 0, "0");
		assertEquals(a.getString(R.string.rec_nodata), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutARangeTheSearchDialogOpensOnTheAccountingMonth() {
		// With start 25 and end 24, the accounting month runs from the 25th of this month to the
		// 24th of the next. For example, in May it runs from May 25th to June 24th, and from and
		// to are built the same way.
		main.keyMonthStart = 25;
		main.keyMonthEnd = 24;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 25);
		String from = c.get(Calendar.YEAR) + "/" + main.format(c.get(Calendar.MONTH) + 1) + "/25";
		c.set(Calendar.DAY_OF_MONTH, 24);
		c.add(Calendar.MONTH, 1);
		String to = c.get(Calendar.YEAR) + "/" + main.format(c.get(Calendar.MONTH) + 1) + "/24";
		out("70", from, 1, "", "", "");
		out("20", to, 1, "", "", "");
		in("5", to, 1);
		// With no range extra, the search dialog opens at once. Choosing the kind_table id 1 kind
		// and confirming fills in the accounting month.
		RecView a = start();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.rec_search), shadowOf(d).getTitle().toString());
		Spinner kinds = (Spinner) d.findViewById(R.id.oKind);
		String food = one("select kindtext from kind_table where _id=?", 1);
		for (int i = 0; i < kinds.getCount(); i++) if (food.equals(kinds.getItemAtPosition(i))) kinds.setSelection(i);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.rec_range) + from + "~" + to, text(a, R.id.queryRange));
		// The kind filter keeps the two outcomes, 70 and 20, giving -90, and drops the income of
		// 5.
		assertTotals(a, 2, "-90");
		assertTrue(text(a, R.id.queryStr).contains(a.getString(R.string.rec_kind) + kinds.getSelectedItem()));
		// A new income of 9 carries AB123. Picking the third income kind and typing B12 as the
		// invoice leaves only that record: one record, total 9.
		db.insertIn("9", to, "2", "5", "1", "", "1", to + " 12:00:00", "", "AB123", "", "", "", "1");
		a.findViewById(R.id.mBtnSearch_rec).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		Spinner income = (Spinner) d.findViewById(R.id.oKind_in);
		income.setSelection(2);
		// Idling delivers the spinner's selection before the dialog is confirmed.
		ShadowLooper.idleMainLooper();
		((EditText) d.findViewById(R.id.oInvoice)).setText("B12");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertTotals(a, 1, "9");
		assertTrue(text(a, R.id.queryStr).contains(a.getString(R.string.rec_kind) + income.getSelectedItem()));

		a = start();
		// With no range given, cancelling the opening search dialog finishes the screen.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void memoSearchKeepsTheRangeAndSortOrdersByDateOrAmount() {
		out("9", "2024/05/07", 1, "taxi home", "", "");
		out("10", "2024/05/09", 1, "taxi", "", "");
		out("300", "2024/05/08", 1, "rent", "", "");
		out("12", "2024/06/02", 1, "taxi", "", "");
		RecView a = may();
		a.findViewById(R.id.mBtnQuery_rec).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.input)).setText("taxi");
		// The memo search keeps the May range, so the June taxi is left out: 9 + 10 gives -19 over
		// two rows, newest first.
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertTotals(a, 2, "-19");
		assertEquals("2024/05/09", row(a, 0, R.id.fDate));
		a.findViewById(R.id.mBtnSort).performClick();
		// Sort item 2 keeps 05/09 (10) before 05/07 (9), and item 1 puts 05/07 first. The total
		// does not change with order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTotals(a, 2, "-19");
		assertEquals("2024/05/09", row(a, 0, R.id.fDate));
		assertEquals("2024/05/07", row(a, 1, R.id.fDate));
		a.findViewById(R.id.mBtnSort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("2024/05/07", row(a, 0, R.id.fDate));
	}

	@Test
	public void editModeOpensTheRecordAndItsResultUpdatesRowAndTotal() {
		long id = out("100", "2024/05/07", 1, "", "", "");
		in("80", "2024/05/08", 1);
		out("40", "2024/05/09", 1, "", "1", "");
		RecView a = may();
		assertTotals(a, 3, "-60");
		// In edit mode the button reads btn_edit_done and each row shows its info button.
		a.findViewById(R.id.mBtnEdit).performClick();
		assertEquals(a.getString(R.string.btn_edit_done), text(a, R.id.mBtnEdit));
		ListView l = list(a);
		// Row 2 is the oldest, the outcome of 100, since rows run newest date first.
		View r = l.getAdapter().getView(2, null, l);
		assertEquals(View.VISIBLE, r.findViewById(R.id.layoutBtnInfo).getVisibility());
		r.findViewById(R.id.btnInfo).performClick();
		// The first item of the info menu opens OutView for result with request 1001 and the
		// record id as modeid.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OutView.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals(1001, sent.requestCode);
		assertEquals("" + id, sent.intent.getStringExtra("modeid"));

		// OutView runs from that intent. Saving 250 returns RESULT_OK, and its result intent is
		// passed back to RecView.
		OutView edit = Robolectric.buildActivity(OutView.class, sent.intent).setup().get();
		((EditText) edit.findViewById(R.id.oMoney)).setText("250");
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// The row and totals update in place: -250 + 80 - 40 = -210, still over three records.
		assertTrue(row(a, 2, R.id.fMoney).endsWith("$ 250"));
		assertTotals(a, 3, "-210");

		// Row 1, the income, opens InView with request 1002. Row 0, the transfer, only shows the
		// rec_traninfo toast and starts nothing.
		l.performItemClick(null, 1, 1);
		sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(InView.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals(1002, sent.requestCode);
		l.performItemClick(null, 0, 0);
		assertEquals(a.getString(R.string.rec_traninfo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void anEditedRowOnAnAccountWithoutRateStillCountsOnce() {
		// Account 3's rate is set to 0, yet its income of 80 still counts in full.
		db.update("acc_table", 3, "accRate", "0");
		in("80", "2024/05/08", 3);
		RecView a = may();
		assertTotals(a, 1, "80");
		list(a).performItemClick(null, 0, 0);
		Intent back = new Intent().putExtra("Money", "90").putExtra("Date", "2024/05/08").putExtra("Kind", 1)
				.putExtra("Kinds", 1).putExtra("Account", 3).putExtra("Remark", "").putExtra("GPS", "");
		// The result extras describe the income changed to 90, and the total follows to 90 over
		// the same single record.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, back);
		assertTotals(a, 1, "90");

		out("50", "2024/05/09", 3, "", "", "");
		a = may();
		// A new screen reads the database, where the income is still 80, so 80 - 50 = 30. Editing
		// the newer row 0, the outcome, to 60 gives 80 - 60 = 20.
		assertTotals(a, 2, "30");
		list(a).performItemClick(null, 0, 0);
		back.putExtra("Money", "60").putExtra("Date", "2024/05/09");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, back);
		assertTotals(a, 2, "20");
	}

	@Test
	public void deleteRemovesTheRecordAndCorrectsTheBalance() {
		// Account 1's balance starts at 500, and the deletes below are checked against it.
		db.update("acc_table", 1, "accMoney", "500");
		long id = out("120", "2024/05/07", 1, "", "", "");
		in("80", "2024/05/08", 1);
		RecView a = may();
		// A long press on row 1, the outcome of 120, then context item 1, deletes it. The balance
		// regains 120, reaching 620.0, the row leaves rec_table, and the total is the income
		// alone.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 1, 1);
		a.onContextItemSelected(new RoboMenuItem(1));
		assertEquals("620.0", accMoney(1));
		assertNull(one("select _id from rec_table where _id=?", id));
		assertTotals(a, 1, "80");
		assertEquals(a.getString(R.string.rec_delete1), ShadowToast.getTextOfLatestToast());
		// Deleting the income of 80 takes it back off the balance: 620 - 80 = 540.0, and the list
		// is empty.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 0, 0);
		a.onContextItemSelected(new RoboMenuItem(1));
		assertEquals("540.0", accMoney(1));
		assertTotals(a, 0, "0");
	}

	@Test
	public void theMapOpensCashMapForARecordWithGpsAndItsResultLeavesTheList() {
		// The gps text is a latitude, a comma and a longitude; only this record has one.
		out("100", "2024/05/07", 1, "", "", "25.03, 121.56");
		out("50", "2024/05/06", 1, "", "", "");
		RecView a = may();
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 0, 0);
		// Context item 2 on this record opens CashMap for result with the parsed doubles 25.03 and
		// 121.56.
		a.onContextItemSelected(new RoboMenuItem(2));
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CashMap.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals(25.03, sent.intent.getDoubleExtra("Bundle_GPS_Lat", 0), 1e-9);
		assertEquals(121.56, sent.intent.getDoubleExtra("Bundle_GPS_Lon", 0), 1e-9);
		CashMap map = Robolectric.buildActivity(CashMap.class, sent.intent).setup().get();
		map.findViewById(R.id.mBtnDone).performClick();
		// Returning from the map leaves the list as it was: the row still shows 100 and the total
		// stays -150.
		shadowOf(a).receiveResult(sent.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertTrue(row(a, 0, R.id.fMoney).endsWith("$ 100"));
		assertTotals(a, 2, "-150");

		// For the record without gps, item 2 shows the map_hint toast and starts nothing.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 1, 1);
		a.onContextItemSelected(new RoboMenuItem(2));
		assertEquals(a.getString(R.string.map_hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	private void fling(View v, float fromX, float toX) {
		// Down, move and up span 60 ms at a fixed y of 100, so only the change in x makes the
		// swipe.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void aSwipeMovesTheDayOrMonthList() {
		// Mode 1001 uses one day as both range ends. A right-to-left fling opens the next day with
		// dateAdd 1 and finishes this screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecView.class).putExtra("wedget", 1)
				.putExtra("mode", 1001).putExtra("startDate", main.getDate(0, 0)).putExtra("endDate", main.getDate(0, 0));
		RecView a = Robolectric.buildActivity(RecView.class, intent).setup().get();
		fling(list(a), 300, 50);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RecView.class.getName(), next.getComponent().getClassName());
		assertEquals(main.getDate(0, 1), next.getStringExtra("startDate"));
		assertEquals(main.getDate(0, 1), next.getStringExtra("endDate"));
		assertEquals(1, next.getIntExtra("dateAdd", 0));
		assertTrue(a.isFinishing());

		// The same intent with mode 1003 and a month range: a left-to-right fling steps back one
		// month and keeps the mode.
		intent.putExtra("mode", 1003).putExtra("startDate", main.getMonth(2, 0)).putExtra("endDate", main.getMonth(3, 0));
		a = Robolectric.buildActivity(RecView.class, intent).setup().get();
		fling(list(a), 50, 300);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(main.getMonth(2, -1), next.getStringExtra("startDate"));
		assertEquals(main.getMonth(3, -1), next.getStringExtra("endDate"));
		assertEquals(1003, next.getIntExtra("mode", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void withAPasswordTheWidgetLaunchAsksFirst() {
		// With a password set, starting RecView with no extras first opens EmptyView for result.
		// No dialog and no header background appear before it returns.
		main.keyPWD = "abc";
		out("100", main.getDate(0, 0), 1, "", "", "");
		RecView a = Robolectric.buildActivity(RecView.class).setup().get();
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EmptyView.class.getName(), sent.intent.getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(a.findViewById(R.id.listHeader).getBackground());

		EmptyView pwd = Robolectric.buildActivity(EmptyView.class, sent.intent).setup().get();
		EditText field = (EditText) pwd.findViewById(R.id.iPass);
		// A wrong password shows the empty_pwd toast, clears the field and keeps the screen. ABC
		// is then accepted for abc, so case is not compared.
		field.setText("xyz");
		pwd.findViewById(R.id.mPassOK).performClick();
		assertEquals(pwd.getString(R.string.empty_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals("", field.getText().toString());
		assertFalse(pwd.isFinishing());
		field.setText("ABC");
		pwd.findViewById(R.id.mPassOK).performClick();
		assertTrue(pwd.isFinishing());
		// Once the OK result is passed back, a dialog opens. Confirming it lists today's outcome
		// of 100 and sets the header background.
		shadowOf(a).receiveResult(sent.intent, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTotals(a, 1, "-100");
		assertNotNull(a.findViewById(R.id.listHeader).getBackground());
		assertFalse(a.isFinishing());

		a = Robolectric.buildActivity(RecView.class).setup().get();
		sent = shadowOf(a).getNextStartedActivityForResult();
		pwd = Robolectric.buildActivity(EmptyView.class, sent.intent).setup().get();
		// Cancelling the password finishes RecView once the result comes back.
		pwd.findViewById(R.id.mPassCancel).performClick();
		shadowOf(a).receiveResult(sent.intent, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
		assertTrue(a.isFinishing());
	}
}
