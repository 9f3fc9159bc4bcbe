/*
 * Shows one chosen account's name, balance, a currency sign and the current date and time on a
 * home-screen widget. Text colour and whether the time row shows are read per widget ID from
 * default shared preferences. onUpdate and the nested UpdateService both first push a bare layout
 * that carries a broadcast click intent on the balance, then call updateAppWidget. updateAppWidget
 * reloads every account from the database into static lists and draws the one whose ID matches.
 * onEnabled arms an inexact alarm that starts UpdateService every ten minutes, and onDisabled
 * stops the service and cancels that alarm.
 */
package com.lib.cwmoneyex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.Toast;

import valneria.lib.DBHelper;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class widget2 extends AppWidgetProvider {
    /**
     * Static cursor over acc_table, reassigned on every draw and closed once the lists below are
     * filled.
     */
    public static Cursor MCur;

    private static RemoteViews views;
    /**
     * Text colour used for all four text views, reloaded per widget ID from "ValneRia_Color_<id>"
     * with 0 as the default.
     */
    private static int c =0;
    
    private static SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy  hh:mm:ss a");
    
    private static SharedPreferences sp;

    static String strWidgetText=""; 
    /**
     * This list and the next two are parallel: index i of each comes from the same acc_table row,
     * in accsort descending order, so a position found in the ID list picks the title and balance.
     */
    private static List<Integer> accListID = new ArrayList<Integer>();
    
    private static List<String> accListTitle = new ArrayList<String>();
    private static List<String> accListMoney = new ArrayList<String>();
    private static DBHelper MDB;    
    private ArrayAdapter<String> adp_Acc;
    private SQLiteDatabase db;
	/**
	 * Set only by onUpdate; the showToast runnable reads it, so that call needs an earlier
	 * onUpdate on this instance.
	 */
	private Context mycontext;
    
    private String skin = "blue";
    private String keyLang = "zh";
       
    
	Handler handler = new Handler();
	/**
	 * Posts to handler so the toast and the sound run on that handler's looper thread. The ring
	 * tone is the "keyRing" preference, parsed as a Uri.
	 */
	public void showToast() {
	    handler.post(new Runnable() {
	        public void run() {	        	
	        	  Toast.makeText(mycontext,
	        	    		mycontext.getResources().getString(R.string.widget_reminder),
	        	    		Toast.LENGTH_LONG).show();
	        	  	
	        	  	String title = PreferenceManager.getDefaultSharedPreferences(mycontext).getString("keyRing","");
	        	  	main.playSound(mycontext, -1, Uri.parse(title));
	        }
	    });
	}    
    
	/**
	 * Arms the repeating alarm. onUpdate arms it again, and registerService cancels the earlier
	 * alarm first when it still holds the handle.
	 */
	public void onEnabled(Context context) {
		UpdateService.registerService(context);
		Log.e("ValneRia", "Enable Service");
		super.onEnabled(context);
	}
	
    @Override
    public void onDisabled(Context context) {
		// Stops any running UpdateService, then cancels its alarm so it is not started again.
		context.stopService(new Intent(context, UpdateService.class));
		UpdateService.removeService(context);
        super.onDisabled(context);
    }	
	
	
	
	/**
	 * Draws one widget instance. "ValneRia_Account_<id>" holds the chosen account ID. -1 is both
	 * the default and the value written on delete, and it means nothing is drawn.
	 */
	public static synchronized void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		// The preferences handle and the colour are static, and the method is synchronized on the
		// class, so one widget's colour cannot be swapped in while another widget is being drawn.
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		c = sp.getInt("ValneRia_Color_" + appWidgetId, 0);
		
		// Defaults to true. False only hides the time row further down.
		boolean disptime = sp.getBoolean("ValneRia_Time_" + appWidgetId, true);
		
		if(sp.getInt("ValneRia_Account_" + appWidgetId, -1)!=-1){
		   			
			Log.e("ValneRia Acc", "Run:"+appWidgetId);
   			
   			try{
   				// Opens a new helper on each call and closes the database, cursor and helper after
   				// reading. Any exception is swallowed: one thrown before the clear leaves the
   				// previous lists, and one thrown after it leaves them empty or partly filled, so
   				// the loop below may draw nothing.
   				MDB = new DBHelper(context);
   				SQLiteDatabase db = MDB.DB();
   				// Columns are read by index: 0 is the account ID, 1 the title and 4 the balance as
   				// a float.
   				MCur = db.rawQuery("select * from acc_table order by accsort desc",null);
   				
   				accListID.clear();
   				accListTitle.clear();
   				accListMoney.clear();
   				
   				// On an empty table the lists stay empty, no ID matches, and the widget keeps
   				// whatever was pushed last.
   				if (MCur.moveToFirst()) {   					
   						
   						do {
   								accListMoney.add(main.float2Str("###,###,##0.#;-###,###,##0.#", MCur.getFloat(4)));
   								accListID.add(MCur.getInt(0));
   								accListTitle.add(MCur.getString(1));
   						
   						} while (MCur.moveToNext());
   					}
   					
   					db.close();
   					MCur.close();
   					MDB.close();
   					MDB.closedb();				   			
   			}catch(Exception ex){
   				
   			}
   			
   			
   			// The stored value is an account ID compared against column 0, not a position in the
   			// lists.
   			int idx = sp.getInt("ValneRia_Account_" + appWidgetId, -1);
   			if(idx!=-1){
   				
				// Every entry is checked. If an ID appeared twice, each match would redraw and the
				// last one's views would stay.
				for(int i=0;i<accListID.size();i++){				
					if(idx == accListID.get(i)){
				   			final Calendar now = Calendar.getInstance();				
				   			Date d = now.getTime();
					   		
				   			// Calendar months count from 0, hence the +1, and no field is
				   			// zero-padded, so the fifth day of the third month shows as year/3/5.
				   			String DateStr = now.get(Calendar.YEAR)+"/"+(now.get(Calendar.MONTH)+1)+"/"+now.get(Calendar.DAY_OF_MONTH);
				   			String wAccount = accListTitle.get(i);	
				   			String wMoney = accListMoney.get(i);
				   			
					   		
				   			RemoteViews updateViews;
							updateViews = new RemoteViews(context.getPackageName(), R.layout.widgetview2);
							
				   			updateViews.setTextViewText(R.id.widget_account, wAccount);
				   			updateViews.setTextViewText(R.id.widget_money, wMoney);
				   			// The sign comes from a static field of main rather than from the
				   			// account row.
				   			updateViews.setTextViewText(R.id.widget_sign, main.keySign);
				   			
				   			// java.sql.Time prints the local time as hh:mm:ss in 24-hour form,
				   			// appended after the date string.
				   			updateViews.setTextViewText(R.id.widget_time, DateStr+" "+new Time(d.getTime()).toString());
				   			
				   			updateViews.setTextColor(R.id.widget_account, c);
				   			updateViews.setTextColor(R.id.widget_money, c);
				   			updateViews.setTextColor(R.id.widget_sign, c);
				   			updateViews.setTextColor(R.id.widget_time, c);
				   			// A full update replaces the views, so the balance keeps its click here.
				   			updateViews.setOnClickPendingIntent(R.id.widget_money, PendingIntent.getBroadcast(context, appWidgetId, new Intent().putExtra("id", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT));
				   				   			
				   			// INVISIBLE keeps the row's space in the layout instead of collapsing
				   			// it.
				   			if(disptime==false){
				   				updateViews.setViewVisibility(R.id.widget_time, View.INVISIBLE);	
				   			}
				   			
				   			// A full update, which replaces the bare layout onUpdate pushed just
				   			// before.
				   			appWidgetManager.updateAppWidget(appWidgetId, updateViews);

						}				
				
					}
   			}

		}
		
	}	
	
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {    	
		// The later call with the stored "keyLang" preference overrides this one.
		main.setLang(context, main.keyLang);    	
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
		//Start Timer Service				
		UpdateService.registerService(context);
		// Starting the service now makes it redraw every instance on its own thread, without
		// waiting for the alarm's first fire.
		context.startService(new Intent(context, UpdateService.class));
		
        sp = PreferenceManager.getDefaultSharedPreferences(context);    
        skin = sp.getString("keyWSkin", "blue");
        keyLang = sp.getString("keyLang", "zh");
        mycontext = context;
        
		main.setLang(context, keyLang);        
        
          
    	      // Used only for the log line. The epoch milliseconds are the same whatever the
    	      // calendar's time zone.
    	      final Calendar c_GMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));            
            Date d = c_GMT.getTime();
            long l = d.getTime();
            Log.e("ValneRia Acc", "Timer Start:"+new Date(l)+" "+new Time(l));
            
            // For each instance: push a layout holding only the click intent, then do the full
            // draw.
            for (int appWidgetId : appWidgetIds) {  
            	Intent intent = new Intent();
            	Bundle bundle = new Bundle();
     	    	bundle.putInt("id",appWidgetId);
     	    	intent.putExtras(bundle);

            	// The widget ID is the request code, so each instance gets its own PendingIntent
            	// with its own "id" extra, and FLAG_UPDATE_CURRENT refreshes that extra.
            	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);      	
            	AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
            	views = new RemoteViews(context.getPackageName(), R.layout.widgetview2);
            	views.setOnClickPendingIntent(R.id.widget_money, pendingIntent);
            	
                appWidgetManager1.updateAppWidget(appWidgetId, views);
            	// For an instance with no account this draws nothing, and the bare layout pushed
            	// above stays.
            	updateAppWidget(context, appWidgetManager1, appWidgetId);            	
                
            }
    	    	
    	
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // -1 marks each deleted ID as having no account. The service and the alarm go on for the
        // remaining instances; onDisabled stops them when the last one is removed.
        for (int i = 0; i < appWidgetIds.length; i++) {
            // One editor and one synchronous commit per deleted ID.
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor PE = sp.edit();
            PE.putInt("ValneRia_Account_" + appWidgetIds[i], -1);
            PE.commit();
        }
        super.onDeleted(context, appWidgetIds);
    }
	
    /**
     * Started by the alarm or by onUpdate. Each start redraws every widget2 instance on a
     * background thread, then stops that start.
     */
    public static final class UpdateService extends Service {
    	
    	Context mycontext;
    	
    	
    	RemoteViews views;
    	ComponentName thisWidget;
    	AppWidgetManager manager;
    	private String skin = "blue";
        private String keyLang = "zh";   
        
		/**
		 * Static alarm handle shared by registerService and removeService. It is null in a fresh
		 * process.
		 */
		public static PendingIntent serviceIntent = null;
		
		Handler handler = new Handler();
		Handler handler2 = new Handler();
		public void showToast() {
		    handler2.post(new Runnable() {
		        public void run() {		        			        	
		        	  Toast.makeText(mycontext,

		        	    		getResources().getString(R.string.widget_reminder),
		        	    		Toast.LENGTH_LONG).show();
		        	  
		        	     String title = PreferenceManager.getDefaultSharedPreferences(mycontext).getString("keyRing","");
		        	     
		        	     main.playSound(mycontext, -1, Uri.parse(title));
		        }
		    });
		}

                
	    private SharedPreferences sp;
	    
		/**
		 * Each call moves the first fire to ten minutes from now: 1000 * 60 * 10 = 600000 ms on
		 * the elapsed-realtime clock, which wakes the device. The alarm then repeats inexactly at
		 * that interval. When the handle is null, the same intent and request code 0 give a
		 * PendingIntent equal to the alarm's, so setting it replaces the existing alarm rather
		 * than adding a second.
		 */
		public static void registerService(Context context) {
			// Get the default instance of the System Alarm Service
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			 
			
			// Cancel any previous alarm
			if (serviceIntent != null) {
				alarmManager.cancel(serviceIntent);
			}
			if (serviceIntent == null) {
				// Create an Intent to start the UpdateService
				Intent updateIntent = new Intent(context, UpdateService.class);
				serviceIntent = PendingIntent.getService(context, 0, updateIntent,	PendingIntent.FLAG_UPDATE_CURRENT);
			}
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 10, 1000 * 60 * 10, serviceIntent);						
		}
		
		
		@Override
        public void onCreate() {		    
		    super.onCreate();		    
		    // Preferences and the language are read once per service instance, not on each start.
		    sp = PreferenceManager.getDefaultSharedPreferences(this);
		    skin = sp.getString("keyWSkin", "blue");
		    keyLang = sp.getString("keyLang", "zh"); 
		    
			main.setLang(this, keyLang);	
			mycontext = this;
		    
		    views = new RemoteViews(getPackageName(), R.layout.widgetview2);
		    // Names this provider so onStart can list all of its instance IDs.
		    thisWidget = new ComponentName(this, widget2.class);		    
        	manager = AppWidgetManager.getInstance(this);
	    		
	    }        
		
		
		/**
		 * Cancels the alarm. In a new process the handle is null and is built again the way
		 * registerService builds it, which finds the alarm's. The handle is then cleared, so the
		 * next registerService builds a fresh one.
		 */
		public static void removeService(Context context) {
			if (serviceIntent == null) {
				serviceIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class),	PendingIntent.FLAG_UPDATE_CURRENT);
			}
            if (serviceIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(serviceIntent);
				serviceIntent = null;
			}			
            
            Log.e("ValneRia", "Acc Disable");
        }

        /**
         * The drawing runs on a new thread because updateAppWidget queries the database.
         */
        @Override
        public void onStart(Intent intent, int startId) {         
        	
        	new Thread() {
                public void run() {                	
                	
                	// manager and thisWidget come from onCreate, which the platform runs before
                	// the first start.
                	int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);                	
                	
                	for (int appWidgetId : appWidgetIds) 
                    {    					    	
                    	Intent wintent = new Intent();
            			
             	    	Bundle bundle = new Bundle();
             	    	bundle.putInt("id",appWidgetId);
             	    	wintent.putExtras(bundle);
             	    	
             	    	// Built with the same request code and extra as in onUpdate, so it matches
             	    	// and refreshes the same PendingIntent.
             	    	PendingIntent pendingIntent = PendingIntent.getBroadcast(mycontext, appWidgetId, wintent, PendingIntent.FLAG_UPDATE_CURRENT);                                                  
                    	
                    	AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(mycontext);
                    	
                    	views = new RemoteViews(mycontext.getPackageName(), R.layout.widgetview2);
                    	views.setOnClickPendingIntent(R.id.widget_money, pendingIntent);
             	    	
                    	appWidgetManager1.updateAppWidget(appWidgetId, views);
                    		
                		// updateAppWidget is static and synchronized, so overlapping starts draw
                		// one widget at a time.
                		widget2.updateAppWidget(mycontext, appWidgetManager1, appWidgetId);
                				                    	
                    }                        	
                    // Stops the service only if no later start has arrived since this one.
                    stopSelf(startId);
                }
            }.start();	
	    }
	    
	    @Override
	    public IBinder onBind(Intent intent) {
	        // Binding is not supported; the service is only started.
	        return null;
	    }
    }		
    
}
