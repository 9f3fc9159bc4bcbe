// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate), as the app
// calls it. No real map is drawn; it only carries the target and zoom (NaN = keep the zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
