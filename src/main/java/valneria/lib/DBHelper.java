/*
 * Stores the app's bookkeeping data in one SQLite database: expense and income records, their
 * two-level categories, accounts and projects. The Android open helper calls onCreate the first
 * time the file is opened. onCreate builds all seven tables through CreateAll, then seeds default
 * rows in English or Chinese, depending on the database name the constructor set. onUpgrade drops
 * every table and reruns onCreate. Each write helper opens the writable database, changes one row
 * and closes it again, while select and DB keep the readable handle in commdb so that closedb can
 * close it later. Expenses and income share one record table and are told apart by i_type, '1' for
 * expenses and '2' for income.
 */
package valneria.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lib.cwmoneyex.R;
import com.lib.cwmoneyex.main;

/**
 * Schema owner and data-access layer in one class. Callers build it with a Context and then use
 * the per-table helpers. Record-table columns are named through the FIELD_ constants; the other
 * tables use literal column strings.
 */
public class DBHelper extends SQLiteOpenHelper
{
  
  /**
   * REC_TABLE holds every expense and income record. The KIND/KINDS and IN_KIND/IN_KINDS pairs
   * hold expense and income categories and their sub-categories, which are linked by the kindid
   * column of the sub-category rows.
   */
  final public static String KIND_TABLE = "kind_table";
  final public static String IN_KIND_TABLE = "in_kind_table";
  final public static String REC_TABLE = "rec_table";
  final public static String ACC_TABLE = "acc_table";
  final public static String ITEM_TABLE = "item_table";
  final public static String KINDS_TABLE = "kinds_table";
  final public static String IN_KINDS_TABLE = "in_kinds_table";
  /**
   * Column names of REC_TABLE. CreateAll builds the table from them, and the record insert and
   * update helpers fill it through them.
   */
  final public static String FIELD_account = "i_account"; // 帳戶欄位名稱
  final public static String FIELD_money = "i_money"; // 金額欄位名稱
  final public static String FIELD_gps = "i_gps"; // GPS欄位名稱
  final public static String FIELD_rate = "i_rate"; // 匯率欄位名稱
  final public static String FIELD_item = "i_item";
  final public static String FIELD_remark = "i_remark";
  final public static String FIELD_kind = "i_kind";
  final public static String FIELD_kinds = "i_kinds";
  final public static String FIELD_date = "i_date"; // 交易時的日期時間欄位名稱
  final public static String FIELD_create = "i_create"; // 新增時的日期時間欄位名稱
  /**
   * _id is also the key column of the other six tables, which is why delete and update can match a
   * row by it in any table.
   */
  final public static String FIELD_id = "_id"; // 交易時的編號欄位名稱
  final public static String FIELD_type = "i_type";
  final public static String FIELD_photo = "i_photo";
  final public static String FIELD_invoice = "i_invoice";
  /**
   * The record inserts store their Trans argument here, and the record updates never write it, so
   * it keeps its insert-time value.
   */
  final public static String FIELD_rev1 = "i_rev1"; //帳戶是否為轉帳用
  final public static String FIELD_rev2 = "i_rev2";
  /**
   * Record inserts and updates put the GPS address text into rev3. rev2 and rev4 to rev6 are
   * created with an empty default and are never written in this class.
   */
  final public static String FIELD_rev3 = "i_rev3";
  final public static String FIELD_rev4 = "i_rev4";
  final public static String FIELD_rev5 = "i_rev5";
  final public static String FIELD_rev6 = "i_rev6";
  /**
   * Not final: the constructor overwrites it with the database2 string resource, and onCreate
   * reads it to choose the seed language. Because it is static, the most recently constructed
   * helper sets the value for every instance.
   */
  public static String DATABASE_NAME = "valneria_db2";
  /**
   * SQLiteOpenHelper stores this number in the database file. Raising it makes the next open run
   * onUpgrade, which wipes all data. Lowering it reaches the default onDowngrade, which throws.
   */
  public static final int DATABASE_VERSION = 10010;
  /**
   * Readable handle shared by select, DB and closedb. Only select and DB assign it, so it stays
   * null until one of them has run.
   */
  private SQLiteDatabase commdb;
  public Cursor MCur_Item; 

