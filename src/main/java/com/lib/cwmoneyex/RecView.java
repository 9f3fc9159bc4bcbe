/*
 * Shows a searchable list of money records from rec_table, each with its amount, date, sub-kind,
 * account and remark, under a running count and a signed total. onCreate reads the launching
 * extras and loads the kind, sub-kind, account and item lookup lists with getAllKinds. It then
 * either opens the EmptyView gate (request 9001), runs the search dialog in checkSearch, or calls
 * searchRec directly. searchRec fills the parallel recList* lists that RecAdapter renders, and
 * every later action edits those lists by the row index kept in nowitem. Tapping or using the menu
 * opens OutView or InView, whose results patch one row, or deletes the row and adjusts its account
 * balance. In modes 1001 and 1003, horizontal swipes relaunch the screen one period earlier or
 * later.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.cwmoneyex.main.EBgMode;

import valneria.lib.DBHelper;
import valneria.lib.Keys;
import valneria.lib.Utils;
import valneria.view.PullToRefreshListView;
import valneria.view.autoTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The recList* fields are parallel lists: index i in each one describes the same displayed row.
 * RecAdapter, removeitem, removeAll, showMenu and onActivityResult all index them by the same
 * position, so any code that adds or removes a row must touch every list.
 */
public class RecView extends Activity {
	
	// DB
	public DBHelper MDB;
	/**
	 * Cursor for the record query built in searchRec; it is closed as soon as the rows have been
	 * copied into the recList* lists.
	 */
	public Cursor MCur;
	/**
	 * Lookup cursors used only while getAllKinds, showMenu and onActivityResult copy rows into the
	 * kind, sub-kind, account and item lists; each is closed right after its loop.
	 */
	public Cursor MCur_Kind;
	public Cursor MCur_Kinds;
	public Cursor MCur_KindIn;
	public Cursor MCur_KindsIn;
	public Cursor MCur_Acc;
	public Cursor MCur_Item;
	
	/**
	 * Found again and given a fresh RecAdapter on every searchRec call.
	 */
	private ListView recListView_group;
	public RecAdapter listadp;
	private Button btnBack, btnSearch, btnQuery,btnSort,btnEdit;
	Intent intent;
	/**
	 * bundle holds the launching extras and is reused by the gesture listener to relaunch this
	 * screen; savebundle keeps the criteria of the last search so the sort dialog can run it
	 * again.
	 */
	Bundle bundle,savebundle;
	String str;
	private TextView counttxt,totaltxt;
	/**
	 * Selects which lookup lists name the kind filter. checkSearch stores 1 for an expense-spinner
	 * kind and 2 for an income-spinner kind. Bundle.getInt yields 0 when the key is absent, and
	 * searchRec treats 0 like 1 for naming but adds no i_type condition.
	 */
	private Integer type;
	/**
	 * Index into sortField in searchRec and into the sort dialog: 0 date newest first, 1 date
	 * oldest first, 2 amount high to low, 3 amount low to high.
	 */
	private int sortIdx = 0;
	/**
	 * Current search filters; a null value means that condition is left out of the query.
	 */
	private String startDate,endDate,kind,kind_in,kinds,account,item,trans,remark,invoice;
	/**
	 * Dates picked in the search dialog, built as year/month/day strings and copied into startDate
	 * and endDate when OK is pressed.
	 */
	private StringBuilder startSBDate,endSBDate;
	/**
	 * True when the search dialog was opened automatically, so cancelling it closes the screen
	 * instead of leaving an empty list.
	 */
	private Boolean endDlg = false;
	private List<Integer> recListID = new ArrayList<Integer>();
	private List<String> recListType = new ArrayList<String>();
	private List<String> recListItem = new ArrayList<String>();
	private List<String> recListMoney = new ArrayList<String>();
	private List<String> recListDate = new ArrayList<String>();
	private List<String> recListKind = new ArrayList<String>();
	private List<String> recListKinds = new ArrayList<String>();
	private List<String> recListCreate = new ArrayList<String>();
	private List<String> recListAcc = new ArrayList<String>();
	private List<String> recListPic = new ArrayList<String>();
	private List<String> recListGPS = new ArrayList<String>();
	private List<String> recListRev1 = new ArrayList<String>();
	/**
	 * Multiplier for each row taken from its account's rate; a rate that parses to 0 is stored as
	 * 1.
	 */
	private List<Float> recListRate = new ArrayList<Float>();
	private List<String> recListPhoto = new ArrayList<String>();
	
	/**
	 * Lookup lists filled by getAllKinds: each name list is paired with an id list at the same
	 * index, which is how names are found for record ids and how spinner positions map back to
	 * ids.
	 */
	private List<String> kindstr = new ArrayList<String>();
	private List<String> tempKindStr = new ArrayList<String>();
	private List<String> tempKindStr_in = new ArrayList<String>();
	private List<Integer> kind_id = new ArrayList<Integer>();
	private List<String> kind_pic = new ArrayList<String>();
	private List<String> kindsstr = new ArrayList<String>();
	private List<Integer> kinds_id = new ArrayList<Integer>();
	private List<String> accstr = new ArrayList<String>();
	private List<String> tempAccStr = new ArrayList<String>();
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<String> accmoney = new ArrayList<String>();
	private List<String> accrate = new ArrayList<String>();
	private List<String> itemstr = new ArrayList<String>();
	private List<Integer> item_id = new ArrayList<Integer>();
	private List<String> kindstr_in = new ArrayList<String>();
	private List<Integer> kind_id_in = new ArrayList<Integer>();
	private List<String> kind_pic_in = new ArrayList<String>();
	private List<String> kindsstr_in = new ArrayList<String>();
	private List<Integer> kinds_id_in = new ArrayList<Integer>();
	
	/**
	 * Position of the row last tapped, long-pressed or opened through its info button; showMenu
	 * and the edit results in onActivityResult act on this row. It stays -1 until a row is chosen.
	 */
	private Integer nowitem=-1;
    private final String TEXT_ENCODING = "BIG5";
    private Spinner oKindSpn,oKindSpn_in,oKindSpn_small,oAccSpn;
    private ArrayAdapter<String> adp_Kind,adp_Kinds,adp_Kind_in;
    private ArrayAdapter<String> adp_Acc;
    /**
     * mode 1000 is the default; 1001 and 1003 enable swipe paging. dateAdd is the period offset
     * passed along on each swipe, and a nonzero wedget skips the EmptyView gate.
     */
    private int mode = 1000,dateAdd=0,wedget=0;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	/**
	 * Switched by the edit button; getView shows the per-row info button only in Edit mode.
	 */
	private Keys.EEditMode mEditMode = Keys.EEditMode.Normal;
	
