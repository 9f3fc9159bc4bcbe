/*
 * Drives MainMenu's home page with records inserted through DBHelper. The tests cover the today
 * and month totals, and how transfers, a second account, the currency sign and other months affect
 * them. They also check the screen and extras each entry starts, and that returning from a
 * transfer screen leaves the menu running. Totals are read after setup and again after a RESULT_OK
 * is handed back, since that reply is what reloads them.
 */
package valneria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lib.cwmoneyex.CalendarView;
import com.lib.cwmoneyex.InView;
import com.lib.cwmoneyex.MainMenu;
import com.lib.cwmoneyex.OutView;
import com.lib.cwmoneyex.PrefView;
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

import valneria.lib.DBHelper;

/** Job 5: the home page, page 0 of MainMenu. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	/** Tutorial and old-database prompt settled, English as the tests read it. */
	private SharedPreferences.Editor settled() {
		return sp.edit().putInt("Pref_FirstUse", 1).putInt("Pref_Database_Remind", 1).putString("keyLang", "en");
	}
	private final DBHelper db = new DBHelper(app);

	private void out(String money, String date, String acc, String trans) {
		// trans "1" marks a transfer, and acc picks the account.
		db.insertOut(money, date, "1", "1", acc, "", "1", main.getDate(1), "", "", "", "", trans, "1");
	}

	private void in(String money, String date, String acc, String trans) {
		db.insertIn(money, date, "1", "1", acc, "", "1", main.getDate(1), "", "", "", "", trans, "1");
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void totalsOfTodayAndMonth() {
		String today = main.getDate(0, 0);
		// A second date of the month: getMonth(2)'s, or getMonth(3)'s when today is that date.
		String otherDay = today.equals(main.getMonth(2)) ? main.getMonth(3) : main.getMonth(2);
		int usd = (int) db.insertAcc("USD", "30", "", "1");
		db.update("acc_table", 2, "accrate", "0");
		// Today has 100 and 2 spent, 50 earned, and a 30 transfer each way. otherDay has 40 spent,
		// and a month back has 999.
		out("100", today, "1", "0");
		out("2", today, "" + usd, "0");
		in("50", today, "2", "0");
		out("30", today, "1", "1");
		in("30", today, "2", "1");
		out("40", otherDay, "1", "0");
		out("999", main.getMonth(2, -1), "1", "0");
		settled().putBoolean("keyTrans", true).commit();

		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertEquals("Today " + today, text(menu, R.id.home_today));
		// With keyTrans on, transfers are left out. 160 is 100 plus 60 for the 2 on the usd
		// account, and income is 50.
		assertEquals("Expense $ 160    Income $ 50", text(menu, R.id.home_today_money));
		// The month adds otherDay's 40 to reach 200. The 999 dated a month back never counts.
		assertEquals("Expense $ 200    Income $ 50", text(menu, R.id.home_month_money));

		// a saved record (OutView returns OK) updates the totals
		menu.findViewById(R.id.home_out).performClick();
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		// Written while OutView counts as open, so only the reload on the result picks it up: 160
		// plus 10 gives 170.
		out("10", today, "1", "0");
		shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		assertEquals("Expense $ 170    Income $ 50", text(menu, R.id.home_today_money));

		// settings changed in PrefView are read again when it returns, without the password
		menu.findViewById(R.id.home_pref).performClick();
		started = shadowOf(menu).getNextStartedActivityForResult();
		sp.edit().putBoolean("keyTrans", false).putString("keySign", "NT").putString("keyPWD", "1").commit();
		shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		// With keyTrans now off, transfers count. 170 plus 30 spent gives 200, and 50 plus 30
		// earned gives 80, shown with the NT sign.
		assertEquals("Expense NT 200    Income NT 80", text(menu, R.id.home_today_money));
		assertEquals(null, shadowOf(menu).getNextStartedActivityForResult());
	}

	private Bundle open(Activity menu, int id, Class<?> screen, int requestCode) {
		menu.findViewById(id).performClick();
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// Here the request code is compared whole.
		assertEquals(requestCode, started.requestCode);
		return started.intent.getExtras();
	}

	@Test
	public void entriesOpenTheirScreens() {
		settled().commit();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		String today = main.getDate(0, 0);
		assertEquals("1001", open(menu, R.id.home_out, OutView.class, 1001).getString("kind"));
		assertEquals("1002", open(menu, R.id.home_in, InView.class, 1002).getString("kind"));
		open(menu, R.id.home_trans, TransView.class, 3001);
		open(menu, R.id.home_pref, PrefView.class, 7001);

		Bundle day = open(menu, R.id.home_rec_day, RecView.class, 2001);
		// Day records: mode 1001 from today to today, with dateAdd 0 and wedget 1.
		assertEquals("1001 " + today + " " + today + " 0 1", day.getInt("mode") + " " + day.getString("startDate")
				+ " " + day.getString("endDate") + " " + day.getInt("dateAdd") + " " + day.getInt("wedget"));
		Bundle month = open(menu, R.id.home_rec_month, RecView.class, 2001);
		// Month records: mode 1003 over getMonth(2) to getMonth(3).
		assertEquals("1003 " + main.getMonth(2) + " " + main.getMonth(3) + " 0 1", month.getInt("mode") + " "
				+ month.getString("startDate") + " " + month.getString("endDate") + " " + month.getInt("dateAdd")
				+ " " + month.getInt("wedget"));
		Bundle cal = open(menu, R.id.home_calendar, CalendarView.class, 1004);
		// CalendarView gets kind -1, today as curDate, the month range, and add 0.
		assertEquals("-1 " + today + " " + main.getMonth(2) + " " + main.getMonth(3) + " 0", cal.getString("kind")
				+ " " + cal.getString("curDate") + " " + cal.getString("startDate") + " " + cal.getString("endDate")
				+ " " + cal.getInt("add"));
	}

	@Test
	public void homePageStaysAfterATransfer() {
		settled().commit();
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
		menu.get().findViewById(R.id.home_trans).performClick();
		// The menu is paused and stopped, as when TransView covers it.
		menu.pause().stop();
		// TransView is built from the intent the menu started, then cancelled.
		Robolectric.buildActivity(TransView.class, shadowOf(menu.get()).getNextStartedActivityForResult().intent)
				.setup().get().findViewById(R.id.btnCancel_trans).performClick();
		menu.restart().start().resume();
		// Once the menu is back in front it must not be finishing.
		assertFalse(menu.get().isFinishing());
	}
}
