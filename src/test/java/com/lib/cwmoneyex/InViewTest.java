/*
 * Tests for the income entry screen, covering a new record opened from the calendar, editing an
 * existing record, adding kinds and sub-kinds from the spinners, and the save, cancel and back
 * checks. start() only sets the target class, so each test passes just its extras. pick() opens a
 * spinner's chooser, where row 0 is the add entry and the later rows follow the spinner's items.
 * one() reads single values back with a fresh DBHelper, and press() clicks a dialog button and
 * then runs the main looper. Assertions go straight to the database rows and account balances, and
 * to the result the activity sets.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valneria.lib.DBHelper;
import valneria.view.CWSpinner;

/**
 * InView as RecView, CalendarView and the home page start it (request 1002). Seed data: income
 * kinds 1 and 2, sub-kinds 1-4 under kind 1 and 5-7 under kind 2, accounts 1.. and items 1.. in
 * _id order.
 */
@RunWith(RobolectricTestRunner.class)
public class InViewTest {

	private InView start(Intent intent) {
		// Callers build an Intent with extras only; the target class is filled in here.
		intent.setClass(RuntimeEnvironment.getApplication(), InView.class);
		return Robolectric.buildActivity(InView.class, intent).setup().get();
	}

	/** Opens the spinner's chooser and taps row which (0 is the "add" entry). */
	private void pick(Activity act, int spinnerId, int which) {
		((CWSpinner) act.findViewById(spinnerId)).performClick();
		// Chooser rows are one past the spinner positions. For example, kind 2 is chooser row 2
		// but spinner position 1, as the edit test's getSelectedItemPosition checks show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private static String one(String sql, String... args) {
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).DB().rawQuery(sql, args);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/** A dialog button; AlertDialog runs its listener through the main looper. */
	private static void press(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		// Without idling the looper, the button's listener would not have run when the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setText(AlertDialog dlg, int id, String text) {
		((EditText) dlg.findViewById(id)).setText(text);
	}

	@Test
	public void newIncomeFromCalendarIsSavedAndRaisesTheBalance() {
		// Account 2 starts at 50, so saving a 150 income on it must leave 200.
		new DBHelper(RuntimeEnvironment.getApplication()).update("acc_table", 2, "accMoney", "50");
		// exdate from the calendar prefills the date field.
		InView act = start(new Intent().putExtra("kind", "1002").putExtra("exdate", "2024/05/06"));
		assertEquals("2024/05/06", ((TextView) act.findViewById(R.id.iDate)).getText().toString());

		// amount through the calculator: 1 5 0 OK
		act.findViewById(R.id.iMoney).performClick();
		// The amount field opens a calculator dialog. Pressing 1, 5, 0 and OK writes "150" back to
		// the field.
		Dialog calc = ShadowDialog.getLatestDialog();
		for (int id : new int[] {R.id.calc1, R.id.calc5, R.id.calc0, R.id.calcOK})
			calc.findViewById(id).performClick();
		assertEquals("150", ((TextView) act.findViewById(R.id.iMoney)).getText().toString());

		pick(act, R.id.iKind, 2);           // kind 2
		pick(act, R.id.iKind_small, 2);     // its second sub-kind: id 6
		pick(act, R.id.iAccount, 2);        // account 2
		((EditText) act.findViewById(R.id.iRemark)).setText("bonus");
		act.findViewById(R.id.btnSave).performClick();

		// The expected row covers kind 2, sub-kind 6, account 2, amount 150, the exdate date, the
		// remark and i_rev1 "0".
		assertEquals("2|2|6|2|150|2024/05/06|bonus|0", one("select i_type||'|'||i_kind||'|'||i_kinds||'|'"
				+ "||i_account||'|'||i_money||'|'||i_date||'|'||i_remark||'|'||i_rev1 from rec_table"));
		assertEquals(200f, Float.parseFloat(one("select accmoney from acc_table where _id=2")), 0.001);
		// A save also stores a keyLastTrack time in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getLong("keyLastTrack", 0) > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
	}

	@Test
	public void editLoadsTheRecordAndMovesTheBalance() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// The seeded income is 100 on account 3 under kind 2, sub-kind 6, item 2. Account 3 is set
		// to 100 separately, because a direct insert does not touch balances.
		long id = db.insertIn("100", "2024/03/01", "2", "6", "3", "old", "2", "2024/03/01 10:00:00",
				"", "", "", "", "0", "1");
		db.update("acc_table", 3, "accMoney", "100");
		// mode "1" with modeid loads that record and swaps the caption to the modify text.
		InView act = start(new Intent().putExtra("mode", "1").putExtra("modeid", Long.toString(id)));

		assertEquals(act.getString(R.string.in_modify), ((TextView) act.findViewById(R.id.iCaption)).getText());
		assertEquals("100", ((TextView) act.findViewById(R.id.iMoney)).getText().toString());
		// The selections show the loaded record: kind 2, sub-kind 6 (second under kind 2), account
		// 3 and item 2, at spinner positions 1, 1, 2 and 1.
		assertEquals(1, ((CWSpinner) act.findViewById(R.id.iKind)).getSelectedItemPosition());
		assertEquals(1, ((CWSpinner) act.findViewById(R.id.iKind_small)).getSelectedItemPosition());
		assertEquals(2, ((CWSpinner) act.findViewById(R.id.iAccount)).getSelectedItemPosition());
		assertEquals(1, ((CWSpinner) act.findViewById(R.id.iItem)).getSelectedItemPosition());

