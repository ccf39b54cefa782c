/*
 * Tests with the app connected to the Launcher's scooter. Frames the scooter sends fill the
 * dashboard, and taps send it commands. Link loss or power-off then drives MyBluetoothGatt's
 * reconnect and give-up states. connect() starts each test connected and keeps the bound service,
 * whose per-address link table and unlinked set the tests inspect.
 */
package com.ms.miniscooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ms.ble.BluetoothLeService;
import com.ms.ble.MyBluetoothGatt;
import com.ms.scooter.Scooter;

import android.bluetooth.BluetoothStatusCodes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Frames, commands and the link, with the app connected to the scooter. */
public class ScooterTest extends PhoneTest {
	private BluetoothLeService service;

	@Before
	public void connect() throws Exception {
		start(true);
		phone.command("wait 1");
		service = app.mBluetoothLeService;
	}

	private int background(int id) {
		// Returns the drawable resource a view's background was created from, to tell which mode
		// button is highlighted.
		return shadowOf(phone.top().findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void frameValuesShowAndAWrongChecksumChangesNothing() throws Exception {
		Scooter scooter = phone.scooter;
		scooter.battery = 55;
		// Speed and distance come in tenths: 123 shows as "12.3" and 300 as "30.0km".
		scooter.speed = 123;
		scooter.distance = 300;
		scooter.maxSpeed = 12;
		scooter.sensitivity = 4;
		scooter.closeTime = 20;
		scooter.mode = 3;
		// 1.5 s gives the scooter time to send a frame carrying these values.
		phone.command("wait 1.5");
		assertEquals("55%", text(R.id.tv_battery_num));
		assertEquals("12.3", text(R.id.tv_speed_int));
		assertEquals("30.0km", text(R.id.tv_distance_num));
		assertEquals("12km/h", text(R.id.tv_max_speed));
		assertEquals("4", text(R.id.tv_max_sensitivity));
		assertEquals("20 M", text(R.id.tv_close_time));
		// Mode 3 lights tv_mod4, while tv_mod1 keeps its other drawable.
		assertEquals(R.drawable.btn_mod3_n, background(R.id.tv_mod4));
		assertEquals(R.drawable.btn_mod1_u, background(R.id.tv_mod1));

		// A valid frame with byte 1 changed must be ignored: the battery still reads 55%.
		byte[] wrong = scooter.frame();
		wrong[1] = 9;
		scooter.notifyFrame(wrong);
		// "wait 0" runs what is due without moving the clock.
		phone.command("wait 0");
		assertEquals("55%", text(R.id.tv_battery_num));
	}

	@Test
	public void modeTapReachesTheScooterAndComesBackInTheNextFrame() throws Exception {
		phone.command("tap tv_mod3");
		phone.command("wait 1");
		// The tap sends "Y 2", and the scooter takes mode 2. Its next frame then sets app.mod to 2
		// and highlights tv_mod3.
		assertTrue(phone.scooter.received.toString().contains("Y 2\n"));
		assertEquals(2, phone.scooter.mode);
		assertEquals(2, app.mod);
		assertEquals(R.drawable.btn_mod2_n, background(R.id.tv_mod3));
	}

	@Test
	public void powerOffDropsTheLinkAndAfter16sMarksTheScooterUnlinked() throws Exception {
		// Switching the scooter off drops the link, which then starts reconnecting.
		phone.command("tap img_close");
		phone.command("wait 1");
		assertFalse(phone.scooter.on);
		MyBluetoothGatt retry = service.MyBluetoothGatts.get(Scooter.ADDRESS);
		assertEquals(MyBluetoothGatt.STATE_CONNECTING, retry.mConnectionState);
		// After 16.5 s in all, the link reaches state 4, its address moves to unlinkBleDevices and
		// leaves the link table. A mode tap then only shows the disconnected toast.
		phone.command("wait 15.5");
		assertEquals(4, retry.mConnectionState);
		assertTrue(service.unlinkBleDevices.containsKey(Scooter.ADDRESS));
		assertFalse(service.MyBluetoothGatts.containsKey(Scooter.ADDRESS));
		phone.command("tap tv_mod1");
		assertEquals(app.getString(R.string.disconn), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rescanIsRefusedWhileConnectedAndFindsTheScooterAgainOtherwise() throws Exception {
		// While connected, a rescan is refused with a toast and the dashboard stays in front.
		phone.command("tap tv_resetscann");
		assertEquals(ControlActivity.class.getName(), phone.screen());
		assertEquals(app.getString(R.string.conn), ShadowToast.getTextOfLatestToast());
		// The scooter is off at the loss and on again before the tap, so the rescan opens
		// MainActivity, which finds it and reconnects within a second.
		phone.scooter.on = false;
		phone.command("lose");
		phone.scooter.on = true;
		phone.command("tap tv_resetscann");
		assertEquals(MainActivity.class.getName(), phone.screen());
		phone.command("wait 1");
		assertEquals(ControlActivity.class.getName(), phone.screen());
		assertTrue(app.isconn());
	}

	@Test
	public void linkLossReconnects() throws Exception {
		MyBluetoothGatt lost = service.MyBluetoothGatts.get(Scooter.ADDRESS);
		phone.command("lose");
		phone.command("wait 1");
		// A new link object replaces the lost one under the same address.
		assertNotSame(lost, service.MyBluetoothGatts.get(Scooter.ADDRESS));
		assertTrue(app.isconn());
	}

	@Test
	public void aWriteStillRetriedWhenTheLinkDropsEndsWithoutACrash() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on any thread are collected so that a crash on a writing thread fails
		// the assertion below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			MyBluetoothGatt link = service.MyBluetoothGatts.get(Scooter.ADDRESS);
			// Every characteristic write fails, so the mode command is still being retried when
			// the link drops.
			shadowOf(link.getmBluetoothGatt()).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
			phone.command("tap tv_mod2");
			phone.command("lose");
			phone.command("wait 2");
			assertEquals(List.of(), crashes);
			// Two seconds after the loss, no thread may still be running MyBluetoothGatt code.
			assertFalse(Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
					.anyMatch(frame -> frame.getClassName().startsWith(MyBluetoothGatt.class.getName()))));
		} finally {
			// The earlier handler is restored so later tests run with the usual crash handling.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
