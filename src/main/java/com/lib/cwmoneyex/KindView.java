/*
 * Lists the sub-kinds stored under one parent kind, which the launching intent names, and lets the
 * user rename, add, delete and reorder them. The type extra picks the tables: 1 uses kinds_table
 * and kind_table, and any other value uses in_kinds_table and in_kind_table. The same extra picks
 * which record type getOut totals over the startDate to endDate range. onCreate loads account
 * rates and parent-kind data into parallel lists, fills the preList lists from the database,
 * renumbers sort values and builds a PreAdapter that draws rows from those lists. Dialog,
 * context-menu and drag listeners write changes to the database, then either edit the lists in
 * place or rerun onCreate to reload everything.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.cwmoneyex.main.EBgMode;

import valneria.lib.DBHelper;
import valneria.lib.DialogUtilis;
import valneria.lib.Keys.EEditMode;
import valneria.lib.Keys.ESortMode;
import valneria.lib.Utils;
import valneria.view.DragListener;
import valneria.view.DragNDropListView;
import valneria.view.DropListener;
import valneria.view.RemoveListener;

import java.util.ArrayList;
import java.util.List;

public class KindView extends Activity {
   public DBHelper MDB;
   /**
    * MCur is reused by every sub-kind query in this class, while MCur_Acc and MCur_Kind are read
    * once in onCreate and closed right after.
    */
   public Cursor MCur,MCur_Acc,MCur_Pre,MCur_Kind;
   private ListView preListView;
   public PreAdapter prelistadp;
   Bundle savebundle;
   Intent intent;
   Bundle bundle;
   /**
    * preListID, preListTitle, preListKind, preListPic, preListOut and preListSort are parallel
    * lists: index i in each describes the same row, so every add, remove or clear must touch all
    * six, as removeitem and removeAll do.
    */
   private List<Integer> preListID = new ArrayList<Integer>();
    private List<String> preListTitle = new ArrayList<String>();
    private List<String> preListKind = new ArrayList<String>();
    private List<String> preListOut = new ArrayList<String>();
    private List<String> preListRate = new ArrayList<String>();
    private List<String> preListDate = new ArrayList<String>();
    private List<String> preListSort = new ArrayList<String>();
    private List<String> preListPic = new ArrayList<String>();
    /**
     * Row picked by the last tap, long press or info button, read later by dialogs and showMenu;
     * it stays -1 until then, and removeitem ignores -1.
     */
    private Integer nowitem = -1;
    /**
     * Replaced from the intent extra in onCreate; besides picking tables, getOut binds it to
     * rec_table.i_type.
     */
    private Integer type=1;
    private static final String TAG ="Pre";
    private static final int CALCVIEW_CODE=121;
    private final String TEXT_ENCODING="BIG5";
   String str,startDate,endDate;
   private String kind;
   /**
    * Parallel lists from acc_table columns 0, 1 and 2, which getOut uses to find the rate of a
    * record's account.
    */
   private List<Integer> acc_id = new ArrayList<Integer>();
   private List<String> accstr = new ArrayList<String>();
   private List<String> accrate = new ArrayList<String>();
   /**
    * Parallel lists from the parent kind table columns 0, 1 and 4, which give each row its parent
    * kind's name and picture.
    */
   private List<Integer> kind_id = new ArrayList<Integer>();
   private List<String> kindstr = new ArrayList<String>();
   private List<String> kindpic = new ArrayList<String>();

   private Button btnBack;
   private Button btnKind;
   private Button btnSKind;
   private Button btnEdit;
   private Button btnSort;

   
	/**
	 * Edit mode shows each row's info button and sort mode shows each row's drag handle; onCreate
	 * does not reset either field, so both survive a reload started by onDrop.
	 */
	private EEditMode mEditMode=EEditMode.Normal;
	private ESortMode mSortMode=ESortMode.Normal;   
   private final AdapterView.OnItemClickListener onPreItemClick =
    	new AdapterView.OnItemClickListener() {
            // Opens a dialog prefilled with the row's title; OK writes the text to kindstext of
            // that row's id in the table chosen by type and updates preListTitle in place, so no
            // reload is needed.
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(main.keyVib){
             	   Vibrator vibrator =(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
         	      vibrator.vibrate(main.vibrate);	
                }
                nowitem=arg2;
                LayoutInflater factoryE = LayoutInflater.from(KindView.this);
                final View textEntryView = factoryE.inflate(R.layout.datainput, null);
                   final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input);
                   inputtxt.setText(preListTitle.get(nowitem));
                new AlertDialog.Builder(KindView.this)
            		.setTitle(getString(R.string.kind_edit))
            		.setView(textEntryView)
            		.setPositiveButton("OK", 
            				new 
            				android.content.DialogInterface.OnClickListener() {
            	              public void onClick(DialogInterface dialog, int whichButton) {
            	            	  if(type==1){
	            	              	  MDB.update("kinds_table", preListID.get(nowitem), "kindstext", inputtxt.getText().toString()); 		             	              	  
            	            	  }
            	            	  else{
	            	              	  MDB.update("in_kinds_table", preListID.get(nowitem), "kindstext", inputtxt.getText().toString());	             	              	 	
            	            	  }
    	              	  preListTitle.set(nowitem, inputtxt.getText().toString()); 	
            	              prelistadp.notifyDataSetChanged();
            	              }})
            	         .setNegativeButton("Cancel", new 
            	        		 DialogInterface.OnClickListener() {
            	        		      public void onClick(DialogInterface dialog, int whichButton) {
            	        		    	  
                   }}).show();                	
        }};
        
    private final AdapterView.OnItemLongClickListener onPreLongItemClick =
	    	new AdapterView.OnItemLongClickListener() {
	             // Returns false so the long press is not consumed and the context menu registered
	             // in onCreate still opens; it only records which row showMenu will act on.
	             public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
	            	 nowitem=arg2;
	                   return false;
	        }};
	       	        
        private final OnClickListener OnBackClick = new OnClickListener() {
    	      public void onClick(View v) {
        	         if(main.keyVib){
                      	   Vibrator vibrator =(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
                         	      vibrator.vibrate(main.vibrate);	
                         }
    	    	  setResult(RESULT_CANCELED, intent);
    	    	  finish();
    	      }
    	};
        
        /**
         * Adds a sub-kind under the current parent, then rebuilds the list from the database so
         * the new row appears in query order.
         */
        private final OnClickListener OnKindClick = new OnClickListener() {
    	      public void onClick(View v) {
        	         if(main.keyVib){
                      	   Vibrator vibrator =(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
                         	      vibrator.vibrate(main.vibrate);	
                         }
                LayoutInflater factoryE = LayoutInflater.from(KindView.this);
                final View textEntryView = factoryE.inflate(R.layout.datainput, null);
                   final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input);
                new AlertDialog.Builder(KindView.this)
            		.setTitle(getString(R.string.kind_addskind))
            		.setView(textEntryView)
            		.setPositiveButton("OK", 
            				new 
            				android.content.DialogInterface.OnClickListener() {
            	              public void onClick(DialogInterface dialog, int whichButton) {
            	            	// Empty input only shows a message and inserts nothing.
            	            	if(Utils.IsNullOrEmpty(inputtxt.getText().toString())) DialogUtilis.showDialogMsg(KindView.this,getString(R.string.alert_title) , getString(R.string.msg_addnull));
            	            	  else {
                  	              if(type==1){
        	            	              	  // kind must be decimal text, since it is parsed here
        	            	              	  // and bound as the parent id in the queries.
        	            	              	  MDB.insertKinds(Integer.parseInt(kind),inputtxt.getText().toString());   
        		             	              
           	            	  }
                  	            else{
    		            	              	  MDB.insertKindsIn(Integer.parseInt(kind),inputtxt.getText().toString());   			 
                  	            }
                	              // Clears all six lists before the same query as onCreate refills
                	              // them; unlike onCreate, this path does not renumber sort
                	              // values.
                	              prelistadp.removeAll();
                  	              if(type==1){
    	            	              	  MCur = MDB.DB().rawQuery("select * from kinds_table where kindid=? order by kindid,sort desc" ,new String[] {kind});   		             	              
    	            	  }
    	            	  else{
    		            	              	  MCur = MDB.DB().rawQuery("select * from in_kinds_table where kindid=? order by kindid,sort desc" ,new String[] {kind});   			 
    	            	  }
                if(MCur.moveToFirst()){
    	    	 	        do{ 
    	    	 	       	preListID.add(MCur.getInt(0));
    	    	 	       	preListTitle.add(MCur.getString(2));
    	    	 	       	preListKind.add(main.getStrByID(kind_id, kindstr, MCur.getInt(1)));
    	    	 	       	preListPic.add(main.getStrByID(kind_id, kindpic, MCur.getInt(1)));
    	    	 	   	preListOut.add(getOut(MCur.getString(0),startDate,endDate));
    	    	 	   	preListSort.add(MCur.getString(6));
    	    	 	       }while(MCur.moveToNext()); 
                }
                MCur.close();                  	          	              
            	              prelistadp.notifyDataSetChanged();
            	              
            	    			             
            	              }}})
            	         .setNegativeButton("Cancel", new 
            	        		 DialogInterface.OnClickListener() {
            	        		      public void onClick(DialogInterface dialog, int whichButton) {
            	        		    	  
                   }}).show();
                }
    	};
                
            
        private final OnClickListener OnEditClick = new OnClickListener() {
    	      public void onClick(View v) {
       	      if(main.keyVib){
                	   Vibrator vibrator =(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
                  	      vibrator.vibrate(main.vibrate);	
                  }
                   // Toggles between the two modes and updates the label; notifyDataSetChanged
                   // then makes getView redraw the rows with the info buttons shown or hidden.
                   switch (mEditMode)
                   {
                      case Normal:
                         mEditMode =   EEditMode.Edit;
                         btnEdit.setText(getString(R.string.btn_edit_done));
                         break;
                      case Edit:
                         mEditMode = EEditMode.Normal;
                         btnEdit.setText(getString(R.string.btn_edit));
                         break;
                   }
                   
                   prelistadp.notifyDataSetChanged();
    	      }
    	};

        private final OnClickListener OnSortClick = new OnClickListener() {
      	      public void onClick(View v) {
     	             if(main.keyVib){
                      	   Vibrator vibrator =(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
                         	      vibrator.vibrate(main.vibrate);	
                         }
                      // Toggles sort mode the same way, so the rows redraw with their drag handles
                      // shown or hidden.
                      switch (mSortMode)
                      {
                         case Normal:
                            mSortMode =   ESortMode.Edit;
                            btnSort.setText(getString(R.string.btn_sort_done));
                            break;
                         case Edit:
                            mSortMode = ESortMode.Normal;
                            btnSort.setText(getString(R.string.btn_sort));
                            break;
                      }
                      
                      prelistadp.notifyDataSetChanged();
      	      }
      	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
  	   try{
  		// requestWindowFeature throws once content has been set, which is the case when onDrop
  		// calls onCreate again; the catch lets that reload go on.
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		}catch(Exception e){
  		e.printStackTrace();
  		}
  	main.setLang(this,main.keyLang);
		setContentView(R.layout.kindview);
      savebundle=savedInstanceState;
        
      intent = getIntent();
      bundle = getIntent().getExtras();
    // The extras must be present, and kind is the parent kind id as text.
    kind=bundle.getString("kind");
    startDate=bundle.getString("startDate");
    endDate=bundle.getString("endDate");
    type=bundle.getInt("type");
    TextView rangetxt = (TextView)findViewById(R.id.kind_queryRange);
    // The header shows the date range passed in by the caller, which also bounds the listed
    // totals from getOut.
    rangetxt.setText(getResources().getString(R.string.kind_range)+startDate + "~" + endDate);
    if(type==1)
    setTitle(getResources().getString(R.string.app_name) + "- " + getResources().getString(R.string.kind_ekind));
    else
    	 setTitle(getResources().getString(R.string.app_name) + "- " + getResources().getString(R.string.kind_ikind));
      MDB = new DBHelper(this);
      // Cleared because onCreate can run more than once on the same instance.
      accstr.clear();
	     acc_id.clear();
	     accrate.clear();
	 MCur_Acc = MDB.select("acc_table");
	    if(MCur_Acc.moveToFirst()){
	    	 do{
	    		  accstr.add(MCur_Acc.getString(1));
	    		  acc_id.add(MCur_Acc.getInt(0));
	    		  accrate.add(MCur_Acc.getString(2));
	    	      }while(MCur_Acc.moveToNext());	    	 
	     }
	    MCur_Acc.close();
	     // The parent kind table is chosen by type, like the sub-kind table.
	     if(type==1)
	     MCur_Kind = MDB.select("kind_table");
	      else	     MCur_Kind = MDB.select("in_kind_table");
		    if(MCur_Kind.moveToFirst()){
		    	 do{
		    		  kind_id.add(MCur_Kind.getInt(0));
		    		  kindstr.add(MCur_Kind.getString(1));
		    		  kindpic.add(MCur_Kind.getString(4));
		    	      }while(MCur_Kind.moveToNext());
		     }
		    MCur_Kind.close();
	     // Cleared so a rerun of onCreate does not append the rows a second time.
	     preListID.clear();
	     preListTitle.clear();
	     preListKind.clear();
	     preListPic.clear();
	     preListOut.clear();
	     preListSort.clear();
	     // Rows come out with the highest sort value first, which is the order the list shows.
	     if(type==1){
	         MCur = MDB.DB().rawQuery("select * from kinds_table where kindid=? order by kindid,sort desc" ,new String[] {kind});     
	     }
	     else{
	    	 MCur = MDB.DB().rawQuery("select * from in_kinds_table where kindid=? order by kindid,sort desc" ,new String[] {kind});
	     }
	     if(MCur.moveToFirst()){
	    	 do{ 
	    		 preListID.add(MCur.getInt(0));
	    		 preListTitle.add(MCur.getString(2));
	    		 preListKind.add(main.getStrByID(kind_id, kindstr, MCur.getInt(1)));
	    		 preListPic.add(main.getStrByID(kind_id, kindpic, MCur.getInt(1)));
	    		 // Each row gets its own total by a separate rec_table query in getOut.
	    		 preListOut.add(getOut(MCur.getString(0),startDate,endDate));
	    		 preListSort.add(MCur.getString(6));
	    	      }while(MCur.moveToNext());
	     }	     
			//-------------------- 重新編排排序值 ---------------//
			   int Order=10000;
		       // Renumbers sort in shown order from 9990 down in steps of 10 (rows 0, 1, 2 get
		       // 9990, 9980, 9970) and writes each value back. The gaps of 10 let onDrop place a
		       // row between two neighbours with +5; from row index 999 on, the values reach zero
		       // and then go negative.
		       for (int i=0; i < preListID.size(); i++)
		       {
		          Order -= 10;		        
		          preListSort.set(i, Integer.toString(Order));
		          if(type==1){
		        	  MDB.update("kinds_table", preListID.get(i), "sort", Integer.toString(Order));
		          }
		          else{
		        	  MDB.update("in_kinds_table", preListID.get(i), "sort", Integer.toString(Order));
		          }
		       }
		      //-------------------- 重新編排排序值 End-------------//
		   MCur.close();
         MDB.close();
      prelistadp = new PreAdapter(KindView.this);
   preListView = (ListView) findViewById(R.id.prelist_kind);
   preListView.setAdapter(prelistadp);
   preListView.setOnItemClickListener(onPreItemClick);
   preListView.setOnItemLongClickListener(onPreLongItemClick);
   // Drag and drop is wired only when main.keySort is set and the layout's list is a
   // DragNDropListView.
   if(main.keySort && preListView instanceof DragNDropListView)
	{
		((DragNDropListView) preListView).setDropListener(mDropListener);
		((DragNDropListView) preListView).setRemoveListener(mRemoveListener);
		((DragNDropListView) preListView).setDragListener(mDragListener);
	}   
			// Enables the long-press context menu whose single entry deletes a row.
			registerForContextMenu(preListView);
   btnBack = (Button)findViewById(R.id.mBtnBack_kind);
   btnBack.setOnClickListener(OnBackClick);
   btnKind = (Button)findViewById(R.id.mBtnKind_kind);
	   btnKind.setOnClickListener(OnKindClick);
   btnEdit = (Button)findViewById(R.id.mBtnEdit);
   btnEdit.setOnClickListener(OnEditClick);
   // Restores the label for the current edit mode, which matters when onCreate reruns with edit
   // mode on.
   if(mEditMode==EEditMode.Edit) btnEdit.setText(getString(R.string.btn_edit_done));
btnSort = (Button)findViewById(R.id.mBtnSort);
   btnSort.setOnClickListener(OnSortClick);
	                // Leaves the mode unchanged and only sets the label that matches it, for the
	                // same rerun case.
	                switch (mSortMode)
	                   {
	                      case Normal:
	                         mSortMode =   ESortMode.Normal;
	                         btnSort.setText(getString(R.string.btn_sort));
	                         break;
	                      case Edit:
	                         mSortMode = ESortMode.Edit;
	                         btnSort.setText(getString(R.string.btn_sort_done));
	                         break;
	                   }   
   // Runs last because it sets colours on buttons that are looked up just above.
   CustomSkin();
   }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
       // The item id is passed through to showMenu, where id 0 means delete.
       showMenu(item.getItemId());
       return super.onContextItemSelected(item);
    }
   
   @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view,
             ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(contextMenu, view, menuInfo);
       // Registered with id 0, the value showMenu treats as delete.
       contextMenu.add(0, 0, 0, getResources().getString(R.string.kind_delete2));
    }
  /**
   * Sums rec_table amounts for one sub-kind id between two dates, each amount times its account's
   * rate, and returns the formatted sum. For example, records of 100 on an account with rate 30
   * and 50 on an account with rate 0 give 100*30 + 50*1 = 3050.
   */
  private String getOut(String ChkID,String fDate,String tDate){
	     float day_out=0;      
	     float day_in=0;
	     String res="";
	     SQLiteDatabase db = MDB.DB();
	     // Dates are bound as text, so the range test is a text comparison of i_date.
	     Cursor c = db.rawQuery("select  i_type,i_money,i_account  FROM rec_table WHERE i_type=? and i_kinds=? and i_date>=? and i_date <=?"
	                  , new String[] {Integer.toString(type),ChkID,fDate,tDate}); 
	     if(c.moveToFirst()){
	       do{
	    	   float rate=main.parseFloat(main.getStrByID(acc_id, accrate, c.getInt(2)));
	    	   // A rate of 0 is treated as 1 so that such records still count at face value.
	    	   if(rate==0) rate=1;
	        // The query already limits i_type to type, so only the branch matching type adds
	        // anything.
	        if (c.getInt(0)==1) day_out+=c.getFloat(1)*rate;            
	        if (c.getInt(0)==2) day_in+=c.getFloat(1)*rate;            
	       }while(c.moveToNext());
	     }
	     c.close();
	     if(type==1)
	     res = main.float2Str("", day_out);
	    else res = main.float2Str("", day_in);
	     // The database is closed after every call, including the calls made once per row while
	     // the list is loaded.
	     db.close();
	     return res;
	  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	  }
	 
    	/**
    	 * Closes the helper when the activity object is collected.
    	 */
    	@Override
    	 protected void finalize(){
    		MDB.close();
    	}

  /**
   * Handles menu choice 0, the delete entry from both the context menu and the info-button dialog;
   * other values do nothing.
   */
  private void showMenu(int item){
   	 if (item == 0){
		      // Deletion is refused while this sub-kind has a nonzero total. Records of all dates
		      // count toward that total, not only those in the shown range.
		      if(Float.parseFloat(getOut(Integer.toString(preListID.get(nowitem)),"0000/01/01","9999/12/31"))!=0)   
		      {
	    	 	Toast.makeText(this, "錯誤!此子分類已經被使用,無法刪除!", Toast.LENGTH_SHORT).show();
		      }
		      else{
		    	  // The row is deleted from the table chosen by type and then dropped from the
		    	  // lists in place instead of reloading.
		    	  if(type==1){
			   		 	MDB.delete("kinds_table", preListID.get(nowitem)); 		             	                
	    	 	  }
		    	  else{
			   		 	MDB.delete("in_kinds_table", preListID.get(nowitem)); 		             	                
		    	  }
			      	  Toast.makeText(this, getResources().getString(R.string.kind_delete1), Toast.LENGTH_SHORT).show();
			      	  prelistadp.removeitem(nowitem);   		             	                		    	  
		      }
      }
  }
  /**
   * Applies the theme backgrounds and text colours that main.getBG returns for the header, body,
   * footer and buttons.
   */
  private void CustomSkin(){
	  ((RelativeLayout)findViewById(R.id.listHeader)).setBackgroundResource(main.getBG(EBgMode.HeaderBG));
	  ((LinearLayout)findViewById(R.id.bg_kindview)).setBackgroundResource(main.getBG(EBgMode.BG));
	  ((RelativeLayout)findViewById(R.id.listFooter_pre)).setBackgroundResource(main.getBG(EBgMode.BottomBtnBG));
	  ((TextView)findViewById(R.id.mBtnBack_kind)).setTextColor(getResources().getColorStateList(main.getBG(EBgMode.BtnBackColor)));
	  btnKind.setTextColor(getResources().getColor(main.getBG(EBgMode.BtnTextColor)));
	  btnEdit.setTextColor(getResources().getColorStateList(main.getBG(EBgMode.BtnBackColor)));
	  btnSort.setTextColor(getResources().getColor(main.getBG(EBgMode.BtnTextColor)));
  }
  
  /**
   * Adapter over the parallel preList lists of the activity; it also takes drop and remove events
   * from the drag list.
   */
  public class PreAdapter extends BaseAdapter implements RemoveListener, DropListener{
	 
      private LayoutInflater mInflater;
      
      public PreAdapter(Context context) {
          mInflater = LayoutInflater.from(context);
         }

      /**
       * The row count comes from preListID, which relies on the six lists having equal length.
       */
      public int getCount() {
          return preListID.size();
      }

      /**
       * 取得項目
       */
      public Object getItem(int position) {
          return preListID.get(position);
      }

      /**
       * 取得項目的 id
       */
      public long getItemId(int position) {
          // The row position serves as the id, not the database id in preListID.
          return position;
      }

   /**
       * 取得 View，用來產生各個項目畫面
       */
      public View getView(final int position, View convertView, ViewGroup parent) {
          ViewHolder holder=null;
          
          // A new row view is inflated only when no recycled view is passed in; its child views
          // are cached in a ViewHolder stored as the tag.
          if (convertView == null) {
              convertView = mInflater.inflate(R.layout.kind_rowlayout, null);
              holder = new ViewHolder();
       holder.title=(TextView)convertView.findViewById(R.id.preTitle_Kind);
       holder.kind=(TextView)convertView.findViewById(R.id.preKind_Kind);
       holder.out=(TextView)convertView.findViewById(R.id.preOut_Kind);
       holder.icon=(ImageView)convertView.findViewById(R.id.preIcon_Kind);       
       holder.btnInfo=(ImageView)convertView.findViewById(R.id.btnInfo);
       holder.btnSort=(ImageView)convertView.findViewById(R.id.btnSort);
       holder.layoutBtnInfo = (RelativeLayout)convertView.findViewById(R.id.layoutBtnInfo);
       holder.layoutBtnSort = (RelativeLayout)convertView.findViewById(R.id.layoutBtnSort);
      
       convertView.setTag(holder);
         
              
          } else {
              holder = (ViewHolder)convertView.getTag();
          }     
       holder.title.setText(preListTitle.get(position).toString()); 
       holder.kind.setText("["+preListKind.get(position).toString()+"]");            
       // Expense rows show the out label in red, and income rows show the in label in blue with
       // income icons.
       if(type==1){              
       holder.out.setText(main.keyOut + " " + main.keySign + " " + preListOut.get(position).toString());  
       holder.out.setTextColor(getResources().getColor(R.drawable.red));
       }
       else{              
            holder.out.setText(main.keyIn + " " + main.keySign + " " + preListOut.get(position).toString());  
            holder.out.setTextColor(getResources().getColor(R.color.blue));
            }
       if(type==1)
       holder.icon.setImageResource(main.getImage(preListPic.get(position).toString()));
       else     holder.icon.setImageResource(main.getImageIn(preListPic.get(position).toString())); 
              
      // The sort handle is shown only in sort mode and the info button only in edit mode.
      switch (mSortMode)
      {
         case Normal:
            holder.layoutBtnSort.setVisibility(View.GONE);
            break;
         case Edit:
            holder.layoutBtnSort.setVisibility(View.VISIBLE);
            break;
   	}
   	   	
   	   switch (mEditMode)
      {
         case Normal:
            holder.layoutBtnInfo.setVisibility(View.GONE);
            break;
         case Edit:
            holder.layoutBtnInfo.setVisibility(View.VISIBLE);
            // A new listener is set on each bind because a recycled view may now show a different
            // position.
            holder.btnInfo.setOnClickListener(new ListInfoButtonClick(position));
            break;
   	}
              return convertView;
      }
      	/**
      	 * Opens a menu for one row and stores that row in nowitem before showMenu reads it.
      	 */
      	class ListInfoButtonClick implements  android.view.View.OnClickListener{
        	private  int position;
        	ListInfoButtonClick(int  pos){
        		position=pos;
        	}
    		public void onClick(View v) {
           	if(main.keyVib){
          	   Vibrator vibrator =(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        	      vibrator.vibrate(main.vibrate);	
          	}
          	nowitem=position;
          	List<String> strings = new ArrayList<String>(); 
              // The single entry has index 0, which matches the context menu id, so picking it
              // calls showMenu(0) to delete.
              strings.add(getResources().getString(R.string.kind_delete2));      
              final CharSequence[] items = strings.toArray(new String[strings.size()]);
              AlertDialog.Builder alert = new AlertDialog.Builder(KindView.this);
				
		      alert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	dialog.cancel();
		    	    	showMenu(item);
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
        }  
      
      /**
       * 刪除項目
       */
      public void removeitem(int index) {
    	  // Skips the initial -1 of nowitem; otherwise it removes the index from all six lists and
    	  // redraws.
    	  if(index>=0)
    	  {
          preListID.remove(index);
          preListTitle.remove(index);
          preListKind.remove(index);
          preListPic.remove(index);
          preListOut.remove(index);
          preListSort.remove(index);
          notifyDataSetChanged();
    	  }
          
      }
      /**
       * Does not notify the list; callers refill the lists and then call notifyDataSetChanged, as
       * OnKindClick does.
       */
      public void removeAll(){
    	  preListID.clear();
    	  preListTitle.clear();
    	  preListKind.clear();
    	  preListPic.clear();
    	  preListOut.clear();
    	  preListSort.clear();
    	  
      }
      /**
       * Remove events from the drag list change nothing.
       */
      public void onRemove(int which) {
      }
      
      /**
       * 拖放項目
       */
      public void onDrop(int from, int to) {
   	   // Gives the dragged row the target row's sort plus 5 and reloads. With sort values 9990,
   	   // 9980, 9970, dragging row 0 to row 2 sets 9975, which places it between 9980 and 9970.
   	   // When to is from+1 the new value falls between the same neighbours as before, so that case
   	   // is skipped.
   	   if(to-from-1!=0)
   	   {
   		if(main.keyVib){
     		   Vibrator vibrator =(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
   	   	      vibrator.vibrate(main.vibrate);	
  	        }
   		if(type==1){
    	 	    MDB.update("kinds_table",preListID.get(from), "sort", 
    	 	    		    Integer.toString(Integer.parseInt(preListSort.get(to))+5));
    	 		  }
   		    	 else{
    	 	    	 MDB.update("in_kinds_table",preListID.get(from), "sort", 
      	 	    		 Integer.toString(Integer.parseInt(preListSort.get(to))+5));
    	 	    	 }
  	    // Rerunning onCreate rereads the rows in the new order and renumbers sort back to steps of
  	    // 10.
  	    onCreate(savebundle);
        prelistadp.notifyDataSetChanged();
        }
      }
      /**
       * Holds the child views of one row so getView does not search the row again each time it is
       * bound.
       */
      private class ViewHolder {
       TextView title;
       TextView kind;
       TextView out;
       ProgressBar progress;
       ImageView icon;
       ImageView btnInfo;
       ImageView btnSort;
       RelativeLayout layoutBtnInfo;
       RelativeLayout layoutBtnSort;
      }
  }
  private DropListener mDropListener = new DropListener()
  {
		public void onDrop(int from, int to)
		{
			// Forwards the drop to the adapter, then redraws every visible row.
			ListAdapter adapter = preListView.getAdapter();
 
			if (adapter instanceof PreAdapter)
			{
				((PreAdapter)adapter).onDrop(from, to);
				preListView.invalidateViews();
			}
		}
   };
    
   private RemoveListener mRemoveListener = new RemoveListener()
   {
	 public void onRemove(int which)
		{
			// Forwards the remove event to the adapter, then redraws every visible row.
			ListAdapter adapter = preListView.getAdapter();
	        
			if (adapter instanceof PreAdapter)
			{
		         ((PreAdapter)adapter).onRemove(which);
		       preListView.invalidateViews();
			}
			
		}
   };

   private DragListener mDragListener = new DragListener()
   {
      	public void onDrag(int x, int y, ListView listView)
		{
			
		}
    	
		int backgroundColor = 0xe0ffffff;
		Drawable defaultBackgroundColor;
			
		// Hides the row being dragged and its icon and saves its background, which onStopDrag puts
		// back.
		public void onStartDrag(View itemView)
		{
			itemView.setVisibility(View.INVISIBLE);			
			defaultBackgroundColor = itemView.getBackground();
			itemView.setBackgroundColor(backgroundColor);
			        ImageView iv = (ImageView)itemView.findViewById(R.id.preIcon_Kind);
			        if (iv != null) iv.setVisibility(View.INVISIBLE);
		}
    	
		// Shows the row and its icon again and restores the background saved in onStartDrag.
		public void onStopDrag(View itemView)
		{
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundDrawable(defaultBackgroundColor);
			ImageView iv = (ImageView)itemView.findViewById(R.id.preIcon_Kind);
	        if (iv != null) iv.setVisibility(View.VISIBLE);
			
		}

   };
}
