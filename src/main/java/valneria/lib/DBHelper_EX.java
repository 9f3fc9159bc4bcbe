/*
 * Creates and maintains a SQLite database of money records, categories with subcategories,
 * accounts and tags, and copies whole tables between it and a DBHelper database. CreateAll builds
 * the tables. onCreate reaches it directly, and DropAll and onUpgrade reach it after dropping
 * every table. The single-row insert, update and delete methods each open the writable database,
 * change rows and close it again. select and DB instead keep their handle in commdb for closedb.
 * Each copy method walks every row of one source table, renames columns or fills defaults per
 * table, inserts row by row into the other database, then closes its DBHelper argument.
 */
package valneria.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;
import android.util.Log;

import com.lib.cwmoneyex.main;

import java.sql.Date;

public class DBHelper_EX extends SQLiteOpenHelper {

	/**
	 * Version handed to SQLiteOpenHelper; raising it sends an existing file through onUpgrade,
	 * which drops and recreates all seven tables and discards their rows.
	 */
	public final static int DATABASE_VERSION = 10009;

	public final static String KIND_TABLE = "kind_table"; // 類別資料表
	public final static String KINDS_TABLE = "kinds_table"; // 子類別資料表
	public final static String ACC_TABLE = "acc_table"; // 帳戶 (轉帳)
	public final static String REC_TABLE = "rec_table";
	public final static String IN_KIND_TABLE = "in_kind_table"; // 收入類別
	public final static String IN_KINDS_TABLE = "in_kinds_table"; // 收入子類別
	public final static String ITEM_TABLE = "item_table"; // 標籤

	public final static String FIELD_money = "i_money";
	public final static String FIELD_date = "i_date";
	public final static String FIELD_kind = "i_kind"; // 類別
	public final static String FIELD_kinds = "i_kinds"; // 子類別kinds_table
	public final static String FIELD_account = "i_account";
	public final static String FIELD_remark = "i_remark"; // 備註記事
	public final static String FIELD_item = "i_item"; // 標籤設定
	public final static String FIELD_create = "i_create"; // 實際記帳日
	public final static String FIELD_type = "i_type"; // 1支出 2收入
	public final static String FIELD_photo = "i_photo"; // 圖片
	public final static String FIELD_invoice = "i_invoice"; // 支出
	public final static String FIELD_gps = "i_gps";
	public final static String FIELD_rev1 = "i_rev1";
	public final static String FIELD_rev2 = "i_rev2"; // 預留欄位
	public final static String FIELD_id = "_id";
	/**
	 * Static and reassigned by every constructor call, so with two helpers alive it holds the name
	 * given to the most recently built one, not necessarily this instance's file.
	 */
	public static String DATABASE_NAME = "valneria_db";
	public Cursor MCur_Item;
	/**
	 * Set by select and DB and closed by closedb; it stays null until one of those two has run on
	 * this instance.
	 */
	private SQLiteDatabase commdb;

	/**
	 * Instantiates a new DBHelper_EX
	 * 
	 * @param context
	 */
	// #region constructor
	public DBHelper_EX(Context context, String DBName) {
		super(context, DBName, null, DATABASE_VERSION);
		DATABASE_NAME = DBName;
	}

	// #endregion