	/**
	 * Reads the launching extras, loads the lookup lists, wires the buttons and then either gates
	 * the screen through EmptyView or runs the first search.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; an exception here is only
        // printed, so the screen still opens with its title bar.
        try 
        {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        } 
        catch (Exception e) 
        {
        	 e.printStackTrace();
        }	        

		// Applies the saved language before the layout is inflated, so the strings loaded below
		// come from that language.
		main.keyAppName = getPackageName();
        main.keyLang = PreferenceManager.getDefaultSharedPreferences(this).getString("keyLang", "zh");
        main.setLang(this,  main.keyLang);
		
		SharedPreferences sp;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        
        setContentView(R.layout.recview);

        // The record hint is shown once: keyAlert1 is saved and set in memory so later launches
        // skip it.
        if (!main.keyAlert1) 
        {
        	main.mMakeTextToast(RecView.this, RecView.this.getResources().getString(R.string.rec_hint), true);
			SharedPreferences.Editor PE = sp.edit();
	        PE.putBoolean("keyAlert1", true);
	        PE.commit();
	        main.keyAlert1 = true;
		}

		setTitle(getResources().getString(R.string.app_name)
						   + "- " + getResources().getString(R.string.rec_caption));

		intent = getIntent();
		bundle = getIntent().getExtras();
		
		// Missing int keys come back as 0 and missing string keys as null, so a bare launch leaves
		// every filter empty.
		if (bundle != null) {
			mode = bundle.getInt("mode");
			type = bundle.getInt("type");
			kind = bundle.getString("kind");
			startDate = bundle.getString("startDate");
			endDate = bundle.getString("endDate");
			account = bundle.getString("account");
			item = bundle.getString("item");
			trans = bundle.getString("trans");
			dateAdd = bundle.getInt("dateAdd");
			wedget = bundle.getInt("wedget");
			remark = bundle.getString("remark");
			invoice = bundle.getString("invoice");
		}

		MDB = new DBHelper(this);
		
		// Must run before any search, because searchRec turns kind, account and item ids into
		// names through these lists.
		getAllKinds();
		
		// btnBack
		btnBack = (Button) this.findViewById(R.id.mBtnBack_rec);
		btnBack.setOnClickListener(OnBackClick);

		// btnSearch
		btnSearch = (Button) this.findViewById(R.id.mBtnSearch_rec);
		btnSearch.setOnClickListener(OnSearchClick);

		// btnQuery
		btnQuery = (Button) this.findViewById(R.id.mBtnQuery_rec);
		btnQuery.setOnClickListener(OnQueryClick);
		
		// btnSort
		btnSort = (Button) this.findViewById(R.id.mBtnSort);
		btnSort.setOnClickListener(OnSortClick);
		
		//btnEdit
		btnEdit = (Button) this.findViewById(R.id.mBtnEdit);
		btnEdit.setOnClickListener(OnEditClick);
		
		// With a non-empty keyPWD and no wedget flag, the search is deferred until EmptyView
		// returns; onActivityResult finishes the screen on any result except RESULT_OK.
		if (wedget == 0 && !main.keyPWD.equalsIgnoreCase("")) 
		{
			Intent intent = new Intent();
			intent.setClass(this, EmptyView.class);			
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent, 9001);
			
		}
		else
		{
			// Without a start date in the extras, the search dialog opens with endDialog true, so
			// cancelling it closes the screen.
			if (startDate == null) 
			{
				checkSearch(true);
			} 
			else 
			{
				searchRec(bundle);
			}
			// searchRec and getAllKinds opened database handles through MDB; it is closed once the
			// first list is built.
			MDB.close();
			
			// Runs after the buttons are found above, because it sets their text colours.
			CustomSkin();
		}
	}
	
	/**
	 * Closes the helper if the object is collected while the database is still open.
	 */
	protected void finalize() {
		MDB.close();
	}	
	
	/**
	 * Back (first press only, ignoring key repeat) returns RESULT_OK with the launching intent,
	 * the same as the on-screen back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			setResult(RESULT_OK, intent);
			finish();
			
			bRet = true;
			
		} else {
			
			bRet = super.onKeyDown(keyCode, event);
			
		}

		return bRet;
	}	
	
	/**
	 * When the screen was opened without extras, the widget UpdateService is started as it closes,
	 * so the widget can show the current data.
	 */
	public void onDestroy() {
		super.onDestroy(); 		

		if (intent.getExtras() ==null) {
		
			startService(new Intent(RecView.this,widget2.UpdateService.class));
		
		}
	}	
		
