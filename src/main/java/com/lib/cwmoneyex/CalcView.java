/*
 * Runs a calculator screen that builds an arithmetic expression as text in an EditText and
 * evaluates it. It returns the result to the activity that started it. Digit keys append to the
 * text, and operator keys append +, -, × or ÷. The Ans key turns × and ÷ into * and / and passes
 * the text to computeString. computeString works out innermost brackets first, then multiplication
 * and division, then addition and subtraction, by repeated regex substitution. OK evaluates, saves
 * the result at the front of a comma-joined history under "keyCALC" in the default
 * SharedPreferences, and returns it as the "Number" extra. Del offers that history for appending.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalcView extends Activity{
	/**
	 * 0 means the current number has no dot yet, and 1 means a dot was typed. Operators, clear and
	 * deleting a dot reset it to 0, and evaluating sets it from the result, so each number gets at
	 * most one dot.
	 */
	private int dotFlag = 0; 
	private float Num1 = 0.0f;
	private float Ans = 0.0f;
	/**
	 * Index of the history entry picked in the Del dialog; -1 stands for no pick.
	 */
	private int curItem = -1;
	private Button 	calc0,calc1,calc2,calc3,calc4,calc5,calc6,calc7,calc8,calc9,
					calc00,
					calcDot,calcDiv,calcX,calcMin,calcPlus,calcAns,
					calcDel,calcBK,calcCr,
					calcOK,calcCancel;
	/**
	 * The current expression or result; both click listeners read and rewrite it.
	 */
	private EditText panel;
	Bundle bundle;
	/**
	 * The intent that started the screen, reused as the result intent for OK and Cancel.
	 */
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// No Title Bar
		try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception e) { e.printStackTrace(); }		
		
		// 初始化語系
		main.setLang(this, main.keyLang);
		
		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.calcview);
		
		intent = getIntent();
		bundle = intent.getExtras();
		
		calc00 = (Button) findViewById(R.id.calc00);
		calc0  = (Button) findViewById(R.id.calc0);
		calc1  = (Button) findViewById(R.id.calc1);
		calc2  = (Button) findViewById(R.id.calc2);
		calc3  = (Button) findViewById(R.id.calc3);
		calc4  = (Button) findViewById(R.id.calc4);
		calc5  = (Button) findViewById(R.id.calc5);
		calc6  = (Button) findViewById(R.id.calc6);
		calc7  = (Button) findViewById(R.id.calc7);
		calc8  = (Button) findViewById(R.id.calc8);
		calc9  = (Button) findViewById(R.id.calc9);
		
		calc00.setOnClickListener(OnNumClick);
		calc0.setOnClickListener(OnNumClick);
		calc1.setOnClickListener(OnNumClick);
		calc2.setOnClickListener(OnNumClick);
		calc3.setOnClickListener(OnNumClick);
		calc4.setOnClickListener(OnNumClick);
		calc5.setOnClickListener(OnNumClick);
		calc6.setOnClickListener(OnNumClick);
		calc7.setOnClickListener(OnNumClick);
		calc8.setOnClickListener(OnNumClick);
		calc9.setOnClickListener(OnNumClick);
		
		calcDot  = (Button) findViewById(R.id.calcDot);
		calcPlus = (Button) findViewById(R.id.calcPlus);
		calcMin  = (Button) findViewById(R.id.calcMin);
		calcX    = (Button) findViewById(R.id.calcX);
		calcDiv  = (Button) findViewById(R.id.calcDiv);
		calcAns  = (Button) findViewById(R.id.calcAns);
		calcDel  = (Button) findViewById(R.id.calcDel);
		calcBK   = (Button) findViewById(R.id.calcBK);		
		calcCr   = (Button) findViewById(R.id.calcClr);
		calcOK   = (Button) findViewById(R.id.calcOK);
		calcCancel   = (Button) findViewById(R.id.calcCancel);

		calcPlus.setOnClickListener(OnFuncClick);
		calcMin.setOnClickListener(OnFuncClick);
		calcX.setOnClickListener(OnFuncClick);
		calcDiv.setOnClickListener(OnFuncClick);
		calcAns.setOnClickListener(OnFuncClick);
		calcDel.setOnClickListener(OnFuncClick);
		calcBK.setOnClickListener(OnFuncClick);
		calcCr.setOnClickListener(OnFuncClick);
		calcDot.setOnClickListener(OnFuncClick);
		calcOK.setOnClickListener(OnFuncClick);
		calcCancel.setOnClickListener(OnFuncClick);

		panel = (EditText) findViewById(R.id.panel);
		// Starts at "0" so that the first digit or operator replaces it rather than following it.
		panel.setText("0");
		
		// An optional "input" extra replaces the initial "0".
		if (bundle != null) {
			if (bundle.getString("input") != null) {
				panel.setText(bundle.getString("input"));
			}
		}
	}

