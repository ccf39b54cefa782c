package com.ms.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps2d.model.Marker;

/**
 * Turns the location marker to the phone's compass heading, read from the orientation sensor.
 */
public class SensorEventHelper implements SensorEventListener {
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private Marker mMarker;

	public SensorEventHelper(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	public void registerSensorListener() {
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unRegisterSensorListener() {
		mSensorManager.unregisterListener(this, mSensor);
	}

	public void setCurrentMarker(Marker marker) {
		mMarker = marker;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mMarker != null) {
			// The heading runs clockwise from north, the marker's angle counter-clockwise.
			mMarker.setRotateAngle((360 - event.values[0]) % 360);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
