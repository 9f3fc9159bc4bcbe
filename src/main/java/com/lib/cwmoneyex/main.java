package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Opened by the widgets' first button: it forwards to MainMenu and closes, as ShortCut forwards
 * to OutView. It also holds the app's settings and shared helpers as statics. The settings are
 * loaded by Init under preference keys named like the fields; until then they hold defaults, since
 * widgets and the shortcut open screens without Init. Those screens read keyLang themselves.
 */
public class main extends Activity {

	public static String keyAppName = "";
	public static String keyLang = "zh";
	public static String keySign = "$";
	public static String keyPWD = "";
	public static String keyIn = "";
	public static String keyOut = "";
	public static boolean keyVib = false;
	/** 震動毫秒數 */
	public static long vibrate = 30;
	public static boolean keyTrans = false;
	public static boolean keySort = true;
	public static boolean keyRate = false;
	public static boolean keyHideBalance = false;
	public static boolean keyGPS = false;
	public static boolean keyDisplayImage = false;
	public static boolean keyBackExit = false;
	public static boolean keyAutocalc = false;
	public static boolean keyAutoPop = false;
	public static int keyMonthStart = 0;
	public static int keyMonthEnd = 0;
	public static int keyCalendarDisplay = 0;
	public static int keyFeeKind = 0;
	public static int keyFeeSKind = 0;
	// One-time hints already shown
	public static boolean keyAlert1 = false;
	public static boolean keyAlert2 = false;
	public static boolean keyAlert3 = false;
	public static boolean keyAlert6 = false;
	public static boolean keyAlert7 = false;

	// In-app calculator: the function keys are handled by CalcKeyListener through these fields.
	public static Context CalcCnt;
	public static EditText panel;
	public static Button calcDot, calcBK, calcAns, calcDel, calcCr, calcOK,
						 calcPlus, calcMin, calcX, calcDiv;
	public static int dotFlag = 0;
	public static float Num1 = 0;
	public static int curItem = -1;
	public static Intent calcintent;

	public enum EBgMode {BG, HeaderBG, BottomBtnBG, BtnBackColor, BtnTextColor, BtnExpense, DlgTopBG}

	public interface ICalc {
		void done(double number);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 轉發啟動的Intent到主選單
		Intent intent = getIntent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		finish();
	}

	/** Loads the settings from the default preferences and applies the language to act. */
	public static void Init(Activity act) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
		keyLang = sp.getString("keyLang", "zh");
		keySign = sp.getString("keySign", "$");
		keyPWD = sp.getString("keyPWD", "");
		keyVib = sp.getBoolean("keyVib", false);
		keyTrans = sp.getBoolean("keyTrans", false);
		keySort = sp.getBoolean("keySort", true);
		keyRate = sp.getBoolean("keyRate", false);
		keyHideBalance = sp.getBoolean("keyHideBalance", false);
		keyGPS = sp.getBoolean("keyGPS", false);
		keyDisplayImage = sp.getBoolean("keyDisplayImage", false);
		keyBackExit = sp.getBoolean("keyBackExit", false);
		keyAutocalc = sp.getBoolean("keyAutocalc", false);
		keyAutoPop = sp.getBoolean("keyAutoPop", false);
		keyMonthStart = Integer.parseInt(sp.getString("keyMonthStart", "0"));
		keyMonthEnd = Integer.parseInt(sp.getString("keyMonthEnd", "0"));
		keyCalendarDisplay = Integer.parseInt(sp.getString("keyCalendarDisplay", "0"));
		keyFeeKind = sp.getInt("keyFeeKind", 0);
		keyFeeSKind = sp.getInt("keyFeeSKind", 0);
		keyAlert1 = sp.getBoolean("keyAlert1", false);
		keyAlert2 = sp.getBoolean("keyAlert2", false);
		keyAlert3 = sp.getBoolean("keyAlert3", false);
		keyAlert6 = sp.getBoolean("keyAlert6", false);
		keyAlert7 = sp.getBoolean("keyAlert7", false);