// =============================================================
// =                       Button Event                        =
// =============================================================

	private OnClickListener OnFuncClick = new OnClickListener() {

		// Handles every non-digit key. Ans, Del and Clr return early. Cancel and OK finish the
		// activity. The operator keys reach the end, where a lone "0" is cleared before the symbol
		// is appended.
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}	
			// 小數點
			if (v == calcDot) { if (dotFlag == 0) {panel.append("."); dotFlag = 1;} }

			// 倒退鍵
			if (v == calcBK) { if (panel.getText().length() > 0){ if (panel.getText().subSequence(panel.getText().length()-1, panel.getText().length()).toString().equalsIgnoreCase(".")) {dotFlag = 0;} panel.setText(panel.getText().subSequence(0, panel.getText().length()-1)); if (panel.getText().toString().matches(".*\\.\\d*")) {dotFlag = 1;}}}

			// 計算算式並顯示結果
			if (v == calcAns) {
				// computeString accepts only digits, brackets, + - * / and dots, so the display
				// symbols must be swapped first.
				panel.setText(panel.getText().toString().replace("÷", "/"));
				panel.setText(panel.getText().toString().replace("×", "*"));
				float total = 0;
				try {
					// If computeString returns text that is not a number and parsing throws, total
					// keeps 0 and the panel shows that.
					total = main.parseFloat(computeString(panel.getText().toString()));
				} catch (Exception e) {
				}
				panel.setText(main.float2Str("", total));
				// An empty formatted result is shown as "0", so the next digit replaces it.
				if (panel.getText().toString().equalsIgnoreCase("")){ panel.setText("0"); }
				Num1 = 0.0f;
				// The dot flag follows the result, so "2.5" blocks another dot while "3" allows
				// one.
				dotFlag = panel.getText().toString().contains(".") ? 1 : 0;
				return;
			} else if (v == calcDel) {
				dotFlag = 0;
				
				// Build history list
				List<String> arr = new ArrayList<String>();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CalcView.this);
				String tempCalc = sp.getString("keyCALC", "");
				// The stored list starts with a comma, so ",12,5,3" splits into "", "12", "5" and
				// "3". The empty piece is skipped below.
				String[] keyList = tempCalc.split(",");
				for (int i = 0; i < keyList.length; i++) {
					if (!keyList[i].equalsIgnoreCase("")) { arr.add(keyList[i]); }
				}
				final CharSequence[] items = arr.toArray(new String[arr.size()]);
				// Show single-choice list
				AlertDialog.Builder alert = new AlertDialog.Builder(CalcView.this);
				// No entry is preselected (-1). Picking one appends it, first clearing a panel
				// that holds only "0" or "00", and then closes the dialog.
				alert.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						curItem = item;
						if (curItem != -1) {
							if (panel.getText().toString().equalsIgnoreCase("0")) { panel.setText(""); }
							if (panel.getText().toString().equalsIgnoreCase("00")) { panel.setText(""); }
							panel.append(items[curItem]);
						}
						dialog.cancel();
					}
				});
				alert.setTitle(getResources().getString(R.string.calc_history));
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
				});
				alert.create().show();
				return;
			} else if (v == calcCr) {
				dotFlag = 0;
				panel.setText("0");
				return;
			} else if (v == calcCancel) {
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			if (v == calcOK) {
				// Evaluates first, so the history and the returned "Number" hold the result rather
				// than the expression.
				onClick(calcAns);
				
				// History mode
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CalcView.this);
				String tempCalc = sp.getString("keyCALC", "");
				// The newest result goes first. The stored list begins with a comma, so "12"
				// joined with ",5,3" gives "12,5,3".
				tempCalc = panel.getText().toString() + tempCalc;
				
				// Rebuilt from scratch so that the kept pieces each get exactly one leading comma.
				String tempCalc2 = "";
				String[] keyList = tempCalc.split(",");
				for (int i = 0; i < keyList.length; i++) {
					// Only the first 8 split pieces are kept, each written with a leading comma.
					// The example becomes ",12,5,3".
					if (i < 8) { tempCalc2 = tempCalc2 + "," + keyList[i]; }
				}
				
				Editor PE = sp.edit();
		    	PE.putString("keyCALC", tempCalc2);
		    	// commit writes synchronously, before the activity finishes.
		    	PE.commit();
				
				intent.putExtra("Number", panel.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}

			// 如果數值面版為0時，直接將數值清空
			if (panel.getText().toString().equalsIgnoreCase("0")) { panel.setText(""); }

			// An operator on a lone "0" starts the expression with that operator, as "+" from "0".
			// The dot flag resets so the next number can take its own dot.
			if (v == calcPlus) {	//加
				panel.append("+");
				dotFlag = 0;
			} else if (v == calcMin) {	// Min
				panel.append("-");
				dotFlag = 0;
			} else if (v == calcX) {	// Multiply
				panel.append("×");
				dotFlag = 0;
			} else if (v == calcDiv) {	// Divide
				panel.append("÷");
				dotFlag = 0;
			}
		}
	};
	
	/**
	 * Handles digit keys. A panel holding only "0" or "00" is cleared first, so the digit replaces
	 * it.
	 */
	private OnClickListener OnNumClick = new OnClickListener() {

		public void onClick(View v) {
			if (panel.getText().toString().equalsIgnoreCase("0")) { panel.setText(""); }
			if (panel.getText().toString().equalsIgnoreCase("00")) { panel.setText(""); }
			// At 24 characters no digit is appended and a toast is shown instead.
			if (panel.getText().length() < 24) {
				// "00" is ignored on an empty panel. Pressing it on "0" therefore leaves the panel
				// empty.
				if (v == calc00) { if (!panel.getText().toString().equalsIgnoreCase("")) { panel.append("00"); }}
				if (v == calc0) { panel.append("0"); }
				if (v == calc1) { panel.append("1"); }
				if (v == calc2) { panel.append("2"); }
				if (v == calc3) { panel.append("3"); }
				if (v == calc4) { panel.append("4"); }
				if (v == calc5) { panel.append("5"); }
				if (v == calc6) { panel.append("6"); }
				if (v == calc7) { panel.append("7"); }
				if (v == calc8) { panel.append("8"); }
				if (v == calc9) { panel.append("9"); }
			} else {
				main.mMakeTextToast(CalcView.this, getResources().getString(R.string.calc_maxsize), false);
			}
	    	
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
		}
	};
	
    /**
     * 將輸入的字串當作算式進行運算
     * 
     * @param string
     *         輸入的算式
     * @return 計算好的結果
     * 
     */

    public static String computeString(String string) {
    	
        // Any character outside digits, brackets, + - * / and dot makes the input come back
        // unchanged.
        String regexCheck = "[\\(\\)\\d\\+\\-\\*/\\.]*";
        if (Pattern.matches(regexCheck, string)) {
            // Matches a bracket group that holds no further brackets, that is, an innermost group.
            String regex = "\\([\\d\\.\\+\\-\\*/]+\\)";
            string = string.replaceAll("\\s", "");
            try {
                Pattern pattern = Pattern.compile(regex);
                // Repeats until no innermost group is left, so nesting resolves from the inside
                // out. "(2*(1+3))" becomes "(2*4.0)" and then "8.0".
                while (pattern.matcher(string).find()) {
                    Matcher matcher = pattern.matcher(string);
                    while (matcher.find()) {
                        String temp = matcher.group();
                        // indexOf finds the first copy of the matched text. That copy is replaced
                        // with its value.
                        int index = string.indexOf(temp);
                        string = string.substring(0, index)
                                + computeStirngNoBracket(temp)
                                + string.substring(index + temp.length());
                    }
                }
                return computeStirngNoBracket(string);
            } catch (NumberFormatException e) {
                // A bad number such as "1.2.3" makes Double.valueOf throw. Its message text is
                // then returned in place of a result.
                return e.getMessage();
            }
        } else
            return string;
    }

    /**
     * 對不含括號的字串進行計算
     * 
     * @param string
     *            算式字串
     * @return 計算好的結果
     */
    private static String computeStirngNoBracket(String string) {
        // Replace the string bracket of beginning and end.
        string = string.replaceAll("(^\\()|(\\)$)", "");
        // Division and multiplication.
        String regexMultiAndDivision = "[\\d\\.]+(\\*|\\/)[\\d\\.]+";
        // A leading minus is allowed only at the very start of the string, so a negative first
        // operand is matched as one piece.
        String regexAdditionAndSubtraction = "(^\\-)?[\\d\\.]+(\\+|\\-)[\\d\\.]+";
        Pattern pattern = Pattern.compile(regexMultiAndDivision);
        // Takes the leftmost * or / pair each round, so "2+3*4" becomes "2+12.0" before the
        // additions.
        while (pattern.matcher(string).find()) {
            Matcher matcher = pattern.matcher(string);
            if (matcher.find()) {
                String temp = matcher.group();
                int index = string.indexOf(temp);
                string = string.substring(0, index)
                        + doMultiAndDivision(temp)
                        + string.substring(index + temp.length());
            }
        }
        // Addition and subtraction.
        pattern = Pattern.compile(regexAdditionAndSubtraction);
        // Takes the leftmost + or - pair each round, left to right. "9-3+1" becomes "6.0+1" and
        // then "7.0".
        while (pattern.matcher(string).find()) {
            Matcher matcher = pattern.matcher(string);
            if (matcher.find()) {
                String temp = matcher.group();
                int index = string.indexOf(temp);
                // A match starting with "-" has a negative first operand and goes to
                // doNegativeOperation.
                if (temp.startsWith("-"))
                    string = string.substring(0, index)
                            + doNegativeOperation(temp)
                            + string.substring(index + temp.length());
                else
                    string = string.substring(0, index)
                            + doAdditionAndSubtraction(temp)
                            + string.substring(index + temp.length());
            }
        }
        // Results use Double.toString form without an exponent, such as "9.0".
        return string;
    }

    /**
     * Writes a result without an exponent, as "0.00010" rather than "1.0E-4", so the patterns
     * above can read it again; Infinity and NaN stay as they are.
     */
    private static String plain(double value) {
        // As another example, 1.0E10 becomes "10000000000".
        return Double.isInfinite(value) || Double.isNaN(value) ? String.valueOf(value) : BigDecimal.valueOf(value).toPlainString();
    }

    /**
     * 對含有加、減的字串算式進行計算
     * 
     * @param string
     *            含有加、減的字串算式
     * @return 計算好的結果
     */
    private static String doAdditionAndSubtraction(String string) {
        // The operator is "+" if the string has one, otherwise "-". Splitting on it gives the two
        // operands: "5-3" yields "5" and "3", then "2.0".
        String temp[];
        if (string.contains("+"))
            temp = string.split("\\+");
        else
            temp = string.split("\\-");
        // With fewer than two pieces there is nothing to combine, so the text is returned as it
        // is.
        if (temp.length >= 2) {
            double val0 = Double.valueOf(temp[0]), val1 = Double
                    .valueOf(temp[1]);
            return string.contains("+") ? plain(val0 + val1) : plain(val0 - val1);
        } else
            return string;

    }

    /**
     * 對含有乘、除的字串算式進行計算
     * 
     * @param string
     *            含有乘、除的字串算式
     * @return 計算好的結果
     */
    private static String doMultiAndDivision(String string) {
        String temp[];
        if (string.contains("*"))
            temp = string.split("\\*");
        else
            temp = string.split("/");
        if (temp.length >= 2) {
            double val0 = Double.valueOf(temp[0]), val1 = Double
                    .valueOf(temp[1]);
            // Double division by zero gives Infinity, which plain writes as "Infinity".
            return string.contains("*") ? plain(val0 * val1) : plain(val0 / val1);
        } else
            return string;
    }

    /**
     * 處理形如 -12+21 這樣字串的算式
     * 
     * @param string
     *            以"-"開頭的字串算式
     * @return 計算好的結果
     */
    private static String doNegativeOperation(String string) {
        /**
         * 對於以 - 開頭的算式，先去掉開頭的負號並反轉運算子，
         * 計算後再將結果取負：-a + b = -(a - b)，-a - b = -(a + b)
         */
        String temp = string.substring(1);
        // For "-12+21" the text becomes "12-21" and then "-9.0", and flipping the sign gives
        // "9.0". For "-5-3" it becomes "5+3", then "8.0", then "-8.0".
        if (temp.contains("+"))
            temp = temp.replace("+", "-");
        else
            temp = temp.replace("-", "+");
        // 對變換後的算式進行計算
        temp = doAdditionAndSubtraction(temp);
        // 最後結果的處理
        if (temp.startsWith("-"))
            temp = temp.substring(1);
        else
            temp = "-" + temp;
        return temp;
    }
}
