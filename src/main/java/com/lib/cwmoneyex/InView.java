/*
 * Builds a form that creates a new income record or edits an existing one, then returns its values
 * to the caller and updates the stored account balances. onCreate reads the extras, fills the
 * kind, account and item pickers from the database and, in edit mode, loads the record and maps
 * its stored ids back to picker positions. Each picker can add a kind, sub-kind, account or item
 * in place through a small dialog and then reload its list. Choosing a kind rebuilds the sub-kind
 * list. Save checks each picker, confirms a zero amount, and then saveRecord moves the amount
 * between balances, inserts or updates the row and finishes with the result intent. The parallel
 * name, id and icon lists, the spinner positions and the settings in main's statics are the state
 * these steps share.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import valneria.adapter.CWSpinnerAdapter;
import valneria.lib.DBHelper;
import valneria.lib.DialogUtilis;
import valneria.lib.Utils;
import valneria.view.CWSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Form for entering or editing one income record, the income counterpart of OutView. Kinds and
 * sub-kinds come from in_kind_table and in_kinds_table. As in OutView, each picker's id list
 * starts with a placeholder id -1 that the adapter skips, so spinner position p matches list
 * index p+1. kindIconId, accIconId and acc_Rate have no placeholder.
 */
public class InView extends Activity{

	/**
	 * Made once in onCreate. Each query in this class takes a database from MDB.DB() and closes it
	 * after its cursor, so no connection stays open between calls.
	 */
	public DBHelper MDB;
	/**
	 * Reassigned by each reload method and closed there, so outside those methods they hold closed
	 * cursors.
	 */
	public Cursor MCur_Kind,MCur_Acc,MCur_Item,MCur_Kinds;
	
	/**
	 * A non-null mode marks edit mode for both onCreate and saveRecord; modeid is the rec_table
	 * _id to load.
	 */
	private String mode, modeid;
	Intent intent;
	private ImageView inputicon;
	Bundle bundle;
	/**
	 * Icon name for the kind being added; each add-kind dialog resets it to i99 and the icon
	 * picker replaces it.
	 */
	private String kindicon="";
	/**
	 * The edited record's _id, or "" for a new record; returned as the "_ID" extra and passed to
	 * updateIn.
	 */
	private String _ID="";
	/**
	 * Amount and account of the record as loaded; saveRecord uses them to take the old income back
	 * out of the old account before it adds the new amount.
	 */
	private float oldMoney = 0;
	private int oldAcc = 0;
	// Kept from an edited record and written back unchanged; a new record stores "".
	private String InPhotoURI = "";
	private String mInvoice = "";
	private String mGps = "";
	private String mGpsAddress = "";
	
	private List<String> kindstr=new ArrayList<String>();
	/**
	 * Has no placeholder, so kind spinner position p indexes it directly, while kind_id needs p+1.
	 */
	private List<String> kindIconId=new ArrayList<String>();
	private List<Integer> kind_id=new ArrayList<Integer>();
	
	private List<String> kindsstr=new ArrayList<String>();
	private List<Integer> kinds_id=new ArrayList<Integer>();
	
	private List<String> accstr=new ArrayList<String>();
	private List<String> accIconId=new ArrayList<String>();
	private List<Integer> acc_id=new ArrayList<Integer>();
	/**
	 * Rate text of each account in list order, passed to insertIn or updateIn with the record.
	 */
	private List<String> acc_Rate=new ArrayList<String>();
	
	private List<String> itemstr = new ArrayList<String>();
	private List<Integer> item_id =new ArrayList<Integer>();
	private CWSpinner iKindSpn, iKindSpn_small, iAccSpn, iItemSpn;
	/**
	 * Today's date, set once in onCreate; the date picker opens on it.
	 */
	private int mYear,mMonth,mDay;
	private TextView dCaption;
	private Button dOKBtn,dCancelBtn;
	private CWSpinnerAdapter adp_Kinds; 
	private ArrayAdapter<String> adp_type;
	/**
	 * Stays "" when the intent has no extras and becomes null when the extras lack "exdate"; the
	 * check after the edit load handles both.
	 */
	private String exdate="";
	private boolean nopopup=true;
	
