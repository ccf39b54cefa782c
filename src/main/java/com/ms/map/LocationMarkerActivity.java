/*
 * Map screen that shows the rider's position from the location SDK as a marker with an accuracy
 * circle, turned to the compass heading. The map calls activate when it wants fixes; that creates
 * and starts one location client, whose fixes arrive in onLocationChanged, and deactivate stops
 * and drops it. The first good fix creates the circle and marker, hands the marker to
 * SensorEventHelper and centres the camera, and later fixes only move them. Failed fixes show
 * their code and text in the error label. Compass listening runs from onResume to onPause.
 */
package com.ms.map;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ms.miniscooter.ControlActivity;
import com.ms.miniscooter.R;

/**
 * Map screen: the rider's position as a marker turned to the compass heading, with a circle for
 * the fix's accuracy.
 */
public class LocationMarkerActivity extends Activity implements LocationSource, AMapLocationListener {
	/**
	 * The outline is mostly opaque (alpha 180 of 255); the fill's alpha of 10 leaves the map
	 * readable under the circle.
	 */
	private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
	private MapView mapView;
	private AMap aMap;
	private TextView mLocationErrText;
	private SensorEventHelper mSensorHelper;
	private Circle mCircle;
	private Marker mLocMarker;
	/**
	 * Until the first good fix sets this, mCircle and mLocMarker are null, so the update branch
	 * must not run before it.
	 */
	private boolean mFirstFix = false;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationsource_activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		mSensorHelper = new SensorEventHelper(this);
		mLocationErrText = (TextView) findViewById(R.id.location_errInfo_text);
		mLocationErrText.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		mSensorHelper.registerSensorListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		mSensorHelper.unRegisterSensorListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The client is null if the map never activated it or it was already deactivated.
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes that arrive after deactivate cleared the listener are dropped.
		if (mListener == null || amapLocation == null) {
			return;
		}
		// On a failed fix the label shows the code and the text, for example "12: no permission".
		// The marker and circle stay where the last good fix put them.
		if (amapLocation.getErrorCode() != 0) {
			mLocationErrText.setVisibility(View.VISIBLE);
			mLocationErrText.setText(amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
			return;
		}
		mLocationErrText.setVisibility(View.GONE);
		LatLng location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
		if (!mFirstFix) {
			mFirstFix = true;
			// The circle's radius is the fix's accuracy in metres, so a fix with accuracy 25 draws
			// a 25 m circle.
			mCircle = aMap.addCircle(new CircleOptions().center(location).radius(amapLocation.getAccuracy())
					.fillColor(FILL_COLOR).strokeColor(STROKE_COLOR).strokeWidth(1f));
			// Anchoring at the icon's centre keeps it on the position and makes the compass
			// rotation turn it about that point.
			mLocMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(location)
					.icon(BitmapDescriptorFactory.fromBitmap(
							BitmapFactory.decodeResource(getResources(), R.drawable.navi_map_gps_locked))));
			// Tests and other screens find this marker by this title.
			mLocMarker.setTitle(ControlActivity.LOCATION_MARKER_FLAG);
			mSensorHelper.setCurrentMarker(mLocMarker);
			// The camera is centred only on the first fix, at zoom 18; later fixes leave the view
			// where the user put it.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18));
		} else {
			mCircle.setCenter(location);
			mCircle.setRadius(amapLocation.getAccuracy());
			mLocMarker.setPosition(location);
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A repeated activate only swaps the listener and does not start a second client.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationListener(this);
			mlocationClient.setLocationOption(option);
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Clearing the client lets a later activate build and start a fresh one.
		mlocationClient = null;
	}
}
