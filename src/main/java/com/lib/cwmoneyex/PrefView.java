/*
 * Shows the settings screen inflated from R.xml.prefview. onCreate applies the stored language and
 * shows a hint only until the keyAlert6 flag is set. Preference clicks are matched by key to: an
 * about dialog, the store page, the usage pager, a language hint, an e-mail share, or a two-step
 * confirmed database copy through MainMenu.transOldDB. A plain back press returns RESULT_OK, which
 * MainMenu passes on to its fragments.
 */
package com.lib.cwmoneyex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import valneria.fragment.FirstUsePager;
import valneria.lib.DBHelper;
import valneria.lib.DBHelperOld;
import valneria.lib.DialogUtilis;
import valneria.lib.Utils;

/**
 * 設定主選單
 * 
 */
public class PrefView extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language is applied before the preference list is inflated from XML.
		main.setLang(PrefView.this, main.keyLang);
		setTitle(this.getResources().getString(R.string.app_longname));
		addPreferencesFromResource(R.xml.prefview);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The hint appears only while the stored flag is false. commit writes the flag before
		// returning, and the static copy in main is updated to match.
		main.keyAlert6 = sp.getBoolean("keyAlert6", false);
		if (!main.keyAlert6) {
			main.mMakeTextToast(PrefView.this, this.getResources().getString(
					R.string.pref_hint), true);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("keyAlert6", true);
			editor.commit();
			main.keyAlert6 = true;
		}
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// This check stands apart from the else-if chain below. A key matches only one of the
		// strings, so only one branch acts.
		if (preference.getKey().equalsIgnoreCase("keyAbout")) {
			new AlertDialog.Builder(PrefView.this)
					.setTitle("Message")
					.setMessage(
							getResources().getString(R.string.soft_intro))
					.setPositiveButton(
							getResources().getString(R.string.menu_mark),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.lib.cwmoneyex"));
									startActivity(goToMarket);
								}
							})
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
		if (preference.getKey().equalsIgnoreCase("keyMarket")) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.lib.cwmoneyex"));
			startActivity(goToMarket);
		} else if (preference.getKey().equalsIgnoreCase("keyUsage")) {
			Intent intent = new Intent();
			// Started with startActivity, not for a result, so MainMenu's Pref_FirstUse handling
			// for request 9999 does not run.
			intent.putExtra("firstuse_mode", 1);
			intent.setClass(PrefView.this, FirstUsePager.class);
			startActivity(intent);
		} else if (preference.getKey().equalsIgnoreCase("keyLang")) {
			main.mMakeTextToast(PrefView.this, this.getResources().getString(
					R.string.soft_lang), false);
		} else if (preference.getKey().equalsIgnoreCase("keyEmail")) {
			Intent send = new Intent(Intent.ACTION_SENDTO);
			String uriText;
			// The mailto URI has no recipient, so the user picks one in the mail app. The subject
			// is the app name, and the body is the share text plus the store link.
			uriText = "mailto:" + "?"
					+ "subject="
					+ getResources().getString(R.string.app_name)
					+ "&"
					+ "body="
					+ getResources().getString(R.string.soft_share)
					+ "https://market.android.com/details?id=com.lib.cwmoneyex";
			// Only spaces are encoded. For example, "Money App" becomes "Money%20App".
			uriText = uriText.replace(" ", "%20");
			Uri uri = Uri.parse(uriText);
			send.setData(uri);
			startActivity(Intent.createChooser(send,
					getResources().getString(R.string.app_name)));
		} else if (preference.getKey().equalsIgnoreCase("keyTransDB")) {
			// The copy runs only after both dialogs are confirmed. Declining either one stops it
			// with nothing changed.
			DialogUtilis.showDialogChk(PrefView.this, getString(R.string.msg_db_copyto_title), getString(R.string.msg_db_copyto_msg), new DialogUtilis.IReqCallback(){
				@Override
				public void onAction(boolean isOK) {
					if ( isOK ){
						DialogUtilis.showDialogChk(PrefView.this, getString(R.string.msg_db_copyto_title2), getString(R.string.msg_db_copyto_msg2), new DialogUtilis.IReqCallback(){
							@Override
							public void onAction(boolean isOK) {
								if ( isOK ){
									TransDB();
								}
							}
						});
					}
				}
			});
		}
		// Returning false lets each preference's normal click handling still run.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 返回鍵 */
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only a back press with repeat count 0 sets the result. A held key passes on to
			// super.
			setResult(RESULT_OK, getIntent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Unlike MainMenu's path, this one has no pager to rebuild and uses the shorter reminder text.
	 * Confirming sets Pref_Database_Remind to 1, so MainMenu will not show its offer again.
	 */
	private void TransDB() {
		MainMenu.transOldDB(PrefView.this, new MainMenu.ITransDB() {

			@Override
			public void done(boolean isSuccess, final DBHelperOld MDB_OLD,
					final DBHelper MDB) {
				if (isSuccess) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.displayToast(PrefView.this,
									getString(R.string.main_restoreok));

							Cursor curOld = MDB_OLD
									.select("rec_table");
							Cursor cur = MDB
									.select("rec_table");
							int numOld = curOld.getCount();
							int num = cur.getCount();
							curOld.close();
							cur.close();
							DialogUtilis.showDialogChk(
											PrefView.this,
											getString(R.string.db_recover_success),
											String.format(
													getString(R.string.db_recover_remind_short),
													String.valueOf(numOld),
													String.valueOf(num)),
											new DialogUtilis.IReqCallback() {

												@Override
												public void onAction(
														boolean isOK) {
													if (isOK) {
														Utils.setIntSet(
																PrefView.this,
																"Pref_Database_Remind",
																1);
													}
												}
											});
						}
					});
				} else {
					Utils.displayToast(PrefView.this,
							getString(R.string.main_restoreerr));
				}
			}
		});
	}
}
