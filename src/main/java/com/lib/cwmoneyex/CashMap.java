/*
 * Lets the user pick a point on a Google map and returns its latitude and longitude to the caller.
 * The starting point comes from the "Bundle_GPS_Lat" and "Bundle_GPS_Lon" extras. If either
 * coordinate is 0, the device location is requested from the GPS or network provider, and each fix
 * moves the marker. A tap on the map sets the point and stops those updates. Done returns mLatLng
 * under the same two keys with RESULT_OK, and Back finishes without setting a result.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import valneria.lib.Utils;

public class CashMap extends Activity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
	
	public enum EMapMode { New, Edit };
	
	private GoogleMap map;
	private Button btnBack,btnDone;
	
	/**
	 * The chosen point; a zero latitude or longitude is treated as no point chosen yet.
	 */
	private LatLng mLatLng = new LatLng(0, 0);
	private ButtonClick mMenuClick = new ButtonClick();
	
	private double mLatitude = 0; 
	private double mLongitude = 0;
	private String mAddress = null;
	private EMapMode mMapMode = EMapMode.New;
	
	private LocationManager locationMgr;
	private String provider;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // No Title Bar
        try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception e) { e.printStackTrace(); }		
        setContentView(R.layout.map_view);
        
        InitView();
        
        // 初始化語系
        main.setLang(this, main.keyLang);
        
        Intent intent = getIntent();
		if (intent != null) {
			
			// Missing extras read as 0, which the check below treats as having no point.
			mMapMode = EMapMode.Edit;
			
			double dLatitude = intent.getDoubleExtra("Bundle_GPS_Lat", 0);
			double dLongitude = intent.getDoubleExtra("Bundle_GPS_Lon", 0);
			mLatLng = new LatLng(dLatitude, dLongitude);
		}
		    
		// 提示訊息
	    Utils.displayToast(this, getString(R.string.msg_click_map));
	    
	    // 動態背景
	    CustomSkin();
	    
	    // Either coordinate being 0 counts as unknown, so the device location is looked up.
	    if (mLatLng.latitude == 0 || mLatLng.longitude == 0) {
	    	if (initLocationProvider()) { whereAmI(); }
	    	else { Utils.displayToast(this, getString(R.string.msg_plz_open_gps)); }
	    }
    }
	@Override
	protected void onStop() {
		// Stops location fixes while the screen is hidden.
		if (locationMgr != null) { locationMgr.removeUpdates(locationListener); }
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// From API 31 on this call may throw, as addGpsStatusListener does in whereAmI.
		try { if (locationMgr != null) { locationMgr.removeGpsStatusListener(gpsListener); } } catch (Exception e) { }
		super.onDestroy();
	}

	private void InitView()
	{
		// getMap can return null, as the check at the end shows. The async callback also delivers
		// a map to onMapReady.
		map = ((MapFragment) getFragmentManager()
                .findFragmentById(R.id.map)).getMap();
		MapFragment mapFragment = (MapFragment)getFragmentManager()
                .findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		
		btnBack = (Button) findViewById(R.id.mBtnBack);
		btnDone = (Button) findViewById(R.id.mBtnDone);
		
		btnBack.setOnClickListener(mMenuClick);
		btnDone.setOnClickListener(mMenuClick);
		
		if(map != null){ map.setOnMapClickListener(this); }
		else { Utils.displayToast(this, getString(R.string.msg_plz_download_gservice)); }
	}
	@Override
	public void onMapReady(GoogleMap map) {
		// 顯示位置
		map.setMyLocationEnabled(true);
		
		// A known point is shown at zoom 13 with a marker. Otherwise the camera goes to a fixed
		// default view at zoom 7.5.
		if (mLatLng != null && (mLatLng.latitude != 0 && mLatLng.longitude != 0)) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 13));
			map.addMarker(new MarkerOptions().position(mLatLng));
		} else {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.69781, 120.9605149),7.5f ));
		}
	}
	@Override
	public void onMapClick(LatLng point)
	{
		// Clearing first keeps exactly one marker on the map.
		map.clear();
		// 顯示位置
		map.setMyLocationEnabled(true);
		
		map.moveCamera(CameraUpdateFactory.newLatLng(point));
		map.addMarker(new MarkerOptions().position(point));
		mLatLng = new LatLng(point.latitude, point.longitude);
		// The tapped point stays the choice: later fixes do not replace it.
		if (locationMgr != null) { locationMgr.removeUpdates(locationListener); }
	}
	
	// =============================================================
	// =                       GPS Funciton                        =
	// =============================================================
	
	private boolean initLocationProvider() {
		// GPS is preferred over the network provider. With neither enabled, false makes onCreate
		// show a toast.
		locationMgr = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (locationMgr != null) {
			if (locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
				return true;
			} else if (locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
				return true;
			}
		}
		return false;
	}
	private void whereAmI() {
		if (locationMgr != null) {
			try {
				// The last known location gives an immediate marker. It may be null, which
				// updateWithNewLocation ignores.
				Location location = locationMgr.getLastKnownLocation(provider);
				updateWithNewLocation(location);
				locationMgr.addGpsStatusListener(gpsListener);
				int minTime = 5000;// ms
				int minDist = 5;// meter
				// Fixes arrive at most every 5000 ms and only after at least 5 m of movement.
				locationMgr.requestLocationUpdates(provider, minTime, minDist, locationListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void updateWithNewLocation(Location location) {
		if (location != null) {
			double lng = location.getLongitude();
			double lat = location.getLatitude();
			
			// Each fix replaces both the marker and mLatLng until the user taps a point. Without a
			// map object only mLatLng changes.
			mLatLng = new LatLng(lat, lng);
			if (map != null) {
				map.clear();
				// 顯示位置
				map.setMyLocationEnabled(true);
				map.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
				map.addMarker(new MarkerOptions().position(mLatLng));
			}
		}
	}
	
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}
		public void onProviderDisabled(String provider) {
			// A null location is ignored, so disabling the provider leaves the last marker in
			// place.
			updateWithNewLocation(null);
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				break;
			case LocationProvider.AVAILABLE:
				break;
			}
		}
	};
	
	GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				break;
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				break;
			}
		}
	};
	
	// =============================================================
	// =                       Button Event                        =
	// =============================================================
	
	// 按鈕事件
	private class ButtonClick implements View.OnClickListener {
		public void onClick(View v) {
			// Back finishes without setting a result, so the caller gets Android's default
			// cancelled result.
			int id = v.getId();
			switch (id) {
			case R.id.mBtnBack:
				finish();
				break;
			case R.id.mBtnDone:

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				// If no point was ever set, 0 and 0 are returned.
				bundle.putDouble("Bundle_GPS_Lat", mLatLng.latitude);
				bundle.putDouble("Bundle_GPS_Lon", mLatLng.longitude);
				
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				
				break;
			}
		}
	}
	// =============================================================
	// =                       Skin Setting                        =
	// =============================================================
	
	// 動態換膚
	private void CustomSkin() {
		// Must run after InitView, which assigns btnBack and btnDone used below.
		RelativeLayout listHeader = (RelativeLayout) findViewById(R.id.listHeader);
		listHeader.setBackgroundResource(main.getBG(main.EBgMode.HeaderBG));
		
		LinearLayout bg = (LinearLayout) findViewById(R.id.bg);
		bg.setBackgroundResource(main.getBG(main.EBgMode.BG));
		
		btnBack.setTextColor(this.getResources().getColorStateList(main.getBG(main.EBgMode.BtnBackColor)));
		btnDone.setTextColor(this.getResources().getColorStateList(main.getBG(main.EBgMode.BtnBackColor)));
	}

}
