/*
 * Home-screen widget with three buttons that open activities and a line showing how long it has
 * been since the time stored in "keyLastTrack", as days, hours and minutes. onUpdate sets only the
 * skin layout and the button intents. The nested UpdateService fills the text; an inexact alarm
 * starts it every five minutes, and onUpdate starts it at once. On each start the service also
 * checks whether reminders are on and the hour limit has passed. If so, it stores the alert time,
 * shows a toast and plays the chosen ring sound.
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
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import valneria.lib.DBHelper;
import valneria.lib.DateUtil;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;
import java.util.TimeZone;

public class widget3 extends AppWidgetProvider {
	private SharedPreferences sp;
    private static RemoteViews views;
    private DBHelper MDB;    
	private SQLiteDatabase db;    
	private Context mycontext;
    
    private String skin = "blue";
    private String keyLang = "zh";    
    
	
	
    Handler handler = new Handler();
    
	/**
	 * Posts the toast and sound to handler's looper. It relies on mycontext, which only onUpdate
	 * sets.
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
	 * Arms the five-minute alarm that starts UpdateService.
	 */
	public void onEnabled(Context context) {
		UpdateService.registerService(context);
		Log.e("ValneRia", "Enable Service");
		super.onEnabled(context);
	}
	
    @Override
    public void onDisabled(Context context) {
		// Stops any running service, then cancels the alarm so it does not start it again.
		context.stopService(new Intent(context, UpdateService.class));
		UpdateService.removeService(context);
        super.onDisabled(context);
    }	
		
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		// Overridden by the call with the stored "keyLang" preference below.
		main.setLang(context, main.keyLang);    	
        super.onUpdate(context, appWidgetManager, appWidgetIds);
	    
	    //Start Timer Service				
		UpdateService.registerService(context);
		// Started now so the elapsed-time text appears without waiting for the alarm.
		context.startService(new Intent(context, UpdateService.class));		
		
    	
    	int N = appWidgetIds.length;
    	
        sp = PreferenceManager.getDefaultSharedPreferences(context);    
        skin = sp.getString("keyWSkin", "blue");
        keyLang = sp.getString("keyLang", "zh");        
        mycontext = context;
        main.setLang(context, keyLang);
        
        // Keeps the equalsIgnoreCase checks below from throwing if a null is stored.
        if(skin==null){
        	skin="blue";
        }

        
        final Calendar c_GMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));            
        java.util.Date d = c_GMT.getTime();
        long l = d.getTime();
        Log.e("ValneRia", "Timer Start:"+new Date(l)+" "+new Time(l));

              
        	for (int i = 0; i < N; i++) {

				int appWidgetId = appWidgetIds[i];

				
				
				// Default layout, which each later match replaces. Case is ignored, so "Pink"
				// picks the pink layout, while "blue" or any unknown value keeps this one.
				views = new RemoteViews(context.getPackageName(),
						R.layout.widgetview3);

				if(skin.equalsIgnoreCase("pink")){
					views = new RemoteViews(context.getPackageName(),
							R.layout.widgetview3_pink);	
				}

				if(skin.equalsIgnoreCase("yellow")){
					views = new RemoteViews(context.getPackageName(),
							R.layout.widgetview3_yellow);	
				}

				if(skin.equalsIgnoreCase("comp")){
					views = new RemoteViews(context.getPackageName(),
							R.layout.widgetview3_comp);	
				}			

				
				
				// Create an Intent to launch main
				Intent intent = new Intent(context, main.class);				
				// All three use request code 0 and no flags. Their intents name different
				// activities, so they stay distinct PendingIntents.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				views.setOnClickPendingIntent(R.id.widget_btn1, pendingIntent);
				
				Intent intent2 = new Intent(context, OutView.class);
				PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, 0);
				views.setOnClickPendingIntent(R.id.widget_btn2, pendingIntent2);				
				
				Intent intent3 = new Intent(context, RecView.class);				
				PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0, intent3, 0);
				views.setOnClickPendingIntent(R.id.widget_btn3, pendingIntent3);
				
				
				// This update has no text; the text is filled when the service started above runs
				// and pushes its own views.
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
			super.onUpdate(context, appWidgetManager, appWidgetIds);	
		
		
	}
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
				
		// The service and the alarm go on for the remaining instances; onDisabled stops them when
		// the last one is removed.
		
		super.onDeleted(context, appWidgetIds);
	}	
	
	
	
	/**
	 * Started by the alarm or by onUpdate. Each start rebuilds the full layout on a background
	 * thread, sets the elapsed-time text, and may raise a reminder before pushing to every widget3
	 * instance at once.
	 */
	public static final class UpdateService extends Service {				
		/**
		 * Static alarm handle shared by registerService and removeService; null in a fresh
		 * process.
		 */
		public static PendingIntent serviceIntent = null;		    	

	    Context mycontext;
	    SharedPreferences sp;
	    RemoteViews views;
    	ComponentName thisWidget;
    	AppWidgetManager manager;    	
    	
    	private String skin = "blue";
        private String keyLang = "zh";
    	
	    

		
		Handler handler = new Handler();
		/**
		 * Created with the service, which the platform builds on its main thread, so showToast's
		 * posts run there.
		 */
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
		
		
		/**
		 * Same scheme as widget2's service but every five minutes: 1000 * 60 * 5 = 300000 ms for
		 * both the first delay and the interval.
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
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 5, 1000 * 60 * 5, serviceIntent);						
		}
		
		
		@Override
	    public void onCreate() {		    
		    super.onCreate();
		    
		    sp = PreferenceManager.getDefaultSharedPreferences(this);
		    skin = sp.getString("keyWSkin", "blue");
		    keyLang = sp.getString("keyLang", "zh");
		    
			main.setLang(this, keyLang);
		    
			mycontext = this;
			
			 // Guards the skin checks in onStart against a null stored value.
			 if(skin==null){
		        	skin="blue";
		        }
			 
		    // Names this provider so onStart can push the same views to every instance.
		    thisWidget = new ComponentName(this, widget3.class);    
		    manager = AppWidgetManager.getInstance(this);
	    }        
		
		
		public static void removeService(Context context) {
			// In a new process the handle is null; the same intent and request code find the alarm's.
			if (serviceIntent == null) {
				serviceIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class),	PendingIntent.FLAG_UPDATE_CURRENT);
			}
            if (serviceIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(serviceIntent);
				serviceIntent = null;
			}						
			Log.e("ValneRia", "Disable");
        }

        /**
         * Re-reads preferences on every start, so skin and language changes apply at the next
         * alarm.
         */
        @Override
        public void onStart(Intent intent, int startId) {        	
        	sp = PreferenceManager.getDefaultSharedPreferences(this);
	    			
        	// The default here is "", unlike onCreate's "blue". An empty or unknown value matches
        	// no check and gives the plain layout.
        	skin = sp.getString("keyWSkin", "");
			keyLang = sp.getString("keyLang", "zh");
			
			// Uses mycontext from onCreate.
			main.setLang(mycontext, keyLang);
			if(skin==null){
	        	skin="blue";
	        }
        	
        	new Thread() {
                public void run() {                	
                  // One start at a time builds, fills and pushes the views, from the skin read above.
                  synchronized (UpdateService.this) {
					views = new RemoteViews(getPackageName(), R.layout.widgetview3);
					if(skin.equalsIgnoreCase("pink")){
						views = new RemoteViews(getPackageName(), R.layout.widgetview3_pink);
					}
					if(skin.equalsIgnoreCase("yellow")){
						views = new RemoteViews(getPackageName(), R.layout.widgetview3_yellow);
					}
					if(skin.equalsIgnoreCase("comp")){
						views = new RemoteViews(getPackageName(), R.layout.widgetview3_comp);
					}
                	// Create an Intent to launch the main menu
    				Intent intent = new Intent(mycontext, MainMenu.class);				
    				// Button 1 opens MainMenu here but main in onUpdate, so its target depends on
    				// which of the two pushed last.
    				PendingIntent pendingIntent = PendingIntent.getActivity(mycontext, 0, intent, 0);
    				views.setOnClickPendingIntent(R.id.widget_btn1, pendingIntent);
    				
    				Intent intent2 = new Intent(mycontext, OutView.class);
    				PendingIntent pendingIntent2 = PendingIntent.getActivity(mycontext, 0, intent2, 0);
    				views.setOnClickPendingIntent(R.id.widget_btn2, pendingIntent2);				
    				
    				Intent intent3 = new Intent(mycontext, RecView.class);				
    				PendingIntent pendingIntent3 = PendingIntent.getActivity(mycontext, 0, intent3, 0);
    				views.setOnClickPendingIntent(R.id.widget_btn3, pendingIntent3);
                
    				// The epoch milliseconds do not depend on the calendar's time zone; l is
    				// reused as the current time below.
    				final Calendar c_GMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));            
    				java.util.Date d = c_GMT.getTime();
    				long l = d.getTime();
    				
					//getLastTrack						
					sp = PreferenceManager.getDefaultSharedPreferences(mycontext);
					long keyLastTrack = sp.getLong("keyLastTrack", 0);
					
					long keyLastAlert = sp.getLong("keyLastAlert", 0);
					if(keyLastAlert==0){
						// No alert yet: count from the last track
						keyLastAlert = keyLastTrack;
					}					
					// Hour limit for reminders, 24 by default. The stored string has to parse as
					// an integer.
					int AlertHour = Integer.parseInt(sp.getString("keyAlertHour", "24"));
					
					//DiffSec
					long DiffSec = DateUtil.computerDiffTime(d.getTime(), keyLastTrack);

					
					
					// DiffSec is split with integer division. For example, 93784 gives 93784/86400
					// = 1 day, 93784/3600 % 24 = 2 hours and 93784/60 % 60 = 3 minutes, and the
					// leftover 4 seconds are dropped.
					views.setTextViewText(R.id.widget_textview, getResources().getString(R.string.widget_time1)+" "+(DiffSec/60/60/24)+" "+getResources().getString(R.string.widget_time2)+" "+(DiffSec/60/60%24)+" "+getResources().getString(R.string.widget_time3)+" "+(DiffSec/60%60)+" "+getResources().getString(R.string.widget_time4));
					
					Log.e("ValneRia", "Timer:"+new Date(l)+" "+new Time(l));
					
					// Time since the last alert, or since the last track when no alert has been
					// stored yet.
					long DiffSecAlert = DateUtil.computerDiffTime(d.getTime(), keyLastAlert);
					// Reminders are off unless "keyNotify" is set. Once the hour limit is passed,
					// each run at least a minute after the previous alert alerts again.
					if(sp.getBoolean("keyNotify", false)){
						//Alert (Hour)
						if((DiffSec/60/60>=AlertHour)){
							//Alert (Minute)
							if((DiffSecAlert/60>=1)){
								//Update keyLastAlert
								SharedPreferences.Editor PE = sp.edit();
								// The current time is stored before the toast, so the next run
								// measures from this alert.
								PE.putLong("keyLastAlert", l);
								PE.commit();					
												
								//Toast						
								Thread thread = new Thread(new Runnable() {			
									public void run() {
										// showToast posts to handler2, so the toast and sound run
										// on the service's main thread, not on this one.
										showToast();
									}
								});
								
								thread.start();
								Log.e("ValneRia", "Timer Alert:"+new Date(l)+" "+new Time(l));										
							}														
						}										
					}											
					
					
                	// One set of views goes to every instance of this provider through its
                	// ComponentName.
                	manager.updateAppWidget(thisWidget, views);
                  }
                	// Outside the synchronized block. It stops the service only if no later start
                	// has arrived.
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