  public DBHelper(Context context)
  {
    // The file name is read from the database2 string resource. A null factory makes the helper
    // use the default cursor type.
    super(context, context.getResources().getString(R.string.database2), null, DATABASE_VERSION);
    // Copies the same name into the static field so that onCreate can compare it later. onCreate
    // runs on the first getReadableDatabase or getWritableDatabase call, after this constructor
    // has finished.
    DATABASE_NAME = context.getResources().getString(R.string.database2);
  }

  /**
   * Runs once, when the file has no tables yet, inside the transaction the open helper provides,
   * so an exception leaves neither schema nor seed rows behind. CreateAll must come first because
   * every seed insert needs its table to exist.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    CreateAll(db);
    // Only this exact name, compared without regard to case, gets the English seed; any other name
    // gets the Chinese one. Both branches insert into the same tables in the same order: kinds,
    // sub-kinds, accounts, items, income kinds, income sub-kinds.
    if (DATABASE_NAME.equalsIgnoreCase("valneria_ex2_db_en"))
      {
    	// One ContentValues object is reused for every insert. put replaces a key's earlier value,
    	// so each insert sends the latest value of every key still present.
    	ContentValues cv = new ContentValues();
          // 將欄位名稱和資料放到ContentVlues物件
        cv.put("kindtext", "Food&Drink");
        cv.put("premoney", 0);
        cv.put("pic", "k1");
        // In a freshly created table the autoincrement _id values of these ten kinds run from 1 to
        // 10 in insertion order. The sub-category rows below use exactly those numbers as their
        // kindid.
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "Household");
        cv.put("premoney", 0);
        cv.put("pic", "k2");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "Automobile");
        cv.put("premoney", 0);
        cv.put("pic", "k3");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "Communications");
        cv.put("premoney", 0);
        cv.put("pic", "k4");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "Entertainment");
        cv.put("premoney", 0);
        cv.put("pic", "k5");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "Learning");
        cv.put("premoney", 0);
        cv.put("pic", "k6");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "Gifts & Social");
        cv.put("premoney", 0);
        cv.put("pic", "k7");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "Medicare");
        cv.put("premoney", 0);
        cv.put("pic", "k8");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "Finance&Investment");
        cv.put("premoney", 0);
        cv.put("pic", "k9");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "Others");
        cv.put("premoney", 0);
        cv.put("pic", "k10");
        db.insert(KIND_TABLE, null, cv);
        
        // The values must be cleared before switching tables. KINDS_TABLE has no kindtext column,
        // so leaving that key in would make each following insert fail and return -1.
        cv.clear();
        
        // kindid is put once per group and then carried along by the reused values, so every later
        // kindstext insert joins the group set last. For example, Lunch and Dinner both get kindid
        // 1 until kindid changes to 2 before Daily Use. Both languages add 41 sub-categories
        // spread over the ten groups.
        cv.put("kindid", 1);
        cv.put("kindstext", "Breakfast");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Lunch");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Dinner");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Tea,Drinks");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Fruit&Snacks");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 2);
        cv.put("kindstext", "Daily Use");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Power&Water bill");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Rent&Loan");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 3);
        cv.put("kindstext", "Public transportation");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Taxi");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Car gas");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Train,Air Ticket");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 4);
        cv.put("kindstext", "Communication");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Mobile");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Internet");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Cable TV");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 5);
        cv.put("kindstext", "Sports");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Friends");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Entertainment");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Pets");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Travel");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Luxury");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 6);
        cv.put("kindstext", "Book&Mag.");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Education");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "ELearning");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 7);
        cv.put("kindstext", "Gifts,Social");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Family");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Donation");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 8);
        cv.put("kindstext", "Sick&Medicine");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Medical Insurance");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Insurance");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Health Food");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Beauty Wellness");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 9);
        cv.put("kindstext", "Bank Fee");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Investment");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Installment");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Tax Expense");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Fine");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 10);
        cv.put("kindstext", "Other");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Money Lost");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "Bad debt");
        db.insert(KINDS_TABLE, null, cv);
        cv.clear();

        //Account
        cv.put("accText", "CASH");
        // The keys are mixed case, such as accText and accRate, while the schema uses lower-case
        // names. SQLite matches column names regardless of case, so the values land in acctext,
        // accrate and the other columns.
        cv.put("accRate", "1");
        cv.put("accNote", "");
        cv.put("accPic", "m1");
        // accInit is set to 0 explicitly, which overrides the column default of '1' that CreateAll
        // declares.
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        cv.put("accText", "Credit Card(VISA)");
        cv.put("accRate", "1");
        cv.put("accNote", "");
        cv.put("accPic", "m3");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        cv.put("accText", "Bank Card(CitiBank)");
        cv.put("accRate", "1");
        cv.put("accNote", "");
        cv.put("accPic", "m4");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        cv.put("accText", "Value Card");
        cv.put("accRate", "1");
        cv.put("accNote", "");
        cv.put("accPic", "m5");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        cv.put("accText", "Value Card(MRT)");
        cv.put("accRate", "1");
        cv.put("accNote", "");
        cv.put("accPic", "m5");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        // Cleared so that the account keys are not sent to ITEM_TABLE, whose only data column
        // besides the rev ones is itemtext.
        cv.clear();        

        //Item
        cv.put("itemText", "Default");
        db.insert(ITEM_TABLE, null, cv);
        cv.put("itemText", "Holiday");
        db.insert(ITEM_TABLE, null, cv);
        cv.put("itemText", "Wedding");
        db.insert(ITEM_TABLE, null, cv);
        cv.put("itemText", "Travel");
        db.insert(ITEM_TABLE, null, cv);
        cv.put("itemText", "Shopping");
        db.insert(ITEM_TABLE, null, cv);
        cv.clear();

        //In KIND
        cv.put("kindtext", "Salary Income");
        // Income categories follow the expense pattern. These two parents get the fresh _id values
        // 1 and 2, which the income sub-categories below use as kindid.
        cv.put("pic", "i1");
        db.insert(IN_KIND_TABLE, null, cv); 
        cv.put("kindtext", "Other Income");
        cv.put("pic", "i2");
        db.insert(IN_KIND_TABLE, null, cv); 
        cv.clear();

        // Because the values were just cleared, only kindid and kindstext are sent, so premoney,
        // rate, pic and sort take their column defaults.
        cv.put("kindid", 1);
        cv.put("kindstext", "Work Income");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "Interest income");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "Parttime Earnings");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "Bonus Income");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindid", 2);
        cv.put("kindstext", "Gift Income");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "Other Income");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "Investment Income");
        db.insert(IN_KINDS_TABLE, null, cv);
      }
      else
      {
        // 建立ContentValues物件
        ContentValues cv = new ContentValues();
        // 將欄位名稱和資料放到ContentVlues物件
        cv.put("kindtext", "食品酒水");
        cv.put("premoney", 0);
        cv.put("pic", "k1");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "居家物業");
        cv.put("premoney", 0);
        cv.put("pic", "k2");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "行車交通");
        cv.put("premoney", 0);
        cv.put("pic", "k3");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "交流通訊");
        cv.put("premoney", 0);
        cv.put("pic", "k4");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "休閒娛樂");
        cv.put("premoney", 0);
        cv.put("pic", "k5");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "進修學習");
        cv.put("premoney", 0);
        cv.put("pic", "k6");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "人情往來");
        cv.put("premoney", 0);
        cv.put("pic", "k7");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "醫療保健");
        cv.put("premoney", 0);
        cv.put("pic", "k8");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "金融保險");
        cv.put("premoney", 0);
        cv.put("pic", "k9");
        db.insert(KIND_TABLE, null, cv);
        cv.put("kindtext", "其他雜項");
        cv.put("premoney", 0);
        cv.put("pic", "k10");
        db.insert(KIND_TABLE, null, cv);
        
        cv.clear();
        
        // Same grouping scheme as the English branch: each kindid put applies to every following
        // sub-category until the next kindid put.
        cv.put("kindid", 1);
        cv.put("kindstext", "早餐");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "午餐");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "晚餐");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "菸酒茶飲料");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "水果零食");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 2);
        cv.put("kindstext", "日常用品");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "水電瓦斯");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "房租房貸");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 3);
        cv.put("kindstext", "公共交通費");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "計程車費");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "汽機車加油費");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "火車飛機費");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 4);
        cv.put("kindstext", "電話費");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "手機費");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "網路費");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "有線電視費");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 5);
        cv.put("kindstext", "運動健身");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "朋友聚餐");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "休閒玩樂");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "寵物寶貝");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "旅遊度假");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "奢侈敗家");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 6);
        cv.put("kindstext", "書報雜誌");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "上課進修");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "網上學習");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 7);
        cv.put("kindstext", "送禮請客");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "尊親費用");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "慈善捐款");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 8);
        cv.put("kindstext", "生病醫療");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "勞健保費");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "保險費用");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "健康食品");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "美容養生");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 9);
        cv.put("kindstext", "銀行手續");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "投資損益");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "分期付款");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "稅捐支出");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "賠償罰款");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindid", 10);
        cv.put("kindstext", "其他支出");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "遺失拾獲");
        db.insert(KINDS_TABLE, null, cv);
        cv.put("kindstext", "呆帳損失");
        db.insert(KINDS_TABLE, null, cv);
        cv.clear();
        //Account
        cv.put("accText", "現金");
        cv.put("accRate", "1");
        cv.put("accNote", "");
        cv.put("accPic", "m1");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        cv.put("accText", "現金(人民幣)");
        // Unlike the English seed, some accounts here carry a rate other than '1' and a note. Both
        // are stored as text exactly as written.
        cv.put("accRate", "4.4");
        cv.put("accNote", "2011/1/1");
        cv.put("accPic", "m2");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        cv.put("accText", "現金(美金)");
        cv.put("accRate", "30");
        cv.put("accNote", "2011/1/1");
        cv.put("accPic", "m1");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        cv.put("accText", "信用卡-台新卡");
        cv.put("accRate", "1");
        cv.put("accNote", "");
        cv.put("accPic", "m3");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        cv.put("accText", "金融卡-銀行帳戶");
        cv.put("accRate", "1");
        cv.put("accNote", "");
        cv.put("accPic", "m4");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);
        cv.put("accText", "iCash卡");
        cv.put("accRate", "1");
        cv.put("accNote", "");
        cv.put("accPic", "m5");
        cv.put("accInit", 0);
        cv.put("accMoney", 0);
        db.insert(ACC_TABLE, null, cv);

        cv.clear();
        //Item
        cv.put("itemText", "無特別專案");
        db.insert(ITEM_TABLE, null, cv);
        cv.put("itemText", "出差");
        db.insert(ITEM_TABLE, null, cv);
        cv.put("itemText", "結婚籌備");
        db.insert(ITEM_TABLE, null, cv);
        cv.put("itemText", "出國旅遊");
        db.insert(ITEM_TABLE, null, cv);
        cv.put("itemText", "百貨周年慶");
        db.insert(ITEM_TABLE, null, cv);
        cv.clear();

        //In KIND
        cv.put("kindtext", "工作收入");
        cv.put("pic", "i1");
        db.insert(IN_KIND_TABLE, null, cv); 
        cv.put("kindtext", "其他收入");
        cv.put("pic", "i2");
        db.insert(IN_KIND_TABLE, null, cv); 
        cv.clear();
        //In Kinds
        cv.put("kindid", 1);
        cv.put("kindstext", "薪水收入");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "利息收入");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "兼職收入");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "獎金收入");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindid", 2);
        cv.put("kindstext", "禮金收入");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "意外收入");
        db.insert(IN_KINDS_TABLE, null, cv);
        cv.put("kindstext", "投資收入");
        db.insert(IN_KINDS_TABLE, null, cv);
      }
  }//onCreate
  /**
   * Creates the seven tables with no rows. onCreate calls it and then seeds; DropAll calls it and
   * does not seed. Plain CREATE TABLE fails when a table already exists, so callers must drop the
   * tables or start from an empty file.
   */
  public void CreateAll(SQLiteDatabase db){
	  // Amounts are declared as text, so they are stored as strings. gps, rev2 to rev6 and the
	  // rate column have defaults, so inserts may omit them, and a missing rate becomes '1'.
	  String sql = "CREATE TABLE " + REC_TABLE + " (_id INTEGER primary key autoincrement, "
	          + FIELD_money + " text, "
	          + FIELD_date + " datetime, "
	          + FIELD_kind + " Text, "
	          + FIELD_kinds + " Text, "
	          + FIELD_account + " Text, "
	          + FIELD_remark + " Text, "
	          + FIELD_item + " Text, "
	          + FIELD_create + " datetime, "
	          + FIELD_type + " Text, "
	          + FIELD_photo + " Text, "
	          + FIELD_invoice + " Text, "
	          + FIELD_rev1 + " Text, "
	          + FIELD_gps + " Text DEFAULT '', "
	          + FIELD_rev2 + " Text  DEFAULT '', "
	          + FIELD_rev3 + " TEXT  DEFAULT '', "
	          + FIELD_rev4 + " TEXT  DEFAULT '', "
	          + FIELD_rev5 + " TEXT  DEFAULT '', "
	          + FIELD_rev6 + " TEXT  DEFAULT '', "
	          + FIELD_rate + " TEXT  DEFAULT '1'"
	          + ")";
	  db.execSQL(sql); 
	  // Category tables carry premoney, rate, pic and sort with defaults. Sub-category tables add
	  // kindid, which refers to a parent _id without any foreign-key constraint, so removing a
	  // parent leaves its sub-categories in place.
	  sql = "CREATE TABLE " + KIND_TABLE + " (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer DEFAULT 0,rate text DEFAULT '1',pic text DEFAULT '', sort Integer DEFAULT 0,rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')";
	  db.execSQL(sql);
	  sql = "CREATE TABLE " + KINDS_TABLE + " (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer DEFAULT 0,rate text DEFAULT '1',pic text DEFAULT '',sort Integer DEFAULT 0,rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')";
	  db.execSQL(sql);
	  sql = "CREATE TABLE " + IN_KIND_TABLE + " (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer DEFAULT 0,rate text  DEFAULT '1',pic text  DEFAULT '',sort Integer  DEFAULT 0,rev1 text  DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')";
    db.execSQL(sql);
    sql = "CREATE TABLE " + IN_KINDS_TABLE + " (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer DEFAULT 0,rate text DEFAULT '1',pic text DEFAULT '',sort Integer DEFAULT 0,rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')";
    db.execSQL(sql);
	  // accinit defaults to '1' and accsort to 0. Both the seed rows and insertAcc store 0 in
	  // accinit instead.
	  sql = "CREATE TABLE " + ACC_TABLE + " (_id INTEGER primary key autoincrement,  acctext text,accrate TEXT,accnote TEXT,accmoney TEXT,accsort INTEGER DEFAULT 0,accpic TEXT,accinit TEXT DEFAULT '1',rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')";
    db.execSQL(sql);	
	  sql = "CREATE TABLE " + ITEM_TABLE + " (_id INTEGER primary key autoincrement,  itemtext text, rev1 text DEFAULT '', rev2 text  DEFAULT '', rev3 text DEFAULT '')";
	  db.execSQL(sql); 
  }
  /**
   * Drops all seven tables and recreates them empty; IF EXISTS lets it run even when a table is
   * missing. Unlike onUpgrade it does not reseed, so categories, accounts and items stay empty
   * until the caller adds rows.
   */
  public void DropAll(SQLiteDatabase db){
	  String sql = "DROP TABLE IF EXISTS " + REC_TABLE;
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + KIND_TABLE;
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + KINDS_TABLE;
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + ACC_TABLE; //帳戶種類
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + ITEM_TABLE;  //專案型態
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + IN_KIND_TABLE;
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + IN_KINDS_TABLE;
    db.execSQL(sql);
	  CreateAll(db);
  }
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
	  // Both version numbers are ignored and every table is dropped, so any upgrade loses all user
	  // records. onCreate then rebuilds and reseeds according to the current DATABASE_NAME.
	  String sql = "DROP TABLE IF EXISTS " + REC_TABLE;
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + KIND_TABLE;
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + KINDS_TABLE;
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + ACC_TABLE; //帳戶種類
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + ITEM_TABLE;  //專案型態
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + IN_KIND_TABLE;
    db.execSQL(sql);
    sql = "DROP TABLE IF EXISTS " + IN_KINDS_TABLE;
    db.execSQL(sql);
    onCreate(db);
  }
