/*
 * Robolectric tests of the map screen and the dashboard's handling of location, driven through the
 * Launcher's typed commands. GPS fixes go into the shadow location manager and reach the app on
 * the location client's own threads. For that reason, assertions poll with waitFor instead of
 * checking right after a command. Marker rotation is checked with a proxy IMarker that records
 * setRotateAngle, and the map's private circle is read by reflection.
 */
package com.ms.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;
import android.widget.TextView;

import com.amap.api.interfaces.IMarker;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.ms.miniscooter.ControlActivity;
import com.ms.miniscooter.PhoneTest;
import com.ms.miniscooter.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The map screen and the distance on the dashboard. */
public class MapTest extends PhoneTest {
	private void assertAt(double latitude, double longitude, LatLng position) {
		// A tolerance of 1e-6 degrees is about 0.1 m of latitude.
		assertEquals(latitude, position.latitude, 1e-6);
		assertEquals(longitude, position.longitude, 1e-6);
	}

	/** The location client works on its own threads, in real time. */
	private void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 40 half-second waits, 20 s of simulated time, before the final check fails the
		// test.
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			phone.command("wait 0.5");
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void gpsFixesPutTheMarkerAndCircleThereAndMoveThem() throws Exception {
		start(true);
		phone.command("wait 1");
		phone.command("tap img_map");
		LocationMarkerActivity map = (LocationMarkerActivity) phone.top();
		// A hand-built failed fix goes straight to the activity, bypassing the client; the label
		// must begin with its error code and text.
		AMapLocation failed = new AMapLocation("");
		failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
		failed.setErrorInfo("no permission");
		map.onLocationChanged(failed);
		assertTrue(text(R.id.location_errInfo_text).startsWith("12: no permission"));
		// The location client drops fixes in its first seconds.
		phone.command("wait 3");
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// The accuracy of 25 should come back as the circle's radius.
		phone.command("gps 48.8584 2.2945 25");
		// Exactly one marker shows that the first fix created the marker once.
		waitFor(() -> aMap.getMapScreenMarkers().size() == 1);
		assertFalse(map.findViewById(R.id.location_errInfo_text).isShown());
		List<Marker> markers = aMap.getMapScreenMarkers();
		assertEquals(ControlActivity.LOCATION_MARKER_FLAG, markers.get(0).getTitle());
		assertAt(48.8584, 2.2945, markers.get(0).getPosition());
		// mCircle is private, so the test reaches it by reflection.
		Field field = LocationMarkerActivity.class.getDeclaredField("mCircle");
		field.setAccessible(true);
		Circle circle = (Circle) field.get(map);
		assertAt(48.8584, 2.2945, circle.getCenter());
		assertEquals(25, circle.getRadius(), 0.1);

		phone.command("gps 48.8590 2.2950 10");
		// The first fix's latitude of 48.8584 doesn't pass 48.8585, so the wait ends only once the
		// second fix has moved the marker.
		waitFor(() -> markers.get(0).getPosition().latitude > 48.8585);
		assertAt(48.8590, 2.2950, markers.get(0).getPosition());
		assertAt(48.8590, 2.2950, circle.getCenter());
	}

	@Test
	public void headingTurnsTheMarker() throws Exception {
		start(true);
		// Starts at -1, which the helper never produces from a heading, so an untouched value
		// stands out.
		float[] angle = { -1 };
		IMarker turned = (IMarker) Proxy.newProxyInstance(IMarker.class.getClassLoader(), new Class<?>[] { IMarker.class },
				(proxy, method, args) -> {
					if (method.getName().equals("setRotateAngle")) {
						angle[0] = (Float) args[0];
					}
					return null;
				});
		SensorEventHelper helper = new SensorEventHelper(app);
		helper.setCurrentMarker(new Marker(turned));
		helper.registerSensorListener();
		phone.command("turn 90");
		// Heading 90 gives (360 - 90) % 360 = 270.
		assertEquals(270, angle[0], 0.01);

		// The dashboard's compass listens only while the dashboard is in front.
		phone.command("wait 1");
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// The test's own helper is removed first, so the checks below see only the dashboard's
		// listener. Opening the close-time picker takes the dashboard out of front and its
		// listener goes; cancel brings the dashboard back and the listener returns.
		helper.unRegisterSensorListener();
		phone.command("tap rel_6");
		assertFalse(sensors.getListeners().stream().anyMatch(listener -> listener instanceof SensorEventHelper));
		phone.command("tap tv_cancle");
		assertTrue(sensors.getListeners().stream().anyMatch(listener -> listener instanceof SensorEventHelper));
	}

	@Test
	public void dashboardRedrawsTheDistanceForMovesOf8To200m() throws Exception {
		// With Bluetooth off, back dismisses the enable request, and the 8 s wait lets the scan
		// screen fall back to the dashboard.
		start(false);
		phone.command("back");
		phone.command("wait 8");
		ControlActivity control = (ControlActivity) phone.top();
		phone.command("wait 3");
		phone.command("gps 48.8584 2.2945 10");
		// Latitude holds -1 until the dashboard has taken a fix.
		waitFor(() -> control.Latitude != -1);
		Location shown = ((MapView) control.findViewById(R.id.map)).getMap().getMyLocation();
		assertEquals(48.8584, shown.getLatitude(), 1e-6);
		TextView distance = (TextView) control.findViewById(R.id.tv_distance_num);
		// Emptying the label shows whether the next fixes redraw it.
		distance.setText("");
		// 0.00004 degrees of latitude is about 4 m, and the label must stay empty.
		phone.command("gps 48.85844 2.2945 10");
		assertEquals("", distance.getText().toString());
		// 48.8589 is about 50 m north of the earlier fixes, and the label must be redrawn.
		phone.command("gps 48.8589 2.2945 10");
		waitFor(() -> distance.getText().toString().equals("0.0km"));
	}
}
