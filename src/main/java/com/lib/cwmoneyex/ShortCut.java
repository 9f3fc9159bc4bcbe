/*
 * Serves two roles, chosen by the launch action. For ACTION_CREATE_SHORTCUT it returns a shortcut
 * description that relaunches this same activity. Any other launch, including one from that
 * shortcut, is forwarded to OutView. In both cases the activity finishes at once. The stored
 * language, "zh" by default, is applied first and written to the shared main.keyLang.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;

public class ShortCut extends Activity {
	private static final String SHORT_CUT_EXTRAS = "com.sst.valneria.short";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main.keyLang = PreferenceManager.getDefaultSharedPreferences(this).getString("keyLang", "zh");
		main.setLang(ShortCut.this, main.keyLang);
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			// 建立桌面捷徑
			createShortCut();
			finish();
		} else {
			// 轉發啟動的Intent到出入帳
			intent.setClass(this, OutView.class);
			// The incoming intent, with its extras, is reused with only its target class changed.
			startActivityForResult(intent, 1001);// 呼叫出入帳頁面
			finish();
		}
	}

	// 當啟動Action為Intent.ACTION_CREATE_SHORTCUT時，為建立捷徑
	void createShortCut() {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClass(this, this.getClass());
		// The shortcut's ACTION_MAIN intent names this class. Tapping the shortcut therefore
		// enters onCreate's forwarding branch and opens OutView.
		String app = getPackageName() + "." + getLocalClassName();
		// 取得包含組建資料的實體
		ComponentName comp = new ComponentName(getPackageName(), app);
		// 轉換為啟動 這個Activity唯一在桌面上的Action
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);

		// 設定NEW_TASK旗標，以新的task開啟activity
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 設定CLEAR_TOP 若 這個Activity 已啟動時關閉所有Activity開啟一新的activity
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addCategory(Intent.ACTION_PICK_ACTIVITY);
		shortcutIntent.putExtra(SHORT_CUT_EXTRAS, "Quick");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				mainIntent.setComponent(comp));

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.widget_QuickName));
		Parcelable shortIcon = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.bquick);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortIcon);

		// 建立Activity回傳值
		setResult(RESULT_OK, shortcutIntent);
	}

}
