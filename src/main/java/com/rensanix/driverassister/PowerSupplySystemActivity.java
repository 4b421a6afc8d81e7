/*
 * Shows the car battery voltage: a fixed normal-range label, the long-term monitored voltage from
 * DriverAssisterSetting and the current detected voltage, each with a normal or abnormal verdict.
 * Both stored values are divided by 1000 to get volts, and DEFAULT_NORMAL marks a missing reading
 * that is shown as the placeholder "--|--". onCreate finds the widgets, fills them from the stored
 * state and registers a receiver. Each voltage broadcast updates the detected value from the
 * intent and reads the long-term value again, a Bluetooth disconnect blanks both readings, and
 * onDestroy unregisters the receiver.
 */
package com.rensanix.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensanix.driverassister.btthree.BluetoothChatService;

/*****************************************************************************************************
 * Activity of power supply system.
 *
 *****************************************************************************************************/
public class PowerSupplySystemActivity extends MyCommonActivity {
    private final static String TAG = PowerSupplySystemActivity.class.getSimpleName();

    /**
     * Labels come in pairs: a value label (long-term data or detection value) and a verdict label
     * whose text and colour show normal or abnormal.
     */
    TextView m_tvNormalRange;
    TextView m_tvLongTermMonitoringData;
    TextView m_tvResultsOfLongTermMonitoring;
    TextView m_tvDetectionValue;
    TextView m_tvDetectionResults;
    Button   m_btBack;

