// Stand-in for the old Google Maps v1 library (com.google.android.maps.Overlay), as the app calls
// it. No real map is drawn; a test drives a tap with onTap(GeoPoint, MapView).
package com.google.android.maps;

public abstract class Overlay {

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
