// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate), as the app
// calls it. No real map is drawn; it carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
