// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdateFactory), as the
// app calls it. No real map is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate();
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate();
	}
}
