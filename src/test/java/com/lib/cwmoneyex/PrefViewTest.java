/*
 * Robolectric tests of PrefView, the settings screen, started with a bare intent and driven
 * through its preference list as a user would. tap finds an entry by key in the list adapter and
 * clicks it. press and choose click dialog buttons or list items, then idle the main looper so
 * their handlers run. back leaves through the Back key and checks the OK result. The tests then
 * call main.Init to show which stored changes the rest of the app reads. Because main keeps those
 * settings in static fields, resetSettings clears the stored preferences and runs main.Init again
 * after every test.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import valneria.fragment.FirstUsePager;
import valneria.lib.DBHelper;
import valneria.lib.DBHelperOld;
import valneria.lib.Utils;

/** PrefView as the home page starts it (request 7001, no extras). */
@RunWith(RobolectricTestRunner.class)
public class PrefViewTest {

	/**
	 * Setup brings the activity to resumed, so the preference list's adapter is filled before tap
	 * searches it.
	 */
	private PrefView start() {
		return Robolectric.buildActivity(PrefView.class,
				new Intent(RuntimeEnvironment.getApplication(), PrefView.class)).setup().get();
	}

	/** Taps the entry with this key in the settings list, as a user does. */
	@SuppressWarnings("deprecation")
	private static void tap(PrefView act, String key) {
		// Entries are found by key, not by position, so their order can change without breaking
		// tests. A missing key fails with its name.
		ListView list = act.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// No row view is passed; the click is given by position alone.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + key);
	}