	private EditText dEdDate,dEdMoney,dEdMark;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{
			// Must run before setContentView; a failure here is only logged.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Set before the layout is inflated, so the title and the list labels load in the language
		// from keyLang.
		main.setLang(InView.this, main.keyLang);
		setContentView(R.layout.inview);
		setTitle(getResources().getString(R.string.app_name)+"-"+getResources().getString(R.string.in_title));
		intent=getIntent();
		
		// Edit mode comes with mode and modeid; a new record from the calendar comes with exdate.
		// The "kind" extra ("1002") is not read.
		if (intent.getExtras()!=null){
			bundle=intent.getExtras();
			mode=bundle.getString("mode");
			modeid=bundle.getString("modeid");
			exdate=bundle.getString("exdate");
		}
		Calendar mCal= Calendar.getInstance();  
		mYear = mCal.get(Calendar.YEAR);  
		mMonth = mCal.get(Calendar.MONTH);    
		mDay = mCal.get(Calendar.DAY_OF_MONTH);  
		
		dEdDate=(EditText)findViewById(R.id.iDate); 
		// Calendar months start at 0 and format pads to two digits, so month index 2 and day 5 end
		// as "/03/05".
		dEdDate.setText(new StringBuilder().append(mYear).append("/").append(main.format(mMonth + 1)).append("/").append(main.format(mDay)));
		dEdDate.setOnClickListener(OnDPClick);
		dEdMoney=(EditText)findViewById(R.id.iMoney); 
		dEdMoney.setOnClickListener(OnEDMClick); //計算機
		dEdMark=(EditText)findViewById(R.id.iRemark);
		iKindSpn=(CWSpinner)findViewById(R.id.iKind);  
		iKindSpn_small=(CWSpinner)findViewById(R.id.iKind_small);        
		iAccSpn=(CWSpinner)findViewById(R.id.iAccount);  
		iItemSpn=(CWSpinner)findViewById(R.id.iItem);
		
		iKindSpn.setTitleText(getString(R.string.out_in_dlg_title1),getString(R.string.out_in_dlg_add1));
		iKindSpn_small.setTitleText(getString(R.string.out_in_dlg_title2),getString(R.string.out_in_dlg_add2));
		iAccSpn.setTitleText(getString(R.string.out_in_dlg_title3),getString(R.string.out_in_dlg_add3));
		iItemSpn.setTitleText(getString(R.string.out_in_dlg_title4),getString(R.string.out_in_dlg_add4));
		
		MDB=new DBHelper(InView.this);
		
		// The lists and listeners are set up before the edit-mode load, which turns stored ids
		// into positions through kind_id, kinds_id, acc_id and item_id.
		updateKind();
		// Keeps the first, programmatic kind selection from opening the sub-kind list.
		nopopup = true;
		iKindSpn.setOnItemSelectedListener(OnKindSpnClick);
		iKindSpn.setSelection(0);
		
		updateAcc();
		iAccSpn.setOnItemSelectedListener(OnAccSpnClick);
		
		updateItem();
		iItemSpn.setOnItemSelectedListener(OnItemSpnClick);
		
		dOKBtn=(Button)findViewById(R.id.btnSave);
		dCancelBtn=(Button)findViewById(R.id.btnCancel);
		dOKBtn.setOnClickListener(OnSaveClick);
		// Both buttons share one listener, which tells them apart by the clicked view.
		dCancelBtn.setOnClickListener(OnSaveClick);
		
		if(mode!=null){
			// edit mode: load the existing record
			String sqlstr ="select * FROM rec_table WHERE  _id =? ";
			String[] sqlvalue= new String[1];
			sqlvalue[0]=modeid;
			SQLiteDatabase db=MDB.DB(); 			
			Cursor MCur=db.rawQuery(sqlstr, sqlvalue);
			if (MCur.moveToFirst()) {			
				_ID=MCur.getString(0);
				dCaption=(TextView)findViewById(R.id.iCaption); 
				dCaption.setText(getResources().getString(R.string.in_modify));
				dEdMoney.setText(MCur.getString(1));
				dEdDate.setText(MCur.getString(2));
				oldAcc=MCur.getInt(5);
				oldMoney=MCur.getFloat(1);
				// getPosByID returns the index counting the placeholder, so the -1 gives the
				// spinner position. For kind_id [-1, 7, 3] and stored kind 3 the index is 2 and
				// the position 1. An id not in the list gives 0 and so position -1.
				iKindSpn.setSelection(main.getPosByID(kind_id ,MCur.getInt(3))-1, true); 
				// The sub-kind list is rebuilt here for the chosen kind, so kinds_id holds that
				// kind's sub-kinds before the stored sub-kind id is looked up in it.
				updateKinds(iKindSpn.getSelectedItemPosition());
				iKindSpn_small.setSelection(main.getPosByID(kinds_id ,MCur.getInt(4))-1, true); 
				iAccSpn.setSelection(main.getPosByID(acc_id ,oldAcc)-1, true); 
				iItemSpn.setSelection(main.getPosByID(item_id ,MCur.getInt(7))-1, true); 
				dEdMark.setText(MCur.getString(6));	
				// Columns 10, 11, 13 and 15 are read only so that saveRecord can write them back
				// unchanged.
				InPhotoURI = MCur.getString(10);
				mInvoice = MCur.getString(11);
				mGps = MCur.getString(13);
				mGpsAddress = MCur.getString(15);
			}
			MCur.close();
			db.close();
		}else{
			// For a new record the calculator opens at once when auto-calc is on.
			if(main.keyAutocalc){
				// main.calcintent now points at this activity's own intent, so the calculator's
				// OK, which stores the result as the "Number" extra, writes into the intent this
				// form later returns.
				main.calcintent=intent;
				main.setCalc(InView.this, dEdMoney);
			}
		}
		// Applied after the edit-mode load, so an exdate extra also overrides the stored date of
		// an edited record.
		if(exdate!=null&&!exdate.equalsIgnoreCase("")){
			dEdDate.setText(exdate);
		}
		// Runs last because it colours dOKBtn and dCancelBtn, which are only found further up.
		CustomSkin();
	}
	
