/*
 * Shows one month as a grid of day cells carrying each day's income and spending totals, with the
 * records of one selected day listed below. onCreate reads the extras, copies the kind, sub-kind,
 * account and item tables into parallel id and value lists, fills per-day totals with getValueDay,
 * builds CalAdapter, and fills the record lists with searchRec for RecAdapter. Tapping a day
 * rebuilds the grid and reloads the list. Month buttons and horizontal flings finish this screen
 * and start a new one with the month offset moved by one. Child screens that return RESULT_OK make
 * onCreate run again with savebundle.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import valneria.lib.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * State lives in fields shared by onCreate, the listeners and the three inner adapters, so each
 * adapter reads the very lists the loaders write; each recList group has to stay aligned index by
 * index.
 */
public class CalendarView extends Activity{
	//宣告
	public Cursor MCur,MCur_Kind,MCur_Kinds,MCur_KindIn,MCur_KindsIn,MCur_Acc,MCur_Item,MCur_Pre;
	/**
	 * Database helper created in onCreate; each loader fetches its DB() handle again, and
	 * searchRec and getValueDay close the handle they fetched when they finish.
	 */
	public DBHelper MDB;
	public GridView gridview;
    public CalAdapter gridadp;	
	/**
	 * Reset to 0 before each grid rebuild; CalAdapter declares its own maxpos, so inside the
	 * adapter that name means the adapter's cell count instead.
	 */
	private int maxpos = 0;
	/**
	 * Parallel lists for chart rows: PreAdapter takes its row count from subID and draws each row
	 * from subColor, subList, subProgress and subValue, while onChartItemClick reads subID,
	 * subList, subStart and subEnd at the tapped index.
	 */
	private List<Integer> subID = new ArrayList<Integer>();
	private List<String> subList = new ArrayList<String>();
	private List<Float> subValue = new ArrayList<Float>();
	private List<Integer> subColor = new ArrayList<Integer>();
	private List<String> subPic = new ArrayList<String>();
	private List<String> subStart = new ArrayList<String>();
	private List<String> subEnd = new ArrayList<String>();
	/**
	 * One entry per grid cell, 49 in all. CalAdapter.getView writes the day number shown in a
	 * cell, or "" for header and blank cells, and the click handlers append it to the year and
	 * month of startDate to build the selected date. getView calls set(position), so the entries
	 * must exist before the grid draws.
	 */
	private List<String> dayList = new ArrayList<String>();
	private List<Float> subProgress = new ArrayList<Float>();
	/**
	 * Per-day totals for the shown month, indexed by day of month with 32 slots so day 31 fits;
	 * getValueDay fills them and CalAdapter.getView reads slot position-DayStart+1.
	 */
	private List<Float> recListMoney_In = new ArrayList<Float>();
	private List<Float> recListMoney_Out = new ArrayList<Float>();
	/**
	 * Per-record lists for the selected day, filled together by searchRec and indexed by list row;
	 * RecAdapter.removeitem and removeAll touch each of them so the lists shrink together and a
	 * row index keeps naming one record.
	 */
	private List<Integer> recListID = new ArrayList<Integer>();
	private List<String> recListType = new ArrayList<String>();
	private List<String> recListItem = new ArrayList<String>();
	private List<String> recListMoney = new ArrayList<String>();
	private List<String> recListDate = new ArrayList<String>();
	private List<String> recListKind = new ArrayList<String>();
	private List<String> recListKinds = new ArrayList<String>();	
	private List<String> recListCreate = new ArrayList<String>();
	private List<String> recListAcc = new ArrayList<String>();
	private List<String> recListPic= new ArrayList<String>();
	private List<String> recListGPS= new ArrayList<String>();
	private List<String> recListRev1= new ArrayList<String>();
	private List<Float> recListRate= new ArrayList<Float>();	
	//Kind List
	private List<String> kindstr = new ArrayList<String>();
	private List<String> tempKindStr = new ArrayList<String>();
	private List<String> tempKindStr_in = new ArrayList<String>();
	/**
	 * Paired by index with kindstr and kind_pic; main.getStrByID is called with an id list, a
	 * value list of the same group and a record's id.
	 */
	private List<Integer> kind_id = new ArrayList<Integer>();
	private List<String> kind_pic = new ArrayList<String>();
	private List<String> kindsstr = new ArrayList<String>();
	private List<Integer> kinds_id = new ArrayList<Integer>();
	private List<String> tempAccStr = new ArrayList<String>();
	private List<String> accmoney = new ArrayList<String>();
	private List<String> itemstr = new ArrayList<String>();
	private List<Integer> item_id = new ArrayList<Integer>();
	/**
	 * These _in lists mirror the outgoing lookups for incoming records, loaded from in_kind_table
	 * and in_kinds_table.
	 */
	private List<String> kindstr_in = new ArrayList<String>();
	private List<Integer> kind_id_in = new ArrayList<Integer>();
	private List<String> kind_pic_in = new ArrayList<String>();
	private List<String> kindsstr_in = new ArrayList<String>();
	private List<Integer> kinds_id_in = new ArrayList<Integer>();
	/**
	 * Row of the record list last tapped or long-pressed; the context menu handlers act on this
	 * row. It starts at -1, which RecAdapter.removeitem ignores.
	 */
	private Integer nowitem = -1;	
	//Account List
	private List<Integer> acc_id = new ArrayList<Integer>();
	/**
	 * Account lookups paired by index with acc_id: accstr feeds the row text, accrate the amount
	 * multiplier and accmoney the balance adjusted when a record is deleted.
	 */
	private List<String> accstr = new ArrayList<String>();
	private List<String> accrate = new ArrayList<String>();
	private long total = 0;
	private String percent = "";
	/**
	 * Totals of the cell CalAdapter.getView is drawing, overwritten for each day cell.
	 */
	private float dayOut = 0;
	private float dayIn = 0;	
	//vars
	private List<float[]> vals = new ArrayList<float[]>();
	private long maxday = 0;
	private Button btnLast;
	private Button btnNext;
	private Button btnAdd;
	private ListView preListView;
    // Define objects
	private ListView recListView_group;
	// Adapter
	public RecAdapter listadp;	
	// Adapter
	public PreAdapter prelistadp;
	//other
	private Intent intent;
	/**
	 * Extras this screen was started with; onCreate reads its settings from here, while the
	 * starting intent is kept in intent so the month switch and the back key can answer on it.
	 */
	private Bundle bundle;
	private String kind;
	private String kindpic;
	private String kindtxt;
	private int mode;
	/**
	 * Dates arrive as year/month/day text; onCreate and the handlers split startDate on "/" and
	 * read the first two parts as the year and the 1-based month.
	 */
	private String startDate;
	private String endDate;
	private String curDate;
	/**
	 * Holds startDate, endDate and curDate of the day on show. searchRec replaces it with its
	 * argument, CalAdapter.getView highlights the cell whose date equals its curDate, and
	 * onActivityResult passes it back into onCreate.
	 */
	private Bundle savebundle;
	private SharedPreferences sp;
	/**
	 * Month offset handed to main.getMonth; the month buttons and flings change it by one and pass
	 * it on to the next instance.
	 */
	private int add;
	/**
	 * Grid cell last tapped or long-pressed; the dialogs read dayList at this index after the tap
	 * has returned. It starts at 0, which is a header cell.
	 */
	private int iposition=0;	
	private  GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	private View.OnTouchListener gestureListener_GridView;
	private  GestureDetector gestureDetector_GridView;
	    
