package com.ms.ble;

/**
 * Callbacks from the BLE layer to the screen in front: connection status codes and the scooter's
 * data frames.
 */
public interface BleInterfaces {
	void onConnectionStateChange(String addr, int statusCode);

	void onReadData(String addr, byte[] datas);
}
