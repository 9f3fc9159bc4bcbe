// Stand-in for the old Google Maps v1 library (com.google.android.maps.MapActivity), as the app
// calls it. No real map is drawn; this is a plain Activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
