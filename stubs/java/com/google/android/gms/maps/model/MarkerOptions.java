// Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions), as the
// app calls it. No real map is drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
