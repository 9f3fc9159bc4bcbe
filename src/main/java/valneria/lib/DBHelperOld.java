/*
 * Manages a SQLite bookkeeping database through SQLiteOpenHelper. It creates seven tables for
 * records, expense and income categories with their subcategories, accounts and items, seeds them
 * with default rows in one of two languages, and offers inserts, updates and deletes keyed by _id.
 * The constructor opens the database at once, which runs onCreate on first use, and then widens
 * item_table and rec_table with ALTER statements when their column counts fall below fixed
 * thresholds. onUpgrade only raises a flag that callers read through isUpdate; Update is the
 * separate call that drops and reseeds every table. CopyFromAndroidOld and UpdateRecRate move this
 * schema's rows into a DBHelper database, renaming columns and filling defaults, and then give
 * each record its account's rate.
 */
package valneria.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lib.cwmoneyex.R;
import com.lib.cwmoneyex.main;

public class DBHelperOld  extends SQLiteOpenHelper {
	/**
	 * Static and overwritten by every constructor with the resource name, so it holds the name
	 * used by the most recently built instance. onCreate reads it to choose the seed language.
	 */
	public static String DATABASE_NAME = "valneria_db";
    /**
     * When the stored version is lower than this, the framework calls onUpgrade. Here that changes
     * no tables and only sets isUpdate.
     */
    public static final int DATABASE_VERSION = 10023;
    //table name	
	public static final String REC_TABLE = "rec_table";
	/**
	 * Category tables come in pairs: kind_table holds top-level expense categories and kinds_table
	 * their subcategories, tied by kinds_table.kindid to a kind_table _id. The in_ pair does the
	 * same for income.
	 */
	public static final String KIND_TABLE = "kind_table";
	public static final String KINDS_TABLE = "kinds_table";
	/**
	 * Accounts keep their rate as text (accrate), for example "1" for the base currency and "30"
	 * for a foreign one. insertAcc and updateAcc write accpic from their type argument.
	 */
	public static final String ACC_TABLE = "acc_table";
	public static final String ITEM_TABLE = "item_table";
	public static final String IN_KIND_TABLE = "in_kind_table";
	public static final String IN_KINDS_TABLE = "in_kinds_table";		
	//field name
    public static final String FIELD_money = "i_money";
    public static final String FIELD_date = "i_date";
    public static final String FIELD_kind = "i_kind";
    public static final String FIELD_kinds = "i_kinds";
    public static final String FIELD_account = "i_account";
    public static final String FIELD_item = "i_item";
    public static final String FIELD_remark = "i_remark";
    public static final String FIELD_create = "i_create";
    /**
     * Holds "1" for rows written by insertOut and updateOut and "2" for rows written by insertIn
     * and updateIn.
     */
    public static final String FIELD_type = "i_type";
    public static final String FIELD_photo = "i_photo";    
    public static final String FIELD_invoice = "i_invoice";
    /**
     * CopyFromAndroidOld turns a null or empty value here into "0,0".
     */
    public static final String FIELD_gps = "i_gps";
    public static final String FIELD_id = "_id";
    /**
     * insertOut and insertIn store their Trans argument here. updateOut and updateIn leave it
     * unchanged.
     */
    public static final String FIELD_rev1 = "i_rev1";
    public static final String FIELD_rev2 = "i_rev2";
    
