// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap), as the app calls
// it. No real map is drawn: camera moves and markers are ignored, and a test drives a tap with
// performMapClick.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private OnMapClickListener mClickListener;

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void addMarker(MarkerOptions options) {
	}

	public void clear() {
	}

	/** Stand-in only: a tap on the map at point. */
	public void performMapClick(LatLng point) {
		if (mClickListener != null) { mClickListener.onMapClick(point); }
	}
}
