/*
 * Shows a scanning screen with three pulsing wave rings and, on start, asks for Bluetooth to be
 * turned on and binds BluetoothLeService, whose connection callback starts a device scan.
 * Connection-state callbacks reach mBleInterfaces, which forwards the status code to uihandler,
 * and code 3 stops the animation and opens ControlActivity. Tapping the button, or arriving with
 * MyApplication.isshowscann already true, also arms an 8-second fallback that opens
 * ControlActivity. The isopen flag is shared by these paths so ControlActivity starts at most once
 * per instance, and isshowscann lives on the application so the scanning look survives a return to
 * this screen.
 */
package com.ms.miniscooter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.ble.BleInterfaces;
import com.ms.ble.BluetoothLeService;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MainActivity extends Activity {
	/**
	 * Delay in milliseconds between starting the rings so they pulse out of phase: wave1 starts at
	 * once, wave2 at 600 ms and wave3 at 1200 ms.
	 */
	private static final int ANIMATIONEACHOFFSET = 600;
	private SystemBarTintManager mTintManager; // 沉浸式状态栏
	public Context mContext;
	public MyApplication mMyApplication;
	public Resources mResources;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeService mBluetoothLeService;
	private ServiceConnection sc;
	/**
	 * Stored in MyApplication.mBleInterfaces during onCreate; the status code is passed to
	 * uihandler as the message what, so the reaction runs on the thread that created the activity.
	 */
	public BleInterfaces mBleInterfaces = new BleInterfaces() {

		@Override
		public void onConnectionStateChange(String addr, int statusCode) {
			Log.e("-", "addr" + addr + " status=" + statusCode);
			uihandler.sendEmptyMessage(statusCode);
		}

		@Override
		public void onReadData(String addr, byte[] datas) {

		}
	};
	/**
	 * Cleared the first time ControlActivity is launched and never set back, so whichever comes
	 * first, the status-3 message or an 8-second timer, wins and the rest do nothing.
	 */
	public boolean isopen = true;
	public Handler uihandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only status code 3 is acted on; any other code is ignored.
			switch (msg.what) {
			case 3:
				if (isopen) {
					isopen = false;
					cancalWaveAnimation();
					// Clearing isshowscann means that on return onResume shows the idle button
					// instead of restarting the waves.
					mMyApplication.isshowscann = false;
					Intent mIntent = new Intent(MainActivity.this,
							ControlActivity.class);
					startActivity(mIntent);
				}
				break;

			default:
				break;
			}

			return false;
		}
	});
	private RelativeLayout rel_btn;
	private ImageView wave1, wave2, wave3;
	private TextView tv_scann;
	/**
	 * Message 0x222 starts aniSet2 on wave2 and 0x333 starts aniSet3 on wave3. The 8-second
	 * fallback Runnables are posted here too, and cancalWaveAnimation removes only these two
	 * codes, so a pending fallback still runs and relies on isopen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x222) {
				wave2.startAnimation(aniSet2);
			} else if (msg.what == 0x333) {
				wave3.startAnimation(aniSet3);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Each ring gets its own set from getNewAnimationSet so the three can start at different
	 * times.
	 */
	private AnimationSet aniSet, aniSet2, aniSet3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so the flag is set only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_main);

		mContext = this;
		mResources = getResources();
		mMyApplication = (MyApplication) getApplication();
		// Puts this screen's callback on the application, where other code holding MyApplication
		// can reach it.
		mMyApplication.mBleInterfaces = mBleInterfaces;
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(true);
		mTintManager.setTintAlpha(0xff);
		mTintManager.setTintColor(0xff020818);

		// The ServiceConnection created in initialize is called back later on the main looper, so
		// the scan starts only after onCreate returns.
		initialize();
		// The three sets must exist before onResume, which may call showWaveAnimation.
		aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();

		rel_btn = (RelativeLayout) findViewById(R.id.rel_btn);
		wave1 = (ImageView) findViewById(R.id.wave1);
		wave2 = (ImageView) findViewById(R.id.wave2);
		wave3 = (ImageView) findViewById(R.id.wave3);
		tv_scann = (TextView) findViewById(R.id.tv_scann);
		rel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap while scanning only logs, so only one fallback timer is queued per
				// scan.
				if (mMyApplication.isshowscann) {
					Log.e("", "isshowscann true");
				} else {
					wave1.setVisibility(View.VISIBLE);
					wave2.setVisibility(View.VISIBLE);
					wave3.setVisibility(View.VISIBLE);
					rel_btn.setBackgroundResource(R.drawable.ic_btn_scanning_n);
					tv_scann.setText(getResources().getString(R.string.scanning1));
					showWaveAnimation();
					mMyApplication.isshowscann = true;
					// Fallback: if no status-3 callback has opened ControlActivity within 8000 ms,
					// reset the label and open it anyway.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isopen) {
								isopen = false;
								cancalWaveAnimation();
								mMyApplication.isshowscann = false;
								tv_scann.setText(getResources().getString(
										R.string.scanning));
								Intent mIntent = new Intent(MainActivity.this,
										ControlActivity.class);
								startActivity(mIntent);
							}
						}
					}, 8000);
				}
			}
		});

		// isshowscann starts true in MyApplication, so on the first launch the scan counts as
		// already running and the fallback is armed without a tap.
		if (mMyApplication.isshowscann) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isopen) {
						isopen = false;
						cancalWaveAnimation();
						mMyApplication.isshowscann = false;
						tv_scann.setText(getResources().getString(
								R.string.scanning));
						Intent mIntent = new Intent(MainActivity.this,
								ControlActivity.class);
						startActivity(mIntent);
					}
				}
			}, 8000);
		}
	}

	@Override
	protected void onResume() {
		// Clears running animations and pending 0x222/0x333 first, so restarting in the scanning
		// branch never stacks a second set of delayed starts.
		cancalWaveAnimation();
		if (mMyApplication.isshowscann) {
			showWaveAnimation();
			tv_scann.setText(getResources().getString(R.string.scanning1));
		} else {
			// Idle state: rings hidden and the button shows the unpressed drawable.
			wave1.setVisibility(View.GONE);
			wave2.setVisibility(View.GONE);
			wave3.setVisibility(View.GONE);
			rel_btn.setBackgroundResource(R.drawable.ic_btn_scanning);
			tv_scann.setText(getResources().getString(R.string.scanning));
		}

		super.onResume();
	}

	private void showWaveAnimation() {
		// wave1 starts now; the handler starts wave2 and wave3 at 600 and 1200 ms.
		wave1.startAnimation(aniSet);
		handler.sendEmptyMessageDelayed(0x222, ANIMATIONEACHOFFSET);
		handler.sendEmptyMessageDelayed(0x333, ANIMATIONEACHOFFSET * 2);
	}

	private void cancalWaveAnimation() {
		wave1.clearAnimation();
		wave2.clearAnimation();
		wave3.clearAnimation();
		handler.removeMessages(0x222);
		handler.removeMessages(0x333);
	}

	private AnimationSet getNewAnimationSet() {
		// true makes the children share the set's interpolator.
		AnimationSet as = new AnimationSet(true);
		// Grows each ring from 1.0 to 3.3 times its size around its centre while fading alpha from
		// 1.0 to 0.1; the set's 1800 ms duration is applied to both children and both repeat
		// without end.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 3.3f, 1.0f, 3.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(1800);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
		aniAlp.setRepeatCount(Animation.INFINITE);

		as.setDuration(1800);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}

	// 检查蓝牙是否打开
	public void initialize() {
		// If there is no adapter or it is off, the user is asked to enable Bluetooth (request code
		// 1) with a toast; the service is bound either way.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		boolean bleIsOpen = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
		if (mBluetoothAdapter == null || !bleIsOpen) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
			Toast.makeText(mContext, mResources.getText(R.string.open_bluetooth),
					Toast.LENGTH_LONG).show();

		}

		// Once bound, the service is published on MyApplication.mBluetoothLeService, which all of
		// MyApplication's setters need, and scanLeDevice(true) starts scanning.
		sc = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
				if (mBluetoothLeService != null) {
					mMyApplication.mBluetoothLeService = mBluetoothLeService;
					// 扫描设备
					mBluetoothLeService.scanLeDevice(true);
				}
			}
		};
		Intent gattServiceIntent = new Intent(getApplicationContext(),
				BluetoothLeService.class);
		// Binding through the application context ties the binding to the application rather than
		// this activity; BIND_AUTO_CREATE creates the service if it is not running.
		getApplicationContext().bindService(gattServiceIntent, sc,
				Activity.BIND_AUTO_CREATE);

	}

}
