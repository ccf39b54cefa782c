/*
 * Shows a scooter's live riding dashboard, fed by Bluetooth packets and by map location fixes. The
 * app-level listener set in onResume passes each packet to mBleInterfaces, which checks the
 * checksum and stores the decoded fields on the shared MyApplication object. It then posts message
 * 0 to uiHandler, and setUI redraws the dashboard from those fields. Location fixes come from the
 * AMap client that activate starts. A once-a-second runnable counts riding time from onCreate
 * until onDestroy. Mode buttons write the new mode through MyApplication and redraw the mode
 * highlight right away.
 */
package com.ms.miniscooter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ms.ble.BleInterfaces;
import com.ms.map.LocationMarkerActivity;
import com.ms.map.SensorEventHelper;

import java.text.DecimalFormat;

public class ControlActivity extends MyActivity implements LocationSource, AMapLocationListener {

    private MapView mapView;
    private AMap aMap;
    private TextView mLocationErrText;

    private ImageView img_map;
    private TextView tv_speed_int;
    private TextView tv_speed_float;
    private TextView tv_qixing_time;
    private TextView tv_battery_num;
    private TextView tv_distance_num;
    private TextView tv_speed_num;
    private TextView tv_close_time;
    private TextView tv_max_speed;
    private TextView tv_max_sensitivity;
    private TextView tv_mod1;
    private TextView tv_mod2;
    private TextView tv_mod3;
    private TextView tv_mod4;
    private TextView tv_resetscann;

    private RelativeLayout rel_6;
    private RelativeLayout rel_7;
    private RelativeLayout rel_8;


    private ImageView img_close;

    private SensorEventHelper mSensorHelper;
    private Circle mCircle;
    private Marker mLocMarker;
    public static final String LOCATION_MARKER_FLAG = "mylocation";
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Holds the callback AMap passes to activate; deactivate clears it, and fixes are forwarded to
     * the map only while it is set.
     */
    private boolean mFirstFix = false;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;



    public MyApplication mMyApplication;
    public Resources mResources;
    public Context mContext;


