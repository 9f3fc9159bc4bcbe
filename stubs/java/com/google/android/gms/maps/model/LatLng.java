// Stand-in for Google Play services maps (com.google.android.gms.maps.model.LatLng), as the app
// calls it. No real map is drawn; this is a plain value holder.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
