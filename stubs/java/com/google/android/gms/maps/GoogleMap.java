// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap), as the app calls
// it. No real map is drawn: the map only keeps its camera and markers, and a test drives a tap
// with performMapClick.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private OnMapClickListener mClickListener;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private LatLng mCameraTarget;
	private float mCameraZoom;

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		mCameraTarget = update.target;
		if (!Float.isNaN(update.zoom)) { mCameraZoom = update.zoom; }
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition());
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	/** Stand-in only: a tap on the map at point. */
	public void performMapClick(LatLng point) {
		if (mClickListener != null) { mClickListener.onMapClick(point); }
	}

	/** Stand-in only: where the camera looks. */
	public LatLng getCameraTarget() {
		return mCameraTarget;
	}

	/** Stand-in only: the camera zoom. */
	public float getCameraZoom() {
		return mCameraZoom;
	}

	/** Stand-in only: the markers on the map. */
	public List<Marker> getMarkers() {
		return mMarkers;
	}
}