	/**
	 * Reloads the income kinds (placeholder first) and sets a new adapter on the kind spinner.
	 */
	private void updateKind(){
		kindIconId.clear();
		kindstr.clear();
		kind_id.clear();
		// The placeholder takes index 0 in kindstr and kind_id; setList leaves it out of the
		// adapter.
		kindstr.add(getResources().getString(R.string.in_new_kind));
		kind_id.add(-1);
		SQLiteDatabase adb = MDB.DB();
		// Kinds with a higher sort value come first, and ties keep _id order.
		MCur_Kind = adb.rawQuery("select * from in_kind_table order by sort desc,_id",null);
		if (MCur_Kind.moveToFirst()){
			do{
				kindIconId.add(MCur_Kind.getString(4));
				kindstr.add(MCur_Kind.getString(1));
				kind_id.add(MCur_Kind.getInt(0));
			}while (MCur_Kind.moveToNext());
		}
		MCur_Kind.close();
		adb.close();
		
		// One icon per kind and the titles without their placeholder go to the adapter. An empty
		// table gives an empty adapter with only the placeholder left in the lists.
		setList(iKindSpn, kindstr, kindIconId);
	}
	
	/**
	 * Reloads the accounts (placeholder first) with OutView's labels: name, "(rate:1)," when
	 * keyRate is on, then the balance unless keyHideBalance.
	 */
	private void updateAcc(){
		accIconId.clear();
		accstr.clear();
		acc_id.clear();
		acc_Rate.clear();
		accstr.add(getResources().getString(R.string.out_new_account));
		acc_id.add(-1);
		SQLiteDatabase adb = MDB.DB();
		// Accounts with a higher accsort come first; a new account then appears wherever its
		// accsort puts it.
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
				// With name Cash, rate 1, balance 1234.5, sign "$" and both settings on, the label
				// is "Cash(1:1),  $1234.5", since float2Str("") drops trailing zeros.
				accstr.add(MCur_Acc.getString(1)+RateStr+BalanceStr); 
				acc_id.add(MCur_Acc.getInt(0));
				// No placeholder entry is added here, so acc_Rate stays one shorter than acc_id.
				acc_Rate.add(MCur_Acc.getString(2));
				// An empty or "0" icon column falls back to icon "m1".
				if (!Utils.IsNullOrEmpty(MCur_Acc.getString(6))&&!MCur_Acc.getString(6).equalsIgnoreCase("0")){
					accIconId.add(MCur_Acc.getString(6));	
				}
				else{
					accIconId.add("m1");
				}
			}while (MCur_Acc.moveToNext());
		}
		MCur_Acc.close();
		adb.close();
		
		setList(iAccSpn, accstr, accIconId);
	}
	
	/**
	 * Reloads the items (placeholder first); every item shows the icon "item".
	 */
	private void updateItem(){
		itemstr.clear();
		item_id.clear();
		itemstr.add(getResources().getString(R.string.out_new_item));
		item_id.add(-1);
		SQLiteDatabase adb = MDB.DB();
		MCur_Item = adb.rawQuery("select * from item_table order by rev1 desc",null);
		if (MCur_Item.moveToFirst()){
			do{				 
				itemstr.add(MCur_Item.getString(1)); 
				item_id.add(MCur_Item.getInt(0));
			}while (MCur_Item.moveToNext());
		}
		MCur_Item.close();
		adb.close();
		
		// One "item" icon for each real item; the size minus one leaves out the placeholder.
		setList(iItemSpn, itemstr, Collections.nCopies(itemstr.size() - 1, "item"));
	}

	/**
	 * Sets on spn an adapter over titles past their placeholder, each with its named icon.
	 */
	private void setList(CWSpinner spn, List<String> titles, List<String> icons){
		List<Integer> iconList = new ArrayList<Integer>();
		for (String name : icons){
			iconList.add(Utils.getResourceIdFromString(InView.this, name));
		}
		// The subList is copied because it is only a view of titles, and the next reload clears
		// titles while this adapter is still in use.
		spn.setAdapter(new CWSpinnerAdapter(InView.this,
				new ArrayList<String>(titles.subList(1, titles.size())), iconList));
	}
	
	private OnItemSelectedListener OnKindSpnClick=new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// Position -1 is the "add new kind" entry. On OK with text, the income kind is
			// inserted and the list rebuilt. Cancel or empty text restores the previous selection.
			if(arg2==-1)
			{
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					vib.vibrate(main.vibrate);
				}
				
				View textEntryView = LayoutInflater.from(InView.this).inflate(R.layout.kindinput, null);
				final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input_kind);
				final TextView inputtitle = (TextView)textEntryView.findViewById(R.id.inputtitle_kind);
				// The add-kind layout's own title is hidden, since the dialog title already names
				// the action.
				inputtitle.setVisibility(View.GONE); 
				inputicon=(ImageView)textEntryView.findViewById(R.id.preIcon_kind);	
				inputicon.setOnClickListener(OnSelectIcon);
				
				// A new income kind starts with icon i99 unless the icon picker overwrites kindicon.
				inputicon.setImageResource(R.drawable.i99);
				// Reset on each open, so an icon chosen in an earlier, cancelled dialog is not
				// reused.
				kindicon="i99";
				new AlertDialog.Builder(InView.this).setTitle(getString(R.string.in_new_kind)).setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(!Utils.IsNullOrEmpty(inputtxt.getText().toString())){
							// The kind is stored with the typed name and the icon name now in
							// kindicon.
							MDB.insertKindIn(inputtxt.getText().toString(),kindicon);
							// updateKind sets a new adapter on iKindSpn, so the selection below
							// refers to the rebuilt list.
							updateKind();
							// A new kind has sort 0 and the highest _id, so it is the last entry.
							iKindSpn.setSelection(iKindSpn.getCount()-1);
						}
						else{														
							DialogUtilis.showDialogMsg(InView.this, getString(R.string.alert_title), getString(R.string.msg_addnull));
							iKindSpn.setLastSelectedItemPosition();
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						iKindSpn.setLastSelectedItemPosition();
					}
				}).show(); 
			}else{
				// A normal pick; the position is read back from the spinner rather than taken from
				// arg2.
				int nowpos = iKindSpn.getSelectedItemPosition();
				updateKinds(nowpos);
				
				// open the sub-kind list automatically after a user selection
				if(main.keyAutoPop&&(nowpos+1)>=1&&adp_Kinds.getCount()>=3&&!nopopup){
					iKindSpn_small.performClick();
				}
				// Cleared after the first callback, so every later user pick may pop the list.
				nopopup = false;
			}	
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	private void updateKinds(int nowpos){
		// nowpos is a spinner position, so +1 skips the placeholder in kind_id. With nowpos -1
		// the id is the placeholder -1 and no rows are found.
		int kindid_now = kind_id.get(nowpos+1);
		// The listener is detached while the adapter is replaced and reattached at the end.
		iKindSpn_small.setOnItemSelectedListener(null);
		kindsstr.clear();
		kinds_id.clear();
		kindsstr.add(getResources().getString(R.string.in_new_skind));
		kinds_id.add(-1);
		
		SQLiteDatabase adb = MDB.DB();
		MCur_Kinds = adb.rawQuery("select * from in_kinds_table where kindid=? order by sort desc,_id",new String[]{Integer.toString(kindid_now)});
		if (MCur_Kinds.moveToFirst()){
			do{
				kindsstr.add(MCur_Kinds.getString(2));	
				kinds_id.add(MCur_Kinds.getInt(0));					
			}while (MCur_Kinds.moveToNext());
		}
		MCur_Kinds.close();			
		adb.close();
		
		List<String> strList = new ArrayList<String>();
		List<Integer> iconList = new ArrayList<Integer>();
		for(int i = 1;i<kindsstr.size();i++){
			strList.add(kindsstr.get(i));
			// Every sub-kind row shows its parent kind's icon.
			iconList.add(Utils.getResourceIdFromString(InView.this, kindIconId.get(nowpos)));
		}
		
		// Kept in a field because the kind listener reads its count to decide on the auto-popup.
		adp_Kinds = new CWSpinnerAdapter(InView.this, strList, iconList); 
		iKindSpn_small.setAdapter(adp_Kinds);
		iKindSpn_small.setOnItemSelectedListener(OnKind_smallSpnClick);
	}
	
	private OnItemSelectedListener OnKind_smallSpnClick=new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// Adding a sub-kind needs a selected kind. The new row is stored under that kind's id.
			if(arg2==-1&&iKindSpn.getSelectedItemPosition()>=0)
			{
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					vib.vibrate(main.vibrate);
				}
				
				View textEntryView = LayoutInflater.from(InView.this).inflate(R.layout.datainput, null);
				final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input);
				new AlertDialog.Builder(InView.this).setTitle(getString(R.string.in_new_skind)).setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(Utils.IsNullOrEmpty(inputtxt.getText().toString())){
							DialogUtilis.showDialogMsg(InView.this, getString(R.string.alert_title), getString(R.string.msg_addnull));
							iKindSpn_small.setLastSelectedItemPosition();
						}else{
							// The spinner position +1 gives the parent kind's id in kind_id, and
							// the sub-kind is stored under it. The list is then rebuilt for the
							// same kind.
							MDB.insertKindsIn(kind_id.get(iKindSpn.getSelectedItemPosition()+1),inputtxt.getText().toString());			
							updateKinds(iKindSpn.getSelectedItemPosition());
							// After the rebuild, the last sub-kind entry is selected.
							iKindSpn_small.setSelection(iKindSpn_small.getCount()-1);
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						iKindSpn_small.setLastSelectedItemPosition();
					}
				}).show();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	private OnItemSelectedListener OnAccSpnClick=new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// Same add-on-(-1) pattern for accounts. The account type is stored as spinner
			// position plus one, so the five card types become "1" to "5".
			if(arg2==-1)
			{
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					vib.vibrate(main.vibrate);
				}
				
				View textEntryView = LayoutInflater.from(InView.this).inflate(R.layout.accinput, null);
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
				adp_type = new ArrayAdapter<String>(InView.this,android.R.layout.simple_spinner_item, items);
				adp_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				a_type.setAdapter(adp_type);
				
				new AlertDialog.Builder(InView.this).setTitle(getString(R.string.acc_add)).setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(!Utils.IsNullOrEmpty(a_inputtxt.getText().toString())){
							// Rate and note are passed as typed, empty text included. Only an
							// empty name is refused, and that shows the account hint.
							MDB.insertAcc(a_inputtxt.getText().toString(),a_inputrate.getText().toString(),a_inputnote.getText().toString(),Integer.toString(a_type.getSelectedItemPosition()+1));
							updateAcc();
							// updateAcc sets a new adapter, so the count here already includes the
							// new account.
							iAccSpn.setSelection(iAccSpn.getCount()-1);
						}
						else{
							DialogUtilis.showDialogMsg(InView.this, getString(R.string.alert_title), getString(R.string.out_account_hint));
							iAccSpn.setLastSelectedItemPosition();
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						iAccSpn.setLastSelectedItemPosition();
					}
				}).show();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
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
				
				View textEntryView = LayoutInflater.from(InView.this).inflate(R.layout.datainput, null);
				final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input);
				new AlertDialog.Builder(InView.this).setTitle(getString(R.string.out_new_item)).setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(!Utils.IsNullOrEmpty(inputtxt.getText().toString())){
							// Only an empty name is refused. updateItem then resets the adapter,
							// and the last position is selected.
							MDB.insertItem(inputtxt.getText().toString());
							updateItem();
							iItemSpn.setSelection(iItemSpn.getCount()-1);
						}
						else{
							DialogUtilis.showDialogMsg(InView.this, getString(R.string.alert_title), getString(R.string.msg_addnull));							
							iItemSpn.setLastSelectedItemPosition();
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						iItemSpn.setLastSelectedItemPosition();
					}
				}).show();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	/**
	 * Opens the calculator for the amount field. main.calcintent gets this activity's intent
	 * first.
	 */
	private OnClickListener OnEDMClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vib.vibrate(main.vibrate);
			}			
			// Points main.calcintent at this intent before opening, so the "Number" result lands
			// in the intent this form returns.
			main.calcintent=intent;
			main.setCalc(InView.this, (EditText)v);
		}
	};
	
	private OnClickListener OnDPClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vib.vibrate(main.vibrate);
			}  
			// Opens on mYear, mMonth, mDay from onCreate, not on the text in the field, so an
			// edited record's date is not preselected.
			new DatePickerDialog(InView.this,new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth){
					// mYear, mMonth and mDay are not updated, so each new picker opens on today's
					// date again.
					dEdDate.setText(new StringBuilder().append(year).append("/").append(main.format(monthOfYear + 1)).append("/").append(main.format(dayOfMonth)));
				} 			
			}, mYear,mMonth,mDay).show();
		}
	};
	
	private OnClickListener OnSaveClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(main.keyVib)
			{
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vib.vibrate(main.vibrate);
			}  
			if(v==dCancelBtn){
				// The same intent goes back, with whatever extras it already carries.
				setResult(Activity.RESULT_CANCELED, intent);
				finish(); 
			}else if (v==dOKBtn) {
				// A list size of 1 or less means only the placeholder exists. Position -1 means
				// nothing is selected.
				if (iKindSpn.getSelectedItemPosition()==-1||kind_id.size()<=1) {
					main.mMakeTextToast(InView.this, getResources().getString(R.string.in_hint2), false);
				}else if (iKindSpn_small.getSelectedItemPosition()==-1||kinds_id.size()<=1) {
					main.mMakeTextToast(InView.this, getResources().getString(R.string.in_hint3), false);
				}else if (iAccSpn.getSelectedItemPosition()==-1) {
					main.mMakeTextToast(InView.this, getResources().getString(R.string.in_hint4), false);
				}else if (iItemSpn.getSelectedItemPosition()==-1) {
					main.mMakeTextToast(InView.this, getResources().getString(R.string.in_hint5), false);
				}else {
					// Only the exact text "0" asks for confirmation.
					if (dEdMoney.getText().toString().equalsIgnoreCase("0")) {
						DialogUtilis.showDialogChk(InView.this, getString(R.string.alert_title), getString(R.string.msg_money_zero), 
								new DialogUtilis.IReqCallback(){
									@Override
									public void onAction(boolean isOK) {
										// Declining leaves the form open with nothing written.
										if(isOK){saveRecord();}
									}
						});
					}else{
						saveRecord();
					}
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean cc=false;
		// Back key returns RESULT_CANCELED. Repeat count 0 ignores auto-repeat events.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {	
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			cc = true;
		} else {
			// Any other key gets the default Activity handling.
			cc = super.onKeyDown(keyCode, event);
		}
		return cc;
	}
	
	/**
	 * The stored balance of one account, read from the table at the time of the call.
	 */
	private float getAccMoney(int id){
		float accmoney = 0;
		SQLiteDatabase adb = MDB.DB();
		Cursor cur = adb.rawQuery("select accmoney from acc_table where _id=?",new String[]{Integer.toString(id)});
		// An unknown id has no row, so the balance stays 0.
		if (cur.moveToFirst()){
			accmoney = cur.getFloat(0);
		}
		cur.close();
		adb.close();
		return accmoney;
	}
	
	/**
	 * Writes the form into the result intent, moves the amount between account balances, inserts
	 * or updates the record and finishes with RESULT_OK. Spinner positions become ids with +1
	 * because of the placeholder in each id list.
	 */
	private void saveRecord(){
		String inputMoney = dEdMoney.getText().toString();
		// The spinner position +1 skips the placeholder in acc_id and gives the account's id.
		int accid = acc_id.get(iAccSpn.getSelectedItemPosition()+1);
		this.intent.putExtra("_ID",_ID);
		this.intent.putExtra("Money",inputMoney);
		this.intent.putExtra("Date",dEdDate.getText().toString());
		this.intent.putExtra("Kind",kind_id.get(iKindSpn.getSelectedItemPosition()+1));
		this.intent.putExtra("Kinds",kinds_id.get(iKindSpn_small.getSelectedItemPosition()+1));
		this.intent.putExtra("Account",accid);
		this.intent.putExtra("Remark",dEdMark.getText().toString());
		this.intent.putExtra("Item",item_id.get(iItemSpn.getSelectedItemPosition()+1));
		this.intent.putExtra("Photo",InPhotoURI);
		this.intent.putExtra("GPS",mGps);
		// acc_Rate has no placeholder entry, so the spinner position is used as is.
		String inputRate = acc_Rate.get(iAccSpn.getSelectedItemPosition());
		
		float totalMoney = 0;
		if(mode!=null){
			// edit mode: take the old amount back from the old account first
			totalMoney = getAccMoney(oldAcc) - oldMoney;
			MDB.update("acc_table", oldAcc, "accMoney", Float.toString(totalMoney));
		}
		// The income is added to the selected account's stored balance.
		totalMoney = getAccMoney(accid) + main.parseFloat(inputMoney);
		// The balance is stored as Float.toString text, so 550 is written as "550.0".
		MDB.update("acc_table", accid, "accMoney", Float.toString(totalMoney));
		
		String inputKind = Integer.toString(kind_id.get(iKindSpn.getSelectedItemPosition()+1));
		String inputKinds = Integer.toString(kinds_id.get(iKindSpn_small.getSelectedItemPosition()+1));
		String inputItem = Integer.toString(item_id.get(iItemSpn.getSelectedItemPosition()+1));
		if(mode!=null){
			try{
				// main.getDate(1) adds the save time as "yyyy/MM/dd HH:mm:ss". The balances above
				// are already written when this runs; the catch only picks the toast.
				MDB.updateIn(_ID, inputMoney, dEdDate.getText().toString(), inputKind, inputKinds, Integer.toString(accid), dEdMark.getText().toString(), inputItem, main.getDate(1), InPhotoURI, mInvoice, mGps, mGpsAddress, inputRate);       
				main.mMakeTextToast(InView.this, getResources().getString(R.string.in_edit_hint1), false);
			}catch(Exception ex){
				main.mMakeTextToast(InView.this, getResources().getString(R.string.in_edit_hint2), false);
			}
		}else{
			try{
				// Same values as the update, without an _id and with "0" before the rate.
				MDB.insertIn(inputMoney, dEdDate.getText().toString(), inputKind, inputKinds, Integer.toString(accid), dEdMark.getText().toString(), inputItem, main.getDate(1), InPhotoURI, mInvoice, mGps, mGpsAddress, "0", inputRate);                                          
				main.mMakeTextToast(InView.this, getResources().getString(R.string.in_add_hint1), false);
			}catch(Exception ex){
				main.mMakeTextToast(InView.this, getResources().getString(R.string.in_add_hint2), false);
			}
		}
		
		// Milliseconds since the epoch, read by the widgets.
		long nowTime = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT")).getTime().getTime();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InView.this);
		SharedPreferences.Editor PE = sp.edit();	
		PE.putLong("keyLastTrack", nowTime);
		// commit writes the preference at once, before the activity finishes.
		PE.commit();
		
		// RESULT_OK goes back after either toast, with the extras set at the start of this method.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Applies the theme's backgrounds and colours from main.getBG to the header, body, bottom bar,
	 * buttons and spinner dialogs.
	 */
	private void CustomSkin()
	{   	
		RelativeLayout listHeader = (RelativeLayout) findViewById(R.id.listHeader);
		listHeader.setBackgroundResource(main.getBG(main.EBgMode.HeaderBG));
		
		LinearLayout bg = (LinearLayout) findViewById(R.id.bg_inview);
		bg.setBackgroundResource(main.getBG(main.EBgMode.BG));
		
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		bottom.setBackgroundResource(main.getBG(main.EBgMode.BottomBtnBG));
		
		// BtnBackColor names a colour state list and BtnTextColor a plain colour, so they are read
		// with getColorStateList and getColor.
		dCancelBtn.setTextColor(getResources().getColorStateList(main.getBG(main.EBgMode.BtnBackColor)));
		dOKBtn.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
		
		// All four pickers use the same dialog header background.
		iKindSpn.setColorMode(main.getBG(main.EBgMode.DlgTopBG));
		iKindSpn_small.setColorMode(main.getBG(main.EBgMode.DlgTopBG));        
		iAccSpn.setColorMode(main.getBG(main.EBgMode.DlgTopBG)); 
		iItemSpn.setColorMode(main.getBG(main.EBgMode.DlgTopBG)); 
	}
	
	/**
	 * Icon picker for a new income kind (layout kindicon_in). Each icon sets kindicon to its
	 * resource name, updates the preview in the add-kind dialog and closes the picker.
	 */
	private OnClickListener OnSelectIcon=new OnClickListener(){
		// Reassigned each time the picker opens, so OnIconClick compares against and dismisses the
		// latest dialog's views.
		private Dialog ad;
		private ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9, icon99;
		
		private OnClickListener OnIconClick=new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(main.keyVib)
				{
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					vib.vibrate(main.vibrate);
				}
				// Each branch sets the name that is stored with the kind and the matching preview
				// drawable in the add-kind dialog. A view that matches none leaves both unchanged,
				// and the picker still closes.
				if(v == icon1)
				{
					kindicon="i1";
					inputicon.setImageResource(R.drawable.i1);
				}
				if(v == icon2)
				{
					kindicon="i2";
					inputicon.setImageResource(R.drawable.i2);
				}
				if(v == icon3)
				{
					kindicon="i3";
					inputicon.setImageResource(R.drawable.i3);
				}
				if(v == icon4)
				{
					kindicon="i4";
					inputicon.setImageResource(R.drawable.i4);
				}
				if(v == icon5)
				{
					kindicon="i5";
					inputicon.setImageResource(R.drawable.i5);
				}
				if(v == icon6)
				{
					kindicon="i6";
					inputicon.setImageResource(R.drawable.i6);
				}
				if(v == icon7)
				{
					kindicon="i7";
					inputicon.setImageResource(R.drawable.i7);
				}
				if(v == icon8)
				{
					kindicon="i8";
					inputicon.setImageResource(R.drawable.i8);
				}
				if(v == icon9)
				{
					kindicon="i9";
					inputicon.setImageResource(R.drawable.i9);
				}
				if(v == icon99)
				{
					kindicon="i99";
					inputicon.setImageResource(R.drawable.i99);
				}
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
			// A fresh picker view is inflated on each click, and its ten icons all share
			// OnIconClick.
			View textEntryViewicon = LayoutInflater.from(InView.this).inflate(R.layout.kindicon_in, null);
			icon1 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind1);
			icon2 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind2);
			icon3 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind3);
			icon4 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind4);
			icon5 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind5);
			icon6 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind6);
			icon7 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind7);
			icon8 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind8);
			icon9 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind9);
			icon99 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_in_kind99);
			
			icon1.setOnClickListener(OnIconClick);
			icon2.setOnClickListener(OnIconClick);
			icon3.setOnClickListener(OnIconClick);
			icon4.setOnClickListener(OnIconClick);
			icon5.setOnClickListener(OnIconClick);
			icon6.setOnClickListener(OnIconClick);
			icon7.setOnClickListener(OnIconClick);
			icon8.setOnClickListener(OnIconClick);
			icon9.setOnClickListener(OnIconClick);
			icon99.setOnClickListener(OnIconClick);
			
			RelativeLayout iconTop = (RelativeLayout) textEntryViewicon.findViewById(R.id.top);
			// The picker's header uses the same skin background as the spinner dialogs.
			iconTop.setBackgroundResource(main.getBG(main.EBgMode.DlgTopBG));
			
			ad=new Dialog(InView.this,R.style.NewDialog);
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background, so only the layout's own drawing shows around the
			// icons.
			ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			ad.setContentView(textEntryViewicon);
			// Dims the screen behind the dialog at 0.7 on a scale from 0 (none) to 1 (black).
			ad.getWindow().getAttributes().dimAmount = 0.7f;  
			ad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			ad.show(); 
		}
	};
}
