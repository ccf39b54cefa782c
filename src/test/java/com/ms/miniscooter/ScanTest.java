/*
 * Tests start-up, the scan button, the dashboard's ride timer and the back key through the
 * Launcher. With Bluetooth on, the first scan result connects and opens the dashboard within a
 * second. With it off, the app asks for Bluetooth to be enabled, and a manual scan falls back to
 * the dashboard after about 8 s. Timer checks move the main looper on one second at a time.
 */
package com.ms.miniscooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start, the scan button, the ride timer and the back key. */
public class ScanTest extends PhoneTest {
	@Test
	public void theFoundScooterConnectsAndOpensTheDashboard() throws Exception {
		start(true);
		phone.command("wait 1");
		assertEquals(ControlActivity.class.getName(), phone.screen());
		// isconn is true only once the link to the scanned address is connected.
		assertTrue(app.isconn());
	}

	@Test
	public void bluetoothOffAsksToEnableIt() throws Exception {
		start(false);
		// The enable request is a screen outside the app, so screen() returns its intent action.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, phone.screen());
		assertEquals(app.getString(R.string.open_bluetooth), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanButtonShowsTheRingsOnceAndFallsBackAfter8s() throws Exception {
		start(false);
		phone.command("back");
		phone.command("wait 8");
		phone.command("tap tv_resetscann");
		phone.command("back");
		assertEquals(MainActivity.class.getName(), phone.screen());
		assertEquals(app.getString(R.string.scanning), text(R.id.tv_scann));
		// The first tap switches the label and shows the rings.
		phone.command("tap rel_btn");
		assertEquals(app.getString(R.string.scanning1), text(R.id.tv_scann));
		assertEquals(View.VISIBLE, phone.top().findViewById(R.id.wave1).getVisibility());
		// A second tap while the rings are shown only logs "isshowscann true".
		phone.command("tap rel_btn");
		assertTrue(ShadowLog.getLogsForTag("").stream().anyMatch(log -> log.msg.equals("isshowscann true")));
		// The fallback lands between 7.9 s and 8.0 s of waiting.
		phone.command("wait 7.9");
		assertEquals(MainActivity.class.getName(), phone.screen());
		phone.command("wait 0.1");
		assertEquals(ControlActivity.class.getName(), phone.screen());
	}

	@Test
	public void rideTimerCountsMinutesAndSeconds() throws Exception {
		start(true);
		phone.command("wait 1");
		// One second after connecting the timer reads 0m1s; sixty more one-second steps make it
		// 1m1s.
		assertEquals("0m1s", text(R.id.tv_qixing_time));
		for (int second = 0; second < 60; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("1m1s", text(R.id.tv_qixing_time));
		ControlActivity control = (ControlActivity) phone.top();
		control.finish();
		phone.command("wait 0");
		// Once the dashboard is finished and destroyed, its time stays fixed through two more
		// seconds.
		long stopped = control.time;
		phone.command("wait 2");
		assertEquals(stopped, control.time);
	}

	@Test
	public void backGoesHomeAndTheRideGoesOn() throws Exception {
		start(true);
		phone.command("wait 1");
		Activity control = phone.top();
		phone.command("back");
		// Back sends the app to the home screen without finishing the dashboard. The timer goes on
		// counting: 1 s plus 2 s gives 0m3s.
		assertEquals("home", phone.screen());
		phone.command("wait 2");
		assertFalse(control.isFinishing());
		assertEquals("0m3s", ((TextView) control.findViewById(R.id.tv_qixing_time)).getText().toString());
	}
}