    public Cursor MCur_Item;     
    /**
     * The last handle returned by select or DB. closedb closes it, so one of those two must have
     * run first.
     */
    private SQLiteDatabase commdb;	
    private Context mContext;
    /**
     * Set by onUpgrade and by Update. This class never clears it again.
     */
    private boolean isUpdate=false;
    public DBHelperOld(Context context) {
    	// The database file name comes from the string resource, not from the initial value of
    	// DATABASE_NAME.
    	super(context, context.getResources().getString(R.string.database), null, DATABASE_VERSION);
    	mContext=context;
    	// This must come before the first DB() call below. That call opens the database and, on
    	// first use, runs onCreate, which picks its seed language from DATABASE_NAME.
    	DATABASE_NAME=context.getResources().getString(R.string.database);
    	
    	// add columns missing from older schemas
    	int fieldCount=0;    	
    	try {
    		// A limit-0,1 query still reports the table's column count when the table has no rows.
    		// onCreate builds item_table with 3 columns and CreateAll with 2, so a table made by
    		// CreateAll gets itemsort added here.
    		Cursor MCur =this.DB().rawQuery("select * from item_table limit 0,1", null);	
    		fieldCount=MCur.getColumnCount();
    		MCur.close();    		
    	} finally {
    		// This runs in finally. If the query throws, fieldCount stays 0 and the ALTER is still
    		// tried before the exception leaves the constructor.
    		if (fieldCount<3) {
	    		try {
	    			this.DB().execSQL("alter table item_table ADD itemsort INTEGER DEFAULT 0 ");  
    			} catch(Exception e) {
    				// A failed ALTER, such as one for a column that already exists, is only logged
    				// and construction goes on.
    				Log.e("ValneRiaEX","itemtable exist field");
    			}
    		}
    	}
    	// fieldCount is reused. If this query throws, it still holds the item_table count, for
    	// example 3, and 3 < 20 still triggers the ADDs below.
    	try {
    		Cursor MCur =this.DB().rawQuery("select * from rec_table limit 0,1", null);	
    		fieldCount=MCur.getColumnCount();
    		MCur.close();    		
    	} finally {
    		// onCreate and CreateAll make rec_table with 15 columns (_id plus 14), and the five
    		// ADDs raise it to 20. Example: 15 < 20, so rev3 through rev7 are added, and the next
    		// construction sees 20 and skips this block.
    		if (fieldCount<20) {
	    		// All five ADDs share one try. The first one that fails skips the rest, and the
	    		// failure is only logged.
	    		try {		    		
				this.DB().execSQL("alter table rec_table ADD rev3 INTEGER DEFAULT 0");
	    		this.DB().execSQL("alter table rec_table ADD rev4 INTEGER DEFAULT 0");
	    		this.DB().execSQL("alter table rec_table ADD rev5 INTEGER DEFAULT 0");
	    		this.DB().execSQL("alter table rec_table ADD rev6 text DEFAULT ''");
	    		this.DB().execSQL("alter table rec_table ADD rev7 text DEFAULT ''");
    			} catch(Exception e) {
    				Log.e("ValneRiaEX %s",e.getMessage());
    			}
    		}
    	}
      } 
      
