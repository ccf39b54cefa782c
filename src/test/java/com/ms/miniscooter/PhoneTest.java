package com.ms.miniscooter;

import android.widget.TextView;

import com.ms.scooter.Launcher;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

/** Starts the app as the launcher does, with the scooter stand-in, and reads the front screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	protected Launcher phone;
	protected MyApplication app;

	protected void start(boolean bluetoothOn) throws Exception {
		phone = new Launcher(new PrintStream(OutputStream.nullOutputStream()), bluetoothOn);
		app = (MyApplication) phone.app;
	}

	protected String text(int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}
}
