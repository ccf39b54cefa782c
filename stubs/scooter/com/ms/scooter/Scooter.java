// The scooter stand-in (a device, not rebuilt): under Robolectric it is found by the LE scan,
// accepts connections while switched on, offers the 0000ffe0 service with its 0000ffe1
// characteristic, keeps its own state, applies each command written to it and answers 'a' with a
// 10-byte frame built from that state.
package com.ms.scooter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.ms.ble.SampleGattAttributes;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.UUID;

public class Scooter {
	public static final String ADDRESS = "00:15:83:00:41:7A";
	static Scooter current;

	public int battery = 80, speed = 0, distance = 0, maxSpeed = 15, sensitivity = 3, closeTime = 10, mode = 0;
	public boolean on = true;
	/** The commands received, each as its letter and value, such as "Y 2". */
	public final StringBuilder received = new StringBuilder();
	private final PrintStream out;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;

	private Scooter(BluetoothAdapter adapter, PrintStream out) {
		this.out = out;
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("MiniScooter");
		shadowOf(device).setGattConnectionInterceptor(this::connect);
	}

	/** Puts a new scooter, switched on, within reach of the adapter. */
	public static Scooter install(BluetoothAdapter adapter, PrintStream out) {
		current = new Scooter(adapter, out);
		return current;
	}

	void advertise(BluetoothAdapter.LeScanCallback callback) {
		if (on) {
			main.post(() -> callback.onLeScan(device, -60, new byte[0]));
		}
	}

	private void connect(BluetoothGatt newGatt) {
		if (!on) {
			return;
		}
		gatt = newGatt;
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.SCOOTER_SERVICE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.SCOOTER_CHARACTERISTIC),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(
				UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(characteristic);
		main.post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
	}

	/** Called on the app's writing thread; the scooter answers on the main looper. */
	void receive(byte[] command) {
		main.post(() -> apply(command));
	}

	private void apply(byte[] command) {
		int value = command[1] & 0xff;
		String line = (char) command[0] + " " + value;
		received.append(line).append('\n');
		out.println("scooter received: " + line);
		switch (command[0]) {
		case 'V':
			closeTime = value;
			break;
		case 'W':
			maxSpeed = value;
			break;
		case 'X':
			sensitivity = value;
			break;
		case 'Y':
			mode = value;
			break;
		case 'a':
			notifyFrame(frame());
			break;
		case 'Z':
			on = false;
			lose();
			break;
		}
	}

	public byte[] frame() {
		byte[] frame = { 'a', (byte) battery, (byte) speed, (byte) distance, (byte) (distance >> 8),
				(byte) (maxSpeed << 4 | sensitivity), (byte) closeTime, (byte) mode, 0, 0 };
		for (int i = 0; i < 8; i++) {
			frame[8] += frame[i];
		}
		return frame;
	}

	/** Sends a frame as a notification, once the app has enabled notifications. */
	public void notifyFrame(byte[] frame) {
		byte[] config = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG))
				.getValue();
		if (Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			// A copy carries the value, so a write the app is making keeps its own bytes.
			BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(characteristic.getUuid(),
					characteristic.getProperties(), characteristic.getPermissions());
			notified.setValue(frame);
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notified);
		}
	}

	/** Drops the link, as when the scooter goes out of range or switches off. */
	public void lose() {
		BluetoothGatt dropped = gatt;
		gatt = null;
		if (dropped != null) {
			shadowOf(dropped).notifyDisconnection(ADDRESS);
		}
	}
}
