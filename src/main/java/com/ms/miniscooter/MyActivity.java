/*
 * Base activity that, from KitKat on, makes the status bar translucent and enables opaque status
 * and navigation bar tinting; subclasses pick the colour through setTintColor, which works only
 * after onCreate has created the tint manager.
 */
package com.ms.miniscooter;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MyActivity extends Activity {
	private SystemBarTintManager mTintManager; // 沉浸式状态栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(true);
		mTintManager.setTintAlpha(0xff);
	}

	public void setTintColor(int color) {
		mTintManager.setTintColor(color);
	}
}