// 查詢整個資料表
  public Cursor select(String TABLE_NAME)
  {
    // The handle is stored in commdb so closedb can close it. The query has no selection and no
    // ordering, so the cursor holds every row and column in no guaranteed order, and nothing in
    // this class closes it.
    commdb = getReadableDatabase();
    Cursor cursor = commdb.query(TABLE_NAME, null, null, null, null, null, null);
    return cursor;
  }
  public SQLiteDatabase DB()
  {
    // Gives callers the readable handle for their own queries and stores it in commdb for closedb.
    commdb = getReadableDatabase();
    return commdb;
  }
// 新增一筆支出資料
  public long insertOut(String money, String dateval, String kind, String kinds, String account, String text, String item, String create, String Photo, String Invoice, String Gps, String GpsAddress, String Trans, String rate)
  {
    // Each record write opens the writable database and closes it before returning, so no handle
    // stays open between calls.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
    cv.put(FIELD_money, money);
    cv.put(FIELD_date, dateval);
    cv.put(FIELD_kind, kind);
    cv.put(FIELD_kinds, kinds);
    cv.put(FIELD_account, account);
    cv.put(FIELD_remark, text);
    cv.put(FIELD_item, item);
    cv.put(FIELD_create, create);
    // '1' marks an expense; insertIn writes '2' into the same table, so this column is what
    // separates the two kinds of record in REC_TABLE.
    cv.put(FIELD_type, "1");
    cv.put(FIELD_photo, Photo);
    cv.put(FIELD_invoice, Invoice);
    cv.put(FIELD_gps, Gps);
    // The GPS address goes into rev3 and the Trans flag into rev1 rather than into dedicated
    // columns.
    cv.put(FIELD_rev3, GpsAddress);
    cv.put(FIELD_rev1, Trans);
    cv.put(FIELD_rate, rate);
    // db.insert returns the new row's _id, or -1 when SQLite rejects the insert, and that value is
    // passed straight back to the caller.
    long row = db.insert(REC_TABLE, null, cv);
    db.close();
    return row;
  }
