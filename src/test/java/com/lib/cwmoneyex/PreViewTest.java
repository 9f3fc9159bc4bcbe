/*
 * Robolectric tests of PreView, the per-category budget screen. Each test starts it as the home
 * page does, through fromHome, and checks its rows, totals and the intents it sends against the
 * database. db, query and the list and dialog helpers come statically from AccViewTest, so the
 * rows they seed and read are the ones PreView shows. spend() gives category 1 a budget and
 * outcomes, which the totals, progress and delete tests depend on. swipe() feeds raw touch events
 * to the list to page by month. A screen that switches type or month finishes itself, so those
 * tests start a new PreView from the intent it sent.
 */
package com.lib.cwmoneyex;

import static com.lib.cwmoneyex.AccViewTest.calc;
import static com.lib.cwmoneyex.AccViewTest.db;
import static com.lib.cwmoneyex.AccViewTest.fromHome;
import static com.lib.cwmoneyex.AccViewTest.idle;
import static com.lib.cwmoneyex.AccViewTest.list;
import static com.lib.cwmoneyex.AccViewTest.menu;
import static com.lib.cwmoneyex.AccViewTest.okDialog;
import static com.lib.cwmoneyex.AccViewTest.query;
import static com.lib.cwmoneyex.AccViewTest.str;
import static com.lib.cwmoneyex.AccViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Categories and budgets screen as the home page opens it. */
@RunWith(RobolectricTestRunner.class)
public class PreViewTest {
	/**
	 * Robolectric's setup runs create through resume, so the list is filled and its child views
	 * exist before any assert reads them.
	 */
	private PreView start(Intent intent) {
		return Robolectric.buildActivity(PreView.class, intent).setup().get();
	}

	/**
	 * Gives category 1 a budget of 200 and two outcomes: 50 dated main.getMonth(2), the start
	 * month the screen opens on, and 80 dated main.getMonth(2, -13). The first test shows only the
	 * 50 counts as spent.
	 */
	private void spend() {
		db().update("kind_table", 1, "premoney", "200");
		db().insertOut("50", main.getMonth(2), "1", "1", "1", "", "1", "", "", "", "", "", "", "1");
		db().insertOut("80", main.getMonth(2, -13), "1", "1", "1", "", "1", "", "", "", "", "", "", "1");
	}