    /**
     * Also rerun on this same instance from onActivityResult, so the lookup lists are cleared
     * before reloading and the layout is set again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main.setLang(this,main.keyLang);
        setContentView(R.layout.calendarview);
        setTitle(getResources().getString(R.string.app_name));
        LinearLayout bglayout = (LinearLayout) findViewById(R.id.bg_calendar);
        // Intent
        intent = this.getIntent();
        bundle = this.getIntent().getExtras();
        kind = bundle.getString("kind");
        kindpic = bundle.getString("kindpic");
        kindtxt = bundle.getString("kindtxt");
        mode = bundle.getInt("mode");
        // startDate is required here, because onCreate and the handlers split it on "/" to get the
        // year and month that are drawn.
        startDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");    	
        curDate = bundle.getString("curDate");
        // add is 0 when the extras lack it, as Bundle.getInt defaults to 0.
        add = bundle.getInt("add");
        // A rerun from onActivityResult keeps the day tapped before; only a new screen starts on the extras.
        if (savebundle == null) savebundle = bundle;    	
        //mode title
        TextView rangetxt = (TextView) findViewById(R.id.cal_queryRange);
        TextView rangetxt2 = (TextView) findViewById(R.id.cal_year);        
        // Month names come from one comma-separated string resource and are indexed by month-1
        // below.
        String [] mlist_short = getString(R.string.monlist).split(",");	
        // Seven weekday header cells plus up to six weeks of seven day cells make 49, the most
        // cells CalAdapter can draw.
        for (int i=0;i<49;i++)
        {
        	dayList.add("");    		
        }
    	// 資料庫相關
        MDB = new DBHelper(this);
    	// Cleared because onActivityResult reruns onCreate on this same instance; without it each
    	// lookup list would gain a second copy of every row.
    	kindstr.clear();
    	kind_id.clear();
    	kind_pic.clear();
    	kindsstr.clear();
    	kinds_id.clear();
    	kindstr_in.clear();
    	kind_id_in.clear();
    	kind_pic_in.clear();
    	kindsstr_in.clear();
    	kinds_id_in.clear();
    	accstr.clear();
    	acc_id.clear();
    	accmoney.clear();
    	accrate.clear();
    	itemstr.clear();
    	item_id.clear();
    	// moveToFirst returns false on an empty table, so the do-while body runs only when there
    	// is at least one row.
    	MCur_Kind = MDB.DB().rawQuery("select * from kind_table order by sort desc",null);    	
    	if (MCur_Kind.moveToFirst()) {
            do {
            	kindstr.add(MCur_Kind.getString(1));
            	kind_id.add(MCur_Kind.getInt(0));
            	kind_pic.add(MCur_Kind.getString(4));
            } while (MCur_Kind.moveToNext());
          }          
    	MCur_Kind.close();
    	MCur_Kinds = MDB.select("kinds_table");	
    	if (MCur_Kinds.moveToFirst()) {
            do {
            	kindsstr.add(MCur_Kinds.getString(2));
            	kinds_id.add(MCur_Kinds.getInt(0));
            } while (MCur_Kinds.moveToNext());
          }          
    	MCur_Kinds.close();    	
    	//in kind table
    	MCur_KindIn = MDB.DB().rawQuery("select * from in_kind_table order by sort desc",null);    	
    	if (MCur_KindIn.moveToFirst()) {
            do {
            	kindstr_in.add(MCur_KindIn.getString(1));
            	kind_id_in.add(MCur_KindIn.getInt(0));
            	kind_pic_in.add(MCur_KindIn.getString(4));
            } while (MCur_KindIn.moveToNext());
          }          
    	MCur_KindIn.close();
    	MCur_KindsIn = MDB.select("in_kinds_table");	
    	if (MCur_KindsIn.moveToFirst()) {
            do {
            	kindsstr_in.add(MCur_KindsIn.getString(2));
            	kinds_id_in.add(MCur_KindsIn.getInt(0));
            } while (MCur_KindsIn.moveToNext());
          }          
    	MCur_KindsIn.close();     	
    	//account
    	MCur_Acc = MDB.DB().rawQuery("select * from acc_table order by accsort desc",null);    	
    	if (MCur_Acc.moveToFirst()) {
            do {
            	accstr.add(MCur_Acc.getString(1));
            	acc_id.add(MCur_Acc.getInt(0));
            	accmoney.add(MCur_Acc.getString(4));
            	accrate.add(MCur_Acc.getString(2));
            } while (MCur_Acc.moveToNext());
          }          
    	MCur_Acc.close();
    	//item
    	MCur_Item = MDB.select("item_table");	
    	if (MCur_Item.moveToFirst()) {
            do {
            	itemstr.add(MCur_Item.getString(1));
            	item_id.add(MCur_Item.getInt(0));
            } while (MCur_Item.moveToNext());
          }          
    	MCur_Item.close();    	
    	//get date 
    	total =0;
    	Calendar c = Calendar.getInstance();
    	String[] DateSplit_now=startDate.split("/");
    	c.set(Integer.parseInt(DateSplit_now[0]), Integer.parseInt(DateSplit_now[1]), Integer.parseInt(DateSplit_now[2]));
    	// For startDate "2011/06/01" the month part 06 parses to 6, so the name at index 5, the
    	// sixth in the list, is shown, and the year text is 2011.
    	rangetxt.setText(mlist_short[Integer.parseInt(DateSplit_now[1])-1]);
    	rangetxt2.setText(DateSplit_now[0]);  
    	// Daily totals must be in place before the adapter is built, since CalAdapter.getView
    	// reads them for every day cell.
    	getValueDay("1",Integer.parseInt(DateSplit_now[0]),Integer.parseInt(DateSplit_now[1]));    	
    	//listview show
    	maxpos = 0;
        // The grid is looked up before CalAdapter is built because the adapter constructor sets
        // the grid's height.
        gridview = (GridView) findViewById(R.id.gridview);
        gridadp = new CalAdapter(this,Integer.parseInt(DateSplit_now[0]),Integer.parseInt(DateSplit_now[1])); 
        gridview.setAdapter(gridadp);       
        // A pass-through listener returning false, so the grid handles touches itself; on API
        // level 5 and up it is replaced below by the gesture listener.
        gridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}       	
        });
        //自定义手势
    	if (Integer.valueOf(Build.VERSION.SDK) >= 5)
    	{
    		gestureDetector = new  GestureDetector(new  myGestureListener());         
        	gestureListener = new View.OnTouchListener(){           
        		public  boolean  onTouch(View v, MotionEvent event) {
        			//判斷是否繼續傳遞此Event           
        			return  gestureDetector.onTouchEvent(event);
        			}           
        		};
        	gridview.setOnTouchListener(gestureListener);   
    	}        
        // Selects a day: builds a new savebundle whose curDate joins the shown year and month with
        // the cell's day, rebuilds the grid so the highlight moves, and reloads the record list.
        // For startDate "2011/06/01" and a cell showing 15, curDate becomes "2011/06/15".
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {            	
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
            {
            	iposition = arg2;
            	// Header cells and blank cells before or after the month hold "" in dayList, so
            	// the tap is ignored.
            	if (dayList.get(iposition).equalsIgnoreCase(""))
            	{
            		return;
            	}
            	// Vibrates for main.vibrate only when main.keyVib is set; the same check guards
            	// every vibration in this screen.
            	if (main.keyVib)
        		{
        		    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        		    vibrator.vibrate(main.vibrate);
        		}
            	String[] DateSplit=null;            	
            	Calendar c = Calendar.getInstance();
            	DateSplit=startDate.split("/");
            	c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));            	
    			Bundle newbundle = new Bundle();
    			newbundle.putString("startDate",savebundle.getString("startDate"));
    			newbundle.putString("endDate",savebundle.getString("endDate"));
    			newbundle.putString("curDate",DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));
    			curDate = DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition);
    			// savebundle must carry the new curDate before the new CalAdapter draws, because
    			// getView compares each cell's date with it.
    			savebundle = newbundle;	    			
        		// record
            	Calendar cal = Calendar.getInstance();
            	String[] DateSplits=startDate.split("/");
        		cal.set(Integer.parseInt(DateSplits[0]), Integer.parseInt(DateSplits[1]), Integer.parseInt(DateSplits[2]));
            	//listview show
            	maxpos = 0;
                // A new adapter is needed here: CalAdapter keeps its first-day and last-day state
                // across getView calls, and only its constructor resets that state.
                gridadp = new CalAdapter(CalendarView.this,Integer.parseInt(DateSplits[0]),Integer.parseInt(DateSplits[1]));
                gridview.setAdapter(gridadp);   
                // searchRec stores newbundle as savebundle again and refills the record lists,
                // which the list adapter then redraws.
                searchRec(newbundle);
                listadp.notifyDataSetChanged();                                       
            }	            
        });
        // Long-pressing a day offers three actions for that date: a new outgoing record in
        // OutView, a new incoming record in InView, or the day's records in RecView, each started
        // for a result so that RESULT_OK reloads this screen.
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				iposition = arg2;
				// Header and blank cells return false without showing a dialog.
				if (dayList.get(iposition).equalsIgnoreCase(""))
				{
					return false;
				}
    			List<String> modes = new ArrayList<String>();
    			modes.add(getResources().getString(R.string.main_menua));
    			modes.add(getResources().getString(R.string.main_menub));
    			modes.add(getResources().getString(R.string.main_menud));
    			CharSequence [] items = modes.toArray(new String[modes.size()]);
    			AlertDialog.Builder alert = new AlertDialog.Builder(CalendarView.this);	    			
    			//Option List
    			alert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int item) {
    					dialog.cancel();
    					if( item ==0 ){
    						Intent intent = new Intent();
    						intent.setClass(CalendarView.this, OutView.class);
    						Calendar c = Calendar.getInstance();
    						String[] DateSplit=startDate.split("/");
    						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));
    						Bundle bundle = new Bundle();
    						bundle.putString("kind","1001");						
    						// exdate is the pressed cell's date, joined from the year and month of
    						// startDate and the day held in dayList.
    						bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));    						
    						intent.putExtras(bundle);
    						startActivityForResult(intent, 1001);
    					}
    					if( item ==1 ){
    						Intent intent = new Intent();
    						intent.setClass(CalendarView.this, InView.class);
    						Calendar c = Calendar.getInstance();
    						String[] DateSplit=startDate.split("/");
    						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));
    						Bundle bundle = new Bundle();
    						bundle.putString("kind","1002");						
    						bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));    						
    						intent.putExtras(bundle);
    						startActivityForResult(intent, 1002); 
    					}
    					if( item ==2 ){
    						Intent intent = new Intent();
    						intent.setClass(CalendarView.this, RecView.class);
    						Calendar c = Calendar.getInstance();
    						String[] DateSplit=startDate.split("/");
    						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));
    						Bundle bundle = new Bundle();							
    						// RecView gets the same date as both start and end, so it covers only
    						// the pressed day.
    						bundle.putInt("type",1);
    						bundle.putString("startDate",DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));
    						bundle.putString("endDate",DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));
    						bundle.putInt("wedget",1);
    						intent.putExtras(bundle);
    						startActivityForResult(intent , 2001);
    					}	
    				}
    			});
    			alert.setTitle(getResources().getString(R.string.main_menu3_title));
    			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();		    		           
    				}	    		        	
    			});
    			AlertDialog ad = alert.create();
    			ad.show();
    			if (main.keyVib)
        		{
        		    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        		    vibrator.vibrate(main.vibrate);
        		}
				// Returns false, so the long press is not reported as consumed.
				return false;
			}            	
        });
        // On a new screen savebundle is the extras, so the list shows the caller's curDate; after
        // a rerun it is the day tapped last.
        searchRec(savebundle);
        //
        recListView_group = new ListView(this);
        recListView_group = (ListView) findViewById(R.id.cal_reclist);
        listadp = new RecAdapter(this);
        recListView_group.setAdapter(listadp);
        // The list shares the fling listener, so swipes over the records also switch months; below
        // API level 5 this passes null.
        recListView_group.setOnTouchListener(gestureListener);           
        recListView_group.setOnItemClickListener(onRecItemClick);           
        recListView_group.setOnItemLongClickListener(onRecLongItemClick);        
        // Long-pressing a row opens the menu built in onCreateContextMenu; onRecLongItemClick
        // records the row first and returns false so the menu still opens.
        registerForContextMenu(recListView_group);        
        //left,right Btn
        btnLast = (Button) findViewById(R.id.mBtnLastMonth);
        btnNext = (Button) findViewById(R.id.mBtnNextMonth);
        btnAdd = (Button) findViewById(R.id.mBtnCalAdd);
        // Both month buttons share one listener, which tells them apart by comparing the clicked
        // view.
        btnLast.setOnClickListener(OnMonthClick);
        btnNext.setOnClickListener(OnMonthClick);
        btnAdd.setOnClickListener(OnAddClick);        
    }
    
    //长按事件
	private AdapterView.OnItemLongClickListener onRecLongItemClick=new AdapterView.OnItemLongClickListener() {
		// Only stores the pressed row so onContextItemSelected knows which record to act on.
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			nowitem = arg2;
			return false;
		}
    };
    
    //短按事件
	private AdapterView.OnItemClickListener onRecItemClick=new AdapterView.OnItemClickListener() {
		// Opens the tapped record: type "1" records go to OutView and the rest to InView, each
		// with mode "1" and the record id as modeid. Records whose rev1 is "1" only show a toast.
		public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			nowitem = arg2;			
			//震動
			if (main.keyVib)
    		{
    		    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    		    vibrator.vibrate(main.vibrate);
    		}
			//轉帳資料不能修改
            if (recListRev1.get(nowitem)!=null && recListRev1.get(nowitem).equalsIgnoreCase("1"))
            {
            	main.mMakeTextToast(CalendarView.this, getResources().getString(R.string.rec_traninfo), false);	            	
            }            
     		else if (recListType.get(nowitem).equalsIgnoreCase("1"))
    		{
     			//展開支出資訊畫面
    		    Intent intent = new Intent();
    		    intent.setClass(CalendarView.this, OutView.class);
    		    Bundle bundle = new Bundle();
   		    	bundle.putString("mode","1");
   		    	// Request codes 1001 and 1002 are among those onActivityResult reloads on when the
   		    	// result is RESULT_OK.
   		    	bundle.putString("modeid",Integer.toString(recListID.get(nowitem)));   		    		
    		    intent.putExtras(bundle);
    		    startActivityForResult(intent,1001);    				    	    		
    		 }
     		else
     		{
     			//展開收入資訊畫面
    		    Intent intent = new Intent();
    		    intent.setClass(CalendarView.this, InView.class);
    		    Bundle bundle = new Bundle();
   		    	bundle.putString("mode","1");
   		    	bundle.putString("modeid",Integer.toString(recListID.get(nowitem)));   		    		
    		    intent.putExtras(bundle);
    		    startActivityForResult(intent,1002);     				
     		}                		    	
		 }
	};

	//新增按鈕
	private View.OnClickListener OnAddClick = new View.OnClickListener() {
		// Offers the same three choices as a long press on a day, but for the cell in iposition
		// from the last tap, which is still a header cell when no day has been tapped yet.
		public void onClick(View v) {
			if (main.keyVib)
    		{
    		    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    		    vibrator.vibrate(main.vibrate);
    		}
			List<String> modes = new ArrayList<String>();
			modes.add(getResources().getString(R.string.main_menua));
			modes.add(getResources().getString(R.string.main_menub));
			modes.add(getResources().getString(R.string.main_menud));
			CharSequence [] items = modes.toArray(new String[modes.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(CalendarView.this);
			//Option List
			alert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					if( item ==0 ){
						Intent intent = new Intent();
						intent.setClass(CalendarView.this, OutView.class);
						Calendar c = Calendar.getInstance();
						String[] DateSplit=startDate.split("/");
						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));
						Bundle bundle = new Bundle();
						bundle.putString("kind","1001");
						// Only a cell with a day counts as picked; header and blank cells leave
						// the child without exdate.
						if (!dayList.get(iposition).equals(""))
						{
							bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));
						}
						intent.putExtras(bundle);
						startActivityForResult(intent, 1001);
					}
					if( item ==1 ){
						Intent intent = new Intent();
						intent.setClass(CalendarView.this, InView.class);
						Calendar c = Calendar.getInstance();
						String[] DateSplit=startDate.split("/");
						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));
						Bundle bundle = new Bundle();
						bundle.putString("kind","1002");
						if (!dayList.get(iposition).equals(""))
						{
							bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));
						}
						intent.putExtras(bundle);
						startActivityForResult(intent, 1002);
					}
					if( item ==2 ){
						Intent intent = new Intent();
						intent.setClass(CalendarView.this, RecView.class);
						Calendar c = Calendar.getInstance();
						// Today's day of month, read before c is changed; the else branch below
						// pairs it with the shown year and month when no cell is picked.
						int nowDay = c.get(Calendar.DAY_OF_MONTH);
						String[] DateSplit=startDate.split("/");
						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));
						Bundle bundle = new Bundle();
						bundle.putInt("type",1);
						if (!dayList.get(iposition).equals(""))
						{
							bundle.putString("startDate",DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));
							bundle.putString("endDate",DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));
						}
						else
						{
							bundle.putString("startDate",DateSplit[0]+"/"+DateSplit[1]+"/"+main.format(nowDay));
							bundle.putString("endDate",DateSplit[0]+"/"+DateSplit[1]+"/"+main.format(nowDay));
						}
						bundle.putInt("wedget",1);
						intent.putExtras(bundle);
						startActivityForResult(intent , 2001);
					}
				}
			});
			alert.setTitle(getResources().getString(R.string.main_menu3_title));
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog ad = alert.create();
			ad.show();
		}
	};

	//切換月份,重新開啟本畫面
	private View.OnClickListener OnMonthClick = new View.OnClickListener() {
		// Changes month by finishing this screen and starting a new CalendarView with add moved by
		// one, so screens do not pile up while paging through months. btnNext adds one and btnLast
		// subtracts one, and the fling listener calls this with those same buttons.
		public void onClick(View v) {
			if (main.keyVib)
    		{
    		    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    		    vibrator.vibrate(main.vibrate);
    		}
			if (v == btnLast)
			{
				add = add - 1;
			}
			if (v == btnNext)
			{
				add = add + 1;
			}
			// onActivityResult in this class reloads only on RESULT_OK, so a CalendarView caller
			// does not rerun onCreate for a month switch.
			setResult(RESULT_CANCELED, CalendarView.this.intent);
			finish();
			Intent intent = new Intent();
			intent.setClass(CalendarView.this, CalendarView.class);
			Bundle bundle = new Bundle();
			bundle.putString("kind",kind);
			bundle.putString("kindtxt",kindtxt);
			// The new screen's start and end dates come from main.getMonth for offset add; its
			// onCreate splits startDate to pick the month it draws.
			bundle.putString("startDate",main.getMonth(2, add));
			bundle.putString("endDate",main.getMonth(3, add));
			// The selected date is carried over, so the new screen's record list still shows the
			// day chosen before the switch.
			bundle.putString("curDate",savebundle.getString("curDate"));
			bundle.putInt("add",add);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1004);
			// The slide follows the button: the previous month enters from the left and the next
			// from the right; overridePendingTransition is only called on API level 5 and up.
			int version = Integer.valueOf(Build.VERSION.SDK);
			if (v == btnLast)
			{
				if (version >= 5)
				{
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
			else if (version >= 5)
			{
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	};

	/**
	 * Handles a tap on a chart row built from the sub lists. With kind "-1" it opens another
	 * CalendarView for that row's id, label and date range; under the two package names checked it
	 * first shows a dialog whose Skip button opens the same screen and whose other button opens
	 * the store page. Any other kind opens RecView with the row label as both start and end date.
	 */
	private AdapterView.OnItemClickListener onChartItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (main.keyVib)
    		{
    		    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    		    vibrator.vibrate(main.vibrate);
    		}
			nowitem = arg2;
			if (kind.equalsIgnoreCase("-1"))
			{
				if (!getPackageName().equalsIgnoreCase("com.sst.valneria") && !getPackageName().equalsIgnoreCase("com.lib.valneria"))
				{
					Intent intent = new Intent();
					intent.setClass(CalendarView.this, CalendarView.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type",1);
					bundle.putString("kind",Integer.toString(subID.get(nowitem)));
					bundle.putString("kindtxt",subList.get(nowitem));
					bundle.putString("startDate",subStart.get(nowitem));
					bundle.putString("endDate",subEnd.get(nowitem));
					bundle.putInt("add",add);
					bundle.putInt("wedget",1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1004);
				}
				else
				{
					new AlertDialog.Builder(CalendarView.this)
					.setTitle(getResources().getString(R.string.buyex_title))
					.setMessage(getResources().getString(R.string.buyex_msg2))
					.setPositiveButton("Market", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lib.cwmoneyex"));
							startActivity(marketIntent);
						}
					})
					.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(CalendarView.this, CalendarView.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type",1);
							bundle.putString("kind",Integer.toString(subID.get(nowitem)));
							bundle.putString("kindtxt",subList.get(nowitem));
							bundle.putString("startDate",subStart.get(nowitem));
							bundle.putString("endDate",subEnd.get(nowitem));
							bundle.putInt("add",add);
							bundle.putInt("wedget",1);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1004);
						}
					}).create().show();
				}
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(CalendarView.this, RecView.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type",1);
				bundle.putString("startDate",subList.get(nowitem));
				bundle.putString("endDate",subList.get(nowitem));
				bundle.putInt("wedget",1);
				intent.putExtras(bundle);
				startActivityForResult(intent , 2001);
			}
		}
	};
			
    /**
     * Acts on the row in nowitem using the ids added in onCreateContextMenu: 0 opens the record as
     * a tap does, 1 deletes it, and 2 opens CashMapView.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {    	
    	if (item.getItemId()==2)
    	{
    		  Intent intent = new Intent();
    	      intent.setClass(CalendarView.this, CashMapView.class);
    	      Bundle bundle = new Bundle();
    	      // GPSXY passes the record's stored position text as it is; GPSMSG joins the date,
    	      // sub-kind and amount, e.g. "2011/06/15 Lunch ($ 120)".
    	      bundle.putString("GPSXY", recListGPS.get(nowitem));
    	      bundle.putString("GPSMSG", recListDate.get(nowitem)+" "+recListKinds.get(nowitem)+" ($ "+recListMoney.get(nowitem)+")");   		
    	      intent.putExtras(bundle);            	      
    	      startActivityForResult(intent, 1001);
    	} 
    	if (item.getItemId()==0)
    	{
    		//轉帳資料不能修改
            if (recListRev1.get(nowitem)!=null && recListRev1.get(nowitem).equalsIgnoreCase("1"))
            {
            	main.mMakeTextToast(this, getResources().getString(R.string.rec_traninfo), false);
            	// Records with rev1 "1" stop here with false, before any screen is opened.
            	return false;
            }
     		if (recListType.get(nowitem).equalsIgnoreCase("1"))
    		{
     			//展開支出資訊畫面
    		    Intent intent = new Intent();
    		    intent.setClass(CalendarView.this, OutView.class);
    		    Bundle bundle = new Bundle();
   		    	bundle.putString("mode","1");
   		    	bundle.putString("modeid",Integer.toString(recListID.get(nowitem)));   		    		
    		    intent.putExtras(bundle);
    		    startActivityForResult(intent,1001);    				    	    		
    		 }
     		else
     		{
     			//展開收入資訊畫面
    		    Intent intent = new Intent();
    		    intent.setClass(CalendarView.this, InView.class);
    		    Bundle bundle = new Bundle();
   		    	bundle.putString("mode","1");
   		    	bundle.putString("modeid",Integer.toString(recListID.get(nowitem)));   		    		
    		    intent.putExtras(bundle);
    		    startActivityForResult(intent,1002);     				
     		}                		    	
    	}
    	if (item.getItemId()==1) 		    	
 		{
    		// The id is read before removeitem, which shifts every list and would leave nowitem
    		// naming the following row.
    		int delindex=recListID.get(nowitem);
    		//修改帳戶金額
    		String recmoney = recListMoney.get(nowitem);
    		// Deleting undoes the record's effect on its account: an outgoing type "1" amount is
    		// added back and an incoming type "2" amount is taken off. With a cached balance of
    		// 500 and an outgoing record of 120, accMoney becomes 620.
    		if (recListType.get(nowitem).equalsIgnoreCase("1"))
    		{
    			float totalMoney = main.parseFloat(main.getStrByID(acc_id,accmoney,Integer.parseInt(recListAcc.get(nowitem)))) + main.parseFloat(recmoney);
    			// Float.toString writes the new balance as text, e.g. 620.0.
    			MDB.update("acc_table", Integer.parseInt(recListAcc.get(nowitem)), "accMoney",Float.toString(totalMoney));
    		}
    		if (recListType.get(nowitem).equalsIgnoreCase("2"))
    		{
    			float totalMoney = main.parseFloat(main.getStrByID(acc_id,accmoney,Integer.parseInt(recListAcc.get(nowitem)))) - main.parseFloat(recmoney);
    			MDB.update("acc_table", Integer.parseInt(recListAcc.get(nowitem)), "accMoney",Float.toString(totalMoney));
    		}
    		//刪除記錄
    		listadp.removeitem(nowitem);            	            			
    		// The row is deleted by the id saved before the lists shifted.
    		MDB.delete("rec_table",delindex);                		
    		Toast.makeText(this, getResources().getString(R.string.rec_delete1), Toast.LENGTH_SHORT).show();        		        	               		        		                	    		
    		// 帳戶列表
    		accstr.clear();    		
    		// Account lists are reloaded from acc_table so a later delete on this screen starts
    		// from the balance just written instead of the one cached in onCreate.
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
			//計算新的金額
			float totalMoney = 0;
			for (int i=0;i<recListID.size();i++)
			{
				if (recListType.get(i).equalsIgnoreCase("1"))
				{
					totalMoney = totalMoney - main.parseFloat(recListMoney.get(i)) * recListRate.get(i); 
				}
				else
				{
					totalMoney = totalMoney + main.parseFloat(recListMoney.get(i)) * recListRate.get(i);
				}
			}
			// The record list, the daily totals and the grid are all rebuilt, so the deleted
			// amount leaves both the list and its day cell.
			searchRec(savebundle);
            listadp.notifyDataSetChanged();       
            //重新取得年份資訊
        	Calendar cal = Calendar.getInstance();        	
        	String[] DateSplits=startDate.split("/");
        	cal.set(Integer.parseInt(DateSplits[0]), Integer.parseInt(DateSplits[1]), Integer.parseInt(DateSplits[2])); 
        	getValueDay("1",Integer.parseInt(DateSplits[0]),Integer.parseInt(DateSplits[1]));    	
        	//listview show
        	maxpos = 0;
            gridadp = new CalAdapter(CalendarView.this,Integer.parseInt(DateSplits[0]),Integer.parseInt(DateSplits[1]));
            gridview.setAdapter(gridadp);             		
 		}    	
    	return super.onContextItemSelected(item);
    }
    
	/**
	 * Builds the menu for a long-pressed record row; the item ids 0, 1 and 2 are what
	 * onContextItemSelected switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu conMenu, View v,ContextMenu.ContextMenuInfo minfo) {		  
		super.onCreateContextMenu(conMenu, v, minfo);  
        conMenu.add(0, 0, 0, getResources().getString(R.string.rec_menu1));  
        conMenu.add(0, 1, 0, getResources().getString(R.string.rec_menu2));  
        conMenu.add(0, 2, 0, getResources().getString(R.string.rec_menu3));  	
	}
    
    /**
     * Binds the parallel recList lists to rows of rec_layout; the row count is recListID's size,
     * so every list read in getView must have at least that many entries.
     */
    public class RecAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public RecAdapter(Context context) {	            
            mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
            return recListID.size();
        }
        public Object getItem(int position) {
            return recListID.get(position);
        }
        public long getItemId(int position) {
            return position;
        }	                
        /**
         * Rows are recycled through a ViewHolder kept in the view's tag. Type "2" draws the amount
         * in blue with main.keyIn and an incoming-kind icon, type "1" in red with main.keyOut and
         * an outgoing-kind icon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rec_layout, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.fName);
                holder.money = (TextView) convertView.findViewById(R.id.fMoney);
                holder.date = (TextView) convertView.findViewById(R.id.fDate);
                holder.kind = (TextView) convertView.findViewById(R.id.fKind);
                holder.Icon = (ImageView) convertView.findViewById(R.id.fIcon);
                convertView.setTag(holder);
            }
            else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }
            // Update the TextViews with the relevant text.
            holder.name.setText(recListItem.get(position).toString());
            holder.date.setText(recListDate.get(position).toString());
            holder.kind.setText(recListKinds.get(position).toString());
            if (recListType.get(position).toString().equalsIgnoreCase("2"))
 	        {
 	        	holder.money.setTextColor(getResources().getColor(R.color.blue));
 	        	holder.money.setText(main.keyIn+" "+ main.keySign+ " "+recListMoney.get(position).toString());
 	        	holder.Icon.setImageResource(main.getImageIn(recListPic.get(position).toString()));
 	        }
            if (recListType.get(position).toString().equalsIgnoreCase("1"))
 	        {
 	        	holder.money.setTextColor(getResources().getColor(R.drawable.red));
 	        	holder.money.setText(main.keyOut+" "+main.keySign +" "+recListMoney.get(position).toString());
 	        	holder.Icon.setImageResource(main.getImage(recListPic.get(position).toString()));
 	        }        
            
            return convertView;
        }
        private class ViewHolder {
            TextView name;
            TextView money;
            TextView date;
            TextView kind;
            ImageView Icon;
        }	 
        /**
         * Removes one index from each list together and redraws; a negative index, such as nowitem
         * before any tap, does nothing.
         */
        public void removeitem(int index){        	
        	if (index>=0){        	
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
                notifyDataSetChanged();
        	}
        }
        public void refresh(){
             	notifyDataSetChanged();
       	}        
        public void removeAll(){        	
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
            notifyDataSetChanged();
        }        
	}
    
    /**
     * Binds the sub chart lists to rows of barchart_rowlayout: a colour swatch, the label with its
     * percentage, the total with main.keySign, and a bar set to the percentage rounded to an int,
     * so 42.6 gives 43.
     */
    public class PreAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public PreAdapter(Context context) {	            
            mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
            return subID.size();
        }
        public Object getItem(int position) {
            return subID.get(position);
        }
        public long getItemId(int position) {
            return position;
        }	                
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.barchart_rowlayout, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.barchartTitle);
                holder.color = (TextView) convertView.findViewById(R.id.barchartColor);
                holder.out = (TextView) convertView.findViewById(R.id.barchartOut);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.barchartProgress);
                convertView.setTag(holder);
            }
            else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }	            
            // Update the TextViews with the relevant text.
            holder.color.setBackgroundColor(subColor.get(position));
            holder.title.setText(subList.get(position).toString() + " ("+ main.float2Str("",subProgress.get(position))  +"%"+")");
            holder.out.setText(getResources().getString(R.string.pie_total) + " "+main.keySign+" "+ main.float2Str("",subValue.get(position)));
            holder.progress.setProgress(Math.round(subProgress.get(position)));
            return convertView;
        }	                
        private class ViewHolder {
            TextView title;
            TextView color;
            TextView out;
            ProgressBar progress;
            ImageView icon;
        }	 
        public void removeitem(int index){
        	if (index>=0){        	        		
                notifyDataSetChanged();
        	}
        }
        public void removeAll(){        	
        }        
	}    
	
	/**
	 * Back without key repeat answers the starting intent with RESULT_OK and finishes, so a
	 * CalendarView that started this one with request 1004 reruns its onCreate. Repeated events
	 * while the key is held go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
			&& event.getRepeatCount() == 0) {
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Turns horizontal flings into month changes by calling OnMonthClick with btnNext or btnLast;
     * every other callback returns false so taps and long presses go on to the grid and the list.
     */
    public class myGestureListener implements 
    GestureDetector.OnGestureListener {        
    /**
     * Limits are raw pixels from MotionEvent and, for speed, pixels per second: a fling drifting
     * more than 250 vertically is ignored, and one must travel over 150 horizontally faster than
     * 200.
     */
    private  static final int SWIPE_MAX_OFF_PATH = 250;        
    private  static final int SWIPE_MIN_DISTANCE = 150;        
    private  static final int SWIPE_THRESHOLD_VELOCITY = 200;        
    @Override        
    public boolean onFling(MotionEvent e1, MotionEvent e2,        
    float velocityX, float velocityY) {            
	//筆記 e1:開始按下的點的資訊 ; e2:離開螢幕的點的資訊 ; velocityX:每秒移動像素      
    	//x與y位移量                        
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)            
    	{                
    		return false;            
    	}                        
		//下一個月                        
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)            
		{                
			// Right to left: start x 400, end x 200, vertical drift 30 and velocityX -900 give 200
			// > 150 and 900 > 200, so the next month opens.
			OnMonthClick.onClick(btnNext);
			return true;            
		} 
		//前往一個月                        
		else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)            
		{                
			// Left to right within the same limits opens the previous month.
			OnMonthClick.onClick(btnLast);
        	return true;           
		}            
		return false;        
		}
    @Override        
	public boolean onDown(MotionEvent arg0) {            
		return false;        
		}
    @Override        
	public boolean onScroll(MotionEvent e1, MotionEvent e2,        
    		float distanceX, float distanceY) {            
		return false;        
		}
    @Override        
	public void onLongPress(MotionEvent e) {            
		}
    @Override        
	public void onShowPress(MotionEvent arg0) {            
		}
    @Override        
	public boolean onSingleTapUp(MotionEvent arg0) {            
		return false;        
		}        
    }
	    
    //帳目獨立列表
    private void searchRec(Bundle invar)
    {    	            
    	// Loads the records of one day: curDate from invar is bound as both the lower and the
    	// upper limit, so only rows whose i_date equals it match when startDate and endDate are
    	// set. invar becomes savebundle, and its curDate goes into the title.
    	String curDate;	    	
    	curDate = invar.getString("startDate");
    	if (invar !=null)
    	{
    		//GET Data
    		setTitle(getResources().getString(R.string.app_name)+"-"+ invar.getString("curDate"));
    		curDate = invar.getString("curDate");
    		savebundle = invar;
    	}
    	
    	// Every record list is cleared first so no rows from the previous day remain.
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
		//All Record Value
		String [] sortField = new String [4];
		// Only sortField[0] is used below, giving newest dates first and, within a date, newest
		// created first; the fMoney orders rely on the CAST column added in the query.
		sortField[0] ="i_date desc,i_create desc";
		sortField[1] ="i_date,i_create";
		sortField[2] =" fMoney desc";
		sortField[3] =" fMoney";
		SQLiteDatabase db = MDB.DB();
		List<String> args = new ArrayList<String>();
		// _id >= 0 matches every row, so each filter can be appended starting with and.
		String sqlstr = "select *,CAST(i_money AS FLOAT) as fMoney FROM rec_table WHERE  _id >=0 ";
		if (startDate != null)
		{
			sqlstr = sqlstr + " and i_date>=?";
			// Values go in as bound ? arguments, in the same order as the clauses they belong to.
			args.add(String.valueOf(curDate));
		}
		if (endDate != null)
		{
			sqlstr = sqlstr + " and i_date<=?";
			args.add(String.valueOf(curDate));
		}    	    	    
		sqlstr = sqlstr + " order by "+ sortField[0];
		MCur = db.rawQuery(sqlstr, args.toArray(new String[args.size()]));    	    		
		float totalMoney = 0;    		
		if (MCur.moveToFirst()) {
			do {
				// check 轉帳資料,設定為不顯示則跳開
				int rev1 = MCur.getInt(12);
				//隱藏轉帳
				if (main.keyTrans && rev1 ==1)
				{
					// continue in a do-while jumps to the while test, so moveToNext still runs and
					// the skipped row adds nothing to any list.
					continue;
				}
				recListID.add(MCur.getInt(0));        		
		  	    // The row text is the account name for column 5, followed by " ," and column 6
		  	    // when that is not empty, e.g. "Cash ,lunch".
		  	    String itemText = main.getStrByID(acc_id,accstr,MCur.getInt(5));
				if (!MCur.getString(6).equalsIgnoreCase(""))
				{
					itemText = itemText + " ,"+MCur.getString(6); 
				}    		        		        		        		
		        recListMoney.add(MCur.getString(1));
		        recListDate.add(MCur.getString(2));
		        recListItem.add(itemText);
		        recListType.add(MCur.getString(9));
		        recListAcc.add(MCur.getString(5));
		        recListGPS.add(MCur.getString(13));
		        recListRev1.add(MCur.getString(12));
		        recListCreate.add(MCur.getString(8));
		        //匯率,未設定時為1
		        float rate =0;
		        // The account's rate multiplies the record's amount; a rate of 0 becomes 1, so an
		        // amount of 100 counts as 25 at rate 0.25 and as 100 at rate 0.
		        rate = main.parseFloat(main.getStrByID(acc_id,accrate,MCur.getInt(5)));
		        if (rate ==0) rate =1;
		        recListRate.add(rate);        		        	
		        if (MCur.getString(9).equalsIgnoreCase("1") ) 
		        {
		        	// Outgoing records look up kind, sub-kind and icon in the outgoing lists, by
		        	// columns 3 and 4.
		        	recListKind.add(main.getStrByID(kind_id,kindstr,MCur.getInt(3)));
		        	recListKinds.add(main.getStrByID(kinds_id,kindsstr,MCur.getInt(4)));
		        	recListPic.add(main.getStrByID(kind_id,kind_pic,MCur.getInt(3)));
			    	//計算支出,以收入為準,扣除支出
		        	float pmoney = main.parseFloat(MCur.getString(1));
			    	totalMoney = totalMoney - pmoney * rate;
		        }
		        if ( MCur.getString(9).equalsIgnoreCase("2") ) 
		        {
		        	// Incoming records use the _in lists with the same columns.
		        	recListKind.add(main.getStrByID(kind_id_in,kindstr_in,MCur.getInt(3)));
		        	recListKinds.add(main.getStrByID(kinds_id_in,kindsstr_in,MCur.getInt(4)));
		        	recListPic.add(main.getStrByID(kind_id_in,kind_pic_in,MCur.getInt(3)));
				    //計算總金額,以收入為準	
		        	float pmoney = main.parseFloat(MCur.getString(1));
		    		totalMoney = totalMoney+ pmoney * rate;
		        }        		        
			} 
			while (MCur.moveToNext());
		}	        	
		MCur.close();
		db.close();
    }
    
    //回傳結果後重新載入
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code this screen uses reloads on RESULT_OK by running onCreate again with
		// savebundle, which keeps the selected day because savebundle is no longer null; any other
		// result leaves the screen as it is.
		if(requestCode == 1001 && resultCode == RESULT_OK){
		    onCreate(savebundle);
		}			
			
		if(requestCode == 1002 && resultCode == RESULT_OK){
			onCreate(savebundle);
		}			
		if(requestCode == 2001 && resultCode == RESULT_OK){
			onCreate(savebundle);
		}	
		if(requestCode == 1004 && resultCode == RESULT_OK){
			onCreate(savebundle);
		}			
	}	
	  
	/**
	 * Fills recListMoney_Out and recListMoney_In with per-day totals for one month. fMonth is
	 * 1-based, and each amount is multiplied by its account's rate. The returned value is only
	 * the last outgoing day total touched; the month totals live in the lists.
	 */
	private float getValueDay(String TypeID,int fYear,int fMonth)
	{
		float day_out = 0;
		Calendar cal = Calendar.getInstance();
		// The query starts at day 1 of the month and ends at getActualMaximum, the month's real
		// length; for fYear 2012 and fMonth 2 it runs from day 1 to day 29.
		cal.set(Calendar.YEAR, fYear);
		cal.set(Calendar.MONTH, fMonth-1);
		cal.set(Calendar.DAY_OF_MONTH, 1);		
		int year = cal.get(Calendar.YEAR);
	    String month = main.format((cal.get(Calendar.MONTH) + 1));
	    String day = main.format(1);
	    StringBuilder toDate = new StringBuilder().append(cal.get(Calendar.YEAR)).append("/").append(main.format((cal.get(Calendar.MONTH) + 1))).append("/").append(main.format(cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
	    SQLiteDatabase db = MDB.DB();
	    // Only the columns the loop reads are selected: type, amount, account, i_rev1 and date, at
	    // indexes 0 to 4.
	    Cursor c = db.rawQuery(
	    "select  i_type,i_money,i_account,i_rev1,i_date  FROM rec_table WHERE  i_date>=? and i_date<=? order by i_date ",
	    new String[] { year + "/" + month + "/" + day, toDate.toString() });
	    recListMoney_In.clear();
	    recListMoney_Out.clear();
	    // 32 zeroed slots, 0 to 31, so the day number taken from a date indexes a slot directly
	    // without subtracting one.
	    for(int i=0;i<=31;i++)
	    {
	    	recListMoney_In.add(0f);
	    	recListMoney_Out.add(0f);
	    }
	    if(c.moveToFirst())
	    {
	    	do
	    	{
	    		// The day number is the third part of i_date split on "/", so "2012/02/14" gives
	    		// 14.
	    		int pos = Integer.parseInt(c.getString(4).split("/")[2]);	    		
	    		//check 轉帳資料,設定為不顯示則跳開
				int rev1 = c.getInt(3);
				//隱藏轉帳
				if (main.keyTrans && rev1 ==1)
				{
					// Hidden rows are skipped as in searchRec, and continue still advances the
					// cursor.
					continue;
				}	    		
				//recover rate
		        float rate =0;
		        rate = main.parseFloat(main.getStrByID(acc_id,accrate,c.getInt(2)));
		        if (rate ==0) rate =1;		    		
				// Type 1 adds to the outgoing slot and type 2 to the incoming slot; an amount of
				// 50 on an account with rate 2 adds 100.
				if (c.getInt(0) == 1)
	    		{
	    			day_out = recListMoney_Out.get(pos);
	    			day_out = day_out + c.getFloat(1)*rate;
	    			recListMoney_Out.set(pos, day_out);
	    		}
		        if (c.getInt(0) == 2)
		        {
		        	float day_in = recListMoney_In.get(pos);
		        	day_in = day_in + c.getFloat(1)*rate;
		        	recListMoney_In.set(pos, day_in);
		        }	    		
	    	}
	    	while(c.moveToNext());
	    }
	    c.close();
	    db.close();
	    return day_out;
	}
	
    /** 月曆日期格的 Adapter */
    public class CalAdapter extends BaseAdapter {
        /**
         * Weekday header names come from one comma-separated resource and are drawn in cells 0 to
         * 6.
         */
        private String [] WeekText = getString(R.string.weeklist).split(",");	    
    	/**
    	 * CalStart and CalEnd mark whether the first and last day have been drawn, and DayStart is
    	 * the cell of day 1; getView carries them across calls, so cells have to be drawn in order
    	 * from a fresh adapter.
    	 */
    	private int CalStart = 0;
    	private int DayStart = 0;
    	private int CalEnd =0;
    	private int iYear = 2011;
    	private int iMonth = 6;
    	/**
    	 * Cell count returned by getCount: 42 for the header row and five weeks, 49 for six weeks.
    	 */
    	private int maxpos = 49;
    	private Context mContext;
    	private LayoutInflater mInflater;

        /**
         * Works out how many week rows the month needs and sizes the grid to match.
         */
        public CalAdapter(Context c,int Year,int Month) {	            
            mContext = c;
	        mInflater = LayoutInflater.from(c);
	        iYear = Year;  
	        iMonth = Month;
        	CalStart = 0;
        	CalEnd = 0;
        	DayStart = 0;
    		Calendar cal = Calendar.getInstance();         	
        	// Finds the first cell whose column matches the weekday of day 1, taking column 0 as
        	// Sunday since Calendar.SUNDAY is 1; the match falls in the header row, 0 to 6. For
        	// June 2011, day 1 is a Wednesday, weekday 4, so DayStart is 3.
        	for (int i =0;i<=48;i++)
        	{
        		int WeekDay = i % 7 +1;        		
        		cal.set(Calendar.YEAR, iYear);            
        		cal.set(Calendar.MONTH, iMonth-1);         
        		cal.set(Calendar.DAY_OF_MONTH, 1);
        		if (CalStart ==0)
        		{
        			cal.set(Calendar.DAY_OF_MONTH, 1);
        			int WDay = cal.get(Calendar.DAY_OF_WEEK);
        			if (WeekDay == WDay)
        			{
        				CalStart = 1;
        				DayStart =i;
        			}
        		}
        	} 
        	// Five weeks suffice when the leading blanks plus the month's days fit in 35 cells:
        	// June 2011 gives 3 + 30 = 33, so 42 cells and the shorter grid, while a 31-day month
        	// starting on a Saturday gives 6 + 31 = 37 and 49 cells.
        	if ((DayStart + cal.getActualMaximum(Calendar.DAY_OF_MONTH)) <=35)    		
        	{
        		//設定高度
        		ViewGroup.LayoutParams param = gridview.getLayoutParams();
        		// Heights are scaled by scaledDensity, so 240 becomes 480 pixels at a
        		// scaledDensity of 2.
        		param.height = (int) (240 * CalendarView.this.getResources().getDisplayMetrics().scaledDensity);
        		gridview.setLayoutParams(param); 
    			maxpos = 42;        			
        	}
        	else
        	{
        		//設定高度
        		ViewGroup.LayoutParams param = gridview.getLayoutParams();
        		param.height = (int) (285 * CalendarView.this.getResources().getDisplayMetrics().scaledDensity);
        		gridview.setLayoutParams(param); 
    			maxpos = 49;    			        		
        	}    		    
        	// CalStart is reset so getView searches again from position 7, where day cells begin,
        	// and sets its own DayStart there.
        	CalStart = 0;
        }

        public int getCount() {	   	
        	return maxpos;
        }

        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * Draws header cells 0 to 6, then day cells; a cell shows a day only once day 1 has been
         * matched and until the last day has been drawn. For June 2011 DayStart becomes 10, so
         * position 10 shows day 1 and position 39 day 30.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;	            
            if (convertView == null) {	                
                convertView = mInflater.inflate(R.layout.day_cell, null);              
                holder = new ViewHolder();	                
                holder.day = (TextView) convertView.findViewById(R.id.DayText);
                holder.out_value = (TextView) convertView.findViewById(R.id.DayOut);
                holder.in_value = (TextView) convertView.findViewById(R.id.DayIn);
                holder.DayBox = (LinearLayout) convertView.findViewById(R.id.DayBox);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }            
			// Cleared first so header and blank cells read as "" in dayList, which the click
			// handlers use to ignore them.
			dayList.set(position,"");
			if (position <= 6)
			{
				holder.day.setText(WeekText[position]);
                holder.out_value.setText("");
                holder.in_value.setText(""); 
                // Header cells hide the day box and show only the weekday name.
                holder.DayBox.setVisibility(View.GONE);
			}
			else
			{				
				// Same column rule as the constructor, with column 0 as Sunday.
				int WeekDay = position % 7 +1;
	    		Calendar c = Calendar.getInstance();
	    		// Today's date built with the same main.format calls as DateStr below, for the
	    		// today highlight.
	    		String nowstr = c.get(Calendar.YEAR)+"/"+main.format(c.get(Calendar.MONTH) + 1)+"/"+main.format(c.get(Calendar.DATE));
	    		c.set(Calendar.YEAR, iYear);            
	    		c.set(Calendar.MONTH, iMonth-1);         
	    		c.set(Calendar.DAY_OF_MONTH, 1);
	    		int mYear = c.get(Calendar.YEAR);
	    		int mMonth = c.get(Calendar.MONTH) + 1;
				if (CalStart ==0)
				{
					c.set(Calendar.DAY_OF_MONTH, 1);
					int WDay = c.get(Calendar.DAY_OF_WEEK);
					if (WeekDay == WDay)
					{
						CalStart = 1;
						DayStart =position;
					}
				}            	    		
				// Column 6, Saturday, and column 0, Sunday, each get their own tinted background;
				// the other days share a grey one.
				if (WeekDay == Calendar.SATURDAY)
				{
					holder.day.setBackgroundColor(Color.argb(0x66, 0x77, 0xff, 0x77));
				}
				else if (WeekDay == Calendar.SUNDAY)
				{
					holder.day.setBackgroundColor(Color.argb(0x66, 0xff, 0x77, 0x77));
				}
				else
				{
					holder.day.setBackgroundColor(Color.argb(0x44, 0x55, 0x55, 0x55));
				}
				if (CalStart ==1 && CalEnd ==0)
				{
					// pos is the day number: position minus DayStart plus 1.
					int pos = position-DayStart+1;
					dayOut = recListMoney_Out.get(pos);
					dayIn = recListMoney_In.get(pos);
					if (maxpos <= pos)
					{
						maxpos = pos;
					}
					holder.DayBox.setVisibility(View.VISIBLE);
	                holder.day.setText(main.format(position-DayStart+1));
	                if (dayOut !=0)
	                {
	                	holder.out_value.setText(main.keyOut+ main.keySign+ main.float2Str("########0;-#######0", dayOut));
	                }	                
	                else
	                {
	                	holder.out_value.setText("");
	                }
	                if (dayIn !=0)
	                {
	                	holder.in_value.setText(main.keyIn+ main.keySign+ main.float2Str("########0;-#######0", dayIn));
	                }	                
	                else
	                {
	                	holder.in_value.setText("");
	                }	                
	                // Amounts whose text reaches six characters are divided by 10000 before
	                // formatting with no decimals and get "m" after them, so 123456 is formatted
	                // from 12.3456; the length test counts a minus sign too.
	                if (main.float2Str("########0;-#######0", dayOut).length()>=6)
	                {
	                	holder.out_value.setText(main.keyOut+ main.keySign+ main.float2Str("########0;-########0",dayOut /10000)+"m");
	                }	                
	                if (main.float2Str("########0;-#######0", dayIn).length()>=6)
	                {
	                	holder.in_value.setText(main.keyIn+ main.keySign+ main.float2Str("########0;-########0",dayIn /10000)+"m");
	                } 
	                dayList.set(position,main.format(position-DayStart+1));
	                String DateStr =  mYear+"/"+main.format(mMonth)+"/"+main.format(position-DayStart+1);
	    	        // The today tint is set first and the selected-day tint after it, so the
	    	        // selected day wins when both match.
	    	        if (DateStr.equalsIgnoreCase(nowstr))
	    	        {
	    	        	holder.DayBox.setBackgroundColor(Color.argb(0x88, 0xff, 0xff, 0xff));
	    	        }            	        
	    	        if (DateStr.equalsIgnoreCase(savebundle.getString("curDate")))
	    	        {
	    	        	holder.DayBox.setBackgroundColor(Color.argb(0x88, 0xff, 0xaa, 0xaa));
	    	        }            	        
				}
				else
				{
					// Cells before day 1 or after the last day stay visible but empty.
					holder.DayBox.setVisibility(View.VISIBLE);
                    holder.day.setText("");
                    holder.out_value.setText("");
                    holder.in_value.setText("");  
                    dayList.set(position,"");
				}
				//判斷是否為最後一天
				if (CalStart ==1)
				{		
					// Rolling day 1 back by one date wraps within the same month to its last day,
					// 30 for June, without changing the month; once the day drawn reaches it,
					// CalEnd stops any further days.
					c.set(Calendar.DAY_OF_MONTH, 1);
					c.roll(Calendar.DATE, -1);
					int mDays = c.get(Calendar.DATE);   
					if (position-DayStart+1 >=mDays)
					{
						CalEnd =1;
					}
				}
			}           
            return convertView;
        }
        
        private class ViewHolder {
            TextView day;
            TextView out_value;
            TextView in_value;
            LinearLayout DayBox;
        }
    }
}