		setLang(act, keyLang);
		keyIn = act.getString(R.string.main_in_label);
		keyOut = act.getString(R.string.main_out_label);
	}

	/** "zh" Traditional Chinese, "en" English, anything else the device language. */
	public static void setLang(Context context, String lang) {
		Locale locale = Locale.getDefault();
		if ("zh".equals(lang)) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else if ("en".equals(lang)) {
			locale = Locale.ENGLISH;
		}
		Resources res = context.getResources();
		Configuration conf = new Configuration(res.getConfiguration());
		conf.locale = locale;
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	public static void mMakeTextToast(Context context, String str, boolean islong) {
		if (islong) {
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}

	/** Returns 0 for null, empty or non-numeric text. */
	public static float parseFloat(String str) {
		try {
			return Float.parseFloat(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * DecimalFormat pattern; "" gives a plain number without grouping that Float.parseFloat reads
	 * back, e.g. 1234.5 becomes "1234.5".
	 */
	public static String float2Str(String pattern, double value) {
		if (pattern.equals("")) {
			pattern = "0.##";
		}
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(value);
	}

	// 強制轉換成兩位數
	public static String format(int x) {
		String s = "" + x;
		if (s.length() == 1) s = "0" + s;
		return s;
	}

	/** Mode 1: the creation time "yyyy/MM/dd HH:mm:ss" for i_create. Other modes: today "yyyy/MM/dd". */
	public static String getDate(int mode) {
		return getDate(mode, 0);
	}

	/** As getDate(mode), moved by add days. */
	public static String getDate(int mode, int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, add);
		if (mode == 1) {
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(c.getTime());
		}
		return c.get(Calendar.YEAR) + "/" + format(c.get(Calendar.MONTH) + 1) + "/"
				+ format(c.get(Calendar.DAY_OF_MONTH));
	}

	/** Mode 2: first day, mode 3: last day of this month, as "yyyy/MM/dd". */
	public static String getMonth(int mode) {
		return getMonth(mode, 0);
	}

	/** As getMonth(mode), for the month add months from now. */
	public static String getMonth(int mode, int add) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, add);
		if (mode == 3) {
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return c.get(Calendar.YEAR) + "/" + format(c.get(Calendar.MONTH) + 1) + "/"
				+ format(c.get(Calendar.DAY_OF_MONTH));
	}

	/** The value at the first index of id in ids, "" when id is absent. */
	public static String getStrByID(List<Integer> ids, List<String> values, int id) {
		int pos = ids.indexOf(id);
		if (pos < 0) return "";
		return values.get(pos);
	}

	/** The first index of id in ids, 0 when id is absent. */
	public static int getPosByID(List<Integer> ids, int id) {
		int pos = ids.indexOf(id);
		if (pos < 0) return 0;
		return pos;
	}

	/** Drawable of an expense kind icon (k1, k2 ...), k99 when unknown. */
	public static int getImage(String pic) {
		try {
			if (pic.matches("k\\d+")) return R.drawable.class.getField(pic).getInt(null);
		} catch (Exception e) {
		}
		return R.drawable.k99;
	}

	/** Drawable of an income kind icon (i1, i2 ...), i99 when unknown. */
	public static int getImageIn(String pic) {
		try {
			if (pic.matches("i\\d+")) return R.drawable.class.getField(pic).getInt(null);
		} catch (Exception e) {
		}
		return R.drawable.i99;
	}

	/** The picture at path scaled down to at most about 200 pixels a side, or null. */
	public static Bitmap getSmallPic(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int scale = 1;
		while (opt.outWidth / scale > 200 || opt.outHeight / scale > 200) {
			scale *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * Resource of the skin: drawables for the backgrounds, a colour state list for BtnBackColor and
	 * a colour for BtnTextColor.
	 */
	public static int getBG(EBgMode mode) {
		switch (mode) {
		case HeaderBG:
			return R.drawable.bg_header;
		case BottomBtnBG:
			return R.drawable.bg_bottom;
		case BtnBackColor:
			return R.color.btn_back;
		case BtnTextColor:
			return R.color.btn_text;
		case BtnExpense:
			return R.drawable.btn_expense;
		case DlgTopBG:
			return R.drawable.bg_dlgtop;
		default:
			return R.drawable.bg_main;
		}
	}

	/** Makes the text fields inside group (e.g. a DatePicker) unfocusable, so no keyboard opens. */
	public static void setDisabledTextViews(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof EditText) {
				v.setFocusable(false);
			} else if (v instanceof ViewGroup) {
				setDisabledTextViews((ViewGroup) v);
			}
		}
	}

	public static void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Plays the raw resource rawId, or uri when rawId is -1. */
	public static void playSound(Context context, int rawId, Uri uri) {
		MediaPlayer mp;
		if (rawId == -1) {
			mp = MediaPlayer.create(context, uri);
		} else {
			mp = MediaPlayer.create(context, rawId);
		}
		if (mp == null) return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	public static String computeString(String string) {
		return CalcView.computeString(string);
	}

// =============================================================
// =                     In-app calculator                     =
// =============================================================

	/** Opens the calculator on the text of edit; OK writes the result into edit. */
	public static void setCalc(Context context, EditText edit) {
		showCalc(context, edit.getText().toString(), edit, null);
	}

	/** Opens the calculator on input; OK passes the result to calc.done. */
	public static void setCalc(Activity act, String input, ICalc calc) {
		calcintent = new Intent();
		showCalc(act, input, null, calc);
	}

	/**
	 * A dialog on the calcview layout, as CalcView shows it: digits and Cancel are handled here, the
	 * other keys by CalcKeyListener. OK stores the result in calcintent's "Number" first.
	 */
	private static void showCalc(Context context, String input, final EditText edit, final ICalc calc) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.calcview);
		CalcCnt = context;
		dotFlag = 0;

		final int[] numIds = {R.id.calc0, R.id.calc1, R.id.calc2, R.id.calc3, R.id.calc4,
				R.id.calc5, R.id.calc6, R.id.calc7, R.id.calc8, R.id.calc9};
		OnClickListener OnNumClick = new OnClickListener() {
			public void onClick(View v) {
				// A placeholder "0" or "00" is cleared, so the typed digit replaces it.
				if (panel.getText().toString().equalsIgnoreCase("0")) { panel.setText(""); }
				if (panel.getText().toString().equalsIgnoreCase("00")) { panel.setText(""); }
				if (panel.getText().length() < 24) {
					if (v.getId() == R.id.calc00) { if (!panel.getText().toString().equalsIgnoreCase("")) { panel.append("00"); }}
					for (int i = 0; i < numIds.length; i++) {
						if (v.getId() == numIds[i]) { panel.append("" + i); }
					}
				} else {
					mMakeTextToast(CalcCnt, CalcCnt.getResources().getString(R.string.calc_maxsize), false);
				}
				if (keyVib) {
					Vibrator vibrator = (Vibrator) CalcCnt.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(vibrate);
				}
			}
		};
		dialog.findViewById(R.id.calc00).setOnClickListener(OnNumClick);
		for (int i = 0; i < numIds.length; i++) {
			dialog.findViewById(numIds[i]).setOnClickListener(OnNumClick);
		}

		final CalcKeyListener OnFuncClick = new CalcKeyListener();
		calcDot  = (Button) dialog.findViewById(R.id.calcDot);
		calcPlus = (Button) dialog.findViewById(R.id.calcPlus);
		calcMin  = (Button) dialog.findViewById(R.id.calcMin);
		calcX    = (Button) dialog.findViewById(R.id.calcX);
		calcDiv  = (Button) dialog.findViewById(R.id.calcDiv);
		calcAns  = (Button) dialog.findViewById(R.id.calcAns);
		calcDel  = (Button) dialog.findViewById(R.id.calcDel);
		calcBK   = (Button) dialog.findViewById(R.id.calcBK);
		calcCr   = (Button) dialog.findViewById(R.id.calcClr);
		calcOK   = (Button) dialog.findViewById(R.id.calcOK);

		calcPlus.setOnClickListener(OnFuncClick);
		calcMin.setOnClickListener(OnFuncClick);
		calcX.setOnClickListener(OnFuncClick);
		calcDiv.setOnClickListener(OnFuncClick);
		calcAns.setOnClickListener(OnFuncClick);
		calcDel.setOnClickListener(OnFuncClick);
		calcBK.setOnClickListener(OnFuncClick);
		calcCr.setOnClickListener(OnFuncClick);
		calcDot.setOnClickListener(OnFuncClick);
		calcOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OnFuncClick.onClick(v);
				// The panel may have been cleared after a "0" result, so the stored result is used.
				String number = calcintent.getStringExtra("Number");
				if (edit != null) {
					edit.setText(number);
				} else {
					double value = 0;
					try {
						value = Double.parseDouble(number);
					} catch (Exception e) {
					}
					calc.done(value);
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.calcCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		panel = (EditText) dialog.findViewById(R.id.panel);
		panel.setText("0");
		if (input != null) {
			panel.setText(input);
		}
		dialog.show();
	}
}
