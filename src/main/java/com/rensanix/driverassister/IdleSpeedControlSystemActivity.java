/*
 * Shows an engine idle-speed check: the fixed normal range, the latest detected speed and a
 * long-term speed, each judged normal or abnormal and coloured to match. initData fills the screen
 * from stored values, then registers a receiver. On each turn-speed broadcast the receiver redraws
 * both verdicts. On a disconnect it blanks them. The receiver is removed in onDestroy, and the
 * back button or back key closes the screen.
 */
package com.rensanix.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensanix.driverassister.btthree.BluetoothChatService;

public class IdleSpeedControlSystemActivity extends MyCommonActivity {
    private static final String TAG  = IdleSpeedControlSystemActivity.class.getSimpleName();
    Button  m_btBack;
    TextView  m_tvNormalRange;
    TextView  m_tvLongTermMonitoringData;
    TextView  m_tvResultsOfLongTermMonitoring;
    TextView  m_tvDetectionValue;
    TextView  m_tvDetectionResults;

    View.OnClickListener btnOnClick = new View.OnClickListener(){
        public void onClick(View v) {
            if (v == m_btBack) {
                IdleSpeedControlSystemActivity.this.finish();
            }
        }
    };

    /**
     * Runs on the main thread, so it can write to the views directly without runOnUiThread.
     */
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Example: an extra of "720" shows "720r/min", and since 650 <= 720 <= 984 the verdict
            // is normal in the normal colour; "1000" or "649" gives abnormal.
            if (CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED.equals(action)){
                String strData = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
                m_tvDetectionValue.setText(strData + "r/min");
                // The text is shown before parsing, and parseInt expects a plain decimal integer
                // such as "720".
                int nTurnSpeed = Integer.parseInt(strData);
                // normal idle speed range is 650~984 r/min
                if (nTurnSpeed >= 650 &&
                      nTurnSpeed <= 984){
                    m_tvDetectionResults.setText(R.string.text_idling_normal);
                    // CAR_INFO_NORMAL_COLOR marks normal results and the "--|--" placeholder;
                    // CAR_INFO_ABNORMAL_COLOR marks abnormal ones.
                    m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                }
                else{
                    m_tvDetectionResults.setText(R.string.text_idling_abnormal);
                    m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                }

                // long term monitoring value
                nTurnSpeed = DriverAssisterSetting.m_nLongMonitorTurnSpeed;
                // DEFAULT_NORMAL marks "no value yet"; the long-term figure is re-read from the
                // shared setting on each broadcast rather than taken from the intent.
                if (nTurnSpeed != CarInfoDefine.DEFAULT_NORMAL) {
                    m_tvLongTermMonitoringData.setText(String.format("%dr/min", nTurnSpeed));
                    if (nTurnSpeed >= 650 &&
                            nTurnSpeed <= 984) {
                        m_tvResultsOfLongTermMonitoring.setText(R.string.text_idling_normal);
                        m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                    } else {
                        m_tvResultsOfLongTermMonitoring.setText(R.string.text_idling_abnormal);
                        m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                    }
                }
                else {
                    m_tvLongTermMonitoringData.setText("--|--");
                    m_tvResultsOfLongTermMonitoring.setText("--|--");
                    m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                }
            }
            else if (BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action)) {
                clearUi();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initPageWidget looks up views, and the widgets must exist
        // before initData writes to them.
        setContentView(R.layout.activity_idle_speed_control_system);
        initPageWidget();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // False is returned for every key, including back after finish() has been called.
        return false;
    }

    public void initData()
    {
        // This text repeats the inclusive bounds 650 and 984 used in every check in this class, so
        // changing the range means editing all of them.
        m_tvNormalRange.setText("650~984r/min");
        int nLongTermMonitoring = DriverAssisterSetting.m_nLongMonitorTurnSpeed;
        if (nLongTermMonitoring != CarInfoDefine.DEFAULT_NORMAL) {
            m_tvLongTermMonitoringData.setText(String.format("%dr/min", nLongTermMonitoring));
            if (nLongTermMonitoring >= 650 &&
                    nLongTermMonitoring <= 984) {
                m_tvResultsOfLongTermMonitoring.setText(R.string.text_idling_normal);
                m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
            } else {
                m_tvResultsOfLongTermMonitoring.setText(R.string.text_idling_abnormal);
                m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
            }
        }
        else{
            m_tvLongTermMonitoringData.setText("--|--");
            m_tvResultsOfLongTermMonitoring.setText("--|--");
            m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
        }
        // The current reading comes from the shared car info and uses the same sentinel as the
        // long-term value.
        int nDetectionValue = EnvCenter.m_carInfo.m_nMonitorTurnSpeed;
        if (nDetectionValue != CarInfoDefine.DEFAULT_NORMAL) {
            m_tvDetectionValue.setText(String.format("%dr/min", nDetectionValue));
            if (nDetectionValue >= 650 &&
                    nDetectionValue <= 984) {
                m_tvDetectionResults.setText(R.string.text_idling_normal);
                m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
            } else {
                m_tvDetectionResults.setText(R.string.text_idling_abnormal);
                m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
            }
        }
        else{
            m_tvDetectionValue.setText("--|--");
            m_tvDetectionResults.setText("--|--");
            m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
        }

        // Registered only after the initial fill, so later broadcasts overwrite these starting
        // values.
        registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }
    private void initPageWidget()
    {
        m_btBack = (Button) findViewById(R.id.idle_speed_control_system_bt_back);
        m_btBack.setOnClickListener(btnOnClick);

        m_tvNormalRange = (TextView) findViewById(R.id.idle_speed_control_system_text_the_normal_range);
        m_tvLongTermMonitoringData = (TextView) findViewById(R.id.idle_speed_control_system_text_long_term_monitoring_data);
        m_tvResultsOfLongTermMonitoring = (TextView) findViewById(R.id.idle_speed_control_system_text_the_results_of_long_term_monitoring);
        m_tvDetectionValue = (TextView) findViewById(R.id.idle_speed_control_system_text_the_detection_value);
        m_tvDetectionResults = (TextView) findViewById(R.id.idle_speed_control_system_text_the_detection_results);
    }

    /**
     * Both actions here must match the branches in onReceive.
     */
    private static IntentFilter makeUiUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED);
        intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }

    /**
     * Blanks the four value and verdict fields and resets their colours; the normal-range text
     * stays as set in initData.
     */
    private final void clearUi() {
        m_tvLongTermMonitoringData.setText("--|--");
        m_tvResultsOfLongTermMonitoring.setText("--|--");
        m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
        m_tvDetectionValue.setText("--|--");
        m_tvDetectionResults.setText("--|--");
        m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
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
            // Receivers registered with the activity context must be removed from it; only the
            // not-registered case is tolerated below, as in the home fragment.
            unregisterReceiver(m_uiUpdateReceiver);
        }catch(IllegalArgumentException e){
            if(e.getMessage().contains("Receiver not registered")){
                // Ignore this exception. This is exactly what is desired
            }else{
                // unexpected, re-throw
                throw e;
            }
        }
    }
}