      @Override
      public void onCreate(SQLiteDatabase db) {
        String sql;
        // The framework runs this once, when it opens a database file that has no version yet. It
        // builds the seven tables and seeds their defaults through the same handle. Money and
        // dates go into text and datetime columns as the strings callers pass.
        sql = "CREATE TABLE rec_table (_id INTEGER primary key autoincrement, i_money text, i_date datetime, i_kind Text, i_kinds Text, i_account Text, i_remark Text,  i_item Text, i_create datetime , i_type Text, i_photo Text, i_invoice Text, i_rev1 Text, i_gps Text, i_rev2 Text)";
        db.execSQL(sql);
        sql = "CREATE TABLE kind_table (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer,rate text,pic text, sort Integer)";
        db.execSQL(sql);
        sql = "CREATE TABLE kinds_table (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
        db.execSQL(sql);
        sql = "CREATE TABLE in_kind_table (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer,rate text,pic text,sort Integer)";
        db.execSQL(sql);
        sql = "CREATE TABLE in_kinds_table (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
        db.execSQL(sql);
        sql = "CREATE TABLE acc_table (_id INTEGER primary key autoincrement,  acctext text,accrate TEXT,accnote TEXT,accmoney INTEGER,accsort INTEGER,accpic INTEGER,accinit INTEGER )";
        db.execSQL(sql);
        // Only this schema includes itemsort with default 0. CreateAll omits it and relies on the
        // constructor's ALTER.
        sql = "CREATE TABLE item_table (_id INTEGER primary key autoincrement,  itemtext text, itemsort INTEGER DEFAULT 0)";
        db.execSQL(sql);        
       
        ContentValues cv;
        // The English seed set is chosen only when the database name is "valneria_ex_db_en" in any
        // case; every other name gets the Chinese set.
        if (!(DATABASE_NAME.equalsIgnoreCase("valneria_ex_db_en"))) {
	        // One ContentValues is reused per table, and each put replaces the previous row's
	        // value. A key set once, such as kindid, carries over to later inserts until it is put
	        // again or cleared.
	        cv = new ContentValues();
	        // Ten categories with icon keys k1 to k10. On a fresh table autoincrement gives them
	        // _id 1 to 10, and the kindid values below rely on that numbering.
	        cv.put("kindtext", "食品酒水");cv.put("premoney",0);  cv.put("pic","k1"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "居家物業");cv.put("premoney",0); cv.put("pic","k2"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "行車交通");cv.put("premoney",0); cv.put("pic","k3"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "交流通訊"); cv.put("premoney",0); cv.put("pic","k4");db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "休閒娛樂");cv.put("premoney",0); cv.put("pic","k5"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "進修學習");cv.put("premoney",0); cv.put("pic","k6"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "人情往來");cv.put("premoney",0); cv.put("pic","k7"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "醫療保健");cv.put("premoney",0); cv.put("pic","k8"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "金融保險");cv.put("premoney",0); cv.put("pic","k9"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "其他雜項");cv.put("premoney",0); cv.put("pic","k10"); db.insert(KIND_TABLE, null, cv);
	        // Cleared so the subcategory rows carry only kindid and kindstext, not the last
	        // category's premoney and pic.
	        cv.clear();
	        
	        // kindid stays at 1 for the next five inserts and changes only where it is put again.
	        // The following groups hold 3, 4, 4, 6, 3, 3, 5, 5 and 3 rows.
	        cv.put("kindid", 1);
	        cv.put("kindstext", "早餐"); db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "午餐"); db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "晚餐");db.insert(KINDS_TABLE, null, cv); 
	        cv.put("kindstext", "菸酒茶飲料");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "水果零食");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 2);
	        cv.put("kindstext", "日常用品");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "水電瓦斯");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "房租房貸");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 3);
	        cv.put("kindstext", "公共交通費");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "計程車費"); db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "汽機車加油費");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "火車飛機費");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 4);
	        cv.put("kindstext", "電話費");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "手機費");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "網路費");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "有線電視費");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 5);
	        cv.put("kindstext", "運動健身");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "朋友聚餐");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "休閒玩樂");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "寵物寶貝");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "旅遊度假");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "奢侈敗家");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 6);
	        cv.put("kindstext", "書報雜誌"); db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "上課進修");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "網上學習");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 7);
	        cv.put("kindstext", "送禮請客");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "尊親費用");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "慈善捐款");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 8);
	        cv.put("kindstext", "生病醫療");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "勞健保費");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "保險費用");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "健康食品");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "美容養生");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 9);
	        cv.put("kindstext", "銀行手續");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "投資損益");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "分期付款");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "稅捐支出");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "賠償罰款");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 10);
	        cv.put("kindstext", "其他支出");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "遺失拾獲");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "呆帳損失");db.insert(KINDS_TABLE, null, cv);

	        
	        cv.clear();
	        // The keys are mixed case (accText) while the schema uses acctext. SQLite matches
	        // column names regardless of case, so these fill the lowercase columns.
	        cv.put("accText","現金"); cv.put("accRate", "1");cv.put("accNote", "");cv.put("accPic",1);cv.put("accInit", 0);
	        cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	        // The foreign-currency accounts get a rate other than "1" and a note. accInit and
	        // accMoney start at 0 like the others.
	        cv.put("accText","現金(人民幣)"); cv.put("accRate", "4.4");cv.put("accNote", "2011/1/1");cv.put("accPic",2);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	        cv.put("accText","現金(美金)"); cv.put("accRate", "30");cv.put("accNote", "2011/1/1");cv.put("accPic",1);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);	                
	        cv.put("accText", "信用卡-台新卡");cv.put("accRate","1");cv.put("accNote", "");cv.put("accPic",3);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	        cv.put("accText", "金融卡-銀行帳戶");cv.put("accRate","1");cv.put("accNote", "");cv.put("accPic",4);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	        cv.put("accText", "悠遊卡");cv.put("accRate","1");cv.put("accNote", "");cv.put("accPic",5);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	        cv.put("accText", "iCash卡");cv.put("accRate","1");cv.put("accNote", "");cv.put("accPic",5);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	        
	        
	        cv.clear();
	        // Five project items. itemsort takes its column default of 0 because it is not put.
	        cv.put("itemText", "無特別專案");db.insert(ITEM_TABLE, null, cv);
	        cv.put("itemText", "出差");db.insert(ITEM_TABLE, null, cv);
	        cv.put("itemText", "結婚籌備");db.insert(ITEM_TABLE, null, cv);
	        cv.put("itemText", "出國旅遊");db.insert(ITEM_TABLE, null, cv);
	        cv.put("itemText", "百貨周年慶");db.insert(ITEM_TABLE, null, cv);
	        cv.clear();	        
	        // Two income categories with icons i1 and i2. On a fresh table they get _id 1 and 2,
	        // which the income kindid values below refer to.
	        cv.put("kindtext", "工作收入");cv.put("pic","i1"); db.insert(IN_KIND_TABLE, null, cv);
	        cv.put("kindtext", "其他收入");cv.put("pic","i2"); db.insert(IN_KIND_TABLE, null, cv);
	        cv.clear();
	        // Four subcategories go under income category 1 and three under category 2.
	        cv.put("kindid", 1);
	        cv.put("kindstext", "薪水收入");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "利息收入");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "兼職收入");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "獎金收入");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindid", 2);
	        cv.put("kindstext", "禮金收入");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "意外收入");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "投資收入");db.insert(IN_KINDS_TABLE, null, cv);
        } else {
            // Same table order and kindid layout as the other branch, with the same 41 expense
            // subcategories. It seeds five accounts instead of seven, all at rate "1".
            cv = new ContentValues();
	        cv.put("kindtext", "Food&Drink");cv.put("premoney",0);  cv.put("pic","k1"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "Household");cv.put("premoney",0); cv.put("pic","k2"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "Automobile");cv.put("premoney",0); cv.put("pic","k3"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "Communications"); cv.put("premoney",0); cv.put("pic","k4");db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "Entertainment");cv.put("premoney",0); cv.put("pic","k5"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "Learning");cv.put("premoney",0); cv.put("pic","k6"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "Gifts & Social");cv.put("premoney",0); cv.put("pic","k7"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "Medicare");cv.put("premoney",0); cv.put("pic","k8"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "Finance&Investment");cv.put("premoney",0); cv.put("pic","k9"); db.insert(KIND_TABLE, null, cv);
	        cv.put("kindtext", "Others");cv.put("premoney",0); cv.put("pic","k10"); db.insert(KIND_TABLE, null, cv);
	        cv.clear();
	        
	        cv.put("kindid", 1);
	        cv.put("kindstext", "Breakfast"); db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Lunch"); db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Dinner");db.insert(KINDS_TABLE, null, cv); 
	        cv.put("kindstext", "Tea,Drinks");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Fruit&Snacks");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 2);
	        cv.put("kindstext", "Daily Use");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Power&Water bill");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Rent&Loan");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 3);
	        cv.put("kindstext", "Public transportation");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Taxi"); db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Car gas");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Train,Air Ticket");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 4);
	        cv.put("kindstext", "Communication");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Mobile");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Internet");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Cable TV");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 5);
	        cv.put("kindstext", "Sports");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Friends");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Entertainment");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Pets");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Travel");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Luxury");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 6);
	        cv.put("kindstext", "Book&Mag."); db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Education");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "ELearning");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 7);
	        cv.put("kindstext", "Gifts,Social");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Family");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Donation");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 8);
	        cv.put("kindstext", "Sick&Medicine");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Medical Insurance");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Insurance");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Health Food");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Beauty Wellness");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 9);
	        cv.put("kindstext", "Bank Fee");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Investment");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Installment");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Tax Expense");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Fine");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindid", 10);
	        cv.put("kindstext", "Other");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Money Lost");db.insert(KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Bad debt");db.insert(KINDS_TABLE, null, cv);

	        
	        cv.clear();
	        cv.put("accText","CASH"); cv.put("accRate", "1");cv.put("accNote", "");cv.put("accPic",1);cv.put("accInit", 0);
	        cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	       
	        cv.put("accText", "Credit Card(VISA)");cv.put("accRate","1");cv.put("accNote", "");cv.put("accPic",3);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	        cv.put("accText", "Bank Card(CitiBank)");cv.put("accRate","1");cv.put("accNote", "");cv.put("accPic",4);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	        cv.put("accText", "Value Card");cv.put("accRate","1");cv.put("accNote", "");cv.put("accPic",5);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);
	        cv.put("accText", "Value Card(MRT)");cv.put("accRate","1");cv.put("accNote", "");cv.put("accPic",5);
	        cv.put("accInit", 0);cv.put("accMoney",0);db.insert(ACC_TABLE, null, cv);		       
	        
	        cv.clear();
	        // Five items, as in the other branch, so the item _id values line up between
	        // languages.
	        cv.put("itemText", "Default");db.insert(ITEM_TABLE, null, cv);
	        cv.put("itemText", "Holiday");db.insert(ITEM_TABLE, null, cv);
	        cv.put("itemText", "Wedding");db.insert(ITEM_TABLE, null, cv);
	        cv.put("itemText", "Travel");db.insert(ITEM_TABLE, null, cv);
	        cv.put("itemText", "Shopping");db.insert(ITEM_TABLE, null, cv);
	        cv.clear();	        
	        // The two income categories keep icons i1 and i2, matching the other branch.
	        cv.put("kindtext", "Salary Income");cv.put("pic","i1"); db.insert(IN_KIND_TABLE, null, cv);
	        cv.put("kindtext", "Other Income");cv.put("pic","i2"); db.insert(IN_KIND_TABLE, null, cv);
	        cv.clear();
	        cv.put("kindid", 1);
	        cv.put("kindstext", "Work Income");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Interest income");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Parttime Earnings");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Bonus Income");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindid", 2);
	        cv.put("kindstext", "Gift Income");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Other Income");db.insert(IN_KINDS_TABLE, null, cv);
	        cv.put("kindstext", "Investment Income");db.insert(IN_KINDS_TABLE, null, cv);
	        
        }
      }	      
      
      /**
       * Builds the same seven tables as onCreate but adds no seed rows and leaves itemsort out of
       * item_table. The statements have no IF NOT EXISTS, so any table that already exists makes
       * the call throw.
       */
      public void CreateAll(SQLiteDatabase db) {
  	    String sql;    
        sql = "CREATE TABLE rec_table (_id INTEGER primary key autoincrement, i_money text, i_date datetime, i_kind Text, i_kinds Text, i_account Text, i_remark Text,  i_item Text, i_create datetime , i_type Text, i_photo Text, i_invoice Text, i_rev1 Text, i_gps Text, i_rev2 Text)";
        db.execSQL(sql);
        sql = "CREATE TABLE kind_table (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer,rate text,pic text, sort Integer)";
        db.execSQL(sql);
        sql = "CREATE TABLE kinds_table (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
        db.execSQL(sql);
        sql = "CREATE TABLE in_kind_table (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer,rate text,pic text,sort Integer)";
        db.execSQL(sql);
        sql = "CREATE TABLE in_kinds_table (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
        db.execSQL(sql);
        sql = "CREATE TABLE acc_table (_id INTEGER primary key autoincrement,  acctext text,accrate TEXT,accnote TEXT,accmoney INTEGER,accsort INTEGER,accpic INTEGER,accinit INTEGER )";
        db.execSQL(sql);
        sql = "CREATE TABLE item_table (_id INTEGER primary key autoincrement,  itemtext text)";
        db.execSQL(sql);        
        
      }
      
      /**
       * Each drop uses IF EXISTS, so it succeeds on a partial schema. CreateAll then leaves all
       * seven tables empty and unseeded.
       */
      public void DropAll(SQLiteDatabase db) {
       String sql;   
             
       sql = "DROP TABLE IF EXISTS rec_table";
       db.execSQL(sql);
       
       sql = "DROP TABLE IF EXISTS kind_table";
       db.execSQL(sql);
       
       sql = "DROP TABLE IF EXISTS kinds_table";
       db.execSQL(sql);
       
       sql = "DROP TABLE IF EXISTS acc_table";
       db.execSQL(sql);
       
       sql = "DROP TABLE IF EXISTS item_table";
       db.execSQL(sql);
       
       sql = "DROP TABLE IF EXISTS in_kind_table";
       db.execSQL(sql);
       
       sql = "DROP TABLE IF EXISTS in_kinds_table";
       db.execSQL(sql);
       
       CreateAll(db);    
      }
        
      @Override      
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {      
    	isUpdate=true;
      }      
        
      public boolean isUpdate() {
    		return this.isUpdate;
      }
      
      /**
       * Unlike DropAll, this rebuilds through onCreate, so the tables come back seeded and
       * item_table includes itemsort. The handle comes from DB() and is also stored in commdb.
       */
      public void Update() {      	         	
        	isUpdate=true;
        	SQLiteDatabase db = this.DB();        
            String sql;

            sql = "DROP TABLE IF EXISTS rec_table";
            db.execSQL(sql);
            
            sql = "DROP TABLE IF EXISTS kind_table";
            db.execSQL(sql);
            
            sql = "DROP TABLE IF EXISTS kinds_table";
            db.execSQL(sql);
            
            sql = "DROP TABLE IF EXISTS acc_table";
            db.execSQL(sql);
            
            sql = "DROP TABLE IF EXISTS item_table";
            db.execSQL(sql);
            
            sql = "DROP TABLE IF EXISTS in_kind_table";
            db.execSQL(sql);
            
            sql = "DROP TABLE IF EXISTS in_kinds_table";
            db.execSQL(sql);
            
            this.onCreate(db);      	      	
      }
      

    /**
     * Returns every row and column of the named table, and the caller must close the cursor.
     * Because this replaces commdb, a later closedb closes this handle.
     */
    public Cursor select(String TABLE_NAME){
        commdb = this.getReadableDatabase();        
        Cursor cursor = commdb.query(TABLE_NAME, null, null, null, null, null,null);                     
        return cursor;
    } 
    
    /**
     * Every internal caller, including the constructor, Update and the copy methods, goes through
     * this method to reach the database.
     */
    public SQLiteDatabase DB(){
        commdb = this.getReadableDatabase();                                  
        return commdb;
    } 	    
    
    
    /**
     * Writes an expense record with i_type "1" and returns the row id that SQLiteDatabase.insert
     * gives back. Every value is stored as the string passed in.
     */
    public long insertOut(String money, String dateval, String kind, String kinds, 
            String account, String text, String item, String create, String Photo, String Invoice, String Gps,String Trans) {
    	SQLiteDatabase db; 
		db = this.getWritableDatabase();
		long row;
		ContentValues cv = new ContentValues();
		cv.put(FIELD_money, money);	cv.put(FIELD_date, dateval);	cv.put(FIELD_kind, kind);	cv.put(FIELD_kinds, kinds);	cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);	cv.put(FIELD_item, item);	cv.put(FIELD_create, create);	cv.put(FIELD_type, "1");	cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, Invoice);	cv.put(FIELD_gps, Gps); cv.put(FIELD_rev1,Trans);
		row = db.insert(REC_TABLE, null, cv);
		// The handle is closed after every write, and the next get…Database call opens it again.
		db.close();
		// -1 失败	
		return row;    	
    }
    
    /**
     * Rewrites every column of the record with this _id except i_rev1, and forces i_type to "1".
     * It returns 1 whatever the number of rows matched, including none.
     */
    public long updateOut(String _ID, String money, String dateval, String kind, String kinds, 
            String account, String text, String item, String create, String Photo, String Invoice, String Gps) {
    	SQLiteDatabase db; 
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_money, money);	cv.put(FIELD_date, dateval);	cv.put(FIELD_kind, kind);	cv.put(FIELD_kinds, kinds);	cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);	cv.put(FIELD_item, item);	cv.put(FIELD_create, create);	cv.put(FIELD_type, "1");	cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, Invoice);	cv.put(FIELD_gps, Gps); 
		String where = "_id = ?";
		String [] whereValue={_ID};
		db.update(REC_TABLE, cv, where, whereValue );
		db.close();
		return 1;    	
    }    
    
    /**
     * Same as insertOut, but i_type is "2", which marks the record as income.
     */
    public long insertIn(String money, String dateval, String kind, String kinds, 
            String account, String text, String item, String create, String Photo, String InVoice, String Gps,String Trans) {
    	SQLiteDatabase db; 
		db = this.getWritableDatabase();
		long row;
		ContentValues cv = new ContentValues();
		cv.put(FIELD_money, money);	cv.put(FIELD_date, dateval);	cv.put(FIELD_kind, kind);	cv.put(FIELD_kinds, kinds);	cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);	cv.put(FIELD_item, item);	cv.put(FIELD_create, create);	cv.put(FIELD_type, "2");	cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, InVoice);	cv.put(FIELD_gps, Gps); cv.put(FIELD_rev1,Trans);
		row = db.insert(REC_TABLE, null, cv);
		db.close();
		// -1 失败	
		return row;    	
    }
    
    /**
     * Same as updateOut, but with i_type "2". i_rev1 is kept and the result is always 1.
     */
    public long updateIn(String _ID, String money, String dateval, String kind, String kinds, 
            String account, String text, String item, String create, String Photo, String Invoice, String Gps) {
    	SQLiteDatabase db; 
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_money, money);	cv.put(FIELD_date, dateval);	cv.put(FIELD_kind, kind);	cv.put(FIELD_kinds, kinds);	cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);	cv.put(FIELD_item, item);	cv.put(FIELD_create, create);	cv.put(FIELD_type, "2");	cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, Invoice);	cv.put(FIELD_gps, Gps); 
		String where = "_id = ?";
		String [] whereValue={_ID};
		db.update(REC_TABLE, cv, where, whereValue );
		db.close();	
		return 1;    	
    }    
    
    /**
     * Adds an expense category with premoney 0 and the given icon key. Rate and sort stay null.
     */
    public long insertKind(String value,String icon) {
    	SQLiteDatabase db; 
    	long row;
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("kindtext", value);cv.put("premoney", 0);cv.put("pic", icon);
		row = db.insert(KIND_TABLE, null, cv);
		db.close();
		// -1 失败	
		return row;    	
    }
    
    /**
     * Income version of insertKind; it writes to in_kind_table.
     */
    public long insertKindIn(String value,String icon) {
    	SQLiteDatabase db; 
    	long row;
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("kindtext", value);cv.put("premoney", 0);cv.put("pic", icon);
		row = db.insert(IN_KIND_TABLE, null, cv);
		db.close();
		// -1 失败	
		return row;    	
    }    
    
    /**
     * Adds a project item. itemsort, where the column exists, takes its default of 0.
     */
    public long insertItem(String value) {
    	SQLiteDatabase db; 
    	long row;
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("itemText", value);
		row = db.insert(ITEM_TABLE, null, cv);
		db.close();
		// -1 失败	
		return row;    	
    }
    
    /**
     * Links the subcategory to its parent through kindid, the same way the seed rows use
     * kind_table _id values. The icon is stored as an empty string.
     */
    public long insertKinds(Integer kindid,String value) {
    	SQLiteDatabase db; 
    	long row;
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("kindid", kindid);cv.put("kindstext", value);cv.put("premoney", 0);cv.put("pic", "");
		row = db.insert(KINDS_TABLE, null, cv);
		db.close();
		// -1 失败	
		return row;    	
    }    
    
    /**
     * Income version of insertKinds; it writes to in_kinds_table.
     */
    public long insertKindsIn(Integer kindid,String value) {
    	SQLiteDatabase db; 
    	long row;
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("kindid", kindid);cv.put("kindstext", value);cv.put("premoney", 0);cv.put("pic", "");
		row = db.insert(IN_KINDS_TABLE, null, cv);
		db.close();
		// -1 失败	
		return row;    	
    }     
    
    /**
     * If main.parseFloat returns 0 for the rate, "1" is stored instead; any other rate string is
     * stored as given. The type argument goes to accpic, and the new account starts with accMoney
     * and accInit at 0.
     */
    public long insertAcc(String acctext,String rate,String note,String type) {
    	SQLiteDatabase db; 
    	long row;
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		String s=rate;
		if (main.parseFloat(rate)==0) s="1";
		cv.put("accText", acctext); cv.put("accRate", s);cv.put("accNote", note);cv.put("accPic",type);
		cv.put("accMoney",0);cv.put("accInit", 0);
		row = db.insert(ACC_TABLE, null, cv);
		db.close();
		// -1 失败	
		return row;    	
    } 
    
    /**
     * Applies the same rate substitution as insertAcc but leaves accMoney and accInit unchanged.
     * It returns 1 whether or not a row matched.
     */
    public long updateAcc(String _ID,String acctext,String rate,String note,String type) {
    	SQLiteDatabase db; 
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		String s=rate;
		if (main.parseFloat(rate)==0) s="1";
		cv.put("accText", acctext); cv.put("accRate", s);cv.put("accNote", note);cv.put("accPic",type);
		String where = "_id = ?";
		String [] whereValue={_ID};
		db.update(ACC_TABLE, cv, where, whereValue );    	
		db.close();
		return 1;    	
    } 
    
    /**
     * Removes the row with this _id from the named table. If no row matches, nothing is deleted.
     */
    public void delete(String TABLE_NAME,int id){
    	SQLiteDatabase db = this.getWritableDatabase();
        String where = "_id = ?";
        String[] whereValue ={ Integer.toString(id) };
        db.delete(TABLE_NAME, where, whereValue);
        db.close();
    }
	
	/**
	 * Sets one column of one row and passes the value as a string. SQLite column affinity may
	 * convert it, so "5" written to an INTEGER column is stored as 5.
	 */
	public void update(String TABLE_NAME,int id,String field,String value){
    	SQLiteDatabase db = this.getWritableDatabase();
    	String where = "_id = ?";
        String[] whereValue ={ Integer.toString(id) };
        ContentValues cv = new ContentValues();
        cv.put(field, value);
        db.update(TABLE_NAME, cv, where, whereValue );
        db.close();
    }    
    	

    /**
     * Closes only the handle stored by the latest select or DB call.
     */
    public void closedb(){
        commdb.close();
    }	       

		
	/**
	 * Copies every row of one table from this old schema into the same-named table of a DBHelper
	 * database. It takes the first maxCol columns under their old names, then renames or defaults
	 * columns per table. At the end it closes the source cursor and the new helper; this old
	 * helper stays open.
	 */
	public void CopyFromAndroidOld(Context cnt,DBHelperOld MDB_OLD,DBHelper MDB,String TableName) {	
		Cursor MCur=MDB_OLD.select(TableName);
		SQLiteDatabase db=MDB.DB();
		// Opened only to learn the new table's column count, then closed at once.
		Cursor MCurSrc=MDB.select(TableName);
		int maxCol=MCur.getColumnCount();
		// maxCol is the smaller of the two counts. For example, 20 old and 18 new columns copy the
		// first 18 old columns, and each of those names must exist in the new table or that row's
		// insert fails.
		if (MCurSrc.getColumnCount()<MCur.getColumnCount()) maxCol = MCurSrc.getColumnCount();
		MCurSrc.close();
		
		int nTotal=MCur.getCount();
		int nCount=0;
		if (MCur.moveToFirst() ) {
			do {				
				ContentValues cv = new ContentValues();				
				for (int i = 0; i < maxCol;i++) {
					// Every value crosses as text from getString, and a null column value stays
					// null.
					String Value=MCur.getString(i);										
					cv.put( MCur.getColumnName(i),Value);
				}
				// map old column names and fill defaults for the new schema
				if (TableName.equalsIgnoreCase("rec_table")) {
					// A null or empty i_gps becomes "0,0", and a missing column is filled the same
					// way.
					if (cv.containsKey("i_gps")) {
						String value=cv.getAsString("i_gps");
						cv.remove("i_gps");
						if(Utils.IsNullOrEmpty(value)) value="0,0";
						cv.put("i_gps", value);
					} else {
						cv.put("i_gps", "0,0");
					}
					// A null or empty i_rev2 becomes an empty string; a missing column gets one
					// too.
					if (cv.containsKey("i_rev2")) {
						cv.put("i_rev2", (Utils.IsNullOrEmpty(cv.getAsString("i_rev2"))) ? "":cv.getAsString("i_rev2") );
					} else {
						cv.put("i_rev2", "");
					}
					// The constructor's rev3 to rev6 columns are renamed i_rev3 to i_rev6. rev7
					// becomes i_rate, which defaults to "1" when absent. These columns arrive only
					// if they fall within the first maxCol columns.
					if (cv.containsKey("rev3")) {
						String value=cv.getAsString("rev3");
						cv.remove("rev3");
						cv.put("i_rev3",value);
					}
					if (cv.containsKey("rev4")) {
						String value=cv.getAsString("rev4");
						cv.remove("rev4");
						cv.put("i_rev4",value);
					}
					if (cv.containsKey("rev5")) {
						String value=cv.getAsString("rev5");
						cv.remove("rev5");
						cv.put("i_rev5",value);
					}
					if (cv.containsKey("rev6")) {
						String value=cv.getAsString("rev6");
						cv.remove("rev6");
						cv.put("i_rev6",value);
					}
					if (cv.containsKey("rev7")) {
						String value=cv.getAsString("rev7");
						cv.remove("rev7");
						cv.put("i_rate",value);
					} else {
						cv.put("i_rate", "1");
					}
					// Progress in percent, reported only for rec_table. nTotal is at least 1 here
					// because moveToFirst succeeded. It is computed before nCount rises, so with
					// 200 rows row 0 gives 0 and row 199 gives 99.
					DialogUtilis.setWaitProgress(cnt, nCount*100/nTotal);
					nCount++;
				} else if (TableName.equalsIgnoreCase("item_table")) {
					// itemsort is carried over under the name rev1.
					if (cv.containsKey("itemsort")) {
						String value=cv.getAsString("itemsort");
						cv.remove("itemsort");
						cv.put("rev1",value);
					}
				} else if (TableName.equalsIgnoreCase("acc_table")) {
					// accpic gets an "m" prefix, so 3 becomes "m3". A missing column gives "m1".
					if (cv.containsKey("accpic")) {
						String value=cv.getAsString("accpic");
						cv.remove("accpic");
						cv.put("accpic","m"+value);
					} else {
						cv.put("accpic", "m1");
					}
					if (cv.containsKey("accsort")) {
						String value=cv.getAsString("accsort");
						cv.remove("accsort");
						// An empty value becomes 0. A non-numeric value makes Integer.parseInt
						// throw NumberFormatException, which ends the copy.
						cv.put("accsort",(Utils.IsNullOrEmpty(value))?0:Integer.parseInt(value));
					} else {
						cv.put("accsort",0);
					}
				} else if (
				(TableName.equalsIgnoreCase("kind_table")) || (TableName.equalsIgnoreCase("kinds_table")) ||
				(TableName.equalsIgnoreCase("in_kind_table")) || (TableName.equalsIgnoreCase("in_kinds_table"))) {
					// A null or empty premoney becomes "0". rate is set to "1" for every row,
					// replacing any old rate.
					if (cv.containsKey("premoney")) {
						String value=cv.getAsString("premoney");
						cv.remove("premoney");
						if(Utils.IsNullOrEmpty(value)) value="0";
						cv.put("premoney", value);
					} else {
						cv.put("premoney",0);
					}
					cv.put("rate", "1");
					if (cv.containsKey("sort")) {
						// An empty sort becomes 0; otherwise ContentValues converts the stored
						// text to an Integer.
						cv.put("sort",(Utils.IsNullOrEmpty(cv.getAsString("sort")))?0:cv.getAsInteger("sort"));
					} else {
						cv.put("sort",0);
					}
				}	
				// A failed insert returns -1, which is logged, and the loop moves on to the next
				// row. A copy can therefore finish with rows missing.
				if(db.insert(TableName, null, cv)<0) {
					Log.v("valneria","error insert");
				}
			} while(MCur.moveToNext());					
		}
		MCur.close();	
		// Closes the new helper's database, which is the one db refers to.
		MDB.close();
	}
	
	/**
	 * For each record whose i_account matches an acc_table _id, sets i_rate to that account's
	 * accrate, with one UPDATE per record. The inner join leaves out records with no matching
	 * account, so they keep their i_rate. Run after CopyFromAndroidOld, it replaces the i_rate the
	 * copy set from rev7 or "1".
	 */
	public void UpdateRecRate(DBHelper MDB) {
		String SQLiteStr="SELECT A._id,B.accrate FROM rec_table A INNER JOIN acc_table B on A.i_account=B._id";
		SQLiteDatabase db=MDB.DB();
		//開始更新
		Cursor MCur=db.rawQuery(SQLiteStr,null);
		if (MCur.moveToFirst()) {
			do {				
				// Both parameters bind as strings: the account's rate text and the record's _id.
				db.execSQL("UPDATE rec_table SET i_rate=? WHERE _id=?",new Object[]{MCur.getString(1),MCur.getString(0)});
			} while (MCur.moveToNext());			
		}
		MCur.close();
	}
}