//更新一筆支出資料
  public long updateOut(String _ID, String money, String dateval, String kind, String kinds, String account, String text, String item, String create, String Photo, String Invoice, String Gps, String GpsAddress, String rate)
  {
    // Rewrites every record column except rev1 for the row whose _id equals _ID. Type is forced to
    // '1', so an income record edited here becomes an expense, while the transfer flag set at
    // insert time stays as it was.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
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
    cv.put(FIELD_rev3, GpsAddress);
    cv.put(FIELD_rate, rate);
    String where = FIELD_id + " = ?"; // 設定修改資料的條件為編號
    String[] whereValue ={ _ID };
    db.update(REC_TABLE, cv, where, whereValue); // 執行修改資料
    db.close();
    // Returns 1 whether or not any row matched _ID, so the caller cannot use the result to detect
    // a missing row.
    return 1;
  }
// 新增一筆收入資料
  public long insertIn(String money, String dateval, String kind, String kinds, String account, String text, String item, String create, String Photo, String InVoice, String Gps, String GpsAddress, String Trans, String rate)
  {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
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
    cv.put(FIELD_invoice, InVoice);
    cv.put(FIELD_gps, Gps);
    cv.put(FIELD_rev3, GpsAddress);
    cv.put(FIELD_rev1, Trans);
    cv.put(FIELD_rate, rate);
    long row = db.insert(REC_TABLE, null, cv);
    db.close();
    return row;
  }
