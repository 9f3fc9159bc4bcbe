// Stand-in for the old Google Maps v1 library (com.google.android.maps.MapController), as the app
// calls it. No real map is drawn: it keeps the zoom level and centre (read through MapView).
package com.google.android.maps;

public class MapController {
	int zoomLevel;
	GeoPoint center;

	public int setZoom(int zoomLevel) {
		this.zoomLevel = zoomLevel;
		return zoomLevel;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
