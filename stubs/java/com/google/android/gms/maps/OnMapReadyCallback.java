// Stand-in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback), as the
// app calls it. No real map is drawn.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
