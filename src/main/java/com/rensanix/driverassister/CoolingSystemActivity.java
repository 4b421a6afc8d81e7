/*
 * Shows the cooling-water temperature screen: a fixed normal range, a long-term reading from
 * DriverAssisterSetting and a current reading from EnvCenter.m_carInfo, each with a normal or
 * abnormal verdict. onCreate binds the views in initPageWidget before initData fills them, because
 * initData writes straight into those fields. initData ends by registering m_uiUpdateReceiver.
 * From then on, each water-temperature broadcast repaints both readings, and a dropped Bluetooth
 * GATT link blanks every value to "--|--". onDestroy unregisters the receiver through deInitData.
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

/**
 * 冷却系统界面
 */
public class CoolingSystemActivity extends MyCommonActivity
{
    /**
     * Used only by the log line in onDestroy.
     */
    private static final String TAG = CoolingSystemActivity.class.getSimpleName();

    /**
     * btnOnClick compares the clicked view against this reference, so it must be the same instance
     * that initPageWidget binds.
     */
    Button m_btBack;

    /**
     * These fields are null until initPageWidget runs, so initData and the receiver depend on
     * onCreate having bound them first.
     */
    TextView m_tvNormalRange;
    TextView m_tvLongTermMonitoringData;
    TextView m_tvResultsOfLongTermMonitoring;

