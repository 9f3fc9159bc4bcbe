/*
 * Shows a budget list of spending or income categories for a date range. Each row shows a
 * category's budget, the total of its records in that range converted by account rate, and a
 * progress bar of that total against the budget. onCreate first loads the accounts, then the
 * categories, computing each category's total through getOut and renumbering the sort column in
 * steps of ten. It then wires up the list, the buttons, the fling gestures and the segmented
 * control. The parallel lists (preListID, preListTitle, preListMoney, preListPic, preListOut,
 * preListSort) share one index per row and are read by PreAdapter and reCalc, while nowitem holds
 * the row that the showMenu actions work on. Swipes and the type switch start a fresh PreView with
 * new extras, and several handlers call onCreate again on this instance to reload from the
 * database.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import valneria.lib.DBHelper;
import valneria.lib.DialogUtilis;
import valneria.lib.Keys;
import valneria.lib.Utils;
import valneria.view.DragListener;
import valneria.view.DragNDropListView;
import valneria.view.DropListener;
import valneria.view.RemoveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects the extras "kind", "type", "startDate", "endDate" and "dateAdd" in the launching intent;
 * the same keys are written when this activity relaunches itself.
 */
public class PreView extends Activity {

	/**
	 * onActivityResult treats an OK result with this request code as a new budget for row nowitem,
	 * read from the "Number" extra.
	 */
	private static final int CALCVIEW_CODE = 121;
	private Button btnBack, btnKind, btnEdit, btnSort, btnItem,  btnSKind,btnType;
	private static final String TAG = "Pre";
	private ListView preListView;
	/**
	 * Shared with showMenu and onActivityResult, which call notifyDataSetChanged on it after
	 * changing the row lists in place.
	 */
	public PreAdapter prelistadp;

	/**
	 * Icon names chosen for spending (kindicon) and income (kindicon_in) categories; the add
	 * dialog resets them to "k99" or "i99", the edit dialog sets them to the row's current icon,
	 * and the icon pickers overwrite them.
	 */
	private String kindicon = "",kindicon_in="";
	/**
	 * One entry per category row, in display order. onCreate appends to six of these lists for
	 * every row and removeitem removes from the same six, so any new add or remove must touch all
	 * of them at the same index or rows will show mismatched data.
	 */
	private List<Integer> preListID = new ArrayList<Integer>();
	private List<String> preListTitle = new ArrayList<String>();
	/**
	 * Budget per row as text; a null or empty database value is stored here as "0".
	 */
	private List<String> preListMoney = new ArrayList<String>();
	/**
	 * Per-row total of records in the current range, already formatted by main.float2Str from
	 * getOut.
	 */
	private List<String> preListOut = new ArrayList<String>();
	private List<String> preListRate = new ArrayList<String>();
	private List<String> preListDate = new ArrayList<String>();
	/**
	 * Sort value per row as text, rewritten by onCreate to 9990, 9980, ...; onDrop parses the
	 * target's value with Integer.parseInt.
	 */
	private List<String> preListSort = new ArrayList<String>();
	private List<String> preListPic = new ArrayList<String>();
	private String kind;
	/**
	 * Row index the menu actions act on; it stays -1 until an item click, a long click or a row's
	 * info button sets it, and showMenu and onActivityResult index the row lists with it.
	 */
	private Integer nowitem = -1;
	/**
	 * 1 selects kind_table and spending records; any other value selects in_kind_table and income
	 * records.
	 */
	private Integer type = 1;
	// 自宣告 Cursor
	public Cursor MCur;
	/**
	 * Used only inside onCreate to read acc_table, and closed right after the read.
	 */
	public Cursor MCur_Acc;
	private final String TEXT_ENCODING = "BIG5";
	// 自宣告 DB
	public DBHelper MDB;
	
	/**
	 * Scratch value holding the current row's budget while onCreate reads the category cursor.
	 */
	String Money = "0";
	String startDate;
	String endDate;
	/**
	 * Parallel lists of accounts: id, name and rate at the same index; getOut looks up a record's
	 * rate by its account id through main.getStrByID.
	 */
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<String> accstr = new ArrayList<String>();
	private List<String> accrate = new ArrayList<String>();
	Intent intent;
	/**
	 * Month offset passed to main.getMonth; a left fling adds one and a right fling subtracts one
	 * before the new value is sent on as the "dateAdd" extra.
	 */
	private int dateAdd = 0;
	/**
	 * In Edit mode every row shows its info button; toggled by btnEdit and put back to Normal in
	 * onStop.
	 */
	private Keys.EEditMode mEditMode = Keys.EEditMode.Normal;
	private Keys.ESortMode mSortMode = Keys.ESortMode.Normal;
	/**
	 * Saved-instance bundle from the first onCreate; OnKindClick and onDrop pass it back into
	 * onCreate when reloading.
	 */
	Bundle savebundle;
	String str;
	
