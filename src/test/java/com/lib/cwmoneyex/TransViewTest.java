/*
 * Drives the TransView transfer screen through Robolectric as a user would. Each test starts the
 * activity with an exdate extra, chooses accounts or items by opening a CWSpinner's picker dialog
 * and clicking an entry, and types amounts. It presses dialog buttons and idles the main looper so
 * their listeners run. Results are read back from rec_table, acc_table, item_table and default
 * shared preferences through a fresh DBHelper, using a helper that joins the first column of each
 * row with semicolons.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import valneria.lib.DBHelper;
import valneria.view.CWSpinner;

/**
 * TransView as the calendar page starts it (request 3001 with exdate). The seed accounts get
 * _id 1.. in spinner order; the account pickers have no "add" entry, the item picker has.
 */
@RunWith(RobolectricTestRunner.class)
public class TransViewTest {

	/** TransView applies main.keyLang, which picks the database file; the test's DBHelper must open the same one. */
	@Before
	public void setUp() {
		main.setLang(RuntimeEnvironment.getApplication(), main.keyLang);
	}

	private TransView start() {
		// The exdate value is what the screen shows in tDate, as the first test asserts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransView.class).putExtra("exdate", "2024/05/06");
		return Robolectric.buildActivity(TransView.class, intent).setup().get();
	}

	private static void pick(Activity act, int spinnerId, int which) {
		((CWSpinner) act.findViewById(spinnerId)).performClick();
		// Relies on performClick having just shown the picker dialog; which counts the dialog's
		// entries, so on tItem position 0 is the add entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** AlertDialog runs button listeners through the main looper. */
	private static void press(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void text(Activity act, int id, String s) {
		((EditText) act.findViewById(id)).setText(s);
	}

	/**
	 * Each row's first column is followed by ";", so no rows gives "" and two rows give "a;b;".
	 */
	private static String rows(String sql) {
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).DB().rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(0)).append(";");
		c.close();
		return sb.toString();
	}

	/**
	 * Nine columns joined by '|' per record, ordered by _id so the legs come out in the order they
	 * were inserted.
	 */
	private static final String REC = "select i_type||'|'||i_account||'|'||i_money||'|'||i_kind||'|'||i_kinds||'|'||i_rev1"
			+ "||'|'||i_date||'|'||i_rate||'|'||i_remark from rec_table order by _id";

	@Test
	public void transferWritesBothLegsTheFeeAndTheBalances() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Account 3 gets rate 30 and balance 500, account 1 balance 200; the later sums depend on
		// these.
		db.update("acc_table", 3, "accRate", "30");
		db.update("acc_table", 3, "accMoney", "500");
		db.update("acc_table", 1, "accMoney", "200");
		TransView act = start();
		assertEquals("2024/05/06", ((TextView) act.findViewById(R.id.tDate)).getText().toString());

		// Both pickers start on the first entry, account 1, so source equals destination and the
		// save is refused with a toast.
		act.findViewById(R.id.btnSave_trans).performClick();       // both sides on account 1
		assertEquals(act.getString(R.string.tran_alert), ShadowToast.getTextOfLatestToast());
		// Entry 2 is account _id 3. The next save fails only because the amount is still empty.
		pick(act, R.id.tSource, 2);                                  // from account 3 (30:1)
		act.findViewById(R.id.btnSave_trans).performClick();
		assertEquals(act.getString(R.string.tran_zero), ShadowToast.getTextOfLatestToast());

		text(act, R.id.tMoney, "100");
		text(act, R.id.tMoneyFee, "5");
		act.findViewById(R.id.btnSave_trans).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(confirm).getMessage().toString();
		// 100 at account 3's rate 30 becomes 100 × 30 = 3000 on the destination side, which ends
		// the confirm message.
		assertTrue(msg, msg.endsWith(act.getString(R.string.tran_m8) + "3000"));
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		// The negative button leaves rec_table empty.
		assertEquals("", rows(REC));

		act.findViewById(R.id.btnSave_trans).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		String memo = act.getString(R.string.tran_memo);
		String[] rec = rows(REC).split(";");
		assertEquals(3, rec.length);
		// First leg: type 1 on account 3, amount 100, rev1 1, rate 30, remark tran_memo.
		assertEquals("1|3|100|0|0|1|2024/05/06|30|" + memo, rec[0]);
		// The fee record has rev1 2, amount 5, the stored fee kind and sub-kind, and a remark
		// prefixed with the bracketed msg_fee text.
		assertTrue(rec[1], rec[1].matches("1\\|3\\|5\\|\\d+\\|\\d+\\|2\\|2024/05/06\\|30\\|\\["
				+ act.getString(R.string.msg_fee) + "\\]" + memo));
		// Destination leg: type 2 on account 1 with the converted 3000 at rate 1.
		assertEquals("2|1|3000|0|0|1|2024/05/06|1|" + memo, rec[2]);
		// Account 3: 500 − 100 − 5 = 395; account 1: 200 + 3000 = 3200; "desc" lists _id 3 first.
		assertEquals("395.0;3200.0;", rows("select accmoney from acc_table where _id in (3,1) order by _id desc"));
		// A successful save also stores a positive keyLastTrack time.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getLong("keyLastTrack", 0) > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());