	// #region onCreate
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Reached when SQLiteOpenHelper first creates the file, and again from DropAll and
		// onUpgrade after their drops.
		CreateAll(db);
	}

	// #endregion

	public void CopyTo(DBHelper MDB, DBHelper_EX MDB_EX, String TableName) {
		// Copies every column of every source row, _id included, as strings, so copied rows keep
		// their source ids; the rows are written through MDB_EX's handle into the table of the
		// same name.
		Cursor MCur = MDB.select(TableName);
		SQLiteDatabase db = MDB_EX.DB();
		// An empty source table skips the loop, but the cursor and MDB are still closed below.
		if (MCur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < MCur.getColumnCount(); i++) {
					String Value = MCur.getString(i);
					cv.put(MCur.getColumnName(i), Value);
				}
				// item_table built by CreateAll has no itemsort column, so its value moves into
				// rev1.
				if (TableName.equalsIgnoreCase(ITEM_TABLE)) {
					if (cv.containsKey("itemsort")) {
						String value = cv.getAsString("itemsort");
						cv.remove("itemsort");
						cv.put("rev1", value);
					}

				} else if (TableName.equalsIgnoreCase(ACC_TABLE)) {
					if (cv.getAsString("accpic") != null) {
						String value = cv.getAsString("accpic");
						cv.remove("accpic");
						// Any value already containing "m" is kept; otherwise it is prefixed, e.g.
						// "3" becomes "m3". A missing column or a null value becomes "m1".
						if (value.indexOf("m") >= 0) {
							cv.put("accpic", value);
						} else {
							cv.put("accpic", "m" + value);
						}
					} else {
						cv.put("accpic", "m1");
					}

					if (cv.containsKey("accsort")) {
						String value = cv.getAsString("accsort");
						cv.remove("accsort");
						// Empty or null sorts become 0. A non-numeric value makes Integer.parseInt
						// throw NumberFormatException, which ends the copy.
						cv.put("accsort",
								(Utils.IsNullOrEmpty(value) ? 0 : Integer
										.parseInt(value)));
					} else {
						cv.put("accsort", 0);
					}

				} else if (TableName.equalsIgnoreCase(KIND_TABLE) || TableName.equalsIgnoreCase(KINDS_TABLE) || TableName.equalsIgnoreCase(IN_KIND_TABLE) || TableName.equalsIgnoreCase(IN_KINDS_TABLE)) {
					// Applies to all four category tables: an empty premoney becomes "0", a
					// missing one 0, and rate is then forced to "1" whatever the source held.
					if (cv.containsKey("premoney")) {
						String value = cv.getAsString("premoney");
						cv.remove("premoney");
						if (Utils.IsNullOrEmpty(value)) {
							value = "0";
						}
						cv.put("premoney", value);
					} else {
						cv.put("premoney", 0);
					}

					cv.put("rate", "1");

					// getAsInteger on a string that does not parse as an integer returns null, so
					// such a sort is stored as NULL rather than 0.
					if (cv.containsKey("sort")) {
						cv.put("sort", (Utils.IsNullOrEmpty(cv
								.getAsString("sort")) ? 0 : cv
								.getAsInteger("sort")));
					} else {
						cv.put("sort", 0);
					}

					// Only kind_table and in_kind_table get a picture default ("k99" and "i99"
					// respectively) for an empty or missing pic; kinds_table and in_kinds_table
					// keep whatever pic they had.
					if (TableName.equalsIgnoreCase(KIND_TABLE)) {
						if (cv.containsKey("pic")) {
							String value = cv.getAsString("pic");
							if (Utils.IsNullOrEmpty(value)) {
								cv.remove("pic");
								cv.put("pic", "k99");
							}
						} else {
							cv.put("pic", "k99");
						}
					}

					if (TableName.equalsIgnoreCase(IN_KIND_TABLE)) {
						if (cv.containsKey("pic")) {
							String value = cv.getAsString("pic");
							if (Utils.IsNullOrEmpty(value)) {
								cv.remove("pic");
								cv.put("pic", "i99");
							}
						} else {
							cv.put("pic", "i99");
						}
					}

				}

				// The insert result is ignored: a row the target rejects, for instance one whose
				// _id already exists there, is dropped and the loop goes on.
				db.insert(TableName, null, cv);

			} while (MCur.moveToNext());
		}

		MCur.close();
		// Closes only the source DBHelper; MDB_EX and its handle stay open.
		MDB.close();

	}

	public void CopyToIOS(Context cnt, DBHelper MDB, DBHelper_EX MDB_EX, String TableName) {
		// Same flow as CopyTo in the other direction, but only rec_table rows are reshaped and
		// counted for progress; other tables are copied column for column.
		Cursor MCur = MDB.select(TableName);
		SQLiteDatabase db = MDB_EX.DB();
		// Nonzero whenever the loop body runs, so the progress division below never divides by
		// zero.
		int nTotal = MCur.getCount();
		int nCount = 0;

		if (MCur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < MCur.getColumnCount(); i++) {
					String Value = MCur.getString(i);
					// columns 2 and 8 are i_date and i_create, stored as seconds
					if (TableName.equalsIgnoreCase(REC_TABLE) && (i == 2 || i == 8)) {
						try {
							if (!Utils.IsNullOrEmpty(Value)) {
								// The number from Utils.getDateTime is divided by 1000, e.g.
								// 1500000000000 becomes "1500000000"; if parsing throws, the
								// original text is kept.
								long time = Utils.getDateTime(Value);
								Value = Long.toString(time / 1000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					cv.put(MCur.getColumnName(i), Value);
				}
				if (TableName.equalsIgnoreCase(REC_TABLE)) {

					// An empty or missing i_gps becomes "0,0", and i_rev2 is normalised the same
					// way to an empty string.
					if (cv.containsKey(FIELD_gps)) {
						String value = cv.getAsString(FIELD_gps);
						cv.remove(FIELD_gps);
						if (Utils.IsNullOrEmpty(value)) {
							value = "0,0";
						}
						cv.put(FIELD_gps, value);
					} else {
						cv.put(FIELD_gps, "0,0");
					}

					if (cv.containsKey(FIELD_rev2)) {
						cv.put(FIELD_rev2, (Utils.IsNullOrEmpty(cv.getAsString(FIELD_rev2)) ? "" : cv.getAsString(FIELD_rev2)));
					} else {
						cv.put(FIELD_rev2, "");
					}

					// rev3 to rev6 are renamed to the i_-prefixed names of CreateAll's rec_table;
					// keys the source lacks stay out, so the target's column defaults apply.
					if (cv.containsKey("rev3")) {
						String value = cv.getAsString("rev3");
						cv.remove("rev3");
						cv.put("i_rev3", value);
					}

					if (cv.containsKey("rev4")) {
						String value = cv.getAsString("rev4");
						cv.remove("rev4");
						cv.put("i_rev4", value);
					}

					if (cv.containsKey("rev5")) {
						String value = cv.getAsString("rev5");
						cv.remove("rev5");
						cv.put("i_rev5", value);
					}

					if (cv.containsKey("rev6")) {
						String value = cv.getAsString("rev6");
						cv.remove("rev6");
						cv.put("i_rev6", value);
					}

					// rev7 becomes i_rate. Otherwise an existing empty i_rate becomes 1 unless
					// i_kind is "0". Rows with i_kind "0" lose both i_rate and the "0,0" i_gps set
					// above, leaving both to the target defaults. i_kind is always dereferenced on
					// this branch, so a null i_kind throws NullPointerException.
					if (cv.containsKey("rev7")) {
						String value = cv.getAsString("rev7");
						cv.remove("rev7");
						cv.put("i_rate", value);
					} else if (cv.containsKey("i_rate")) {
						String kind = cv.getAsString(FIELD_kind);
						if (Utils.IsNullOrEmpty(cv.getAsString("i_rate")) && !kind.equalsIgnoreCase("0")) {
							cv.put("i_rate", 1);
						} else if (kind.equalsIgnoreCase("0")) {
							cv.remove("i_rate");
							cv.remove(FIELD_gps);
						}

					}
					// Percentage of rec_table rows done before this one, e.g. the 51st of 200
					// reports 50*100/200 = 25; the last row reports 99, never 100.
					DialogUtilis.setWaitProgress(cnt, (nCount * 100 / nTotal));
					nCount++;
				}

				db.insert(TableName, null, cv);

			} while (MCur.moveToNext());
		}

		MCur.close();
		MDB.close();

	}

	/**
	 * Copies from a DBHelper_EX database into a DBHelper one, matching columns by position and
	 * naming them after the source's columns.
	 */
	public void CopyFromIOS(Context cnt, DBHelper_EX MDB_EX, DBHelper MDB, String TableName) {
		Cursor MCur = MDB_EX.select(TableName);
		SQLiteDatabase db = MDB.DB();
		Cursor MCurSrc = MDB.select(TableName);
		int maxCol = MCur.getColumnCount();
		// Only the first min(source, target) columns are copied: a 21-column source and a
		// 20-column target copy indexes 0 to 19 and drop the trailing source column, so both
		// schemas must share their leading column order.
		if (MCurSrc.getColumnCount() < MCur.getColumnCount()) {
			maxCol = MCurSrc.getColumnCount();
		}
		// The target cursor is only needed for its column count.
		MCurSrc.close();
		int nTotal = MCur.getCount();
		int nMaxCount = 0;

		if (MCur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();

				for (int i = 0; i < maxCol; i++) {
					String Value = MCur.getString(i);
					// columns 2 and 8 are i_date and i_create, stored as seconds
					if (TableName.equalsIgnoreCase(REC_TABLE) && (i == 2 || i == 8)) {
						// Seconds back to milliseconds, then formatted as "yyyy/MM/dd" text in the
						// device's default time zone, so the time of day is lost.
						long time = MCur.getLong(i) * 1000;
						Value = DateFormat.format("yyyy/MM/dd", new Date(time)).toString();
					}
					cv.put(MCur.getColumnName(i), Value);
				}
				// rec_table rows only drive progress here; acc_table rows get CopyTo's accpic and
				// accsort rewriting, and every other table is inserted unchanged.
				if (TableName.equalsIgnoreCase(REC_TABLE)) {
					DialogUtilis.setWaitProgress(cnt, (nMaxCount * 100 / nTotal));
					nMaxCount++;
				} else if (TableName.equalsIgnoreCase(ACC_TABLE)) {
					if (cv.getAsString("accpic") != null) {
						String value = cv.getAsString("accpic");
						cv.remove("accpic");
						if (value.indexOf("m") >= 0) {
							cv.put("accpic", value);
						} else {
							cv.put("accpic", "m" + value);
						}
					} else {
						cv.put("accpic", "m1");
					}

					if (cv.containsKey("accsort")) {
						String value = cv.getAsString("accsort");
						cv.remove("accsort");
						cv.put("accsort", (Utils.IsNullOrEmpty(value) ? 0 : Integer.parseInt(value)));
					} else {
						cv.put("accsort", 0);
					}

				}

				db.insert(TableName, null, cv);

			} while (MCur.moveToNext());
		}

		MCur.close();
		// Closes the target DBHelper; the source MDB_EX handle remains open.
		MDB.close();

	}

	// #region // on upgrade database
	public void DropAll(SQLiteDatabase db) {

		// The same seven drops are repeated in onUpgrade, so a table added to CreateAll has to be
		// added to both lists to be dropped.
		String sql;

		sql = "DROP TABLE IF EXISTS " + REC_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + KIND_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + KINDS_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + ACC_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + ITEM_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + IN_KIND_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + IN_KINDS_TABLE;
		db.execSQL(sql);

		onCreate(db);
	}

	// #endregion

	// #region onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored: any upgrade wipes every table and rebuilds them
		// empty through CreateAll, with no data carried over.
		String sql;

		sql = "DROP TABLE IF EXISTS " + REC_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + KIND_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + KINDS_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + ACC_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + ITEM_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + IN_KIND_TABLE;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + IN_KINDS_TABLE;
		db.execSQL(sql);

		onCreate(db);

	}

	// #endregion

	// #region CreateAll
	public void CreateAll(SQLiteDatabase db) {
		// One try covers all seven CREATE statements and none uses IF NOT EXISTS, so the first
		// failure, such as an existing table, skips every later table and is only printed.
		try {
			String sql;

			// Column order matters: CopyToIOS and CopyFromIOS treat index 2 (i_date) and index 8
			// (i_create) as dates, and the positional copies read columns by index, so inserting a
			// column earlier shifts them.
			sql = "CREATE TABLE " + REC_TABLE + " (" + "_id INTEGER primary key autoincrement, " + FIELD_money + " text, " + FIELD_date + " datetime, " + FIELD_kind + " Text, " + FIELD_kinds + " Text, " + FIELD_account + " Text, " + FIELD_remark + " Text, " + " " + FIELD_item + " Text, " + FIELD_create + " datetime , " + FIELD_type + " Text, " + FIELD_photo + " Text, " + FIELD_invoice + " Text, " + FIELD_rev1 + " Text, " + FIELD_gps + " Text DEFAULT '', " + FIELD_rev2 + " Text  DEFAULT '', " + "i_rev3 TEXT  DEFAULT '', " + "i_rev4 TEXT  DEFAULT '', " + "i_rev5 TEXT  DEFAULT '', " + "i_rev6 TEXT  DEFAULT '', " + "i_rate TEXT  DEFAULT '1'" + ")";
			db.execSQL(sql);

			// The four category tables share premoney, rate, pic, sort and rev columns;
			// kinds_table and in_kinds_table add kindid and kindstext in place of kindtext.
			sql = "CREATE TABLE " + KIND_TABLE + " (" + "_id INTEGER primary key autoincrement,  " + "kindtext text," + "premoney Integer DEFAULT 0," + "rate text DEFAULT '1'," + "pic text DEFAULT '', " + "sort Integer DEFAULT 0," + "rev1 text DEFAULT '', " + "rev2 text DEFAULT '', " + "rev3 text DEFAULT '')";
			db.execSQL(sql);

			sql = "CREATE TABLE " + KINDS_TABLE + " (" + "_id INTEGER primary key autoincrement,  " + "kindid INTEGER," + "kindstext TEXT," + "premoney Integer DEFAULT 0," + "rate text DEFAULT '1'," + "pic text DEFAULT ''," + "sort Integer DEFAULT 0," + "rev1 text DEFAULT '', " + "rev2 text DEFAULT '', " + "rev3 text DEFAULT '')";
			db.execSQL(sql);

			sql = "CREATE TABLE " + IN_KIND_TABLE + " (" + "_id INTEGER primary key autoincrement,  " + "kindtext text," + "premoney Integer DEFAULT 0," + "rate text  DEFAULT '1'," + "pic text  DEFAULT ''," + "sort Integer  DEFAULT 0," + "rev1 text  DEFAULT '', " + "rev2 text DEFAULT '', " + "rev3 text DEFAULT '')";
			db.execSQL(sql);

			sql = "CREATE TABLE " + IN_KINDS_TABLE + " (" + "_id INTEGER primary key autoincrement,  " + "kindid INTEGER," + "kindstext TEXT," + "premoney Integer DEFAULT 0," + "rate text DEFAULT '1'," + "pic text DEFAULT ''," + "sort Integer DEFAULT 0," + "rev1 text DEFAULT '', " + "rev2 text DEFAULT '', " + "rev3 text DEFAULT '')";
			db.execSQL(sql);

			// accinit defaults to '1' but insertAcc stores 0; accpic has no default and the copy
			// methods fill it with an "m"-prefixed value.
			sql = "CREATE TABLE " + ACC_TABLE + " (" + "_id INTEGER primary key autoincrement,  " + "acctext text," + "accrate TEXT," + "accnote TEXT," + "accmoney TEXT," + "accsort INTEGER DEFAULT 0," + "accpic TEXT," + "accinit TEXT DEFAULT '1'," + "rev1 text DEFAULT '', " + "rev2 text DEFAULT '', " + "rev3 text DEFAULT '')";
			db.execSQL(sql);

			sql = "CREATE TABLE " + ITEM_TABLE + " (" + "_id INTEGER primary key autoincrement,  " + "itemtext text, " + "rev1 text DEFAULT '', " + "rev2 text  DEFAULT '', " + "rev3 text DEFAULT ''" + ")";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// #endregion

	// #region // select talbe name
	public Cursor select(String TABLE_NAME) {

		// Returns all rows and columns in no set order; the caller closes the cursor. The handle
		// is the one SQLiteOpenHelper normally shares with getWritableDatabase, so a later write
		// method here closes it under any open cursor.
		commdb = this.getReadableDatabase();
		Cursor cursor;

		cursor = commdb.query(TABLE_NAME, // a. table
				null, // b. column names
				null, // c. selections
				null, // d. selections args
				null, // e. group by
				null, // f. having
				null); // g. order by

		return cursor;
	}

	// #endregion

	public SQLiteDatabase DB() {
		// The copy methods insert through this handle; SQLiteOpenHelper normally hands out a
		// writable database from getReadableDatabase.
		commdb = this.getReadableDatabase();
		return commdb;
	}

	// #region insert out
	public long insertOut(String money, String dateval, String kind, String kinds, String account, String text, String item, String create, String Photo, String Invoice, String Gps, String Trans) {

		// Builds one rec_table row with i_type "1"; Trans goes into i_rev1, while i_rev2 to i_rev6
		// and i_rate take their column defaults. Returns the new row id, or -1 on failure.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(FIELD_money, money);
		cv.put(FIELD_date, dateval);
		cv.put(FIELD_kind, kind);
		cv.put(FIELD_kinds, kinds);
		cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);
		cv.put(FIELD_item, item);
		cv.put(FIELD_create, create);
		cv.put(FIELD_type, "1");
		cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, Invoice);
		cv.put(FIELD_gps, Gps);
		cv.put(FIELD_rev1, Trans);

		long row = db.insert(REC_TABLE, null, cv);

		// Closing after each write makes the helper reopen the database on the next call, and also
		// closes any handle obtained from select or DB.
		db.close();

		return row;
	}

	// #endregion

	// #region Update out
	public long updateOut(String _ID, String money, String dateval, String kind, String kinds, String account, String text, String item, String create, String Photo, String Invoice, String Gps) {

		// Rewrites the record with the given _id, leaving i_rev1 and the later reserved columns
		// untouched; returns 1 whether or not a row matched.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(FIELD_money, money);
		cv.put(FIELD_date, dateval);
		cv.put(FIELD_kind, kind);
		cv.put(FIELD_kinds, kinds);
		cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);
		cv.put(FIELD_item, item);
		cv.put(FIELD_create, create);
		cv.put(FIELD_type, "1");
		cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, Invoice);
		cv.put(FIELD_gps, Gps);

		String where = FIELD_id + " = ?";
		String[] whereValue = { _ID };

		db.update(REC_TABLE, cv, where, whereValue);

		db.close();
		return 1;
	}

	// #endregion

	// #region Insert In
	public long insertIn(String money, String dateval, String kind, String kinds, String account, String text, String item, String create, String Photo, String InVoice, String Gps, String Trans) {

		// Like insertOut but with i_type "2"; i_invoice is always an empty string, and the InVoice
		// argument is not stored.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(FIELD_money, money);
		cv.put(FIELD_date, dateval);
		cv.put(FIELD_kind, kind);
		cv.put(FIELD_kinds, kinds);
		cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);
		cv.put(FIELD_item, item);
		cv.put(FIELD_create, create);
		cv.put(FIELD_type, "2");
		cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, "");
		cv.put(FIELD_gps, Gps);
		cv.put(FIELD_rev1, Trans);
		long row = db.insert(REC_TABLE, null, cv);

		db.close();
		return row;
	}

	// #endregion

	// #region updateIn

	public long updateIn(String _ID, String money, String dateval, String kind, String kinds, String account, String text, String item, String create, String Photo, String Gps) {

		// Mirrors updateOut for i_type "2", also blanking i_invoice; returns 1 regardless of the
		// update count.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(FIELD_money, money);
		cv.put(FIELD_date, dateval);
		cv.put(FIELD_kind, kind);
		cv.put(FIELD_kinds, kinds);
		cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);
		cv.put(FIELD_item, item);
		cv.put(FIELD_create, create);
		cv.put(FIELD_type, "2");
		cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, "");
		cv.put(FIELD_gps, Gps);

		String where = FIELD_id + " = ?";
		String[] whereValue = { _ID };

		db.update(REC_TABLE, cv, where, whereValue);

		db.close();
		return 1;
	}

	// #endregion

	public long insertKind(String value) {

		// premoney 0 and an empty pic are stored; rate and sort take their defaults '1' and 0.
		// insertKindIn does the same on in_kind_table.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("kindtext", value);
		cv.put("premoney", 0);
		cv.put("pic", "");

		long row = db.insert(KIND_TABLE, null, cv);

		db.close();

		return row;
	}

	public long insertKindIn(String value) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("kindtext", value);
		cv.put("premoney", 0);
		cv.put("pic", "");

		long row = db.insert(IN_KIND_TABLE, null, cv);

		db.close();

		return row;
	}

	public long insertItem(String value) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// SQLite column names are case-insensitive, so "itemText" fills itemtext.
		cv.put("itemText", value);

		long row = db.insert(ITEM_TABLE, null, cv);

		db.close();

		return row;
	}

	public long insertKinds(Integer kindid, String value) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// kindid is stored as given; insertKindsIn writes the same shape into in_kinds_table.
		cv.put("kindid", kindid);
		cv.put("kindstext", value);
		cv.put("premoney", 0);
		cv.put("pic", "");

		long row = db.insert(KINDS_TABLE, null, cv);

		db.close();

		return row;
	}

	public long insertKindsIn(Integer kindid, String value) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("kindid", kindid);
		cv.put("kindstext", value);
		cv.put("premoney", 0);
		cv.put("pic", "");

		long row = db.insert(IN_KINDS_TABLE, null, cv);

		db.close();

		return row;
	}

	public long insertAcc(String acctext, String rate, String note, String type) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		String s = rate;
		// When main.parseFloat returns 0 for rate, "1" is stored in place of the given text.
		if (main.parseFloat(rate) == 0) {
			s = "1";
		}
		cv.put("accText", acctext);
		cv.put("accRate", s);
		cv.put("accNote", note);
		cv.put("accPic", type);
		// New accounts start with accMoney 0 and accInit 0, overriding the '1' default; accsort
		// takes its default 0.
		cv.put("accMoney", 0);
		cv.put("accInit", 0);

		long row = db.insert(ACC_TABLE, null, cv);

		db.close();

		return row;
	}

	public long updateAcc(String _ID, String acctext, String rate, String note, String type) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		String s = rate;
		// Same rate rule as insertAcc; accMoney, accInit and accsort are left unchanged, and 1 is
		// returned even if no row has that _id.
		if (main.parseFloat(rate) == 0) {
			s = "1";
		}
		cv.put("accText", acctext);
		cv.put("accRate", s);
		cv.put("accNote", note);
		cv.put("accPic", type);
		String where = FIELD_id + " = ?";
		String[] whereValue = { _ID };

		db.update(ACC_TABLE, cv, where, whereValue);

		db.close();
		return 1;
	}

	public void delete(String TABLE_NAME, int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue = { Integer.toString(id) };

		// A missing id deletes nothing; TABLE_NAME is placed into the SQL as given.
		db.delete(TABLE_NAME, where, whereValue);
		db.close();
	}

	public void update(String TABLE_NAME, int id, String field, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();
		cv.put(field, value);
		// Stores value as a string in the single named column of the row with that _id.
		db.update(TABLE_NAME, cv, where, whereValue);
		db.close();
	}

	public void closedb() {
		// Throws NullPointerException if neither select nor DB has run on this instance.
		commdb.close();
	}

	public void CopyFromAndroidOld(Context cnt, DBHelper_EX MDB_OLD, DBHelper MDB, String TableName) {
		// Combines CopyFromIOS's positional column limit with the per-table rewrites of CopyTo and
		// CopyToIOS, without any date conversion.
		Cursor MCur = MDB_OLD.select(TableName);
		SQLiteDatabase db = MDB.DB();
		Cursor MCurSrc = MDB.select(TableName);
		int maxCol = MCur.getColumnCount();
		if (MCurSrc.getColumnCount() < MCur.getColumnCount()) {
			maxCol = MCurSrc.getColumnCount();
		}
		MCurSrc.close();
		int nTotal = MCur.getCount();
		int nMaxCount = 0;

		if (MCur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();

				for (int i = 0; i < maxCol; i++) {
					String Value = MCur.getString(i);
					cv.put(MCur.getColumnName(i), Value);
				}
				if (TableName.equalsIgnoreCase(REC_TABLE)) {

					if (cv.containsKey(FIELD_gps)) {
						String value = cv.getAsString(FIELD_gps);
						cv.remove(FIELD_gps);
						if (Utils.IsNullOrEmpty(value)) {
							value = "0,0";
						}
						cv.put(FIELD_gps, value);
					} else {
						cv.put(FIELD_gps, "0,0");
					}

					if (cv.containsKey(FIELD_rev2)) {
						cv.put(FIELD_rev2, (Utils.IsNullOrEmpty(cv.getAsString(FIELD_rev2)) ? "" : cv.getAsString(FIELD_rev2)));
					} else {
						cv.put(FIELD_rev2, "");
					}

					if (cv.containsKey("rev3")) {
						String value = cv.getAsString("rev3");
						cv.remove("rev3");
						cv.put("i_rev3", value);
					}

					if (cv.containsKey("rev4")) {
						String value = cv.getAsString("rev4");
						cv.remove("rev4");
						cv.put("i_rev4", value);
					}

					if (cv.containsKey("rev5")) {
						String value = cv.getAsString("rev5");
						cv.remove("rev5");
						cv.put("i_rev5", value);
					}

					if (cv.containsKey("rev6")) {
						String value = cv.getAsString("rev6");
						cv.remove("rev6");
						cv.put("i_rev6", value);
					}

					if (cv.containsKey("rev7")) {
						String value = cv.getAsString("rev7");
						cv.remove("rev7");
						cv.put("i_rate", value);
					} else {
						// Unlike CopyToIOS, a row without rev7 gets i_rate "1" even when the
						// source already had an i_rate.
						cv.put("i_rate", "1");
					}

					DialogUtilis.setWaitProgress(cnt, (nMaxCount * 100 / nTotal));
					nMaxCount++;
				} else if (TableName.equalsIgnoreCase(ITEM_TABLE)) {

					if (cv.containsKey("itemsort")) {
						String value = cv.getAsString("itemsort");
						cv.remove("itemsort");
						cv.put("rev1", value);
					}

				} else if (TableName.equalsIgnoreCase(ACC_TABLE)) {
					if (cv.getAsString("accpic") != null) {
						String value = cv.getAsString("accpic");
						cv.remove("accpic");
						if (value.indexOf("m") >= 0) {
							cv.put("accpic", value);
						} else {
							cv.put("accpic", "m" + value);
						}
					} else {
						cv.put("accpic", "m1");
					}

					if (cv.containsKey("accsort")) {
						String value = cv.getAsString("accsort");
						cv.remove("accsort");
						cv.put("accsort", (Utils.IsNullOrEmpty(value) ? 0 : Integer.parseInt(value)));
					} else {
						cv.put("accsort", 0);
					}

				} else if (TableName.equalsIgnoreCase(KIND_TABLE) || TableName.equalsIgnoreCase(KINDS_TABLE) || TableName.equalsIgnoreCase(IN_KIND_TABLE) || TableName.equalsIgnoreCase(IN_KINDS_TABLE)) {
					if (cv.containsKey("premoney")) {
						String value = cv.getAsString("premoney");
						cv.remove("premoney");
						if (Utils.IsNullOrEmpty(value)) {
							value = "0";
						}
						cv.put("premoney", value);
					} else {
						cv.put("premoney", 0);
					}

					cv.put("rate", "1");

					if (cv.containsKey("sort")) {
						cv.put("sort", (Utils.IsNullOrEmpty(cv.getAsString("sort")) ? 0 : cv.getAsInteger("sort")));
					} else {
						cv.put("sort", 0);
					}

					if (TableName.equalsIgnoreCase(KIND_TABLE)) {
						if (cv.containsKey("pic")) {
							String value = cv.getAsString("pic");
							if (Utils.IsNullOrEmpty(value)) {
								cv.remove("pic");
								cv.put("pic", "k99");
							}
						} else {
							cv.put("pic", "k99");
						}
					}

					if (TableName.equalsIgnoreCase(IN_KIND_TABLE)) {
						if (cv.containsKey("pic")) {
							String value = cv.getAsString("pic");
							if (Utils.IsNullOrEmpty(value)) {
								cv.remove("pic");
								cv.put("pic", "i99");
							}
						} else {
							cv.put("pic", "i99");
						}
					}

				}
				// Failed inserts are logged under the "valneria" tag and skipped, so the copy
				// continues.
				long row = db.insert(TableName, null, cv);

				if (row < 0) {
					Log.v("valneria", "error insert");
				}

			} while (MCur.moveToNext());
		}

		MCur.close();
		// Closes the target DBHelper; MDB_OLD stays open.
		MDB.close();

	}

	public void UpdateRecRate(DBHelper MDB) {
		// Inner join: records whose i_account matches no acc_table _id are not returned and keep
		// their i_rate.
		String SQLiteStr = "SELECT A._id,B.accrate FROM rec_table A INNER JOIN acc_table B on A.i_account=B._id";
		SQLiteDatabase db = MDB.DB();
		Cursor MCur = db.rawQuery(SQLiteStr, null);
		if (MCur.moveToFirst()) {
			do {
				String SQLiteStrUpdate = "UPDATE rec_table SET i_rate=? WHERE _id=?";
				// Each matched record's i_rate becomes its account's accrate; String.valueOf turns
				// a null accrate into the text "null". Updates run while the join cursor is still
				// being read.
				db.execSQL(SQLiteStrUpdate, new Object[] { String.valueOf(MCur.getString(1)), MCur.getString(0) });
			} while (MCur.moveToNext());
		}
		// Only the cursor is closed; MDB's database stays open for the caller.
		MCur.close();

	}
}
