// Stand-in for the old Google Maps v1 library (com.google.android.maps.OverlayItem), as the app
// calls it. No real map is drawn.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