		((EditText) act.findViewById(R.id.iMoney)).setText("40");
		pick(act, R.id.iKind_small, 3);     // sub-kind 7
		pick(act, R.id.iAccount, 1);        // account 1
		act.findViewById(R.id.btnSave).performClick();

		assertEquals("2|2|7|1|40|old", one("select i_type||'|'||i_kind||'|'||i_kinds||'|'||i_account||'|'"
				+ "||i_money||'|'||i_remark from rec_table where _id=?", Long.toString(id)));
		// Moving the record takes its old 100 off account 3 (100 - 100 = 0) and puts the new 40 on
		// account 1.
		assertEquals(0f, Float.parseFloat(one("select accmoney from acc_table where _id=3")), 0.001);
		assertEquals(40f, Float.parseFloat(one("select accmoney from acc_table where _id=1")), 0.001);
		Intent result = shadowOf(act).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// The result extras repeat the saved values, so the caller can update its list without
		// re-reading the record.
		assertEquals(Long.toString(id), result.getExtras().getString("_ID"));
		assertEquals("40", result.getExtras().getString("Money"));
		assertEquals(2, result.getExtras().getInt("Kind"));
		assertEquals(7, result.getExtras().getInt("Kinds"));
		assertEquals(1, result.getExtras().getInt("Account"));
		assertEquals(2, result.getExtras().getInt("Item"));
		assertEquals("old", result.getExtras().getString("Remark"));
	}

	@Test
	public void addKindAndSubKindFromTheSpinners() {
		InView act = start(new Intent().putExtra("kind", "1002"));

		// an empty name is refused and the selection stays
		pick(act, R.id.iKind, 0);
		// Pressing OK with no name shows the msg_addnull alert. It adds no kind (the count stays
		// at the seeded 2) and leaves the kind selection at 0.
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		press(add, DialogInterface.BUTTON_POSITIVE);
		assertEquals(act.getString(R.string.msg_addnull),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, ((CWSpinner) act.findViewById(R.id.iKind)).getSelectedItemPosition());
		assertEquals("2", one("select count(*) from in_kind_table"));

		// a named kind with the picked icon i3
		pick(act, R.id.iKind, 0);
		add = ShadowAlertDialog.getLatestAlertDialog();
		// The icon button opens a chooser, and its third income icon is stored as pic "i3".
		add.findViewById(R.id.preIcon_kind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.preIcon_in_kind3).performClick();
		setText(add, R.id.input_kind, "Lottery");
		press(add, DialogInterface.BUTTON_POSITIVE);
		assertEquals("3|i3", one("select _id||'|'||pic from in_kind_table where kindtext='Lottery'"));
		// The new kind gets _id 3 and is selected at once at spinner position 2. Its sub-kind
		// spinner is empty until one is added.
		assertEquals(2, ((CWSpinner) act.findViewById(R.id.iKind)).getSelectedItemPosition());
		assertEquals(0, ((CWSpinner) act.findViewById(R.id.iKind_small)).getCount());

		// a sub-kind under it, selected at once
		pick(act, R.id.iKind_small, 0);
		add = ShadowAlertDialog.getLatestAlertDialog();
		setText(add, R.id.input, "Prize");
		press(add, DialogInterface.BUTTON_POSITIVE);
		// A sub-kind added here belongs to the kind selected at that moment, 3, and becomes its
		// only, selected entry.
		assertEquals("3", one("select kindid from in_kinds_table where kindstext='Prize'"));
		assertEquals(0, ((CWSpinner) act.findViewById(R.id.iKind_small)).getSelectedItemPosition());
		assertEquals(1, ((CWSpinner) act.findViewById(R.id.iKind_small)).getCount());
	}

	@Test
	public void saveChecksZeroAmountCancelAndBack() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Removing kind 2's sub-kinds lets the test reach the refusal for a kind that has none.
		db.DB().execSQL("delete from in_kinds_table where kindid=2");
		InView act = start(new Intent().putExtra("kind", "1002"));

		// a kind without sub-kinds cannot be saved
		pick(act, R.id.iKind, 2);
		act.findViewById(R.id.btnSave).performClick();
		assertEquals(act.getString(R.string.in_hint3), ShadowToast.getTextOfLatestToast());

		// amount "0" asks first; Cancel saves nothing, OK saves
		pick(act, R.id.iKind, 1);
		// The amount is left at "0", so save asks for confirmation first. Cancel leaves the table
		// empty and the screen open, while OK saves a zero record under kind 1, sub-kind 1.
		act.findViewById(R.id.btnSave).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.msg_money_zero), shadowOf(ask).getMessage().toString());
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0", one("select count(*) from rec_table"));
		assertFalse(act.isFinishing());
		act.findViewById(R.id.btnSave).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("0|1|1", one("select i_money||'|'||i_kind||'|'||i_kinds from rec_table"));

		// Both the cancel button and the back key end with RESULT_CANCELED and save nothing, so
		// the table keeps only the one zero record.
		InView cancel = start(new Intent().putExtra("kind", "1002"));
		cancel.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		InView back = start(new Intent().putExtra("kind", "1002"));
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertTrue(back.isFinishing());
		assertEquals("1", one("select count(*) from rec_table"));
	}
}
