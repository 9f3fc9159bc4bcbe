// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), as the app
// calls it. No real map is drawn; a marker only keeps its position.
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng mPosition;

	public Marker(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