    /**
     * Elapsed seconds since onCreate, bumped by timeRunnable and shown as minutes and seconds.
     */
    public long ctime = -1;
    public long time = 0;//秒


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control1);
        super.setTintColor(0xff020818);

        mContext = getApplicationContext();

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        mMyApplication = (MyApplication) getApplication();
        mResources = getResources();

        // The timer starts before init, but the first tick runs only after onCreate returns, so
        // tv_qixing_time is bound by then.
        timeHandler.post(timeRunnable);

        init();
        setListener();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing, so the activity, its riding
        // timer and its location client stay alive.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The map view and the sensor helper must follow the activity lifecycle; onPause undoes
        // the sensor registration.
        super.onResume();
        mapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }

        if (mMyApplication != null) {

            // Makes this activity the receiver of incoming Bluetooth packets, which go to
            // mBleInterfaces.
            mMyApplication.mBleInterfaces = mBleInterfaces;
        }


        // Redraws from values already stored on MyApplication, so the dashboard is filled before
        // any new packet arrives.
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the runnable would keep reposting itself and writing to a destroyed view.
        timeHandler.removeCallbacks(timeRunnable);
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }


    private void init() {

        img_map = (ImageView) findViewById(R.id.img_map);
        tv_speed_int = (TextView) findViewById(R.id.tv_speed_int);
        tv_speed_float = (TextView) findViewById(R.id.tv_speed_float);
        tv_qixing_time = (TextView) findViewById(R.id.tv_qixing_time);
        tv_battery_num = (TextView) findViewById(R.id.tv_battery_num);
        tv_distance_num = (TextView) findViewById(R.id.tv_distance_num);
        tv_speed_num = (TextView) findViewById(R.id.tv_speed_num);
        tv_close_time = (TextView) findViewById(R.id.tv_close_time);
        tv_max_speed = (TextView) findViewById(R.id.tv_max_speed);
        tv_max_sensitivity = (TextView) findViewById(R.id.tv_max_sensitivity);
        tv_mod1 = (TextView) findViewById(R.id.tv_mod1);
        tv_mod2 = (TextView) findViewById(R.id.tv_mod2);
        tv_mod3 = (TextView) findViewById(R.id.tv_mod3);
        tv_mod4 = (TextView) findViewById(R.id.tv_mod4);
        tv_resetscann = (TextView) findViewById(R.id.tv_resetscann);


        img_close = (ImageView) findViewById(R.id.img_close);

        rel_6 = (RelativeLayout) findViewById(R.id.rel_6);
        rel_7 = (RelativeLayout) findViewById(R.id.rel_7);
        rel_8 = (RelativeLayout) findViewById(R.id.rel_8);


        // setUpMap registers this activity as the location source; enabling the location layer
        // there is what leads AMap to call activate.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        mLocationErrText = (TextView) findViewById(R.id.location_errInfo_text);
        mLocationErrText.setVisibility(View.GONE);


    }

    /**
     * Formats cached device values; cspeed is in tenths of a km/h, so 123 shows as "12.3" and 5 as
     * "0.5".
     */
    public void setUI() {
        tv_battery_num.setText(mMyApplication.battery + "%");
        DecimalFormat df = new DecimalFormat("#0.0");
        tv_speed_int.setText(df.format(mMyApplication.cspeed / 10f));
        tv_speed_float.setVisibility(View.GONE);

        tv_speed_num.setText(df.format(mMyApplication.cspeed / 10f) + mResources.getString(R.string.km));
        tv_max_speed.setText(mMyApplication.mspeed + mResources.getString(R.string.km));
        tv_close_time.setText(mMyApplication.closetime + " M");
        tv_max_sensitivity.setText("" + mMyApplication.sensitivity);


        // Any mode outside 0 to 3 is shown as mode 0.
        switch (mMyApplication.mod) {
            case 0:
                setModUi(0);
                break;
            case 1:
                setModUi(1);
                break;
            case 2:
                setModUi(2);
                break;
            case 3:
                setModUi(3);
                break;
            default:
                setModUi(0);
                break;
        }


    }

    private void setUpMap() {
        aMap.setLocationSource(this);//设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    private void setListener() {
        img_map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ControlActivity.this, LocationMarkerActivity.class);
                startActivity(mIntent);
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close action is delegated entirely to MyApplication.
                mMyApplication.close();

            }
        });


        tv_mod1.setOnClickListener(modOnClickListener);
        tv_mod2.setOnClickListener(modOnClickListener);
        tv_mod3.setOnClickListener(modOnClickListener);
        tv_mod4.setOnClickListener(modOnClickListener);
        tv_resetscann.setOnClickListener(modOnClickListener);
        rel_6.setOnClickListener(modOnClickListener);
        rel_7.setOnClickListener(modOnClickListener);
        rel_8.setOnClickListener(modOnClickListener);


    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A good fix also goes to the map, which shows the location dot.
        if (mListener != null && amapLocation.getErrorCode() == 0) {
            mListener.onLocationChanged(amapLocation);
        }

        // Latitude starts at -1, so only the first fix sets the origin; on that fix latlngA equals
        // latlngB, the distance is 0 and the method returns early.
        if(Latitude==-1){
            Latitude = amapLocation.getLatitude();
            Longitude = amapLocation.getLongitude();
             latlngA = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());

        }

         latlngB = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
        // Straight-line distance in metres between the previous and current fix.
        float dis = AMapUtils.calculateLineDistance(latlngA, latlngB);

        // The previous point is advanced before the filter, so a rejected jump still becomes the
        // base for the next comparison.
        latlngA = latlngB;

        // Steps under 8 m or over 200 m are ignored; a 50 m step posts message 1.
        if(dis<8.0f || dis>200.0f){
            return;
        }
        // Message 1 only rewrites the distance text from maxdistance, which is set from Bluetooth
        // packets, not from these fixes.
        uiHandler.sendEmptyMessage(1);


    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only once while it exists; a repeat activate just swaps the
        // listener. Because deactivate nulls the client, the next activate builds a fresh one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);


            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();

        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 添加覆盖物圆圈
     *
     * @param latlng
     * @param radius
     */
    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius);
        // Keeps the returned circle so it can be reached later.
        mCircle = aMap.addCircle(options);
    }

    /**
     * 添加覆盖物小蓝点
     *
     * @param latlng
     */
    private void addMarker(LatLng latlng) {
        // Guarantees at most one location marker; later calls never move the existing one.
        if (mLocMarker != null) {
            return;
        }
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.navi_map_gps_locked);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);

        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        // Centres the icon on the position instead of hanging it from its bottom edge.
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = aMap.addMarker(options);
        mLocMarker.setTitle(LOCATION_MARKER_FLAG);
    }


    /**
     * Trip distance in km, decoded from packet bytes 3 and 4.
     */
    public float maxdistance = 0;

    /**
     * Placeholder points, replaced by the first fix in onLocationChanged.
     */
    private LatLng latlngA = new LatLng(39.924870,116.403270);
    private LatLng latlngB = new LatLng(39.924870,116.403270);

    /**
     * Sentinel -1 means no fix yet; after the first fix these keep that first position.
     */
    public double Latitude = -1;
    public double Longitude = -1;

    /**
     * Both messages rewrite the distance text; message 0 also redraws the whole dashboard.
     * Background callers post here rather than touch views, so the redraw runs on the thread whose
     * looper this handler was created on.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                setUI();
                DecimalFormat df = new DecimalFormat("#0.0");
                tv_distance_num.setText(df.format(maxdistance) + "km");

            }



            if (msg.what == 1) {
                DecimalFormat df = new DecimalFormat("#0.0");
                tv_distance_num.setText(df.format(maxdistance) + "km");

            }
            return false;
        }
    });

    public Handler timeHandler = new Handler();
    /**
     * Adds one second per tick and reposts itself every 1000 ms until the activity is destroyed. For
     * example, 125 shows "2m5s".
     */
    public Runnable timeRunnable = new Runnable() {
        public void run() {
            time++;


            tv_qixing_time.setText((time / 60) + "m" + (time % 60) + "s");


            // Each tick schedules the next, so the counter keeps running until onDestroy removes
            // the callback.
            timeHandler.postDelayed(timeRunnable, 1000);
        }
    };


    public BleInterfaces mBleInterfaces = new BleInterfaces() {

        @Override
        public void onConnectionStateChange(String address, int newState) {
        }

        @Override
        public void onReadData(String address, final byte[] data) {
            // Only 10-byte packets are decoded; others, and null, are dropped silently.
            if (data != null && data.length == 10) {

                // Sums bytes 0 to 7 in a byte, so the sum wraps modulo 256: a true sum of 300
                // gives 44, which must equal byte 8; byte 9 is not checked.
                byte datacheck = 0;
                for (int a = 0; a < 8; a++) {
                    datacheck += data[a];
                }

                if (datacheck != data[8]) {
                    return;
                }


                // Masking with 0xff reads each byte as 0 to 255, so 0xC8 becomes 200 instead of
                // -56.
                mMyApplication.battery = data[1] & 0xff;
                mMyApplication.cspeed = data[2] & 0xff;
                // Byte 5 packs two 4-bit values: 0x53 gives maximum speed 5 and sensitivity 3.
                mMyApplication.mspeed = (data[5] & 0xf0) >> 4;
                mMyApplication.sensitivity = data[5] & 0x0f;
                mMyApplication.closetime = data[6] & 0xff;
                mMyApplication.mod = data[7] & 0xff;
                // Little-endian 16-bit count in tenths: byte 3 = 0x2C and byte 4 = 0x01 give 300,
                // stored as 30.0 km.
                maxdistance = (data[3] & 0xff | (data[4] & 0xff) << 8) / 10f;

                // The view update goes through uiHandler instead of happening in this callback.
                uiHandler.sendEmptyMessage(0);

            }

        }
    };

    /**
     * Clears all four buttons to the unselected drawable, then highlights the chosen one. Buttons
     * 2 and 3 share drawables, and a value outside 0 to 3 leaves none highlighted.
     */
    public void setModUi(int mod) {
        tv_mod1.setBackgroundResource(R.drawable.btn_mod1_u);
        tv_mod2.setBackgroundResource(R.drawable.btn_mod2_u);
        tv_mod3.setBackgroundResource(R.drawable.btn_mod2_u);
        tv_mod4.setBackgroundResource(R.drawable.btn_mod3_u);
        if (mod == 0)
            tv_mod1.setBackgroundResource(R.drawable.btn_mod1_n);
        if (mod == 1)
            tv_mod2.setBackgroundResource(R.drawable.btn_mod2_n);
        if (mod == 2)
            tv_mod3.setBackgroundResource(R.drawable.btn_mod2_n);
        if (mod == 3)
            tv_mod4.setBackgroundResource(R.drawable.btn_mod3_n);


    }

    private View.OnClickListener modOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_mod1:
                    // The highlight changes at once, without waiting for the device to report the
                    // new mode in a later packet.
                    mMyApplication.setMod(0);
                    setModUi(0);
                    break;
                case R.id.tv_mod2:
                    mMyApplication.setMod(1);
                    setModUi(1);
                    break;
                case R.id.tv_mod3:
                    mMyApplication.setMod(2);
                    setModUi(2);
                    break;
                case R.id.tv_mod4:
                    mMyApplication.setMod(3);
                    setModUi(3);
                    break;
                case R.id.tv_resetscann:
                    // A new scan is refused with a toast while a device is connected.
                    if (mMyApplication.isconn()) {
                        Toast.makeText(mContext, mResources.getString(R.string.conn), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent mIntent = new Intent(ControlActivity.this, MainActivity.class);
                    startActivity(mIntent);

                    break;

                case R.id.rel_6:
                    Intent mIntent6 = new Intent(ControlActivity.this, SelectActivity.class);
                    startActivity(mIntent6);
                    // Tells the selection screen which of the three rows opened it: 0, 1 or 2.
                    mMyApplication.type = 0;
                    break;

                case R.id.rel_7:
                    Intent mIntent7 = new Intent(ControlActivity.this, SelectActivity.class);
                    startActivity(mIntent7);
                    mMyApplication.type = 1;
                    break;

                case R.id.rel_8:
                    Intent mIntent8 = new Intent(ControlActivity.this, SelectActivity.class);
                    startActivity(mIntent8);
                    mMyApplication.type = 2;
                    break;

            }
        }
    };





}
