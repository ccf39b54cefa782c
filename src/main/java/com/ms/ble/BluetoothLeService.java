/*
 * Bound service that finds the scooter by BLE scan and keeps one MyBluetoothGatt link per device
 * address. A scan result stops the scan, records the address in mac and starts a connection
 * through connBLE. isconn then reports on the link stored under that address. Each link is built
 * with the service itself, so it can reach the shared link table and the unlinked set.
 */
package com.ms.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ms.miniscooter.MyApplication;

import java.util.Hashtable;

/**
 * Bound service that scans for the scooter and keeps one MyBluetoothGatt per address.
 */
public class BluetoothLeService extends Service {
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Keyed by address. connBLE puts each new link here, replacing any earlier link under the same
	 * address, so lookups always see the latest one.
	 */
	public Hashtable<String, MyBluetoothGatt> MyBluetoothGatts = new Hashtable<String, MyBluetoothGatt>();
	// Addresses whose connection failed; they are not reconnected after a link loss.
	public Hashtable<String, String> unlinkBleDevices = new Hashtable<String, String>();
	/**
	 * Address of the last device the scan reported; isconn looks up only the link under this
	 * address.
	 */
	public String mac = "";
	public MyApplication mMyApplication;
	private BluetoothAdapter mBluetoothAdapter;

	// The first device the scan finds is taken as the scooter.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Stopping the scan before connecting means later results from this scan don't start
			// further connections.
			scanLeDevice(false);
			mac = device.getAddress();
			connBLE(mac);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mMyApplication = (MyApplication) getApplication();
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void scanLeDevice(boolean enable) {
		// With no adapter, scanning is a no-op and nothing is ever found.
		if (mBluetoothAdapter == null) {
			return;
		}
		if (enable) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	public void connBLE(String address) {
		MyBluetoothGatt mMyBluetoothGatt = new MyBluetoothGatt(this, mBluetoothAdapter, this);
		MyBluetoothGatts.put(address, mMyBluetoothGatt);
		mMyBluetoothGatt.connectGatt(address);
	}

	public boolean isconn() {
		MyBluetoothGatt mMyBluetoothGatt = MyBluetoothGatts.get(mac);
		// Reads as not connected when no link is stored under mac, for example before any scan
		// result or after the link is removed from the table.
		return mMyBluetoothGatt != null
				&& mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED;
	}
}
