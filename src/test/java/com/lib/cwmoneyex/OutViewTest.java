/*
 * Exercises OutView, the expense form, through Robolectric. It covers choosing kind, sub-kind,
 * account and item from CWSpinner choosers, saving new and edited records, photos, invoice QR
 * scans, voice remarks, map picks, automatic GPS and the ShortCut entry point. Each test starts
 * with keyLang set to en, and reads what was stored with raw SQL through DBHelper. reset()
 * restores the static switches on main and the service URLs that some tests point at local stub
 * HTTP servers. Child-screen results are passed in with receiveResult, and work done on worker
 * threads is awaited by idling the main looper in waitText.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.EInvoiceServer;
import stubserver.GeoServer;
import valneria.lib.DBHelper;
import valneria.lib.GpsUtils;
import valneria.lib.InvoiceServer;
import valneria.view.CWSpinner;

@RunWith(RobolectricTestRunner.class)
public class OutViewTest {
	/**
	 * This is the local stub HTTP server started by some tests; reset() stops it after each one.
	 */
	private HttpServer server;
	/**
	 * Static values that tests overwrite are captured when JUnit builds the test instance, so
	 * reset() can put them back.
	 */
	private final String geoUrl = GpsUtils.GEOCODE_URL, invoiceUrl = InvoiceServer.INVOICE_URL, lang = main.keyLang;

	/** English, as the host's own resources: the screens and the tests then open the same database. */
	@Before
	public void english() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("keyLang", "en").commit();
	}

	@After
	public void reset() {
		// main's static switches outlive a single activity, so they are restored after every test.
		main.keyLang = lang;
		main.keyGPS = false;
		main.keyAutoPop = false;
		GpsUtils.GEOCODE_URL = geoUrl;
		InvoiceServer.INVOICE_URL = invoiceUrl;
		// stop(0) closes the server at once without waiting for open exchanges.
		if (server != null) server.stop(0);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static OutView start(Intent intent) {
		return Robolectric.buildActivity(OutView.class, intent).setup().get();
	}

	private static Intent outIntent() {
		return new Intent(app(), OutView.class);
	}

	private static void idle() {
		// This runs tasks queued on the main thread, such as posted dialog and view updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the spinner's chooser and taps row (0 = the add entry, then the spinner's rows). */
	private static void pick(Activity act, int id, int row) {
		// performClick returns true only when a click listener ran, so this also checks that the
		// chooser opened. Row 0 of the chooser is the add entry.
		assertTrue(((CWSpinner) act.findViewById(id)).performClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		idle();
	}

	private static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		idle();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void type(Object parent, int id, String s) {
		// The same helper works for a view in the activity or in a dialog's content.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
		((EditText) v).setText(s);
	}

	private static String selected(Activity act, int id) {
		return (String) ((Spinner) act.findViewById(id)).getSelectedItem();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The first row of the query, its columns joined with "|". */
	private static String row(String sql, String... args) {
		// Each call opens and closes its own helper and cursor. Columns are joined with "|", so a
		// count gives e.g. "2" and a multi-column query e.g. "40|1|5|…".
		DBHelper db = new DBHelper(app());
		Cursor c = db.DB().rawQuery(sql, args);
		c.moveToFirst();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "|" : "").append(c.getString(i));
		c.close();
		db.close();
		return b.toString();
	}

	private static void exec(String sql, Object... args) {
		DBHelper db = new DBHelper(app());
		db.getWritableDatabase().execSQL(sql, args);
		db.close();
	}

	/** Idles the main looper until the view shows text (worker-thread callbacks). */
	private static void waitText(Activity act, int id, String expected) throws InterruptedException {
		// This waits up to 200 rounds of 50 ms, about 10 seconds. The final assertion then reports
		// the text actually seen.
		for (int i = 0; i < 200 && !text(act, id).equals(expected); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(expected, text(act, id));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Job 1: kind, sub-kind, account, item, date, calculator, remark; Save & New; "0" asks; Save. */
	/** A new expense starts at 0, and Save with it untouched asks before it stores anything. */
	@Test
	public void untouchedAmountAsksFirst() {
		OutView act = start(outIntent());
		assertEquals("0", text(act, R.id.oMoney));
		click(act, R.id.btnSave);
		assertEquals(act.getString(R.string.msg_money_zero), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// rec_table is still empty while the zero-amount question is open.
		assertEquals("0", row("select count(*) from rec_table"));
	}

	@Test
	public void newExpense() {
		OutView act = start(outIntent());
		pick(act, R.id.oKind, 3);           // Automobile (id 3)
		// Picking a kind selects its first sub-kind straight away.
		assertEquals("Public transportation", selected(act, R.id.oKind_small));
		pick(act, R.id.oKind_small, 2);     // Taxi
		pick(act, R.id.oAccount, 2);        // Credit Card(VISA), id 2
		pick(act, R.id.oItem, 2);           // Holiday, id 2
		click(act, R.id.oDate);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (2024, 0, 5) is stored as 2024/01/05.
		dp.updateDate(2024, 0, 5);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// oMoney opens the calculator dialog. The keys 1, 2, +, 3 and OK give 12 + 3 = 15 and
		// close it.
		click(act, R.id.oMoney);
		Dialog calc = ShadowDialog.getLatestDialog();
		for (int key : new int[] {R.id.calc1, R.id.calc2, R.id.calcPlus, R.id.calc3, R.id.calcOK}) {
			calc.findViewById(key).performClick();
		}
		assertFalse(calc.isShowing());
		type(act, R.id.oRemark, "lunch");
		type(act, R.id.oInvoice, "XY00000001");
		// Save & New stores the record and clears money, remark and invoice, but keeps the
		// activity open.
		click(act, R.id.btnSaveNew);
		assertFalse(act.isFinishing());
		assertEquals("0||", text(act, R.id.oMoney) + "|" + text(act, R.id.oRemark) + "|" + text(act, R.id.oInvoice));
		String taxi = row("select _id from kinds_table where kindstext='Taxi'");
		assertEquals("15|2024/01/05|3|" + taxi + "|2|lunch|2|1|XY00000001",
				row("select i_money,i_date,i_kind,i_kinds,i_account,i_remark,i_item,i_type,i_invoice from rec_table"));

		// The cleared form has money 0, so Save asks again. Confirming stores the record and
		// returns its fields in the result intent, where _ID is empty for a new record.
		type(act, R.id.oRemark, "free");
		click(act, R.id.btnSave);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.msg_money_zero), shadowOf(ask).getMessage());
		assertFalse(act.isFinishing());
		ok(ask);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent res = shadowOf(act).getResultIntent();
		assertEquals("|0|free|3|" + taxi + "|1|2", res.getStringExtra("_ID") + "|" + res.getStringExtra("Money") + "|"
				+ res.getStringExtra("Remark") + "|" + res.getExtras().getInt("Kind") + "|" + res.getExtras().getInt("Kinds")
				+ "|" + res.getExtras().getInt("Account") + "|" + res.getExtras().getInt("Item"));
		assertEquals("2", row("select count(*) from rec_table"));
		// The second record went to account 1 with 0, so account 1 stays at 0.0 while account 2 is
		// down 15.
		assertEquals("-15.0", row("select accmoney from acc_table where _id=2"));
		assertEquals("0.0", row("select accmoney from acc_table where _id=1"));
		// Saving also writes the keyLastTrack preference.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getLong("keyLastTrack", 0) > 0);
	}

	/** Job 1's checks in order: item, account, sub-kind, kind missing; then Cancel. */
	@Test
	public void missingChoicesShowTheirHintAndCancelReturnsCanceled() {
		// Deletions accumulate, so each step also leaves every earlier table empty. The hint shown
		// is that of the newest gap: kind wins over sub-kind, sub-kind over account, and account
		// over item.
		String[][] steps = {
				{"delete from item_table", "in_hint5"},
				{"delete from acc_table", "in_hint4"},
				{"delete from kinds_table where kindid=1", "in_hint3"},
				{"delete from kind_table", "in_hint2"}};
		OutView act = null;
		for (String[] step : steps) {
			exec(step[0]);
			act = start(outIntent());
			type(act, R.id.oMoney, "5");
			click(act, R.id.btnSave);
			// The string resource is looked up by name, and that name is also the assertion's
			// message.
			assertEquals(step[1], act.getString(act.getResources().getIdentifier(step[1], "string", act.getPackageName())), toast());
			assertFalse(act.isFinishing());
		}
		assertEquals("0", row("select count(*) from rec_table"));
		// Cancel after the last failed save finishes with RESULT_CANCELED and leaves no stored
		// row.
		click(act, R.id.btnCancel);
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
	}

	/** Job 2: add kind (icon 16 from the picker), sub-kind, account and item from the add entries. */
	@Test
	public void addKindSubKindAccountAndItem() {
		OutView act = start(outIntent());
		// Row 0 opens the add-kind dialog, whose preview starts at k99. Tapping the preview opens
		// the icon grid; choosing icon 16 closes the grid and swaps the preview.
		pick(act, R.id.oKind, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ImageView preview = (ImageView) d.findViewById(R.id.preIcon_kind);
		assertEquals(R.drawable.k99, shadowOf(preview.getDrawable()).getCreatedFromResId());
		preview.performClick();
		Dialog icons = ShadowDialog.getLatestDialog();
		icons.findViewById(R.id.preIcon_kind16).performClick();
		assertFalse(icons.isShowing());
		assertEquals(R.drawable.k16, shadowOf(preview.getDrawable()).getCreatedFromResId());
		type(d, R.id.input_kind, "Pets");
		ok(d);
		assertEquals("Pets", selected(act, R.id.oKind));
		// The icon is stored in pic by its drawable name.
		String kind = row("select _id,pic from kind_table where kindtext='Pets'");
		assertEquals("k16", kind.split("\\|")[1]);
		// A new kind has no sub-kinds yet, so no sub-kind is selected.
		assertEquals(-1, ((Spinner) act.findViewById(R.id.oKind_small)).getSelectedItemPosition());

		pick(act, R.id.oKind_small, 0);
		d = ShadowAlertDialog.getLatestAlertDialog();
		type(d, R.id.input, "Vet");
		ok(d);
		assertEquals("Vet", selected(act, R.id.oKind_small));
		pick(act, R.id.oKind_small, 0);
		ok(ShadowAlertDialog.getLatestAlertDialog());   // empty name
		assertEquals(act.getString(R.string.msg_addnull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Vet", selected(act, R.id.oKind_small));

		// Account row 3 is selected first, so that the check after the empty add shows this
		// earlier choice is kept.
		pick(act, R.id.oAccount, 3);
		pick(act, R.id.oAccount, 0);
		ok(ShadowAlertDialog.getLatestAlertDialog());   // empty name
		assertEquals(act.getString(R.string.out_account_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(selected(act, R.id.oAccount).startsWith("Bank Card(CitiBank)"));
		pick(act, R.id.oAccount, 0);
		d = ShadowAlertDialog.getLatestAlertDialog();
		type(d, R.id.a_input, "Wallet");
		type(d, R.id.a_inputnote, "pocket");
		((Spinner) d.findViewById(R.id.a_type)).setSelection(2);
		// The new account's type comes from the a_type spinner, set to position 2 in the dialog
		// above.
		ok(d);
		assertTrue(selected(act, R.id.oAccount).startsWith("Wallet"));

		pick(act, R.id.oItem, 0);
		d = ShadowAlertDialog.getLatestAlertDialog();
		type(d, R.id.input, "Trip");
		ok(d);
		assertEquals("Trip", selected(act, R.id.oItem));

		type(act, R.id.oMoney, "8");
		click(act, R.id.btnSave);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		String acc = row("select _id,accrate,accnote,accpic,accmoney from acc_table where acctext='Wallet'");
		// The new account gets accrate 1, the typed note, icon m3, and a balance of -8.0 after the
		// 8 saved.
		assertEquals("1|pocket|m3|-8.0", acc.substring(acc.indexOf('|') + 1));
		assertEquals(kind.split("\\|")[0] + "|" + row("select _id from kinds_table where kindstext='Vet'") + "|"
				+ acc.split("\\|")[0] + "|" + row("select _id from item_table where itemtext='Trip'"),
				row("select i_kind,i_kinds,i_account,i_item from rec_table"));
		// Vet's kindid links it to the newly added kind Pets.
		assertEquals(kind.split("\\|")[0], row("select kindid from kinds_table where kindstext='Vet'"));
	}

	/** Job 1's rule: with keyAutoPop a kind the user picks opens its sub-kinds; loading a form does not. */
	@Test
	public void autoPopOpensSubKindsOnlyForTheUsersPick() {
		main.keyAutoPop = true;
		// This stored record is what mode 1 with modeid 1 loads.
		new DBHelper(app()).insertOut("9", "2024/02/03", "3", "12", "1", "", "1", "2024/02/03 10:00:00", "", "", "", "", "0", "1");
		OutView act = start(outIntent().putExtra("mode", "1").putExtra("modeid", "1"));
		// A second, new form is also started. Neither load opens the sub-kind chooser.
		start(outIntent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pick(act, R.id.oKind, 2);   // Household
		AlertDialog sub = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(sub.isShowing());
		// Household has three sub-kinds after the add entry at row 0, so row 3 is the third one,
		// Rent&Loan.
		assertEquals(4, sub.getListView().getAdapter().getCount());   // add entry + 3 sub-kinds
		shadowOf(sub).clickOnItem(3);
		assertEquals("Rent&Loan", selected(act, R.id.oKind_small));
	}

	/** Job 3: edit loads the row, moves the balance between accounts; an unchanged save keeps all. */
	@Test
	public void editExpense() {
		// The sub-kind id is looked up by name rather than assumed.
		String pets = row("select _id from kinds_table where kindstext='Pets'");   // 4th sub-kind of kind 5
		new DBHelper(app()).insertOut("100", "2024/02/03", "5", pets, "3", "dog food", "2", "2024/02/03 10:00:00", "", "INV1", "", "", "0", "1");
		// Balances are set to what the stored 100 expense would leave: -100 on account 3, and 500
		// on account 1.
		exec("update acc_table set accmoney='-100' where _id=3");
		exec("update acc_table set accmoney='500' where _id=1");
		Intent edit = outIntent().putExtra("mode", "1").putExtra("modeid", "1");
		OutView act = start(edit);
		assertEquals(act.getString(R.string.out_modify), text(act, R.id.oCaption));
		assertEquals(View.GONE, act.findViewById(R.id.btnSaveNew).getVisibility());
		assertEquals("100|2024/02/03|dog food|INV1", text(act, R.id.oMoney) + "|" + text(act, R.id.oDate) + "|"
				+ text(act, R.id.oRemark) + "|" + text(act, R.id.oInvoice));
		assertEquals("Entertainment|Pets|Holiday", selected(act, R.id.oKind) + "|" + selected(act, R.id.oKind_small)
				+ "|" + selected(act, R.id.oItem));
		assertTrue(selected(act, R.id.oAccount).startsWith("Bank Card(CitiBank)"));
		// Moving the record to CASH at 40 gives 100 back to account 3 (back to 0.0) and takes 40
		// from account 1 (500 - 40 = 460.0).
		pick(act, R.id.oAccount, 1);    // CASH
		type(act, R.id.oMoney, "40");
		click(act, R.id.btnSave);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent res = shadowOf(act).getResultIntent();
		assertEquals("1|40|1|" + pets, res.getStringExtra("_ID") + "|" + res.getStringExtra("Money") + "|"
				+ res.getExtras().getInt("Account") + "|" + res.getExtras().getInt("Kinds"));
		assertEquals("40|1|5|" + pets + "|dog food|1", row("select i_money,i_account,i_kind,i_kinds,i_remark,i_type from rec_table"));
		assertEquals("0.0|460.0", row("select accmoney from acc_table where _id=3") + "|" + row("select accmoney from acc_table where _id=1"));

		// Reopening and saving without changes must not move money a second time.
		act = start(edit);
		click(act, R.id.btnSave);
		assertEquals("40|1|5|" + pets + "|2", row("select i_money,i_account,i_kind,i_kinds,i_item from rec_table"));
		assertEquals("0.0|460.0", row("select accmoney from acc_table where _id=3") + "|" + row("select accmoney from acc_table where _id=1"));
	}

	/** Stands in for the host's media provider, which turns the camera's file into a content uri. */
	public static class MediaStub extends ContentProvider {
		/**
		 * call answers with a file uri for the path passed as arg, under EXTRA_STREAM. Every other
		 * operation returns null or 0.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Job 4: camera then crop then thumbnail; view (long-press); remove; album pick. */
	@Test
	public void photo() throws Exception {
		// It is registered under MediaStore.AUTHORITY, so OutView's call to the media provider
		// reaches the stub.
		Robolectric.buildContentProvider(MediaStub.class).create(MediaStore.AUTHORITY);
		OutView act = start(outIntent());
		// outPhoto opens a chooser, and item 0 starts the camera with an EXTRA_OUTPUT file uri
		// that ends in .jpg and sits in an existing directory.
		click(act, R.id.outPhoto);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // camera
		IntentForResult cam = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + "|100001", cam.intent.getAction() + "|" + cam.requestCode);
		String shot = ((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(shot.endsWith(".jpg") && new File(shot).getParentFile().isDirectory());
		// A RESULT_OK with no data is enough to move on to CameraActivity, with both the shot path
		// and the _catch path.
		shadowOf(act).receiveResult(cam.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(valneria.lib.CameraActivity.class.getName() + "|5", crop.intent.getComponent().getClassName() + "|" + crop.requestCode);
		assertEquals(shot, crop.intent.getStringExtra("image_path"));
		String cut = crop.intent.getStringExtra("crop_catch_path");
		assertEquals(shot.replace(".jpg", "_catch.jpg"), cut);
		FileOutputStream png = new FileOutputStream(cut);   // what the crop screen writes
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		// The thumbnail is read from the _catch file, which is why the 40 px wide bitmap appears.
		shadowOf(act).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		ImageView photo = (ImageView) act.findViewById(R.id.outPhoto);
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		photo.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // view
		IntentForResult view = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW + "|image/*|8000|" + Uri.fromFile(new File(cut)),
				view.intent.getAction() + "|" + view.intent.getType() + "|" + view.requestCode + "|" + view.intent.getData());
		photo.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // remove
		assertEquals(R.drawable.coolpix, shadowOf(photo.getDrawable()).getCreatedFromResId());
		// With the photo removed, view shows photoerror and starts nothing.
		photo.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(act.getString(R.string.photoerror), toast());
		assertNull(shadowOf(act).getNextStartedActivityForResult());

		// btnPhoto picks from the album, and the picked uri's path is what Save returns and stores
		// in i_photo.
		click(act, R.id.btnPhoto);
		IntentForResult album = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK + "|100002", album.intent.getAction() + "|" + album.requestCode);
		shadowOf(act).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))));
		type(act, R.id.oMoney, "3");
		click(act, R.id.btnSave);
		assertEquals("/sdcard/DCIM/a.jpg", shadowOf(act).getResultIntent().getStringExtra("Photo"));
		assertEquals("/sdcard/DCIM/a.jpg", row("select i_photo from rec_table"));
	}

	/**
	 * Invoice QR payload for the scan tests. The assertions below give the number, date, total and
	 * items OutView takes from it.
	 */
	private static final String QR = "AB12345678" + "1130105" + "1234" + "000000BE" + "000000BE" + "00000000" + "12345678"
			+ "ABCDEFGHIJKLMNOPQRSTUVWX" + ":**********:2:2:1:珍珠奶茶:2:120:雞排:1:70";

	/** Scans through zxing: the scanner's result comes back as the scanner app sends it. */
	private static void scan(OutView act, String contents) {
		// btnInvoice starts zxing's SCAN action for a result. The reply carries SCAN_RESULT and
		// SCAN_RESULT_FORMAT extras.
		click(act, R.id.btnInvoice);
		IntentForResult scan = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN|49374", scan.intent.getAction() + "|" + scan.requestCode);
		shadowOf(act).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
	}

	private static OutView startWithScanner() throws Exception {
		// The SCAN intent is made to resolve to an installed scanner activity.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		return start(outIntent());
	}

	/** Job 5: invoice QR scan fills number, date and total; the server's details fill the remark. */
	@Test
	public void invoiceScan() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back for the URL.
		server = EInvoiceServer.start(0);
		InvoiceServer.INVOICE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/invoice";
		OutView act = startWithScanner();
		scan(act, QR);
		// The details arrive from the stub server on a worker thread. Each item becomes "name x
		// count = amount" followed by a comma and a newline.
		waitText(act, R.id.oRemark, "珍珠奶茶x2=120,\n雞排x1=70,\n");
		assertEquals("190|2024/01/05|AB12345678", text(act, R.id.oMoney) + "|" + text(act, R.id.oDate) + "|" + text(act, R.id.oInvoice));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the wait dialog
		// A payload that isn't an invoice code shows msg_scan_invoice_fail and keeps the earlier
		// invoice number.
		scan(act, "http://example.com");
		assertEquals(act.getString(R.string.msg_scan_invoice_fail), toast());
		assertEquals("AB12345678", text(act, R.id.oInvoice));
	}

	/** Job 5's fallbacks: an invoice the server does not know, and no network, take the code's first item. */
	@Test
	public void invoiceNotFoundOrOfflineTakesTheCodesItem() throws Exception {
		server = EInvoiceServer.start(0);
		InvoiceServer.INVOICE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/invoice";
		OutView act = startWithScanner();
		// The altered code is one the stub doesn't know. The remark falls back to the code's first
		// item, and the date shown becomes 2024/01/06.
		String unknown = QR.replace("1130105", "1130106");
		scan(act, unknown);
		waitText(act, R.id.oRemark, "珍珠奶茶x2=120");
		assertEquals("2024/01/06", text(act, R.id.oDate));
		type(act, R.id.oRemark, "");
		// With no active network, the same fallback is filled in at once, while money and date
		// still come from the code.
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		scan(act, QR);
		assertEquals("190|2024/01/05|珍珠奶茶x2=120", text(act, R.id.oMoney) + "|" + text(act, R.id.oDate) + "|" + text(act, R.id.oRemark));
	}

	/** Job 6: the recognizer's phrases are offered and the chosen one appended; no recognizer, a toast. */
	@Test
	public void voiceRemark() {
		OutView act = start(outIntent());
		type(act, R.id.oRemark, "lunch ");
		click(act, R.id.btnVoice);
		IntentForResult voice = shadowOf(act).getNextStartedActivityForResult();
		// The recognizer's phrases are offered in a chooser titled out_selectvoice, and the chosen
		// phrase is appended to the existing remark.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH + "|1234", voice.intent.getAction() + "|" + voice.requestCode);
		shadowOf(act).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("with tom", "with tim"))));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.out_selectvoice), shadowOf(choose).getTitle());
		shadowOf(choose).clickOnItem(1);
		assertEquals("lunch with tim", text(act, R.id.oRemark));

		// checkActivities(true) makes starting an intent that resolves to nothing throw, as on a
		// device with no recognizer. OutView reports this with soft_voice.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(act, R.id.btnVoice);
		assertEquals(act.getString(R.string.soft_voice), toast());
	}

	/** Job 7: btnMap opens CashMap; Done returns the tapped point; its address is shown and saved. */
	@Test
	public void mapPick() throws Exception {
		server = GeoServer.start(0);
		GpsUtils.GEOCODE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode";
		OutView act = start(outIntent());
		click(act, R.id.btnMap);
		IntentForResult open = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CashMap.class.getName() + "|10005", open.intent.getComponent().getClassName() + "|" + open.requestCode);
		// CashMap is built from the same intent and its map is clicked directly. Done returns the
		// tapped point as Bundle_GPS_Lat and Bundle_GPS_Lon.
		CashMap map = Robolectric.buildActivity(CashMap.class, open.intent).setup().get();
		idle();
		((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap().performMapClick(new LatLng(25.04, 121.52));
		click(map, R.id.mBtnDone);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		shadowOf(act).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		// The address is fetched from the stub geocoder on a worker thread.
		waitText(act, R.id.txtLocation, "台北市中正區北平西路3號");

		// Opening the map again passes the saved point back in as extras.
		click(act, R.id.btnMap);
		Intent again = shadowOf(act).getNextStartedActivity();
		assertEquals(25.04, again.getDoubleExtra("Bundle_GPS_Lat", 0), 0);
		assertEquals(121.52, again.getDoubleExtra("Bundle_GPS_Lon", 0), 0);
		type(act, R.id.oMoney, "3");
		click(act, R.id.btnSave);
		// The point is stored as "lat , lon" in i_gps, and the address in i_rev3.
		assertEquals("25.04 , 121.52|台北市中正區北平西路3號", row("select i_gps,i_rev3 from rec_table"));
	}

	/** Job 7's fallback: with no geocoding service the picked coordinates are shown. */
	@Test
	public void mapPickWithoutGeocoderShowsCoordinates() throws Exception {
		GpsUtils.GEOCODE_URL = "http://127.0.0.1:1/geocode";   // nothing answers there
		OutView act = start(outIntent());
		click(act, R.id.btnMap);
		// The result is given straight to OutView without building CashMap. A failed lookup shows
		// "lat,lon" without the spaces of the stored form.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("Bundle_GPS_Lat", 24.5).putExtra("Bundle_GPS_Lon", 120.5));
		waitText(act, R.id.txtLocation, "24.5,120.5");
	}

	/** Job 7 with live fixes: a tapped point outlasts later fixes; with no map object a fix still counts. */
	@Test
	public void mapPickWithFixes() throws Exception {
		// A fix delivered through the listener after a tap must not replace the tapped point.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.625);
		fix.setLongitude(120.3125);
		CashMap map = Robolectric.buildActivity(CashMap.class, new Intent(app(), CashMap.class)).setup().get();
		idle();
		// registered as whereAmI does where GpsStatus is still supported (the API 35 host refuses it)
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, map.locationListener);
		((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap().performMapClick(new LatLng(25.04, 121.52));
		shadowOf(lm).simulateLocation(fix);
		idle();
		click(map, R.id.mBtnDone);
		assertEquals(25.04, shadowOf(map).getResultIntent().getDoubleExtra("Bundle_GPS_Lat", 0), 0);
		assertEquals(121.52, shadowOf(map).getResultIntent().getDoubleExtra("Bundle_GPS_Lon", 0), 0);

		// In a second CashMap, the private map field is set to null by reflection, and the fix
		// then becomes the returned point.
		map = Robolectric.buildActivity(CashMap.class, new Intent(app(), CashMap.class)).setup().get();
		java.lang.reflect.Field f = CashMap.class.getDeclaredField("map");
		f.setAccessible(true);
		f.set(map, null);   // as when Play services give no map object
		map.locationListener.onLocationChanged(fix);
		click(map, R.id.mBtnDone);
		assertEquals(22.625, shadowOf(map).getResultIntent().getDoubleExtra("Bundle_GPS_Lat", 0), 0);
	}

	/** Job 8: keyGPS on: the last known fix fills the title, the location and its address. */
	@Test
	public void automaticLocation() throws Exception {
		server = GeoServer.start(0);
		GpsUtils.GEOCODE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode";
		// keyGPS is on, the GPS provider is enabled and there is a last known fix. OutView puts
		// the coordinates in its title, fetches the address and registers for location updates.
		main.keyGPS = true;
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.625);
		fix.setLongitude(120.3125);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		OutView act = start(outIntent());
		assertEquals(act.getString(R.string.out_caption) + " (GPS:22.625 , 120.3125)", act.getTitle().toString());
		waitText(act, R.id.txtLocation, "高雄市三民區建國二路318號");
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		type(act, R.id.oMoney, "3");
		// Save returns and stores the fix, and removes every location update listener.
		click(act, R.id.btnSave);
		assertEquals("22.625 , 120.3125", shadowOf(act).getResultIntent().getStringExtra("GPS"));
		assertEquals("22.625 , 120.3125|高雄市三民區建國二路318號", row("select i_gps,i_rev3 from rec_table"));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// With both providers off, a new form shows alert_gpserror.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start(outIntent());
		assertEquals(app().getString(R.string.alert_gpserror), toast());
	}

	/** Job 9: the launcher's create-shortcut request gets the shortcut; any other launch goes to OutView. */
	@Test
	public void shortCut() {
		// The create-shortcut request is answered at once with a name, an icon and an ACTION_MAIN
		// intent back to ShortCut, and the activity finishes.
		ShortCut sc = Robolectric.buildActivity(ShortCut.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(sc).getResultCode());
		Intent res = shadowOf(sc).getResultIntent();
		assertEquals(sc.getString(R.string.widget_QuickName), res.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = res.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(sc.getResources().getResourceName(R.drawable.bquick), icon.resourceName);
		Intent launch = res.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN + "|" + ShortCut.class.getName(), launch.getAction() + "|" + launch.getComponent().getClassName());
		assertTrue(sc.isFinishing());

		main.keyLang = "zh"; // the app isn't running: nothing has loaded the stored English yet
		// Launching that intent with exdate forwards to OutView under request 1001 and finishes.
		// The form's date is prefilled from exdate.
		sc = Robolectric.buildActivity(ShortCut.class, launch.putExtra("exdate", "2024/03/04")).setup().get();
		IntentForResult fwd = shadowOf(sc).getNextStartedActivityForResult();
		assertEquals(OutView.class.getName() + "|1001", fwd.intent.getComponent().getClassName() + "|" + fwd.requestCode);
		assertTrue(sc.isFinishing());
		OutView act = start(fwd.intent);
		// English, on the English database that the home page reads
		assertEquals("2024/03/04|CASH  $0", text(act, R.id.oDate) + "|" + selected(act, R.id.oAccount));
	}
}
