/*
 * Drives MainMenu through Robolectric as the launcher starts it, checking the home pager and Back
 * handling, the EmptyView password screen, the first-use tutorial, and the prompt that copies an
 * old database into the current one. Each test commits its settings to the default preferences
 * before calling launch(), because MainMenu reads them during setup. settled() marks the tutorial
 * and the old-database reminder as done, so that only the behaviour under test shows. Results from
 * child screens are passed back with receiveResult. The database copy runs off the main thread, so
 * two tests poll the main looper until its dialog or toast appears.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import valneria.fragment.FirstUsePager;
import valneria.lib.DBHelper;
import valneria.lib.DBHelperOld;

/** The start: MainMenu as the launcher opens it, with its password, tutorial and old-database prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the same preferences MainMenu reads at setup, so values committed here before
	 * launch() decide what it shows.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	/** Tutorial and old-database prompt settled, English as the tests read it. */
	private SharedPreferences.Editor settled() {
		// Pref_FirstUse and Pref_Database_Remind set to 1 keep the tutorial and the old-database
		// prompt from appearing. The caller still has to commit, which lets a test chain more
		// settings first.
		return sp.edit().putInt("Pref_FirstUse", 1).putInt("Pref_Database_Remind", 1).putString("keyLang", "en");
	}

	private ActivityController<MainMenu> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, so the activity is on screen and ready for
		// clicks.
		return Robolectric.buildActivity(MainMenu.class, intent).setup();
	}

	@Test
	public void launchShowsHomePageCalendarButtonAndBack() {
		settled().commit();
		// The launcher intent must resolve first to MainMenu in this package.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		assertEquals(MainMenu.class.getName(),
				app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
		// the widgets' first button opens main, which forwards
		main forward = Robolectric.buildActivity(main.class, new Intent()).setup().get();
		// main starts MainMenu and finishes itself straight away.
		assertEquals(MainMenu.class.getName(), shadowOf(forward).getNextStartedActivity().getComponent().getClassName());
		assertTrue(forward.isFinishing());

		MainMenu menu = launch().get();
		ViewPager pager = (ViewPager) menu.findViewById(R.id.viewpager);
		// With settings settled, the pager opens on page 0 and shows today's date from
		// main.getDate(0, 0), and nothing else is started.
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((TextView) menu.findViewById(R.id.home_today)).getText().toString().contains(main.getDate(0, 0)));
		assertNull(shadowOf(menu).getNextStartedActivity());

		// The calendar button moves to page 1. Back from there returns to page 0 and shows the
		// main_exit toast instead of finishing.
		menu.findViewById(R.id.btn_calendar).performClick();
		assertEquals(1, pager.getCurrentItem());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.main_exit), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pager.getCurrentItem());
		assertFalse(menu.isFinishing());

		// keyBackExit: Back closes at once
		sp.edit().putBoolean("keyBackExit", true).commit();
		// A fresh launch picks up keyBackExit, and a single Back then finishes MainMenu.
		menu = launch().get();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void passwordAtLaunch() {
		// A stored keyPWD makes MainMenu start EmptyView for a result before anything else.
		settled().putString("keyPWD", "1234").commit();
		ActivityController<MainMenu> controller = launch();
		MainMenu menu = controller.get();
		IntentForResult ask = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(EmptyView.class.getName(), ask.intent.getComponent().getClassName());
		// Pausing and stopping MainMenu follows the real order while EmptyView is on top; restart
		// and resume later deliver the result in the same order.
		controller.pause().stop();
		EmptyView pwd = Robolectric.buildActivity(EmptyView.class, ask.intent).setup().get();
		EditText pass = (EditText) pwd.findViewById(R.id.iPass);

		// A wrong password shows empty_pwd, clears the field and keeps the screen open.
		pass.setText("0000");
		pwd.findViewById(R.id.mPassOK).performClick();
		assertEquals(app.getString(R.string.empty_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals("", pass.getText().toString());
		assertFalse(pwd.isFinishing());

		// The right password finishes EmptyView with RESULT_OK, and passing that result to
		// MainMenu keeps it running.
		pass.setText("1234");
		pwd.findViewById(R.id.mPassOK).performClick();
		assertTrue(pwd.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
		controller.restart();
		shadowOf(menu).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(pwd).getResultIntent());
		controller.resume();
		assertFalse(menu.isFinishing());

		// a second start: Cancel closes MainMenu when it comes back
		controller = launch();
		menu = controller.get();
		ask = shadowOf(menu).getNextStartedActivityForResult();
		controller.pause().stop();
		pwd = Robolectric.buildActivity(EmptyView.class, ask.intent).setup().get();
		// Cancel returns RESULT_CANCELED. No result is handed over here, yet restart alone is
		// enough for MainMenu to finish.
		pwd.findViewById(R.id.mPassCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pwd).getResultCode());
		controller.restart();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void passwordResetByDeviceIdDigits() {
		settled().putString("keyPWD", "1234").commit();
		IntentForResult ask = shadowOf(launch().get()).getNextStartedActivityForResult();
		// a device without an id: the digits are refused
		EmptyView pwd = Robolectric.buildActivity(EmptyView.class, ask.intent).setup().get();
		((EditText) pwd.findViewById(R.id.iPass)).setText("643809");
		pwd.findViewById(R.id.mPassOK).performClick();
		assertEquals(app.getString(R.string.empty_pwd), ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.isFinishing());

		// After the telephony service reports an id ending in 643809, the same six digits are
		// accepted: keyPWD is emptied, empty_pwdreset is shown, and EmptyView finishes with
		// RESULT_OK.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		((EditText) pwd.findViewById(R.id.iPass)).setText("643809");
		pwd.findViewById(R.id.mPassOK).performClick();
		assertEquals(app.getString(R.string.empty_pwdreset), ShadowToast.getTextOfLatestToast());
		assertEquals("", sp.getString("keyPWD", null));
		assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
		assertTrue(pwd.isFinishing());
	}

	/** Issue 12: a new user, no language stored: the header, the income form and the home page share "zh" and its database. */
	@Test
	public void newUserHasOneLanguageAndOneDatabase() {
		// Only the tutorial is settled and no keyLang is stored, so the header shows the Chinese
		// title.
		sp.edit().putInt("Pref_FirstUse", 1).commit();
		MainMenu menu = launch().get();
		assertEquals("記帳本", ((TextView) ((ViewGroup) menu.findViewById(R.id.listHeader)).getChildAt(0)).getText());
		// home_in starts InView for a result; its saved intent is passed back so the home page
		// refreshes with the 123 income.
		menu.findViewById(R.id.home_in).performClick();
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		InView in = Robolectric.buildActivity(InView.class, started.intent).setup().get();
		((EditText) in.findViewById(R.id.iMoney)).setText("123");
		in.findViewById(R.id.btnSave).performClick();
		shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(in).getResultIntent());
		assertEquals("支出 $ 0    收入 $ 123", ((TextView) menu.findViewById(R.id.home_today_money)).getText().toString());
		// No English database file is created, so the form and the home page both used the zh one.
		assertFalse(app.getDatabasePath("valneria_ex2_db_en").exists());
	}

	@Test
	public void firstLaunchShowsTutorialOnce() {
		// With empty preferences, MainMenu starts FirstUsePager with request code 9999.
		MainMenu menu = launch().get();
		IntentForResult tutorial = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(FirstUsePager.class.getName(), tutorial.intent.getComponent().getClassName());
		assertEquals(9999, tutorial.requestCode);
		// the tutorial never sets a result
		shadowOf(menu).receiveResult(tutorial.intent, Activity.RESULT_CANCELED, null);
		// Even a canceled result sets Pref_FirstUse to 1, so the next launch starts nothing for a
		// result.
		assertEquals(1, sp.getInt("Pref_FirstUse", 0));
		assertNull(shadowOf(launch().get()).getNextStartedActivityForResult());
	}

	@Test
	public void oldDatabasePrompt() throws Exception {
		// Two expenses of 70 and 30, dated today, are written through the old helper. The copy
		// should therefore report two rows, and the home page a total of 100.
		DBHelperOld old = new DBHelperOld(app);
		old.insertOut("70", main.getDate(0, 0), "1", "1", "1", "", "1", main.getDate(1), "", "", "", "0");
		old.insertOut("30", main.getDate(0, 0), "1", "1", "1", "", "1", main.getDate(1), "", "", "", "0");
		// Pref_Database_Remind is left unset, which lets the prompt appear.
		sp.edit().putInt("Pref_FirstUse", 1).putString("keyLang", "en").commit();

		// Next: asked again at the next launch
		launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_db_copyto_msg), shadowOf(prompt).getMessage().toString());
		// The neutral button stores 0 in Pref_Database_Remind.
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, sp.getInt("Pref_Database_Remind", -1));

		// OK: the copy, then both counts
		MainMenu menu = launch().get();
		// A new prompt dialog shows the reminder was still on.
		assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog counts = null;
		// The copy runs on a worker thread. The loop polls up to 200 times at 50 ms (about 10 s),
		// idling the main looper, until a dialog titled db_recover_success appears.
		for (int i = 0; i < 200 && counts == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (app.getString(R.string.db_recover_success).equals(String.valueOf(shadowOf(d).getTitle())))
				counts = d;
		}
		// The message carries both counts as strings, and the two rows are now in rec_table of the
		// current database.
		assertEquals(app.getString(R.string.db_recover_remind, "2", "2"), shadowOf(counts).getMessage().toString());
		assertEquals(2, new DBHelper(app).select("rec_table").getCount());
		assertEquals(app.getString(R.string.main_restoreok), ShadowToast.getTextOfLatestToast());
		// the pages are rebuilt on the copied data
		assertTrue(((TextView) menu.findViewById(R.id.home_today_money)).getText().toString().contains("100"));
		// results reach the rebuilt pages the pager shows (issue 17, find 6)
		new DBHelper(app).insertOut("40", main.getDate(0, 0), "1", "1", "1", "", "1", main.getDate(1), "", "", "", "", "0", "1");
		// Request code 1001 with RESULT_OK makes MainMenu refresh the rebuilt pages, so today's
		// total rises from 100 to 140.
		menu.startActivityForResult(new Intent(menu, OutView.class), 1001);
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertTrue(((TextView) menu.findViewById(R.id.home_today_money)).getText().toString().contains("140"));
		// The reminder stays 0 until the counts dialog is closed with OK, which sets it to 1.
		// After that, the next launch shows no new dialog.
		assertEquals(0, sp.getInt("Pref_Database_Remind", -1));
		counts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, sp.getInt("Pref_Database_Remind", -1));
		launch();
		assertSame(counts, ShadowAlertDialog.getLatestAlertDialog());

		// Cancel: never asked again, a hint where to copy later
		sp.edit().putInt("Pref_Database_Remind", 0).commit();
		// Resetting the reminder to 0 brings the prompt back. Negative sets it to 1 and shows
		// msg_db_copyto_setting, and a later launch adds no dialog.
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, sp.getInt("Pref_Database_Remind", -1));
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_db_copyto_setting), shadowOf(hint).getMessage().toString());
		launch();
		assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Issue 17, find 18: a table copy that throws is reported, and the wait dialog closes. */
	@Test
	public void oldDatabaseCopyFailureIsReported() throws Exception {
		DBHelperOld old = new DBHelperOld(app);
		// The text "x" in accsort of the old account table is the bad data this test relies on for
		// a failing copy.
		old.update("acc_table", 1, "accsort", "x");
		sp.edit().putInt("Pref_FirstUse", 1).putString("keyLang", "en").commit();
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This polls the main looper for up to about 10 s until the main_restoreerr toast arrives.
		for (int i = 0; i < 200 && !app.getString(R.string.main_restoreerr).equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(R.string.main_restoreerr), ShadowToast.getTextOfLatestToast());
		// The latest dialog is the wait dialog, and it must be hidden after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Issue 17, find 33: after a rotation, a child screen's OK result refreshes the page shown. */
	@Test
	public void resultAfterRecreationReachesShownPage() {
		settled().commit();
		ActivityController<MainMenu> controller = launch();
		// recreate() rebuilds MainMenu as a rotation would, and get() then returns the new
		// instance. Its pages must still receive the 1001 result and show the 40 just inserted.
		controller.recreate();
		MainMenu menu = controller.get();
		new DBHelper(app).insertOut("40", main.getDate(0, 0), "1", "1", "1", "", "1", main.getDate(1), "", "", "", "", "0", "1");
		menu.startActivityForResult(new Intent(menu, OutView.class), 1001);
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertTrue(((TextView) menu.findViewById(R.id.home_today_money)).getText().toString().contains("40"));
	}
}
