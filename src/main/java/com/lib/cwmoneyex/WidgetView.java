/*
 * Configuration screen shown when a home-screen widget is added. It lists accounts from acc_table
 * in a spinner and reads the widget id from the launching intent, closing if there is none. On
 * save it stores the account id, text colour and time option under preference keys ending in that
 * widget id. It then redraws the widget and returns RESULT_OK with the id. The result stays
 * RESULT_CANCELED until save, so leaving early reports a cancellation to the widget host.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import valneria.lib.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class WidgetView extends Activity implements View.OnClickListener {
	private static String TAG = "ConfigureActivity";
	private String Acc;
	private int updatetime;

	private RadioGroup rg;
	private CheckBox chkTime;
	private Button btnSave;
	private SharedPreferences sp;
	private Integer wMoney;
	private Integer wAccount;
	private String wSign;
	private Spinner editAcc;
	public  DBHelper MDB;
    public  Cursor MCur;
    private ArrayAdapter<String> adp_Acc;
    /**
     * The three lists are filled in the same row order, so a spinner position indexes all of them.
     * Only the titles are shown, and accListID turns the chosen position into an account id.
     */
    private List<Integer> accListID = new ArrayList<Integer>();
    private List<String> accListTitle = new ArrayList<String>();
    private List<String> accListMoney = new ArrayList<String>();
    
	/**
	 * Stays invalid until a valid id is read from the intent extras.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.d(TAG, "valneria configure started");
			// Set before anything else, so every early exit reports a cancellation.
			setResult(RESULT_CANCELED);
			// The language from "keyLang" (default "zh") is applied before the layout is inflated.
			main.setLang(this, PreferenceManager.getDefaultSharedPreferences(this).getString("keyLang", "zh"));
			setContentView(R.layout.widgetmake);
			editAcc = (Spinner)findViewById(R.id.widgetset_acc);

			MDB = new DBHelper(this);
			// Columns are read by index (0 id, 1 title, 4 balance), so this depends on the table's
			// column order. Rows come sorted by accsort, highest first.
			MCur = MDB.DB().rawQuery("select * from acc_table order by accsort desc",null);
			if (MCur.moveToFirst()) {
				do {
					accListID.add(MCur.getInt(0));
					accListTitle.add(MCur.getString(1));
					// The pattern groups thousands and keeps up to two decimals, so 1234.5 becomes
					// "1,234.5" and -7 becomes "-7".
					accListMoney.add(main.float2Str("###,###,##0.##;-###,###,##0.##",MCur.getFloat(4)));
				} while (MCur.moveToNext());
			}
			// The rows have already been copied into the lists, so the cursor and database can be
			// closed before the adapter is built.
			MCur.close();
			MDB.close();

			adp_Acc = new ArrayAdapter<String>(this,
					R.layout.sst_simple_spinner_item, accListTitle);
			adp_Acc.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
			editAcc.setAdapter(adp_Acc);
			rg = (RadioGroup)findViewById(R.id.radiogroup);
			chkTime = (CheckBox)findViewById(R.id.chkDisplayTime);
			btnSave = (Button) findViewById(R.id.widgetset_save);
			btnSave.setOnClickListener(this);

		    // Find the widget id from the intent. 
		    Intent intent = getIntent();
		    Bundle extras = intent.getExtras();
		    if (extras != null) {
		        widgetId = extras.getInt(
		                AppWidgetManager.EXTRA_APPWIDGET_ID, 
		                AppWidgetManager.INVALID_APPWIDGET_ID);
		    }

		    // If they gave us an intent without the widget id, just bail.
		    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
		        // The result is still RESULT_CANCELED, so the host drops the widget.
		        finish();
		    }else{
				CustomSkin();
		    }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("city", Acc);
		outState.putInt("updatetime", updatetime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.widgetset_save:
			sp = PreferenceManager.getDefaultSharedPreferences(WidgetView.this);
			final SharedPreferences.Editor PE = sp.edit();
			// If the spinner has no accounts, its position is -1 and get throws.
			wAccount = accListID.get(editAcc.getSelectedItemPosition());
			// The widget id suffix keeps settings apart for each placed widget.
			PE.putInt("ValneRia_Account_" + widgetId, wAccount);

			// When no radio button is checked the id is -1, so the default case stores white.
			switch(rg.getCheckedRadioButtonId()){
			case R.id.radioWhite:
				PE.putInt("ValneRia_Color_" + widgetId, Color.WHITE);
				break;
			case R.id.radioRed:
				PE.putInt("ValneRia_Color_" + widgetId, Color.rgb(255,96, 96));
				break;
			case R.id.radioGreen:
				PE.putInt("ValneRia_Color_" + widgetId, Color.rgb(96, 255,96));
				break;
			case R.id.radioBlue:
				PE.putInt("ValneRia_Color_" + widgetId, Color.rgb(96, 96,255));
				break;
			case R.id.radioBlack:
				PE.putInt("ValneRia_Color_" + widgetId, Color.BLACK);
				break;
			default:
				PE.putInt("ValneRia_Color_" + widgetId, Color.WHITE);
				break;
			}

			PE.putBoolean("ValneRia_Time_" + widgetId, chkTime.isChecked());

			// Written synchronously, so the values are stored before the widget is redrawn just
			// below.
			PE.commit();
			// It is the responsibility of the configuration activity to update
			// the app widget
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);
			widget2.updateAppWidget(this, appWidgetManager, widgetId);

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			// The same id must come back with RESULT_OK for the host to keep the widget.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);

			finish();
			break;
		}
	}

	/**
	 * Sets the result of the activity, passing back the widget id.
	 * 
	 * @param returnStatus
	 *            the result code to report.
	 */
	public void setConfigureResult(int returnStatus) {
		Intent result = new Intent();
		// Builds the same result intent as a save, but with any result code.
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(returnStatus, result);
	}
	private void CustomSkin() {
		LinearLayout mylayout = (LinearLayout)findViewById( R.id.bg);
		// The background comes from main.getBG, chosen by the BG mode.
		mylayout.setBackgroundResource(main.getBG(main.EBgMode.BG));
   }
}