	/**
	 * Rebuilds the list for the criteria in the bundle. It clears the rows, copies each filter
	 * into its field (absent keys become null and drop their condition), then builds a
	 * parameterised query. It fills the parallel lists, sums a signed total and installs a new
	 * adapter and the listeners. A null bundle reuses the current field values.
	 */
	private void searchRec(Bundle bundle) {
		
		
		// Clears every row list so a new search never appends to the previous results.
		if (listadp != null) {
			listadp.removeAll();
		}

		if (bundle != null) {
			type = bundle.getInt("type");
			kind = bundle.getString("kind");
			kind_in = bundle.getString("kind_in");
			kinds = bundle.getString("kinds");
			startDate = bundle.getString("startDate");
			endDate = bundle.getString("endDate");
			account = bundle.getString("account");
			item = bundle.getString("item");
			trans = bundle.getString("trans");
			dateAdd = bundle.getInt("dateAdd");
			wedget = bundle.getInt("wedget");
			remark = bundle.getString("remark");
			invoice = bundle.getString("invoice");
			// Remembered so the sort dialog can rerun exactly this search with a new sortIdx.
			savebundle = bundle;
		
		}

		// query range
		TextView rangetxt = (TextView) findViewById(R.id.queryRange);
		rangetxt.setText(getResources().getString(R.string.rec_range)
                								+ startDate + "~" + endDate);

		// query condition
		autoTextView querytxt = (autoTextView) findViewById(R.id.queryStr);
		querytxt.setText("");
		// The condition label starts from the caption, and each active filter below appends its
		// part to it.
		querytxt.setText(getResources().getString(R.string.rec_cont));

		totaltxt = (TextView) findViewById(R.id.totalRec); 
		totaltxt.setText(getResources().getString(R.string.rec_total));
		counttxt = (TextView) findViewById(R.id.totalCount);
		counttxt.setText("");

		SQLiteDatabase db = MDB.DB();

		// The always-true _id >=0 lets each filter append " and ..." unconditionally. fMoney casts
		// i_money to a number so amount sorting is numeric: as text "9" sorts after "100", as
		// FLOAT 9 sorts before 100.
		String sqlstr = "select *,CAST(i_money AS FLOAT) as fMoney FROM rec_table WHERE  _id >=0 ";
		List<String> sqlArgs = new ArrayList<String>();

		// Order must match the sort dialog entries, because sortIdx indexes this list directly.
		List<String> sortField = new ArrayList<String>();
		sortField.add("i_date desc,i_create desc");
		sortField.add("i_date,i_create");
		sortField.add(" fMoney desc");
		sortField.add(" fMoney");

		querytxt.setText(getResources().getString(R.string.rec_cont));

		// The kind is bound as a parameter. Type 1 and 2 also restrict i_type, type 0 does not.
		// The label uses the expense name lists for types 0 and 1 and the income lists otherwise.
		if (kind != null) {

			sqlstr += " and i_kind=?";
			sqlArgs.add(kind);
			if (type == 0) {
				querytxt.setText(querytxt.getText().toString()
						+ getResources().getString(R.string.rec_kind)
						+ main.getStrByID(kind_id, kindstr, Integer.parseInt(kind)) + " ");
			} else if (type == 1) {
				sqlstr += " and i_type='"+ Integer.toString(type) + "'";
				querytxt.setText(querytxt.getText().toString()
						+ getResources().getString(R.string.rec_kind)
						+ main.getStrByID(kind_id, kindstr, Integer.parseInt(kind)) + " ");
			} else {
				sqlstr += " and i_type='"+ Integer.toString(type) + "'";
				querytxt.setText(querytxt.getText().toString()
						+ getResources().getString(R.string.rec_kind)
						+ main.getStrByID(kind_id_in, kindstr_in, Integer.parseInt(kind)) + " ");
			}
		}

		// Same handling as the kind filter, applied to the i_kinds column and the sub-kind name
		// lists.
		if (kinds != null) {
			sqlstr += " and i_kinds=?";
			sqlArgs.add(kinds);

			if (type == 0) {
				querytxt.setText(querytxt.getText().toString()
						+ getResources().getString(R.string.rec_skind)
						+ main.getStrByID(kinds_id, kindsstr, Integer.parseInt(kinds)) + " ");

			} else if (type == 1) {
				sqlstr += " and i_type='"	+ Integer.toString(type) + "'";
				querytxt.setText(querytxt.getText().toString()
						+ getResources().getString(R.string.rec_skind)
						+ main.getStrByID(kinds_id, kindsstr, Integer.parseInt(kinds)) + " ");

			} else {
				sqlstr += " and i_type='"	+ Integer.toString(type) + "'";
				querytxt.setText(querytxt.getText().toString()
						+ getResources().getString(R.string.rec_skind)
						+ main.getStrByID(kinds_id_in, kindsstr_in, Integer.parseInt(kinds)) + " ");

			}
		}

		// Both ends of the date range are inclusive.
		if (startDate != null) {
			sqlstr += " and i_date>=?";
			sqlArgs.add(startDate);
		}

		if (endDate != null) {
			sqlstr += " and i_date<=?";
			sqlArgs.add(endDate);
		}

		if (account != null) {
			sqlstr += " and i_account=?";
			sqlArgs.add(account);
			querytxt.setText(querytxt.getText().toString()
					+ getResources().getString(R.string.rec_acc)
					+ main.getStrByID(acc_id, accstr, Integer.parseInt(account)) + " ");
		}

		if (item != null) {
			sqlstr += " and i_item=?";
			sqlArgs.add(item);
			querytxt.setText(querytxt.getText().toString()
					+ getResources().getString(R.string.rec_item)
					+ main.getStrByID(item_id, itemstr, Integer.parseInt(item)) + " ");
		}

		// Wrapped in % for a substring match, so a remark of "tax" also finds "taxi fare".
		if (remark != null) {
			sqlstr += " and i_remark LIKE ?";
			sqlArgs.add("%" + remark + "%");
			querytxt.setText(querytxt.getText().toString()
					+ getResources().getString(R.string.rec_remark) + remark + " ");
		}

		if (invoice != null) {
			sqlstr += " and i_invoice LIKE ?";
			sqlArgs.add("%" + invoice + "%");
			querytxt.setText(querytxt.getText().toString()
					+ getResources().getString(R.string.rec_invoice) + invoice
					+ " ");
		}
		
		// Only whether trans is set matters; the condition then keeps rows whose i_rev1 is '1',
		// and the loop below keeps them even when keyTrans hides such rows.
		if (trans != null) {
			sqlstr += " and i_rev1='1'";
			querytxt.setText(querytxt.getText().toString() + getResources().getString(R.string.rec_trans));
		}

		// sortIdx must be 0 to 3 or get throws; only the sort dialog changes it, and its four
		// entries match sortField.
		sqlstr += " order by " + sortField.get(sortIdx);
		// Arguments follow the order their placeholders were appended above.
		MCur = db.rawQuery(sqlstr, sqlArgs.toArray(new String[sqlArgs.size()]));
		
		float totalMoney = 0;
		long totalCount = 0;
		int rev1;
		
		if (MCur.moveToFirst()) {
			do {
				// Columns are read by position from select *: 0 goes to recListID, 1 money, 2
				// date, 3 kind id, 4 sub-kind id, 5 account id, 6 remark, 8 recListCreate, 9 type,
				// 10 photo, 12 rev1 and 13 GPS.
				rev1 = MCur.getInt(12);
					// A row is kept unless keyTrans is on and its rev1 is 1; a set trans filter
					// keeps it anyway. For example, keyTrans on with rev1 1 and no trans filter
					// skips the row.
					if ((main.keyTrans && rev1 != 1) || !main.keyTrans || trans != null) {
						recListID.add(MCur.getInt(0));
						String Mstr = "";	
						Mstr = main.getStrByID(acc_id, accstr, MCur.getInt(5));
						// The list label is the account name, followed by " ," and the remark when
						// the remark is not empty.
						if (!MCur.getString(6).equalsIgnoreCase("")) {
							Mstr +=  " ," + MCur.getString(6);
						}				
						recListMoney.add(MCur.getString(1));
						recListDate.add(MCur.getString(2));
						recListItem.add(Mstr);
						recListType.add(MCur.getString(9));
						recListPhoto.add(MCur.getString(10));
						recListAcc.add(MCur.getString(5));
						recListGPS.add(MCur.getString(13));
						recListRev1.add(MCur.getString(12));
						recListCreate.add(MCur.getString(8));
						// The account's rate scales this row in the total. An empty or zero rate
						// becomes 1, so an amount of 50 still counts as 50.
						float rate = main.parseFloat(main.getStrByID(acc_id, accrate, MCur.getInt(5)));

						if (rate == 0)
							rate = 1;

						recListRate.add(rate);

						// Type "1" rows subtract from the total and use expense lookups; type "2"
						// rows add and use income lookups. An expense of 30 and an income of 100,
						// both at rate 1, give a total of 70.
						if (MCur.getString(9).equalsIgnoreCase("1")) {

							recListKind.add(main.getStrByID(kind_id, kindstr, MCur.getInt(3)));
							recListKinds.add(main.getStrByID(kinds_id, kindsstr, MCur.getInt(4)));

							recListPic.add(main.getStrByID(kind_id, kind_pic, MCur.getInt(3)));

							totalMoney = totalMoney
									- (main.parseFloat(MCur.getString(1)) * rate);

						}
						
						if (MCur.getString(9).equalsIgnoreCase("2")) {
							
							recListKind.add(main.getStrByID(kind_id_in, kindstr_in, MCur.getInt(3)));
							recListKinds.add(main.getStrByID(kinds_id_in, kindsstr_in, MCur.getInt(4)));

							recListPic.add(main.getStrByID(kind_id_in, kind_pic_in, MCur.getInt(3)));

							totalMoney = totalMoney
									+ (main.parseFloat(MCur.getString(1)) * rate);

						}

						// Counts every row that passed the rev1 check, and only those rows.
						totalCount = totalCount + 1;
				}
			} while (MCur.moveToNext());
		}

		MCur.close();
		db.close();

		recListView_group = (ListView) findViewById(R.id.reclist);
		
		// A new adapter over the refilled lists replaces the old one on each search.
		listadp = new RecAdapter(this);
		recListView_group.setAdapter(listadp);
		
		// Swipe paging is attached only in modes 1001 and 1003, the two modes the gesture listener
		// knows how to step.
		if (mode == 1001 || mode == 1003){
			// -----左右滑動--------------------------------------------------			
			gestureDetector = new GestureDetector(new myGestureListener());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
						return gestureDetector.onTouchEvent(event);
				}
			};
			recListView_group.setOnTouchListener(gestureListener);			
		}

		recListView_group.setOnItemClickListener(onRecItemClick);
		recListView_group.setOnItemLongClickListener(onRecLongItemClick);
		// Long press opens the context menu; onRecLongItemClick has already stored the pressed
		// position in nowitem for showMenu to use.
		registerForContextMenu(recListView_group);		
	
		counttxt.setText(getResources().getString(R.string.rec_rec) + main.float2Str("", totalCount));
		totaltxt.setText(getResources().getString(R.string.rec_total)+ main.keySign + " " + main.float2Str("", totalMoney));

		if (totalCount == 0) {
			main.mMakeTextToast(RecView.this, getResources().getString(R.string.rec_nodata), false);
		}
		
		// Called after all condition parts have been appended, so the label is fitted to its final
		// text.
		querytxt.resizeText();
		
	}

	/**
	 * A tap opens the record's editor: OutView (request 1001) for type "1", InView (request 1002)
	 * otherwise, passing mode "1" and the record id. Rows with rev1 "1" only show an info toast
	 * and cannot be edited here.
	 */
	private OnItemClickListener onRecItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			nowitem = arg2;
			
			if (main.keyVib) {
	            Vibrator MyVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
	 			MyVibrator.vibrate(main.vibrate);
			}

			if (recListRev1.get(nowitem) != null
					&& recListRev1.get(nowitem)
							.equalsIgnoreCase("1")) {

				main.mMakeTextToast(RecView.this, getResources().getString(R.string.rec_traninfo), false);

			} else {
				if (recListType.get(nowitem).equalsIgnoreCase("1")) {

					Intent intent = new Intent();
					intent.setClass(RecView.this, OutView.class);
					Bundle bundle = new Bundle();
					bundle.putString("mode", "1");
					bundle.putString("modeid", Integer.toString(recListID
							.get(nowitem)));
					intent.putExtras(bundle);
					startActivityForResult(intent, 1001);
				}

				else {

					Intent intent = new Intent();
					intent.setClass(RecView.this, InView.class);
					Bundle bundle = new Bundle();
					bundle.putString("mode", "1");
					bundle.putString("modeid", Integer.toString(recListID
							.get(nowitem)));
					intent.putExtras(bundle);
					startActivityForResult(intent, 1002);
				}
			}
		}
	};

	/**
	 * Stores the pressed row for the context menu and returns false, so the long press is not
	 * consumed and the registered context menu still opens.
	 */
	private OnItemLongClickListener onRecLongItemClick = new OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {

			nowitem = arg2;

			return false;
		}

	};

	/**
	 * Same result as the hardware back key: RESULT_OK with the launching intent, then finish.
	 */
	private View.OnClickListener OnBackClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (main.keyVib) {
	            Vibrator MyVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
	 			MyVibrator.vibrate(main.vibrate);
			}
			
			setResult(RESULT_OK, intent);
			finish();
		}

	};

	private View.OnClickListener OnSearchClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (main.keyVib) {
	            Vibrator MyVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
	 			MyVibrator.vibrate(main.vibrate);
			}

			// false means cancelling this dialog keeps the screen and its current list.
			checkSearch(false);

		}

	};

	/**
	 * Opens a remark-only search prefilled with the current remark. The new bundle carries just
	 * the dates and the text, so searchRec drops the kind, account, item, trans and invoice
	 * filters.
	 */
	private View.OnClickListener OnQueryClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (main.keyVib) {
	            Vibrator MyVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
	 			MyVibrator.vibrate(main.vibrate);
			}

			LayoutInflater factory = LayoutInflater.from(RecView.this);
			final View textEntryView = factory.inflate(R.layout.datainput,
					null);
			final EditText inputtxt = (EditText) textEntryView
					.findViewById(R.id.input);
			if (remark != null) {
				inputtxt.setText(remark);
			}

			new AlertDialog.Builder(RecView.this)
					.setTitle(getString(R.string.rec_schmemo))
					.setView(textEntryView)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked OK so do some stuff */
									String searchtext = inputtxt.getText()
											.toString();
									Bundle bundle = new Bundle();

									if (startDate != null) {
										bundle.putString("startDate",
												startDate);
									}

									if (endDate != null) {
										bundle.putString("endDate", endDate);
									}

									bundle.putString("remark", searchtext);
									searchRec(bundle);

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();

			v.setVisibility(View.VISIBLE);
		}

	};
	
	// Sort
	private View.OnClickListener OnSortClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (main.keyVib) {
	            Vibrator MyVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
	 			MyVibrator.vibrate(main.vibrate);
			}
			
			final List<String> item = new ArrayList<String>();
			item.add(getResources().getString(R.string.rec_sort1));
			item.add(getResources().getString(R.string.rec_sort2));
			item.add(getResources().getString(R.string.rec_sort3));
			item.add(getResources().getString(R.string.rec_sort4));
			final CharSequence[] items = item.toArray(new String[item.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(RecView.this);
			
			alert.setSingleChoiceItems(items, sortIdx,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							sortIdx = item;
						
							searchRec(savebundle);
							dialog.cancel();
						}
					});
			alert.setTitle(getResources().getString(R.string.rec_sorttitle));

			alert.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog ad = alert.create();
			ad.show();
		}
	};
	
	/**
	 * The expense and income kind spinners exclude each other: choosing a real income kind resets
	 * the expense spinner to its "----" entry, and the listener below does the reverse, so the OK
	 * handler sees at most one kind.
	 */
	private OnItemSelectedListener OnKindSpn_inClick = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			arg0.setVisibility(View.VISIBLE);
			if (oKindSpn_in.getSelectedItemPosition() != 0) {
				oKindSpn.setSelection(0);
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};	
	
	private OnItemSelectedListener OnKindSpnClick = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			arg0.setVisibility(View.VISIBLE);
			if (oKindSpn.getSelectedItemPosition() != 0) {
				oKindSpn_in.setSelection(0);
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	/**
	 * The account spinner needs no coupling; its selection is read only when OK is pressed.
	 */
	private OnItemSelectedListener OnAccSpnClick = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			arg0.setVisibility(View.VISIBLE);

		}

		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	/**
	 * Only logs the pull event; no reload is done here.
	 */
	private PullToRefreshListView.OnRefreshListener OnListViewPull = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			Log.d("listview", "pull");
		}

	};
	
	/**
	 * Shows a plain message dialog whose OK button only closes it.
	 */
	public static void messagebox(Context wnd, String str) {
		new AlertDialog.Builder(wnd).setTitle("Message").setMessage(str)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * The menu item id (0, 1 or 2 from onCreateContextMenu) goes to showMenu, which acts on the
	 * row stored in nowitem.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		int menuItemIndex = item.getItemId();
		showMenu(menuItemIndex);
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(contextMenu, view, menuInfo);
		// Ids 0, 1 and 2 are the action codes showMenu handles: 0 opens the editor, 1 deletes, 2
		// shows the location.
		contextMenu.add(0, 0, 0, getResources().getString(R.string.rec_menu1));
		contextMenu.add(0, 1, 0, getResources().getString(R.string.rec_menu2));
		contextMenu.add(0, 2, 0, getResources().getString(R.string.rec_menu3));
	}
	
	/**
	 * Runs a row action on nowitem for both the context menu and the info-button dialog, whose
	 * positions use the same codes. Code 2 maps the stored location, code 0 opens the editor as a
	 * tap does, and code 1 deletes the record after reversing its effect on the account balance.
	 */
	private void showMenu(int item)
	{
		if (item == 2)
		{
			// The location is stored as "lat,lng". Spaces are removed before splitting, so "25.03,
			// 121.56" gives 25.03 and 121.56.
			if (!Utils.IsNullOrEmpty(recListGPS.get(nowitem)))
			{
				Intent intent = new Intent();
				intent.setClass(this,CashMap.class);
				Bundle bundle = new Bundle();
				String[] latlng = recListGPS.get(nowitem).replaceAll(" ", "").split(",");
				bundle.putDouble("Bundle_GPS_Lat", Double.valueOf(latlng[0]));
				bundle.putDouble("Bundle_GPS_Lon",  Double.valueOf(latlng[1]));
				intent.putExtras(bundle);
				startActivityForResult(intent,10005);
			}
			else
			{
				Utils.displayToast(this, getString(R.string.map_hint));
			}
		}
		if (item == 0) 
		{
			// Rows with rev1 "1" are refused here as they are on a tap.
			if (recListRev1.get(nowitem) != null
					&& recListRev1.get(nowitem).equalsIgnoreCase("1")) 
			{
				main.mMakeTextToast(RecView.this, getResources().getString(R.string.rec_traninfo), false);
				return;
			}
			if (recListType.get(nowitem).equalsIgnoreCase("1"))
			{
				Intent intent = new Intent();
				intent.setClass(RecView.this, OutView.class);
				Bundle bundle = new Bundle();
				bundle.putString("mode", "1");
				bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(RecView.this, InView.class);
				Bundle bundle = new Bundle();
				bundle.putString("mode", "1");
				bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1002);										
			}
		}
		// Before deleting, the record's amount is undone on its account. An expense (type "1") is
		// added back and an income (type "2") is subtracted, using the raw amount without the
		// rate. A balance of 500 with a deleted expense of 30 becomes 530.
		if (item == 1) 
		{
			// The id and amount are read before removeitem, which shifts every list down and would
			// move another row to this index.
			int delindex = recListID.get(nowitem);
			String recmoney = recListMoney.get(nowitem);
			float totalMoney;

			if (recListType.get(nowitem).equalsIgnoreCase("1")) 
			{
				totalMoney = main.parseFloat(main.getStrByID(acc_id, accmoney, Integer.parseInt(recListAcc.get(nowitem)))) + main.parseFloat(recmoney);
				MDB.update("acc_table", Integer.parseInt(recListAcc.get(nowitem)),"accMoney", Float.toString(totalMoney));
			}

			if (recListType.get(nowitem).equalsIgnoreCase("2")) 
			{
				totalMoney = main.parseFloat(main.getStrByID(acc_id, accmoney, Integer.parseInt(recListAcc.get(nowitem)))) - main.parseFloat(recmoney);
				MDB.update("acc_table", Integer.parseInt(recListAcc.get(nowitem)),"accMoney", Float.toString(totalMoney));
			}

			listadp.removeitem(nowitem);

			MDB.delete("rec_table", delindex);
			
			Toast.makeText(RecView.this, getResources().getString(R.string.rec_delete1), Toast.LENGTH_SHORT).show();

			// Reloads the account lists so later lookups see the balance just written.
			accstr.clear();
			acc_id.clear();
			accmoney.clear();
			accrate.clear();

			MCur_Acc = MDB.select("acc_table");

			if (MCur_Acc.moveToFirst()) 
			{
				do {
					accstr.add(MCur_Acc.getString(1));
					acc_id.add(MCur_Acc.getInt(0));
					accmoney.add(MCur_Acc.getString(4));
					accrate.add(MCur_Acc.getString(2));

				} while (MCur_Acc.moveToNext());
			}

			MCur_Acc.close();
			MDB.close();

			// The total is recomputed from the remaining rows with their stored rates, using the
			// same signs as searchRec.
			totalMoney = 0f;

			for (int i = 0; i < recListID.size(); i++) {

				if (recListType.get(i).equalsIgnoreCase("1")) {
					totalMoney -= main.parseFloat(recListMoney.get(i)) * recListRate.get(i);
				} else {
					totalMoney += main.parseFloat(recListMoney.get(i)) * recListRate.get(i);
				}

			}

			counttxt.setText(getResources().getString(R.string.rec_rec) + main.float2Str("",listadp.getCount()));
			totaltxt.setText(getResources().getString(R.string.rec_total)+ main.keySign + " " + main.float2Str("", totalMoney));

			listadp.notifyDataSetChanged();
		}	
	}

	/**
	 * Handles three requests. 9001 is the EmptyView gate: any result other than OK closes the
	 * screen, and OK runs the deferred first search. 1001 and 1002 are OutView and InView edits:
	 * the lookups are reloaded, the row at nowitem is patched from the returned extras, and the
	 * total is recomputed. A row's id and type are never changed here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 9001 && resultCode != RESULT_OK) {
			finish();
		}
		
		if (requestCode == 9001 && resultCode == RESULT_OK) {

			if (startDate == null) {
				checkSearch(true);
			} else {				
				// bundle here is the launching extras stored in onCreate.
				searchRec(bundle);
			}

			MDB.close();
			CustomSkin();
		}

		// Accounts and kinds are reloaded first, because the edit may have changed balances and
		// the names below are looked up from these lists.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			
			accstr.clear();
			acc_id.clear();
			accmoney.clear();
			accrate.clear();

			MCur_Acc = MDB.select("acc_table");

			if (MCur_Acc.moveToFirst()) {
				do {
					accstr.add(MCur_Acc.getString(1));
					acc_id.add(MCur_Acc.getInt(0));
					accmoney.add(MCur_Acc.getString(4));
					accrate.add(MCur_Acc.getString(2));

				} while (MCur_Acc.moveToNext());
			}

			MCur_Acc.close();
			MDB.close();
			
			getAllKinds();
		
			// retrieve date
			Bundle bundle = data.getExtras();

			String inputMoney = bundle.getString("Money");
			String inputDate = bundle.getString("Date");
			// Missing int extras read as 0, so the id strings are never null.
			String inputKind = Integer.toString(bundle.getInt("Kind"));
			
			String inputKinds = Integer.toString(bundle.getInt("Kinds"));
			String inputAccount = Integer.toString(bundle.getInt("Account"));
			String inputRemark = bundle.getString("Remark");
			String inputGPS = bundle.getString("GPS");

			recListAcc.set(nowitem, inputAccount);
			recListMoney.set(nowitem, inputMoney);
			// The "0" prefix keeps the text digits-only for parseInt, so "12" is parsed as "012",
			// which is 12.
			recListKind.set(nowitem, main.getStrByID(kind_id, kindstr, Integer.parseInt("0"+inputKind)));
			recListKinds.set(nowitem, main.getStrByID(kinds_id, kindsstr, Integer.parseInt("0"+inputKinds)));
			recListDate.set(nowitem, inputDate);
			String Mstr = "";	

			Mstr = main.getStrByID(acc_id, accstr, Integer.parseInt("0"+inputAccount));
			
			// The editor must return a Remark extra; an empty remark leaves just the account name
			// as the row label.
			if (!inputRemark.equalsIgnoreCase("")) 
			{
				Mstr += " ," + inputRemark;
			}
			
			recListItem.set(nowitem, Mstr);
			recListPic.set(nowitem, main.getStrByID(kind_id, kind_pic, Integer.parseInt("0"+inputKind)));	
			recListGPS.set(nowitem, inputGPS);
			// Same rate rule as in searchRec: a zero rate counts as 1.
			float rate = main.parseFloat(main.getStrByID(acc_id, accrate, Integer.parseInt("0"+inputAccount)).toString());
			if (rate == 0)
				rate = 1;

			recListRate.set(nowitem, rate);
			
			listadp.notifyDataSetChanged();
			
			// Recomputed over all rows, because the edited amount, rate or account changes the
			// sum.
			float totalMoney = 0;
			
			for (int i = 0 ; i < recListID.size() ; i ++)
			{
				if (recListType.get(i).equalsIgnoreCase("1"))
				{
					totalMoney -= main.parseFloat(recListMoney.get(i)) * recListRate.get(i);
				}
				else
				{
					totalMoney += main.parseFloat(recListMoney.get(i)) * recListRate.get(i);
				}
			}
			
			counttxt.setText(getResources().getString(R.string.rec_rec) + main.float2Str("",listadp.getCount()));
			totaltxt.setText(getResources().getString(R.string.rec_total)+ main.keySign + " " + main.float2Str("", totalMoney));			
		}

		// The income editor's result, handled like request 1001 but named through the income kind
		// and sub-kind lists.
		if (requestCode == 1002 && resultCode == RESULT_OK) {
			
			// retrieve date
			Bundle bundle = data.getExtras();

			String inputMoney = bundle.getString("Money");
			String inputDate = bundle.getString("Date");
			String inputKind = Integer.toString(bundle.getInt("Kind"));
			String inputKinds = Integer.toString(bundle.getInt("Kinds"));
			String inputAccount = Integer.toString(bundle.getInt("Account"));
			String inputRemark = bundle.getString("Remark");
			String inputGPS = bundle.getString("GPS");
			
			accstr.clear();
			acc_id.clear();
			accmoney.clear();
			accrate.clear();

			MCur_Acc = MDB.select("acc_table");

			if (MCur_Acc.moveToFirst()) {
				do {
					accstr.add(MCur_Acc.getString(1));
					acc_id.add(MCur_Acc.getInt(0));
					accmoney.add(MCur_Acc.getString(4));
					accrate.add(MCur_Acc.getString(2));

				} while (MCur_Acc.moveToNext());
			}

			MCur_Acc.close();
			MDB.close();

			getAllKinds();
			recListAcc.set(nowitem, inputAccount);
			recListMoney.set(nowitem, inputMoney);
			recListKind.set(nowitem, main.getStrByID(kind_id_in, kindstr_in, Integer.parseInt("0"+inputKind)));
			recListKinds.set(nowitem, main.getStrByID(kinds_id_in, kindsstr_in, Integer.parseInt("0"+inputKinds)));
			recListDate.set(nowitem, inputDate);
			String Mstr = "";	

			Mstr = main.getStrByID(acc_id, accstr, Integer.parseInt("0"+inputAccount));
			
			if (!inputRemark.equalsIgnoreCase("")) 
			{
				Mstr += " ," + inputRemark;
			}
			
			recListItem.set(nowitem, Mstr);
			recListPic.set(nowitem, main.getStrByID(kind_id_in, kind_pic_in, Integer.parseInt("0"+inputKind)));
			recListGPS.set(nowitem, inputGPS);
			float rate = main.parseFloat(main.getStrByID(acc_id, accrate, Integer.parseInt("0"+inputAccount)).toString());
			if (rate == 0)
				rate = 1;

			recListRate.set(nowitem, rate);
			
			listadp.notifyDataSetChanged();
			
			float totalMoney = 0;
			
			for (int i = 0 ; i < recListID.size() ; i ++)
			{
				if (recListType.get(i).equalsIgnoreCase("1"))
				{
					totalMoney -= main.parseFloat(recListMoney.get(i)) * recListRate.get(i);
				}
				else
				{
					totalMoney += main.parseFloat(recListMoney.get(i)) * recListRate.get(i);
				}
			}
			
			counttxt.setText(getResources().getString(R.string.rec_rec) + main.float2Str("",listadp.getCount()));
			totaltxt.setText(getResources().getString(R.string.rec_total)+ main.keySign + " " + main.float2Str("", totalMoney));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the search dialog: date pickers preset to the configured month window, expense,
	 * income and account spinners with "----" at position 0, and remark and invoice boxes. OK
	 * turns the choices into a bundle for searchRec. A spinner position p other than 0 maps to
	 * index p - 1 of its id list.
	 */
	private void checkSearch(Boolean endDialog) {

		
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.searchinput, null);

		final DatePicker dtStart = (DatePicker) textEntryView
				.findViewById(R.id.s_startDate);
		final DatePicker dtEnd = (DatePicker) textEntryView
				.findViewById(R.id.s_endDate);
		final EditText oKeyword = (EditText) textEntryView
				.findViewById(R.id.oRemark);
		final EditText oInvoice = (EditText) textEntryView
				.findViewById(R.id.oInvoice);
		
		main.setDisabledTextViews(dtStart);
		main.setDisabledTextViews(dtEnd);
		
		oKindSpn = (Spinner) textEntryView.findViewById(R.id.oKind);
		oKindSpn_in = (Spinner) textEntryView.findViewById(R.id.oKind_in);

		oAccSpn = (Spinner) textEntryView.findViewById(R.id.oAccount);
			
		if (remark != null) {
			oKeyword.setText(remark);
		}
		
		if (invoice != null) {
			oInvoice.setText(invoice);
		}

		tempKindStr.clear();

		tempKindStr.addAll(kindstr);

		// The placeholder at index 0 shifts every real entry by one, hence the -1 when reading ids
		// and the +1 when restoring them.
		tempKindStr.add(0, "----");
		adp_Kind = new ArrayAdapter<String>(RecView.this,
				R.layout.sst_simple_spinner_item, tempKindStr);
		adp_Kind
				.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		oKindSpn.setAdapter(adp_Kind);

		if (adp_Kind.getCount() >= 2) {
			oKindSpn.setSelection(1);
		}

		oKindSpn.setOnItemSelectedListener(OnKindSpnClick);
		// The expense spinner ends on "----" unless a current kind filter of type 1 moves it to
		// that kind.
		oKindSpn.setSelection(0);
		if (kind != null) {
			if (type == 1)
			{
				oKindSpn.setSelection(
						main.getPosByID(kind_id,
								Integer.parseInt(kind)) + 1, true);
			}
		}

		tempKindStr_in.clear();
		
		tempKindStr_in.addAll(kindstr_in);
			
		tempKindStr_in.add(0, "----");
		adp_Kind_in = new ArrayAdapter<String>(RecView.this,
						R.layout.sst_simple_spinner_item, tempKindStr_in);
		adp_Kind_in
						.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		oKindSpn_in.setAdapter(adp_Kind_in);
		
		if (adp_Kind_in.getCount() >= 2) {
		oKindSpn_in.setSelection(1);
		}
		
		oKindSpn_in.setOnItemSelectedListener(OnKindSpn_inClick);
		oKindSpn_in.setSelection(0);
			// An existing kind filter is restored to the income spinner only when its type is 2.
			if (kind != null) {
				if (type == 2)
				{
					oKindSpn_in.setSelection(
						main.getPosByID(kind_id_in,
						Integer.parseInt(kind)) + 1, true);
				}
			}

		tempAccStr.clear();

		tempAccStr.addAll(accstr);

		tempAccStr.add(0, "----");
		adp_Acc = new ArrayAdapter<String>(RecView.this,
				R.layout.sst_simple_spinner_item, tempAccStr);
		adp_Acc.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		oAccSpn.setAdapter(adp_Acc);
			
		if (adp_Acc.getCount() >= 2) {
			oAccSpn.setSelection(1);
		}
			
		oAccSpn.setOnItemSelectedListener(OnAccSpnClick);
		oAccSpn.setSelection(0);
			// A current account filter is restored to its entry, one past its index in acc_id.
			if (account != null) {
				oAccSpn.setSelection(
					main.getPosByID(acc_id,
					Integer.parseInt(account)) + 1, true);
			}

		endDlg = endDialog;

		// The window starts on day keyMonthStart of the current month, or on the 1st when that
		// setting is 0. Calendar.MONTH counts from 0, hence the +1 in the text.
		Calendar c = Calendar.getInstance();
		if (main.keyMonthStart == 0) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			c.set(Calendar.DAY_OF_MONTH, main.keyMonthStart);
		}
		startSBDate = new StringBuilder()
			.append(c.get(Calendar.YEAR)).append("/")
			.append(main.format(c.get(Calendar.MONTH) + 1)).append("/")
			.append(main.format(c.get(Calendar.DAY_OF_MONTH)));
		// The picker starts on the same date as startSBDate, so OK without touching it still sends
		// the default start.
		dtStart.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
			
				startSBDate = new StringBuilder()
										.append(year).append("/")
										.append(main.format(monthOfYear + 1)).append("/")
										.append(main.format(dayOfMonth));
			}
		});
		
		// With keyMonthEnd 0 the window ends on the last day of the month. Otherwise it ends on
		// that day of the next month; Calendar rolls December into January of the next year.
		// keyMonthStart 25 and keyMonthEnd 24 in March give March 25 to April 24.
		if (main.keyMonthEnd == 0) {
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else {
			c.set(Calendar.DAY_OF_MONTH, main.keyMonthEnd);
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
		}
		endSBDate = new StringBuilder().append(c.get(Calendar.YEAR))
						.append("/").append(main.format(c.get(Calendar.MONTH) + 1))
						.append("/").append(main.format(c.get(Calendar.DAY_OF_MONTH)));

		dtEnd.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
									endSBDate = new StringBuilder()
												.append(year).append("/")
												.append(main.format(monthOfYear + 1)).append("/")
												.append(main.format(dayOfMonth));
			}
		});

		new AlertDialog.Builder(RecView.this)
		.setTitle(getResources().getString(R.string.rec_search))
		.setView(textEntryView)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						// Each press builds a new bundle from the dialog. Item and trans carry
						// over from the current fields; account, kind, remark and invoice are
						// overwritten below, with null dropping the filter.
						Bundle bundle = new Bundle();
						bundle.putString("startDate",
								startSBDate.toString());
						bundle.putString("endDate",
								endSBDate.toString());

						if (item != null) {
							bundle.putString("item", item);
						}
						if (account != null) {
							bundle.putString("account", account);
						}
						if (trans != null) {
							bundle.putString("trans", trans);
						}

						startDate = startSBDate.toString();
						endDate = endSBDate.toString();

						// For an ArrayAdapter the selected item id equals the position, so
						// non-zero means a real account and not the placeholder.
						if (oAccSpn.getSelectedItemId() != 0) {
							int accid = acc_id.get(oAccSpn
									.getSelectedItemPosition() - 1);
							account = Integer.toString(accid);
							bundle.putString("account", account);
						} else {
							bundle.putString("account", null);
						}

						// An expense kind wins; the income spinner is read only when the expense
						// spinner shows "----", matching the mutual reset done by the spinner
						// listeners.
						if (oKindSpn.getSelectedItemId() != 0) {
							int kindid = 0;
							
							kindid = kind_id.get(oKindSpn
									.getSelectedItemPosition() - 1);
							kind = Integer.toString(kindid);
							bundle.putInt("type", 1);
							bundle.putString("kind", kind);
						} // 收入
						else {

							if (oKindSpn_in.getSelectedItemId() != 0) {
								
								int kindid_in = 0;
								kindid_in = kind_id_in.get(oKindSpn_in.getSelectedItemPosition() - 1);
								kind = Integer.toString(kindid_in);
								bundle.putInt("type", 2);
								bundle.putString("kind", kind);
							} else {
								bundle.putString("kind", null);
							}

						}

						// An empty box stores null, so searchRec clears the remark filter instead
						// of matching everything with "%%".
						if (!oKeyword.getText().toString()
								.equalsIgnoreCase("")) {

							remark = oKeyword.getText().toString();
							bundle.putString("remark", remark);

						} else {
							bundle.putString("remark", null);
						}

						if (!oInvoice.getText().toString()
								.equalsIgnoreCase("")) {

							invoice = oInvoice.getText().toString();
							bundle.putString("invoice", invoice);

						} else {
							bundle.putString("invoice", null);
						}

						searchRec(bundle);

					}
				})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						// closing the first search dialog leaves the screen
						if (endDlg) 
						{
							finish();
						}


					}
				}).show();
	
	}

	// CustomSkin
	
	private void CustomSkin() {
		// Applies the theme from main.getBG to the header, background, footer and button text. It
		// uses btnSearch, btnQuery, btnSort and btnEdit, so it must run after onCreate has found
		// them.
		RelativeLayout listHeader = (RelativeLayout)findViewById(R.id.listHeader);
		listHeader.setBackgroundResource(main.getBG(EBgMode.HeaderBG));
		
		LinearLayout bg =(LinearLayout)findViewById(R.id.bg_recview);
		bg.setBackgroundResource(main.getBG(EBgMode.BG));
		
		RelativeLayout listFooter = (RelativeLayout)findViewById(R.id.listFooter_end);
		listFooter.setBackgroundResource(main.getBG(EBgMode.BottomBtnBG));
		
		TextView btnback =(TextView)findViewById(R.id.mBtnBack_rec);
		btnback.setTextColor(getResources().getColorStateList(main.getBG(EBgMode.BtnBackColor)));		
		
		btnSearch.setTextColor(getResources().getColor(main.getBG(EBgMode.BtnTextColor)));
		btnQuery.setTextColor(getResources().getColor(main.getBG(EBgMode.BtnTextColor)));
		btnSort.setTextColor(getResources().getColor(main.getBG(EBgMode.BtnTextColor)));
		
		btnEdit.setTextColor(getResources().getColorStateList(main.getBG(EBgMode.BtnBackColor)));
	}
	
		/**
		 * Toggles between Normal and Edit, relabels the button and redraws the list, because
		 * getView decides from mEditMode whether each row shows its info button.
		 */
		private OnClickListener OnEditClick = new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (main.keyVib) 
				{
		            Vibrator MyVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		 			MyVibrator.vibrate(main.vibrate);
				}
				switch(mEditMode)
				{
					case Normal:
					{
						mEditMode = Keys.EEditMode.Edit;
						btnEdit.setText(getString(R.string.btn_edit_done));
						break;
					}
					case Edit:
					{
						mEditMode = Keys.EEditMode.Normal;
						btnEdit.setText(getString(R.string.btn_edit));
						break;
					}
				}
				listadp.notifyDataSetChanged();
			}
		};
		
		/**
		 * Reloads every lookup list from the database: expense and income kinds ordered by their
		 * sort column, sub-kinds, accounts ordered by accsort, and items. Each group is cleared
		 * first, so repeated calls replace the lists instead of duplicating them. Name, id,
		 * picture, balance and rate for a row are always added together, so their indexes stay
		 * aligned.
		 */
		private void getAllKinds()
		{
			MCur_Kind = MDB.DB().rawQuery("select * from kind_table order by sort desc", null);
		
			kindstr.clear();
			kind_id.clear();
			kind_pic.clear();
			
			if (MCur_Kind.moveToFirst())
			{
				do 
					{					 
						// Kind rows: column 1 is the name, 0 the id and 4 the picture key.
						kindstr.add(MCur_Kind.getString(1));
						kind_id.add(MCur_Kind.getInt(0));
						kind_pic.add(MCur_Kind.getString(4));
					} 
				while (MCur_Kind.moveToNext());
			}
			
			MCur_Kind.close();
	
			kindsstr.clear();
			kinds_id.clear();
	
			MCur_Kinds = MDB.select("kinds_table");
	
			if (MCur_Kinds.moveToFirst()) 
			{
				do 
					{
						// Sub-kind names come from column 2, not column 1 as for kinds.
						kindsstr.add(MCur_Kinds.getString(2));
						kinds_id.add(MCur_Kinds.getInt(0));
					} 
				while (MCur_Kinds.moveToNext());
			}
			
			MCur_Kinds.close();
			
			MCur_KindIn = MDB.DB().rawQuery("select * from in_kind_table order by sort desc", null);
		
			kindstr_in.clear();
			kind_id_in.clear();
			kind_pic_in.clear();
			
			if (MCur_KindIn.moveToFirst())
			{
				do 
					{					 
						kindstr_in.add(MCur_KindIn.getString(1));
						kind_id_in.add(MCur_KindIn.getInt(0));
						kind_pic_in.add(MCur_KindIn.getString(4));
					} 
				while (MCur_KindIn.moveToNext());
			}
			
			MCur_KindIn.close();
	
			kindsstr_in.clear();
			kinds_id_in.clear();
	
			MCur_KindsIn = MDB.select("in_kinds_table");
	
			if (MCur_KindsIn.moveToFirst()) 
			{
				do 
					{
						kindsstr_in.add(MCur_KindsIn.getString(2));
						kinds_id_in.add(MCur_KindsIn.getInt(0));
					} 
				while (MCur_KindsIn.moveToNext());
			}
			
			MCur_KindsIn.close();
			
			MCur_Acc = MDB.DB().rawQuery("select * from acc_table order by accsort desc", null);
	
			accstr.clear();
			acc_id.clear();
			accmoney.clear();
			accrate.clear();
	
			if (MCur_Acc.moveToFirst()) 
			{
				do 
				{
					// Account rows: column 1 is the name, 0 the id, 4 the balance and 2 the rate.
					accstr.add(MCur_Acc.getString(1));
					acc_id.add(MCur_Acc.getInt(0));
					accmoney.add(MCur_Acc.getString(4));
					accrate.add(MCur_Acc.getString(2));
				} 
				while (MCur_Acc.moveToNext());
			}
	
			MCur_Acc.close();
			
	
			MCur_Item = MDB.select("item_table");
			itemstr.clear();
			item_id.clear();
	
			if (MCur_Item.moveToFirst()) {
	
				do 
				{
	
					itemstr.add(MCur_Item.getString(1));
					item_id.add(MCur_Item.getInt(0));
	
				} 
				while (MCur_Item.moveToNext());
			}
	
			MCur_Item.close();
	
		}
		
		/**
		 * Adapter over the outer class's parallel lists; the count is the size of recListID.
		 * getItem returns the record id while getItemId returns the position.
		 */
		public class RecAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			
		  public RecAdapter(Context context) {  
		      mInflater = LayoutInflater.from(context);
		  }

		  @Override
		  public int getCount() {
			  return recListID.size();
		  }

		  @Override
		  public Object getItem(int position) {
			  return recListID.get(position);
		  }

		  @Override
		  public long getItemId(int position) {
			  return position;
		  }

		  /**
		   * Reuses row views through ViewHolder. Money colour, prefix and icon set depend on the
		   * type ("2" uses income images, "1" expense images). When keyDisplayImage is on and the
		   * row has a photo, its thumbnail replaces the kind icon.
		   */
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

		  if (convertView == null)
		  {
			  convertView = mInflater.inflate(R.layout.rec_layout, null);
			  holder = new ViewHolder();
		  		  		  
			  holder.name = (TextView) convertView.findViewById(R.id.fName);
			  holder.money = (TextView) convertView.findViewById(R.id.fMoney);
			  holder.date = (TextView) convertView.findViewById(R.id.fDate);
			  holder.kind = (TextView) convertView.findViewById(R.id.fKind);
			  holder.Icon = (ImageView) convertView.findViewById(R.id.fIcon);

			  holder.btnInfo = (ImageView) convertView.findViewById(R.id.btnInfo);
			  holder.layoutBtnInfo = (RelativeLayout) convertView.findViewById(R.id.layoutBtnInfo);
			  convertView.setTag(holder);
		  }
		  else
		      holder = (ViewHolder) convertView.getTag();

		  holder.name.setText(recListItem.get(position).toString());
		  holder.date.setText(recListDate.get(position).toString());
		  holder.kind.setText(recListKinds.get(position).toString());

		  if (recListType.get(position).toString().equalsIgnoreCase("2"))
		  {
			  holder.money.setTextColor(getResources().getColor(R.color.blue));
			  holder.money.setText(main.keyIn + " " + main.keySign + " " + recListMoney.get(position).toString());
			  holder.Icon.setImageResource(main.getImageIn(recListPic.get(position).toString()));
		  }

		  if (recListType.get(position).toString().equalsIgnoreCase("1"))
		  {
			   holder.money.setTextColor(getResources().getColor(R.drawable.red));
			   holder.money.setText(main.keyOut + " " + main.keySign + " " + recListMoney.get(position).toString());
			   holder.Icon.setImageResource(main.getImage(recListPic.get(position).toString()));
		  }
		  
		  if (main.keyDisplayImage && !Utils.IsNullOrEmpty(recListPhoto.get(position)))
		  {
			  Bitmap bmp = main.getSmallPic(recListPhoto.get(position));
			  holder.Icon.setImageBitmap(bmp);
		  }
		  
		  // A new listener is set on each bind, so a recycled view's info button always carries
		  // its current position.
		  switch(mEditMode)
		  {
			  case Normal:
			  {
				  holder.layoutBtnInfo.setVisibility(View.GONE);
				  break;
			  }
			
			  case Edit:
			  {
				  holder.layoutBtnInfo.setVisibility(View.VISIBLE);
				  holder.btnInfo.setOnClickListener(new ListInfoButtonClick(position));
				  break;
			  }
		  }
		  return convertView;

		}
		  
		  /**
		   * Opens the same three row actions as the context menu; the chosen position is passed to
		   * showMenu as its action code.
		   */
		  class ListInfoButtonClick implements OnClickListener
		  {
			  private int position;
			  ListInfoButtonClick(int pos)
			  {
				  position = pos;
			  }
			  
			  @Override
			  public void onClick(View v) 
			  {
				  if (main.keyVib) 
				  {
			            Vibrator MyVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			 			MyVibrator.vibrate(main.vibrate);
				  }
				  
				  // Sets the target row before showMenu, which reads nowitem and not the captured
				  // position.
				  nowitem = position;
				  
				  final List<String> item = new ArrayList<String>();
				  item.add(getResources().getString(R.string.rec_menu1));
				  item.add(getResources().getString(R.string.rec_menu2));
				  item.add(getResources().getString(R.string.rec_menu3));

					final CharSequence[] items = item.toArray(new String[item.size()]);
					AlertDialog.Builder alert = new AlertDialog.Builder(RecView.this);
					
					alert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int item) 
						{
							dialog.cancel();							
							showMenu(item);
						}
					});
					alert.setTitle(getResources().getString(R.string.main_menu3_title));

					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});

					AlertDialog ad = alert.create();

					ad.show();
			  }
		  } 
			
			public void refresh()
			{
				this.notifyDataSetChanged();
			}
			
			/**
			 * Removes the row at index from every parallel list and refreshes; a negative index
			 * does nothing.
			 */
			public void removeitem(int index) {
	
				if (index >= 0) {
		
					recListID.remove(index);
					recListType.remove(index);
					recListMoney.remove(index);
					recListItem.remove(index);
					recListDate.remove(index);
					recListRate.remove(index);
					recListKind.remove(index);
					recListKinds.remove(index);
					recListCreate.remove(index);
					recListAcc.remove(index);
					recListPic.remove(index);
					recListGPS.remove(index);
					recListRev1.remove(index);
					recListPhoto.remove(index);
					
					notifyDataSetChanged();
				}
		
			}
			
			/**
			 * Empties every row list and refreshes, leaving an empty list view.
			 */
			public void removeAll() {
				
				recListID.clear();
				recListType.clear();
				recListMoney.clear();
				recListItem.clear();
				recListDate.clear();
				recListRate.clear();
				recListKind.clear();
				recListKinds.clear();
				recListCreate.clear();
				recListAcc.clear();
				recListPic.clear();
				recListGPS.clear();
				recListRev1.clear();
				recListPhoto.clear();
				
				notifyDataSetChanged();
			}
			  
			/**
			 * Caches the row's child views so getView avoids findViewById on recycled rows.
			 */
			private class ViewHolder {
		  
				  TextView name;
				  TextView money;
				  TextView date;
				  TextView kind;
				  ImageView Icon;	
				  ImageView btnInfo;
				  RelativeLayout layoutBtnInfo;
			}
		}
		
		// -----左右滑動-------------------------------------------------------
		    public class myGestureListener implements OnGestureListener{
		        /**
		         * Swipe thresholds: at least 150 px of horizontal travel, at most 250 px of
		         * vertical drift, and more than 200 px/s horizontal speed.
		         */
		        private static final int SWIPE_MIN_DISTANCE = 150;
		        private static final int SWIPE_MAX_OFF_PATH = 250; 
		        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		        /** 手指按下 */ 
		        public boolean onDown(MotionEvent arg0) {
		        		return false;
		        }
		        /** 手指滑動 */ 
		        public boolean onFling(MotionEvent e1, MotionEvent e2, 
		                float velocityX, float velocityY) {
		        
		            boolean bRet = false;
		            // A fling that drifts too far vertically is treated as a scroll and ignored.
		            if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
		            	
		            	return false;
		            }
		            
		            // Swiping left moves one period forward: the screen restarts itself with
		            // dateAdd + 1 and finishes.
		            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
		                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){   
		            	
		            	if (main.keyVib) {
		            		Vibrator MyVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		            		MyVibrator.vibrate(main.vibrate);
		            	}
		            
		            	Intent intent = new Intent();
		            	intent.setClass(RecView.this, RecView.class);
		            	
		            	if (mode == 1001) {
		            		dateAdd += 1;
		            		// The launching extras bundle is edited in place, so other filters
		            		// from the launch carry over to the relaunched screen. Mode 1001 uses
		            		// one getDate value for both ends; mode 1003 uses getMonth with 2 and
		            		// 3.
		            		bundle.putInt("mode", mode);
		            		bundle.putString("startDate", main.getDate(0, dateAdd));
		            		bundle.putString("endDate", main.getDate(0, dateAdd));
		            		bundle.putInt("dateAdd",dateAdd);
		            
		            	}
		            	
		            	if (mode == 1003) {
		            		dateAdd += 1;
		            		bundle.putInt("mode", mode);
		            		bundle.putString("startDate", main.getMonth(2, dateAdd));
		            		bundle.putString("endDate", main.getMonth(3, dateAdd));
		            		bundle.putInt("dateAdd",dateAdd);
		            
		            	}
		            	
		            	intent.putExtras(bundle);
		            	
		            	// The new screen is started before this one finishes, so the user moves
		            	// straight to the next period.
		            	startActivityForResult (intent,2001);
		            	            	
		            	// Build.VERSION.SDK is parsed because it is a string; the custom slide
		            	// animation needs API level 5 or later.
		            	if (Integer.valueOf(Build.VERSION.SDK) >= 5)
		            	{
		            		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		            	}
		            	
		            	finish();
		            	
		            	bRet = true;
		            }     
		            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
		                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
		            {            	
		            	// Swiping right does the reverse step: dateAdd - 1 with the opposite slide
		            	// animation. The current screen is finished before the relaunch.
		            	finish();
		            	
		            	if (main.keyVib) 
		            	{
		            		Vibrator MyVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		            		MyVibrator.vibrate(main.vibrate);
		            	}
		            	
		            	Intent intent = new Intent();
		            	intent.setClass(RecView.this, RecView.class);
		            	
		            	if (mode == 1001)
		            	{
		            		dateAdd -= 1;
		            		bundle.putInt("mode", mode);
		            		bundle.putString("startDate", main.getDate(0, dateAdd));
		            		bundle.putString("endDate", main.getDate(0, dateAdd));
		            		bundle.putInt("dateAdd",dateAdd);
		            	}
		            	
		            	if (mode == 1003)
		            	{
		            		dateAdd -= 1;
		            		bundle.putInt("mode", mode);
		            		bundle.putString("startDate", main.getMonth(2, dateAdd));
		            		bundle.putString("endDate", main.getMonth(3, dateAdd));
		            		bundle.putInt("dateAdd",dateAdd);
		            	}
		            
		            	intent.putExtras(bundle);
		            	
		            	startActivityForResult (intent,2001);          	
		            	
		            	if (Integer.valueOf(Build.VERSION.SDK) >= 5)
		            	{
		            		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		            	}
		            	
		            	bRet = true;
		            } 
		        
		            // true only when a swipe was handled, so other touches reach the list
		            // normally.
		            return bRet;
		        }
	
		        public void onLongPress(MotionEvent e) {
		    
		        }
		    
		        public boolean onScroll(MotionEvent e1, MotionEvent e2,
		                float distanceX, float distanceY) {

		            return false;
		        }
		    
		        public void onShowPress(MotionEvent e) {
		    
		        }
		    
		        public boolean onSingleTapUp(MotionEvent e) {
		            
		            return false;
		        }
		        
		    }
		
		    
}
