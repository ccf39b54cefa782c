// Part of the scooter stand-in (a device, not rebuilt): Robolectric's Bluetooth adapter, whose LE
// scan finds the scooter while it is switched on.
package com.ms.scooter;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ScooterAdapterShadow extends ShadowBluetoothAdapter {
	@Implementation
	@Override
	protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(serviceUuids, callback);
		if (started && Scooter.current != null) {
			Scooter.current.advertise(callback);
		}
		return started;
	}
}
