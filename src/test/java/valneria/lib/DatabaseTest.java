/*
 * Robolectric tests, run under the zh-rTW locale, that build the app's SQLite databases through
 * DBHelper and check them by running raw SQL and comparing values joined with '|'. They cover the
 * seeded rows, the write helpers, the copy from the old database through MainMenu.transOldDB, and
 * the DBHelper_EX copies to and from iOS and EX files. Every test opens its helpers on the one
 * application context. The migration test must wait for its callback and drain the main looper
 * before it reads anything back.
 */
package valneria.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.lib.cwmoneyex.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** DBHelper, DBHelperOld (through MainMenu.transOldDB) and DBHelper_EX's copy calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class DatabaseTest {
	/**
	 * Robolectric's application context. Every DBHelper, DBHelperOld and DBHelper_EX in these
	 * tests is opened on it.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The first value of the first row of sql, or null. */
	private static String one(SQLiteDatabase db, String sql, String... args) {
		// args are bound to the ? placeholders, so ids are passed as strings such as "" + out.
		Cursor c = db.rawQuery(sql, args);
		// An empty result gives null rather than an exception, so an assertEquals against a
		// missing row fails with null as the actual value.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/**
	 * The table name is pasted into the SQL, so only the fixed names used in these tests are
	 * passed here.
	 */
	private static String count(SQLiteDatabase db, String table) {
		return one(db, "select count(*) from " + table);
	}

	/**
	 * Row counts of seven tables in a fixed order, separated by spaces, with the trailing space
	 * trimmed. For example "10 41 6 5 2 7 0" means 10 kinds, 41 sub-kinds, 6 accounts, 5 items, 2
	 * income kinds, 7 income sub-kinds and no records.
	 */
	private static String counts(SQLiteDatabase db) {
		String s = "";
		for (String t : new String[] { "kind_table", "kinds_table", "acc_table", "item_table",
				"in_kind_table", "in_kinds_table", "rec_table" })
			s += count(db, t) + " ";
		return s.trim();
	}

	@Test
	public void newDatabaseSeedsChineseAndEnglishRows() {
		SQLiteDatabase db = new DBHelper(ctx).DB();
		// The zh-rTW seed is expected to have 6 accounts. The en seed at the later check expects
		// 5, and the other counts match.
		assertEquals("10 41 6 5 2 7 0", counts(db));
		assertEquals("食品酒水|k1", one(db, "select kindtext||'|'||pic from kind_table where _id=1"));
		assertEquals("3", one(db, "select kindid from kinds_table where kindstext='汽機車加油費'"));
		assertEquals("現金(人民幣)|4.4|m2|0|0", one(db,
				"select acctext||'|'||accrate||'|'||accpic||'|'||accmoney||'|'||accinit from acc_table where _id=2"));
		assertEquals("百貨周年慶", one(db, "select itemtext from item_table where _id=5"));
		assertEquals("其他收入|i2", one(db, "select kindtext||'|'||pic from in_kind_table where _id=2"));

		// The locale switch lasts for the rest of this test. The helper built next is expected to
		// hold English texts.
		RuntimeEnvironment.setQualifiers("en");
		db = new DBHelper(ctx).DB();
		assertEquals("10 41 5 5 2 7 0", counts(db));
		assertEquals("Others", one(db, "select kindtext from kind_table where _id=10"));
		assertEquals("Value Card(MRT)|m5", one(db, "select acctext||'|'||accpic from acc_table where _id=5"));
		assertEquals("Shopping", one(db, "select itemtext from item_table where _id=5"));
		assertEquals("2", one(db, "select kindid from in_kinds_table where kindstext='Investment Income'"));
	}

	@Test
	public void writeHelpersStoreWhatTheySay() {
		DBHelper MDB = new DBHelper(ctx);
		// The 14 string arguments run from money and date through kinds, remark, create time,
		// photo, invoice, GPS and address, then the transfer mark and the rate. The assertion
		// below reads back the ones that are stored unchanged.
		long out = MDB.insertOut("120", "2013/05/01", "1", "2", "3", "lunch", "1", "2013/05/01 12:00:00",
				"p.png", "AB12345678", "25.0,121.5", "Taipei", "0", "30");
		long in = MDB.insertIn("900", "2013/05/02", "1", "1", "1", "pay", "1", "2013/05/02 09:00:00",
				"", "", "", "", "1", "1");
		SQLiteDatabase db = MDB.DB();
		assertEquals("1|2013/05/01|3|p.png|AB12345678|25.0,121.5|Taipei|0|30", one(db,
				"select i_type||'|'||i_date||'|'||i_account||'|'||i_photo||'|'||i_invoice||'|'||i_gps"
						+ "||'|'||i_rev3||'|'||i_rev1||'|'||i_rate from rec_table where _id=?", "" + out));
		assertEquals("2|900|1", one(db, "select i_type||'|'||i_money||'|'||i_rev1 from rec_table where _id=?", "" + in));

		// updateOut rewrites the record but keeps the transfer mark
		MDB.updateOut("" + out, "150", "2013/05/03", "2", "6", "1", "dinner", "2", "2013/05/01 12:00:00",
				"", "", "", "", "1");
		db = MDB.DB();
		// The last argument of updateOut, "1", is expected as i_rate, while i_rev1 stays 0.
		assertEquals("1|150|2013/05/03|dinner|0|1", one(db, "select i_type||'|'||i_money||'|'||i_date||'|'||i_remark"
				+ "||'|'||i_rev1||'|'||i_rate from rec_table where _id=?", "" + out));

		// insertAcc: a rate reading as 0 becomes "1" and a bare icon number gets its "m"
		long a1 = MDB.insertAcc("wallet", "", "note", "3");
		long a2 = MDB.insertAcc("yen", "0.27", "", "m4");
		db = MDB.DB();
		assertEquals("wallet|1|note|m3|0|0", one(db, "select acctext||'|'||accrate||'|'||accnote||'|'||accpic"
				+ "||'|'||accmoney||'|'||accinit from acc_table where _id=?", "" + a1));
		assertEquals("0.27|m4", one(db, "select accrate||'|'||accpic from acc_table where _id=?", "" + a2));
		// The rate "abc" does not read as a number and is expected to be stored as 1, the same as
		// the empty rate on the wallet.
		MDB.updateAcc("" + a2, "euro", "abc", "n", "m2");
		MDB.update("acc_table", (int) a2, "accMoney", "55");
		db = MDB.DB();
		assertEquals("euro|1|m2|55", one(db, "select acctext||'|'||accrate||'|'||accpic||'|'||accmoney"
				+ " from acc_table where _id=?", "" + a2));

		long k = MDB.insertKind("pets", "k12");
		MDB.insertKinds((int) k, "food");
		MDB.insertKindIn("gifts", "i3");
		MDB.insertKindsIn(3, "red packet");
		MDB.insertItem("trip");
		MDB.delete("rec_table", (int) in);
		db = MDB.DB();
		// Worked count: one kind, one sub-kind, one item, one income kind and one income sub-kind
		// are added. Accounts go from 6 to 8, and records from 2 to 1 after the delete.
		assertEquals("11 42 8 6 3 8 1", counts(db));
		assertEquals("pets|k12|0", one(db, "select kindtext||'|'||pic||'|'||premoney from kind_table where _id=?", "" + k));
		assertEquals("food", one(db, "select kindstext from kinds_table where kindid=?", "" + k));
	}

	/** MainMenu.transOldDB: the old file is created and seeded, then its seven tables are copied. */
	@Test
	public void oldDatabaseIsCopiedIntoTheNewOne() throws Exception {
		// The old helper takes 12 arguments per record, two fewer than DBHelper.insertOut.
		DBHelperOld old = new DBHelperOld(ctx);
		old.insertOut("100", "2013/05/01", "1", "2", "3", "lunch", "1", "2013/05/01 12:00:00", "", "", "", "0");
		old.insertIn("900", "2013/05/02", "1", "1", "1", "pay", "1", "2013/05/02 09:00:00", "", "", "25.0,121.5", "0");
		old.update("acc_table", 2, "accsort", "4");
		old.update("item_table", 3, "itemsort", "7");
		// The old file is closed before transOldDB opens it.
		old.close();
		// This item should not survive. The expected item list below has only the five seeded
		// texts, so the copy replaces item_table instead of appending to it.
		new DBHelper(ctx).insertItem("dropped");

		// transOldDB needs a live Activity, so a minimal one is built and set up.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final CountDownLatch done = new CountDownLatch(1);
		MainMenu.transOldDB(act, new MainMenu.ITransDB() {
			public void done(boolean isSuccess, DBHelperOld MDB_OLD, DBHelper MDB) {
				done.countDown();
			}
		});
		// Fails if the callback does not arrive within 20 seconds.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Runs whatever is still queued on the main looper so the copy is finished before the new
		// database is read.
		shadowOf(Looper.getMainLooper()).idle();

		SQLiteDatabase db = new DBHelper(ctx).DB();
		assertEquals("10 41 7 5 2 7 2", counts(db));
		// the seeded items keep their own texts
		assertEquals("無特別專案,出差,結婚籌備,出國旅遊,百貨周年慶",
				one(db, "select group_concat(itemtext) from (select itemtext from item_table order by _id)"));
		// The old itemsort value 7 is expected in the new rev1 column.
		assertEquals("7", one(db, "select rev1 from item_table where _id=3"));
		assertEquals("悠遊卡|m5|0", one(db, "select acctext||'|'||accpic||'|'||accsort from acc_table where _id=6"));
		assertEquals("4", one(db, "select accsort from acc_table where _id=2"));
		assertEquals("0|1|k3", one(db, "select premoney||'|'||rate||'|'||pic from kind_table where _id=3"));
		assertEquals("3|0", one(db, "select kindid||'|'||sort from kinds_table where kindstext='汽機車加油費'"));
		// records: empty GPS becomes 0,0, rev3 moves to i_rev3 and the rate comes from the account
		assertEquals("1|100|0,0||0|30", one(db, "select i_type||'|'||i_money||'|'||i_gps||'|'||i_rev2||'|'||i_rev3"
				+ "||'|'||i_rate from rec_table where _id=1"));
		assertEquals("2|25.0,121.5|1", one(db, "select i_type||'|'||i_gps||'|'||i_rate from rec_table where _id=2"));
	}

	/**
	 * Converts a local wall-clock time to epoch seconds. The month is 1-based here and shifted to
	 * GregorianCalendar's 0-based month. The default time zone is used, so the expected values
	 * follow the zone of the test JVM.
	 */
	private static long local(int y, int m, int d, int h, int min, int s) {
		return new GregorianCalendar(y, m - 1, d, h, min, s).getTimeInMillis() / 1000;
	}

	@Test
	public void iosCopyTurnsDatesIntoSecondsAndBack() {
		DBHelper MDB = new DBHelper(ctx);
		MDB.insertOut("50", "2013/05/01", "1", "1", "1", "r", "1", "2013/05/01 08:30:00", "", "", "", "", "0", "30");
		// Kind "0" marks this row as a transfer. Its rate argument is empty.
		MDB.insertOut("20", "2013/12/31", "0", "0", "2", "t", "1", "2013/12/31 23:59:59", "", "", "", "", "1", "");
		DBHelper_EX ios = new DBHelper_EX(ctx, "ios_test.db");
		ios.CopyToIOS(ctx, MDB, ios, "rec_table");

		SQLiteDatabase db = ios.DB();
		// i_date becomes the seconds at local midnight of that day, and i_create the seconds of
		// the full timestamp, for example local(2013, 5, 1, 8, 30, 0).
		assertEquals(local(2013, 5, 1, 0, 0, 0) + "|" + local(2013, 5, 1, 8, 30, 0) + "|0,0|30",
				one(db, "select i_date||'|'||i_create||'|'||i_gps||'|'||i_rate from rec_table where _id=1"));
		// a transfer row (kind 0) leaves rate and GPS to the table defaults
		assertEquals(local(2013, 12, 31, 0, 0, 0) + "|" + local(2013, 12, 31, 23, 59, 59) + "||1",
				one(db, "select i_date||'|'||i_create||'|'||i_gps||'|'||i_rate from rec_table where _id=2"));

		// The tables are emptied first, so the rows read at _id 1 and 2 come back from the iOS
		// copy.
		MDB.DropAll(MDB.DB());
		ios.CopyFromIOS(ctx, ios, MDB, "rec_table");
		db = MDB.DB();
		// The create time comes back as the date only, 2013/05/01, without 08:30:00.
		assertEquals("2013/05/01|2013/05/01|50|1", one(db,
				"select i_date||'|'||i_create||'|'||i_money||'|'||i_type from rec_table where _id=1"));
		assertEquals("2013/12/31|0", one(db, "select i_date||'|'||i_kind from rec_table where _id=2"));
	}

	@Test
	public void exCopyMapsIconsSortsAndRates() {
		DBHelper MDB = new DBHelper(ctx);
		// Blanking these icons checks the defaults k99 and i99 below.
		MDB.update("kind_table", 2, "pic", "");
		MDB.update("in_kind_table", 1, "pic", "");
		// The empty accsort of account 3 is expected as 0 in the EX copy.
		MDB.update("acc_table", 3, "accsort", "");
		DBHelper_EX ex = new DBHelper_EX(ctx, "ex_test.db");
		for (String t : new String[] { "kind_table", "kinds_table", "in_kind_table", "acc_table", "item_table" })
			ex.CopyTo(MDB, ex, t);
		SQLiteDatabase db = ex.DB();
		assertEquals("k99|i99", one(db, "select a.pic||'|'||b.pic from kind_table a, in_kind_table b where a._id=2 and b._id=1"));
		assertEquals("k1|1|0", one(db, "select pic||'|'||rate||'|'||sort from kind_table where _id=1"));
		assertEquals("30|m1|0", one(db, "select accrate||'|'||accpic||'|'||accsort from acc_table where _id=3"));
		// Expected counts: 5 items, 41 sub-kinds, 2 income kinds and 6 accounts, matching the
		// zh-rTW seed copied over.
		assertEquals("5 41 2 6", count(db, "item_table") + " " + count(db, "kinds_table") + " "
				+ count(db, "in_kind_table") + " " + count(db, "acc_table"));

		// back from an EX file: bare icon numbers get their "m", empty kind icons the defaults
		ex.insertAcc("old card", "", "", "3");
		ex.insertKind("misc");
		ex.insertKindIn("found");
		MDB.DropAll(MDB.DB());
		for (String t : new String[] { "kind_table", "in_kind_table", "acc_table" })
			ex.CopyFromAndroidOld(ctx, ex, MDB, t);
		db = MDB.DB();
		// The EX file held the 6 seeded accounts, so the new one is expected at _id 7, with its
		// bare icon "3" read back as m3 and its empty rate as 1.
		assertEquals("old card|m3|1", one(db, "select acctext||'|'||accpic||'|'||accrate from acc_table where _id=7"));
		assertEquals("m2", one(db, "select accpic from acc_table where _id=2"));
		assertEquals("misc|k99", one(db, "select kindtext||'|'||pic from kind_table where _id=11"));
		assertEquals("found|i99", one(db, "select kindtext||'|'||pic from in_kind_table where _id=3"));
	}
}