//更新一筆收入資料
  public long updateIn(String _ID, String money, String dateval, String kind, String kinds, String account, String text, String item, String create, String Photo, String Invoice, String Gps, String GpsAddress, String rate)
  {
    // Same column set as updateOut, but type is forced to '2'. rev1 is likewise left unchanged,
    // and the method again returns 1 regardless of the outcome.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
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
    cv.put(FIELD_invoice, Invoice);
    cv.put(FIELD_gps, Gps);
    cv.put(FIELD_rev3, GpsAddress);
    cv.put(FIELD_rate, rate);
    String where = FIELD_id + " = ?"; // 設定修改資料的條件為編號
    String[] whereValue ={ _ID };
    db.update(REC_TABLE, cv, where, whereValue); // 執行修改資料
    db.close();
    return 1;
  }
// 新增類型
  public long insertKind(String value, String icon)
  {
    // Adds a top-level expense category with premoney 0; rate, sort and the rev columns take their
    // defaults. The returned _id is the value sub-categories must use as their kindid.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
    cv.put("kindtext", value);
    cv.put("premoney", 0);
    cv.put("pic", icon);
    long row = db.insert(KIND_TABLE, null, cv);
    db.close();
    return row;
  }
// 新增收入類型
  public long insertKindIn(String value, String icon)
  {
    // Same row layout as insertKind, written to the income category table instead.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
    cv.put("kindtext", value);
    cv.put("premoney", 0);
    cv.put("pic", icon);
    long row = db.insert(IN_KIND_TABLE, null, cv);
    db.close();
    return row;
  }
