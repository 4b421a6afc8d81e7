/*
 * Drives the app's home screen as a Fragment: each button either toggles the shared mute setting,
 * sends an app broadcast, starts another activity or only logs. A broadcast receiver is registered
 * on the host activity while the view is built and unregistered in onDestroy. It keeps the
 * connection-status label and mute icon in step with Bluetooth and UI broadcasts. The last status
 * text is kept in a static field, so a newly created view shows it again.
 */
package com.rensanix.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensanix.driverassister.btthree.BluetoothChatService;

public class HomeActivity extends Fragment{
    /**
     * Static so the latest status outlives this fragment instance; the receiver overwrites it on
     * disconnect and on status broadcasts, and initHomeData copies it into the label.
     */
    static String m_strBtResponseStatus = "未连接";
    private static final String TAG = HomeActivity.class.getSimpleName();
    ScrollView m_backGround;
    ImageView m_imageMute;
    Button m_btnConnect;
    Button m_btnSmartMeter;
    Button m_btnCarInfo;
    Button m_btnErrorQuery;
    Button m_btnAudioWarn;
    Button m_btnOneHundredTest;
    Button m_btnRefixRegion;
    Button m_btnSet;
    Button m_btnElectronicEye;
    Button m_btnHistoryTrip;
    TextView m_tvConnectStatus;
    /**
     * One listener serves every clickable view and picks the branch by reference comparison with
     * the fields set in initHomeView, so those fields must be assigned before any click arrives.
     */
    View.OnClickListener btnOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The icon mirrors the new setting: home_mute_d when muted, home_mute_u when not;
            // initHomeData and the ACTION_INIT_HOME_UI branch use the same mapping.
            if (v == m_imageMute) {
                if (EnvCenter.m_driverAssiterSetting.isDriverAssisterMute())
                { // mute mode check
                    EnvCenter.m_driverAssiterSetting.setDriverAssiterMute(false);
                    m_imageMute.setImageResource(R.drawable.home_mute_u);
                }
                else
                {
                    EnvCenter.m_driverAssiterSetting.setDriverAssiterMute(true);
                    m_imageMute.setImageResource(R.drawable.home_mute_d);
                }
            } else if (v == m_btnConnect) {
                // No connection work happens here; whichever receiver listens for
                // ACTION_CLICK_CONNECT does it.
                Intent intent = new Intent(EnvCenter.ACTION_CLICK_CONNECT);
                EnvCenter.m_context.sendBroadcast(intent);
            } else if (v == m_btnSmartMeter) {
                // Resets the shared smart meter start page to 0 and clears the exit flag before
                // launching, so the meter screen starts from its first page each time it is opened
                // from here.
                EnvCenter.m_carInfo.m_nSmartMeterDefaultPage = 0;
                EnvCenter.m_bExitSmartMeter = false;
                Intent intent = new Intent();
                intent.setClass(getActivity(), SmartMeterActivity.class);
                HomeActivity.this.startActivity(intent);
            } else if (v == m_btnCarInfo) {
                Intent intent = new Intent();
                intent.setClass(EnvCenter.m_context, FastDetectCarActivity.class);
                HomeActivity.this.startActivity(intent);
            } else if (v == m_btnErrorQuery) {
                Intent intent = new Intent();
                intent.setClass(EnvCenter.m_context, ObdSearchActivity.class);
                HomeActivity.this.startActivity(intent);
            } else if (v == m_btnAudioWarn) {
                Intent intent = new Intent();
                intent.setClass(EnvCenter.m_context, IntelligentVoiceSettingActivity.class);
                HomeActivity.this.startActivity(intent);
            } else if (v == m_btnOneHundredTest) {
                Intent intent = new Intent();
                intent.setClass(EnvCenter.m_context, OneHundredKiloMeterTestActivity.class);
                HomeActivity.this.startActivity(intent);
            } else if (v == m_btnRefixRegion) {
                // Like the connect button, this only broadcasts and leaves the handling to the
                // receiver of ACTION_CLICK_HOME_REFIT_REGION.
                Intent intent = new Intent(EnvCenter.ACTION_CLICK_HOME_REFIT_REGION);
                EnvCenter.m_context.sendBroadcast(intent);
            } else if (v == m_btnSet) {
                Intent intent = new Intent();
                intent.setClass(EnvCenter.m_context, SettingActivity.class);
                HomeActivity.this.startActivity(intent);
            } else if (v == m_btnElectronicEye) {
                // These two buttons only write a log line and open nothing.
                Log.d("onClick", "m_btnElectronicEye");
            } else if (v == m_btnHistoryTrip) {
                Log.d("onClick", "m_btnHistoryTrip");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.activity_home, container, false);
        // Must run before initHomeData, which writes to m_imageMute and m_tvConnectStatus.
        initHomeView(v);
        initHomeData();
        // tell the MCU which page of the app is shown
        setToMcuPageId(CarInfoDefine.PAGE_ID_OTHER);
        return v;
    }
    public void initHomeView(View v){
        m_imageMute = (ImageView) v.findViewById(R.id.home_image_mute);
        m_imageMute.setOnClickListener(btnOnClick);
        m_btnConnect = (Button) v.findViewById(R.id.home_bt_connect);
        m_btnConnect.setOnClickListener(btnOnClick);
        m_btnSmartMeter = (Button) v.findViewById(R.id.home_bt_scroll_smart_meter);
        m_btnSmartMeter.setOnClickListener(btnOnClick);
        m_btnCarInfo = (Button) v.findViewById(R.id.home_bt_scroll_car_info);
        m_btnCarInfo.setOnClickListener(btnOnClick);
        m_btnErrorQuery = (Button) v.findViewById(R.id.home_bt_scroll_error_query_meter);
        m_btnErrorQuery.setOnClickListener(btnOnClick);
        m_btnAudioWarn = (Button) v.findViewById(R.id.home_bt_scroll_audio_warn_set);
        m_btnAudioWarn.setOnClickListener(btnOnClick);
        m_btnOneHundredTest = (Button) v.findViewById(R.id.home_bt_scroll_one_hundred_test);
        m_btnOneHundredTest.setOnClickListener(btnOnClick);
        m_btnRefixRegion = (Button) v.findViewById(R.id.home_bt_scroll_refix_region_meter);
        m_btnRefixRegion.setOnClickListener(btnOnClick);
        m_btnSet = (Button) v.findViewById(R.id.home_bt_scroll_set);
        m_btnSet.setOnClickListener(btnOnClick);
        m_btnElectronicEye = (Button) v.findViewById(R.id.home_bt_scroll_electronic_eye);
        m_btnElectronicEye.setOnClickListener(btnOnClick);
        m_btnHistoryTrip = (Button) v.findViewById(R.id.home_bt_scroll_history_trip);
        m_btnHistoryTrip.setOnClickListener(btnOnClick);

        m_tvConnectStatus = (TextView)v.findViewById(R.id.home_text_connect_status);
    }

    public void initHomeData()
    {
        // Registered on the host activity with RECEIVER_NOT_EXPORTED, so only broadcasts from
        // inside the app are delivered; deInitData undoes this on the same activity.
        getActivity().registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);

        if (EnvCenter.m_driverAssiterSetting.isDriverAssisterMute())
        { // mute mode check
            m_imageMute.setImageResource(R.drawable.home_mute_d);
        }
        else
        {
            m_imageMute.setImageResource(R.drawable.home_mute_u);
        }

        // Restores the last known status, for example the text from an earlier
        // ACTION_BT_RESPONSE_STATUS broadcast, rather than waiting for the next one.
        m_tvConnectStatus.setText(m_strBtResponseStatus);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        deInitData();
    }

    public void deInitData()
    {
        try{
            getActivity().unregisterReceiver(m_uiUpdateReceiver);
        }catch(IllegalArgumentException e){
            // Only the not-registered case is swallowed, so deInitData does not throw when the
            // receiver was never registered or was already removed; any other
            // IllegalArgumentException is thrown again.
            if(e.getMessage().contains("Receiver not registered")){
                // Ignore this exception. This is exactly what is desired
            }else{
                // unexpected, re-throw
                throw e;
            }
        }
    }

    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Matched by a literal string rather than a constant; it is in the filter but changes
            // nothing on screen.
            if ("com.rensanix.bluetooth.le.ACTION_GATT_CONNECTED".equals(action))
            {
                // nothing to update on connect
            }
            else if (BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action))
            {
                // Resets the stored status to its initial text so a later view starts as
                // disconnected, while the label itself shows R.string.text_disconnect.
                m_strBtResponseStatus = "未连接";
                updateConnectionState(R.string.text_disconnect);
            }
            else if (EnvCenter.ACTION_BT_RESPONSE_STATUS.equals(action))
            {
                String strData = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
                // Stored before the label is updated, so a view created later shows the same text.
                m_strBtResponseStatus = strData;
                updateBtResponseState(strData);
            }
            else if (EnvCenter.ACTION_INIT_HOME_UI.equals(action)) {
                if (EnvCenter.m_driverAssiterSetting.isDriverAssisterMute()) { // mute mode check
                    m_imageMute.setImageResource(R.drawable.home_mute_d);
                }
                else{
                    m_imageMute.setImageResource(R.drawable.home_mute_u);
                }
            }
        }
    };

    /**
     * Each action added here has a branch in onReceive; a new action needs both.
     */
    private static IntentFilter makeUiUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rensanix.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(EnvCenter.ACTION_BT_RESPONSE_STATUS);
        intentFilter.addAction(EnvCenter.ACTION_INIT_HOME_UI);
        return intentFilter;
    }

    /**
     * Posts the update through the host activity's runOnUiThread, which runs it at once when
     * already on the UI thread; getActivity() must be non-null when this is called.
     */
    private void updateConnectionState(final int resourceId) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_tvConnectStatus.setText(resourceId);
            }
        });
    }

    private void updateBtResponseState(final String s) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_tvConnectStatus.setText(s);
            }
        });
    }

    /**
     * Forwards the page id to the shared car info object, which passes it on toward the MCU.
     */
    private void setToMcuPageId(byte id)
    {
        EnvCenter.m_carInfo.setToMcuAppPage(id);
    }
}
