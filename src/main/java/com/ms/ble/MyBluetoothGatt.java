/*
 * Manages one Bluetooth LE GATT link to a device. connectGatt opens it, the callback discovers
 * services 100 ms after connecting, turns on notifications for the scooter characteristic, and
 * starts polling with the 'a' command every datanum seconds. A 10-byte notification that starts
 * with 97 (the code of 'a') is passed to the application's mBleInterfaces. State changes are
 * reported through setMsg. On disconnect the instance removes itself from the service's
 * MyBluetoothGatts map, closes the gatt and asks the service to reconnect, unless the address is
 * in unlinkBleDevices. Every command is a two-byte value (a letter, then an argument) sent through
 * writeCharacteristic, which retries on a background thread.
 */
package com.ms.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyBluetoothGatt {
	public BluetoothAdapter bluetoothAdapter;

	public int num = 0;
	private Handler mHandler = new Handler();

	/**
	 * Usually one of the STATE_ constants, but onConnectionStateChange first stores the raw status
	 * here, and the connect timeout sets it to 4.
	 */
	public int mConnectionState= STATE_DISCONNECTED;
	public static final int STATE_DISCONNECTED = 0;//没有处于连接状态
	public static final int STATE_CONNECTING = 1;//连接的过程中
	public static final int STATE_CONNECTED = 2;//连接结束
	public String mAddr="";
	private BluetoothDevice mLEdevice;
	public long linktime=0;
	public static final int INT_PHOTOGRAPH = 2;
	public static final int SREVICE_UPDATA = 5;
	public BluetoothGattCharacteristic scooterCharacteristic;
	public Context context;
	private Handler mTimeHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	/**
	 * Poll interval in seconds; with 1, dataRunnable writes 'a' every 1000 ms.
	 */
	public int datanum=1;
	public Handler getdatahandler = new Handler();
	/**
	 * Reposts itself after each poll, so polling goes on until removeCallbacks runs on disconnect
	 * or on connect timeout.
	 */
	public Runnable dataRunnable=new Runnable() {
		@Override
		public void run() {
			getdata();
			getdatahandler.postDelayed(dataRunnable, datanum*1000);
		}
	};

	/**
	 * Volatile because the writer threads started by writeCharacteristic read it to see whether
	 * the link they were started for is still current.
	 */
	private volatile BluetoothGatt mBluetoothGatt;
	public BluetoothLeService mBluetoothLeService;
	/**
	 * The callback is built here, so it exists before connectGatt passes it to the stack.
	 */
	public MyBluetoothGatt(Context pContext, BluetoothAdapter pBluetoothAdapter, BluetoothLeService mBluetoothLeService) {
		this.context = pContext;
		settings = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
		this.bluetoothAdapter=pBluetoothAdapter;
		this.mBluetoothLeService = mBluetoothLeService;
		mGattCallback = new BluetoothGattCallback() {
			private long fasttime=0;
			private long fastdata=0;
			boolean flay=true;
			private int timeDataNum=0;
			private boolean timeflay=false;

			@Override
			public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
				// For the connected and disconnected states this raw status is overwritten just
				// below; any other newState leaves the status value in place.
				mConnectionState=status;
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// Only proceeds when connectGatt has stored the gatt; discovery then starts
					// after a 100 ms delay.
					if(mBluetoothGatt != null){
						mConnectionState = STATE_CONNECTING;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								gatt.discoverServices();
							}
						},100);
					}
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					mConnectionState = STATE_DISCONNECTED;
					mBluetoothLeService.MyBluetoothGatts.remove(gatt.getDevice().getAddress());
					setMsg(gatt.getDevice().getAddress(), 4);

					// Any exception here is swallowed, and the remaining steps, including stopping
					// the poll, are skipped.
					try {
						mBluetoothGatt.close();
						mBluetoothGatt = null;
						//断开后重连
						if (mBluetoothLeService.MyBluetoothGatts.containsKey(mAddr)) {
							mBluetoothLeService.MyBluetoothGatts.remove(mAddr);
						}
						// The address is reconnected only if it is real and not in
						// unlinkBleDevices, which the 16-second connect timeout fills; so a
						// timed-out device is not retried automatically.
						if (mBluetoothLeService != null && mAddr != null && !"null".equals(mAddr) && !(mBluetoothLeService.unlinkBleDevices.containsKey(mAddr))) {
							mBluetoothLeService.connBLE(mAddr);
						}
						getdatahandler.removeCallbacks(dataRunnable);
					}catch (Exception e){}
				}
			}



			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				if (gatt != null) {
					// Takes the callback's gatt as the current one, so later writes and
					// notifications use it.
					mBluetoothGatt = gatt;
				}
				if (status == BluetoothGatt.GATT_SUCCESS) {
					// The link counts as connected only now, after discovery; this stops the
					// 16-second timeout from tearing it down.
					mConnectionState = STATE_CONNECTED;//BLE状态
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							setNotify();
						}
					},100);
					// The first 'a' poll is queued at 100 ms, next to setNotify, and then repeats
					// every datanum seconds.
					getdatahandler.postDelayed(dataRunnable, 100);
					if (mBluetoothLeService.mMyApplication.mBleInterfaces != null) {
						mBluetoothLeService.mMyApplication.mBleInterfaces
						.onConnectionStateChange(
								mBluetoothGatt.getDevice().getAddress(), 3);
					}
				}
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt,
					BluetoothGattDescriptor descriptor, int status) {
				super.onDescriptorWrite(gatt, descriptor, status);

			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic) {
				byte[] v = characteristic.getValue();
				if (v != null) {
					Log.e("", "characteristic " + characteristic.getUuid().toString());
					String sdata="";
					for (int i = 0; i < v.length; i++) {
						sdata=sdata+" "+String.format("", v[i] & 0xFF);
					}
					// Only 10-byte frames whose first byte is 97 go to the application; every
					// other notification is dropped.
					if (v.length==10) {
						if (v[0]==97){
							if(mBluetoothLeService.mMyApplication.mBleInterfaces!=null){
								mBluetoothLeService.mMyApplication.mBleInterfaces
								.onReadData(mBluetoothGatt.getDevice().getAddress(),
										v);
							}
						}
					}
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				byte[] data = characteristic.getValue();
				String hex="";
				for (int i = 0; i < data.length; i++) {
					hex=hex+" "+Integer.toHexString(data[i]&0xFF);
				}
				Log.e("onCharacteristicWrite", "---++ "+hex);
				super.onCharacteristicWrite(gatt, characteristic, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				if (SampleGattAttributes.SCOOTER_CHARACTERISTIC.equals(characteristic.getUuid().toString())) {
					byte[] data = characteristic.getValue();
					if (data != null) {
						int length = data.length;
					}
				}

			}
		};
	}
	private BluetoothGattCallback mGattCallback;
	public BluetoothGattCallback getmGattCallback() {
		return mGattCallback;
	}

	public void setmGattCallback(BluetoothGattCallback mGattCallback) {
		this.mGattCallback = mGattCallback;
	}

	public BluetoothGatt getmBluetoothGatt(){
		return mBluetoothGatt;
	}

	public BluetoothDevice getmLEdevice(){
		return mLEdevice;
	}
	@SuppressLint("NewApi")
	public void connectGatt(String address) {
		if (bluetoothAdapter != null) {
			// Connection start time, in milliseconds since the epoch.
			linktime=new Date().getTime();
			mAddr=address;
			mLEdevice = bluetoothAdapter.getRemoteDevice(mAddr);
			// autoConnect is false, so the stack makes a direct connection attempt, not a
			// background one.
			mBluetoothGatt = mLEdevice.connectGatt(context, false, mGattCallback);
			mConnectionState= STATE_CONNECTING;
			setMsg(mAddr, 0);
			Log.e("", "----put----"+mAddr);
			// Watchdog: if services are still not discovered after 16000 ms, the address is put in
			// unlinkBleDevices so the disconnect callback won't reconnect it, the link is dropped,
			// state 4 is reported and polling stops.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mConnectionState== STATE_CONNECTING) {
						mConnectionState=4;
						mBluetoothLeService.unlinkBleDevices.put(mAddr, mAddr);
						stopLEService();
						setMsg(mAddr, 4);
						if (mBluetoothLeService.MyBluetoothGatts.containsKey(mAddr)) {
							mBluetoothLeService.MyBluetoothGatts.remove(mAddr);
						}
						//连接失败
						getdatahandler.removeCallbacks(dataRunnable);
					}
				}
			}, 16000);
		}
	}

	public void stopLEService(){
		// A local copy, as disconnect() may report the disconnection at once, which nulls the field.
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	public SharedPreferences settings;
	/**
	 * Notifications need both steps: enabling them locally and writing ENABLE_NOTIFICATION_VALUE
	 * to the client configuration descriptor on the device. Nothing happens if the service or
	 * characteristic is missing.
	 */
	public void setNotify(){
		UUID
		suuid=UUID.fromString(SampleGattAttributes.SCOOTER_SERVICE),
		cuuid=UUID.fromString(SampleGattAttributes.SCOOTER_CHARACTERISTIC);
		if(mBluetoothGatt!=null){
			BluetoothGattService mService=mBluetoothGatt.getService(suuid);
			if(mService!=null){
				scooterCharacteristic = mService.getCharacteristic(cuuid);
				if (scooterCharacteristic != null) {
					mBluetoothGatt.setCharacteristicNotification(scooterCharacteristic, true);
					BluetoothGattDescriptor descriptor =scooterCharacteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					mBluetoothGatt.writeDescriptor(descriptor);
				}
			}
		}
	}
	/**
	 * Sends state codes to the application listener: 0 when connecting starts, 3 after discovery,
	 * 4 on disconnect or timeout.
	 */
	public void setMsg(String addr,int what){
		if(mBluetoothLeService.mMyApplication.mBleInterfaces != null){
			mBluetoothLeService.mMyApplication.mBleInterfaces.onConnectionStateChange(addr, what);
		}
	}

	/**
	 * The lock covers only the lookup and setValue; the write itself runs on a new thread. After
	 * one refused write it retries at once, then every 100 ms, and stops when the stack accepts it
	 * or mBluetoothGatt no longer refers to this gatt, as after a disconnect.
	 */
	public synchronized void writeCharacteristic(String serviceUUID,String characteristicUUID,byte[] value){
		final BluetoothGattCharacteristic characteristic;
		final BluetoothGatt gatt = mBluetoothGatt;
		UUID suuid=UUID.fromString(serviceUUID),cuuid=UUID.fromString(characteristicUUID);
		if(gatt!=null){
			BluetoothGattService mService=gatt.getService(suuid);
			if(mService!=null){
				characteristic=mService.getCharacteristic(cuuid);
				if (characteristic != null) {
					// No-response writes need no acknowledgement from the device;
					// onCharacteristicWrite only logs the bytes sent.
					characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					characteristic.setValue(value);
					// retry the write until the stack accepts it or the link is gone
					Thread mThread=new Thread(new Runnable() {
						@Override
						public void run() {
							boolean f=gatt.writeCharacteristic(characteristic);
							while (!f && gatt == mBluetoothGatt) {
								f=gatt.writeCharacteristic(characteristic);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

						}
					});
					mThread.start();
				}
			}
		}
	}

	public final static byte[] TIME_HEAD={};
	public final static byte[] TIME_TAIL={};

	
	/**
	 * Sends the 'Z' command with argument 0; the GATT link itself is not closed.
	 */
	public void close(){
		writeCharacteristic(
				SampleGattAttributes.SCOOTER_SERVICE, SampleGattAttributes.SCOOTER_CHARACTERISTIC,
				new byte[]{'Z', 0});
	}

	/**
	 * The poll command: 'a' with argument 0, sent by dataRunnable; answers arrive as 10-byte
	 * notifications.
	 */
	public void getdata(){
		writeCharacteristic(
				SampleGattAttributes.SCOOTER_SERVICE, SampleGattAttributes.SCOOTER_CHARACTERISTIC,
				new byte[]{'a', 0});


	}
	//设置模式
	public void setMod(int mod){
		// Only modes 0 to 4 are sent; any other value is ignored without any write.
		if (mod>=0&&mod<=4) {
			byte[] values={'Y',(byte) (mod&0xff)};
			writeCharacteristic(
					SampleGattAttributes.SCOOTER_SERVICE,
					SampleGattAttributes.SCOOTER_CHARACTERISTIC, values);
		}
	}
	/**
	 * Speed values picked by index in setMaxSpeed: index 3 sends 12.
	 */
	byte[] MaxSpeed={6, 8, 10, 12, 15};
	//设置灵敏度
	public int setSensitivity(int s){
		// There is no range check; only the low byte is sent and returned, so 300 becomes 44.
		byte[] values={'X',(byte) (s&0xff)};
		writeCharacteristic(SampleGattAttributes.SCOOTER_SERVICE, SampleGattAttributes.SCOOTER_CHARACTERISTIC,
				values);
		return s&0xff;
	}
	//设置最大移动速度
	public int setMaxSpeed(int max){
		// The argument is an index into MaxSpeed, not a speed: 2 sends 'W',10 and returns 10.
		// Out-of-range indexes send nothing and return 0.
		if (max<MaxSpeed.length&&max>=0) {
			byte[] values={'W',(byte) (MaxSpeed[max]&0xff)};
			writeCharacteristic(SampleGattAttributes.SCOOTER_SERVICE, SampleGattAttributes.SCOOTER_CHARACTERISTIC,
					values);
			return MaxSpeed[max]&0xff;
		}
		return 0;
	}
	//设置自动关机时间
	byte[] CloseTime={5, 10, 15, 20, 30};
	/**
	 * Same scheme as setMaxSpeed on the CloseTime table: 4 sends 'V',30 and returns 30. An invalid
	 * index returns 0 without writing.
	 */
	public int setCloseTime(int time){
		if (time<CloseTime.length&&time>=0) {
			byte[] values={'V',(byte) (CloseTime[time]&0xff)};
			writeCharacteristic(SampleGattAttributes.SCOOTER_SERVICE, SampleGattAttributes.SCOOTER_CHARACTERISTIC,
					values);
			return CloseTime[time]&0xff;
		}
		return 0;
	}
}