	 /**
	  * Can run more than once on the same instance: onActivityResult, the add dialog and onDrop
	  * all call it again to reload, which is why it clears every row list before reading.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       // requestWindowFeature throws once content has been set, which is the case when
	       // onCreate runs again on this instance; the catch lets that reload carry on.
	       try
			{
	   			requestWindowFeature(Window.FEATURE_NO_TITLE);
	      }
			catch(Exception e)
			{
				e.printStackTrace();
			}
			main.setLang(this, main.keyLang);
			savebundle = savedInstanceState;
			setContentView(R.layout.preview);
			// Clearing first keeps a repeated onCreate from appending a second copy of every row.
			preListID.clear();
			preListTitle.clear();
			preListMoney.clear();
			preListPic.clear();
			preListOut.clear();
			preListDate.clear();
			preListRate.clear();
			preListSort.clear();
			// One-time hint: shown only while the flag is false, then the flag is saved in the
			// default shared preferences and set on main so later launches skip it.
			if (main.keyAlert2 == false) {
				main
						.mMakeTextToast(this, getResources().getString(
								R.string.pre_hint), true);
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor PE = sp.edit();
				PE.putBoolean("keyAlert2", true);
				// commit writes synchronously, so the flag is stored before the activity goes on.
				PE.commit();
			
				main.keyAlert2 = true;
			}
			
			
		// 取得其他Activity傳來的變數
		intent = this.getIntent();
		// Kept in a field so the fling handler and onActivityResult can reuse it; the fling
		// handler writes new dates into this same bundle.
		bundle = this.getIntent().getExtras();
		// type 1=支出 2=收入
		kind = bundle.getString("kind");
		
		// getInt returns 0 when the extra is absent, and every type check below only tests for 1,
		// so any other value takes the income branches.
		type = bundle.getInt("type");
		startDate = bundle.getString("startDate");
		endDate = bundle.getString("endDate");
		// Also 0 when the extra is absent, which makes the next swipe compute offsets from the
		// current month.
		dateAdd = bundle.getInt("dateAdd");

		if (type == null) {
			type = 1;
		}

		TextView rangetxt = (TextView) this.findViewById(R.id.acc_queryRange);
		rangetxt.setText(getResources().getString(R.string.pre_range)
				+ startDate + "~" + endDate);

		// The title names spending or income categories according to type.
		if (type == 1) {

			this.setTitle(getResources().getString(R.string.app_name)
					+ "- "
					+ getResources().getString(
							R.string.pre_ekind));
		} else {

			this.setTitle(getResources().getString(R.string.app_name)
					+ "- "
					+ getResources().getString(
							R.string.pre_ikind));
		}

		// 產生DB物件
		MDB = new DBHelper(this);
		// Raw handle used for the category query; getOut asks MDB for a handle too and closes it
		// after each call.
		SQLiteDatabase db = MDB.DB();
		// 讀取帳戶資料表全部資料

		accstr.clear();
		acc_id.clear();
		accrate.clear();
		// Accounts are read before the categories because getOut, called for every category below,
		// needs accrate to convert each record's amount.
		MCur_Acc = MDB.select("acc_table");
		// Columns are read by position: 0 is the id, 1 the name, 2 the rate.
		if (MCur_Acc.moveToFirst()) {
			do {
				accstr.add(MCur_Acc.getString(1));
				acc_id.add(MCur_Acc.getInt(0));
				accrate.add(MCur_Acc.getString(2));

			} while (MCur_Acc.moveToNext());
		}

		MCur_Acc.close();
		// 依據type變數查詢，type=1 查詢kind_table，否則查詢in_kind_table
		if (type == 1) {
			// Highest sort value first, with ties broken by _id, which gives the order that the
			// renumbering below preserves.
			MCur = db.rawQuery("select * from kind_table order by sort desc,_id", null);
		} else {
			MCur = db.rawQuery("select * from in_kind_table order by sort desc,_id", null);
		}
		// 檢查MCur裡面有沒有資料
		if (MCur.moveToFirst()) {

			// do while方法依序將資料放入各個list
			do {

				// Columns by position: 0 id, 1 name, 2 budget, 4 icon name, 5 sort value.
				preListID.add(MCur.getInt(0));
				preListTitle.add(MCur.getString(1));
				// A missing budget becomes "0" so main.parseFloat in reCalc and getView always
				// sees a number.
				if (MCur.getString(2) == null
						|| MCur.getString(2).equalsIgnoreCase("") == true) {
					Money = "0";
				} else {
					Money = MCur.getString(2);
				}

				preListMoney.add(Money);
				preListPic.add(MCur.getString(4));
				// One getOut query runs for each category, covering startDate through endDate.
				preListOut.add(getOut(MCur.getString(0), startDate, endDate));
				preListSort.add(MCur.getString(5));

			} while (MCur.moveToNext());
		}

		// Renumbers in display order with gaps of ten: three rows become 9990, 9980 and 9970. The
		// gaps let onDrop place a moved row just above a target by writing the target's value plus
		// 5, for example 9985 sits between 9990 and 9980.
		int Order = 10000;

		// Writes each new value back, so the stored order matches the list even if two rows shared
		// a value before.
		for (int i = 0; i < preListID.size(); i++) {

			Order = Order - 10;
			preListSort.set(i, Integer.toString(Order));
			if (type == 1) {
				MDB.update("kind_table",
						preListID.get(i),
						"sort", Integer.toString(Order));
			} else {
				MDB.update("in_kind_table",
						preListID.get(i),
						"sort", Integer.toString(Order));
			}

		}

		// Both the cursor and the helper are closed here; later updates go through MDB methods
		// rather than this cursor.
		MCur.close();
		MDB.close();

		// 設置ListView

		reCalc();

		// The adapter reads the row lists directly, so it must be created after they are filled.
		prelistadp = new PreAdapter(this);
		preListView = (ListView) findViewById(R.id.prelist);
		preListView.setAdapter(prelistadp);
		preListView.setOnItemClickListener(onPreItemClick);
		preListView.setOnItemLongClickListener(onPreLongItemClick);

		// Drag reordering is wired only when the sort setting is on and the layout's list is a
		// DragNDropListView.
		if (main.keySort) {

			if (preListView instanceof DragNDropListView) {

				((DragNDropListView) preListView)
						.setDropListener(mDropListener);
				((DragNDropListView) preListView)
						.setRemoveListener(mRemoveListener);
				((DragNDropListView) preListView)
						.setDragListener(mDragListener);
			}

		}

		// Touches on the list go to the gesture detector, where only flings act (see
		// myGestureListener).
		gestureDetector = new GestureDetector(new myGestureListener());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		preListView.setOnTouchListener(gestureListener);
		// Long-pressing a row opens a context menu whose item ids 0 to 4 are dispatched to
		// showMenu.
		registerForContextMenu(preListView); // 加在onCreate()函式之中

		
		btnBack = (Button) findViewById(R.id.mBtnBack_pre);
		btnBack.setOnClickListener(OnBackClick);

		btnKind = (Button) findViewById(R.id.mBtnKind_pre);
		btnKind.setOnClickListener(OnKindClick);
		
		btnItem = (Button) findViewById(R.id.mBtnItem_pre);
		btnItem.setOnClickListener(OnItemClick);

		btnEdit = (Button) findViewById(R.id.mBtnEdit);
		btnEdit.setOnClickListener(OnEditClick);
		// mEditMode keeps its value when onCreate runs again on this instance, so the button label
		// is restored after a reload.
		if (mEditMode == Keys.EEditMode.Edit)
			btnEdit.setText(getString(R.string.btn_edit_done));

		btnSort = (Button) findViewById(R.id.mBtnSort);
		btnSort.setOnClickListener(OnSortClick);

		RadioGroup segmentedCtrl = (RadioGroup) findViewById(R.id.segmented_control);
		// Selecting the option that is not the current type calls changeType, which relaunches
		// this screen; selecting the current type does nothing.
		segmentedCtrl
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						switch (checkedId) {

						// 選取支出
						case R.id.opt_1: {

							if (type != 1) {

								changeType();
							}

							break;
						}

						// 選取收入
						case R.id.opt_2: {

							if (type != 2) {

								changeType();
							}

							break;
						}

						default:
							break;
						}
					}
				});

		// check fires the listener above, but because the checked option already matches type,
		// that guard keeps this call from relaunching.
		if (type == 1) {

			segmentedCtrl.check(R.id.opt_1);

		} else {

			segmentedCtrl.check(R.id.opt_2);
		}

		// Sets the sort button label to match mSortMode, which also survives a reload of onCreate.
		switch (mSortMode) {
		case Normal:
			mSortMode = Keys.ESortMode.Normal;
			btnSort.setText(getString(R.string.btn_sort));
			break;
		case Edit:
			mSortMode = Keys.ESortMode.Edit;
			btnSort.setText(getString(R.string.btn_sort_done));
			break;
		}
		// Must run after the buttons above are found, since it sets their text colours through the
		// fields.
		CustomSkin();
		
		
		
    }

	 /**
	  * Both modes return to Normal whenever the activity stops, so rows drawn afterwards hide the
	  * sort and info buttons.
	  */
	 public void onStop() {
			super.onStop();
			
			mEditMode = Keys.EEditMode.Normal;
			mSortMode = Keys.ESortMode.Normal;

		}
	 
	 
	 /**
	  * Sums every row's total and every row's budget as floats through main.parseFloat and writes
	  * both with main.keySign. For example, budgets "100" and "50.5" give 150.5. Callers run it
	  * after any change to preListOut or preListMoney.
	  */
	 public void reCalc()
		{
			
			TextView totaltxt = (TextView) this.findViewById(R.id.acc_queryTotal);
			TextView totaltxt2 = (TextView) this.findViewById(R.id.acc_queryTotal2);
			float totalMoney = 0;
			for(int i=0;i<preListOut.size();i++)
			{
				totalMoney = totalMoney+main.parseFloat(preListOut.get(i));
				
			}
			
			float totalPre = 0;
			for(int i=0;i<preListMoney.size();i++)
			{
				totalPre = totalPre+main.parseFloat(preListMoney.get(i));
			}
			
			totaltxt.setText(getResources().getString(R.string.pre_budget)+main.keySign+" "+main.float2Str("",totalPre));
			totaltxt2.setText(getResources().getString(R.string.pre_total)+main.keySign+" "+main.float2Str("",totalMoney));
		}
	 
