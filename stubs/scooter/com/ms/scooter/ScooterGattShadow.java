// Part of the scooter stand-in (a device, not rebuilt): Robolectric's GATT client, which hands each
// write that it accepts on to the scooter.
package com.ms.scooter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ScooterGattShadow extends ShadowBluetoothGatt {
	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		boolean written = super.writeCharacteristic(characteristic);
		if (written && Scooter.current != null) {
			Scooter.current.receive(characteristic.getValue());
		}
		return written;
	}
}