		// A second TransView is started only to check that the cancel button sets RESULT_CANCELED.
		TransView cancel = start();
		cancel.findViewById(R.id.btnCancel_trans).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
	}

	@Test
	public void feeKindIsSavedAndUsedByTheNextTransfer() {
		// Sub-kind ids of kind 3 in _id order; element 1 is the second one and needs at least two
		// rows to exist.
		String kinds = rows("select _id from kinds_table where kindid=3 order by _id");
		String skind = kinds.split(";")[1];
		TransView act = start();
		act.findViewById(R.id.btnFee_trans).performClick();
		AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) fee.findViewById(R.id.k_kind)).setSelection(2);  // kind 3: its sub-kinds load on layout
		// Idling a simulated second lets the sub-kind spinner fill after the kind changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Spinner sub = (Spinner) fee.findViewById(R.id.k_kinds);
		// The sub-kind list has exactly one entry per kind-3 row, with no extra entry.
		assertEquals(kinds.split(";").length, sub.getCount());
		sub.setSelection(1);
		press(fee, DialogInterface.BUTTON_POSITIVE);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
		// Kind position 2 is saved as 3 and sub-kind position 1 as that row's _id.
		assertEquals(3, sp.getInt("keyFeeKind", 0));
		assertEquals(Integer.parseInt(skind), sp.getInt("keyFeeSKind", 0));

		// Destination entry 1 differs from the default source, so the transfer passes the
		// same-account check.
		pick(act, R.id.tDest, 1);
		text(act, R.id.tMoney, "100");
		text(act, R.id.tMoneyFee, "5");
		act.findViewById(R.id.btnSave_trans).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Only the fee record has i_rev1 '2', and it carries the saved kind and sub-kind.
		assertEquals("3|" + skind + ";", rows("select i_kind||'|'||i_kinds from rec_table where i_rev1='2'"));

		// the next fee dialog opens on the saved choice
		TransView next = start();
		// A fresh activity's fee dialog reads the saved keys back, selecting kind position 2 and
		// sub-kind position 1.
		next.findViewById(R.id.btnFee_trans).performClick();
		fee = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, ((Spinner) fee.findViewById(R.id.k_kind)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) fee.findViewById(R.id.k_kinds)).getSelectedItemPosition());
	}

	@Test
	public void aFeeKindWithoutSubkindsIsSavedWithSubkindNone() {
		// With every kind-3 sub-kind deleted, the sub-kind spinner is empty.
		new DBHelper(RuntimeEnvironment.getApplication()).DB().execSQL("delete from kinds_table where kindid=3");
		TransView act = start();
		act.findViewById(R.id.btnFee_trans).performClick();
		AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) fee.findViewById(R.id.k_kind)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, ((Spinner) fee.findViewById(R.id.k_kinds)).getCount());
		press(fee, DialogInterface.BUTTON_POSITIVE);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
		assertEquals(3, sp.getInt("keyFeeKind", 0));
		// The default -1 tells a stored 0 apart from a missing key.
		assertEquals(0, sp.getInt("keyFeeSKind", -1));
	}

	@Test
	public void itemAddEntryAddsAnItem() {
		TransView act = start();
		CWSpinner item = (CWSpinner) act.findViewById(R.id.tItem);
		int count = item.getCount();

		// Positive with an empty input shows the msg_addnull dialog and adds nothing; the spinner
		// stays on entry 0.
		pick(act, R.id.tItem, 0);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(act.getString(R.string.msg_addnull),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(count, item.getCount());
		assertEquals(0, item.getSelectedItemPosition());

		pick(act, R.id.tItem, 0);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.input)).setText("Trip");
		press(add, DialogInterface.BUTTON_POSITIVE);
		// A named item adds one entry and becomes the selection.
		assertEquals(count + 1, item.getCount());
		assertEquals("Trip", item.getSelectedItem());

		pick(act, R.id.tDest, 1);
		text(act, R.id.tMoney, "10");
		act.findViewById(R.id.btnSave_trans).performClick();
		// No fee is typed, so exactly two records are written.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Each of the two records joins to the new item, giving "Trip;Trip;".
		assertEquals("Trip;Trip;", rows("select itemtext from rec_table join item_table on i_item=item_table._id"));
		assertFalse(rows("select _id from item_table where itemtext='Trip'").isEmpty());
	}
}
