// Stand-in for the old Google Maps v1 library (com.google.android.maps.MapView), as the app calls
// it. No real map is drawn: this is an empty View that keeps its overlays, and its controller keeps
// the zoom level and centre.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController mController = new MapController();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public void setSatellite(boolean on) {
	}

	public int getZoomLevel() {
		return mController.zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return mController.center;
	}
}