    /**
     * These show the current reading. The receiver sets them from the broadcast extra, while the
     * long-term pair above is reread from DriverAssisterSetting.
     */
    TextView m_tvDetectionValue;
    TextView m_tvDetectionResults;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooling_system);

        initPageWidget();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity. The method returns false for every key, including Back, so
        // the event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return false;
    }

    public void initData()
    {
        // The lower bound 0 is fixed in the format and the upper bound comes from
        // WATER_TEMPERATURE_MAX, matching the range test used for every verdict on this screen.
        String strTmp = String.format("0~%d°C", CarInfoDefine.WATER_TEMPERATURE_MAX);
        m_tvNormalRange.setText(strTmp);

        int nWaterTemperature = DriverAssisterSetting.m_nLongMonitorWaterTemperature;
        // DEFAULT_TEMPERATURE marks an unset reading. It is compared before 40 is subtracted, so
        // the sentinel itself is never shown as a temperature.
        if (nWaterTemperature != CarInfoDefine.DEFAULT_TEMPERATURE)
        {
            // Stored values carry an offset of 40. For example, a stored 130 is shown as "90°C"
            // and judged by the range check on 90.
            nWaterTemperature = nWaterTemperature - 40;
            strTmp = String.format("%d°C", nWaterTemperature);
            m_tvLongTermMonitoringData.setText(strTmp);

            // Both bounds are inclusive, so exactly 0°C and 112°C count as normal.
            // CAR_INFO_NORMAL_COLOR serves both the normal state and the placeholder, and
            // CAR_INFO_ABNORMAL_COLOR appears only for the abnormal state.
            if(nWaterTemperature >= 0 && nWaterTemperature <= CarInfoDefine.WATER_TEMPERATURE_MAX)
            {
                m_tvResultsOfLongTermMonitoring.setText(R.string.text_the_normal_state_of_cooling);
                m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
            }
            else
            {
                m_tvResultsOfLongTermMonitoring.setText(R.string.text_the_abnormal_state_of_cooling);
                m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
            }
        }
        else
        {
            // Placeholder for an unset reading. The verdict colour is reset to normal so an
            // earlier abnormal colour does not remain on the dashes.
            m_tvLongTermMonitoringData.setText("--|--");
            m_tvResultsOfLongTermMonitoring.setText("--|--");
            m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
        }


        // These are the same steps as the long-term block above, applied to the live value held in
        // EnvCenter.m_carInfo.
        nWaterTemperature = EnvCenter.m_carInfo.m_nMonitorWaterTemperature;
        if (nWaterTemperature != CarInfoDefine.DEFAULT_TEMPERATURE)
        {
            nWaterTemperature = nWaterTemperature - 40;
            strTmp = String.format("%d°C", nWaterTemperature);
            m_tvDetectionValue.setText(strTmp);

            if(nWaterTemperature >= 0 && nWaterTemperature <= CarInfoDefine.WATER_TEMPERATURE_MAX)
            {
                m_tvDetectionResults.setText(R.string.text_the_normal_state_of_cooling);
                m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
            }
            else
            {
                m_tvDetectionResults.setText(R.string.text_the_abnormal_state_of_cooling);
                m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
            }
        }
        else
        {
            m_tvDetectionValue.setText("--|--");
            m_tvDetectionResults.setText("--|--");
            m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
        }

        // Registered last, after the views hold initial values. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out. This registration pairs with the unregister in
        // deInitData.
        registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }

    private void initPageWidget()
    {
        m_btBack = (Button)findViewById(R.id.cooling_system_bt_back);
        m_btBack.setOnClickListener(btnOnClick);

        m_tvNormalRange = (TextView)findViewById(R.id.cooling_system_text_the_normal_range);
        m_tvLongTermMonitoringData = (TextView)findViewById(R.id.cooling_system_text_long_term_monitoring_data);
        m_tvResultsOfLongTermMonitoring = (TextView)findViewById(R.id.cooling_system_text_the_results_of_long_term_monitoring);
        m_tvDetectionValue = (TextView)findViewById(R.id.cooling_system_text_the_detection_value);
        m_tvDetectionResults = (TextView)findViewById(R.id.cooling_system_text_the_detection_results);
    }

    View.OnClickListener btnOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == m_btBack)
            {
                finish();
            }
        }
    };

    /**
     * Both actions added here are the ones onReceive branches on; any other action reaching the
     * receiver is ignored.
     */
    private static IntentFilter makeUiUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE);
        intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }

    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {

            final String action = intent.getAction();

            System.out.println("action = " + action);

            if(CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE.equals(action))   //冷却水温
            {

                // The extra is shown and range-checked as sent, with no 40 subtracted and no unit
                // appended, unlike the stored values in initData. For example, an extra of "95"
                // appears as "95" and is judged by the range check on 95.
                String strTmp = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);

                m_tvDetectionValue.setText(strTmp);

                int nTmp = Integer.parseInt(strTmp);
                if(nTmp >= 0 && nTmp <= CarInfoDefine.WATER_TEMPERATURE_MAX)
                {
                    m_tvDetectionResults.setText(R.string.text_the_normal_state_of_cooling);
                    m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                }
                else
                {
                    m_tvDetectionResults.setText(R.string.text_the_abnormal_state_of_cooling);
                    m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                }

                // Each water-temperature broadcast also rereads the long-term value, so that pair
                // follows DriverAssisterSetting without an action of its own.
                int nWaterTemperature = DriverAssisterSetting.m_nLongMonitorWaterTemperature;
                if (nWaterTemperature != CarInfoDefine.DEFAULT_TEMPERATURE)
                {
                    nWaterTemperature = nWaterTemperature - 40;
                    strTmp = String.format("%d°C", nWaterTemperature);
                    m_tvLongTermMonitoringData.setText(strTmp);

                    if(nWaterTemperature >= 0 && nWaterTemperature <= CarInfoDefine.WATER_TEMPERATURE_MAX)
                    {
                        m_tvResultsOfLongTermMonitoring.setText(R.string.text_the_normal_state_of_cooling);
                        m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                    }
                    else
                    {
                        m_tvResultsOfLongTermMonitoring.setText(R.string.text_the_abnormal_state_of_cooling);
                        m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                    }
                }
                else
                {
                    m_tvLongTermMonitoringData.setText("--|--");
                    m_tvResultsOfLongTermMonitoring.setText("--|--");
                    m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                }

            }

            else if(BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action))   //蓝牙断开
            {
                clearUi();
            }
        }
    };

    /**
     * Sets all four reading views to dashes and both verdict colours to normal. m_tvNormalRange is
     * left as set in initData.
     */
    private final void clearUi()
    {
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

        // The receiver is released after the superclass teardown.
        deInitData();
    }

    public void deInitData()
    {
        try
        {
            // unregisterReceiver raises IllegalArgumentException for a receiver that is not
            // registered. Only that case, recognised by its message text, is swallowed; any other
            // IllegalArgumentException is rethrown.
            unregisterReceiver(m_uiUpdateReceiver);
        }
        catch (IllegalArgumentException e)
        {
            if(e.getMessage().contains("Receiver not registered"))
            {
                // 接收器未注册，忽略
            }
            else
            {
                // 其他异常，则抛出
                throw e;
            }
        }
    }
}
