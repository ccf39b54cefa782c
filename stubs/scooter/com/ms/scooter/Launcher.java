// The start: runs the app under Robolectric as a phone would, with the scooter stand-in. It plays
// only the phone's and the user's part (binding, the activity stack, taps, drags, keys, time, GPS,
// compass) and reads typed commands, one a line, from standard input; see README.md.
package com.ms.scooter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.ms.ble.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

public class Launcher {
	public final Application app = RuntimeEnvironment.getApplication();
	public final Scooter scooter;
	private final PrintStream out;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private final ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	/** A screen outside the app (the home screen, a system dialog), shown above the stack. */
	private String outside;
	private int toasts;

	/** Robolectric has already created MyApplication from the manifest. */
	public Launcher(PrintStream out, boolean bluetoothOn) throws Exception {
		this.out = out;
		// Frames wait for the clock instead of moving it, so endless animations can't run away with it.
		ShadowChoreographer.setPaused(true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(bluetoothOn);
		shadowOf(adapter).setBleScanAlwaysAvailable(bluetoothOn);
		scooter = Scooter.install(adapter, out);
		// Robolectric binds no service by itself: the real service, created as the system would.
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				service.onBind(new Intent(app, BluetoothLeService.class)));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		sensors.addSensor(compass);
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
	}

	public Activity top() {
		return outside == null ? stack.peek().get() : null;
	}

	/** The front screen: an activity's class name, or the screen outside the app. */
	public String screen() {
		return top() == null ? outside : top().getClass().getName();
	}

	/** Runs one typed command and prints the screen. */
	public void command(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		try {
			switch (w[0]) {
			case "tap":
				view(w[1]).performClick();
				break;
			case "swipe":
				swipe(view(w[1]), Float.parseFloat(w[2]));
				break;
			case "back":
				back();
				break;
			case "wait":
				pass((long) (Double.parseDouble(w[1]) * 1000));
				break;
			case "gps":
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(Double.parseDouble(w[1]));
				fix.setLongitude(Double.parseDouble(w[2]));
				fix.setAccuracy(Float.parseFloat(w[3]));
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				location.simulateLocation(fix);
				pass(2000);
				break;
			case "turn":
				sensors.sendSensorEventToListeners(
						SensorEventBuilder.newBuilder().setSensor(compass)
								.setValues(new float[] { Float.parseFloat(w[1]), 0, 0 }).build());
				break;
			case "scooter":
				scooter.battery = Integer.parseInt(w[1]);
				scooter.speed = Integer.parseInt(w[2]);
				scooter.distance = Integer.parseInt(w[3]);
				break;
			case "lose":
				scooter.lose();
				break;
			default:
				out.println("unknown command: " + line);
				return;
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			out.println("cannot run: " + line + " (" + e.getMessage() + ")");
			return;
		}
		// The app's writing threads, and a frame, whose drawing holds back what they post.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		settle();
		print();
	}

	private View view(String id) {
		int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
		View view = top() == null || res == 0 ? null : top().findViewById(res);
		if (view == null) {
			throw new IllegalArgumentException("no view " + id + " on this screen");
		}
		return view;
	}

	private void swipe(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private void back() {
		if (outside != null) {
			if (!outside.equals("home")) {
				outside = null;
				stack.peek().resume();
			}
			return;
		}
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Lets time pass on the main looper in 100 ms steps, with short real sleeps for the app's threads. */
	public void pass(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle();
		}
	}

	/** Runs what is due and plays the system's part in activity starts and finishes. */
	private void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			open(next);
		}
		while (outside == null && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (stack.isEmpty()) {
				outside = "home";
			} else {
				stack.peek().restart().resume();
			}
		}
	}

	private void open(Intent intent) throws Exception {
		ActivityController<? extends Activity> previous = outside == null ? stack.peek() : null;
		if (previous != null) {
			previous.pause();
		}
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			outside = intent.hasCategory(Intent.CATEGORY_HOME) ? "home" : intent.getAction();
		} else {
			outside = null;
			stack.push(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
					.setup());
			// A first frame attaches its window, which keys need.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// A system dialog only pauses the screen below it.
		if (previous != null && (outside == null || outside.equals("home"))) {
			previous.stop();
		}
	}

	/** The front screen, each shown TextView, the map's markers and any new toast. */
	public void print() {
		out.println("screen: " + screen());
		if (top() != null) {
			print(top().getWindow().getDecorView());
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void print(View view) {
		if (view instanceof TextView && view.isShown() && view.getId() > 0) {
			out.println("  " + app.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
		}
		if (view instanceof MapView) {
			for (Marker marker : ((MapView) view).getMap().getMapScreenMarkers()) {
				out.println("  marker " + marker.getTitle() + ": " + marker.getPosition());
			}
		}
		if (view instanceof ViewGroup && !(view instanceof MapView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Run.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() throws Exception {
			Launcher phone = new Launcher(System.out, !"off".equals(System.getProperty("bluetooth")));
			phone.print();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null;) {
				if (!line.isBlank()) {
					System.out.println("> " + line);
					phone.command(line);
				}
			}
			System.out.flush();
			System.exit(0);
		}
	}
}
