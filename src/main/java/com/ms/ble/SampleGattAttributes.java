package com.ms.ble;

/**
 * The scooter's GATT attributes: one service with one characteristic (notify, write without
 * response).
 */
public class SampleGattAttributes {
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	public static final String SCOOTER_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static final String SCOOTER_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";
}
