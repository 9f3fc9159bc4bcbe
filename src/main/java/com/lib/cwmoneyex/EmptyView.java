/*
 * Password prompt that returns RESULT_OK once the user passes, or RESULT_CANCELED on cancel. A
 * match against main.keyPWD sets MainMenu.pwdchk. Entering the last six characters of the device
 * ID instead clears the stored password, both in main and in default shared preferences. The back
 * key clears the flag, closes the screen and calls main.exit().
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class EmptyView extends Activity {
	
	private TextView dEdPass;
	private Button btnOK;
	private Button btnCancel;
	Intent intent;
	private TelephonyManager telMgr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);		    
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		main.setLang(this, main.keyLang);
		setContentView(R.layout.emptyview);
		
		intent = getIntent();
		// The flag starts false on every creation, so it is true only after a correct entry on
		// this screen.
		MainMenu.pwdchk = false;

		btnOK = (Button) findViewById(R.id.mPassOK);
		btnCancel = (Button) findViewById(R.id.mPassCancel);
		btnOK.setOnClickListener(OnBtnClick);
		btnCancel.setOnClickListener(OnBtnClick);
		
		dEdPass = (EditText) findViewById(R.id.iPass);
		
		CustomSkin();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The 500 ms delay lets the window settle before the keyboard is toggled. The task runs on
		// the Timer's own thread, not the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run(){
				// The task runs once; cancelling ends the timer's thread.
				timer.cancel();
				try{
	
					InputMethodManager imm=(InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard's current state rather than forcing it to
					// show.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}
	private OnClickListener OnBtnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator downVib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				downVib.vibrate(main.vibrate);
			}
			
			if (v == btnOK) {
				// Stays empty if the device ID cannot be read or has fewer than six characters.
				// The reset branch below needs exactly six characters, so it cannot match then.
				String serno="";
				try {
					telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					String IMEI = telMgr.getDeviceId();
					// Takes the last six characters; an ID of "123456789012345" yields "012345".
					if (IMEI.length() >= 6) serno = IMEI.substring(IMEI.length() - 6, IMEI.length());
				} catch (Exception e) {
					
				}
				
				// The comparison ignores case.
				if (dEdPass.getText().toString().equalsIgnoreCase(main.keyPWD)) {
					MainMenu.pwdchk = true;
					// 強制收起虛擬鍵盤
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);				
					imm.hideSoftInputFromWindow( dEdPass.getWindowToken(), 0);					
					EmptyView.this.setResult(RESULT_OK, intent);
					EmptyView.this.finish();

				} else if(serno.length()==6 && dEdPass.getText().toString().equalsIgnoreCase(serno)){
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EmptyView.this);
					// The password is cleared in memory and committed to preferences under
					// "keyPWD". This branch still returns RESULT_OK but leaves MainMenu.pwdchk
					// false.
					main.keyPWD="";
					Editor PE = sp.edit();
					PE.putString("keyPWD", main.keyPWD);
					PE.commit();
					
					main.mMakeTextToast(EmptyView.this,getResources().getString(R.string.empty_pwdreset),false);						
					// 強制收起虛擬鍵盤
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);				
					imm.hideSoftInputFromWindow( dEdPass.getWindowToken(), 0);					
					EmptyView.this.setResult(RESULT_OK, intent);
					EmptyView.this.finish();
				} else {
					// A wrong entry clears the field and keeps the screen open for another try.
					dEdPass.setText("");
					main.mMakeTextToast(EmptyView.this,getResources().getString(R.string.empty_pwd),false);	
				}
			} else if (v == btnCancel) {
				EmptyView.this.setResult(RESULT_CANCELED, intent);
				EmptyView.this.finish();
				
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// getRepeatCount() is never negative, so every back key press takes this branch and the
		// key is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 0) {
			MainMenu.pwdchk = false;
			finish();
            main.exit();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	private void CustomSkin() {
		// The background comes from main's skin setting, applied after the layout is inflated.
		findViewById(R.id.bg_emptyview).setBackgroundResource(main.getBG(main.EBgMode.BG));
	}
}
