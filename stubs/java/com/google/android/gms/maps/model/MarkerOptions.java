// Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions), as the
// app calls it. No real map is drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}
}