	 /**
	  * The selected item id (0 to 4, from onCreateContextMenu) goes to showMenu, which acts on the
	  * nowitem that the long-click listener set.
	  */
	 public boolean onContextItemSelected(MenuItem item) {
			
			if (main.keyVib) {

				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
			showMenu(item.getItemId());
			
			return super.onContextItemSelected(item);

		}
		
		
		/**
		 * Ids 0 to 4 match the order of the choices in ListInfoButtonClick, so both paths reach
		 * the same showMenu branches.
		 */
		public void onCreateContextMenu(ContextMenu contextMenu, View view,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(contextMenu, view, menuInfo);
			
			contextMenu.add(0, 0, 0, getResources().getString(
					R.string.pre_menu0));

			contextMenu
					.add(0, 1, 0, getResources().getString(
							R.string.pre_menu1));
			
			contextMenu.add(0, 2, 0, getResources().getString(
					R.string.pre_menu2));
			
			contextMenu.add(0, 3, 0, getResources().getString(
					R.string.pre_menu3));
			
			contextMenu.add(0, 4, 0, getResources().getString(
					R.string.pre_menu4));

		}
	 
		/**
		 * Returns the converted total of the records of one category whose i_type equals type and
		 * whose i_date lies between fDate and tDate inclusive. Each amount is multiplied by its
		 * account's rate, and a rate of 0 counts as 1. For example, 100 on an account with rate 30
		 * plus 20 on an account with rate 0 gives 3020. Because the query filters on type, only
		 * the matching sum grows, and that is the one returned.
		 */
		private String getOut(String KindID, String fDate, String tDate) {

			float day_out = 0;
			float day_in = 0;

			// 查詢該類別在日期區間內的記錄，依帳戶匯率換算金額
			SQLiteDatabase db = MDB.DB();

			// Values are bound as parameters, and i_type is compared with type converted to text.
			Cursor c = db.rawQuery("select  i_type,i_money,i_account  FROM rec_table WHERE i_type=? and i_kind=? and i_date>=? and i_date <=?", new String[] {
					Integer.toString(type), KindID, fDate, tDate });

			if (c.moveToFirst()) {

				do {
					
					// Finds the rate stored for the record's account id (column 2) in the account
					// lists loaded by onCreate.
					float rate = main.parseFloat(main.getStrByID(acc_id,
							accrate, c.getInt(2)));
					// A zero rate falls back to 1 so the record counts at face value instead of
					// vanishing from the total.
					if (rate == 0)

						rate = 1;

					if (c.getInt(0) == 1)
						day_out = day_out + c.getFloat(1)*rate;

					if (c.getInt(0) == 2)
						day_in = day_in + c.getFloat(1)*rate;

				} while (c.moveToNext());
			}

			c.close();
			db.close();
			// Formatted with main.float2Str so it matches how the other row values are shown and
			// parsed back.
			String result;
			if (type == 1) {
				result = main.float2Str("",day_out);
			} else {
				result = main.float2Str("",day_in);
			}

			return result;
		}

		/**
		 * Results from RecView or a relaunched PreView (2001) and from ItemView (6001) reload this
		 * instance through onCreate when OK; the calculator code saves a budget. Other request
		 * codes, such as 3001 and 5001, only reach the super call.
		 */
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {

			if (requestCode == 2001 && resultCode == RESULT_OK) {
				onCreate(bundle);
			}

			if (requestCode == 6001 && resultCode == RESULT_OK) {
				onCreate(bundle);
			}

			if (requestCode == CALCVIEW_CODE && resultCode == RESULT_OK) {
				
				// The "Number" extra is stored unchanged as the preMoney text of row nowitem.
				String inputMoney = data.getExtras().getString("Number");
				if(type==1)
				{
					MDB.update("kind_table", preListID.get(nowitem),
							"preMoney", inputMoney);

				}
				else
				{
					MDB.update("in_kind_table", preListID.get(nowitem),
							"preMoney", inputMoney);	
				}
				// Mirrors the database change into the row list, so only a redraw and reCalc are
				// needed, not a reload.
				preListMoney.set(nowitem,inputMoney);
				prelistadp.notifyDataSetChanged();
				reCalc();
				

			}
			
			
			

			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Built in onCreate; gestureListener forwards the list's touch events to gestureDetector.
		 */
		private  GestureDetector gestureDetector;
		private  View.OnTouchListener gestureListener;
		/**
		 * Holds the launching extras; the fling handler reuses it and overwrites its date keys.
		 */
		Bundle bundle;
		
		/**
		 * Only onFling acts; every other callback does nothing or returns false, leaving taps and
		 * scrolls to the list.
		 */
		public class myGestureListener implements GestureDetector.OnGestureListener {
			
			private static final int SWIPE_MIN_DISTANCE = 150;
	      private static final int SWIPE_MAX_OFF_PATH = 250;
	      private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	      /**
	       * A fling counts only if it drifts at most 250 px vertically, travels more than 150 px
	       * horizontally and moves faster than 200 px/s horizontally.
	       */
	      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	      	if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					             return false;

	      	// A left fling finishes this screen and starts a new PreView for the next offset, for
	      	// example dateAdd 0 becomes 1, with start and end taken from main.getMonth(2 and 3,
	      	// dateAdd).
	      	if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {               
	            //向左滑動
	      		PreView.this.finish();
					if (main.keyVib) {
						Vibrator vibrator=(Vibrator)PreView.this.getSystemService(VIBRATOR_SERVICE); 
						vibrator.vibrate(main.vibrate); 
					}

					Intent intent = new Intent();
					intent.setClass(PreView.this, PreView.class);

					dateAdd = dateAdd + 1;

					// Writing into the shared bundle keeps its "kind" and "type" entries, so the
					// new screen shows the same type.
					bundle.putString("startDate", main.getMonth(2, dateAdd));
					bundle.putString("endDate", main.getMonth(3, dateAdd));
					bundle.putInt("dateAdd", dateAdd);

					intent.putExtras(bundle);
					startActivityForResult(intent, 2001);
					PreView.this.finish();
	      		return true;
	      	}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
	            //向右滑動
					PreView.this.finish();
					if (main.keyVib) {
						Vibrator vibrator=(Vibrator)PreView.this.getSystemService(VIBRATOR_SERVICE); 
						vibrator.vibrate(main.vibrate); 
					}
					
					Intent intent = new Intent();
					intent.setClass(PreView.this, PreView.class);

					// A right fling does the same with the previous offset, for example 0 becomes
					// -1.
					dateAdd = dateAdd - 1;

					bundle.putString("startDate", main.getMonth(2, dateAdd));
					bundle.putString("endDate", main.getMonth(3, dateAdd));
					bundle.putInt("dateAdd", dateAdd);

					
					intent.putExtras(bundle);
					startActivityForResult(intent, 2001);
	           return true;
	       }	
	       // Mostly vertical, short or slow flings are not consumed.
	       return false;
	   }

	   @Override
	   public boolean onDown(MotionEvent arg0) {
	      return false;
	   }

	   @Override
	   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	         float distanceY) {
	      return false;
	   }

	   @Override
	   public void onLongPress(MotionEvent e) {
	      
	   }

	   @Override
	   public void onShowPress(MotionEvent e) {
	      
	   }