    /*****************************************************************************************************
     * onCreate.
     *
     *@param  savedInstanceState: 保存状态
     *@return void
     *****************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPageWidget must run first, because initData writes to every label it looks up.
        setContentView(R.layout.activity_power_supply_system);
        initPageWidget();
        initData();
    }


    /*****************************************************************************************************
     * onKeyDown.
     *
     *@param   int keyCode     : 键值
     *@param   KeyEvent event  : 按键事件
     *@return  boolean
     *****************************************************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back only finishes the activity; this page sends no page id to the MCU on entry or exit.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }

        // Returns false for every key, back included.
        return false;

    }


    /*****************************************************************************************************
     * 初始化数据.
     *
     *@param  void
     *@return void
     *****************************************************************************************************/
    public void initData() {
        // The range text is fixed here and is not built from VOLTAGE_MIN and VOLTAGE_MAX, so
        // changing those limits leaves the label unchanged.
        m_tvNormalRange.setText("10~15V");
        int nLongMonitorVoltage = DriverAssisterSetting.m_nLongMonitorVoltage;
        // The stored integer is divided by 1000 to get volts, e.g. 12600 becomes 12.6 and is shown
        // as "12.6V".
        double value = nLongMonitorVoltage / 1000.0;
        if(nLongMonitorVoltage != CarInfoDefine.DEFAULT_NORMAL) {
            m_tvLongTermMonitoringData.setText(String.format("%.1fV", value));
            // Both limits are inclusive, so a value exactly at VOLTAGE_MIN or VOLTAGE_MAX counts
            // as normal.
            if((value >= CarInfoDefine.VOLTAGE_MIN) && (value <= CarInfoDefine.VOLTAGE_MAX))
            {
                m_tvResultsOfLongTermMonitoring.setText(R.string.text_battery_normal);
                m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
            } else {
                m_tvResultsOfLongTermMonitoring.setText(R.string.text_battery_abnormal);
                m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
            }
        } else {
            // With no reading, both labels show the placeholder and the verdict colour goes back
            // to normal, so an earlier abnormal colour does not stay.
            m_tvLongTermMonitoringData.setText("--|--");
            m_tvResultsOfLongTermMonitoring.setText("--|--");
            m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
        }

        // The current reading follows the same rule, with the same sentinel, scaling and limits,
        // but comes from EnvCenter.m_carInfo instead of the settings.
        int nMonitorVoltage = EnvCenter.m_carInfo.m_nMonitorVoltage;
        value = nMonitorVoltage / 1000.0;
        if(nMonitorVoltage != CarInfoDefine.DEFAULT_NORMAL) {
            m_tvDetectionValue.setText(String.format("%.1fV", value));
            if((value >= CarInfoDefine.VOLTAGE_MIN) && (value <= CarInfoDefine.VOLTAGE_MAX))
            {
                m_tvDetectionResults.setText(R.string.text_battery_normal);
                m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
            } else {
                m_tvDetectionResults.setText(R.string.text_battery_abnormal);
                m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
            }
        } else {
            m_tvDetectionValue.setText("--|--");
            m_tvDetectionResults.setText("--|--");
            m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
        }

        // Registered at the end of initData, after the labels hold their first values;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }


    /*****************************************************************************************************
     * 初始化页面控件.
     *
     *@param  void
     *@return void
     *****************************************************************************************************/
    private void initPageWidget() {
        m_btBack = (Button)findViewById(R.id.power_supply_system_bt_back);
        // The only button on this page, so btnOnClick only needs to match m_btBack.
        m_btBack.setOnClickListener(btnOnClick);

        m_tvNormalRange             = (TextView)findViewById(R.id.power_supply_system_text_the_normal_range);
        m_tvLongTermMonitoringData  = (TextView)findViewById(R.id.power_supply_system_text_long_term_monitoring_data);
        m_tvResultsOfLongTermMonitoring = (TextView)findViewById(R.id.power_supply_system_text_the_results_of_long_term_monitoring);
        m_tvDetectionValue          = (TextView)findViewById(R.id.power_supply_system_text_the_detection_value);
        m_tvDetectionResults        = (TextView)findViewById(R.id.power_supply_system_text_the_detection_results);
    }


    /*****************************************************************************************************
     * 按钮点击监听函数
     *****************************************************************************************************/
    View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(v == m_btBack) {
                finish();
            }
        }
    };


    /*****************************************************************************************************
     * Handles the monitored voltage and the bluetooth disconnection broadcasts.
     *****************************************************************************************************/
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            System.out.println( "action = " + action);
            if (CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE.equals(action)) {
                // The detected value comes from the intent extra, not from EnvCenter, and is shown
                // as received, without the "%.1fV" formatting that initData uses.
                final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");

                m_tvDetectionValue.setText(ret);
                // The parsed number is compared with the limits directly, without dividing by
                // 1000, so here the extra is taken to be in volts, unlike the stored integers.
                double value    = Float.parseFloat(ret);
                if((value >= CarInfoDefine.VOLTAGE_MIN) && (value <= CarInfoDefine.VOLTAGE_MAX))
                {
                    m_tvDetectionResults.setText(R.string.text_battery_normal);
                    m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                } else {
                    m_tvDetectionResults.setText(R.string.text_battery_abnormal);
                    m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                }

                // The long-term value is read again from DriverAssisterSetting on every voltage
                // broadcast, so its label shows whatever is stored at that moment, using the same
                // rules as initData.
                int nLongMonitorVoltage = DriverAssisterSetting.m_nLongMonitorVoltage;
                value = nLongMonitorVoltage / 1000.0;
                if(nLongMonitorVoltage != CarInfoDefine.DEFAULT_NORMAL) {
                    m_tvLongTermMonitoringData.setText(String.format("%.1fV", value));
                    if((value >= CarInfoDefine.VOLTAGE_MIN) && (value <= CarInfoDefine.VOLTAGE_MAX))
                    {
                        m_tvResultsOfLongTermMonitoring.setText(R.string.text_battery_normal);
                        m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                    } else {
                        m_tvResultsOfLongTermMonitoring.setText(R.string.text_battery_abnormal);
                        m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                    }
                } else {
                    m_tvLongTermMonitoringData.setText("--|--");
                    m_tvResultsOfLongTermMonitoring.setText("--|--");
                    m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                }
            } else if (BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action)) {
                clearUi();
            }
        }
    };


    /*****************************************************************************************************
     * 广播IntentFilter
     *
     *@param  void
     *@return IntentFilter
     *****************************************************************************************************/
    private static IntentFilter makeUiUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // Each action added here matches a branch in m_uiUpdateReceiver; an action left out here
        // is never delivered to it.
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE);

        intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }


    /*****************************************************************************************************
     * 蓝牙连接断开，清空界面参数.
     *****************************************************************************************************/
    private final void clearUi() {
        // The fixed normal-range label is not touched; only the two readings and their verdicts go
        // back to the placeholder with the normal colour.
        m_tvLongTermMonitoringData.setText("--|--");
        m_tvResultsOfLongTermMonitoring.setText("--|--");
        m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);

        m_tvDetectionValue.setText("--|--");
        m_tvDetectionResults.setText("--|--");
        m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    }


    /*****************************************************************************************************
     * onDestroy.
     *
     *@param  void
     *@return void
     *****************************************************************************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is unregistered only after super.onDestroy has run.
        deInitData();
    }


    /*****************************************************************************************************
     * 资源释放.
     *
     *@param  void
     *@return void
     *****************************************************************************************************/
    public void deInitData() {
        try {
            unregisterReceiver(m_uiUpdateReceiver);
        } catch (IllegalArgumentException e) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException with
            // this message; that case is swallowed so deInitData can be called more than once, and
            // any other message is rethrown.
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }
}
