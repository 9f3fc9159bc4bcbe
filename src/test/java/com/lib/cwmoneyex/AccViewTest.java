/*
 * Drives the accounts screen the way a user would, through the home page's button and the list's
 * own touch handling, and checks each result both on screen and in the database. The static
 * helpers hold no state of their own. Every read of rows goes through list(), because the rows
 * only change after a new layout pass. list() is therefore called again after every change that
 * rebuilds the list. The other list screens' tests reuse these helpers.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import valneria.lib.DBHelper;

/** Accounts screen as the home page opens it; the helpers are shared by the other list screens' tests. */
@RunWith(RobolectricTestRunner.class)
public class AccViewTest {
	static DBHelper db() {
		return new DBHelper(RuntimeEnvironment.getApplication());
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The Intent the home page's button starts, in English as the tests read it. */
	static Intent fromHome(int buttonId) {
		// English keeps the expected texts comparable with str(). The two first-use and reminder
		// values are stored before the home page is created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("Pref_FirstUse", 1)
				.putInt("Pref_Database_Remind", 1).putString("keyLang", "en").commit();
		// setup() runs the home page through create, start and resume before the button is
		// clicked. The shadow hands back the Intent instead of launching it.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(buttonId).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Lays the screen out (as a frame would) and returns its list. */
	static ListView list(Activity a, int id) {
		// No frame is ever drawn here, and a ListView only creates its row views during layout. So
		// the whole window is measured and laid out at a fixed 480 × 1600 before any getChildAt.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		return (ListView) a.findViewById(id);
	}

	static String text(ListView list, int row, int id) {
		// row is a child index, which is the adapter position only while the list shows its first
		// row at the top.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	static String query(String sql, String... args) {
		// Returns the first column of the first row as text. The query must return at least one
		// row, because getString on an empty cursor throws.
		Cursor c = db().DB().rawQuery(sql, args);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/** Presses row from's sort handle, moves to row to and lets go at y there (dropY when given). */
	static void drag(ListView list, int from, int to, Integer dropY) {
		// Uses the same handle rectangle that DragNDropListView.startDrag checks: the press at its
		// centre starts a drag only while the handle is shown.
		View handle = list.getChildAt(from).findViewById(R.id.btnSort);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(handle, r);
		View target = list.getChildAt(to);
		// The drop row is looked up at the press x, not the release x, so only y chooses the row.
		// Passing a dropY above the list, such as -40, finds no row, and the drop listener is not
		// called.
		int y = dropY != null ? dropY : target.getTop() + target.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, r.centerX(), y, 0));
	}

	static void idle() {
		// Runs main-thread work posted within the next 500 ms, such as the list's delayed tap
		// handling after an up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Opens row's info menu (edit mode) and picks entry item. */
	static void menu(ListView list, int row, int item) {
		list.getChildAt(row).findViewById(R.id.btnInfo).performClick();
		// item indexes the row's info menu as the tests use it: 0 initial money, 1 sort value, 3
		// name, 4 delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static AlertDialog okDialog(String text, int inputId) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(inputId)).setText(text);
		// Pressing OK only posts some of the dialog's work, hence the idle before the caller
		// checks the list or database.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	/** Types digits into the in-app calculator and presses OK. */
	static void calc(String digits) {
		Dialog d = ShadowDialog.getLatestDialog();
		int[] keys = { R.id.calc0, R.id.calc1, R.id.calc2, R.id.calc3, R.id.calc4,
				R.id.calc5, R.id.calc6, R.id.calc7, R.id.calc8, R.id.calc9 };
		// Clear first, so the typed digits replace the value the calculator opened with.
		d.findViewById(R.id.calcClr).performClick();
		// Only '0' to '9' are allowed: ch - '0' indexes keys, so "500" presses calc5, calc0,
		// calc0.
		for (char ch : digits.toCharArray())
			d.findViewById(keys[ch - '0']).performClick();
		d.findViewById(R.id.calcOK).performClick();
	}

	/** Starts the screen with the accounts in id order. */
	private AccView start() {
		// Sort values 99 down to 95 put account 1 first, because the list is ordered by descending
		// accsort, as the drag test's query shows.
		for (int id = 1; id <= 5; id++)
			db().update("acc_table", id, "accsort", "" + (100 - id));
		return Robolectric.buildActivity(AccView.class, fromHome(R.id.home_acc)).setup().get();
	}

	@Test
	public void showsAccountsWithRateWeightedTotalAndTapOpensRecords() {
		DBHelper db = db();
		db.update("acc_table", 1, "accmoney", "-20");
		db.update("acc_table", 2, "accmoney", "100");
		db.update("acc_table", 2, "accrate", "30");
		db.update("acc_table", 2, "accinit", "70");
		AccView acc = start();
		ListView list = list(acc, R.id.acclist);

		assertEquals(query("select acctext from acc_table where _id=2"), text(list, 1, R.id.accTitle));
		assertEquals("$ 100", text(list, 1, R.id.accMoney));
		assertEquals(str(R.string.acc_rate) + ": 30:1", text(list, 1, R.id.accRate));
		assertEquals(str(R.string.acc_initmon) + "$ 70", text(list, 1, R.id.accInit));
		assertEquals(acc.getResources().getColor(R.color.red),
				((TextView) list.getChildAt(0).findViewById(R.id.accMoney)).getCurrentTextColor());
		// 2980 is 100 at rate 30 (3000) plus account 1's -20, the rate-weighted sum of the
		// balances set above.
		assertEquals(str(R.string.acc_total) + "$ 2980", ((TextView) acc.findViewById(R.id.totalAcc)).getText());

		// Position and id 1 select account 2, and the expected result carries it as "2", with
		// request code 2001.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult rec = shadowOf(acc).getNextStartedActivityForResult();
		assertEquals(RecView.class.getName(), rec.intent.getComponent().getClassName());
		assertEquals("2", rec.intent.getStringExtra("account"));
		assertEquals(1, rec.intent.getIntExtra("wedget", 0));
		assertEquals(2001, rec.requestCode);
	}

	@Test
	public void addSetInitialMoneyRecalculateAndDelete() {
		DBHelper db = db();
		db.insertIn("300", "2024/01/02", "1", "1", "1", "", "1", "", "", "", "", "", "", "1");
		db.insertOut("200", "2024/01/03", "1", "1", "1", "", "1", "", "", "", "", "", "", "1");
		AccView acc = start();
		int count = list(acc, R.id.acclist).getCount();

		acc.findViewById(R.id.mBtnAccount_acc).performClick();
		// A new account starts at rate 1.
		okDialog("Trip", R.id.a_input);
		assertEquals(count + 1, list(acc, R.id.acclist).getCount());
		assertEquals("1", query("select accrate from acc_table where acctext=?", "Trip"));

		acc.findViewById(R.id.mBtnEdit).performClick();
		menu(list(acc, R.id.acclist), 0, 0);
		calc("500");
		ListView list = list(acc, R.id.acclist);
		assertEquals("500", query("select accinit from acc_table where _id=1"));
		// 600 is the initial 500 plus the 300 in and minus the 200 out inserted above.
		assertEquals("600", query("select accmoney from acc_table where _id=1"));
		assertEquals("$ 600", text(list, 0, R.id.accMoney));

		// Balance 600: refused
		menu(list, 0, 4);
		assertEquals(str(R.string.acc_used), ShadowToast.getTextOfLatestToast());
		// Account 2 has no records: its balance recalculates to 0 and it goes
		list = list(acc, R.id.acclist);
		String name = text(list, 1, R.id.accTitle);
		// The row index is re-read from a fresh layout, because the earlier list object's children
		// belong to a layout from before the change.
		menu(list, 1, 4);
		assertEquals(str(R.string.acc_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("select count(*) from acc_table where _id=2"));
		list = list(acc, R.id.acclist);
		assertEquals(count, list.getCount());
		assertFalse(name.equals(text(list, 1, R.id.accTitle)));
	}

	@Test
	public void negativeInitialMoneyKeepsItsFraction() {
		db().update("acc_table", 1, "accinit", "-12.5");
		AccView acc = start();
		acc.findViewById(R.id.mBtnEdit).performClick();
		menu(list(acc, R.id.acclist), 0, 0);
		// OK without typing must store -12.5 unchanged in both the initial money and the balance:
		// no rounding, no lost sign.
		ShadowDialog.getLatestDialog().findViewById(R.id.calcOK).performClick();
		assertEquals("-12.5", query("select accinit from acc_table where _id=1"));
		assertEquals("-12.5", query("select accmoney from acc_table where _id=1"));
	}

	@Test
	public void emptyNamesAndSortValuesAreRefusedAndSortValueMovesTheRow() {
		AccView acc = start();
		int count = list(acc, R.id.acclist).getCount();
		acc.findViewById(R.id.mBtnAccount_acc).performClick();
		okDialog("", R.id.a_input);
		assertEquals(str(R.string.acc_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(count, list(acc, R.id.acclist).getCount());

		acc.findViewById(R.id.mBtnEdit).performClick();
		ListView list = list(acc, R.id.acclist);
		String first = text(list, 0, R.id.accTitle);
		menu(list, 0, 3);
		okDialog("", R.id.a_input);
		assertEquals(str(R.string.acc_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(first, query("select acctext from acc_table where _id=1"));

		String third = text(list, 2, R.id.accTitle);
		menu(list, 2, 1);
		okDialog("", R.id.sortinput);
		assertEquals(str(R.string.acc_empty2), ShadowToast.getTextOfLatestToast());
		menu(list, 2, 1);
		// 9995 is above the 99..95 given by start(), so the third account moves to the top and the
		// former first moves to second.
		okDialog("9995", R.id.sortinput);
		list = list(acc, R.id.acclist);
		assertEquals(third, text(list, 0, R.id.accTitle));
		assertEquals(first, text(list, 1, R.id.accTitle));
	}

	@Test
	public void recalcAllKeepsTheListRedrawing() {
		db().insertIn("45", "2024/01/02", "1", "1", "3", "", "1", "", "", "", "", "", "", "1");
		AccView acc = start();
		acc.findViewById(R.id.mBtnRecalc_acc).performClick();
		assertEquals(str(R.string.acc_resum), ShadowToast.getTextOfLatestToast());
		assertEquals("45", query("select accmoney from acc_table where _id=3"));
		// The list is laid out once after the recalculation and again after edit mode, so the
		// check sees that rebuilt rows still take the edit-mode change.
		list(acc, R.id.acclist);
		acc.findViewById(R.id.mBtnEdit).performClick();
		ListView list = list(acc, R.id.acclist);
		assertEquals("$ 45", text(list, 2, R.id.accMoney));
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.layoutBtnInfo).getVisibility());
	}

	@Test
	public void transferAndTransferDetails() {
		AccView acc = start();
		acc.findViewById(R.id.mBtnTrans_acc).performClick();
		ShadowActivity.IntentForResult trans = shadowOf(acc).getNextStartedActivityForResult();
		assertEquals(TransView.class.getName(), trans.intent.getComponent().getClassName());

		db().update("acc_table", 1, "accmoney", "-75");
		// The balance is changed behind the screen's back. The -75 shown afterwards proves the
		// returned result reloads the list from the database.
		shadowOf(acc).receiveResult(trans.intent, Activity.RESULT_OK, new Intent());
		assertEquals("$ -75", text(list(acc, R.id.acclist), 0, R.id.accMoney));

		acc.findViewById(R.id.mBtnTransDetail_acc).performClick();
		Intent rec = shadowOf(acc).getNextStartedActivity();
		assertEquals(RecView.class.getName(), rec.getComponent().getClassName());
		assertEquals("1", rec.getStringExtra("trans"));
		assertEquals(1, rec.getIntExtra("wedget", 0));
	}

	@Test
	public void sortModeShowsHandlesAndDraggingAHandleReorders() {
		AccView acc = start();
		ListView list = list(acc, R.id.acclist);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layoutBtnSort).getVisibility());
		acc.findViewById(R.id.mBtnSort).performClick();
		assertEquals(str(R.string.btn_sort_done), ((TextView) acc.findViewById(R.id.mBtnSort)).getText());
		list = list(acc, R.id.acclist);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layoutBtnSort).getVisibility());
		String third = text(list, 2, R.id.accTitle);
		String first = text(list, 0, R.id.accTitle);

		// The drop rewrites the sort values, so the database order matches the new screen order.
		// Sort mode stays on afterwards.
		drag(list, 2, 0, null);
		list = list(acc, R.id.acclist);
		assertEquals(third, text(list, 0, R.id.accTitle));
		assertEquals(first, text(list, 1, R.id.accTitle));
		assertEquals(third, query("select acctext from acc_table order by accsort desc"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layoutBtnSort).getVisibility());
	}

	@Test
	public void dragStartsOnlyOnAVisibleHandleAndDropsOnlyOnARow() {
		AccView acc = start();
		ListView list = list(acc, R.id.acclist);
		String first = text(list, 0, R.id.accTitle);
		// Handle hidden: the press is an ordinary tap
		View row = list.getChildAt(2);
		// Near the right edge, while the handle is hidden, so the press falls through to an
		// ordinary list tap.
		int x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertEquals(RecView.class.getName(), shadowOf(acc).getNextStartedActivity().getComponent().getClassName());

		acc.findViewById(R.id.mBtnSort).performClick();
		list = list(acc, R.id.acclist);
		// Pressed beside the handle: a tap again, nothing moves
		row = list.getChildAt(2);
		// y still comes from the layout before sort mode. x 5 is at the left, away from the sort
		// handle.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, y, 0));
		idle();
		assertEquals(RecView.class.getName(), shadowOf(acc).getNextStartedActivity().getComponent().getClassName());
		// Let go above the list: no drop, the row shows again
		drag(list, 2, 0, -40);
		// row is the view that was dragged. onStopDrag is given it even when the drop finds no
		// row, so it must show again.
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(first, text(list(acc, R.id.acclist), 0, R.id.accTitle));

		// Sorting switched off in the settings: the handle does not drag
		main.keySort = false;
		try {
			acc = Robolectric.buildActivity(AccView.class).setup().get();
			acc.findViewById(R.id.mBtnSort).performClick();
			drag(list(acc, R.id.acclist), 2, 0, null);
			assertEquals(first, text(list(acc, R.id.acclist), 0, R.id.accTitle));
		} finally {
			main.keySort = true;
		}
	}
}
