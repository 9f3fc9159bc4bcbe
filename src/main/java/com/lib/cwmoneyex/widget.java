/*
 * Home-screen widget provider with a nested service that redraws it. On update the provider
 * applies the chosen skin layout, links three buttons to activities and pushes the views. It also
 * starts UpdateService and sets an inexact alarm that restarts the service about every 5 minutes.
 * Each start rebuilds the views on a worker thread and writes the days, hours and minutes since
 * "keyLastTrack". When "keyNotify" is on and enough hours have passed, it records "keyLastAlert"
 * and shows a toast and sound on the main thread. onEnabled schedules the alarm and onDisabled
 * stops the service and cancels it, through a PendingIntent both keep in a static field.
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

public class widget extends AppWidgetProvider {
	/**
	 * Shared by every instance and replaced for each widget id in the onUpdate loop.
	 */
	private static RemoteViews views;
	private SQLiteDatabase db;
	private DBHelper MDB;
    private SharedPreferences sp;
    private Context mycontext;
    private String skin="blue";
    private String keyLang="zh";
    /**
     * Created when the provider is constructed, so posted work runs on that thread's looper.
     * Broadcast receivers are created on the main thread.
     */
    Handler handler = new Handler(); 
    /**
     * Relies on mycontext, which only onUpdate sets on this instance.
     */
    public void showToast() {
	  	  handler.post(new Runnable() {
		       public void run() { 
		    	   Toast.makeText(mycontext, mycontext.getResources().getString(R.string.widget_reminder), Toast.LENGTH_LONG).show();
					 String title = PreferenceManager.getDefaultSharedPreferences(mycontext).getString("keyRing","" );
					  main.playSound(mycontext, -1, Uri.parse(title));     
		       } 
		      }); 
    }

    @Override
    public void onEnabled(Context context) {
          // Runs when the first instance is placed.
          UpdateService.registerService(context);
          Log.e("ValneRia", "Enable Service");
          super.onEnabled(context);

    }
    @Override
    public void onDisabled(Context context) {
      // The running service is stopped first, then removeService cancels the alarm so it cannot
      // start the service again.
      context.stopService(new Intent(context, UpdateService.class));
      UpdateService.removeService(context);
      super.onDisabled(context);
    }
    @Override
    public void onUpdate(Context context, 
           AppWidgetManager appWidgetManager, 
           int[] appWidgetIds) {
      // The language is applied again at 395 with the "keyLang" preference, which replaces this
      // value from main.keyLang.
      main.setLang(context,main.keyLang);

      super.onUpdate(context, appWidgetManager, appWidgetIds);
      UpdateService.registerService(context);
      // The alarm restarts its 5-minute countdown, and the service is started at once so the time
      // text shows without waiting for the alarm.
      context.startService(new Intent(context, UpdateService.class));

      final int N = appWidgetIds.length;


      sp = PreferenceManager.getDefaultSharedPreferences(context);
      skin = sp.getString("keyWSkin", "blue");
      keyLang = sp.getString("keyLang","zh" );
      mycontext = context;
		main.setLang(mycontext,keyLang);
		if(skin == null )skin = "blue";

		// These are epoch milliseconds, which the time zone does not change. The value is used
		// only in the log line.
		long nowTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime().getTime();
		 
		Log.e("ValneRia", "Timer Start:" + new Date(nowTime) + " "
				+ new Time(nowTime));  

      // Perform this loop procedure for each App Widget that belongs to this provider 
      for (int i=0; i<N; i++) {
         int appWidgetId = appWidgetIds[i];

	     // Pick the layout of the chosen skin and wire the buttons to their screens
			     views = new RemoteViews(context.getPackageName(), R.layout.widgetview);
			    	// "pink", "yellow" and "comp" match in any case; any other value keeps the
			    	// default widgetview layout.
			    	if(skin.equalsIgnoreCase("pink"))
			    		views = new RemoteViews(context.getPackageName(), R.layout.widgetview_pink);
			    	if(skin.equalsIgnoreCase("yellow"))
			    		views = new RemoteViews(context.getPackageName(), R.layout.widgetview_yellow);
			    	if(skin.equalsIgnoreCase("comp"))
			    		views = new RemoteViews(context.getPackageName(), R.layout.widgetview_comp);
	         Intent intent = new Intent(context, main.class);
	         // All three PendingIntents use request code 0 but target different activities, so
	         // they stay separate.
	         PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
	             intent, 0);
	         views.setOnClickPendingIntent(R.id.widget_btn1, pendingIntent);
	     
	         Intent intent2 = new Intent(context, OutView.class);
	         PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0,
	             intent2, 0);
	         views.setOnClickPendingIntent(R.id.widget_btn2, pendingIntent2);
	     
	         Intent intent3 = new Intent(context, RecView.class);
	         PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0,
	             intent3, 0);
	         views.setOnClickPendingIntent(R.id.widget_btn3, pendingIntent3);
					            
			         // Only the buttons are set here; the elapsed-time text is filled in by
			         // UpdateService.
			         appWidgetManager.updateAppWidget(appWidgetId, views);

      }
      super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /* 移除Widget時調用 */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
      // This runs whenever any single instance is removed. The service and the alarm go on for the
      // remaining instances; onDisabled stops them when the last one is removed.
      super.onDeleted(context, appWidgetIds);
    }
    /**
     * Started by the provider and by the alarm, never bound. Each start redraws every instance of
     * the widget.
     */
    public static final class UpdateService extends Service
    {
      /**
       * Kept static so registerService and removeService share one PendingIntent within the
       * process. It is null again in a new process, and each of them then builds it anew.
       */
      public static PendingIntent serviceIntent = null;
      AppWidgetManager manager;
      ComponentName thisWidget;
      RemoteViews views;
      Context mycontext;
      SharedPreferences sp;
      private String skin="blue";
      private String keyLang="zh";
      Handler handler = new Handler();
      /**
       * Created on the thread that constructs the service, so the toast and sound posted here run
       * there and not on the worker thread.
       */
      Handler handler2 = new Handler(); 
      public void showToast() {
  	  	  handler2.post(new Runnable() {
  	       public void run() { 
  	        Toast.makeText(mycontext, getResources().getString(R.string.widget_reminder), Toast.LENGTH_LONG).show();
				  String title = PreferenceManager.getDefaultSharedPreferences(mycontext).getString("keyRing","" );
				  main.playSound(mycontext, -1, Uri.parse(title)); 
  	       } 
  	      }); 
      }
      public static void registerService(Context context)
      {
        AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        // Any earlier schedule is cancelled before the alarm is set again.
        if (serviceIntent != null)
          am.cancel(serviceIntent);
        if (serviceIntent == null)
        {
          Intent intent = new Intent(context, UpdateService.class);
          // The same Intent and request code let removeService find this PendingIntent again.
          serviceIntent = PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Start every 5 minutes
        am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+ 300000, 300000, serviceIntent );
      }
      @Override
      public IBinder onBind( Intent intent )
      {
        return null; // we don't need this
      }
      @Override
      public void onCreate()
      {
        super.onCreate();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        skin = sp.getString("keyWSkin", "blue");
        keyLang = sp.getString("keyLang","zh" );
        main.setLang(this,keyLang);
        mycontext = this;
		if(skin == null )skin = "blue";
        // Names the provider class rather than one widget id, so the update at 581 covers all
        // placed instances.
        thisWidget = new ComponentName( this, widget.class );
        manager = AppWidgetManager.getInstance( this );
      }
      public static void removeService(Context context)
      {
        // In a new process the handle is null; the same intent and request code find the alarm's.
        if (serviceIntent == null)
          serviceIntent = PendingIntent.getService(context,0,new Intent(context, UpdateService.class),PendingIntent.FLAG_UPDATE_CURRENT);
        if (serviceIntent != null)
        {
          AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);
          am.cancel(serviceIntent);
          // Cleared so the next registerService builds a fresh PendingIntent.
          serviceIntent = null;
        }
        Log.e("ValneRia", "Disable");
      }
      @Override
      public void onStart( Intent intent, int startId )
      {
    	  		 sp = PreferenceManager.getDefaultSharedPreferences(this);
    	         // Preferences are read on each start, so a skin change shows at the next run; an
    	         // empty skin matches no name and uses the default layout.
    	         skin = sp.getString("keyWSkin", "");
    	         keyLang = sp.getString("keyLang","zh" );
                 // mycontext was set in onCreate, which runs before onStart.
                 main.setLang(mycontext,keyLang);
         		if(skin == null )skin = "blue";

         // The update runs off the main thread, so onStart returns at once.
         new Thread(){
  	         @Override
  	         public void run() {
  	           // One start at a time builds, fills and pushes the views.
  	           synchronized (UpdateService.this) {
  	             views = new RemoteViews( getPackageName(), R.layout.widgetview );
  	             if(skin.equalsIgnoreCase("pink"))
  	            	 views = new RemoteViews(getPackageName(), R.layout.widgetview_pink);
  	             if(skin.equalsIgnoreCase("yellow"))
  	            	 views = new RemoteViews(getPackageName(), R.layout.widgetview_yellow);
  	             if(skin.equalsIgnoreCase("comp"))
  	            	 views = new RemoteViews(getPackageName(), R.layout.widgetview_comp);
  	             /*更新時間*/
  		         Intent intent = new Intent(mycontext, MainMenu.class);
  		         PendingIntent pendingIntent = PendingIntent.getActivity(mycontext, 0,
  		             intent, 0);
  		         // Here the first button opens MainMenu, while onUpdate links it to main;
  		         // whichever wrote the views last decides.
  		         views.setOnClickPendingIntent(R.id.widget_btn1, pendingIntent);
  		     
  		         Intent intent2 = new Intent(mycontext, OutView.class);
  		         PendingIntent pendingIntent2 = PendingIntent.getActivity(mycontext, 0,
  		             intent2, 0);
  		         views.setOnClickPendingIntent(R.id.widget_btn2, pendingIntent2);
  		     
  		         Intent intent3 = new Intent(mycontext, RecView.class);
  		         PendingIntent pendingIntent3 = PendingIntent.getActivity(mycontext, 0,
  		             intent3, 0);
  		         views.setOnClickPendingIntent(R.id.widget_btn3, pendingIntent3);
  		     
  				 Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
  				 java.util.Date date = calendar.getTime();
  				 long nowTime =date.getTime();
  			     sp = PreferenceManager.getDefaultSharedPreferences(mycontext);
  			     long keyLastTrack = sp.getLong("keyLastTrack", 0);
  			      long keyLastAlert = sp.getLong("keyLastAlert", 0);
  			      // Before the first alert, the time since the last alert is measured from
  			      // keyLastTrack.
  			      if(keyLastAlert==0)keyLastAlert=keyLastTrack;
  			      // The alert hour is stored as a string (default "24"); non-numeric text throws
  			      // on this worker thread.
  			      int AlertHour = Integer.parseInt(sp.getString("keyAlertHour", "24"));
  			      long DiffSec = DateUtil.computerDiffTime(date.getTime(), keyLastTrack);
  			      // DiffSec is taken as seconds. For 93784: 93784/86400 = 1 day, 93784/3600 = 26
  			      // and 26 % 24 = 2 hours, 93784/60 = 1563 and 1563 % 60 = 3 minutes.
  			      views.setTextViewText(R.id.widget_textview, getResources().getString(R.string.widget_time1)+" " + DiffSec/60/60/24 + " "+getResources().getString(R.string.widget_time2)+" " + (DiffSec/60/60)%24 + " "+getResources().getString(R.string.widget_time3)+" " +(DiffSec/60)%60+" "+getResources().getString(R.string.widget_time4));
  			      Log.e("ValneRia", "Timer:"+new Date(nowTime)+" "+new Time(nowTime));
  				 
  				      	
  				  long DiffSecAlert = DateUtil.computerDiffTime(date.getTime(), keyLastAlert);
  			        if(sp.getBoolean("keyNotify", false)) {
  					      // With AlertHour 24, DiffSec 90000 gives 25 hours, so it alerts if the
  					      // last alert is at least a minute old. Once past the threshold it alerts
  					      // on each run, about every 5 minutes.
  					      if(DiffSec/60/60>=AlertHour&& DiffSecAlert/60>=1)
  					      {
  					    	   final SharedPreferences.Editor PE = sp.edit();
  					    	   // Stored before the toast, so the next run measures its one-minute
  					    	   // gap from this alert.
  					    	   PE.putLong("keyLastAlert", nowTime);
  					           PE.commit();
  					          // This thread only posts to handler2; the toast and sound themselves
  					          // run on the service's main thread.
  					          new Thread(new Runnable() {
  					        	    public void run() {
  					        	    	showToast();
  					        	    } 
  					         }).start();
  					           
  			          Log.e("ValneRia", "Timer Alert:"+new Date(nowTime)+" "+new Time(nowTime));
						   }
  					      }
  					            

  		         manager.updateAppWidget(thisWidget, views);
  	           }
  	           // Stops the service only if no later start has come in since this one.
  	           stopSelf(startId);
  	        
  	        }
  	        }.start();
      }
    }


}
