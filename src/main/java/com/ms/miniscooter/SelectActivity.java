/*
 * Shows a cyclic wheel picker over one of three string arrays, chosen by MyApplication.type, and
 * on OK sends the picked index to the matching MyApplication setter before closing. The adapter
 * inflates a row per index and records its TextView in showtv, which show uses to highlight the
 * row the wheel stops on and to reset the previous one to black. Cancel just finishes.
 */
package com.ms.miniscooter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wo.WheelView.OnWheelScrollListener;
import com.wo.WheelView.WheelView;
import com.wo.WheelView.WheelViewAdapter;

import java.util.Hashtable;

public class SelectActivity extends Activity {
	private Context mContext;
	public Resources mResources;
	public WheelView myWheelView;
	public String[] data = new String[] {};
	private TextView tv_ok, tv_cancle;

	/**
	 * Newest TextView inflated for each index; since getItem inflates a new view on every call,
	 * put replaces the earlier entry.
	 */
	public Hashtable<Integer, TextView> showtv = new Hashtable<Integer, TextView>();
	public MyApplication mMyApplication;
	private LayoutInflater mInflator;
	
	private WheelViewAdapter myWheelViewAdapter = new WheelViewAdapter() {

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// convertView is not reused; each call inflates a fresh row.
			View view = mInflator.inflate(R.layout.wheel_item, null);
			TextView tx = (TextView) view.findViewById(R.id.tx_lable);
			tx.setText(data[index]);

			showtv.put(index, tx);
			return view;
		}

		@Override
		public int getItemsCount() {
			return data.length;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉信息栏
		setContentView(R.layout.activity_select);
		mMyApplication = (MyApplication) getApplication();
		mContext = getApplicationContext();
		mResources = getResources();
		// The close-time list is the default, so data is filled even for a type outside 0 to 2.
		data = mResources.getStringArray(R.array.close_time);
		switch (mMyApplication.type) {
		case 0:
			data = mResources.getStringArray(R.array.close_time);
			break;
		case 1:
			data = mResources.getStringArray(R.array.max_speed);
			break;
		case 2:
			data = mResources.getStringArray(R.array.sensitivitys);
			break;

		default:
			break;
		}
		mInflator = getLayoutInflater();
		init();
		setListener();
	}

	public void init() {
		myWheelView = (WheelView) findViewById(R.id.myWheelView);
		// Three rows are visible, and cyclic scrolling wraps from the last row back to the first.
		myWheelView.setVisibleItems(3);
		myWheelView.setCyclic(true);
		myWheelView.setViewAdapter(myWheelViewAdapter);

		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);

	}

	public void setListener() {

		myWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				Log.e("", "---Finished---" + wheel.getCurrentItem());
				show(wheel.getCurrentItem());
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheel index maps straight into data; close time and max speed send it from
				// 0, while sensitivity sends item + 1, so the third row sends 3.
				int item = myWheelView.getCurrentItem();
				Log.e("", "item = " + item);
				switch (mMyApplication.type) {
				case 0:
					mMyApplication.setCloseTime(item);
					break;
				case 1:
					mMyApplication.setMaxSpeed(item);
					break;
				case 2:
					mMyApplication.setSensitivity(item + 1);
					break;
				default:
					break;
				}
				finish();
			}
		});

		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Row highlighted last, turned back to black before the next one is highlighted.
	 */
	TextView cache = null;

	public void show(int index) {
		if (cache != null) {
			cache.setTextColor(Color.BLACK);
		}
		// If the index has no recorded view, nothing is highlighted, though the previous row has
		// already been reset.
		if (showtv.containsKey(index)) {
			TextView c = showtv.get(index);
			c.setTextColor(0xFF07AF81);
			cache = c;
		}
	}
}