	   @Override
	   public boolean onSingleTapUp(MotionEvent e) {
	      return false;
	   }

	 
	  }
		
		/**
		 * Closes the helper when the instance is garbage collected; Java gives no guarantee about
		 * when, or whether, this runs.
		 */
		protected void finalize() {

			MDB.close();
		}
		
		
		

		

		/**
		 * Dispatches a choice from the context menu or the info dialog on row nowitem. 0 opens
		 * RecView for the category and current range, 1 opens the calculator for the budget, 2
		 * deletes, 3 edits the name and icon, and 4 opens KindView. Items 0 and 4 start activities
		 * for a result; only code 2001 reloads on return.
		 */
		private void showMenu(final int item) {
			if (item == 0) {
				if (main.keyVib) {

					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);
				}

				Intent intent = new Intent();
				intent.setClass(PreView.this, RecView.class);

				// 建立Bundle物件
				Bundle bundle = new Bundle();
				// 將資料寫入Bundle物件

				bundle.putInt("type", type);
				// The key is spelled "wedget", the same as in onPreItemClick.
				bundle.putInt("wedget", 1);
				bundle.putString("kind", Integer.toString(preListID.get(nowitem)));
				bundle.putString("startDate", startDate);
				bundle.putString("endDate", endDate);

				intent.putExtras(bundle);
				startActivityForResult(intent, 2001);

			}
			if(item==1)
			{
				// The calculator starts from the row's current budget and calls done with the
				// entered number.
				main.setCalc(PreView.this, preListMoney.get(nowitem),new main.ICalc(){
					public void done(double number)
					{
							String inputMoney = "";
							// A whole number is stored without a decimal part: 12.0 becomes "12",
							// while 12.5 stays "12.5".
							if (number % 1 > 0) {

								inputMoney = inputMoney + number;

							} else {
								int intnumber = (int) number;
								inputMoney = inputMoney + intnumber;

							}
							
							// Writes to the table that matches type, then mirrors the value in
							// preListMoney and refreshes the row and the totals.
							if (type == 1) {
								
								MDB.update("kind_table",
										preListID.get(nowitem),
										"preMoney", inputMoney);
							} else {
								
								MDB.update("in_kind_table",
										preListID.get(nowitem),
										"preMoney", inputMoney);
							}
							
							preListMoney.set(nowitem, inputMoney);
							prelistadp.notifyDataSetChanged();
							reCalc();
					}
					
				});

			}
			if (item == 2) {
				
				// A category can only be deleted while its total over all dates is 0.
				// Otherwise only a message is shown and nothing changes.
				if(main.parseFloat(getOut(Integer.toString(preListID.get(nowitem)), "0000/01/01", "9999/12/31"))!=0)
				{
					Toast.makeText(PreView.this,
							getResources().getString(
									R.string.pre_delete1),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Deletes the category row by id from the table that matches type.
					if (type == 1) {
						MDB.delete("kind_table", preListID
								.get(nowitem));
					} else {
						MDB.delete("in_kind_table", preListID
								.get(nowitem));
					}

					Toast.makeText(PreView.this,
							getResources().getString(
									R.string.pre_delete2),
							Toast.LENGTH_SHORT).show();

					// removeitem drops the row from the parallel lists and redraws; reCalc then
					// updates both totals.
					prelistadp.removeitem(nowitem);
					reCalc();
				}
					
			}
			// Reuses the add layout to edit the current row's name and icon.
			if (item == 3) {
				
				View textEntryView = LayoutInflater.from(PreView.this)
				.inflate(R.layout.kindinput, null);
				
				// Stored in the shared field so the icon pickers can update this dialog's image
				// when a new icon is chosen.
				inputicon = (ImageView) textEntryView
				.findViewById(R.id.preIcon_kind);

				EditText inputtxt = (EditText) textEntryView
				.findViewById(R.id.input_kind);
				
				inputtxt.setText(preListTitle.get(nowitem));
				
				// The OK handler below writes pic from kindicon or kindicon_in, the fields the
				// icon pickers set; they start with the row's own icon.
				if (type == 1) {
					
					inputicon.setOnClickListener(OnSelectIcon);
					inputicon.setImageResource(main.getImage(preListPic.get(nowitem)));
					kindicon = preListPic.get(nowitem);
				}
				else
				{
					inputicon.setOnClickListener(OnSelectIconIn);
					inputicon.setImageResource(main.getImageIn(preListPic.get(nowitem)));
					kindicon_in = preListPic.get(nowitem);
				}
				
				// OK writes the name and the chosen icon name to the database and then into the
				// row lists; Cancel changes nothing.
				new AlertDialog.Builder(PreView.this)
						.setTitle(getString(R.string.pre_edit))
						.setView(textEntryView)
						.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										if (type == 1) {

											MDB.update("kind_table",
													preListID.get(nowitem),
													"kindtext", inputtxt
															.getText()
															.toString());
											
											MDB.update("kind_table",
													preListID.get(nowitem),
													"pic", kindicon
															.toString());
										} else {

											MDB.update("in_kind_table",
													preListID.get(nowitem),
													"kindtext", inputtxt
															.getText()
															.toString());

											MDB.update("in_kind_table",
													preListID.get(nowitem),
													"pic", kindicon_in
																	.toString());
										}
										
										// Keeps the in-memory row in step with the two updates
										// above, so no reload is needed.
										preListTitle.set(nowitem, inputtxt.getText().toString());
										preListPic.set(nowitem, type == 1 ? kindicon
												.toString() : kindicon_in.toString());
										prelistadp.notifyDataSetChanged();
										reCalc();

										
										
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();

			}
			// Opens KindView for this category and range with request 3001, which onActivityResult
			// does not reload on.
			if(item==4)
			{
				Intent intent = new Intent();
				intent.setClass(PreView.this,
						KindView.class);
				Bundle bundle = new Bundle();
				bundle.putString("kind", Integer.toString(preListID.get(nowitem)));
				bundle.putString("startDate", startDate);
				bundle.putString("endDate", endDate);
				bundle.putInt("type", type);

				intent.putExtras(bundle);
				startActivityForResult(intent, 3001);
				
			}

		}
		
		/**
		 * Click handler for a row's info button, shown in edit mode. It captures the row position
		 * when getView binds it, sets nowitem to that position and offers the same five choices as
		 * the context menu; tapping a choice closes the dialog and passes its index to showMenu.
		 */
		class ListInfoButtonClick implements View.OnClickListener {

			private int position;

			ListInfoButtonClick(int pos) {

				position = pos;
			}

			public void onClick(View v) {

				if (main.keyVib) {

					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);
				}

				nowitem = position;

				List<String> strings = new ArrayList<String>();

				strings.add(getResources().getString(
						R.string.pre_menu0));

				strings.add(getResources().getString(
						R.string.pre_menu1));

				strings.add(getResources().getString(
						R.string.pre_menu2));

				strings
				.add(getResources().getString(R.string.pre_menu3));

				strings
				.add(getResources().getString(R.string.pre_menu4));

				CharSequence[] items = strings.toArray(new String[strings
						.size()]);

				AlertDialog.Builder alert = new AlertDialog.Builder(PreView.this);
				// Item 0 starts out highlighted, but nothing runs until a choice is tapped.
				alert.setSingleChoiceItems(items, 0,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int item) {

								dialog.cancel();
								showMenu(item);

							}

						});

				alert.setTitle(getResources().getString(
						R.string.main_menu3_title));

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();

							}

						});

				AlertDialog ad = alert.create();
				ad.show();

			}
		}
		
		/**
		 * Switches between spending and income by ending this screen and starting a new PreView
		 * with the flipped type and the range from main.getMonth(2) and (3). For example, type 1
		 * sends type 2. No "dateAdd" is sent, so the new screen reads 0.
		 */
		private void changeType() {

			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) this
						.getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);

			}

			// This intent is the field, the one that launched this screen, because the local
			// intent is declared only on the next lines.
			setResult(RESULT_CANCELED, intent);
			finish();

			Intent intent = new Intent();
			intent.setClass(PreView.this, PreView.class);

			Bundle bundle = new Bundle();

			bundle.putString("kind", "5");

			if (type == 1) {
				// Flips this instance's field before it is written into the bundle.
				type = 2;
			} else {
				type = 1;
			}

			bundle.putInt("type", type);
			bundle.putString("startDate", main.getMonth(2));
			bundle.putString("endDate", main.getMonth(3));

			intent.putExtras(bundle);
			startActivityForResult(intent, 5001);
		}
		
		/**
		 * Returns RESULT_CANCELED with the launching intent and closes the screen.
		 */
		private View.OnClickListener OnBackClick = new View.OnClickListener() {
			public void onClick(View v) {

				if (main.keyVib) {
					Vibrator vibrator = (Vibrator) PreView.this
							.getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);

				}

				setResult(RESULT_CANCELED, intent);
				finish();
			}

		};

		/**
		 * Opens ItemView for the range from main.getMonth(2) and (3); an OK result with code 6001
		 * reloads this screen.
		 */
		private View.OnClickListener OnItemClick = new View.OnClickListener() {
			public void onClick(View v) {

				if (main.keyVib) {
					Vibrator vibrator = (Vibrator) PreView.this
							.getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);

				}

				Intent intent = new Intent();
				intent.setClass(PreView.this, ItemView.class);

				Bundle bundle = new Bundle();

				bundle.putString("startDate", main.getMonth(2));
				bundle.putString("endDate", main.getMonth(3));

				intent.putExtras(bundle);
				startActivityForResult(intent, 6001);
			}
		};
		

		private View.OnClickListener OnTypeClick = new View.OnClickListener() {
			public void onClick(View v) {

				changeType();

			}
		};
		
	
		
		/**
		 * Add-category dialog. The icon starts as the default k99 or i99 for the current type, and
		 * tapping it opens the matching icon picker. OK with an empty name only shows a message;
		 * otherwise the category is inserted and the whole screen is reloaded.
		 */
		private View.OnClickListener OnKindClick = new View.OnClickListener() {
			public void onClick(View v) {

				if (main.keyVib) {
					Vibrator vibrator = (Vibrator) PreView.this
							.getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);

				}
				// 將inputkind.xml的內容放到新增項目
				View textEntryView = LayoutInflater.from(PreView.this)
						.inflate(R.layout.kindinput, null);

				inputicon = (ImageView) textEntryView
						.findViewById(R.id.preIcon_kind);

				EditText inputtxt = (EditText) textEntryView
						.findViewById(R.id.input_kind);

				TextView inputtitle = (TextView) textEntryView
						.findViewById(R.id.inputtitle_kind);
				inputtitle.setText(getResources().getString(
						R.string.pre_addtitle));

				if (type == 1) {
					inputicon.setOnClickListener(OnSelectIcon);
					inputicon.setImageResource(R.drawable.k99);
					kindicon = "k99";

				}

				else {
					inputicon.setOnClickListener(OnSelectIconIn);
					inputicon.setImageResource(R.drawable.i99);
					kindicon_in = "i99";
				}

				new AlertDialog.Builder(PreView.this)
						.setTitle("Add Category")
						.setView(textEntryView)
						.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// Utils.IsNullOrEmpty rejects an empty name before
										// anything is inserted.
										if (Utils.IsNullOrEmpty(inputtxt
												.getText().toString()) == true) {

											DialogUtilis.showDialogMsg(
													PreView.this,
													getString(R.string.alert_title),
													getString(R.string.msg_addnull));

										} else {

											if (type == 1) {

												MDB.insertKind(inputtxt
														.getText().toString(),
														kindicon);
											} else {
												MDB.insertKindIn(inputtxt
														.getText().toString(),
														kindicon_in);

											}

											// 將listview資料全部清除後重新載入
											prelistadp.removeAll();
											// The reload re-queries and renumbers the sort values,
											// so the new category appears at the place its stored
											// sort value gives it.
											onCreate(savebundle);

										}

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();

			}
		};
		/**
		 * Image view of the add or edit dialog that was opened last; the icon pickers set its
		 * image.
		 */
		private ImageView inputicon;

		private View.OnClickListener OnSKindClick = new View.OnClickListener() {
			public void onClick(View v) {

			}
		};

		/**
		 * Toggles edit mode and its button label; notifyDataSetChanged makes getView show or hide
		 * every row's info button.
		 */
		private View.OnClickListener OnEditClick = new View.OnClickListener() {
			public void onClick(View v) {

				if (main.keyVib) {

					Vibrator vibrator = (Vibrator) PreView.this
							.getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);

				}

				switch (mEditMode) {

				case Normal:
					mEditMode = Keys.EEditMode.Edit;
					btnEdit.setText(getString(R.string.btn_edit_done));
					break;

				case Edit:
					mEditMode = Keys.EEditMode.Normal;
					btnEdit.setText(getString(R.string.btn_edit));
					break;

				}

				prelistadp.notifyDataSetChanged();

			}
		};

		/**
		 * Toggles sort mode and its button label; the redraw shows or hides every row's sort
		 * handle.
		 */
		private View.OnClickListener OnSortClick = new View.OnClickListener() {

			public void onClick(View v) {

				if (main.keyVib) {
					Vibrator vibrator = (Vibrator) PreView.this
							.getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);

				}

				switch (mSortMode) {

				case Normal:
					mSortMode = Keys.ESortMode.Edit;
					btnSort.setText(getString(R.string.btn_sort_done));
					break;

				case Edit:
					mSortMode = Keys.ESortMode.Normal;
					btnSort.setText(getString(R.string.btn_sort));
					break;

				}

				prelistadp.notifyDataSetChanged();

			}
		};
		/**
		 * A tap opens RecView for the tapped category and the current range, the same as menu item
		 * 0; arg2 is the list position stored in nowitem.
		 */
		private AdapterView.OnItemClickListener onPreItemClick = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (main.keyVib) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);

				}

				nowitem = arg2;

				Intent intent = new Intent();
				intent.setClass(PreView.this, RecView.class);

				// 建立Bundle物件
				Bundle bundle = new Bundle();
				// 將資料寫入Bundle物件
					
				bundle.putInt("type", type);
				bundle.putInt("wedget", 1);
				bundle.putString("kind", Integer.toString(preListID.get(nowitem)));
				bundle.putString("startDate", startDate);
				bundle.putString("endDate", endDate);

				intent.putExtras(bundle);
				startActivityForResult(intent, 2001);

			}
		};

		/**
		 * Records the long-pressed row and returns false so the event is not consumed and the
		 * registered context menu still opens; its choice then acts on this nowitem.
		 */
		private AdapterView.OnItemLongClickListener onPreLongItemClick = new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				nowitem = arg2;
				return false;
			}
		};

		/**
		 * Picker for spending-category icons. Each open inflates a new layout, stores its image
		 * views in these fields, binds them to OnIconClick and shows the layout in a dimmed,
		 * untitled dialog kept in ad.
		 */
		private View.OnClickListener OnSelectIcon = new View.OnClickListener() {
			private ImageView icon1;
			private ImageView icon2;
			private ImageView icon3;
			private ImageView icon4;
			private ImageView icon5;
			private ImageView icon6;
			private ImageView icon7;
			private ImageView icon8;
			private ImageView icon9;
			private ImageView icon10;
			private ImageView icon11;
			private ImageView icon12;
			private ImageView icon13;
			private ImageView icon14;
			private ImageView icon15;
			private ImageView icon16;
			private ImageView icon17;
			private ImageView icon18;
			private ImageView icon19;
			private ImageView icon99;
			
			private ImageView icon101;			
			private ImageView icon102;
			private ImageView icon103;
			private ImageView icon104;
			private ImageView icon105;
			private ImageView icon106;
			private ImageView icon107;
			private ImageView icon108;
			private ImageView icon109;
			private ImageView icon110;
			
			private ImageView icon111;			
			private ImageView icon112;
			private ImageView icon113;
			private ImageView icon114;
			private ImageView icon115;
			private ImageView icon116;
			private ImageView icon117;
			private ImageView icon118;
			private ImageView icon119;
			private ImageView icon120;

			 // Dialog currently shown, which OnIconClick dismisses after a choice.
			 private Dialog ad;

			public void onClick(View v) {

				if (main.keyVib) {

					Vibrator vibrator = (Vibrator) PreView.this
							.getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);

				}

				// 將kindicon.xml的內容放到新增項目
				View textEntryViewicon = LayoutInflater.from(PreView.this)
						.inflate(R.layout.kindicon, null);

				icon1 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind1);
				icon2 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind2);
				icon3 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind3);
				icon4 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind4);
				icon5 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind5);
				icon6 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind6);
				icon7 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind7);
				icon8 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind8);
				icon9 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind9);
				icon10 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind10);
				icon11 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind11);
				icon12 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind12);
				icon13 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind13);
				icon14 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind14);
				icon15 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind15);
				icon16 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind16);
				icon17 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind17);
				icon18 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind18);
				icon19 = (ImageView) textEntryViewicon
						.findViewById(R.id.preIcon_kind19);
				icon99 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind99);				
			
				icon101 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind101);				
				icon102 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind102);				
				icon103 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind103);				
				icon104 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind104);				
				icon105 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind105);				
				icon106 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind106);				
				icon107 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind107);				
				icon108 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind108);				
				icon109 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind109);				
				icon110 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind110);
				
				icon111 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind111);				
				icon112 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind112);				
				icon113 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind113);				
				icon114 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind114);				
				icon115= (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind115);				
				icon116 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind116);				
				icon117 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind117);				
				icon118 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind118);				
				icon119 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind119);				
				icon120 = (ImageView) textEntryViewicon
				.findViewById(R.id.preIcon_kind120);
				

				icon1.setOnClickListener(OnIconClick);
				icon2.setOnClickListener(OnIconClick);
				icon3.setOnClickListener(OnIconClick);
				icon4.setOnClickListener(OnIconClick);
				icon5.setOnClickListener(OnIconClick);
				icon6.setOnClickListener(OnIconClick);
				icon7.setOnClickListener(OnIconClick);
				icon8.setOnClickListener(OnIconClick);
				icon9.setOnClickListener(OnIconClick);
				icon10.setOnClickListener(OnIconClick);
				icon11.setOnClickListener(OnIconClick);
				icon12.setOnClickListener(OnIconClick);
				icon13.setOnClickListener(OnIconClick);
				icon14.setOnClickListener(OnIconClick);
				icon15.setOnClickListener(OnIconClick);
				icon16.setOnClickListener(OnIconClick);
				icon17.setOnClickListener(OnIconClick);
				icon18.setOnClickListener(OnIconClick);
				icon19.setOnClickListener(OnIconClick);
				icon99.setOnClickListener(OnIconClick);
				
				
				icon101.setOnClickListener(OnIconClick);
				icon102.setOnClickListener(OnIconClick);
				icon103.setOnClickListener(OnIconClick);
				icon104.setOnClickListener(OnIconClick);
				icon105.setOnClickListener(OnIconClick);
				icon106.setOnClickListener(OnIconClick);
				icon107.setOnClickListener(OnIconClick);
				icon108.setOnClickListener(OnIconClick);
				icon109.setOnClickListener(OnIconClick);
				icon110.setOnClickListener(OnIconClick);
				
				icon111.setOnClickListener(OnIconClick);
				icon112.setOnClickListener(OnIconClick);
				icon113.setOnClickListener(OnIconClick);
				icon114.setOnClickListener(OnIconClick);
				icon115.setOnClickListener(OnIconClick);
				icon116.setOnClickListener(OnIconClick);
				icon117.setOnClickListener(OnIconClick);
				icon118.setOnClickListener(OnIconClick);
				icon119.setOnClickListener(OnIconClick);
				icon120.setOnClickListener(OnIconClick);

				

				// find the dialog fields and apply the values
				final RelativeLayout lay = (RelativeLayout) textEntryViewicon
						.findViewById(R.id.top);
				
				
				// The dialog header uses the skin background from main.getBG.
				lay.setBackgroundResource(main.getBG(main.EBgMode.DlgTopBG));
				

		         // The custom style, no title and a transparent window background let the layout
		         // draw its own frame; dimAmount with FLAG_DIM_BEHIND darkens the screen behind
		         // it.
		         ad = new Dialog(PreView.this, R.style.NewDialog);
		         ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		         ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		         ad.setContentView(textEntryViewicon);		        
		         ad.getWindow().getAttributes().dimAmount=0.7f;
		         ad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
			  	 ad.show();
		         

			}

			// Matches the tapped view by identity against the fields from the last open. The match
			// sets kindicon to a name such as "k12" and shows that image in the open dialog. That
			// name is what the add and edit dialogs save as pic, and getView turns it back into an
			// image through main.getImage.
			private View.OnClickListener OnIconClick = new View.OnClickListener() {

				public void onClick(View v) {

					if (main.keyVib) {
						Vibrator vibrator = (Vibrator) PreView.this
								.getSystemService(VIBRATOR_SERVICE);
						vibrator.vibrate(main.vibrate);

					}

					if (v == icon1) {

						kindicon = "k1";
						inputicon.setImageResource(R.drawable.k1);
					}

					if (v == icon2) {

						kindicon = "k2";
						inputicon.setImageResource(R.drawable.k2);
					}

					if (v == icon3) {

						kindicon = "k3";
						inputicon.setImageResource(R.drawable.k3);
					}

					if (v == icon4) {

						kindicon = "k4";
						inputicon.setImageResource(R.drawable.k4);
					}

					if (v == icon5) {

						kindicon = "k5";
						inputicon.setImageResource(R.drawable.k5);
					}

					if (v == icon6) {

						kindicon = "k6";
						inputicon.setImageResource(R.drawable.k6);
					}

					if (v == icon7) {

						kindicon = "k7";
						inputicon.setImageResource(R.drawable.k7);
					}

					if (v == icon8) {

						kindicon = "k8";
						inputicon.setImageResource(R.drawable.k8);
					}

					if (v == icon9) {

						kindicon = "k9";
						inputicon.setImageResource(R.drawable.k9);
					}

					if (v == icon10) {

						kindicon = "k10";
						inputicon.setImageResource(R.drawable.k10);
					}

					if (v == icon11) {

						kindicon = "k11";
						inputicon.setImageResource(R.drawable.k11);
					}

					if (v == icon12) {

						kindicon = "k12";
						inputicon.setImageResource(R.drawable.k12);
					}

					if (v == icon13) {

						kindicon = "k13";
						inputicon.setImageResource(R.drawable.k13);
					}

					if (v == icon14) {

						kindicon = "k14";
						inputicon.setImageResource(R.drawable.k14);
					}

					if (v == icon15) {

						kindicon = "k15";
						inputicon.setImageResource(R.drawable.k15);
					}

					if (v == icon16) {

						kindicon = "k16";
						inputicon.setImageResource(R.drawable.k16);
					}

					if (v == icon17) {

						kindicon = "k17";
						inputicon.setImageResource(R.drawable.k17);
					}

					if (v == icon18) {

						kindicon = "k18";
						inputicon.setImageResource(R.drawable.k18);
					}

					if (v == icon19) {

						kindicon = "k19";
						inputicon.setImageResource(R.drawable.k19);
					}
					
					if (v == icon99) {

						kindicon = "k99";
						inputicon.setImageResource(R.drawable.k99);
					}
					
					
					if (v == icon101) {

						kindicon = "k101";
						inputicon.setImageResource(R.drawable.k101);
					}
					
					if (v == icon102) {

						kindicon = "k102";
						inputicon.setImageResource(R.drawable.k102);
					}
					
					if (v == icon103) {

						kindicon = "k103";
						inputicon.setImageResource(R.drawable.k103);
					}
					
					if (v == icon104) {

						kindicon = "k104";
						inputicon.setImageResource(R.drawable.k104);
					}
					
					if (v == icon105) {

						kindicon = "k105";
						inputicon.setImageResource(R.drawable.k105);
					}
					
					if (v == icon106) {

						kindicon = "k106";
						inputicon.setImageResource(R.drawable.k106);
					}
					
					if (v == icon107) {

						kindicon = "k107";
						inputicon.setImageResource(R.drawable.k107);
					}
					
					if (v == icon108) {

						kindicon = "k108";
						inputicon.setImageResource(R.drawable.k108);
					}
					
					if (v == icon109) {

						kindicon = "k109";
						inputicon.setImageResource(R.drawable.k109);
					}
					
					if (v == icon110) {

						kindicon = "k110";
						inputicon.setImageResource(R.drawable.k110);
					}
					
					
					if (v == icon111) {

						kindicon = "k111";
						inputicon.setImageResource(R.drawable.k111);
					}

					if (v == icon112) {

						kindicon = "k112";
						inputicon.setImageResource(R.drawable.k112);
					}
					
					if (v == icon113) {

						kindicon = "k113";
						inputicon.setImageResource(R.drawable.k113);
					}
					
					if (v == icon114) {

						kindicon = "k114";
						inputicon.setImageResource(R.drawable.k114);
					}
					
					if (v == icon115) {

						kindicon = "k115";
						inputicon.setImageResource(R.drawable.k115);
					}
					
					if (v == icon116) {

						kindicon = "k116";
						inputicon.setImageResource(R.drawable.k116);
					}
					
					if (v == icon117) {

						kindicon = "k117";
						inputicon.setImageResource(R.drawable.k117);
					}
					
					if (v == icon118) {

						kindicon = "k118";
						inputicon.setImageResource(R.drawable.k118);
					}
					
					if (v == icon119) {

						kindicon = "k119";
						inputicon.setImageResource(R.drawable.k119);
					}
					
					if (v == icon120) {

						kindicon = "k120";
						inputicon.setImageResource(R.drawable.k120);
					}

					// The picker closes after any tap on one of its icons.
					ad.dismiss();

				}
			};

		};
		
		/**
		 * Same picker for income categories: ten icons, names of the form "i<n>", stored in
		 * kindicon_in.
		 */
		private View.OnClickListener OnSelectIconIn = new View.OnClickListener() {
			private ImageView icon1;
			private ImageView icon2;
			private ImageView icon3;
			private ImageView icon4;
			private ImageView icon5;
			private ImageView icon6;
			private ImageView icon7;
			private ImageView icon8;
			private ImageView icon9;
			private ImageView icon99;

			 private Dialog ad;
			
			public void onClick(View v) {

				if (main.keyVib) {

					Vibrator vibrator = (Vibrator) PreView.this
							.getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);

				}

				// 將kindicon_in.xml的內容放到新增項目
				View textEntryViewicon_in = LayoutInflater.from(
						PreView.this).inflate(R.layout.kindicon_in, null);

				icon1 = (ImageView) textEntryViewicon_in
						.findViewById(R.id.preIcon_in_kind1);
				icon2 = (ImageView) textEntryViewicon_in
						.findViewById(R.id.preIcon_in_kind2);
				icon3 = (ImageView) textEntryViewicon_in
						.findViewById(R.id.preIcon_in_kind3);
				icon4 = (ImageView) textEntryViewicon_in
						.findViewById(R.id.preIcon_in_kind4);
				icon5 = (ImageView) textEntryViewicon_in
						.findViewById(R.id.preIcon_in_kind5);
				icon6 = (ImageView) textEntryViewicon_in
						.findViewById(R.id.preIcon_in_kind6);
				icon7 = (ImageView) textEntryViewicon_in
						.findViewById(R.id.preIcon_in_kind7);
				icon8 = (ImageView) textEntryViewicon_in
						.findViewById(R.id.preIcon_in_kind8);
				icon9 = (ImageView) textEntryViewicon_in
						.findViewById(R.id.preIcon_in_kind9);
				icon99 = (ImageView) textEntryViewicon_in
				.findViewById(R.id.preIcon_in_kind99);

				icon1.setOnClickListener(OnIconInClick);
				icon2.setOnClickListener(OnIconInClick);
				icon3.setOnClickListener(OnIconInClick);
				icon4.setOnClickListener(OnIconInClick);
				icon5.setOnClickListener(OnIconInClick);
				icon6.setOnClickListener(OnIconInClick);
				icon7.setOnClickListener(OnIconInClick);
				icon8.setOnClickListener(OnIconInClick);
				icon9.setOnClickListener(OnIconInClick);
				icon99.setOnClickListener(OnIconInClick);

				final RelativeLayout lay = (RelativeLayout) textEntryViewicon_in
						.findViewById(R.id.top);
			
				lay.setBackgroundResource(main.getBG(main.EBgMode.DlgTopBG));
			
				ad = new Dialog(PreView.this, R.style.NewDialog);
		         ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		         ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		         ad.setContentView(textEntryViewicon_in);		        
		         ad.getWindow().getAttributes().dimAmount=0.7f;
		         ad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
			  	 ad.show();

			}

			// Same identity matching as OnIconClick, writing "i<n>" names into kindicon_in.
			private View.OnClickListener OnIconInClick = new View.OnClickListener() {

				public void onClick(View v) {

					if (main.keyVib) {
						Vibrator vibrator = (Vibrator) PreView.this
								.getSystemService(VIBRATOR_SERVICE);
						vibrator.vibrate(main.vibrate);

					}

					if (v == icon1) {

						kindicon_in = "i1";
						inputicon.setImageResource(R.drawable.i1);
					}

					if (v == icon2) {

						kindicon_in = "i2";
						inputicon.setImageResource(R.drawable.i2);
					}

					if (v == icon3) {

						kindicon_in = "i3";
						inputicon.setImageResource(R.drawable.i3);
					}

					if (v == icon4) {

						kindicon_in = "i4";
						inputicon.setImageResource(R.drawable.i4);
					}

					if (v == icon5) {

						kindicon_in = "i5";
						inputicon.setImageResource(R.drawable.i5);
					}

					if (v == icon6) {

						kindicon_in = "i6";
						inputicon.setImageResource(R.drawable.i6);
					}

					if (v == icon7) {

						kindicon_in = "i7";
						inputicon.setImageResource(R.drawable.i7);
					}

					if (v == icon8) {

						kindicon_in = "i8";
						inputicon.setImageResource(R.drawable.i8);
					}

					if (v == icon9) {

						kindicon_in = "i9";
						inputicon.setImageResource(R.drawable.i9);
					}
					
					if (v == icon99) {

						kindicon_in = "i99";
						inputicon.setImageResource(R.drawable.i99);
					}
			
					ad.dismiss();
				}
			};

		};
		
		/**
		 * Forwards a completed drag to the adapter's onDrop, then redraws the visible rows.
		 */
		private DropListener mDropListener = new DropListener() {
			public void onDrop(int from, int to) {
				ListAdapter adapter = preListView.getAdapter();
				if (adapter instanceof PreAdapter) {
					((PreAdapter) adapter).onDrop(from, to);
					preListView.invalidateViews();
				}
			}
		};

		/**
		 * Forwards a drag-remove to the adapter, whose onRemove does nothing.
		 */
		private RemoveListener mRemoveListener = new RemoveListener() {
			public void onRemove(int which) {
				ListAdapter adapter = preListView.getAdapter();
				if (adapter instanceof PreAdapter) {
					((PreAdapter) adapter).onRemove(which);
					preListView.invalidateViews();
				}
			}
		};
		
		/**
		 * Adapter over the activity's parallel lists: getCount and getItem use preListID, so
		 * getItem returns a category id, while getItemId returns the position.
		 */
		public class PreAdapter extends BaseAdapter implements RemoveListener, DropListener {

	     	private LayoutInflater mInflater;
	     	 
	     	public PreAdapter(Context context) { 
	     		mInflater = LayoutInflater.from(context); 
	     	}
	     
	      public int getCount() { 
	      	return preListID.size(); 
	      }
	     
	      public Object getItem(int position) { 
	      	return preListID.get(position); 
	      }
	     
	      public long getItemId(int position) { 
	      	return position; 
	      }
	     
	      /**
	       * Inflates a row only when no recycled view is given; the ViewHolder saved in the tag
	       * saves repeated findViewById calls on reuse.
	       */
	      public View getView(int position, View convertView, ViewGroup parent) {
	  			ViewHolder holder; 
						
	         if (convertView == null) { 
	         	convertView = mInflater.inflate(R.layout.pre_rowlayout, null); 
	            holder = new ViewHolder(); 
	            
	            holder.title = (TextView)convertView.findViewById(R.id.preTitle);
	          
	            holder.money = (TextView) convertView.findViewById(R.id.preMoney);
	            holder.out = (TextView) convertView.findViewById(R.id.preOut);
	            holder.progress = (ProgressBar) convertView.findViewById(R.id.preProgress);
	            holder.icon = (ImageView) convertView.findViewById(R.id.preIcon);

	              // 編輯子動作 (Action)
	              holder.btnInfo = (ImageView)convertView.findViewById(R.id.btnInfo);
	              holder.btnSort = (ImageView)convertView.findViewById(R.id.btnSort);
	              
	              holder.layoutBtnInfo = (RelativeLayout)convertView.findViewById(R.id.layoutBtnInfo);
	              holder.layoutBtnSort = (RelativeLayout)convertView.findViewById(R.id.layoutBtnSort);
	              
	              
	              
	            convertView.setTag(holder); 
	         } else { 
	         	holder = (ViewHolder) convertView.getTag();

	         }
	         holder.title.setText(preListTitle.get(position).toString());
	         
	         holder.money.setText(getResources().getString(R.string.pre_value1)+" "+main.keySign+" "+
						preListMoney.get(position).toString());
	         
	         // Spending totals are labelled with main.keyOut in red, and income totals with
	         // main.keyIn in blue.
	         if (type == 1) {
					holder.out.setText(main.keyOut+" "+main.keySign+" "+
							preListOut.get(position).toString());
					
					holder.out.setTextColor(getResources().getColor(
							R.color.red));
					
				} else {
					holder.out.setText(main.keyIn+" "+main.keySign+" "+
							preListOut.get(position).toString());
					
					holder.out.setTextColor(getResources().getColor(
							R.color.blue));
				}
	         // Percent of budget used, rounded and capped at 100; it stays 0 when the budget is 0
	         // or less. For example, budget 200 and total 50 give 25, while total 300 gives 150
	         // and is capped at 100.
	         int Progress = 0;
				float Money = main.parseFloat(preListMoney.get(position).toString());
				float Out = main.parseFloat(preListOut.get(position).toString());
				
				if(Money>0)
				{
					Progress = Math.round(100*Out/Money);
					if(Progress>100)
					{
						Progress = 100;
					}
				}
					
				holder.progress.setProgress(Progress);
				

				// The image from main.getImage or main.getImageIn replaces the default set on the
				// line before.
				if (type == 1) {
					
					holder.icon.setImageResource(R.drawable.k99);
					holder.icon.setImageResource(main.getImage(preListPic.get(position).toString()));
				}
				else
				{
					holder.icon.setImageResource(R.drawable.i99);
					holder.icon.setImageResource(main.getImageIn(preListPic.get(position).toString()));
				}
					
	         // The sort handle is visible only while sort mode is Edit.
	         switch (mSortMode) {
				
				case Normal:
				holder.layoutBtnSort.setVisibility(View.GONE);
					break;
					
				case Edit:
					holder.layoutBtnSort.setVisibility(View.VISIBLE);
					break;
				}
	         
				 // The info button's listener is rebound on every bind because a recycled row view
				 // may now stand for a different position.
				 switch (mEditMode) {
	           	 case Normal:
	          		  
	          		  holder.layoutBtnInfo.setVisibility(View.GONE); 
	          		  
	          		  break;
	          		  
	          	  case Edit:
	          		 
	          		  holder.layoutBtnInfo.setVisibility(View.VISIBLE);
	          		holder.btnInfo.setOnClickListener(new ListInfoButtonClick(position));
	          		
	          		  break;	          		 
	          	 }
	         	    
	
	         
				return convertView;	
			}

			/**
			 * A negative index, such as nowitem still at -1, is ignored; otherwise the row goes
			 * from the same six lists onCreate fills, followed by a redraw.
			 */
			public void removeitem(int index) {
				if (index >= 0) {
					preListID.remove(index);
					preListTitle.remove(index);
					preListMoney.remove(index);
					preListPic.remove(index);
					preListOut.remove(index);
					preListSort.remove(index);
					this.notifyDataSetChanged();

				}

			}
			
			/**
			 * Clears the lists without notifying the list; its caller reloads through onCreate
			 * right after.
			 */
			public void removeAll() {
				preListID.clear();
				preListTitle.clear();
				preListMoney.clear();
				preListPic.clear();
				preListOut.clear();
				preListDate.clear();
				preListRate.clear(); preListSort.clear();
				

				}

	      /**
	       * Moves row from above row to by giving it the target's sort value plus 5 and reloading.
	       * With rows 9990, 9980 and 9970, dropping the last row on position 0 stores 9995, which
	       * puts it first. Dropping a row on itself stores its own value plus 5, still below the
	       * row above, so the order stays the same.
	       */
	      public void onDrop(int from, int to) {
				// 拖放到自己下方時位置不變
				if (to - from - 1 != 0) {
					
					if (main.keyVib) {
						
						Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						vibrator.vibrate(main.vibrate);
					}
					
					if(type==1)
					{
						MDB.update("kind_table", preListID
								.get(from), "sort", Integer.toString(Integer
								.parseInt(preListSort.get(to)) + 5));
					}
					else
					{
						MDB.update("in_kind_table", preListID
								.get(from), "sort", Integer.toString(Integer
								.parseInt(preListSort.get(to)) + 5));
					}
					
					// The reload re-reads and renumbers everything and builds a new adapter, so
					// the notify that follows acts on that new adapter.
					onCreate(savebundle);
					prelistadp.notifyDataSetChanged();
					
				}
			}

			/**
			 * Drag-remove has no effect; categories are deleted only through showMenu item 2.
			 */
			public void onRemove(int which) {
				
			}

	      /**
	       * Views of one row, found once and kept in the row's tag.
	       */
	      private class ViewHolder { 

	      	TextView title, money, out;
	      	ProgressBar progress;
	      	ImageView icon;

	         ImageView btnInfo;
	         ImageView btnSort;

	         RelativeLayout layoutBtnInfo;
	         RelativeLayout layoutBtnSort;	  

	      } 
		}
		
		/**
		 * Hides the dragged row and its icon during a drag and gives it a fixed background. The
		 * original background is kept in one field and put back in onStopDrag, so one drag is
		 * handled at a time.
		 */
		private DragListener mDragListener = new DragListener() {

	        int backgroundColor = 0xE0FFFFFF;
	        Drawable defaultBackgroundColor;

	        public void onDrag(int x, int y, ListView listView) {
	        }

	        public void onStartDrag(View itemView) {
				itemView.setVisibility(View.INVISIBLE);
				defaultBackgroundColor = itemView.getBackground();
				itemView.setBackgroundColor(backgroundColor);
				ImageView iv = (ImageView)itemView.findViewById(R.id.preIcon);
				if (iv!=null ) iv.setVisibility(View.INVISIBLE);
	        }

	        public void onStopDrag(View itemView) {
				itemView.setVisibility(View.VISIBLE);
	            itemView.setBackgroundDrawable(defaultBackgroundColor);
				ImageView iv = (ImageView)itemView.findViewById(R.id.preIcon);
				if (iv!=null ) iv.setVisibility(View.VISIBLE);
	        }

	    };
	    
	    /**
	     * Applies the current skin: backgrounds for the header, body and footer and text colours
	     * for the buttons, all resolved through main.getBG. It needs the button fields that
	     * onCreate assigns first.
	     */
	    private void CustomSkin()
		{
			
	    	RelativeLayout listHeader =((RelativeLayout)this.findViewById(R.id.listHeader));
	        listHeader.setBackgroundResource(main.getBG(main.EBgMode.HeaderBG));
	        
	        LinearLayout bg = (LinearLayout)this.findViewById(R.id.bg_preview);
			bg.setBackgroundResource(main.getBG(main.EBgMode.BG));

			RelativeLayout listFooter =  ((RelativeLayout)this.findViewById(R.id.listFooter_pre));
			listFooter.setBackgroundResource(main.getBG(main.EBgMode.BottomBtnBG));

			((Button) this.findViewById(R.id.mBtnBack_pre))
					.setTextColor(this.getResources().getColorStateList((main
							.getBG(main.EBgMode.BtnBackColor))));
			
			btnKind.setTextColor(this.getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
			btnItem.setTextColor(this.getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
			btnEdit.setTextColor(this.getResources().getColorStateList((main
					.getBG(main.EBgMode.BtnBackColor))));
			
			btnSort.setTextColor(this.getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
			
		}

}
