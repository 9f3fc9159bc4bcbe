/*
 * Records a transfer between two accounts, with an optional fee, and updates both stored balances.
 * onCreate loads accounts and items from the database into parallel lists, binds them to spinners
 * and sets up the date, amount, fee and remark fields. Amount and fee fields open a calculator,
 * whose result comes back through onActivityResult. Save checks the input, converts the amount by
 * the ratio of the two account rates and asks for confirmation. On OK it writes an outgoing row,
 * an optional fee row and an incoming row, rewrites both balances, and finishes with RESULT_OK.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TransView extends Activity {
    /**
     * Cursors are kept as fields so the click listeners can reuse them; each query closes its
     * cursor once its rows are copied into the lists below.
     */
    public Cursor  MCur_Acc,MCur_Item,MCur_Kind,MCur_Kinds;
    public DBHelper  MDB;
    private Spinner aKindSpn,aKindSmallSpn;
    private LayoutInflater factory;
    private View textEntryView;
	private Button btnOK,btnCancel,btnFee;
	private TextView dEdPass;
	private CWSpinner SrcAccSpn,DestAccSpn,oItemSpn;
    private EditText dEdDate,dEdMoney,dEdMoneyFee,dEdMark;
    private ArrayAdapter<String> adp_kind,adp_skind;
    private CWSpinnerAdapter adp_Acc,adp_Item;
    private static final int CALCVIEW_CODE = 121;
	/**
	 * Account data is held in parallel lists filled in one loop over acc_table, so a single
	 * spinner position indexes accstr, accIconId, accstr_simple, acc_id, accrate, acc_Money and
	 * acc_Rate alike.
	 */
	private List<String> accstr = new ArrayList<String>();
	private List<String> accIconId = new ArrayList<String>();
    private List<String> accstr_simple = new ArrayList<String>();
    private List<Integer> acc_id = new ArrayList<Integer>();
    private List<Float> accrate = new ArrayList<Float>();
    private List<Float> acc_Money = new ArrayList<Float>();
    private List<String> acc_Rate = new ArrayList<String>();
    /**
     * Index 0 of itemstr and item_id is always the "new item" placeholder with id -1; real items
     * start at index 1.
     */
    private List<String> itemstr = new ArrayList<String>();
    private List<Integer> item_id = new ArrayList<Integer>();
    private List<String> kindstr = new ArrayList<String>();
    private List<Integer> kind_id = new ArrayList<Integer>();
    private List<String> kindsstr = new ArrayList<String>();
    private List<Integer> kinds_id = new ArrayList<Integer>();
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private SharedPreferences sp;
	Intent intent;
    /**
     * Converted amount for the destination account; it is set before the confirmation dialog and
     * reused for the incoming row and the destination balance.
     */
    private String destMoney;	
    /**
     * Position of the fee kind whose subkinds are loaded; -1 until the fee dialog first opens, so
     * any first selection counts as a change.
     */
    private int LastPos = -1;
    /**
     * Date text passed in through the "exdate" extra; it replaces the default date only when it is
     * non-empty.
     */
    private String exdate = "";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    		
        main.setLang(TransView.this, main.keyLang);
        setContentView(R.layout.transview);
        this.setTitle(getResources().getString(R.string.tran_title));

        sp = PreferenceManager.getDefaultSharedPreferences(TransView.this);
        intent = getIntent();
        
        //_____________________Alert____________
        if(main.keyAlert7 == false){
        	// The hint is shown once: the flag is stored in preferences and in main.keyAlert7, so
        	// later opens skip this block.
        	main.mMakeTextToast(TransView.this, getResources().getString(R.string.tran_hint), true);
			//________keyAlert7________
			SharedPreferences.Editor PE = sp.edit();
			PE.putBoolean("keyAlert7", true);
			PE.commit();
			main.keyAlert7=true;
		}
        
        
        //-----------------------------------------------
        MDB = new DBHelper(this);
        SQLiteDatabase adb = MDB.DB();
        // Rows come sorted by accsort descending; column 0 is read as the id, 1 as the name, 2 as
        // the rate (both as text and as float), 4 as the balance and 6 as the icon name.
        MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc",null);
        if (MCur_Acc.moveToFirst()){
           do{
        	   String RateStr = "";
        	   // With main.keyRate set, a row named "Cash" with rate text "30" gets the label
        	   // "Cash(30:1),  " followed by the sign and the balance; without it the rate part is
        	   // empty.
        	   if(main.keyRate) RateStr = "(" +  MCur_Acc.getString(2) + ":1" + ")" + ","; 
        	   accstr.add(MCur_Acc.getString(1)+ RateStr + "  " + main.keySign + main.float2Str("", MCur_Acc.getFloat(4)));
        	   accstr_simple.add(MCur_Acc.getString(1));
        	   acc_id.add(MCur_Acc.getInt(0));
        	   acc_Money.add(MCur_Acc.getFloat(4));
        	   acc_Rate.add(MCur_Acc.getString(2));
        	   accrate.add(MCur_Acc.getFloat(2));
        	   
        	   // An empty icon name or "0" falls back to "m1" so every account still has an icon
        	   // to resolve.
        	   if(Utils.IsNullOrEmpty(MCur_Acc.getString(6)) || MCur_Acc.getString(6).equalsIgnoreCase("0")){
        		   accIconId.add("m1");
        	   }else{
				   accIconId.add(MCur_Acc.getString(6));
			   }        	 
           }while(MCur_Acc.moveToNext());			
        }
        MCur_Acc.close();
        adb.close();
        
        // Placeholder entry added first so that item_id stays one ahead of the spinner positions.
        itemstr.add(getResources().getString(R.string.in_new_item));
        item_id.add(-1);
        MCur_Item = MDB.DB().rawQuery("select * from item_table order by rev1 desc",null);
        if (MCur_Item.moveToFirst()){
            do{
         	   itemstr.add(MCur_Item.getString(1));
         	   item_id.add(MCur_Item.getInt(0));
            }while(MCur_Item.moveToNext());			
        }
        MCur_Item.close();
        
        SrcAccSpn = (CWSpinner) findViewById(R.id.tSource);
        DestAccSpn = (CWSpinner) findViewById(R.id.tDest);
        oItemSpn = (CWSpinner) findViewById(R.id.tItem);

        SrcAccSpn.setShowAdd(false);
        DestAccSpn.setShowAdd(false);
        SrcAccSpn.setTitleText(getString(R.string.tran_dlg_src), "");
        DestAccSpn.setTitleText(getString(R.string.tran_dlg_dest), "");
        oItemSpn.setTitleText(getString(R.string.out_in_dlg_title4), getString(R.string.out_in_dlg_add4));

        List<String> itemTitles = new ArrayList<String>();
        List<Integer> itemIcons = new ArrayList<Integer>();
        // Starts at 1 to skip the placeholder, so spinner position p matches item_id index p + 1.
        for(int i=1;i<itemstr.size();i++){
            itemTitles.add(itemstr.get(i));
            itemIcons.add(Utils.getResourceIdFromString(TransView.this, "item"));
        }

        adp_Item = new CWSpinnerAdapter(this, itemTitles, itemIcons);
        oItemSpn.setAdapter(adp_Item);
        oItemSpn.setOnItemSelectedListener(OnItemSpnClick);

        List<String> accTitles = new ArrayList<String>();
        List<Integer> accIcons = new ArrayList<Integer>();

        for(String account : accIconId){
            accIcons.add(Utils.getResourceIdFromString(TransView.this, account));
        }

        for(int i=0;i<accstr.size();i++){
            accTitles.add(accstr.get(i));
        }

          
        // Source and destination spinners share one adapter, so both use the same positions into
        // the account lists.
        adp_Acc = new CWSpinnerAdapter(this, accTitles, accIcons);
        SrcAccSpn.setAdapter(adp_Acc);
        DestAccSpn.setAdapter(adp_Acc);
        SrcAccSpn.setOnItemSelectedListener(OnAccSpnClick);
        DestAccSpn.setOnItemSelectedListener(OnAccSpnClick);

        //_____________________________
        final Calendar c = Calendar.getInstance();
		// Date fields start at the current day and are later updated by the date picker, which
		// reopens at the last chosen date.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		
        //___________________________________
		dEdDate = (EditText)findViewById(R.id.tDate);
		// Calendar months are zero-based, hence the + 1; March 5 becomes year + "/03/05" once
		// main.format pads the parts.
		dEdDate.setText(mYear+ "/" + main.format(mMonth + 1) + "/" +main.format(mDay));
		dEdDate.setOnClickListener(OnDPClick);
		
		dEdMoney = (EditText) findViewById(R.id.tMoney);
		dEdMoney.setOnClickListener(OnEDMClick);
		
		dEdMoneyFee = (EditText) findViewById(R.id.tMoneyFee);
		dEdMoneyFee.setOnClickListener(OnEDMClick);
		
		btnOK = (Button) findViewById(R.id.btnSave_trans);
		btnCancel = (Button) findViewById(R.id.btnCancel_trans);
		btnFee = (Button) findViewById(R.id.btnFee_trans);
		btnOK.setOnClickListener(OnBtnClick);
		btnCancel.setOnClickListener(OnBtnClick);
		btnFee.setOnClickListener(OnBtnClick);
		
		//_____備註參數_____
		dEdMark = (EditText) findViewById(R.id.tRemark);
		dEdMark.setText(getResources().getString(R.string.tran_memo));

        //_______________________________________________________若有外部參數傳入,進入後設為外部參數的值
        if(intent.getExtras()!=null){
	        // The extra overrides only the visible text; mYear, mMonth and mDay stay at today, so
	        // the picker still opens on the current date.
	        exdate = intent.getExtras().getString("exdate");

			if((exdate!=null)){
				if(exdate.equalsIgnoreCase("") == false){
					dEdDate.setText(exdate);					
				}
			}
        }
        
      //-----------------------------------------------
        CustomSkin();
        //-----------------------------------------------		
    }
    
	//表示有硬按鍵被按下...
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back ends this screen and the app through main.exit and clears MainMenu.pwdchk; other
    	// keys go to the default handler.
    	boolean result = false;
        //當按住返回鍵時
    	if( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() >= 0) ){
        	MainMenu.pwdchk = false;
			finish();
    		main.exit();
    	}else{
            result = super.onKeyDown(keyCode, event);
    	}
        return result;
    }
    
    @Override
	protected void onActivityResult(final int requestCode, int resultCode,final Intent data) 
	{		
    	//____是否選擇輸入<金額>的回傳值
		if(requestCode == CALCVIEW_CODE && resultCode == RESULT_OK) 
		{
			// The calculator sends its result in the "Number" extra; this request code fills the
			// amount field.
			final String inputMoney = data.getExtras().getString("Number");
			dEdMoney.setText(inputMoney);			
		}
		//____是否選擇輸入<手續費>的回傳值
		if(requestCode == 122 && resultCode == RESULT_OK) 
		{
			// Results with request code 122 fill the fee field instead, using the same "Number"
			// extra.
			final String inputMoney = data.getExtras().getString("Number");
			dEdMoneyFee.setText(inputMoney);			
		}				
	}	    

    //強制轉換成兩位數的方法
	private String format(int x)
	{
		// Pads a single digit to two characters: 7 gives "07", 12 stays "12".
		String s = "" + x;
		if (s.length() == 1) s = "0" + s;
		return s;
	}
		
    //=============
    private View.OnClickListener OnBtnClick = new View.OnClickListener(){
        public void onClick(View v){
			//震動
			if(main.keyVib == true)
			{
				// Haptic feedback runs for every button when main.keyVib is on, before the button
				// is identified.
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
			
            if(v==btnFee){
                LayoutInflater factory = LayoutInflater.from(TransView.this);
                final View textEntryView = factory.inflate(R.layout.kindselect, null);
                // Kind lists are rebuilt from kind_table each time the fee dialog opens, so newly
                // added kinds appear.
                kindstr.clear();
                kind_id.clear();
                MCur_Kind = MDB.select("kind_table");
                if (MCur_Kind.moveToFirst()){
                   do{
                 	  kindstr.add(MCur_Kind.getString(1));
                 	  kind_id.add(MCur_Kind.getInt(0));
                   }while(MCur_Kind.moveToNext());			
                }
                MCur_Kind.close();
                aKindSmallSpn = (Spinner) textEntryView.findViewById(R.id.k_kinds);
                aKindSpn = (Spinner) textEntryView.findViewById(R.id.k_kind);
                adp_kind = new ArrayAdapter<String>(TransView.this, android.R.layout.simple_spinner_item, kindstr.toArray(new String[kindstr.size()]));
                adp_kind.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                aKindSpn.setAdapter(adp_kind);
                aKindSpn.setOnItemSelectedListener(OnKindSpnClick);
                // LastPos is set to the stored fee kind before selecting it, so OnKindSpnClick
                // sees no change and does not rebuild the subkind list and drop the stored subkind
                // choice below.
                LastPos = main.getPosByID(kind_id, main.keyFeeKind);
                aKindSpn.setSelection(main.getPosByID(kind_id, main.keyFeeKind));
                kindsstr.clear();
                kinds_id.clear();
                // Subkinds are matched on column 1 of kinds_table.
                int nowKindId = kind_id.get(aKindSpn.getSelectedItemPosition());
                // Column 0 is the subkind id and column 2 its name; only rows whose parent matches
                // the selected kind are kept.
                MCur_Kinds = MDB.select("kinds_table");
                if (MCur_Kinds.moveToFirst()){
                   do{
                 	  if(nowKindId==MCur_Kinds.getInt(1)){
                 		  kindsstr.add(MCur_Kinds.getString(2));
                 		  kinds_id.add(MCur_Kinds.getInt(0));
                 	  }
                   }while(MCur_Kinds.moveToNext());			
                }
                MCur_Kinds.close();
                adp_skind = new ArrayAdapter<String>(TransView.this, android.R.layout.simple_spinner_item, kindsstr.toArray(new String[kindsstr.size()]));
                adp_skind.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                aKindSmallSpn.setAdapter(adp_skind);
                // Restores the saved fee subkind inside the list just built for the saved fee
                // kind.
                aKindSmallSpn.setSelection(main.getPosByID(kinds_id, main.keyFeeSKind));
                new AlertDialog.Builder(TransView.this)
                .setTitle(getResources().getString(R.string.tran_fee))
                .setView(textEntryView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        // Choices are written both to main's fields and to preferences, so later
                        // fee rows in this session and later sessions use them.
                        main.keyFeeKind=kind_id.get(aKindSpn.getSelectedItemPosition());
                        // A kind without subkinds leaves no selection; its fee rows get subkind 0.
                        main.keyFeeSKind=aKindSmallSpn.getSelectedItemPosition() < 0 ? 0 : kinds_id.get(aKindSmallSpn.getSelectedItemPosition());
                         //_____先存入設定檔_____
            			SharedPreferences.Editor PE = sp.edit();
            			PE.putInt("keyFeeKind",main.keyFeeKind);
            			PE.putInt("keyFeeSKind",main.keyFeeSKind);
            			PE.commit();             		
                	}
                })                
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){	
                	}
                })
                .show();
            }        	
        	if(v==btnOK){
        		try {	        		
	        		// Source and destination share one adapter, so equal positions mean the same
	        		// account; the transfer is refused with a toast.
	        		if(SrcAccSpn.getSelectedItemPosition() == DestAccSpn.getSelectedItemPosition())
	        		{
						main.mMakeTextToast(TransView.this, getResources().getString(R.string.tran_alert), true);
						return;
	        		}
	        		//_____防呆 判斷金額是否為0
					if(main.parseFloat(dEdMoney.getText().toString()) == 0)
					{
						main.mMakeTextToast(TransView.this, getResources().getString(R.string.tran_zero), true);
						return;
					}
	        		// Rates are read by spinner position from the list filled in onCreate.
	        		float rate1 = accrate.get(SrcAccSpn.getSelectedItemPosition());
	        		float rate2 = accrate.get(DestAccSpn.getSelectedItemPosition());
	        		float rate = rate1/rate2;
					// Amount times source rate over destination rate: 100 from a rate-30 account
					// to a rate-1 account gives 100 × 30 / 1 = 3000.
					destMoney = main.float2Str("",main.parseFloat(dEdMoney.getText().toString()) * rate);	 
					new AlertDialog.Builder(TransView.this)
					.setTitle(getResources().getString(R.string.tran_m1))
					.setMessage(getResources().getString(R.string.tran_m2) + accstr_simple.get(SrcAccSpn.getSelectedItemPosition()) + "\n" + getResources().getString(R.string.tran_m3) + main.float2Str("",accrate.get(SrcAccSpn.getSelectedItemPosition())) + ":1" + "\n"
							+ getResources().getString(R.string.tran_m4) + dEdMoney.getText().toString() + "\n"
							+ getResources().getString(R.string.tran_m5) + dEdMoneyFee.getText().toString() + "\n"					
							+ "---------------------------"+"\n"
							+ getResources().getString(R.string.tran_m6) + accstr_simple.get(DestAccSpn.getSelectedItemPosition()) + "\n" + getResources().getString(R.string.tran_m7) + main.float2Str("",accrate.get(DestAccSpn.getSelectedItemPosition())) + ":1" + "\n"
							+ getResources().getString(R.string.tran_m8) + destMoney
							)
					.setPositiveButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							String inputMoney = dEdMoney.getText().toString();
		                    	String inputMoneyFee = dEdMoneyFee.getText().toString();
		                    	String inputDate = dEdDate.getText().toString();
		                    	String inputKind = "0";
		                    	String inputKinds = "0";
		                    	// Account ids are looked up by spinner position; the parallel
		                    	// lists keep position and id in step.
		                    	String inputAccount = Integer.toString(acc_id.get(SrcAccSpn.getSelectedItemPosition()));
		                    	String inputAccount2 = Integer.toString(acc_id.get(DestAccSpn.getSelectedItemPosition()));
		                    	String inputRemark = dEdMark.getText().toString();
		                    	// Adds 1 to skip the placeholder at index 0: spinner position 0
		                    	// maps to item_id index 1, the first real item.
		                    	String inputItem = Integer.toString(item_id.get(oItemSpn.getSelectedItemPosition() + 1));
		                    	String inputPhoto = "";
		                    	String inputInvoice = "";
		                    	String inputGPS = "";
		                    	String inputTrans = "1";
		                    	String inputFee = "2";
		                    	String inputRate1 = acc_Rate.get(SrcAccSpn.getSelectedItemPosition());
		                    	String inputRate2 = acc_Rate.get(DestAccSpn.getSelectedItemPosition());
		                    	// Writes the outgoing row for the source account first, with kind
		                    	// and subkind "0" and "1" in the marker slot, then the optional
		                    	// fee row, then the incoming row.
		                    	MDB.insertOut(inputMoney, inputDate, inputKind,inputKinds,inputAccount, inputRemark, inputItem, main.getDate(1), inputPhoto,inputInvoice,inputGPS,"",inputTrans,inputRate1);
		                    	// The fee row is written only for a non-zero fee; it charges the
		                    	// source account, uses the saved fee kind and subkind, prefixes
		                    	// the remark and passes "2" in the marker slot.
		                    	if(main.parseFloat(inputMoneyFee) != 0){
		                    		MDB.insertOut(inputMoneyFee, inputDate, Integer.toString(main.keyFeeKind),Integer.toString(main.keyFeeSKind), inputAccount, "[" + getString(R.string.msg_fee) + "]"+ inputRemark, inputItem, main.getDate(1), inputPhoto,inputInvoice,inputGPS,"",inputFee,inputRate1);	
		                    	}
		                    	// The incoming row gets the converted destMoney and the
		                    	// destination rate, not the typed amount.
		                    	MDB.insertIn(destMoney, inputDate, inputKind,inputKinds,inputAccount2, inputRemark, inputItem, main.getDate(1), inputPhoto,inputInvoice,inputGPS,"",inputTrans,inputRate2);
		                    	// 更新帳戶餘額
		                    	float totalMoney = acc_Money.get(SrcAccSpn.getSelectedItemPosition()) - main.parseFloat(dEdMoney.getText().toString()) - main.parseFloat(dEdMoneyFee.getText().toString());
		           				MDB.update("acc_table", acc_id.get(SrcAccSpn.getSelectedItemPosition()), "accMoney",Float.toString(totalMoney));
		           				totalMoney = acc_Money.get(DestAccSpn.getSelectedItemPosition()) + main.parseFloat(destMoney);	
		           				MDB.update("acc_table", acc_id.get(DestAccSpn.getSelectedItemPosition()), "accMoney",Float.toString(totalMoney));		                    	
		                    	
		                    	main.mMakeTextToast(TransView.this, getResources().getString(R.string.tran_finish), false);
		                    	// Current time in milliseconds, read from a GMT calendar, is
		                    	// stored under keyLastTrack after each save.
		                    	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		                    	Date date = calendar.getTime();
		                    	long nowTime = date.getTime();
		                    	
		                    	SharedPreferences sp = PreferenceManager
		                                .getDefaultSharedPreferences(TransView.this);
		                    	
		                    	// keyOutRing holds the URI of a chosen sound and keyOutDef decides
		                    	// whether it replaces the default ring1 sound.
		                    	String title = sp.getString("keyOutRing","");
		                    	boolean defsound=sp.getBoolean("keyOutDef", false);
		                    	
		                   		//Track後,紀錄最後時間
		                    	SharedPreferences.Editor PE = sp.edit();
			        			PE.putLong("keyLastTrack",nowTime);
			        			PE.commit();	
			        			//-----播放預設音頻-----
		                   		if(defsound == false) {
		                   			try	{
		                   				main.playSound(TransView.this, R.raw.ring1,Uri.parse(""));
		                   			} catch (Exception e) {
		                   			}
		                   		}
		
		                   		else {
		                   			try	{
		                   				main.playSound(TransView.this, -1, Uri.parse(title));	           				
		                   			} catch (Exception e) {
		                   			}
		                   		}		          		
								// Returns the launching intent with RESULT_OK so the caller knows
								// a transfer was saved.
								setResult(RESULT_OK, intent);
								finish();		                    	
						}
					})
					 .setNegativeButton("Cancel",
						      new DialogInterface.OnClickListener(){
						         public void onClick(DialogInterface dialog, int which){
						        	 
		                  }
					 }).show();
				} catch (Exception e) {
				}
        		v.setVisibility(View.VISIBLE);
        	}else if(v==btnCancel){
        		// Cancel returns RESULT_CANCELED and writes nothing.
        		setResult(RESULT_CANCELED, intent);
        		finish();
        	}     	
        }   	
    };	
	//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	//	<【輸入金額】之點選監聽事件>                                                           				 
	//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	private View.OnClickListener OnEDMClick = new View.OnClickListener(){
		public void onClick(View v){
			//震動
			if(main.keyVib == true)
			{
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
			
			//____選擇輸入<金額>時,進入下一層計算機介面
			if(v==dEdMoney){				
		    	// Both fields send kind "1" and their current text as "input", so the calculator
		    	// starts from the value already typed.
		    	Intent intent = new Intent();
		        intent.setClass(TransView.this, CalcView.class);
		        
		        //____在進入計算機類別前，將現在輸入框值帶過去給計算機當輸入值_把目前輸入值放入外部參數
                Bundle bundle = new Bundle();
                
                //---區分是不是輸入金額-----
                bundle.putString("kind", "1");
               
              
                //___目前輸入值(這邊收入、支出都一樣，轉換則是轉換出的輸入值)
                bundle.putString("input", dEdMoney.getText().toString());
                                
                // The intent is kept in main.calcintent and the field passed to main.setCalc; the
                // result returns through onActivityResult.
                intent.putExtras(bundle);
                
                //___將intent暫存---
                main.calcintent = intent;
                         
		        //						設定計算機是要設定什麼,this本身類別,設定的輸入框
		        main.setCalc(TransView.this, (EditText) v);
			}// end of v
			
			
			
			//____選擇輸入<手續費>時,進入下一層計算機介面
			if(v==dEdMoneyFee){				
		    	// Same calculator flow as the amount field, but it passes the fee text.
		    	Intent intent = new Intent();
		        intent.setClass(TransView.this, CalcView.class);
		        
		        //____在進入計算機類別前，將現在輸入框值帶過去給計算機當輸入值_把目前輸入值放入外部參數
                Bundle bundle = new Bundle();
                
                //---區分是不是輸入金額-----
                bundle.putString("kind", "1");
               
              
                //___目前輸入值(這邊收入、支出都一樣，轉換則是轉換出的輸入值)
                bundle.putString("input", dEdMoneyFee.getText().toString());
                                
                intent.putExtras(bundle);
                
                //___將intent暫存---
                main.calcintent = intent;
                         
		        
		        
		        //						設定計算機是要設定什麼,this本身類別,設定的輸入框
		        main.setCalc(TransView.this, (EditText) v);
			}		
		}
				
	};


    //__________________
    private View.OnClickListener OnDPClick = new View.OnClickListener(){
        public void onClick(View v){
        	// The picker opens at the stored date, and a chosen date updates both those fields and
        	// the text in yyyy/MM/dd form.
        	new DatePickerDialog(TransView.this,new DatePickerDialog.OnDateSetListener(){
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
                	mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    dEdDate.setText(year + "/" + main.format(monthOfYear + 1) + "/" + main.format(dayOfMonth));
                }
        	},mYear,mMonth,mDay).show();
        }
    };
        
    /**
     * Account picks need no immediate action; positions are only read when saving.
     */
    private AdapterView.OnItemSelectedListener OnAccSpnClick = new AdapterView.OnItemSelectedListener(){
        public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3){
        }
        public void onNothingSelected(AdapterView<?> arg0){
        }
    };

    private AdapterView.OnItemSelectedListener OnItemSpnClick = new AdapterView.OnItemSelectedListener(){
        public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3){
            // Only a reported position of -1 opens the new-item dialog; every real item position
            // is ignored here.
            if(arg2==-1){
                //震動
                if(main.keyVib == true){
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(main.vibrate);
                }
                factory = LayoutInflater.from(TransView.this);
                textEntryView = factory.inflate(R.layout.datainput, null);
                final EditText inputtxt=(EditText) textEntryView.findViewById(R.id.input);
                new AlertDialog.Builder(TransView.this)
                        .setTitle(getString(R.string.in_new_item))
                        .setView(textEntryView)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                                // Empty input adds nothing, shows a warning and restores the
                                // earlier selection.
                                if(!Utils.IsNullOrEmpty(inputtxt.getText().toString())){
                                    int count = 0;
                                    // After insert the item lists are reloaded in the same order
                                    // as onCreate, rebuilding the placeholder first so position p
                                    // + 1 still maps to item_id.
                                    MDB.insertItem(inputtxt.getText().toString());
                                    MCur_Item = MDB.DB().rawQuery("select * from item_table order by rev1 desc",null);
                                    itemstr.clear();
                                    item_id.clear();
                                    itemstr.add(getResources().getString(R.string.in_new_item));
                                    item_id.add(-1);
                                    if (MCur_Item.moveToFirst()){
                                        do{
                                            itemstr.add(MCur_Item.getString(1));
                                            item_id.add(MCur_Item.getInt(0));
                                            count++;
                                        }while(MCur_Item.moveToNext());
                                    }
                                    MCur_Item.close();

                                    List<String> itemTitles = new ArrayList<String>();
                                    List<Integer> itemIcons = new ArrayList<Integer>();
                                    for(int i=1;i<itemstr.size();i++){
                                        itemTitles.add(itemstr.get(i));
                                        itemIcons.add(Utils.getResourceIdFromString(TransView.this, "item"));
                                    }

                                    adp_Item = new CWSpinnerAdapter(TransView.this, itemTitles, itemIcons);
                                    oItemSpn.setAdapter(adp_Item);
                                    // count is the number of items read, so count − 1 is the last
                                    // title; with 3 items position 2 is selected.
                                    oItemSpn.setSelection(count - 1);
                                }else{
                                    DialogUtilis.showDialogMsg(TransView.this,getString(R.string.alert_title),getString(R.string.msg_addnull));
                                    // Restores the selection in place before the dialog opened, as
                                    // Cancel does below.
                                    oItemSpn.setLastSelectedItemPosition();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                                oItemSpn.setLastSelectedItemPosition();
                            }
                        })
                        .show();
            }
        }
        public void onNothingSelected(AdapterView<?> arg0){
        }
    };
  //--------------------
    private AdapterView.OnItemSelectedListener OnKindSpnClick = new AdapterView.OnItemSelectedListener(){

        public void onItemSelected(AdapterView<?> arg0, View arg1,
        		int arg2, long arg3) {
        	// Rebuilds subkinds only when the kind position differs from LastPos, which also skips
        	// the first callback after the fee dialog restores its saved kind.
        	if(aKindSpn.getSelectedItemPosition() != LastPos){
	        	//震動
				if(main.keyVib == true)
				{
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);
				}
				kindsstr.clear();
	            kinds_id.clear();
	            int nowKindId = kind_id.get(aKindSpn.getSelectedItemPosition());
	            // The subkind spinner's listener is cleared before its adapter is replaced.
	            aKindSmallSpn.setOnItemSelectedListener(null);
	            MCur_Kinds = MDB.select("kinds_table");
	            if (MCur_Kinds.moveToFirst()){
	               do{
	             	  if(nowKindId==MCur_Kinds.getInt(1)){
	             		  kindsstr.add(MCur_Kinds.getString(2));
	             		  kinds_id.add(MCur_Kinds.getInt(0));
	             	  }
	               }while(MCur_Kinds.moveToNext());			
	            }
	            MCur_Kinds.close();
	            adp_skind = new ArrayAdapter<String>(TransView.this, android.R.layout.simple_spinner_item, kindsstr.toArray(new String[kindsstr.size()]));
	            adp_skind.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            aKindSmallSpn.setAdapter(adp_skind);
	            // Records the new position so a repeat callback for the same kind does not rebuild
	            // the list again.
	            LastPos = arg2 ;
        	}
        };
        public void onNothingSelected(AdapterView<?> arg0) {
		}
      };  
     //===== Labes顯示現在的Skin
		   private void CustomSkin()
			{			
				// Applies the current skin backgrounds and button colors from main.getBG; it runs
				// at the end of onCreate because btnOK and btnFee must already be found.
				RelativeLayout listHeader = (RelativeLayout) findViewById(R.id.listHeader);
				listHeader.setBackgroundResource(main.getBG(main.EBgMode.HeaderBG));
				
				LinearLayout bg_transview = (LinearLayout) findViewById(R.id.bg_transview);
				bg_transview.setBackgroundResource(main.getBG(main.EBgMode.BG));
				
				RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
				bottom.setBackgroundResource(main.getBG(main.EBgMode.BottomBtnBG));
				
				TextView txt = (TextView) findViewById(R.id.btnCancel_trans);
				txt.setTextColor(getResources().getColorStateList(main.getBG(main.EBgMode.BtnBackColor)));			

				btnOK.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
				btnFee.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
			}	    
}
