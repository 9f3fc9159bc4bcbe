/*
 * Tests for the record map screen, started with the GPSXY position and GPSMSG text that the
 * calendar's record menu passes. One test checks that the map centres on the parsed point with a
 * single marker, and covers zoom, recentre, the marker's toast and the back button. The other
 * checks that an empty position shows a hint toast and closes the screen.
 */
package com.lib.cwmoneyex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The record map (CashMapView), started as CalendarView's record menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class CashMapViewTest {

	private CashMapView start(String gps) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashMapView.class)
				.putExtra("GPSXY", gps).putExtra("GPSMSG", "2024/05/07 Lunch ($ 100)");
		return Robolectric.buildActivity(CashMapView.class, intent).setup().get();
	}

	@Test
	public void showsThePointWithItsMarkerAndZoomsRecentresAndGoesBack() {
		CashMapView a = start("25.03 , 121.56");
		MapView map = (MapView) a.findViewById(R.id.myMapView1);
		GeoPoint p = map.getMapCenter();
		// "25.03 , 121.56" is parsed to microdegrees: 25.03 becomes 25030000 and 121.56 becomes
		// 121560000.
		assertEquals(25030000, p.getLatitudeE6());
		assertEquals(121560000, p.getLongitudeE6());
		// The map starts at zoom 18. One zoom press reaches 20 and two small presses bring it to
		// 16, so each press moves the zoom by 2.
		assertEquals(18, map.getZoomLevel());
		assertEquals(1, map.getOverlays().size());
		a.findViewById(R.id.mBtnMapZoom).performClick();
		assertEquals(20, map.getZoomLevel());
		a.findViewById(R.id.mBtnMapSmall).performClick();
		a.findViewById(R.id.mBtnMapSmall).performClick();
		assertEquals(16, map.getZoomLevel());
		map.getController().animateTo(new GeoPoint(0, 0));
		// Refresh recentres on the record's point after the map was moved to 0,0, and leaves the
		// zoom at 16.
		a.findViewById(R.id.mBtnMapRefresh).performClick();
		assertEquals(p, map.getMapCenter());
		assertEquals(16, map.getZoomLevel());
		// Tapping the single marker shows GPSMSG as a toast.
		map.getOverlays().get(0).onTap(p, map);
		assertEquals("2024/05/07 Lunch ($ 100)", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.mBtnBack_map).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void aRecordWithoutPositionShowsTheHintAndCloses() {
		// An empty GPSXY means there is no point to show.
		CashMapView a = start("");
		assertEquals(a.getString(R.string.map_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
