/*
 * Records an expense. It loads categories, sub-categories, accounts and items from SQLite into
 * parallel lists and shows them in four CWSpinner controls. On save it writes one rec_table row
 * and subtracts the amount from the chosen account's balance. onCreate builds every list and
 * spinner, fills the form from an existing row when a mode extra is present, and otherwise may
 * open the calculator and start location updates. Camera, album, QR invoice scan, voice and map
 * screens report back through onActivityResult into shared fields such as OutPhotoURI, mLatLng and
 * the text fields. saveRecord reads that state, so each name and id list keeps a placeholder at
 * index 0 and spinner position p matches list index p + 1.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import valneria.adapter.CWSpinnerAdapter;
import valneria.lib.CameraUtils;
import valneria.lib.DBHelper;
import valneria.lib.DialogUtilis;
import valneria.lib.GpsUtils;
import valneria.lib.InvoiceParser;
import valneria.lib.InvoiceServer;
import valneria.lib.Utils;
import valneria.view.CWSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The caller gets its own launching Intent back as the result. After a plain save it comes with
 * RESULT_OK and the saved fields as extras. The cancel button and a first back press send
 * RESULT_CANCELED with the same Intent.
 */
public class OutView extends Activity{

	/**
	 * The helper is closed and used again many times in this class. DB() is called after each
	 * close to get a fresh handle, and finalize closes it once more.
	 */
	public DBHelper MDB;
	/**
	 * These cursor fields are reused by every reload and closed right after each read loop, so
	 * they hold no rows between calls.
	 */
	public Cursor MCur_Kind,MCur_Acc,MCur_Item,MCur_Kinds;
	/**
	 * Static, so the planned camera file paths outlive this instance and are shared by every
	 * OutView in the process. onActivityResult reads them when the camera or later results arrive.
	 */
	private static String mImageCaptureFilePath = "";
	private static String mImageCaptureFilePathCatch = "";
	
	/**
	 * A non-null mode means edit mode for the rec_table row whose _id is modeid. Both values come
	 * from the launching extras.
	 */
	private String mode, modeid;
	public ImageView OutPhoto;
	Intent intent;
	private ImageView inputicon;
	Bundle bundle;
	/**
	 * Icon name for a new category. It is reset to k99 each time the add-category dialog opens,
	 * changed by the icon picker, and read by insertKind when the dialog is confirmed.
	 */
	private String kindicon="";
	/**
	 * _id of the edited row, or empty for a new record. It is passed as the _ID extra and to
	 * updateOut.
	 */
	private String _ID="";
	/**
	 * Amount and account of the row as loaded in edit mode. saveRecord uses them to put the old
	 * amount back on the old account before charging the new amount.
	 */
	private float oldMoney = 0;
	private int oldAcc = 0;
	
	private Uri mImageCaptureUri;
	/**
	 * Request codes matched in onActivityResult. The other codes used there (1009, 1010, 5,
	 * 100001, 100002, 10005) are written as literals.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private List<String> vstrings=new ArrayList<String>();
	private static final int CALCVIEW_CODE=121;
	private static final int CALCVIEW_CODE_INVOICE=122;
	/**
	 * kindstr and kind_id start with a placeholder (label, -1) at index 0, and kindIconId does
	 * not. For spinner position p the name and id are therefore at p + 1 and the icon at p.
	 */
	private List<String> kindstr=new ArrayList<String>();
	private List<String> kindIconId=new ArrayList<String>();
	private List<Integer> kind_id=new ArrayList<Integer>();
	
	/**
	 * Sub-category names and ids for the currently selected category. updateKinds rebuilds them
	 * with the same placeholder at index 0.
	 */
	private List<String> kindsstr=new ArrayList<String>();
	private List<Integer> kinds_id=new ArrayList<Integer>();
	
	/**
	 * accstr, acc_id and acc_Money carry the placeholder, with acc_Money holding -1f there.
	 * accIconId and acc_Rate have no placeholder, so saveRecord reads the rate at the plain
	 * spinner position.
	 */
	private List<String> accstr=new ArrayList<String>();
	private List<String> accIconId=new ArrayList<String>();
	private List<Integer> acc_id=new ArrayList<Integer>();
	private List<Float> acc_Money=new ArrayList<Float>();
	private List<String> acc_Rate=new ArrayList<String>();
	
	private List<String> itemIconId=new ArrayList<String>(); 
	/**
	 * Item names and ids, with the placeholder at index 0. Every item is shown with the same
	 * "item" icon.
	 */
	private List<String> itemstr = new ArrayList<String>();
	private List<Integer> item_id =new ArrayList<Integer>();
	private CWSpinner oKindSpn, oKindSpn_small, oAccSpn, oItemSpn;
	/**
	 * Date and time taken at creation. The date picker always opens on these values, not on the
	 * text currently in the date field.
	 */
	private int mYear,mMonth,mDay,mHour,mMinute;
	private TextView dCaption,vTxtLocation;
	private Button dBtnPhoto,dBtnInvoice,dOKBtn,dCancelBtn,dNextBtn;
	private ScrollView scrollview;
	private CWSpinnerAdapter adp_Item; 
	private CWSpinnerAdapter adp_Acc; 
	private CWSpinnerAdapter adp_Kind; 
	private CWSpinnerAdapter adp_Kinds; 
	private ArrayAdapter<String> adp_type;
	/**
	 * Date and amount preset by the caller. When non-empty they overwrite the field text, even
	 * after an edit-mode load.
	 */
	private String exdate="";
	private String exmoney="";
	
	/**
	 * File path of the attached photo, or empty when there is none. It is saved as the Photo extra
	 * and cleared by the remove option.
	 */
	private String OutPhotoURI = "";

	private LinearLayout dVoicebtn,dMapbtn;
	private Location mLocation;
	/**
	 * Point to save with the record; saveRecord prefers it over gp2. It is set from the edited
	 * row, from the first location fix when still null, or from the map screen.
	 */
	private LatLng mLatLng;  
	/**
	 * "GPS" or "NET", depending on which provider's last known location was tried last. It is only
	 * shown in the title.
	 */
	private String GPSTYPE="";
	private String mLocationPrivider = "";
	/**
	 * GPS string of the edited row, in the form "lat , lon". When it is non-empty at start, no
	 * location updates are requested.
	 */
	private String mGps="";
	private String mGpsAddress="";
	/**
	 * Static points in integer microdegrees. gp2 follows every accepted location update and is the
	 * fallback for the saved GPS string when mLatLng is null.
	 */
	private static GeoPoint gp1;
	private static GeoPoint gp2;
	/**
	 * Set only when a last known location existed at start. mLocationListener does nothing while
	 * it is false.
	 */
	private boolean _run = false;
	/**
	 * Suppresses the automatic sub-category pop-up for the first category selection, which is the
	 * one onCreate triggers.
	 */
	private boolean nopopup=true;
	/**
	 * Cleared when the activity was started with any extras, in which case onDestroy does not
	 * start the widget update service.
	 */
	private boolean runservice=true;
	
