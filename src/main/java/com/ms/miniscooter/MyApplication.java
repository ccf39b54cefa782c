/*
 * Holds state shared across activities: the bound BluetoothLeService, the type that SelectActivity
 * reads to choose its list, and the last values read or set. Each setter shows a toast when isconn
 * reports no connection, then looks up the MyBluetoothGatt stored under the service's mac and
 * forwards the command only if that entry exists and is in STATE_CONNECTED. setCloseTime,
 * setMaxSpeed and setSensitivity store the value the gatt returns. Until MainActivity has
 * published the service, every setter stops after the toast.
 */
package com.ms.miniscooter;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.ms.ble.BleInterfaces;
import com.ms.ble.BluetoothLeService;
import com.ms.ble.MyBluetoothGatt;

public class MyApplication extends Application {
	public Context mContext;
	public Resources mResources;
	public BluetoothLeService mBluetoothLeService;
	/**
	 * SelectActivity uses 0 for close time, 1 for max speed and 2 for sensitivity; any other value
	 * keeps the close-time list and makes OK send nothing.
	 */
	public int type = 0;// 选择界面类型标识
	// 读取的数据值
	public int battery = 0;
	public int cspeed = 0;
	public int mspeed = 0;
	public int sensitivity = 0;
	public int closetime = 0;
	public int mod = 0;
	public BleInterfaces mBleInterfaces;
	/**
	 * Starts true, so MainActivity treats its first launch as already scanning.
	 */
	public boolean isshowscann = true;

	@Override
	public void onCreate() {
		mResources = getResources();
		mContext = getApplicationContext();
		super.onCreate();
	}

	public void close() {
		// The toast is only a warning. The command below is still tried, and it goes out only when
		// the gatt for mac is connected.
		if (!isconn()) {
			Toast.makeText(mContext, mResources.getString(R.string.disconn),
					Toast.LENGTH_SHORT).show();
		}
		if (mBluetoothLeService != null
				&& mBluetoothLeService.MyBluetoothGatts
						.containsKey(mBluetoothLeService.mac)) {
			MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts
					.get(mBluetoothLeService.mac);
			if (mMyBluetoothGatt != null) {
				if (mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
					mMyBluetoothGatt.close();
				}
			}
		}

	}

	public void setMod(int mod) {
		if (!isconn()) {
			Toast.makeText(mContext, mResources.getString(R.string.disconn),
					Toast.LENGTH_SHORT).show();
		}
		// Unlike the other setters, mod is stored before the connection check, so it changes even
		// when no command goes out.
		this.mod = mod;
		if (mBluetoothLeService != null
				&& mBluetoothLeService.MyBluetoothGatts
						.containsKey(mBluetoothLeService.mac)) {
			MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts
					.get(mBluetoothLeService.mac);
			if (mMyBluetoothGatt != null) {
				if (mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
					mMyBluetoothGatt.setMod(mod);
				}
			}
		}
	}

	public void setCloseTime(int time) {
		if (!isconn()) {
			Toast.makeText(mContext, mResources.getString(R.string.disconn),
					Toast.LENGTH_SHORT).show();
		}
		if (mBluetoothLeService != null
				&& mBluetoothLeService.MyBluetoothGatts
						.containsKey(mBluetoothLeService.mac)) {
			MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts
					.get(mBluetoothLeService.mac);
			if (mMyBluetoothGatt != null) {
				if (mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
					// closetime keeps its old value whenever the gatt is missing or not connected.
					closetime = mMyBluetoothGatt.setCloseTime(time);
				}
			}
		}
	}

	public void setMaxSpeed(int max) {
		if (!isconn()) {
			Toast.makeText(mContext, mResources.getString(R.string.disconn),
					Toast.LENGTH_SHORT).show();
		}
		if (mBluetoothLeService != null
				&& mBluetoothLeService.MyBluetoothGatts
						.containsKey(mBluetoothLeService.mac)) {
			MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts
					.get(mBluetoothLeService.mac);
			if (mMyBluetoothGatt != null) {
				if (mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
					mspeed = mMyBluetoothGatt.setMaxSpeed(max);
				}
			}
		}
	}

	public void setSensitivity(int sensitivity) {
		if (!isconn()) {
			Toast.makeText(mContext, mResources.getString(R.string.disconn),
					Toast.LENGTH_SHORT).show();
		}
		if (mBluetoothLeService != null
				&& mBluetoothLeService.MyBluetoothGatts
						.containsKey(mBluetoothLeService.mac)) {
			MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts
					.get(mBluetoothLeService.mac);
			if (mMyBluetoothGatt != null) {
				if (mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
					// this. is needed because the parameter shadows the field.
					this.sensitivity = mMyBluetoothGatt.setSensitivity(sensitivity);
				}
			}
		}
	}

	/**
	 * Returns false until the service has been bound and published.
	 */
	public boolean isconn() {
		boolean f = false;
		if (mBluetoothLeService != null) {
			f = mBluetoothLeService.isconn();
		}
		return f;
	}
}