// 新增專案型態
  public long insertItem(String value)
  {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
    // The key itemText reaches the itemtext column because SQLite column names ignore case.
    cv.put("itemText", value);
    long row = db.insert(ITEM_TABLE, null, cv);
    db.close();
    return row;
  }
// 新增類型
  public long insertKinds(Integer kindid, String value)
  {
    // kindid is not checked against KIND_TABLE, so a parent id that does not exist is stored as
    // given, and a null Integer is stored as NULL.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
    cv.put("kindid", kindid);
    cv.put("kindstext", value);
    cv.put("premoney", 0);
    cv.put("pic", "");
    long row = db.insert(KINDS_TABLE, null, cv);
    db.close();
    return row;
  }
  // 新增類型
  public long insertKindsIn(Integer kindid, String value)
  {
    // Income counterpart of insertKinds: it writes to IN_KINDS_TABLE with premoney 0 and an empty
    // pic.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
    cv.put("kindid", kindid);
    cv.put("kindstext", value);
    cv.put("premoney", 0);
    cv.put("pic", "");
    long row = db.insert(IN_KINDS_TABLE, null, cv);
    db.close();
    return row;
  }
// 新增帳戶
  public long insertAcc(String acctext, String rate, String note, String type)
  {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
    String s = rate;
    // A rate that main.parseFloat reads as 0 is replaced by '1'. For example, '0' is stored as
    // '1', while '2.5' is stored unchanged as text.
    if (main.parseFloat(rate) == 0.0F) {
      s = "1";
    }
    cv.put("accText", acctext);
    cv.put("accRate", s);
    cv.put("accNote", note);
    // An 'm' is prefixed unless the type already contains an 'm' anywhere: '3' becomes 'm3' and
    // 'm3' stays as is, which matches the m-prefixed icon names used in the seed rows.
    if (type.indexOf("m") < 0) type = "m" + type;
    cv.put("accPic", type);
    // New accounts start with a balance of 0 and accInit 0, which overrides the accinit default of
    // '1'.
    cv.put("accMoney", 0);
    cv.put("accInit", 0);
    long row = db.insert(ACC_TABLE, null, cv);
    db.close();
    return row;
  }
