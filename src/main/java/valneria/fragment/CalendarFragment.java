/*
 * Shows one month of money records as a calendar grid, with the records of one selected day listed
 * below it and that day's net total in a header line. onCreateView loads lookup data (kinds,
 * accounts, rates) with getInitData, sums each day's income and spending for the month with
 * getValueDay, and builds the grid with CalAdapter. It then loads the selected day's rows with
 * searchRec into parallel lists that RecAdapter draws. Month changes come from the buttons, the
 * month and year labels or a horizontal fling; all of them move a month offset and call
 * ChangeMonth, which redoes the sums and the grid. Taps open add, edit, transfer, map or record
 * screens through startActivityForResult, and onResume and Refresh reload the data afterwards.
 */
package valneria.fragment;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.cwmoneyex.CalendarView;
import com.lib.cwmoneyex.CashMap;
import com.lib.cwmoneyex.InView;
import com.lib.cwmoneyex.OutView;
import com.lib.cwmoneyex.R;
import com.lib.cwmoneyex.RecView;
import com.lib.cwmoneyex.TransView;
import com.lib.cwmoneyex.main;

import valneria.lib.DBHelper;
import valneria.lib.Keys;
import valneria.lib.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarFragment extends Fragment {
	/**
	 * kind, kindtxt and mode are read back from bundle. startDate and endDate come from
	 * main.getMonth for the shown month, and startDate is split on "/" into year, month and day
	 * wherever it is read. curDate holds the selected day in the same year/month/day layout.
	 */
	private String kind, kindtxt,  startDate, endDate,curDate;
	private int mode ;
	public Cursor MCur_Kind, MCur_KindIn, MCur_Acc, MCur_Item, MCur_Pre, MCur, MCur_Kinds, MCur_KindsIn;
	private Intent intent;
	public DBHelper MDB;
	public CalAdapter gridadp;
	public RecAdapter listadp;
	public PreAdapter prelistadp;
	public GridView gridview;
	/**
	 * bundle keeps the values set up in onCreateView, including the starting curDate that
	 * OnMonthClick returns to. savebundle holds the bundle of the last day queried; getView
	 * compares its curDate to mark the selected cell.
	 */
	private Bundle bundle,savebundle;
	/**
	 * Month offset from the current month, passed to main.getMonth. The buttons and flings step it
	 * by one, and OnRangeClick sets it back to 0.
	 */
	private int add;
	private int maxpos = 0;
	private ListView recListView_group,  preListView;
	/**
	 * The sub* lists are read together by index in PreAdapter and onChartItemClick, so entry i of
	 * each describes one bar row.
	 */
	private List<Integer> subID = new ArrayList<Integer>(), subColor = new ArrayList<Integer>(); 
	private List<Float> subValue = new ArrayList<Float>();
	/**
	 * dayList has one entry per grid cell. getView fills it with the day text of each day cell and
	 * "" for header and blank cells, and the click handlers skip any cell whose entry is "".
	 */
	private List<String> subList = new ArrayList<String>(),subPic = new ArrayList<String>(),subStart = new ArrayList<String>(),subEnd = new ArrayList<String>(),dayList = new ArrayList<String>();
	private List<Float> subProgress = new ArrayList<Float>() ;
	/**
	 * Per-day totals of the shown month, indexed by day of month (slots 1 to 31, slot 0 unused).
	 * getValueDay fills them, and getView and updateInfo read them.
	 */
	private List<Float> recListMoney_In = new ArrayList<Float>();
	private List<Float> recListMoney_Out = new ArrayList<Float>();
	/**
	 * The rec* lists are parallel: index i of each describes the same record of the selected day.
	 * searchRec, removeitem and removeAll change all of them together so the indexes stay aligned.
	 */
	private List<Integer> recListID = new ArrayList<Integer>();
	private List<String> recListType = new ArrayList<String>(), recListItem = new ArrayList<String>();
	private List<String> recListMoney = new ArrayList<String>(), recListDate = new ArrayList<String>() ;
	private List<String>recListKind = new ArrayList<String>(),recListKinds = new ArrayList<String>(), recListCreate = new ArrayList<String>();
	private List<String>recListAcc = new ArrayList<String>(),recListPic = new ArrayList<String>(),recListPhoto = new ArrayList<String>();
	private List<String>recListGPS = new ArrayList<String>(),recListRev1 = new ArrayList<String>();
	private List<Float> recListRate = new ArrayList<Float>();
	private List<String> kindstr = new ArrayList<String>(),tempKindStr = new ArrayList<String>(),tempKindStr_in = new ArrayList<String>();
	private List<Integer> kind_id = new ArrayList<Integer>();
	private List<String> kind_pic = new ArrayList<String>();
	private List<String> kindsstr = new ArrayList<String>();
	private List<Integer> kinds_id = new ArrayList<Integer>();
	private List<String> tempAccStr = new ArrayList<String>();
	private List<String> accmoney = new ArrayList<String>();
	private List<String> itemstr = new ArrayList<String>();
	private List<Integer> item_id = new ArrayList<Integer>();
	
	private List<String> kindstr_in = new ArrayList<String>();
	private List<Integer> kind_id_in = new ArrayList<Integer>();
	private List<String> kind_pic_in = new ArrayList<String>();
	private List<String> kindsstr_in = new ArrayList<String>();
	private List<Integer> kinds_id_in = new ArrayList<Integer>();
	/**
	 * List position tapped last. The dialog callbacks read it when an option is chosen, not when
	 * the dialog is opened.
	 */
	private Integer nowitem=-1;
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<String> accstr = new ArrayList<String>();
	private List<String> accrate = new ArrayList<String>();
	private long total = 0;
	private String   percent = "";
	/**
	 * Carry the totals of the cell being drawn from the lookup in getView to the display code
	 * below it.
	 */
	private float dayOut=0,dayIn=0;
	private TextView vTextRange,vTextRangeYear, vTextDate,vTextDateMoney;
	private Button  btnLast,btnNext,btnAdd;
	private SharedPreferences sp;
	private List<float[]> vals = new ArrayList<float[]>();
	private long  maxday = 0;
	/**
	 * Each detector pairs with a touch listener; myGestureListener supplies the fling handling for
	 * month changes.
	 */
	private View.OnTouchListener gestureListener,
	gestureListener_GridView;    
	private GestureDetector gestureDetector,
	gestureDetector_GridView;
	/*****gridview**********/
	private int iposition=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.calendarview, null);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());			
		
		// The preference is stored as text and parsed here. 0 makes day cells show spots, and any
		// other value makes them print amounts (see getView).
		main.keyCalendarDisplay=Integer.parseInt(sp.getString("keyCalendarDisplay", "0"));

		LinearLayout layout=(LinearLayout)view.findViewById(R.id.bg_calendar);

		vTextDate = (TextView)view.findViewById(R.id.text_date);
		vTextDateMoney = (TextView)view.findViewById(R.id.text_money);

		// The bundle is filled and then read back into the fields. kindtxt comes out null and mode
		// 0, since neither key is set.
		bundle = new Bundle();
		/*** for CalendarView(titlebar,chart) ***/
		bundle.putString("kind", "-1");
		bundle.putString("curDate", main.getDate(0, 0));
		bundle.putString("startDate", main.getMonth(2));
		bundle.putString("endDate", main.getMonth(3));
		bundle.putInt("add", 0);
		kind = bundle.getString("kind");
		kindtxt = bundle.getString("kindtxt");
		mode = bundle.getInt("mode");
		startDate = bundle.getString("startDate");
		endDate = bundle.getString("endDate");
		curDate = bundle.getString("curDate");
		add = bundle.getInt("add");

		savebundle = bundle;
		/*** for CalendarView(Range,date) ***/	
		vTextRange = (TextView) view.findViewById(R.id.cal_queryRange);
		vTextRangeYear = (TextView) view.findViewById(R.id.cal_year);
		// Indexed by month minus one, so month "03" picks entry 2.
		String[] mlist_short=getString(R.string.monlist).split(",");
		/***** init DayList ***********/
		for(int i=0;i<49;i++){
			// 49 entries, one per cell: a row of 7 weekday headers plus up to 6 weeks of 7 days.
			dayList.add("");
		}
		// searchRec and getValueDay each open the database through MDB.DB() and close it after
		// their query.
		MDB = new DBHelper(getActivity());
		// Lookup data must load before getValueDay and searchRec, because they map account ids to
		// rates and kind ids to names through these lists.
		getInitData();
		total = 0;
		Calendar c=Calendar.getInstance();
		String[] DateSplit = startDate.split("/");
		c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));
		vTextRange.setText(mlist_short[Integer.parseInt(DateSplit[1])-1]);
		vTextRangeYear.setText(DateSplit[0]);
		// The sums must exist before the adapter is set, because getView reads recListMoney_Out
		// and recListMoney_In for each day cell.
		getValueDay("1", Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]));
		
		maxpos=0;
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridadp = new CalAdapter(getActivity(),Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]));
		gridview.setAdapter(gridadp);		
		// Returning false leaves the event unconsumed, so the grid's own click and long-click
		// handling still receives it.
		gridview.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return false;
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				iposition=position;
				// Header and blank cells have "" in dayList and are ignored.
				if (!dayList.get(iposition).equalsIgnoreCase("") ){
					if (main.keyVib){	
						Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(main.vibrate);//震動毫秒數
					}
					Calendar c=Calendar.getInstance();
					String[] DateSplit = startDate.split("/");
					c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));
					Bundle bundle = new Bundle();				
					bundle.putString("startDate", savebundle.getString("startDate"));
					bundle.putString("endDate", savebundle.getString("endDate"));
					// The new date keeps the shown month's year and month from startDate and takes
					// the day text that getView stored for this cell. For example, "2020/03/" plus
					// "15" gives "2020/03/15".
					bundle.putString("curDate", DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition));
					curDate=DateSplit[0]+"/"+DateSplit[1]+"/"+dayList.get(iposition);				
					// savebundle now carries the tapped date. getView uses it to mark the selected
					// cell, and Refresh reuses it to reload the day.
					savebundle=bundle;
					/*******search Record subclass **********/	
					Calendar cal=Calendar.getInstance();
					String[] DateSplits = startDate.split("/");
					cal.set(Integer.parseInt(DateSplits[0]), Integer.parseInt(DateSplits[1]), Integer.parseInt(DateSplits[2]));
					maxpos=0;
					// A fresh adapter redraws every cell so the highlight moves to the new
					// curDate; its constructor also resizes the grid.
					gridadp = new CalAdapter(getActivity(),Integer.parseInt(DateSplits[0]), Integer.parseInt(DateSplits[1]));
					gridview.setAdapter(gridadp);			
					// searchRec reloads the day's rows before the list is told to redraw and the
					// header total is updated.
					searchRec(bundle);
					listadp.notifyDataSetChanged();	
					updateInfo(curDate);

				}				
			}
		});
		gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				iposition=position;
				if (! dayList.get(iposition).equalsIgnoreCase("")){		
					List<String> strings = new ArrayList<String>();
					strings.add(CalendarFragment.this.getResources().getString(R.string.main_menua));
					strings.add(CalendarFragment.this.getResources().getString(R.string.main_menub));
					strings.add(CalendarFragment.this.getResources().getString(R.string.main_menuc));

					CharSequence[] items = strings.toArray(new String[strings.size()]);
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					// Picking an option closes the list and opens the spending, income or transfer
					// screen preset to the long-pressed day. The request codes 1001, 1002 and 3001
					// go to startActivityForResult, and whatever comes back leads to a reload in
					// onResume.
					alert.setSingleChoiceItems(items, 0,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.cancel();
							if (item == 0) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), OutView.class);
								
								Calendar c=Calendar.getInstance();
								String[] DateSplit = startDate.split("/");
								c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));								
								Bundle bundle = new Bundle();
								bundle.putString("kind", "1001");
									// getCalClickDay pads the stored day to two digits and falls
									// back to "01" for an empty cell.
									bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+getCalClickDay());
								intent.putExtras(bundle);
								startActivityForResult(intent, 1001);
							}
							if (item == 1) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), InView.class);
								Calendar c=Calendar.getInstance();
								String[] DateSplit = startDate.split("/");
								c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));									
								Bundle bundle = new Bundle();
								bundle.putString("kind", "1002");
									bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+getCalClickDay());
								intent.putExtras(bundle);
								startActivityForResult(intent, 1002);

							}
							if (item == 2) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), TransView.class);
								Calendar c=Calendar.getInstance();
								String[] DateSplit = startDate.split("/");
								c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));									
								Bundle bundle = new Bundle();
								// The transfer option uses the clicked day unless iposition is 0,
								// in which case the day part of startDate is used. OnAddClick
								// applies the same fallback.
								if (iposition!=0)
									bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+getCalClickDay());
								else
									bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+DateSplit[2]);
								intent.putExtras(bundle);
								startActivityForResult(intent, 3001);
							}
						}
					});
					alert.setTitle(getResources().getString(R.string.main_menu3_title));
					alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog ad = alert.create();
					ad.show();
					// Vibration runs after the dialog is shown, and only while main.keyVib is set.
					if (main.keyVib){	
						Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(main.vibrate);//震動毫秒數
					}
				}
				return false;
			}
		});	

		/*******search Record **********/	
		searchRec(savebundle);
		/******* layout id item show********/		
		recListView_group = (ListView) view.findViewById(R.id.cal_reclist);
		// Created after searchRec above has filled the rec* lists, so the first draw already shows
		// the starting day's rows.
		listadp = new RecAdapter(getActivity());
		recListView_group.setAdapter(listadp);
		recListView_group.setOnTouchListener(gestureListener); 
		recListView_group.setOnItemClickListener(onRecItemClick);
		recListView_group.setOnItemLongClickListener(onRecLongItemClick);
		/****ListView 間格線***********/
		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_line));
		recListView_group.setDivider(divider);
		recListView_group.setDividerHeight(1);
		registerForContextMenu(recListView_group);
		
		btnLast=(Button)view.findViewById(R.id.mBtnLastMonth);
		btnNext=(Button)view.findViewById(R.id.mBtnNextMonth);
		
		btnAdd=(Button)view.findViewById(R.id.mBtnCalAdd);
		
		// Both month buttons share OnMonthClick, which tells them apart by view identity.
		btnLast.setOnClickListener(OnMonthClick);
		btnNext.setOnClickListener(OnMonthClick);
		btnAdd.setOnClickListener(OnAddClick);
		// Tapping the month or year label returns to the current month.
		vTextRange.setOnClickListener(OnRangeClick);
		vTextRangeYear.setOnClickListener(OnRangeClick);
		// Shows the starting day and its net total from the sums loaded above, so it must run
		// after getValueDay.
		updateInfo(curDate);
		return view;
	}	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Lookup data reloads first because the searchRec and getValueDay calls inside Refresh map
		// ids through these lists.
		getInitData();
		Refresh();
		// Applies the theme backgrounds and text colours chosen through main.getBG.
		CustomSkin();
	}
	/**
	 * Loads the records of one day (invar's curDate) into the parallel rec* lists and sets the
	 * activity title to the app name plus that date. With a null invar, the title and savebundle
	 * stay as they were.
	 */
	private void searchRec(Bundle invar) {
		try{
			SQLiteDatabase db = MDB.DB();
			String sqlstr,sortField[]={"i_date desc,i_create desc","i_date,i_create",
					" fMoney desc"," fMoney"};
			String Mstr;
			String curDate=null;
			if (invar != null){
				getActivity().setTitle(getResources().getString(R.string.app_name)+"-"+invar.getString("curDate"));
				curDate=invar.getString("curDate");
				savebundle=invar;
			}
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

			// fMoney casts the stored amount so that the amount sorts in sortField order by
			// number. Only sortField[0] is used here: newest date first, then newest creation
			// first.
			sqlstr= "select *,CAST(i_money AS FLOAT) as fMoney FROM rec_table WHERE  _id >=0 ";
			// Both bounds use curDate, so whenever startDate and endDate are set the query returns
			// exactly the selected day's records.
			if (startDate != null){
				sqlstr = sqlstr + " and i_date>='"+curDate+"'";
			}
			if (endDate != null){
				sqlstr =sqlstr	+ " and i_date<='"+curDate+"'";
			}
			sqlstr =sqlstr	+ " order by "+ sortField[0];
			MCur = db.rawQuery(sqlstr, null);
			float totalMoney=0;
			long totalCount=0;

			if (MCur.moveToFirst()) {
				do {
					int rev1 = MCur.getInt(12);
					// When main.keyTrans is set, rows whose column 12 equals 1 are left out; when
					// it is not set, every row is kept.
					if (!main.keyTrans || (main.keyTrans && rev1!=1) ){					
							recListID.add(MCur.getInt(0));
							// The item text is the account name for column 5, followed by ", " and
							// column 6 when that column is not empty.
							Mstr = main.getStrByID(acc_id, accstr, MCur.getInt(5));
							if (!MCur.getString(6).equalsIgnoreCase("")){
								Mstr=Mstr+" ," + MCur.getString(6) ;
							}
							recListMoney.add(MCur.getString(1));
							recListDate.add(MCur.getString(2));
							recListItem.add(Mstr);
							recListType.add(MCur.getString(9));
							recListAcc.add(MCur.getString(5));
							recListGPS.add(MCur.getString(13)); 		
							recListRev1.add(MCur.getString(12)); 
							recListCreate.add(MCur.getString(8));
							recListPhoto.add(MCur.getString(10));
							// A rate that parses to 0 counts as 1, so the amount is used
							// unchanged.
							float rate = main.parseFloat(main.getStrByID(acc_id, accrate, MCur.getInt(5)));
							if (rate==0)
								rate=1;
							recListRate.add(rate);
							// Type "1" looks up its name and icon in the spending kind lists and
							// lowers totalMoney; type "2" uses the income lists and raises it. A
							// type 1 row of 100 at rate 0.5 lowers totalMoney by 50.
							if (MCur.getString(9).equalsIgnoreCase("1")){	
								recListKind.add(main.getStrByID(kind_id,kindstr, MCur.getInt(3)));
								recListKinds.add(main.getStrByID(kinds_id,kindsstr, MCur.getInt(4)));
								recListPic.add(main.getStrByID(kind_id,kind_pic, MCur.getInt(3)));
								totalMoney=totalMoney-(main.parseFloat(MCur.getString(1))*rate);
							}
							if (MCur.getString(9).equalsIgnoreCase("2")){
								recListKind.add(main.getStrByID(kind_id_in,kindstr_in, MCur.getInt(3)));
								recListKinds.add(main.getStrByID(kinds_id_in,kindsstr_in, MCur.getInt(4)));
								recListPic.add(main.getStrByID(kind_id_in,kind_pic_in, MCur.getInt(3)));
								totalMoney=totalMoney+(main.parseFloat(MCur.getString(1))*rate);
							}
							totalCount++;
					}			
				} while (MCur.moveToNext());

			}
			MCur.close(); 
			db.close();
		}catch(Exception e){
			// Any exception, a failed query included, is printed, and the lists keep whatever rows
			// were added before it.
			e.printStackTrace();
		}
	}

	/**
	 * fMonth is 1-based. It sums each day's rate-converted amounts for that whole month into
	 * recListMoney_Out and recListMoney_In.
	 */
	private float getValueDay(String TypeID,int fYear,int fMonth)
	{
		float day_in=0,day_out=0;
		float rate;
		// The calendar is moved to day 1 of the month, so fromDate is the first day and toDate
		// takes getActualMaximum. For February 2020 that runs from day 1 to day 29.
		Calendar cal = Calendar.getInstance ();
		cal.set(Calendar.YEAR, fYear);
		cal.set(Calendar.MONTH, fMonth-1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		String fromDate = cal.get(Calendar.YEAR)+"/"+main.format(cal.get(Calendar.MONTH)+1)+"/"+main.format(cal.get(Calendar.DAY_OF_MONTH));
		String toDate = cal.get(Calendar.YEAR)+"/"+main.format(cal.get(Calendar.MONTH)+1)+"/"+main.format(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		SQLiteDatabase db = MDB.DB();

		// Dates are compared as text. That matches calendar order only while stored dates use the
		// same year/month/day layout that is built here.
		Cursor c = db.rawQuery("select  i_type,i_money,i_account,i_rev1,i_date  FROM rec_table WHERE  i_date>=? and i_date<=? order by i_date ",
			new String[] { fromDate,toDate });
		recListMoney_In.clear();
		recListMoney_Out.clear();
		// 32 slots (0 to 31), so a day number indexes its slot directly and slot 0 stays 0.
		for (int i=0;i<=31;i++){
			recListMoney_In.add((float) 0);
			recListMoney_Out.add((float) 0);			
		}
		if (c.moveToFirst()) {
			do {
				// The slot comes from the third part of the stored date, so "2020/03/15" adds to
				// slot 15.
				int pos = Integer.parseInt(c.getString(4).split("/")[2]);
				int rev1 = c.getInt(3);
				if (!main.keyTrans || (main.keyTrans && rev1!=1) ){				
					rate = main.parseFloat(main.getStrByID(acc_id, accrate, c.getInt(2)));
					if (rate==0)
						rate=1;
					// Type 1 adds to the spending slot and type 2 to the income slot, each
					// multiplied by the account rate. Two spending rows of 20 and 30 at rate 1 on
					// day 15 leave slot 15 at 50.
					if (c.getInt(0)==1) {
						day_out=recListMoney_Out.get(pos);
						day_out=day_out+c.getFloat(1)*rate;
						recListMoney_Out.set(pos, day_out);
					}
					if (c.getInt(0)==2) {
						day_in=recListMoney_In.get(pos);
						day_in=day_in+c.getFloat(1)*rate;
						recListMoney_In.set(pos, day_in);
					}
				}			
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return day_out;
	}
	/**
	 * Ignores the request and result codes and reloads everything.
	 */
	public void onActivityResults(int requestCode, int resultCode, Intent data) {
		Refresh();
	}
	/**
	 * Reloads the selected day's rows, recomputes the shown month from add, and rebuilds its sums
	 * and grid.
	 */
	public void Refresh(){
		try{
			searchRec(savebundle);
			listadp.notifyDataSetChanged();
			// Recomputed from add, so after returning from another screen the same month is shown
			// again.
			startDate = main.getMonth(2,add);
			endDate = main.getMonth(3,add);
			String[] DateSplit = startDate.split("/");
			ChangeMonth(DateSplit[0], DateSplit[1]);
			// updateInfo reads the per-day lists, which now hold only the shown month, so the
			// header is refreshed only when curDate falls in that month.
			if (curDate.startsWith(DateSplit[0]+"/"+DateSplit[1]+"/"))
				updateInfo(curDate);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Rebuilds the month's sums, then a new adapter (whose constructor sizes the grid), then the
	 * month and year labels. The sums come first because getView reads them.
	 */
	private void ChangeMonth(String year,String month)
	{
		String[]  mlist_short=getString(R.string.monlist).split(",");
		getValueDay("1", Integer.parseInt(year),Integer.parseInt(month));
		maxpos=0;
		gridadp = new CalAdapter(getActivity(),Integer.parseInt(year),Integer.parseInt(month));
		gridview.setAdapter(gridadp);
		gridadp.notifyDataSetChanged();
		vTextRange.setText(mlist_short[Integer.parseInt(month)-1]);
		vTextRangeYear.setText(year);
	}
	/**
	 * Reloads every lookup list from the database. Each id list and its value lists are parallel,
	 * matched by index, and are handed together to main.getStrByID.
	 */
	private void getInitData(){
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

		// Rows are ordered by the sort column, descending. Column 1 is kept as the name and column
		// 4 as the icon key passed to main.getImage.
		MCur_Kind = MDB.DB().rawQuery("select * from kind_table order by sort desc", null);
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

		MCur_KindIn = MDB.DB().rawQuery("select * from in_kind_table order by sort desc", null);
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
		// Column 1 is the account name, column 2 the rate used to convert amounts, and column 4
		// the balance that record deletion adjusts.
		MCur_Acc = MDB.DB().rawQuery("select * from acc_table order by accsort desc", null);
		if (MCur_Acc.moveToFirst()) {
			do {
				accstr.add(MCur_Acc.getString(1));
				acc_id.add(MCur_Acc.getInt(0));
				accmoney.add(MCur_Acc.getString(4));
				accrate.add(MCur_Acc.getString(2));
			} while (MCur_Acc.moveToNext());
		}
		MCur_Acc.close();
		MCur_Item = MDB.select("item_table");
		if (MCur_Item.moveToFirst()) {
			do {
				itemstr.add(MCur_Item.getString(1));
				item_id.add(MCur_Item.getInt(0));
			} while (MCur_Item.moveToNext());
		}
		MCur_Item.close();
	}

	/********* month grid of the calendar view ***********/
	public class CalAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		private String[] WeekText=getString(R.string.weeklist).split(",");
		/**
		 * CalStart flags that day 1 has been found, DayStart is the grid position of day 1, and
		 * CalEnd flags that the last day has been drawn. getView updates them as cells are drawn,
		 * so the results depend on cells being drawn in position order from 0.
		 */
		private  int CalStart=0,DayStart=0,CalEnd=0;
		private int iYear=2011,iMonth=6;
		/**
		 * Cell count returned by getCount: 42 or 49, as decided in the constructor.
		 */
		private int maxpos=49;

		/**
		 * Finds which column among the first seven matches the weekday of day 1 of the month, and
		 * from that chooses between 6 and 7 grid rows, resizing the grid view to match.
		 */
		public CalAdapter(Context c,int Year,int Month) { 
			super();
			mContext = c;
			mInflater = LayoutInflater.from(c);
			this.iYear=Year;
			this.iMonth=Month;
			CalStart=0;
			CalEnd=0;
			DayStart=0;
			Calendar cal=Calendar.getInstance();
			// find the grid cell of the first day of the month
			for (int i=0;i<=48;i++){
				// Column i%7 maps to Calendar weekday i%7+1, so column 0 is Sunday (1) and column
				// 6 is Saturday (7).
				int WeekDay=i%7+1;
				cal.set(Calendar.YEAR, iYear);
				cal.set(Calendar.MONTH, iMonth-1);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				int MDay = cal.get(Calendar.DAY_OF_WEEK);
				if (CalStart==0 ){
					cal.set(Calendar.DAY_OF_MONTH, 1);
					int WDay=cal.get(Calendar.DAY_OF_WEEK);
					if (WeekDay==WDay) {
						CalStart=1;
						DayStart=i;
					}
				}				
			}
			// Day cells start at DayStart+7 and the last one sits at DayStart+6+days, so they fit
			// in 42 cells when DayStart+days is 35 or less. A 31-day month starting on Wednesday
			// gives 3+31=34 and 42 cells; one starting on Friday gives 5+31=36 and 49 cells.
			if (DayStart+ cal.getActualMaximum(Calendar.DAY_OF_MONTH)<=35){
				ViewGroup.LayoutParams  param = gridview.getLayoutParams();
				// Heights are 225 or 266, scaled by the display's scaledDensity.
				param.height = (int)(225 * CalendarFragment.this.getActivity().getResources().getDisplayMetrics().scaledDensity); 
				gridview.setLayoutParams(param);
				maxpos=42;
			}else{
				ViewGroup.LayoutParams  param = gridview.getLayoutParams();
				param.height = (int)(266 * CalendarFragment.this.getActivity().getResources().getDisplayMetrics().scaledDensity); 
				gridview.setLayoutParams(param);
				maxpos=49;
			}
			// Reset so that getView searches for day 1 again, this time among positions 7 and up.
			CalStart=0;
		}

		private class ViewHolder {
			TextView day;
			LinearLayout DayBox,DayBoxMode1,DayBoxMode2;
			TextView out_value,in_value,out_spot,in_spot;

		}
		@Override
		public int getCount() {
			return maxpos;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.day_cell, null); 
				holder = new ViewHolder();
				holder.day = (TextView) convertView.findViewById(R.id.DayText);
				holder.out_value = (TextView) convertView.findViewById(R.id.DayOut);
				holder.in_value = (TextView) convertView.findViewById(R.id.DayIn);
				holder.DayBox = (LinearLayout) convertView.findViewById(R.id.DayBox);
				holder.DayBoxMode1 = (LinearLayout) convertView.findViewById(R.id.DayBoxMode1);
				holder.DayBoxMode2 = (LinearLayout) convertView.findViewById(R.id.DayBoxMode2);
				holder.out_spot = (TextView) convertView.findViewById(R.id.DayOutSpot);
				holder.in_spot = (TextView) convertView.findViewById(R.id.DayInSpot);

				// The display mode is applied only when a cell view is first inflated, so recycled
				// cells keep the mode they were created with.
				if (main.keyCalendarDisplay==0){
					holder.DayBoxMode1.setVisibility(View.VISIBLE);
					holder.DayBoxMode2.setVisibility(View.GONE);
				}else{
					holder.DayBoxMode1.setVisibility(View.GONE);
					holder.DayBoxMode2.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.v(Keys.LOG, "GridView Pos: " + position);
			
			/********init DayList**********/
			dayList.set(position, "");			
			
			// Each cell's dayList entry is cleared just above, so a cell that ends up blank keeps
			// no old day. Positions 0 to 6 are the weekday header row, labelled from
			// R.string.weeklist.
			if (position<=6){
				holder.day.setText(WeekText[position]);
				holder.out_value.setText("");
				holder.in_value.setText("");
				holder.DayBox.setVisibility(View.GONE);
				holder.out_spot.setVisibility(View.GONE);
				holder.in_spot.setVisibility(View.GONE);
			}else{
				int WeekDay=(position)%7+1;
				Calendar c=Calendar.getInstance();
				// Today's date, built before c is moved to the shown month, for the today
				// highlight below.
				String nowstr=c.get(Calendar.YEAR)+"/"+main.format((c.get(Calendar.MONTH)+1))+"/"+main.format(c.get(Calendar.DAY_OF_MONTH)) ;
				c.set(Calendar.YEAR, iYear);
				c.set(Calendar.MONTH, iMonth-1);
				c.set(Calendar.DAY_OF_MONTH, 1);
				Integer mYear = c.get(Calendar.YEAR);
				Integer mMonth = c.get(Calendar.MONTH)+1;
				Integer mDay = c.get(Calendar.DAY_OF_MONTH);
				int WDay=c.get(Calendar.DAY_OF_WEEK);
				// The first position at or after 7 whose column matches day 1's weekday becomes
				// DayStart, and a cell's day number is position-DayStart+1. For a month starting
				// on Wednesday (4), position 10 is day 1 and position 40 is day 31.
				if (CalStart==0 ){
					c.set(Calendar.DAY_OF_MONTH, 1);
					WDay=c.get(Calendar.DAY_OF_WEEK);
					if (WeekDay==WDay) {
						CalStart=1;
						DayStart=position;
					}
				}				
				// Saturday and Sunday columns each get their own label background; the other
				// columns share one.
				if (WeekDay==7)
					holder.day.setBackgroundColor(Color.argb(187, 44, 188, 44 ));
				else if (WeekDay==1)
					holder.day.setBackgroundColor(Color.argb(187, 255, 119, 119 ));
				else
					holder.day.setBackgroundColor(Color.argb(187, 85, 85, 85 ));
				if (CalStart==1 && CalEnd==0){
					int pos=(position-DayStart+1);
					if (pos>=0){
						try{
							dayOut=recListMoney_Out.get(pos);
							dayIn=recListMoney_In.get(pos);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if (maxpos<=pos)
						maxpos=pos;
					holder.DayBox.setVisibility(View.VISIBLE);
					holder.day.setText(main.format(position-DayStart+1));
					// Mode 0 shows a spot for each nonzero total; other modes print the totals
					// with the out or in prefix.
					if (main.keyCalendarDisplay==0){
						if (dayOut!=0){								
							holder.out_spot.setVisibility(View.VISIBLE);
						}else{
							holder.out_spot.setVisibility(View.GONE);
						}
						if (dayIn!=0){								
							holder.in_spot.setVisibility(View.VISIBLE);
						}else{						
							holder.in_spot.setVisibility(View.GONE); 
						}
					}else{
						if (dayOut!=0 ){
							holder.out_value.setText(main.keyOut+main.keySign+main.float2Str("########0;-#######0", dayOut));
						}else{
							holder.out_value.setText("");
						}
						if (dayIn!=0 ){
							holder.in_value.setText(main.keyIn+main.keySign+main.float2Str("########0;-#######0", dayIn));
						
						}else{
							holder.in_value.setText("");
						}
						// When the formatted amount has 6 or more characters, it is shown divided
						// by 10000 with an "m" suffix; for example, 250000 is shown as 25 followed
						// by "m".
						if (main.float2Str("########0;-#######0", dayOut).length()>=6){
							holder.out_value.setText(main.keyOut+main.keySign+main.float2Str("########0;-########0", dayOut/10000)+"m");
						}
						if (main.float2Str("########0;-#######0", dayIn).length()>=6){
							holder.in_value.setText(main.keyIn+main.keySign+main.float2Str("########0;-########0", dayIn/10000)+"m");
						
						}						
					}
					// The click handlers and getCalClickDay read back the day text stored here.
					dayList.set(position, main.format(position-DayStart+1));
					String DateStr = mYear.toString()+"/"+main.format(mMonth)+"/"+main.format(position-DayStart+1);
					// Today's cell gets one background and the selected day from savebundle
					// another. The selected colour is set last, so it wins when both match.
					if (DateStr.equalsIgnoreCase(nowstr))
						holder.DayBox.setBackgroundColor(Color.argb(187, 99, 172, 239 ));
					if (DateStr.equalsIgnoreCase(savebundle.getString("curDate")))
						holder.DayBox.setBackgroundColor(Color.argb(187, 255, 170, 170 ));
				}else{
					holder.DayBox.setVisibility(View.VISIBLE);
					holder.day.setText("");
					holder.out_value.setText("");
					holder.in_value.setText("");						
					dayList.set(position, "");
					holder.out_spot.setVisibility(View.GONE);
					holder.in_spot.setVisibility(View.GONE);						
				}	
				// Rolling day 1 back by one day wraps within the month to its last day, so mDay is
				// the month's length. Once a cell reaches that day, CalEnd makes every later cell
				// blank; in a 30-day month, the cell for day 30 sets it.
				if (CalStart==1 ){
					c.set(Calendar.DAY_OF_MONTH, 1); 
					c.roll(Calendar.DATE, -1); 
					 mYear = c.get(Calendar.YEAR);
					 mMonth = c.get(Calendar.MONTH)+1;
					 mDay = c.get(Calendar.DAY_OF_MONTH);
					 if (position-DayStart+1 >=mDay)
						 CalEnd=1;
				}
			}
			return convertView;
		}
	}
	/**
	 * Draws one row per record of the selected day from the rec* lists. getItem returns the record
	 * id, and the row id is the position.
	 */
	public class RecAdapter extends BaseAdapter  {
		private LayoutInflater mInflater;
		public RecAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}
		private class ViewHolder {
			TextView name;
			TextView money;
			TextView date;
			TextView kind;
			ImageView Icon;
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

		@Override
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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}		

			holder.name.setText(recListItem.get(position).toString());							
			holder.date.setText(recListDate.get(position).toString());
			holder.kind.setText(recListKinds.get(position).toString());
			// Type "2" rows get the income colour, prefix and icon set; type "1" rows get the
			// spending ones.
			if (recListType.get(position).equalsIgnoreCase("2")){
				holder.money.setTextColor(CalendarFragment.this.getResources().getColor(R.color.blue));
				holder.money.setText(main.keyIn+" "+main.keySign+" "+(recListMoney.get(position).toString()));
				holder.Icon.setImageResource(main.getImageIn(recListPic.get(position).toString()));

			}
			if (recListType.get(position).equalsIgnoreCase("1")){								
				holder.money.setTextColor(CalendarFragment.this.getResources().getColor(R.drawable.red));
				holder.money.setText(main.keyOut+" "+main.keySign+" "+recListMoney.get(position).toString());
				holder.Icon.setImageResource(main.getImage(recListPic.get(position).toString()));
			}
			// With main.keyDisplayImage set, a record's photo thumbnail replaces the kind icon.
			if (main.keyDisplayImage){	
				if (!Utils.IsNullOrEmpty(recListPhoto.get(position))){   // if have picture
					Bitmap bmp = main.getSmallPic(recListPhoto.get(position));
					holder.Icon.setImageBitmap(bmp);
				}
			}				

			return convertView;
		}
		/**
		 * Removes one record from every parallel list at the same index and redraws; a negative
		 * index is ignored.
		 */
		public void removeitem(int index){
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
		public void refresh(){
			notifyDataSetChanged();
		}
		/**
		 * Clears every parallel rec* list together and redraws an empty list.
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
	}
	/**
	 * Draws one bar row per entry of the sub* lists: a colour, a title with its percentage, a
	 * total, and a progress bar.
	 */
	public class PreAdapter extends BaseAdapter   {
		private LayoutInflater mInflater;
		public PreAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}
		private class ViewHolder {
			TextView title;
			TextView color;
			TextView out;
			ProgressBar progress;
			ImageView icon;
		}

		@Override
		public int getCount() {
			return subID.size();
		}

		@Override
		public Object getItem(int position) {
			return subID.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.color.setBackgroundColor(subColor.get(position));
			holder.title.setText((subList.get(position)).toString()+" ("+main.float2Str("", subProgress.get(position))+"%)");
			holder.out.setText(getResources().getString(R.string.pie_total)+" "+main.keySign+" "+main.float2Str("", subValue.get(position)));
			// The bar takes the rounded percentage, so 42.6 shows as 43.
			holder.progress.setProgress(Math.round(subProgress.get(position)));		
			return convertView;
		}
		public void removeitem(int index){
			if (index >= 0) { 
				notifyDataSetChanged();
			}
		}
		public void removeAll() {
		}
	}

	/**
	 * Long-pressing a record offers edit, delete or map. Returning true consumes the press.
	 */
	private OnItemLongClickListener onRecLongItemClick = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int pos, long id) {
			nowitem = pos;
			List<String> strings = new ArrayList<String>();
			strings.add(CalendarFragment.this.getResources().getString(R.string.rec_menu1));
			strings.add(CalendarFragment.this.getResources().getString(R.string.rec_menu2));
			strings.add(CalendarFragment.this.getResources().getString(R.string.rec_menu3));
			CharSequence[] items = strings.toArray(new String[strings.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());			
			alert.setSingleChoiceItems(items, 0,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					if (item == 2){
						if (!Utils.IsNullOrEmpty(recListGPS.get(nowitem))){
							Intent intent = new Intent();
							intent.setClass(getActivity(), CashMap.class);		
							Bundle bundle = new Bundle();
							// The GPS text is "latitude,longitude" with spaces removed before
							// splitting, so "25.0, 121.5" gives 25.0 and 121.5. An empty value
							// shows a hint instead.
							String[] latlng=recListGPS.get(nowitem).replaceAll(" ", "").split(",");
							bundle.putDouble("Bundle_GPS_Lat", Double.parseDouble(latlng[0]));
							bundle.putDouble("Bundle_GPS_Lon", Double.parseDouble(latlng[1]));
							intent.putExtras(bundle);
							startActivityForResult(intent,1001);
						}else{
							Utils.displayToast(getActivity(), getString(R.string.map_hint));
						}
					}	
					if (item == 0){
						// Records whose column 12 value is "1" are not opened for editing; a toast
						// is shown instead.
						if (recListRev1.get(nowitem)!=null &&
								recListRev1.get(nowitem).equalsIgnoreCase("1")){
							main.mMakeTextToast(getActivity(),getResources().getString(R.string.rec_traninfo),false);
						}else{
							// Type "1" opens OutView and any other type opens InView, in edit mode
							// with the record id.
							if (recListType.get(nowitem).equalsIgnoreCase("1")) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), OutView.class);
								Bundle bundle = new Bundle();
								bundle.putString("mode", "1"); //0:add 1:modify
								bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
								intent.putExtras(bundle);
								startActivityForResult(intent,1001);
							} else {
								Intent intent = new Intent();
								intent.setClass(getActivity(), InView.class);
								Bundle bundle = new Bundle();
								bundle.putString("mode", "1"); //0:add 1:modify
								bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
								intent.putExtras(bundle);
								startActivityForResult(intent, 1002);
							}
						}
					}
					if (item == 1){
						Float mMoney;
						// The id and amount are read before removeitem shifts the lists.
						int delindex = recListID.get(nowitem);
						String recmoney = recListMoney.get(nowitem);
						/**********return money ********/						
								
						if (recListType.get(nowitem).equalsIgnoreCase("1")) {
							//out
							mMoney = main.parseFloat(main.getStrByID(acc_id, accmoney, Integer.parseInt(recListAcc.get(nowitem))))+main.parseFloat(recmoney);
							// Deleting reverses the record's effect on its account in the
							// account's own amount, without rate conversion. Removing spending of
							// 30 from a balance of 500 stores 530.
							MDB.update("acc_table", Integer.parseInt(recListAcc.get(nowitem)), "accMoney", Float.toString(mMoney));	
						}
						if (recListType.get(nowitem).equalsIgnoreCase("2")) {
							//in
							mMoney = main.parseFloat(main.getStrByID(acc_id, accmoney, Integer.parseInt(recListAcc.get(nowitem))))-main.parseFloat(recmoney);
							// Removing income of 30 from a balance of 500 stores 470.
							MDB.update("acc_table", Integer.parseInt(recListAcc.get(nowitem)), "accMoney", Float.toString(mMoney));	
						}
						listadp.removeitem(nowitem);
						MDB.delete("rec_table", delindex);
						Toast.makeText(getActivity(),getResources().getString(R.string.rec_delete1), Toast.LENGTH_SHORT).show();

						// accmoney still holds the old balance, so the account lists are reloaded
						// from acc_table.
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
						float totalMoney = 0;
						// Net of the remaining rows: spending is subtracted and income added, each
						// multiplied by its stored rate.
						for (int i=0;i<recListID.size();i++){
							if (recListType.get(i).equalsIgnoreCase("1")){	
								mMoney = main.parseFloat(recListMoney.get(i));
								totalMoney = totalMoney-recListRate.get(i)*mMoney;
							}else{
								mMoney = main.parseFloat(recListMoney.get(i));
								totalMoney = totalMoney+recListRate.get(i)*mMoney;
							}
						}
						// The day list, the per-day totals, the grid and the total line are rebuilt
						// for the shown month, so they drop the deleted record.
						searchRec(savebundle);
						listadp.notifyDataSetChanged();
						Calendar cal=Calendar.getInstance();
						String[] DateSplits = startDate.split("/");
						cal.set(Integer.parseInt(DateSplits[0]), Integer.parseInt(DateSplits[1]), Integer.parseInt(DateSplits[2]));
						getValueDay("1", Integer.parseInt(DateSplits[0]), Integer.parseInt(DateSplits[1]));
						maxpos=0;
						gridadp = new CalAdapter(getActivity(),Integer.parseInt(DateSplits[0]), Integer.parseInt(DateSplits[1]));
						gridview.setAdapter(gridadp);
						updateInfo(curDate);
					}	
				}
			});
			alert.setTitle(getResources().getString(R.string.main_menu3_title));
			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog ad = alert.create();
			ad.show();
			if (main.keyVib){	
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);//震動毫秒數
			}
			return true;
		}		
	}; 
	
	private OnItemClickListener onRecItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// A tap opens the record for editing, except for rows marked "1" in column 12, which
			// show a toast.
			nowitem = position;		
			if (main.keyVib){	
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);//震動毫秒數
			}
			if (recListRev1.get(nowitem)!=null &&
					recListRev1.get(nowitem).equalsIgnoreCase("1")){
				main.mMakeTextToast(getActivity(),getResources().getString(R.string.rec_traninfo),false);
			}else{
				if (recListType.get(nowitem).equalsIgnoreCase("1")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), OutView.class);
					Bundle bundle = new Bundle();
					bundle.putString("mode", "1"); //0:add 1:modify
					bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
					intent.putExtras(bundle);
					startActivityForResult(intent,1001);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), InView.class);
					Bundle bundle = new Bundle();
					bundle.putString("mode", "1"); //0:add 1:modify
					bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
					intent.putExtras(bundle);
					startActivityForResult(intent, 1002);
				}
			}
		}

	};

	/**
	 * Turns horizontal flings into month changes by calling OnMonthClick with the matching button.
	 */
	public class myGestureListener implements OnGestureListener {
		/**
		 * Distances are in the pixel coordinates of the MotionEvents, and the velocity limit
		 * applies to the speed GestureDetector reports.
		 */
		private static final int SWIPE_MIN_DISTANCE = 150;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {
			boolean ret_value = true;
			// A fling that drifts more than 250 vertically is not a swipe. A move of more than 150
			// to the left with horizontal speed over 200 goes to the next month; going from x 400
			// to x 200 is 200 to the left, so the next month is shown.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
				ret_value = false;
			} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE  && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
				OnMonthClick.onClick(btnNext);
				ret_value = true;
			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
				//month last
				OnMonthClick.onClick(btnLast);
				ret_value = true;
			}
			else {
				ret_value = false;
			}
			return ret_value;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	//  Previous / next month
	private OnClickListener OnMonthClick  = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (main.keyVib){	
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);//震動毫秒數
			}
			// The clicked view picks the direction; any other view just reloads the current
			// offset.
			if (v == btnLast){
				add = add - 1;
			}	
			if (v == btnNext){
				add = add + 1;
			}			
			kind = bundle.getString("kind");
			kindtxt = bundle.getString("kindtxt");
			mode = bundle.getInt("mode");			
			/*****for change month*******/
			startDate = main.getMonth(2,add);
			endDate = main.getMonth(3,add);
			// curDate goes back to the date set in onCreateView, not the last tapped day.
			curDate = bundle.getString("curDate");	
			String[] DateSplit = startDate.split("/");			
			// ChangeMonth rebuilds only the sums, the grid and the labels; the record list and the
			// date header keep showing the previous selection.
			ChangeMonth(DateSplit[0], DateSplit[1]);
		}		
	};
	//  Back to the current month
	private OnClickListener OnRangeClick  = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (main.keyVib){	
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);//震動毫秒數
			}
			add=0;//now month
			/*****for change month*******/
			startDate = main.getMonth(2,add);
			endDate = main.getMonth(3,add);					
			String[] DateSplit = startDate.split("/");			
			// Unlike OnMonthClick, this leaves curDate as it was.
			ChangeMonth(DateSplit[0], DateSplit[1]);
		}		
	};
	/**
	 * Opens a menu to add spending, income or a transfer, or to view records. The preset date is
	 * the last tapped grid day, or the day part of startDate while iposition is still 0, its
	 * starting value.
	 */
	private OnClickListener OnAddClick  = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (main.keyVib){	
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);//震動毫秒數
			}
			
			List<String> strings = new ArrayList<String>();
			// Four options, indexes 0 to 3, matched by the item checks below.
			strings.add(CalendarFragment.this.getResources().getString(R.string.main_menua));
			strings.add(CalendarFragment.this.getResources().getString(R.string.main_menub));
			strings.add(CalendarFragment.this.getResources().getString(R.string.main_menuc));
			strings.add(CalendarFragment.this.getResources().getString(R.string.main_menud));

			CharSequence[] items = strings.toArray(new String[strings.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setSingleChoiceItems(items, 0,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					if (item == 0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), OutView.class);
						Calendar c=Calendar.getInstance();
						// The year and month come from startDate, so the preset date stays in the
						// shown month while paging.
						String[] DateSplit = startDate.split("/");
						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));									
						Bundle bundle = new Bundle();
						bundle.putString("kind", "1001");
						if (iposition!=0)
							bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+getCalClickDay());
						else
							bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+DateSplit[2]);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1001);						
					}	
					if (item == 1) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), InView.class);
						Calendar c=Calendar.getInstance();
						String[] DateSplit = startDate.split("/");
						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));									
						Bundle bundle = new Bundle();
						bundle.putString("kind", "1002");
						if (iposition!=0)
							bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+getCalClickDay());
						else
							bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+DateSplit[2]);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1002);
					}
					if (item == 2) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), TransView.class);
						Calendar c=Calendar.getInstance();
						String[] DateSplit = startDate.split("/");
						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));									
						Bundle bundle = new Bundle();
						if (iposition!=0)
							bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+getCalClickDay());
						else
							bundle.putString("exdate", DateSplit[0]+"/"+DateSplit[1]+"/"+DateSplit[2]);
						intent.putExtras(bundle);
						startActivityForResult(intent, 3001);
					}	
					// RecView gets a one-day range: the tapped day, or today's day number within
					// the shown month when no day has been tapped.
					if (item == 3) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RecView.class);
						Calendar c=Calendar.getInstance();
						int nowDay = c.get(Calendar.DAY_OF_MONTH);
						String[] DateSplit = startDate.split("/");
						c.set(Integer.parseInt(DateSplit[0]), Integer.parseInt(DateSplit[1]), Integer.parseInt(DateSplit[2]));									
						Bundle bundle = new Bundle();
						  // "type" 1 and "wedget" 1 are the same values onChartItemClick passes to
						  // its screens.
						  bundle.putInt("type", 1); 
						if (iposition!=0){	
							bundle.putString("startDate",DateSplit[0]+"/"+DateSplit[1]+"/"+getCalClickDay());
							bundle.putString("endDate", DateSplit[0]+"/"+DateSplit[1]+"/"+getCalClickDay());
						}else{
							bundle.putString("startDate",DateSplit[0]+"/"+DateSplit[1]+"/"+main.format(nowDay));
							bundle.putString("endDate", DateSplit[0]+"/"+DateSplit[1]+"/"+main.format(nowDay));
						}
						bundle.putInt("wedget", 1); 
						intent.putExtras(bundle);
						startActivityForResult(intent,2001);
					}	
				}
			});
			alert.setTitle(getResources().getString(R.string.main_menu3_title));
			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
	       });
			AlertDialog ad = alert.create();
			ad.show();	
		}
			
	};
	/**
	 * Shows curDate with its weekday name and the day's net, income minus spending, from the
	 * per-day lists. Income 50 and spending 80 give -30, shown with the spending prefix as 30; a
	 * net of 0 uses the income prefix. curDate must fall in the month loaded by getValueDay.
	 */
	private void updateInfo(String curDate) {
		String[] DateSpilt = curDate.split("/");
		String[] WeekText=getString(R.string.weeklist).split(",");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(DateSpilt[0]));
		c.set(Calendar.MONTH, Integer.parseInt(DateSpilt[1])-1);
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(DateSpilt[2]));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes weeklist from 0, the
		// same order as the grid header.
		int week = c.get(Calendar.DAY_OF_WEEK)-1;
		vTextDate.setText(curDate+ "  "+WeekText[week] );
		// Day "05" parses to 5 and reads slot 5.
		float moneyOut = recListMoney_Out.get(Integer.parseInt(DateSpilt[2]));
		float moneyIn = recListMoney_In.get(Integer.parseInt(DateSpilt[2]));
		float moneyTotal = moneyIn - moneyOut;
		
		if (moneyTotal>=0)
			vTextDateMoney.setText(getString(R.string.pre_total) + main.keyIn + main.keySign + main.float2Str("########0;-#######0",moneyTotal));
		else
			vTextDateMoney.setText(getString(R.string.pre_total) + main.keyOut + main.keySign + main.float2Str("########0;-#######0", -moneyTotal ));
	}
	/**
	 * Returns the day text of the cell at iposition, padded to two digits, so "7" becomes "07"; an
	 * empty cell gives "01".
	 */
	private String getCalClickDay() {
		String day = dayList.get(iposition);
		if (Utils.IsNullOrEmpty(day)) {
			day = "01";
		} else {
			if (day.length() <= 1) {
				day = "0"+day;
			}
		}
		return day;
	}	
	/**
	 * With kind "-1", a tap opens a CalendarView for the tapped entry's id, name and date range.
	 * Otherwise it opens RecView for the single day named by the entry's text.
	 */
	private AdapterView.OnItemClickListener onChartItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent ;	
			if (main.keyVib){	
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);//震動毫秒數
			}
			nowitem = position;
			// When the running app's package name is one of the two listed, a dialog comes first:
			// its positive button views a store listing, and its negative button opens the same
			// CalendarView.
			if (kind.equalsIgnoreCase("-1")){
				if (!getActivity().getPackageName().equalsIgnoreCase("com.sst.valneria") &&
						!getActivity().getPackageName().equalsIgnoreCase("com.lib.valneria")){
					intent = new Intent();			        
					intent.setClass(getActivity(),CalendarView.class);	
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1); 
					bundle.putString("kind", Integer.toString(subID.get(nowitem)));  
					bundle.putString("kindtxt", subList.get(nowitem));
					bundle.putString("startDate", subStart.get(nowitem));	
					bundle.putString("endDate", subEnd.get(nowitem));	
					bundle.putInt("add", add);
					bundle.putInt("wedget", 1); 
					intent.putExtras(bundle);
					startActivityForResult(intent,1004);	

				}else{
					 new AlertDialog.Builder(getActivity()).setTitle(getActivity().getResources().getString(R.string.buyex_title)).
					   setMessage(getActivity().getResources().getString(R.string.buyex_msg2))
					    .setPositiveButton("Market", 
					      new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.lib.cwmoneyex"));
								getActivity().startActivity(marketIntent);
								  }
					         })
					    .setNegativeButton("Skip", 
					      new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent();			        
								intent.setClass(getActivity(),CalendarView.class);	
								Bundle bundle = new Bundle();
								bundle.putInt("type", 1); 
								bundle.putString("kind", Integer.toString(subID.get(nowitem)));  
								bundle.putString("kindtxt", subList.get(nowitem));
								bundle.putString("startDate", subStart.get(nowitem));	
								bundle.putString("endDate", subEnd.get(nowitem));	
								bundle.putInt("add", add);
								bundle.putInt("wedget", 1); 
								intent.putExtras(bundle);
								startActivityForResult(intent,1004);	}
					      })
					    .create().show();

				}									
			}else{				
				nowitem = position;
				intent = new Intent();			        
				intent.setClass(getActivity(),RecView.class);	
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1); 	
				bundle.putString("startDate", subList.get(nowitem));	
				bundle.putString("endDate", subList.get(nowitem));	
				bundle.putInt("wedget", 1); 
				intent.putExtras(bundle);
				startActivityForResult(intent,2001);
			}

	    }
	};
	/**
	 * The bottom bar is looked up in the activity's layout rather than the fragment's, so the
	 * activity's view tree must contain R.id.bottom.
	 */
	private void CustomSkin()
	{
		getActivity().findViewById(R.id.bottom).setBackgroundResource(main.getBG(main.EBgMode.BottomBtnBG));
		vTextDate.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
		vTextDateMoney.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));

	}
}
