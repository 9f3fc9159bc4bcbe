/*
 * Drives the FirstUsePager tutorial activity: its ten-page pager, the indicator, the close button
 * that only the firstuse_mode extra shows, and taps on the shown page. Only a tap on the last page
 * finishes the activity. page finds the current page's fragment through the tag the pager adapter
 * gives it, then walks down to its layout, so the tests can read the image and click the page
 * itself.
 */
package valneria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lib.cwmoneyex.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The tutorial: ten teach pages, the circle indicator, the close button and the last-page tap. */
@RunWith(RobolectricTestRunner.class)
public class FirstUsePagerTest {

	private FirstUsePager start(Intent intent) {
		// The class is set on whatever intent the test built, so its extras are kept.
		intent.setClass(RuntimeEnvironment.getApplication(), FirstUsePager.class);
		return Robolectric.buildActivity(FirstUsePager.class, intent).setup().get();
	}

	/** The page layout (holding the teach image) that the pager shows now. */
	private static ViewGroup page(FirstUsePager a) {
		// Idles first so that a page selected just before is attached.
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		View v = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem()).getView();
		while (!(v instanceof LinearLayout))
			v = ((ViewGroup) v).getChildAt(0); // support-v4 wraps the fragment's view
		return (ViewGroup) v;
	}

	@Test
	public void firstRunShowsTenPagesAndTheLastTapCloses() {
		// MainMenu's first run: no extra, so no close button
		FirstUsePager a = start(new Intent());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(10, pager.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.image_close).getVisibility());
		CirclePageIndicator indicator = (CirclePageIndicator) a.findViewById(R.id.indicator);
		// The indicator must be laid out with a nonzero height, not just present.
		assertTrue(indicator.isShown() && indicator.getHeight() > 0);

		ViewGroup first = page(a);
		ImageView image = (ImageView) first.getChildAt(0);
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// A tap on a page other than the last leaves the activity running.
		first.performClick();
		assertFalse(a.isFinishing());

		// Position 9 is the last of the ten pages.
		pager.setCurrentItem(9, false);
		page(a).performClick();
		assertTrue(a.isFinishing());
	}

	/** Issue 17, find 12: pages the system rebuilds after a rotation keep their image and position. */
	@Test
	public void pagesKeepImageAndPositionAfterRecreation() {
		ActivityController<FirstUsePager> controller = Robolectric.buildActivity(FirstUsePager.class,
				new Intent(RuntimeEnvironment.getApplication(), FirstUsePager.class)).setup();
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(9, false);
		ShadowLooper.idleMainLooper();
		// recreate rebuilds the activity from saved state. The pager must come back on page 9 with
		// its image loaded, and a tap there must still finish.
		controller.recreate();
		FirstUsePager a = controller.get();
		ViewGroup last = page(a);
		assertEquals(160, ((BitmapDrawable) ((ImageView) last.getChildAt(0)).getDrawable()).getBitmap().getWidth());
		last.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsModeShowsTheCloseButton() {
		// PrefView's "keyUsage" passes firstuse_mode=1
		FirstUsePager a = start(new Intent().putExtra("firstuse_mode", 1));
		View close = a.findViewById(R.id.image_close);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(a.isFinishing());
	}
}