	//header 
	private EditText dEdDate,dEdMoney,dEdMark,dEdInvoice;
	private LocationManager mLocationManager;
	/**
	 * Builds the whole form in one pass: the lists and spinners first, then the edit-mode load,
	 * the caller presets, the location start and the theme. The listeners attached along the way
	 * handle everything afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView. A failure here is only
		// logged and layout continues.
		try{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// The saved language is applied before setContentView inflates the layout.
		main.keyAppName = getPackageName();
		main.keyLang = PreferenceManager.getDefaultSharedPreferences(this).getString("keyLang", "zh");
		main.setLang(OutView.this, main.keyLang);
		setContentView(R.layout.outview);
		setTitle(getResources().getString(R.string.app_name)+"-"+getResources().getString(R.string.out_title));
		intent=getIntent();
		int keyQuick = 0;
		scrollview=(ScrollView)findViewById(R.id.scrollview);
		
		// Any extras mean a caller-driven start. mode and modeid select edit mode, exdate and
		// exmoney preset the fields, and keyQuick equal to 1 opens the calculator for a new
		// record.
		if (intent.getExtras()!=null){
			bundle=intent.getExtras();
			mode=bundle.getString("mode");
			modeid=bundle.getString("modeid");
			
			exdate=bundle.getString("exdate");
			exmoney=bundle.getString("exmoney");
			keyQuick = bundle.getInt("keyQuick");  
			runservice=false;
		}
		Calendar mCal= Calendar.getInstance();  
		mYear = mCal.get(Calendar.YEAR);  
		mMonth = mCal.get(Calendar.MONTH);    
		mDay = mCal.get(Calendar.DAY_OF_MONTH);  
		mHour = mCal.get(Calendar.HOUR_OF_DAY);
		mMinute = mCal.get(Calendar.MINUTE);
		
	//header 
	dEdDate=(EditText)findViewById(R.id.oDate); 
	// Calendar months are zero-based, hence the + 1. format pads each part to two digits, so month
	// index 2 and day 5 become "03" and "05", joined after the year with slashes.
	dEdDate.setText(new StringBuilder().append(mYear).append("/").append(format(mMonth + 1)).append("/").append(format(mDay)));
	dEdDate.setOnClickListener(OnDPClick);
	dEdMoney=(EditText)findViewById(R.id.oMoney); 
    dEdMoney.setOnClickListener(OnEDMClick); //計算機
    OutPhoto=(ImageView)findViewById(R.id.outPhoto);  
    OutPhoto.setOnClickListener(OnDCClick);
    OutPhoto.setOnLongClickListener(OnDCLongClick);
    dBtnPhoto=(Button)findViewById(R.id.btnPhoto);  
    dBtnPhoto.setOnClickListener(OnPhotoClick);
    dBtnInvoice=(Button)findViewById(R.id.btnInvoice);  
    dBtnInvoice.setOnClickListener(OnBtnInvoiceClick);
    oKindSpn=(CWSpinner)findViewById(R.id.oKind);  
    oKindSpn_small=(CWSpinner)findViewById(R.id.oKind_small);        
    oAccSpn=(CWSpinner)findViewById(R.id.oAccount);  
    oItemSpn=(CWSpinner)findViewById(R.id.oItem);
    
    oKindSpn.setTitleText(getString(R.string.out_in_dlg_title1),getString(R.string.out_in_dlg_add1));
    oKindSpn_small.setTitleText(getString(R.string.out_in_dlg_title2),getString(R.string.out_in_dlg_add2));
    oAccSpn.setTitleText(getString(R.string.out_in_dlg_title3),getString(R.string.out_in_dlg_add3));
    oItemSpn.setTitleText(getString(R.string.out_in_dlg_title4),getString(R.string.out_in_dlg_add4));
    
    vTxtLocation=(TextView)findViewById(R.id.txtLocation); 

	    // Index 0 of each name and id list is a placeholder with id -1. The adapters below skip
	    // it, which is why later code adds 1 to spinner positions.
	    kindstr.add(getResources().getString(R.string.out_new_kind));
	    kindsstr.add(getResources().getString(R.string.out_new_skind));
	    accstr.add(getResources().getString(R.string.out_new_account));
	    itemstr.add(getResources().getString(R.string.out_new_item)); 
	    kind_id.add(-1); 
	    kinds_id.add(-1); 
	    acc_id.add(-1); 
	    item_id.add(-1); 
	    acc_Money.add(-1f);
	    
		MDB=new DBHelper(OutView.this);
	  
	    SQLiteDatabase adb = MDB.DB();
	    // Categories are ordered by sort descending, then _id. Column 0 is the id, 1 the name and
	    // 4 the icon name.
	    MCur_Kind = adb.rawQuery("select * from kind_table order by sort desc,_id",null);
		if (MCur_Kind.moveToFirst()){
			do{
				  kindIconId.add(MCur_Kind.getString(4));
				  kindstr.add(MCur_Kind.getString(1));
				  kind_id.add(MCur_Kind.getInt(0));
			
			}while (MCur_Kind .moveToNext());
		}
		
		MCur_Kind.close();
		
		
		// Accounts are ordered by accsort descending. Column 0 is the id, 1 the name, 2 the rate,
		// 4 the balance and 6 the icon name.
		MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc",null);
		if (MCur_Acc.moveToFirst()){
			do{
				  String RateStr="";
				  String BalanceStr="";
				  // The label is the name plus an optional rate and balance. With keyRate on and
				  // rate "1", an account named Cash starts "Cash(1:1),". Two spaces, keySign and
				  // the balance text follow unless balances are hidden.
				  if (main.keyRate)  {
					  RateStr="("+MCur_Acc.getString(2)+":1),";	
				  }
				  if (!main.keyHideBalance) {
					  BalanceStr="  "+main.keySign+main.float2Str("",MCur_Acc.getFloat(4));
				  }
				  
				  accstr.add(MCur_Acc.getString(1)+RateStr+BalanceStr); 
				  acc_id.add(MCur_Acc.getInt(0));
				  acc_Money.add(MCur_Acc.getFloat(4));
				  acc_Rate.add(MCur_Acc.getString(2));
				  // A null, empty or "0" icon column falls back to the m1 icon, so accIconId keeps
				  // one entry per account.
				  if (!Utils.IsNullOrEmpty(MCur_Acc.getString(6))&&!MCur_Acc.getString(6).equalsIgnoreCase("0")){
				  	accIconId.add(MCur_Acc.getString(6));	
				  }
				  else{
				    accIconId.add("m1");
				  }
			 }while (MCur_Acc.moveToNext());
		 }
		MCur_Acc.close();
		// The handle is closed and taken again before the item query.
		adb.close();
		adb = MDB.DB();
	
		// Items are ordered by rev1 descending. Only the id (column 0) and the name (column 1) are
		// kept.
		MCur_Item = adb.rawQuery("select * from item_table order by rev1 desc",null);
		if (MCur_Item.moveToFirst()){
			do{				 
				itemstr.add(MCur_Item.getString(1)); 
				item_id.add(MCur_Item.getInt(0));
		
			}while (MCur_Item .moveToNext());
		}
	
		
		MCur_Item.close();
		adb.close();	
		List<String> strList = new ArrayList<String>();
		List<Integer> iconList = new ArrayList<Integer>();
		
		// Icons come from the whole icon list, which has no placeholder, while names start at
		// index 1. Both adapter lists therefore hold exactly one entry per category.
		for (String name : kindIconId){
			iconList.add(Utils.getResourceIdFromString(OutView.this, name));
		}
		
		for(int i = 1;i<kindstr.size();i++){
			strList.add(kindstr.get(i));
		}
	    
	    adp_Kind = new CWSpinnerAdapter(OutView.this, strList, iconList);
	    oKindSpn.setAdapter(adp_Kind);
	    
	    // Set before the listener is attached, so the selection made next does not pop open the
	    // sub-category list.
	    nopopup = true;
	    oKindSpn.setOnItemSelectedListener(OnKindSpnClick);
	    // Selecting position 0 makes OnKindSpnClick build the sub-category list for the first
	    // category.
	    oKindSpn.setSelection(0);
		
		strList = new ArrayList<String>();
		iconList = new ArrayList<Integer>();
		
		for (String name : accIconId){
			iconList.add(Utils.getResourceIdFromString(OutView.this, name));
		}
		
		for(int i = 1;i<accstr.size();i++){
			strList.add(accstr.get(i));
		}
		
		adp_Acc = new CWSpinnerAdapter(OutView.this, strList, iconList);
	    oAccSpn.setAdapter(adp_Acc);
	    oAccSpn.setOnItemSelectedListener(OnAccSpnClick);
	    
	    strList = new ArrayList<String>();
		iconList = new ArrayList<Integer>();	
		// Both adapter lists are filled in one loop from index 1, pairing each item name with the
		// shared "item" icon.
		for(int i = 1;i<itemstr.size();i++){
			strList.add(itemstr.get(i));
			iconList.add(Utils.getResourceIdFromString(OutView.this, "item"));
		}	    
	    adp_Item = new CWSpinnerAdapter(OutView.this, strList, iconList);
	    oItemSpn.setAdapter(adp_Item);
        oItemSpn.setOnItemSelectedListener(OnItemSpnClick);
        
        dEdMark=(EditText)findViewById(R.id.oRemark);
        dEdInvoice=(EditText)findViewById(R.id.oInvoice);
        
        dVoicebtn=(LinearLayout)findViewById(R.id.btnVoice);
        dMapbtn=(LinearLayout)findViewById(R.id.btnMap);
        
        dOKBtn=(Button)findViewById(R.id.btnSave);
        dNextBtn=(Button)findViewById(R.id.btnSaveNew);
        dCancelBtn=(Button)findViewById(R.id.btnCancel);
        // Focusing or tapping the remark and invoice fields scrolls the form toward its bottom.
        dEdMark.setOnFocusChangeListener(OnFocus);
        dEdInvoice.setOnFocusChangeListener(OnFocus);
        dEdMark.setOnClickListener(OnClick);
        dEdInvoice.setOnClickListener(OnClick);
        dVoicebtn.setOnClickListener(OnRemarkClick);
        
        dOKBtn.setOnClickListener(OnSaveClick);
        dCancelBtn.setOnClickListener(OnSaveClick);
        dNextBtn.setOnClickListener(OnSaveClick);
        dMapbtn.setOnClickListener(OnMapClick);
		
		// The helper is closed here, and the edit-mode load below takes a new handle through DB().
		MDB.close();
        	
		if(mode!=null){
			// edit mode: load the existing record
			String sqlstr ="select * FROM rec_table WHERE  _id =? ";
			String[] sqlvalue= new String[1];
			sqlvalue[0]=modeid;
		    SQLiteDatabase	db=MDB.DB(); 			
			final Cursor MCur=db.rawQuery(sqlstr, sqlvalue);
			if (MCur.moveToFirst()) {			
				_ID=MCur.getString(0);
				dCaption=(TextView)findViewById(R.id.oCaption); 
				dCaption.setText(getResources().getString(R.string.out_modify));
				dEdMoney.setText(MCur.getString(1));
				dEdDate.setText(MCur.getString(2));
				// Elsewhere getPosByID's result is used directly as an index into the placeholder
				// lists. Here 1 is taken off to turn it into a spinner position.
				oKindSpn.setSelection(main.getPosByID(kind_id ,MCur.getInt(3))-1, true); 
				// updateKinds is called directly so that kinds_id holds this category's
				// sub-categories before the sub-category id is looked up on the next line.
				updateKinds(oKindSpn.getSelectedItemPosition());
				oKindSpn_small.setSelection(main.getPosByID(kinds_id ,MCur.getInt(4))-1, true); 
				oAccSpn.setSelection(main.getPosByID(acc_id ,MCur.getInt(5))-1, true); 
				oItemSpn.setSelection(main.getPosByID(item_id ,MCur.getInt(7))-1, true); 
				dEdMark.setText(MCur.getString(6));	
				dEdInvoice.setText(MCur.getString(11));
				// Keeping the old account and amount lets saveRecord reverse this row's effect on
				// the balance before applying the edited values.
				oldAcc=MCur.getInt(5);
				oldMoney=MCur.getFloat(1);				
                this.OutPhotoURI = MCur.getString(10);       
                mGps = MCur.getString(13);
                mGpsAddress = MCur.getString(15);
                
              // A stored address other than "0" is shown as is. Otherwise a GPS string other than
              // "0,0" is looked up again. For example, "25.03 , 121.56" loses its spaces and
              // splits into 25.03 and 121.56.
              if (!Utils.IsNullOrEmpty(mGpsAddress)&&!Utils.IsNullOrEmpty(mGps)&&!mGpsAddress.equalsIgnoreCase("0")){
            	  String[] latlng = mGps.replaceAll(" ", "").split(",");
            	  mLatLng = new LatLng(Double.valueOf(latlng[0]), Double.valueOf(latlng[1]));          	  
            	  vTxtLocation.setText(mGpsAddress);
              }else if (!Utils.IsNullOrEmpty(mGps)&&!mGps.equalsIgnoreCase("0,0")){
            	try {
					String[] latlng = mGps.replaceAll(" ", "").split(",");
					mLatLng = new LatLng(Double.valueOf(latlng[0]), Double.valueOf(latlng[1]));
					// The address arrives in a callback. On success it is kept in mGpsAddress; on
					// failure the raw GPS string is shown instead.
					GpsUtils.getAddress(mLatLng,new GpsUtils.IGetAddressLinstener() {
						
						@Override
						public void onGetAddressReuslt(boolean isSuccess, String address) {
							
							if (isSuccess) {
								mGpsAddress = address;						
								vTxtLocation.setText(address);
								
							} else{
								vTxtLocation.setText(mGps);
							}
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
					Utils.displayToast(OutView.this, "GPS Error");
				}
            	  
              }

                // The thumbnail is replaced only when one can be loaded from the stored photo
                // path.
                Bitmap bitmap = main.getSmallPic(this.OutPhotoURI);
                if ( bitmap != null ) OutPhoto.setImageBitmap(bitmap);
		}
		 MCur.close();
		 db.close();
		  
		 // Edit mode swaps the bottom bar background and hides the save-and-new button, so only
		 // save and cancel remain.
		 LinearLayout landTitle=(LinearLayout) findViewById(R.id.bottom_line);	
	     landTitle.setBackgroundResource(R.drawable.img_btn_bg2);
	     dNextBtn.setVisibility(View.GONE);
		}else{
			// A new record opens the calculator on the amount field when auto-calc is on or the
			// caller asked for quick entry. main.calcintent is set first.
			if(main.keyAutocalc||keyQuick==1){
				main.calcintent=intent;
				main.setCalc(OutView.this, dEdMoney);
			}
		}
		// Caller presets override values loaded from the row because they are applied afterwards.
		if(exdate!=null&&!exdate.equalsIgnoreCase("")){
			dEdDate.setText(exdate);
		}
		if(exmoney!=null&&!exmoney.equalsIgnoreCase("")){
			dEdMoney.setText(exmoney);
		}
		
		//GPS
		if (main.keyGPS&&Utils.IsNullOrEmpty(mGps)){ 
	        // The location lookup runs only when GPS is enabled in the settings and no GPS string
	        // came from an edited row.
	        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	        if(mLocationManager != null)
	        {
	        	// Fills mLocationPrivider and mLocation, which decide the branch taken below.
	        	getLocationPrivider();
	            if(mLocation != null)
	            {
	                // gp1 and gp2 start at the last known point. Converting to microdegrees and
	                // back truncates below one microdegree: 25.0330005 becomes 25033000, then
	                // 25.033.
	                gp1 = getGeoByLocation(mLocation);
	                gp2 = gp1;
	                // Enables mLocationListener for the updates requested below.
	                _run = true;
	                double geoLatitude = gp2.getLatitudeE6() / 1E6;
	                double geoLongitude = gp2.getLongitudeE6() / 1E6;
	                setTitle(getResources().getString(R.string.out_caption)+" (" +GPSTYPE +":"
	                        + Double.toString(geoLatitude) + " , "+ Double.toString(geoLongitude) + ")");	        
	                
		        	// The first fix becomes the saved point, so later updates only move gp2.
		        	mLatLng = new LatLng(geoLatitude,geoLongitude);
		        	
		    		GpsUtils.getAddress(mLatLng,new GpsUtils.IGetAddressLinstener() {
						
						@Override
						public void onGetAddressReuslt(boolean isSuccess, String address) {
							
							if (isSuccess) {
								mGpsAddress = address;
								vTxtLocation.setText(address);
							} else{
								// If the address lookup fails, the label shows the raw coordinates
								// instead.
								vTxtLocation.setText(Double.toString(geoLatitude)+" , "+Double.toString(geoLongitude));
								
							}
						}
					});
		    		
		    		// Updates are requested at most every 2000 ms and 10 m. They are removed on
		    		// save, cancel, back and destroy.
		    		if(mLocationManager != null) mLocationManager.requestLocationUpdates(mLocationPrivider, 2000, 10, mLocationListener);
	            	            
	            }
	            else
	            {
		            // With no last known fix, updates are still requested if a provider was found.
		            // A null provider, meaning GPS and network are both off, only gets a toast.
		            if(mLocationManager != null && mLocationPrivider != null)
		            {
		                mLocationManager.requestLocationUpdates(mLocationPrivider, 2000, 10, mLocationListener);
		            }else 
		            {
		            	main.mMakeTextToast(OutView.this, getResources().getString(R.string.alert_gpserror), false);
		            }
	            }
	        }
	        else
	        {
	        	Utils.displayToast(this, getString(R.string.alert_gpserror));
	        }	
		}
		//GPS end
        CustomSkin();
	}
	
	/**
	 * Chooses a provider and a starting fix. If GPS and network are both disabled, the provider
	 * becomes null and mLocation is left as it was. Otherwise the best enabled provider for fine
	 * accuracy at low power is chosen, and the last known GPS location is read, with GPSTYPE set
	 * to "GPS".
	 */
	public void getLocationPrivider() {
		/* 使用Criteria物件來取得較適當的Provider */
        Criteria mCriteria01 = new Criteria();
        mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);
        mCriteria01.setAltitudeRequired(false);
        mCriteria01.setBearingRequired(false);
        mCriteria01.setCostAllowed(true);
        mCriteria01.setPowerRequirement(Criteria.POWER_LOW);
         
        boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSEnabled && !isNetworkEnabled) {
			mLocationPrivider=null;
		} else {
			// Passing true makes getBestProvider consider only enabled providers.
			mLocationPrivider = mLocationManager.getBestProvider(mCriteria01, true);
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
			GPSTYPE="GPS";
			// fall back to the network location when no GPS fix is known
	           if(mLocation==null)
	           {
	        	   GPSTYPE="NET";
	        	   mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	           }
		}		
	}

	/**
	 * Acts only while _run is set. Each fix replaces gp2 and the title, but mLatLng and the
	 * address label are filled only when mLatLng is still null. A point from the row, the map or
	 * an earlier fix is never replaced here.
	 */
	public final LocationListener mLocationListener = new LocationListener()
	{
	    // 當地點改變時
	    public void onLocationChanged(Location location)
	    {
	    	
	        if(_run)
	        {
	            gp2 = getGeoByLocation(location);
	          
	            double geoLatitude = gp2.getLatitudeE6() / 1E6;
	            double geoLongitude = gp2.getLongitudeE6() / 1E6;
	           
	            setTitle(getResources().getString(R.string.out_caption)+" (" +GPSTYPE +":"
	                    + Double.toString(geoLatitude) + " , "+ Double.toString(geoLongitude) + ")");
	            
	            if (mLatLng == null) {
	            	mLatLng = new LatLng(geoLatitude,geoLongitude);
					// This lookup only updates the label; it does not store the address in
					// mGpsAddress as the other lookups do.
					GpsUtils.getAddress(mLatLng,new GpsUtils.IGetAddressLinstener() {
						
						@Override
						public void onGetAddressReuslt(boolean isSuccess, String address) {
							
							if (isSuccess) {								
								vTxtLocation.setText(address);
							} else{
								vTxtLocation.setText(Double.toString(mLatLng.latitude)+" , "+Double.toString(mLatLng.longitude));
								
							}
						}
					});
				}	            
	        }
	    }
       
	    // Provider被disable時
	    public void onProviderDisabled(String s)
	    {
	 
	    }
   
	    // Provider被enable時
	    public void onProviderEnabled(String s)
	    {
	 
	    }
   
	    // Provider狀態改變時
	    public void onStatusChanged(String s, int i, Bundle bundle)
	    {
	 
	    }
	};
	
	/**
	 * Converts degrees to integer microdegrees by multiplying by 1E6 and truncating. A null
	 * location gives null, and any exception is logged with null returned.
	 */
	private GeoPoint getGeoByLocation(Location location)
    { 
        GeoPoint gp = null;
        try
        {
            if (location != null)
            {
                double geoLatitude = location.getLatitude()*1E6;
                double geoLongitude = location.getLongitude()*1E6;
                gp = new GeoPoint((int)geoLatitude, (int)geoLongitude);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return gp;
    }
	
	private void setDisabledTextViews(ViewGroup dp) {
	        int n = dp.getChildCount();

	        for (int x = 0; x < n; x++) {
	            View v = dp.getChildAt(x);

	            if (v instanceof TextView) { 
	                	v.setEnabled(false); 
	            } 
	            else if (v instanceof ViewGroup) 
	            	setDisabledTextViews((ViewGroup)v); //utilize recursion to descend into a child ViewGroup
	        }
	   }

	/**
	 * A position of -1 opens a dialog to name a new category and choose its icon. Any other
	 * position rebuilds the sub-category list for that category and may pop that list open.
	 */
	private OnItemSelectedListener OnKindSpnClick=new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			if(arg2==-1)
			{
				
				// Each click handler first vibrates for main.vibrate when keyVib is set.
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				      vib.vibrate(main.vibrate);
				}
				
				View textEntryView = LayoutInflater.from(OutView.this).inflate(R.layout.kindinput, null);
				
				final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input_kind);
				final TextView inputtitle = (TextView)textEntryView.findViewById(R.id.inputtitle_kind);
				inputtitle.setText(getResources().getString(R.string.out_new_kind));				
				inputtitle.setVisibility(View.GONE); 
				// inputicon has to be assigned here before the icon picker can change it. kindicon
				// starts again at k99 for each new dialog.
				inputicon=(ImageView)textEntryView.findViewById(R.id.preIcon_kind);	
				inputicon.setOnClickListener(OnSelectIcon);
				
				inputicon.setImageResource(R.drawable.k99);
				kindicon="k99";
			    new AlertDialog.Builder(OutView.this).setTitle(getString(R.string.out_new_kind)).setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// A blank name inserts nothing and shows the empty-name message instead.
						if(!Utils.IsNullOrEmpty(inputtxt.getText().toString())){
							
						int count = 0;
						// The new category is inserted with the icon currently in kindicon.
						MDB.insertKind(inputtxt.getText().toString(),kindicon);
						// All three category lists are rebuilt from the table, with the
						// placeholder first. count tracks the rows so the last one can be selected
						// afterwards.
						MCur_Kind = MDB.select("kind_table"); 
                        kindIconId.clear();
                        kindstr.clear();
                        kind_id.clear();
						kindstr.add(getResources().getString(R.string.out_new_kind));
		                kind_id.add(-1);
						if (MCur_Kind.moveToFirst()){
							do{
								  kindIconId.add(MCur_Kind.getString(4));
								  kindstr.add(MCur_Kind.getString(1));
								  kind_id.add(MCur_Kind.getInt(0));
								  count++;
							 }while (MCur_Kind .moveToNext());
						 }
						MCur_Kind.close();
						
						List<String> strList = new ArrayList<String>();
						List<Integer> iconList = new ArrayList<Integer>();
						
						for (String name : kindIconId){
							iconList.add(Utils.getResourceIdFromString(OutView.this, name));
						}
						
						for(int i = 1;i<kindstr.size();i++){
							strList.add(kindstr.get(i));
						}
						
						adp_Kind = new CWSpinnerAdapter(OutView.this, strList, iconList);
					    oKindSpn.setAdapter(adp_Kind);
					    
						// count - 1 is the spinner position of the last row returned by select.
						oKindSpn.setSelection(count-1);
							
						}
						else{														
							DialogUtilis.showDialogMsg(OutView.this, getString(R.string.alert_title), getString(R.string.msg_addnull));
							oKindSpn.setLastSelectedItemPosition();
						}
						
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						oKindSpn.setLastSelectedItemPosition();
					}
				}).show(); 
			}else{
				// The sub-category lists are reset here, and updateKinds then resets them again
				// and fills them.
				kindsstr.clear();
                kinds_id.clear();
			    kindsstr.add(getResources().getString(R.string.out_new_skind));
                kinds_id.add(-1);
				int nowpos = oKindSpn.getSelectedItemPosition();
				updateKinds(nowpos);
				
				// open the sub-kind list automatically after a user selection
				if(main.keyAutoPop&&(nowpos+1)>=1&&adp_Kinds.getCount()>=3&&!nopopup){
	                oKindSpn_small.performClick();
	            }
				nopopup = false;
			}	
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	
	/**
	 * Rebuilds the sub-category spinner for the category at spinner position nowpos. The category
	 * id is at nowpos + 1, and each sub-category uses the category's own icon at nowpos. The
	 * selection listener is detached while the adapter is replaced and attached again at the end,
	 * and the helper is closed when the query is done.
	 */
	private void updateKinds(int nowpos){

		int kindid_now = kind_id.get(nowpos+1);
		oKindSpn_small.setOnItemSelectedListener(null);
		kindsstr.clear();
		kinds_id.clear();
	    kindsstr.add(getResources().getString(R.string.out_new_skind));
	    kinds_id.add(-1);
	    
	    SQLiteDatabase adb = MDB.DB();
	    // The int id is concatenated into the SQL. Rows are ordered by sort descending, then _id;
	    // column 0 is the id, 1 the parent category id and 2 the name.
	    MCur_Kinds = adb.rawQuery("select * from kinds_table where kindid="+kindid_now+" order by sort desc,_id",null);
		if (MCur_Kinds.moveToFirst()){
			do{
				// Rows are checked against the category id again before being kept.
				if (kindid_now==MCur_Kinds.getInt(1)){
					kindsstr.add(MCur_Kinds.getString(2));	
					kinds_id.add(MCur_Kinds.getInt(0));					
				}
			 }while (MCur_Kinds .moveToNext());
		}
		MCur_Kinds.close();			
		MDB.close();
		
		List<String> strList = new ArrayList<String>();
		List<Integer> iconList = new ArrayList<Integer>();
		
		for(int i = 1;i<kindsstr.size();i++){
			strList.add(kindsstr.get(i));
			iconList.add(Utils.getResourceIdFromString(OutView.this, kindIconId.get(nowpos)));
		}
		
		adp_Kinds = new CWSpinnerAdapter(OutView.this, strList, iconList); 
		oKindSpn_small.setAdapter(adp_Kinds);
		oKindSpn_small.setOnItemSelectedListener(OnKind_smallSpnClick);
	}
	
	/**
	 * A position of -1 opens the add dialog only when a category is selected. The new sub-category
	 * is stored under that category, the list is rebuilt, and the last spinner entry is selected.
	 */
	private OnItemSelectedListener OnKind_smallSpnClick=new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			if(arg2==-1&&oKindSpn.getSelectedItemPosition()>=0)
			{
				
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				      vib.vibrate(main.vibrate);
				}
				
				View textEntryView = LayoutInflater.from(OutView.this).inflate(R.layout.datainput, null);
				final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input);
			    new AlertDialog.Builder(OutView.this).setTitle(getString(R.string.out_new_skind)).setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if(Utils.IsNullOrEmpty(inputtxt.getText().toString())){
							DialogUtilis.showDialogMsg(OutView.this, getString(R.string.alert_title), getString(R.string.msg_addnull));
							oKindSpn_small.setLastSelectedItemPosition();
						}else{
					     	// kind_id at the selected category position + 1 gives the parent id
					     	// for the new sub-category.
					     	MDB.insertKinds(kind_id.get(oKindSpn.getSelectedItemPosition()+1),inputtxt.getText().toString());			
					     	
							 updateKinds(oKindSpn.getSelectedItemPosition());
							// Selects the last entry of the rebuilt sub-category spinner.
							oKindSpn_small.setSelection(oKindSpn_small.getCount()-1);
							
						}
	
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						oKindSpn_small.setLastSelectedItemPosition();
					}
				}).show();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};
	
	/**
	 * A position of -1 opens a dialog for a new account with a name, rate, note and one of five
	 * card types.
	 */
	private OnItemSelectedListener OnAccSpnClick=new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			if(arg2==-1)
			{
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				      vib.vibrate(main.vibrate);
				}
				
				View textEntryView = LayoutInflater.from(OutView.this).inflate(R.layout.accinput, null);
				final EditText a_inputtxt = (EditText)textEntryView.findViewById(R.id.a_input);
				final EditText a_inputrate = (EditText)textEntryView.findViewById(R.id.a_inputrate);
				final EditText a_inputnote = (EditText)textEntryView.findViewById(R.id.a_inputnote);				
				final String[] items = {
			    		    getResources().getString(R.string.card_type1), 
			    		    getResources().getString(R.string.card_type2), 
			    		    getResources().getString(R.string.card_type3),
			    		    getResources().getString(R.string.card_type4), 
			    		    getResources().getString(R.string.card_type5)
			    		    }; 
				final Spinner a_type=(Spinner)textEntryView.findViewById(R.id.a_type);
				adp_type = new ArrayAdapter<String>(OutView.this,android.R.layout.simple_spinner_item, items);
				adp_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				a_type.setAdapter(adp_type);
				
			    new AlertDialog.Builder(OutView.this).setTitle(getString(R.string.acc_add)).setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						if(!Utils.IsNullOrEmpty(a_inputtxt.getText().toString())){
							int count = 0;
							// The card type is stored as its 1-based position, so the third type
							// is saved as "3". The rate and note go in as typed.
							MDB.insertAcc(a_inputtxt.getText().toString(),a_inputrate.getText().toString(),a_inputnote.getText().toString(),Integer.toString(a_type.getSelectedItemPosition()+1));
							SQLiteDatabase adb = MDB.DB();
							// An empty name shows the account hint instead. Otherwise every
							// account list is rebuilt with the placeholder in the same form as
							// onCreate, and count records the rows.
							MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc",null);
					        accstr.clear();
					        acc_id.clear();
					        acc_Money.clear();
					        accIconId.clear();
	                        acc_Rate.clear();
						    accstr.add(getResources().getString(R.string.out_new_account));
						    acc_id.add(-1);
						    acc_Money.add(-1f);
							if (MCur_Acc.moveToFirst()){
								do{
									  String RateStr="";
									  String BalanceStr="";
									  if (main.keyRate)  {
										  RateStr="("+MCur_Acc.getString(2)+":1),";	
									  }
									  if (!main.keyHideBalance) {
										  BalanceStr="  "+main.keySign+main.float2Str("",MCur_Acc.getFloat(4));
									  }
									  
									  accstr.add(MCur_Acc.getString(1)+RateStr+BalanceStr); 
									  acc_id.add(MCur_Acc.getInt(0));
		                              acc_Money.add(MCur_Acc.getFloat(4));
		                              acc_Rate.add(MCur_Acc.getString(2));
		                              
		                              if (!Utils.IsNullOrEmpty(MCur_Acc.getString(6))&&!MCur_Acc.getString(6).equalsIgnoreCase("0")){									  
										  accIconId.add(MCur_Acc.getString(6));	
									  }
									  else{
										 accIconId.add("m1");
									  }
									  count++;
					  				 
								 }while (MCur_Acc .moveToNext());
							 }
							 MCur_Acc.close();		
							 adb.close();
							 List<String> strList = new ArrayList<String>();
								List<Integer> iconList = new ArrayList<Integer>();
								
								for (String name : accIconId){
									iconList.add(Utils.getResourceIdFromString(OutView.this, name));
								}
								
								for(int i = 1;i<accstr.size();i++){
									strList.add(accstr.get(i));
								}
								
								adp_Acc = new CWSpinnerAdapter(OutView.this, strList, iconList);
							    oAccSpn.setAdapter(adp_Acc);
							    
							 // count - 1 selects the last account row of the rebuilt spinner.
							 oAccSpn.setSelection(count-1);
						}
						else{
							DialogUtilis.showDialogMsg(OutView.this, getString(R.string.alert_title), getString(R.string.out_account_hint));
							oAccSpn.setLastSelectedItemPosition();
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						oAccSpn.setLastSelectedItemPosition();
					}
				}).show();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	/**
	 * A position of -1 opens a dialog for a new item name. The item lists are rebuilt in rev1
	 * order, and the last row is selected.
	 */
	private OnItemSelectedListener OnItemSpnClick=new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			if(arg2==-1)
			{
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				      vib.vibrate(main.vibrate);
				}
				
				View textEntryView = LayoutInflater.from(OutView.this).inflate(R.layout.datainput, null);
				final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input);
			    new AlertDialog.Builder(OutView.this).setTitle(getString(R.string.out_new_item)).setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						if(!Utils.IsNullOrEmpty(inputtxt.getText().toString())){
							int count = 0;
							MDB.insertItem(inputtxt.getText().toString());
							SQLiteDatabase adb = MDB.DB();
							MCur_Item = adb.rawQuery("select * from item_table order by rev1 desc",null);
							
							itemstr.clear();
						    item_id.clear();
							itemstr.add(getResources().getString(R.string.out_new_item));
							item_id .add(-1);
							
							if (MCur_Item.moveToFirst()){
								do{				 
									itemstr.add(MCur_Item.getString(1)); 
									item_id.add(MCur_Item.getInt(0));									
									count++;
								}while (MCur_Item .moveToNext());
							}
							MCur_Item.close();
							List<String> strList = new ArrayList<String>();
							List<Integer> iconList = new ArrayList<Integer>();
							
						
							for(int i = 1;i<itemstr.size();i++){
								strList.add(itemstr.get(i));
								iconList.add(Utils.getResourceIdFromString(OutView.this, "item"));
							}
							
							adp_Item = new CWSpinnerAdapter(OutView.this, strList, iconList);
						    oItemSpn.setAdapter(adp_Item);
							// count - 1 is the spinner position of the last item row read.
							oItemSpn.setSelection(count-1);
							
						}
						else{
							DialogUtilis.showDialogMsg(OutView.this, getString(R.string.alert_title), getString(R.string.msg_addnull));							
							oItemSpn.setLastSelectedItemPosition();
						}

					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						oItemSpn.setLastSelectedItemPosition();
					}
				}).show();
			}

		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	/**
	 * Opens the calculator on the tapped amount field, after setting main.calcintent to this
	 * activity's Intent.
	 */
	private OnClickListener OnEDMClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			}			
			main.calcintent=intent;
			main.setCalc(OutView.this, (EditText)v);
		}
	};
	
	private OnClickListener OnInvoiceClick=new OnClickListener(){
		@Override
		  public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			}			
			Intent intent = new Intent();
			intent.setClass(OutView.this, CalcView.class);
			Bundle bundle = new Bundle();
			bundle.putString("kind","1");
			intent.putExtras(bundle);
			startActivityForResult(intent,CALCVIEW_CODE_INVOICE);
		  }
		};
	
	/**
	 * The date picker opens on the creation date in mYear, mMonth and mDay. It writes the choice
	 * as year/MM/dd, padded like the default text.
	 */
	private OnClickListener OnDPClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			}  
			 new DatePickerDialog(OutView.this,new DatePickerDialog.OnDateSetListener() {
						
						public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth){
							dEdDate.setText(new StringBuilder().append(year).append("/").append(format(monthOfYear + 1)).append("/").append(format(dayOfMonth)));
						} 			
			  }, mYear,mMonth,mDay).show();
		}
	};
	
	private OnClickListener OnTPClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			}  
			
			new TimePickerDialog(OutView.this,new TimePickerDialog.OnTimeSetListener() {           
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int Minute) {
						  	dEdDate.setText(new StringBuilder().append(format(hourOfDay)).append(":").append(format(Minute)));
					}
					}, mHour,mMinute,true).show();
		}
	};
	
    /**
     * scrollBy with a large offset moves the form to its bottom, since ScrollView limits the
     * scroll to its content. The focus flag is ignored, so losing focus scrolls too.
     */
    private OnFocusChangeListener OnFocus=new OnFocusChangeListener() {
    public void onFocusChange(View v, boolean hasFocus) {
		   	scrollview.scrollBy(0, 10000);
        }
        };
        
    private OnClickListener OnClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			scrollview.scrollBy(0, 10000);
		}
	}; 
	
	private OnClickListener OnRemarkClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			}  
			
			startVoiceRecognitionActivity();
		}
	};
	
	/**
	 * Opens the map screen under request 10005, passing the current point when there is one. The
	 * chosen point comes back through onActivityResult.
	 */
	private OnClickListener OnMapClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			}  

			Intent intent = new Intent();
			intent.setClass(OutView.this, CashMap.class);
			if (mLatLng != null) {
				intent.putExtra("Bundle_GPS_Lat", mLatLng.latitude);
				intent.putExtra("Bundle_GPS_Lon", mLatLng.longitude);
			}				
			startActivityForResult(intent,10005);
		}
	};
	
	
	/**
	 * One listener serves cancel, save and save-and-new, telling the buttons apart by identity.
	 */
	private OnClickListener OnSaveClick=new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v==dCancelBtn){
				
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				      vib.vibrate(main.vibrate);
				}  
				
				// Cancel stops location updates before returning RESULT_CANCELED.
				if (main.keyGPS) {
		            if(OutView.this.mLocationManager != null)
		            {
		            	mLocationManager.removeUpdates(mLocationListener);
		            }	
				}
				setResult(Activity.RESULT_CANCELED, intent);
				finish(); 
			}else if (v==dOKBtn || v==dNextBtn) {
				
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				      vib.vibrate(main.vibrate);
				}  
				
				// The checks run in the order category, sub-category, account, item. The first
				// failure shows its hint and nothing is saved. A category or sub-category list
				// that holds only the placeholder counts as empty.
				if (oKindSpn.getSelectedItemPosition()==-1||kind_id.size()<=1) {
					main.mMakeTextToast(OutView.this, getResources().getString(R.string.in_hint2), false);
				}else if (oKindSpn_small.getSelectedItemPosition()==-1||kinds_id.size()<=1) {
					main.mMakeTextToast(OutView.this, getResources().getString(R.string.in_hint3), false);
				}else if (oAccSpn.getSelectedItemPosition()==-1) {
					main.mMakeTextToast(OutView.this, getResources().getString(R.string.in_hint4), false);
				}else if (oItemSpn.getSelectedItemPosition()==-1) {
					main.mMakeTextToast(OutView.this, getResources().getString(R.string.in_hint5), false);
				}else {
					// Only the exact text "0" asks for confirmation first, so "0.0" or an empty
					// field go straight to saveRecord. A confirmed dialog saves with the same
					// button, so save and save-and-new still differ.
					if (dEdMoney.getText().toString().equalsIgnoreCase("0")) {
						
						DialogUtilis.showDialogChk(OutView.this, getString(R.string.alert_title), getString(R.string.msg_money_zero), 
								new DialogUtilis.IReqCallback(){

									@Override
									public void onAction(boolean isOK) {
										
										if(isOK){saveRecord(v);}
									}
							
						});
					}else{
						saveRecord(v);
					}
					
				}
			}
		}
	};
	
	/**
	 * A long press offers to view or remove the photo. Viewing opens the stored file with an image
	 * viewer, and an empty path or a failed launch shows the photo error. Removing clears
	 * OutPhotoURI and shows the default image.
	 */
	private OnLongClickListener  OnDCLongClick=new OnLongClickListener (){
		@Override
		public boolean onLongClick(View v) {
			List<String> strings = new ArrayList<String>(); 
		    strings.add(getResources().getString(R.string.main_menu9_1));
		    strings.add(getResources().getString(R.string.main_menu9_2));
		   
		    final CharSequence[] items = strings.toArray(new String[strings.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(OutView.this);

				    alert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	// The chooser closes as soon as an option is picked, before that option
				    	// runs.
				    	dialog.cancel();
				    	if(item == 0){
				    		if (OutPhotoURI.equalsIgnoreCase("")) {
				    			main.mMakeTextToast(OutView.this, getResources().getString(R.string.photoerror), false);
							}else{
								try {
								Intent intent1 =new Intent();
								intent1.setType("image/*");
								intent1.setAction(Intent.ACTION_VIEW);
							     File file = new File(OutPhotoURI);
							     intent1.setDataAndType(Uri.fromFile(file),"image/*");
							     	
				                startActivityForResult(intent1,8000);
								}
								catch (Exception ex) {
									main.mMakeTextToast(OutView.this, getResources().getString(R.string.photoerror), false);
								}
				                
							}
				    	} 
				    	if(item == 1){
				    		OutPhotoURI = "";
				    		OutPhoto.setImageResource(R.drawable.coolpix);
				    	}
				    }
				    });
		
				    alert.setTitle(getResources().getString(R.string.main_menu9_title));
				    alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				        }
				    });
				    AlertDialog ad = alert.create();
				    ad.show();
			return true;
		}
	};
	
	/**
	 * The photo button goes straight to the album through CameraUtils, with no chooser.
	 */
	private OnClickListener OnPhotoClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			}  
			
			CameraUtils.CreateAlbum(OutView.this);
		}
	};
	
	/**
	 * A tap on the thumbnail offers the camera or the album. Both options prepare the second path
	 * that request 5 reads back.
	 */
	private OnClickListener OnDCClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			} 
			
			List<String> strings = new ArrayList<String>(); 
		    strings.add(getResources().getString(R.string.menu_camera));
		    strings.add(getResources().getString(R.string.menu_album));
		   
		    final CharSequence[] items = strings.toArray(new String[strings.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(OutView.this);

				    alert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	dialog.cancel();
				    	if(item == 0){
		                        // The base path is ".../valneria/valneria_<millis>". The photo gets
		                        // ".jpg" and the second path "_catch.jpg". mkdir creates only the
		                        // last directory and changes nothing if it already exists.
		                        String pathName = Environment.getExternalStorageDirectory() + "/valneria/valneria_"
		                                        + String.valueOf(System.currentTimeMillis());
		                        String pathNameCatch = pathName + "_catch.jpg";
		                        pathName = pathName + ".jpg";
		                        File path = new File(Environment
		                                        .getExternalStorageDirectory() + "/valneria");
		                        path.mkdir();
		                        File path1 = new File(pathName);
		                        // mImageCaptureUri points at the .jpg path. The request 1009
		                        // branch of onActivityResult reads the photo back through it.
		                        mImageCaptureUri = Uri.fromFile(path1);

		                         mImageCaptureFilePath = path1.getPath();
		        		         mImageCaptureFilePathCatch = pathNameCatch;
		                        
		                        // The planned .jpg path is handed to CameraUtils to start the
		                        // camera.
		                        CameraUtils.CreateCamera(OutView.this,mImageCaptureFilePath);
		                }
				    	
                        else if (item == 1) {
                        	 // The album option only prepares the second path; the picked image
                        	 // arrives through onActivityResult.
                        	 String pathName = Environment.getExternalStorageDirectory() + "/valneria/valneria_"
                                     + String.valueOf(System.currentTimeMillis());
                        	 String pathNameCatch = pathName + "_catch.jpg";
                        	 mImageCaptureFilePathCatch = pathNameCatch;
                                CameraUtils.CreateAlbum(OutView.this);
                        }
				    	
				    }
				    });

				    AlertDialog ad = alert.create();
				    ad.show(); 
		}
	};
	
	private OnClickListener OnBtnInvoiceClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			}  
			//zxing
			IntentIntegrator integrator = new IntentIntegrator(OutView.this);
			// Starts a zxing QR scan. Its result reaches onActivityResult and then
			// getInvoiceInformation.
			integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
		}
	};
	
	/**
	 * Pads a one-digit number with a single leading zero, so 7 becomes "07" and 12 stays "12".
	 */
	private String format(int x){
	    String s = "" + x;
	    if (s.length() == 1) s = "0" + s;
	    return s;
	}
	
	/**
	 * Parses the scanned QR text. Without an invoice number it only shows the failure toast.
	 * Offline it fills the amount, date, number and a one-item remark from the parsed text. Online
	 * it shows a wait dialog and requests the invoice details, then fills the form from the reply.
	 */
	private void getInvoiceInformation(String contents){
		InvoiceParser parser = new InvoiceParser(contents);
		if (!Utils.IsNullOrEmpty(parser.invoiceNO)) {
			
			if (Utils.haveInternet(this)){
				final DialogUtilis dialog = new DialogUtilis();
				dialog.showWaitDialog(this, getString(R.string.msg_wait_invoice));
				parser.getInvoiceDetail(new InvoiceServer.IPostCallback(){

					@Override
					public void onPostResult(boolean isSuccess, final JSONObject json) {
						// The reply may arrive off the UI thread, so the views are updated through
						// runOnUiThread. The finally block closes the wait dialog even when
						// reading the JSON throws.
						OutView.this.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								try {
									
									dEdMoney.setText(parser.totalPrice);
									dEdDate.setText(parser.invoiceDate);
									dEdInvoice.setText(parser.invoiceNO);
									
									String code = json == null? null:json.optString("code");
									// The detail lines are used only for a success with code
									// "200". Description Tea, quantity 2 and amount 60 add
									// "Teax2=60," and a line break, and the remark is set to the
									// growing text after each line. Any other reply uses the
									// single parsed item.
									if (isSuccess && "200".equalsIgnoreCase(code)) {
										
										StringBuffer buf = new StringBuffer();
										JSONArray details = json.getJSONArray("details");
										for (int i=0; i<details.length(); ++i) {
											JSONObject data = details.getJSONObject(i);
											buf.append(String.format("%sx%s=%s,\n", data.getString("description"), data.getString("quantity"), data.getString("amount")));
											dEdMark.setText(buf.toString());
										}
										
									}else{
									
										// Builds the remark from the QR text as name, "x", count,
										// "=", price.
										String remark=String.format("%sx%s=%s", parser.itemName, parser.itemCount, parser.itemPrice);
										dEdMark.setText(remark);
									}
								
								} catch (Exception e) {
									e.printStackTrace();
								}finally{
									dialog.dissmissWaitDialog();
								}
							}
						});
					}
					
				});
				
			}else{
			
				// Without internet the form is filled from the QR text alone, with no wait dialog.
				dEdMoney.setText(parser.totalPrice);
				dEdDate.setText(parser.invoiceDate);
				dEdInvoice.setText(parser.invoiceNO);
				String remark=String.format("%sx%s=%s", parser.itemName, parser.itemCount, parser.itemPrice);
				dEdMark.setText(remark);
			}
		}else{
			Utils.displayToast(this, getString(R.string.msg_scan_invoice_fail));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		// Handles every child screen by request code. The zxing helper returns a result only for
 		// its own scan request, so other codes pass this check, and a scan with no contents shows
 		// the failure toast. The checks below form several independent chains, and super is called
 		// last.
 		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
	   if (result != null) {
	     String contents = result.getContents();
	     if (contents != null) {
			getInvoiceInformation(contents);
		 }else{
		 	Utils.displayToast(this, getString(R.string.msg_scan_invoice_fail));
		 }
		}
		//voice
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Populate the wordsList with the String values the recognition engine thought it heard
            final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The recognizer's candidates are copied into vstrings for the choice dialog. The
            // chosen text is appended to the remark rather than replacing it.
            vstrings.clear();
           for (int i =0;i<matches.size();i++){
        	   vstrings.add(matches.get(i));
           }
            CharSequence[] items = vstrings.toArray(new String[vstrings.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

				    alert.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
  
				    	dEdMark.setText(dEdMark.getText()+vstrings.get(item));
				    	
				    	dialog.cancel();
				    }
				    });

				    alert.setTitle(this.getResources().getString(R.string.out_selectvoice));
				    alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				        }
				    });
				    AlertDialog ad = alert.create();
				    ad.show();
        }
		else if (requestCode == CALCVIEW_CODE && resultCode == RESULT_OK)
        {
			// The calculator returns its value under "Number". Request 121 writes it to the amount
			// and request 122 to the invoice number.
			String inputMoney = data.getExtras().getString("Number");
			dEdMoney.setText(inputMoney);
        }
		else if (requestCode == CALCVIEW_CODE_INVOICE && resultCode == RESULT_OK)
        {
			String inputNum = data.getExtras().getString("Number");
			dEdInvoice.setText(inputNum);
        }
		else if(requestCode==1010&&resultCode==RESULT_OK)    { 
			        // For a picked image, a content URI is resolved to a file path through
			        // MediaStore; any other URI uses its own path. The thumbnail is loaded from
			        // that path.
			        Uri uri = data.getData();
		       if(uri.toString().indexOf("content://")>=0)
		           OutPhotoURI =this.getRealPathFromURI(uri);
		       else
			       OutPhotoURI =uri.getPath(); 
                
						Bitmap bitmap =  main.getSmallPic(OutPhotoURI); 
						OutPhoto.setImageBitmap(bitmap);
                   
             }    
		else if(requestCode==1009&&resultCode==RESULT_OK)    {			     
				        // For a camera result, OutPhotoURI and the thumbnail both come from
				        // mImageCaptureUri, except when data has no extras. Then OutPhotoURI takes
				        // mImageCaptureFilePath while the thumbnail still comes from the URI.
				        if (data!=null){
				        	if (data.getExtras()!= null) {
				        		OutPhotoURI=mImageCaptureUri.getPath(); 
				        		Bitmap bitmap =  main.getSmallPic(mImageCaptureUri.getPath()); 
				        		OutPhoto.setImageBitmap(bitmap);
							}else{      
				        OutPhotoURI=mImageCaptureFilePath; 
				        Bitmap bitmap =  main.getSmallPic(mImageCaptureUri.getPath()); 
				        OutPhoto.setImageBitmap(bitmap);
							}
				        }else{
				        	try {
				        		OutPhotoURI=mImageCaptureUri.getPath(); 
					        	Bitmap bitmap =  main.getSmallPic(mImageCaptureUri.getPath()); 
					        	OutPhoto.setImageBitmap(bitmap);
				        	} catch (Exception e) {
								main.mMakeTextToast(OutView.this, getResources().getString(R.string.out_dc_err), false);
							}				        	
				        }
				         
				        
                             }		
		if(requestCode==100001&&resultCode==RESULT_OK)    {  	
			// Request 100001 passes both prepared paths to CameraUtils.getCameraPoto. Request
			// 100002 handles a picked image the same way as 1010.
			CameraUtils.getCameraPoto(this,mImageCaptureFilePath,mImageCaptureFilePathCatch);
	    }
		else if(requestCode==100002&&resultCode==RESULT_OK)    {		
	        Uri uri = data.getData();
	    if(uri.toString().indexOf("content://")>=0)
		    OutPhotoURI =this.getRealPathFromURI(uri);
		else
			    OutPhotoURI =uri.getPath();  
			        
			        Bitmap bitmap =  main.getSmallPic(OutPhotoURI); 
			        OutPhoto.setImageBitmap(bitmap);
                          }   
                      
		 if(requestCode==5&&resultCode==RESULT_OK)    {            

			 // Request 5 takes the second prepared path as the photo.
			 OutPhotoURI =mImageCaptureFilePathCatch;                  
            
					Bitmap bitmap =  main.getSmallPic(mImageCaptureFilePathCatch); 
					 OutPhoto.setImageBitmap(bitmap);
               
         }        
		 
		 if(requestCode==10005&&resultCode==RESULT_OK)    {  
			// The map result replaces mLatLng and is also written to the GPS extra as "lat , lon".
			// The address label is filled by a lookup, or shows the raw numbers on failure unless
			// either one is 0.
			double dLatitude = data.getExtras().getDouble("Bundle_GPS_Lat");
			double dLongitude = data.getExtras().getDouble("Bundle_GPS_Lon");
			
              mLatLng = new LatLng(dLatitude, dLongitude); 
          	intent.putExtra("GPS", Double.toString(dLatitude) +" , "+Double.toString(dLongitude));
             
          	GpsUtils.getAddress(new LatLng(dLatitude, dLongitude),new GpsUtils.IGetAddressLinstener() {
				
				@Override
				public void onGetAddressReuslt(boolean isSuccess, String address) {
					
					
					if (isSuccess) {
						mGpsAddress = address;						
						vTxtLocation.setText(address);
					} else if (dLatitude !=0&&dLongitude !=0) {
						vTxtLocation.setText(Double.toString(dLatitude)+","+Double.toString(dLongitude));
					}
				}
			});

	    }  
		 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Shows a plain dialog with the text and an OK button that only closes it.
	  */
	 public static void messagebox(Context wnd,String str) {
         new AlertDialog.Builder(wnd).setTitle("Message").setMessage(str)
         .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                 public void onClick(DialogInterface dialog, int which){ }
         }).show();
     }        
	/**
	 * A first back press acts like cancel: location updates are removed, RESULT_CANCELED is set,
	 * the screen finishes and the event is consumed. Repeated presses and other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean cc=false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {	
			if (main.keyGPS) {
	            if(OutView.this.mLocationManager != null)
	            {
	            	mLocationManager.removeUpdates(mLocationListener);
	            }	
			}
			
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
	           cc = true;
	        } else {
	           cc = super.onKeyDown(keyCode, event);
	        }
		return cc;
	}
	
	/**
	 * Starts free-form speech recognition with a prompt. If no recognizer can be started, the
	 * exception is caught and a long toast is shown.
	 */
	private void startVoiceRecognitionActivity()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try
       {
         intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
         intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.soft_voicetxt));
         startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
       }catch(Exception e)
       {
    	   main.mMakeTextToast(OutView.this, getResources().getString(R.string.soft_voice), true);
        }
    }
	
	/**
	 * islong chooses the long or the short toast duration.
	 */
	public static void mMakeTextToast(Context context,String str,boolean islong) {
		if (islong){
			Toast.makeText(context , str , Toast.LENGTH_LONG).show();
		}else {
			Toast.makeText(context , str , Toast.LENGTH_SHORT).show();
		}
			
	}
	
	
	/**
	 * Queries the MediaStore DATA column for the content URI and returns it from the first row.
	 * managedQuery leaves the cursor to the activity.
	 */
	public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
	}
	
	@Override
	protected void finalize() {
		// Closes the helper when the activity object is finalized.
		MDB.close(); 
	}
	
	/**
	 * toggleSoftInput switches the keyboard between shown and hidden.
	 */
	public void popupSoftKeyboard(){
    	((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * The HIDE_IMPLICIT_ONLY flag is passed for showing and HIDE_NOT_ALWAYS for hiding.
	 */
	public void hideSoftKeyboard(){
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
	}   
	
	@Override
	public void onDestroy(){
		super.onDestroy(); 
		// Location updates are removed here as well, in case neither save nor cancel ran. The
		// widget update service starts only when the screen was opened without extras.
		if(mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
		if( runservice ){
        	startService(new Intent(this, widget2.UpdateService.class));
        }
	}
    /**
     * Rebuilds the account labels, ids, rates and icons from acc_table in the same form as
     * onCreate. It then gives the spinner a new adapter and attaches its listener again.
     */
    private void updateAcc(){
    	accIconId.clear();
    	accstr.clear();
        acc_id.clear();
        acc_Rate.clear();
	    accstr.add(getResources().getString(R.string.out_new_account));
	    acc_id.add(-1);
	    SQLiteDatabase adb = MDB.DB();
		MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc",null);
		
		if (MCur_Acc.moveToFirst()){
			do{
				  String RateStr="";
				  String BalanceStr="";
				  if (main.keyRate)  {
					  RateStr="("+MCur_Acc.getString(2)+":1),";	
				  }
				  if (!main.keyHideBalance) {
					  BalanceStr="  "+main.keySign+main.float2Str("",MCur_Acc.getFloat(4));
				  }
				  
				  accstr.add(MCur_Acc.getString(1)+RateStr+BalanceStr); 
				  acc_id.add(MCur_Acc.getInt(0));
	              acc_Money.add(MCur_Acc.getFloat(4));
	              acc_Rate.add(MCur_Acc.getString(2));
	              if (!Utils.IsNullOrEmpty(MCur_Acc.getString(6))&&!MCur_Acc.getString(6).equalsIgnoreCase("0")){									  
					  accIconId.add(MCur_Acc.getString(6));	
				  }
				  else{
					 accIconId.add("m1");
				  }
			
			 }while (MCur_Acc .moveToNext());
		 }
		 MCur_Acc.close();
		 adb.close();
		
		List<String> strList = new ArrayList<String>();
		List<Integer> iconList = new ArrayList<Integer>();
			
		for (String name : accIconId){
			iconList.add(Utils.getResourceIdFromString(OutView.this, name));
		}
			
		for(int i = 1;i<accstr.size();i++){
			strList.add(accstr.get(i));
		}	    
		
		adp_Acc = new CWSpinnerAdapter(OutView.this, strList, iconList);
	    oAccSpn.setAdapter(adp_Acc);
	    
        oAccSpn.setOnItemSelectedListener(OnAccSpnClick);
        
    }
    
    /**
     * Saves the form. The values are first put on the launching Intent as extras, then the account
     * balances are adjusted and reloaded. The extras are read back and passed to updateOut or
     * insertOut, the save time is stored, a sound plays, and the screen either finishes or stays
     * for another record.
     */
    private void saveRecord(View v){			
	this.intent.putExtra("_ID",_ID);
	this.intent.putExtra("Money",dEdMoney.getText().toString());
	this.intent.putExtra("Date",dEdDate.getText().toString());
	// Spinner positions get + 1 because the id lists start with the placeholder.
	this.intent.putExtra("Kind",kind_id.get(oKindSpn.getSelectedItemPosition()+1));
	this.intent.putExtra("Kinds",kinds_id.get(oKindSpn_small.getSelectedItemPosition()+1));
	this.intent.putExtra("Account",acc_id.get(oAccSpn.getSelectedItemPosition()+1));
	this.intent.putExtra("Remark",dEdMark.getText().toString());
	this.intent.putExtra("Invoice",dEdInvoice.getText().toString());
   
	this.intent.putExtra("Item",item_id.get(oItemSpn.getSelectedItemPosition()+1));
	
	this.intent.putExtra("Photo",OutPhotoURI);
	// acc_Rate has no placeholder, so the account's rate is at the spinner position itself.
	this.intent.putExtra("Rate",acc_Rate.get(oAccSpn.getSelectedItemPosition()));
	
	// With GPS on, updates stop here. The GPS extra is then set from mLatLng, else from gp2, else
	// empty, always in the form "lat , lon".
	if (main.keyGPS) {
        if(this.mLocationManager != null)
        {
        	mLocationManager.removeUpdates(mLocationListener);
        }	
	}else{
		this.intent.putExtra("GPS","");
	}
	
	if (mLatLng !=null) {
		this.intent.putExtra("GPS",Double.toString(mLatLng.latitude) +" , "+Double.toString(mLatLng.longitude));
	}else if (gp2 !=null) {
		 double geoLatitude = gp2.getLatitudeE6() / 1E6;
        double geoLongitude = gp2.getLongitudeE6() / 1E6;
		this.intent.putExtra("GPS",Double.toString(geoLatitude) + " , "+ Double.toString(geoLongitude));
	}
	else{
		this.intent.putExtra("GPS","");
	}
	
	float totalMoney = 0;
	if(mode!=null){
		// edit mode: give the old amount back to the old account first
		totalMoney = acc_Money.get(main.getPosByID(acc_id, oldAcc)) + oldMoney;
		// The old account is found by id, so this works even when another account is now selected.
		// With a balance of 500 and an old amount of 100, 600 is written to the table and to
		// acc_Money. Keeping the same account with 120 then stores 600 - 120 = 480.
		MDB.update("acc_table", acc_id.get(main.getPosByID(acc_id, oldAcc)), "accMoney", Float.toString(totalMoney));
		acc_Money.set( main.getPosByID(acc_id , oldAcc), totalMoney);
	}
	// The new amount, converted by main.parseFloat, is subtracted from the selected account's
	// balance in acc_Money.
	totalMoney = acc_Money.get(oAccSpn.getSelectedItemPosition()+1) - main.parseFloat(dEdMoney.getText().toString());
	MDB.update("acc_table", acc_id.get(oAccSpn.getSelectedItemPosition()+1), "accMoney", Float.toString(totalMoney));
	// The account lists are reloaded from the table, so later balance changes and labels start
	// from the stored values.
	accstr.clear();
	acc_id.clear();
	acc_Money.clear();
	accIconId.clear();
	acc_Rate.clear();
	accstr.add(getResources().getString(R.string.out_new_account));
	acc_id.add(-1);
	acc_Money.add(-1f);
	
	SQLiteDatabase adb = MDB.DB();
	MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc",null);
	if (MCur_Acc.moveToFirst()){
		do{
			  String RateStr="";
			  String BalanceStr="";
			  if (main.keyRate)  {
				  RateStr="("+MCur_Acc.getString(2)+":1),";	
			  }
			  if (!main.keyHideBalance) {
				  BalanceStr="  "+main.keySign+main.float2Str("",MCur_Acc.getFloat(4));
			  }
			  
			  accstr.add(MCur_Acc.getString(1)+RateStr+BalanceStr); 
			  acc_id.add(MCur_Acc.getInt(0));
              acc_Money.add(MCur_Acc.getFloat(4));
              acc_Rate.add(MCur_Acc.getString(2));
              if (!Utils.IsNullOrEmpty(MCur_Acc.getString(6))&&!MCur_Acc.getString(6).equalsIgnoreCase("0")){									  
				  accIconId.add(MCur_Acc.getString(6));	
			  }
			  else{
				 accIconId.add("m1");
			  }
		
		 }while (MCur_Acc .moveToNext());
	 }
	 MCur_Acc.close();
	 adb.close();

   // The values are read back from the Intent. Kind, Kinds, Account and Item were put as Integers
   // and are turned into strings here.
   Bundle bundle=intent.getExtras(); 

            String inputID = bundle.getString("_ID");
            String inputMoney = bundle.getString("Money");
            String inputDate = bundle.getString("Date");
            String inputKind = Integer.toString(bundle.getInt("Kind"));
            String inputKinds = Integer.toString(bundle.getInt("Kinds"));
            String inputAccount = Integer.toString(bundle.getInt("Account"));
            String inputRemark = bundle.getString("Remark");
            String inputItem= Integer.toString(bundle.getInt("Item"));
            String inputPhoto= bundle.getString("Photo");
            String inputInvoice= bundle.getString("Invoice");
            String inputGPS= bundle.getString("GPS");
            String inputRate= bundle.getString("Rate");
            // Edit mode updates the row by _ID; otherwise a row is inserted, with "0" passed
            // before the rate. main.getDate(1) is passed in both cases, and a failure only changes
            // which toast is shown.
            if(mode!=null){
                                    try{
                                            MDB.updateOut(inputID, inputMoney, inputDate, inputKind, inputKinds, inputAccount, inputRemark,inputItem,main.getDate(1),inputPhoto,inputInvoice,inputGPS,mGpsAddress,inputRate);       
                                            main.mMakeTextToast(OutView.this, getResources().getString(R.string.out_edit_hint1), false);
                                    }catch(Exception ex){
                                    	main.mMakeTextToast(OutView.this, getResources().getString(R.string.out_edit_hint2), false);
                                    }
                  }else{
                                    try{
                                            MDB.insertOut(inputMoney, inputDate, inputKind, inputKinds, inputAccount, inputRemark,inputItem,main.getDate(1),inputPhoto,inputInvoice,inputGPS,mGpsAddress,"0",inputRate);                                          
                                            main.mMakeTextToast(OutView.this, getResources().getString(R.string.out_add_hint1), false);
                                    }catch(Exception ex){
                                    	main.mMakeTextToast(OutView.this, getResources().getString(R.string.out_add_hint2), false);
                                    }
                  }
    
   	// Epoch milliseconds, which the GMT time zone does not change. The value is stored as
   	// keyLastTrack.
   	long nowTime = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT")).getTime().getTime();
  
  	 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(OutView.this);
     String title = sp.getString("keyOutRing", "");    
     boolean defsound = sp.getBoolean("keyOutDef", false);
     SharedPreferences.Editor PE = sp.edit();	

     PE.putLong("keyLastTrack", nowTime);
     PE.commit();
     // With keyOutDef false the built-in ring1 sound plays; otherwise the URI stored in keyOutRing
     // plays. Sound errors are ignored.
     if (!defsound) {
    	 try {
    		 main.playSound(OutView.this, R.raw.ring1, Uri.parse(""));
    		 
		 } catch (Exception e) {
		}
       	
     }else {
    	 	try {
    	 		main.playSound(OutView.this, -1, Uri.parse(title));
		 } catch (Exception e) {
		}
     	
     }	
	
    // Save hands the Intent with its extras back as RESULT_OK and finishes. The other button stays
    // on screen and keeps the date and spinner choices.
    if (v==dOKBtn) {
		setResult(Activity.RESULT_OK, intent);
		finish();
	}else {
	 // "save and new": reset the inputs for the next record
	 dEdMoney.setText("0");
	 dEdMark.setText(""); 
	 dEdInvoice.setText(""); 
	 // Rebuilds the account spinner so the new balance shows in its label.
	 updateAcc();
	 adp_Acc.notifyDataSetChanged();
}
    	
}
    
    /**
     * Applies the theme backgrounds and text colours from main.getBG to the header, body, bottom
     * bar, buttons, amount field, map and voice buttons, and the four spinners.
     */
    private void CustomSkin()
    {   	
		RelativeLayout listHeader = (RelativeLayout) findViewById(R.id.listHeader);
		listHeader.setBackgroundResource(main.getBG(main.EBgMode.HeaderBG));
		
		LinearLayout bg = (LinearLayout) findViewById(R.id.bg_outview);
		bg.setBackgroundResource(main.getBG(main.EBgMode.BG));
		
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		bottom.setBackgroundResource(main.getBG(main.EBgMode.BottomBtnBG));
		
		(( Button )findViewById( R.id.btnCancel )).setTextColor( getResources().getColorStateList( main.getBG(main.EBgMode.BtnBackColor) ) );
		dNextBtn.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
		dOKBtn.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
		Button btninvoice = (Button) findViewById(R.id.btnInvoice);
		btninvoice.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
		
		EditText moneyEdit = (EditText) findViewById(R.id.oMoney);
		moneyEdit.setBackgroundResource(main.getBG(main.EBgMode.BtnExpense));
		
		LinearLayout btnMap = (LinearLayout) findViewById(R.id.btnMap); 
		btnMap.setBackgroundResource(main.getBG(main.EBgMode.BtnExpense)); 
		
        LinearLayout btnVoice = (LinearLayout) findViewById(R.id.btnVoice);
        btnVoice.setBackgroundResource(main.getBG(main.EBgMode.BtnExpense));
        
        oKindSpn.setColorMode(main.getBG(main.EBgMode.DlgTopBG));
        oKindSpn_small.setColorMode(main.getBG(main.EBgMode.DlgTopBG));        
        oAccSpn.setColorMode(main.getBG(main.EBgMode.DlgTopBG)); 
        oItemSpn.setColorMode(main.getBG(main.EBgMode.DlgTopBG)); 
	}  
    /**
     * Icon picker for a new category. Each click inflates the icon grid, binds all 40 icon views
     * to OnIconClick and shows the grid as a dimmed dialog.
     */
    private OnClickListener OnSelectIcon=new OnClickListener(){
    	// The dialog and icon views from the latest opening are replaced on every click, so
    	// OnIconClick compares against the grid on screen.
    	private Dialog ad;
    	private ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9, icon10;
    	private ImageView icon11, icon12, icon13, icon14, icon15, icon16, icon17, icon18, icon19, icon99;
    	private ImageView icon101, icon102, icon103, icon104, icon105, icon106, icon107, icon108, icon109;
    	private ImageView icon110, icon111, icon112, icon113, icon114, icon115, icon116, icon117, icon118, icon119, icon120;
    	
    	// The tapped view is matched by identity against the icon fields. A match sets kindicon to
    	// the matching k-name and shows that drawable on inputicon, and the dialog then closes.
    	private OnClickListener OnIconClick=new OnClickListener(){
    			@Override
    	  		  public void onClick(View v) {
    				if(main.keyVib)
					{
						Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					      vib.vibrate(main.vibrate);
					} 
    				if(v == icon1)
			    	{
			    		kindicon="k1";
			    		inputicon.setImageResource(R.drawable.k1);
			    	}
			    	if(v == icon2)
			    	{
			    		kindicon="k2";
			    		inputicon.setImageResource(R.drawable.k2);
			    	}
			    	if(v == icon3)
			    	{
			    		kindicon="k3";
			    		inputicon.setImageResource(R.drawable.k3);
			    	}
			    	if(v == icon4)
			    	{
			    		kindicon="k4";
			    		inputicon.setImageResource(R.drawable.k4);
			    	}
			    	if(v == icon5)
			    	{
			    		kindicon="k5";
			    		inputicon.setImageResource(R.drawable.k5);
			    	}
			    	if(v == icon6)
			    	{
			    		kindicon="k6";
			    		inputicon.setImageResource(R.drawable.k6);
			    	}
			    	if(v == icon7)
			    	{
			    		kindicon="k7";
			    		inputicon.setImageResource(R.drawable.k7);
			    	}
			    	if(v == icon8)
			    	{
			    		kindicon="k8";
			    		inputicon.setImageResource(R.drawable.k8);
			    	}
			    	if(v == icon9)
			    	{
			    		kindicon="k9";
			    		inputicon.setImageResource(R.drawable.k9);
			    	}
			    	if(v == icon10)
			    	{
			    		kindicon="k10";
			    		inputicon.setImageResource(R.drawable.k10);
			    	}
			    	if(v == icon11)
			    	{
			    		kindicon="k11";
			    		inputicon.setImageResource(R.drawable.k11);
			    	}
			    	if(v == icon12)
			    	{
			    		kindicon="k12";
			    		inputicon.setImageResource(R.drawable.k12);
			    	}
			    	if(v == icon13)
			    	{
			    		kindicon="k13";
			    		inputicon.setImageResource(R.drawable.k13);
			    	}
			    	if(v == icon14)
			    	{
			    		kindicon="k14";
			    		inputicon.setImageResource(R.drawable.k14);
			    	}
			    	if(v == icon15)
			    	{
			    		kindicon="k15";
			    		inputicon.setImageResource(R.drawable.k15);
			    	}
			    	if(v == icon16)
			    	{
			    		kindicon="k16";
			    		inputicon.setImageResource(R.drawable.k16);
			    	}
			    	if(v == icon17)
			    	{
			    		kindicon="k17";
			    		inputicon.setImageResource(R.drawable.k17);
			    	}
			    	if(v == icon18)
			    	{
			    		kindicon="k18";
			    		inputicon.setImageResource(R.drawable.k18);
			    	}
			    	if(v == icon19)
			    	{
			    		kindicon="k19";
			    		inputicon.setImageResource(R.drawable.k19);
			    	}
			    	if(v == icon99)
			    	{
			    		kindicon="k99";
			    		inputicon.setImageResource(R.drawable.k99);
			    	} 	    	
			    	
			    	if(v == icon101)
			    	{
			    		kindicon="k101";
			    		inputicon.setImageResource(R.drawable.k101);
			    	}
			    	if(v == icon102)
			    	{
			    		kindicon="k102";
			    		inputicon.setImageResource(R.drawable.k102);
			    	}
			    	if(v == icon103)
			    	{
			    		kindicon="k103";
			    		inputicon.setImageResource(R.drawable.k103);
			    	}
			    	if(v == icon104)
			    	{
			    		kindicon="k104";
			    		inputicon.setImageResource(R.drawable.k104);
			    	}
			    	if(v == icon105)
			    	{
			    		kindicon="k105";
			    		inputicon.setImageResource(R.drawable.k105);
			    	}
			    	if(v == icon106)
			    	{
			    		kindicon="k106";
			    		inputicon.setImageResource(R.drawable.k106);
			    	}
			    	if(v == icon107)
			    	{
			    		kindicon="k107";
			    		inputicon.setImageResource(R.drawable.k107);
			    	}
			    	if(v == icon108)
			    	{
			    		kindicon="k108";
			    		inputicon.setImageResource(R.drawable.k108);
			    	}
			    	if(v == icon109)
			    	{
			    		kindicon="k109";
			    		inputicon.setImageResource(R.drawable.k109);
			    	}
			    	
			    	if(v == icon110)
			    	{
			    		kindicon="k110";
			    		inputicon.setImageResource(R.drawable.k110);
			    	}
			    	if(v == icon111)
			    	{
			    		kindicon="k111";
			    		inputicon.setImageResource(R.drawable.k111);
			    	}
			    	if(v == icon112)
			    	{
			    		kindicon="k112";
			    		inputicon.setImageResource(R.drawable.k112);
			    	}
			    	if(v == icon113)
			    	{
			    		kindicon="k113";
			    		inputicon.setImageResource(R.drawable.k113);
			    	}
			    	if(v == icon114)
			    	{
			    		kindicon="k114";
			    		inputicon.setImageResource(R.drawable.k114);
			    	}
			    	if(v == icon115)
			    	{
			    		kindicon="k115";
			    		inputicon.setImageResource(R.drawable.k115);
			    	}
			    	if(v == icon116)
			    	{
			    		kindicon="k116";
			    		inputicon.setImageResource(R.drawable.k116);
			    	}
			    	if(v == icon117)
			    	{
			    		kindicon="k117";
			    		inputicon.setImageResource(R.drawable.k117);
			    	}
			    	if(v == icon118)
			    	{
			    		kindicon="k118";
			    		inputicon.setImageResource(R.drawable.k118);
			    	}
			    	if(v == icon119)
			    	{
			    		kindicon="k119";
			    		inputicon.setImageResource(R.drawable.k119);
			    	}
			    	if(v == icon120)
			    	{
			    		kindicon="k120";
			    		inputicon.setImageResource(R.drawable.k120);
			    	}	 
					// The dialog closes after every icon tap, whether or not a match was found.
					ad.dismiss();
    				
				}
    	};
    	
		@Override
  	  public void onClick(View v) {
		  	if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			      vib.vibrate(main.vibrate);
			}  
		  	// The grid is inflated fresh on each click, so the field assignments below always
		  	// refer to the views shown now.
		  	View textEntryViewicon = LayoutInflater.from(OutView.this).inflate(R.layout.kindicon, null);
	    	icon1 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind1);
	    	icon2 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind2);
	    	icon3 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind3);
	    	icon4 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind4);
	    	icon5 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind5);
	    	icon6 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind6);
	    	icon7 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind7);
	    	icon8 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind8);
	    	icon9 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind9);
	    	icon10 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind10);
	    	icon11 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind11);
	    	icon12 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind12);
	    	icon13 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind13);
	    	icon14 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind14);
	    	icon15 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind15);
	    	icon16 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind16);
	    	icon17 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind17);
	    	icon18 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind18);
	    	icon19 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind19);
	    	icon99 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind99);
	    	
	    	icon101 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind101);
	    	icon102 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind102);
	    	icon103 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind103);
	    	icon104 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind104);
	    	icon105 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind105);
	    	icon106 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind106);
	    	icon107 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind107);
	    	icon108 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind108);
	    	icon109 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind109);
	    	
	    	icon110 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind110);
	    	icon111 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind111);
	    	icon112 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind112);
	    	icon113 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind113);
	    	icon114 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind114);
	    	icon115 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind115);
	    	icon116 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind116);
	    	icon117 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind117);
	    	icon118 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind118);
	    	icon119 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind119);
	    	icon120 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind120);
	    	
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
	    	
	    	// The grid's top bar takes the same dialog-top background as the spinners.
	    	RelativeLayout iconTop = (RelativeLayout) textEntryViewicon.findViewById(R.id.top);
	    	iconTop.setBackgroundResource(main.getBG(main.EBgMode.DlgTopBG));
	    	
	    	
	    	// The dialog uses R.style.NewDialog, with the no-title feature requested before
	    	// setContentView.
	    	ad=new Dialog(OutView.this,R.style.NewDialog);
	  		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  		// ColorDrawable(0) is fully transparent, so only the layout's own background shows.
	  		ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	  		ad.setContentView(textEntryViewicon);
	  		// Dims the screen behind the dialog with a dim amount of 0.7; FLAG_DIM_BEHIND turns
	  		// the dimming on.
	  		ad.getWindow().getAttributes().dimAmount = 0.7f;  
	  		ad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	  		ad.show(); 
		}};

}