	private static void press(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		// Idling the main looper runs the button's click handler and anything it posts before the
		// next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Picks value in the list's dialog. The dialog closes itself through its window's view, so that
	 * view is attached first (a frame) and the close runs after the tap.
	 */
	private static void choose(ListPreference list, String value) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf((AlertDialog) list.getDialog()).clickOnItem(list.findIndexOfValue(value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(PrefView act) {
		// The Back press must set RESULT_OK at once, and the assert checks it right after the key
		// event.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
	}

	/** main's settings are static: put them back to the defaults for the next tests. */
	@After
	public void resetSettings() {
		// commit writes synchronously, so the cleared values are stored before main.Init reads
		// them again.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		main.Init(start());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void everyEntryIsThereAndAChangedSignReachesMainInit() {
		PrefView act = start();
		// Each row gives an expected class, then the keys of that type. The loop checks every
		// key's class and counts the keys, and that count must equal the screen's top-level
		// entries, so no entry goes unchecked.
		Object[][] entries = {
				{ListPreference.class, "keyLang", "keyCalendarDisplay", "keyMonthStart", "keyMonthEnd", "keyWSkin", "keyAlertHour"},
				{EditTextPreference.class, "keySign", "keyPWD"},
				{CheckBoxPreference.class, "keyVib", "keyTrans", "keySort", "keyRate", "keyHideBalance", "keyGPS",
						"keyAutocalc", "keyAutoPop", "keyDisplayImage", "keyBackExit", "keyNotify", "keyOutDef"},
				{RingtonePreference.class, "keyRing", "keyOutRing"},
				{Preference.class, "keyAbout", "keyMarket", "keyUsage", "keyEmail", "keyTransDB"}};
		int count = 0;
		for (Object[] group : entries)
			for (int i = 1; i < group.length; i++, count++)
				assertEquals((String) group[i], group[0], act.findPreference((String) group[i]).getClass());
		assertEquals(count, act.getPreferenceScreen().getPreferenceCount());
		// the widgets read these two with defaults "blue" and "24"
		assertEquals("blue|24", ((ListPreference) act.findPreference("keyWSkin")).getValue() + "|"
				+ ((ListPreference) act.findPreference("keyAlertHour")).getValue());

		// opening the screen alone changes nothing main.Init reads
		main.Init(act);
		// The expected values: language zh, sign $, month start and end 0, calendar display 0 and
		// sort true.
		assertEquals("zh|$|0|0|0|true", main.keyLang + "|" + main.keySign + "|" + main.keyMonthStart + "|"
				+ main.keyMonthEnd + "|" + main.keyCalendarDisplay + "|" + main.keySort);

		// The sign is set by typing in its edit dialog and confirming. The month start is set by
		// picking the value "5" in its list, which main.Init later reads as the int 5.
		tap(act, "keySign");
		EditTextPreference sign = (EditTextPreference) act.findPreference("keySign");
		sign.getEditText().setText("NT$");
		press((AlertDialog) sign.getDialog(), DialogInterface.BUTTON_POSITIVE);
		tap(act, "keyMonthStart");
		choose((ListPreference) act.findPreference("keyMonthStart"), "5");
		back(act);
		// The dialogs stored both values, so main.Init after Back sees NT$ and 5.
		main.Init(act);
		assertEquals("NT$", main.keySign);
		assertEquals(5, main.keyMonthStart);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void usageLanguageAboutMarketAndEmail() {
		PrefView act = start();
		// Usage starts FirstUsePager. Running it from that intent and tapping its close button
		// finishes it.
		tap(act, "keyUsage");
		Intent usage = shadowOf(act).getNextStartedActivity();
		assertEquals(FirstUsePager.class.getName(), usage.getComponent().getClassName());
		FirstUsePager pager = Robolectric.buildActivity(FirstUsePager.class, usage).setup().get();
		pager.findViewById(R.id.image_close).performClick();
		assertTrue(pager.isFinishing());

		tap(act, "keyAbout");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.soft_intro), shadowOf(about).getMessage().toString());
		// The About dialog's positive button opens the store page for this package. The market
		// entry opens the same URI with ACTION_VIEW.
		press(about, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.lib.cwmoneyex", shadowOf(act).getNextStartedActivity().getDataString());
		tap(act, "keyMarket");
		Intent market = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.lib.cwmoneyex", market.getAction() + " " + market.getDataString());
		// Email goes through a chooser wrapping an ACTION_SENDTO mailto intent. Its subject starts
		// with the app name, with spaces encoded as %20.
		tap(act, "keyEmail");
		Intent mail = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertTrue(send.getDataString(), send.getDataString().startsWith("mailto:?subject=" + act.getString(R.string.app_name).replace(" ", "%20")));

		// language: the hint, then the choice is used by the next screen
		tap(act, "keyLang");
		// Tapping the language entry first shows the soft_lang hint as a toast, and then its
		// choice dialog is used.
		assertEquals(act.getString(R.string.soft_lang), ShadowToast.getTextOfLatestToast());
		choose((ListPreference) act.findPreference("keyLang"), "zh");
		back(act);
		main.Init(act);
		// The expected title is read from a context set to Traditional Chinese, so the assert
		// holds whatever locale the test runs in. A new PrefView, started after main.Init, must
		// show that title.
		Configuration zh = new Configuration(act.getResources().getConfiguration());
		zh.setLocale(Locale.TRADITIONAL_CHINESE);
		String expected = act.createConfigurationContext(zh).getString(R.string.pref_lang);
		assertEquals(expected, start().findPreference("keyLang").getTitle().toString());
	}

	@Test
	public void copyOldDatabaseAfterTwoConfirmations() throws Exception {
		main.setLang(RuntimeEnvironment.getApplication(), main.keyLang);   // the screens' database files
		// The old database gets one outcome and one income, while the current one already holds an
		// income of 99 before the copy.
		DBHelperOld old = new DBHelperOld(RuntimeEnvironment.getApplication());
		old.insertOut("12", "2013/01/02", "1", "1", "1", "old", "1", "2013/01/02 08:00:00", "", "", "", "0");
		old.insertIn("30", "2013/01/03", "1", "1", "1", "old", "1", "2013/01/03 08:00:00", "", "", "", "0");
		new DBHelper(RuntimeEnvironment.getApplication()).insertIn("99", "2024/01/01", "1", "1", "1", "", "1",
				"2024/01/01 08:00:00", "", "", "", "", "0", "1");
		PrefView act = start();

		tap(act, "keyTransDB");
		// The first prompt is cancelled here; tapping again opens it anew, and the copy only
		// starts after both prompts are confirmed.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);   // first: Cancel
		tap(act, "keyTransDB");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.msg_db_copyto_msg), shadowOf(first).getMessage().toString());
		press(first, DialogInterface.BUTTON_POSITIVE);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.msg_db_copyto_msg2), shadowOf(second).getMessage().toString());
		press(second, DialogInterface.BUTTON_POSITIVE);

		// The finish dialog's message is db_recover_remind_short filled with "2" and "2". The test
		// sleeps between idles, so the copy is expected to finish outside the main looper. The
		// loop polls every 50 ms for at most 600 rounds, about 30 seconds.
		String counts = String.format(act.getString(R.string.db_recover_remind_short), "2", "2");
		AlertDialog done = null;
		for (int i = 0; i < 600 && done == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && counts.equals(String.valueOf(shadowOf(d).getMessage()))) done = d;
		}
		assertNotNull("counts dialog", done);
		// A restoreok toast comes with that dialog. Pref_Database_Remind stays 0 until the
		// dialog's OK is pressed, then becomes 1.
		assertEquals(act.getString(R.string.main_restoreok), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Utils.getIntSet(act, "Pref_Database_Remind", 0));
		press(done, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, Utils.getIntSet(act, "Pref_Database_Remind", 0));
	}
}