	/** A quick finger move of dx, dy over the list. */
	private void swipe(ListView list, int dx, int dy) {
		// Leftward moves start at x 400 and rightward ones at 50, so a move of ±350 stays on
		// screen. For dx -350 the points run 400, 225, 50 over 40 ms, and y stays at 100 unless dy
		// is set.
		int x = dx < 0 ? 400 : 50, y = 100;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void showsBudgetSpentAndProgressAndTapOpensRecords() {
		spend();
		PreView pre = start(fromHome(R.id.home_pre));
		ListView list = list(pre, R.id.prelist);
		// The range line joins the start and end months with a tilde, the same pair later sent to
		// RecView as startDate and endDate.
		assertEquals(str(R.string.pre_range) + main.getMonth(2) + "~" + main.getMonth(3),
				((TextView) pre.findViewById(R.id.acc_queryRange)).getText());
		assertEquals(query("select kindtext from kind_table where _id=1"), text(list, 0, R.id.preTitle));
		assertEquals(str(R.string.pre_value1) + " $ 200", text(list, 0, R.id.preMoney));
		assertEquals(main.keyOut + " $ 50", text(list, 0, R.id.preOut));
		// Progress is spending over budget as a percentage: 50 of 200 gives 25.
		assertEquals(25, ((ProgressBar) list.getChildAt(0).findViewById(R.id.preProgress)).getProgress());
		// The header sums budgets and spending over the listed categories, and the others add
		// nothing, so it reads 200 and 50.
		assertEquals(str(R.string.pre_budget) + "$ 200", ((TextView) pre.findViewById(R.id.acc_queryTotal)).getText());
		assertEquals(str(R.string.pre_total) + "$ 50", ((TextView) pre.findViewById(R.id.acc_queryTotal2)).getText());

		// Tapping a row opens RecView for result with that row's kind, type 1 for outcomes, wedget
		// 1 and the screen's range, under request code 2001.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult rec = shadowOf(pre).getNextStartedActivityForResult();
		assertEquals(RecView.class.getName(), rec.intent.getComponent().getClassName());
		assertEquals("1", rec.intent.getStringExtra("kind"));
		assertEquals(1, rec.intent.getIntExtra("type", 0));
		assertEquals(1, rec.intent.getIntExtra("wedget", 0));
		assertEquals(main.getMonth(2), rec.intent.getStringExtra("startDate"));
		assertEquals(main.getMonth(3), rec.intent.getStringExtra("endDate"));
		assertEquals(2001, rec.requestCode);
	}

	@Test
	public void switchingToIncomeAndSwipingMonths() {
		PreView pre = start(fromHome(R.id.home_pre));
		// The income option does not redraw in place: the screen finishes and sends a new PreView
		// intent with type 2 and kind "5".
		pre.findViewById(R.id.opt_2).performClick();
		assertTrue(pre.isFinishing());
		Intent income = shadowOf(pre).getNextStartedActivity();
		assertEquals(2, income.getIntExtra("type", 0));
		assertEquals("5", income.getStringExtra("kind"));

		// Started from that intent, the screen shows one row per in_kind_table entry, and with no
		// income yet the first row reads keyIn $ 0.
		pre = start(income);
		ListView list = list(pre, R.id.prelist);
		assertEquals(query("select count(*) from in_kind_table"), "" + list.getCount());
		assertEquals(query("select kindtext from in_kind_table where _id=1"), text(list, 0, R.id.preTitle));
		assertEquals(main.keyIn + " $ 0", text(list, 0, R.id.preOut));

		// Too slanted a move is no swipe
		swipe(list, -350, 300);
		// Idling runs any posted work, so the asserts below show the slanted move started nothing
		// rather than that it has not happened yet.
		idle();
		assertFalse(pre.isFinishing());
		assertNull(shadowOf(pre).getNextStartedActivity());
		// A flat leftward move pages forward, keeping the income type: dateAdd 1, and both range
		// ends move one month on.
		swipe(list, -350, 0);
		assertTrue(pre.isFinishing());
		Intent next = shadowOf(pre).getNextStartedActivity();
		assertEquals(PreView.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", 0));
		assertEquals(1, next.getIntExtra("dateAdd", 0));
		assertEquals(main.getMonth(2, 1), next.getStringExtra("startDate"));
		assertEquals(main.getMonth(3, 1), next.getStringExtra("endDate"));

		// Started from the home intent, a rightward move pages back, giving dateAdd -1 and a start
		// one month earlier.
		pre = start(fromHome(R.id.home_pre));
		swipe(list(pre, R.id.prelist), 350, 0);
		next = shadowOf(pre).getNextStartedActivity();
		assertEquals(-1, next.getIntExtra("dateAdd", 0));
		assertEquals(main.getMonth(2, -1), next.getStringExtra("startDate"));
	}

	@Test
	public void budgetByCalculatorAndDeleteOnlyWhenNothingSpent() {
		spend();
		PreView pre = start(fromHome(R.id.home_pre));
		// Edit mode is entered first, and the row menus below are used in it.
		pre.findViewById(R.id.mBtnEdit).performClick();
		ListView list = list(pre, R.id.prelist);
		int count = list.getCount();
		// The calculator sets category 1's budget: 300 is written to premoney and the row is
		// redrawn. 50 spent of 300 is 16.7 percent, shown as 17.
		menu(list, 0, 1);
		calc("300");
		assertEquals("300", query("select premoney from kind_table where _id=1"));
		list = list(pre, R.id.prelist);
		assertEquals(str(R.string.pre_value1) + " $ 300", text(list, 0, R.id.preMoney));
		assertEquals(17, ((ProgressBar) list.getChildAt(0).findViewById(R.id.preProgress)).getProgress());
		assertEquals(str(R.string.pre_budget) + "$ 300", ((TextView) pre.findViewById(R.id.acc_queryTotal)).getText());

		// Row 0 has spending, so delete is refused with pre_delete1 and the row stays. Row 1,
		// category 2, has none, so it is removed with pre_delete2 and the list has one row fewer.
		menu(list, 0, 2);
		assertEquals(str(R.string.pre_delete1), ShadowToast.getTextOfLatestToast());
		assertEquals("1", query("select count(*) from kind_table where _id=1"));
		menu(list, 1, 2);
		assertEquals(str(R.string.pre_delete2), ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("select count(*) from kind_table where _id=2"));
		assertEquals(count - 1, list(pre, R.id.prelist).getCount());
	}

	@Test
	public void aCategoryUsedOnlyInAnotherMonthIsNotDeleted() {
		// The only record on category 2 lies 13 months off, outside the shown range, yet delete
		// still refuses it. So the spending check is not limited to the range.
		db().insertOut("80", main.getMonth(2, -13), "2", "1", "1", "", "1", "", "", "", "", "", "", "1");
		PreView pre = start(fromHome(R.id.home_pre));
		pre.findViewById(R.id.mBtnEdit).performClick();
		menu(list(pre, R.id.prelist), 1, 2);
		assertEquals(str(R.string.pre_delete1), ShadowToast.getTextOfLatestToast());
		assertEquals("1", query("select count(*) from kind_table where _id=2"));
	}

	@Test
	public void editKeepsTheRowsIconUnlessAnotherIsPicked() {
		PreView pre = start(fromHome(R.id.home_pre));
		pre.findViewById(R.id.mBtnEdit).performClick();
		ListView list = list(pre, R.id.prelist);
		// Renaming row 1 without touching the icon keeps its stored pic k2.
		menu(list, 1, 3);
		okDialog("Home", R.id.input_kind);
		assertEquals("Home", query("select kindtext from kind_table where _id=2"));
		assertEquals("k2", query("select pic from kind_table where _id=2"));
		assertEquals("Home", text(list(pre, R.id.prelist), 1, R.id.preTitle));

		// On row 0 the icon button opens a picker, and choosing kind5 stores k5. Row 2, edited
		// with no pick, keeps k3.
		menu(list, 0, 3);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		edit.findViewById(R.id.preIcon_kind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.preIcon_kind5).performClick();
		okDialog("Food", R.id.input_kind);
		assertEquals("k5", query("select pic from kind_table where _id=1"));
		menu(list(pre, R.id.prelist), 2, 3);
		okDialog("Car", R.id.input_kind);
		assertEquals("k3", query("select pic from kind_table where _id=3"));
	}

	@Test
	public void addCategoriesWithTheIconPickers() {
		PreView pre = start(fromHome(R.id.home_pre));
		int count = list(pre, R.id.prelist).getCount();
		pre.findViewById(R.id.mBtnKind_pre).performClick();
		// Confirming an empty name adds nothing and shows an alert with msg_addnull.
		okDialog("", R.id.input_kind);
		assertEquals(str(R.string.msg_addnull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		pre.findViewById(R.id.mBtnKind_pre).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.preIcon_kind).performClick();
		// The picked icon stores pic k101, and the new category is added as the last row, at index
		// count.
		ShadowDialog.getLatestDialog().findViewById(R.id.preIcon_kind101).performClick();
		okDialog("Pets", R.id.input_kind);
		assertEquals("k101", query("select pic from kind_table where kindtext=?", "Pets"));
		ListView list = list(pre, R.id.prelist);
		assertEquals(count + 1, list.getCount());
		assertEquals("Pets", text(list, count, R.id.preTitle));

		// On the income screen, a category added with no icon pick gets i99, and picking in_kind3
		// gives i3.
		pre.findViewById(R.id.opt_2).performClick();
		pre = start(shadowOf(pre).getNextStartedActivity());
		pre.findViewById(R.id.mBtnKind_pre).performClick();
		okDialog("Gifts", R.id.input_kind);
		assertEquals("i99", query("select pic from in_kind_table where kindtext=?", "Gifts"));
		pre.findViewById(R.id.mBtnKind_pre).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.preIcon_kind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.preIcon_in_kind3).performClick();
		okDialog("Rent", R.id.input_kind);
		assertEquals("i3", query("select pic from in_kind_table where kindtext=?", "Rent"));
	}

	@Test
	public void draggingAHandleReordersCategories() {
		PreView pre = start(fromHome(R.id.home_pre));
		// Sort mode makes rows draggable. Dragging row 2 to the top pushes the old first row down
		// to index 1.
		pre.findViewById(R.id.mBtnSort).performClick();
		ListView list = list(pre, R.id.prelist);
		String third = text(list, 2, R.id.preTitle);
		String first = text(list, 0, R.id.preTitle);
		AccViewTest.drag(list, 2, 0, null);
		list = list(pre, R.id.prelist);
		assertEquals(third, text(list, 0, R.id.preTitle));
		assertEquals(first, text(list, 1, R.id.preTitle));
		// The new order is saved: the moved category has the highest sort value, so it comes first
		// when ordered by sort descending.
		assertEquals(third, query("select kindtext from kind_table order by sort desc"));
		// Reordering keeps the screen open, unlike a change of type or month.
		assertFalse(pre.isFinishing());
	}
}