//修改帳戶
  public long updateAcc(String _ID, String acctext, String rate, String note, String type)
  {
    // Applies the same zero-rate rule as insertAcc, but stores type without adding the 'm' prefix
    // and leaves accmoney and accinit untouched. Like the record updates, it returns 1 whatever
    // happens.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
    String s = rate;
    if (main.parseFloat(rate) == 0) {
      s = "1";
    }
    cv.put("accText", acctext);
    cv.put("accRate", s);
    cv.put("accNote", note);
    cv.put("accPic", type);
    String where = FIELD_id + " = ?"; // 設定修改資料的條件為編號
    String[] whereValue ={ _ID };
    db.update(ACC_TABLE, cv, where, whereValue); // 執行修改資料
    db.close();
    return 1;
  }
// 刪除參數指定編號的資料
  public void delete(String TABLE_NAME, int id)
  {
    // Works on any of the seven tables because each one is keyed by _id; the int id becomes a
    // string bind argument. Only the one row is removed, and no related sub-category or record row
    // is touched.
    SQLiteDatabase db = getWritableDatabase();
    String where = FIELD_id + " = ?"; // 設定刪除資料的條件為編號
    String[] whereValue ={ Integer.toString(id) };
    db.delete(TABLE_NAME, where, whereValue); // 執行刪除的動作
    db.close();
  }
//修改欄位
  public void update(String TABLE_NAME, int id, String field, String value)
  {
    // Changes one column of one row. TABLE_NAME and field are used as names, while id and value go
    // through the ContentValues and bind arguments, so value is always stored as a string.
    SQLiteDatabase db = getWritableDatabase();
    String where = FIELD_id + " = ?"; // 設定修改資料的條件為編號
    String[] whereValue ={ Integer.toString(id) };
    ContentValues cv = new ContentValues(); // 將欄位名稱和資料放到ContentVlues物件
    cv.put(field, value);
    db.update(TABLE_NAME, cv, where, whereValue); // 執行修改資料
    db.close();
  }
// 關閉資料庫
  public void closedb()
  {
    // Closes the handle last stored by select or DB. Cursors obtained through that handle can no
    // longer be read, and the other helpers open the database again on their next call.
    commdb.close();
  }
}
