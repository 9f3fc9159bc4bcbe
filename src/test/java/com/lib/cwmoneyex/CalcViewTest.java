/*
 * Tests the calculator screen as TransView opens it: keys are pressed, the panel is read back, and
 * the result, history and limits are checked. The stored history is a comma-led list in the
 * keyCALC preference: each OK puts the new result first and keeps at most eight entries.
 * computeString, the evaluator, is also tested on its own.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The stand-alone calculator screen and its expression evaluator. */
@RunWith(RobolectricTestRunner.class)
public class CalcViewTest {

	/** Started as TransView builds its intent: kind "1" and the field's text as input. */
	private CalcView start(String input) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalcView.class);
		// Kind "1" and the input are the only extras the screen receives.
		intent.putExtra("kind", "1");
		intent.putExtra("input", input);
		return Robolectric.buildActivity(CalcView.class, intent).setup().get();
	}

	private static void press(Activity a, int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	private static String panel(Activity a) {
		return ((EditText) a.findViewById(R.id.panel)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void typesEvaluatesAndReturnsTheNumber() {
		prefs().edit().putString("keyCALC", ",7,,5").commit();
		CalcView a = start("0");
		// On the starting "0", the 00 key adds nothing. The second dot after 3.5 is ignored,
		// because a number takes only one dot.
		press(a, R.id.calc00, R.id.calc1, R.id.calc2, R.id.calcPlus, R.id.calc3, R.id.calcDot, R.id.calc5,
				R.id.calcDot, R.id.calcX, R.id.calc2, R.id.calc00);
		assertEquals("12+3.5×200", panel(a));
		press(a, R.id.calcBK, R.id.calcBK, R.id.calcDiv, R.id.calc4);
		assertEquals("12+3.5×2÷4", panel(a));
		press(a, R.id.calcAns);
		// 12 + 3.5 × 2 ÷ 4 = 12 + 1.75 = 13.75: multiplication and division bind first.
		assertEquals("13.75", panel(a));
		press(a, R.id.calcMin, R.id.calc7);
		// OK also evaluates: 13.75 − 7 = 6.75 is both the returned Number and the new first
		// history entry.
		press(a, R.id.calcOK);

		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("6.75", result.getStringExtra("Number"));
		assertTrue(a.isFinishing());
		assertEquals(",6.75,7,,5", prefs().getString("keyCALC", ""));
	}

	@Test
	public void historyClearDotAndCancel() {
		prefs().edit().putString("keyCALC", ",1,2,3,4,5,6,7,8").commit();
		CalcView a = start("0");
		// backspacing over the dot allows a new one; Clr starts over at 0
		press(a, R.id.calc9, R.id.calcDot, R.id.calc5, R.id.calcBK, R.id.calcBK, R.id.calcDot, R.id.calc1);
		assertEquals("9.1", panel(a));
		press(a, R.id.calcClr);
		assertEquals("0", panel(a));
		press(a, R.id.calcDel);
		AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(8, history.getListView().getCount());
		// Item 2 of the history list is the third stored entry, "3".
		shadowOf(history).clickOnItem(2);
		assertEquals("3", panel(a));
		// at most eight pieces are kept, the newest first
		press(a, R.id.calcOK);
		// Eight entries were stored, so the oldest ("8") drops off when "3" is put in front.
		assertEquals(",3,1,2,3,4,5,6,7", prefs().getString("keyCALC", ""));

		a = start("12");
		press(a, R.id.calcCancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void longInputIsRefused() {
		CalcView a = start("12345678901234567890123");
		// The input is 23 characters: "4" reaches the 24-character limit and "5" is refused with a
		// toast.
		press(a, R.id.calc4, R.id.calc5);
		assertEquals("123456789012345678901234", panel(a));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.calc_maxsize), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void computeStringKeepsPrecedenceAndBrackets() {
		// Results come back in Double's text form ("14.0"). Subtraction runs left to right (2−3−4
		// = −5). A string that cannot be evaluated, like "2+x", is returned unchanged.
		assertEquals("14.0", CalcView.computeString("2+3*4"));
		assertEquals("20.0", CalcView.computeString("(2+3)*4"));
		assertEquals("2.5", CalcView.computeString("((1+4)/(4-2))"));
		assertEquals("-5.0", CalcView.computeString("2-3-4"));
		assertEquals("9.0", CalcView.computeString("1-2*3+14"));
		assertEquals("2+x", CalcView.computeString("2+x"));
	}

	@Test
	public void tinyAndHugeStepsKeepTheirValue() {
		CalcView a = start("1÷10000×20000");
		press(a, R.id.calcAns);
		// 1 ÷ 10000 × 20000 must come out exactly 2 and be shown without a trailing ".0".
		assertEquals("2", panel(a));
		// 1e16 ÷ 1e4 = 1e12. Parsing the text tolerates exponent form such as "1.0E12", and delta
		// 0 asks for the exact value.
		assertEquals(1e12, Double.parseDouble(CalcView.computeString("100000000*100000000/10000")), 0);
	}
}
