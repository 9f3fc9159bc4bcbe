/*
 * Shows one marker on a Google map at a position handed in by the launching intent, and centres
 * the map on it. onCreate reads "GPSXY" as a comma-separated latitude,longitude pair in degrees
 * and scales it to the microdegrees that GeoPoint expects. It keeps the result in gp, clears the
 * map's overlays, adds the marker overlay and animates to the point. The zoom, refresh and back
 * buttons all work from gp and zoomLevel afterwards. The text in "GPSMSG" appears as a toast when
 * the marker is tapped.
 */
package com.lib.cwmoneyex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class CashMapView extends MapActivity {
	/**
	 * Fields below the map controller are filled by onCreate or getLocationPrivider. gp is shared
	 * by onCreate, getGeoByLocation, the overlay setup and every button handler.
	 */
	private MapView mMapView;
	private MapController mMapController;
	private String mLocationPrivider="";
	private TextView mTextView;
	private LocationManager mLocationManager;
	private Location mLocation;
	private Button btnRefresh;
	private Button btnSmall;
	private Button btnZoom;
	private Button btnBack;
	private Button mButton01;
	private Button mButton02;
	private Button mButton03;
	private Button mButton04;
	/**
	 * Set to 18 in onCreate. The zoom buttons then replace it with the level the controller
	 * actually applied.
	 */
	private int zoomLevel = 0;

	private Intent intent;
	private String msg;
	private boolean _run = false;
	private double distance = 0;
	private GeoPoint gp = null;
	
	//自定義ItemizedOverlay
	private class MyItemOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Holds exactly one item, added in the constructor.
		 */
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		
		public MyItemOverlay(Drawable defaultMarker, GeoPoint gp) {
			super(defaultMarker);
			items.add(new OverlayItem(gp, "Title", "Snippet"));
			// ItemizedOverlay must be told to read size() and createItem() after items change, so
			// populate() runs only after the single item has been added.
			populate();
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}
		
		@Override
		public int size() {
			return items.size();
		}
		
		@Override
		protected boolean onTap(int pIndex) {
			// When no GPSMSG extra was passed, a tap gives neither vibration nor toast.
			if (msg != null) {
				if (main.keyVib) {
					Vibrator downVib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					downVib.vibrate(main.vibrate);
				}
				main.mMakeTextToast(CashMapView.this, msg, false);
			}
			// Returning false leaves the tap unconsumed, so other overlays and the map still
			// receive it.
			return false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);		    
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		main.setLang(this, main.keyLang);
		setContentView(R.layout.mapview);
		mMapView = (MapView)findViewById(R.id.myMapView1);
		mMapController = mMapView.getController();
		zoomLevel = 18;
		mMapController.setZoom(zoomLevel);
		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// These stay 0 when GPSXY is absent, so the marker is then placed at latitude 0, longitude
		// 0.
		double geoX = 0;
		double geoY = 0;
		
		intent = getIntent();
		Bundle bundle = getIntent().getExtras();
		// Without extras, buttons get no listeners, no marker is added and gp stays null.
		if (bundle != null) {
			String strGPS;
			
			strGPS = bundle.getString("GPSXY");
			msg = bundle.getString("GPSMSG");
			if (strGPS != null) {
				if (!strGPS.equalsIgnoreCase("")) {
					String[] strArray = strGPS.split(",");	//以逗點分割座標
			    	// Example: "25.03,121.56" gives roughly 25030000 and 121560000. The (int)
			    	// casts in the GeoPoint constructor below truncate toward zero.
			    	geoX = Double.parseDouble(strArray[0]) * 1E6;
			    	geoY = Double.parseDouble(strArray[1]) * 1E6;
				} else {
					// finish() does not return from onCreate, so the button and overlay setup
					// below still runs for an empty GPSXY.
					main.mMakeTextToast(this, getResources().getString(R.string.map_hint), false);
					finish();
				}
			}
			btnSmall = (Button) findViewById(R.id.mBtnMapSmall);
			btnZoom = (Button) findViewById(R.id.mBtnMapZoom);
			btnRefresh = (Button) findViewById(R.id.mBtnMapRefresh);
			btnBack = (Button) findViewById(R.id.mBtnBack_map);
	
			btnSmall.setOnClickListener(OnZoomClick);
			btnZoom.setOnClickListener(OnZoomClick);
			btnRefresh.setOnClickListener(OnRefreshClick);
			btnBack.setOnClickListener(OnBackClick);
			
			gp = new GeoPoint((int) geoX, (int) geoY);
			// Overlays are cleared before the marker is added, so the map carries only this
			// activity's marker.
			resetOverlay();
			setStartPoint(gp);
			refreshMapView();
		}
		
	}
	/**
	 * Converts degrees to microdegrees and stores the point in gp. For a null location or a failed
	 * conversion it returns the gp already held.
	 */
	private GeoPoint getGeoByLocation(Location location) {
		if (location != null) {
			try {
				double geoLatitude = location.getLatitude() * 1E6;
				double geoLongitude = location.getLongitude() * 1E6;
				gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return gp;
	}
	/**
	 * getBestProvider picks among enabled providers using the criteria. The last known fix is
	 * still read from GPS first, then from the network provider if GPS has none.
	 */
	public void getLocationPrivider(){
		Criteria mCriteria01 = new Criteria();
		mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);
		mCriteria01.setAltitudeRequired(false);
		mCriteria01.setBearingRequired(false);
		mCriteria01.setCostAllowed(true);
		mCriteria01.setPowerRequirement(Criteria.POWER_LOW);
		
		
		mLocationPrivider = mLocationManager.getBestProvider(mCriteria01, true);
		mLocation = this.mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(mLocation==null){
			mLocation = this.mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}
	private void setStartPoint(GeoPoint gp) {
		Drawable dr = getResources().getDrawable(R.drawable.popup9);
		// The bounds are relative to the marker point: 69 px wide, 74 px tall, with the bottom
		// edge at the point. The image's bottom centre therefore sits on the location.
		dr.setBounds(-34, -74, 35, 0);
		MyItemOverlay mOverlay = new MyItemOverlay(dr, gp);
		List<Overlay> overlays = mMapView.getOverlays();
		overlays.add(mOverlay);
	}
	private void resetOverlay() {
		List<Overlay> overlays = mMapView.getOverlays();
		overlays.clear();
	}
	/**
	 * Recentres on gp and reapplies zoomLevel, undoing any panning or pinch-zoom the user did.
	 * Satellite view is switched off each time.
	 */
	public void refreshMapView(){
		mMapView.displayZoomControls(true);
		MapController myMC = mMapView.getController();
		myMC.animateTo(gp);	
		myMC.setZoom(zoomLevel);
		mMapView.setSatellite(false);
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * One listener serves both zoom buttons and tells them apart by comparing the clicked view.
	 */
	private OnClickListener OnZoomClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator downVib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				downVib.vibrate(main.vibrate);
			}
			
			if (v == btnSmall) {
				mMapView.displayZoomControls(true);
				MapController myMC = mMapView.getController();
	            // Each press moves two levels; from 18 a zoom-in asks for 20.
	            zoomLevel = zoomLevel-2;
	            myMC.animateTo(gp);
		        // setZoom returns the level the map actually set. Storing it keeps zoomLevel
		        // inside the map's supported range instead of drifting past the limits.
		        zoomLevel = myMC.setZoom(zoomLevel);
			}
			
			if (v == btnZoom) {
				mMapView.displayZoomControls(true);
				MapController myMC = mMapView.getController();
	            zoomLevel = zoomLevel+2;
	            myMC.animateTo(gp);
		        zoomLevel = myMC.setZoom(zoomLevel);
			}
		}
	};
	private OnClickListener OnRefreshClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator downVib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				downVib.vibrate(main.vibrate);
			}
			
			refreshMapView();
		}
	};
	private OnClickListener OnBackClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator downVib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				downVib.vibrate(main.vibrate);
			}
			// The back button always reports RESULT_CANCELED and hands back the intent that
			// started this activity.
			CashMapView.this.setResult(RESULT_CANCELED, intent);
			CashMapView.this.finish();
		}
	};

}
