/*
 * Shows the three-way catalyst temperature screen with a fixed 300~800°C normal range, a current
 * reading from EnvCenter.m_carInfo and a long-term reading from DriverAssisterSetting. Four
 * catalyst sensors are tracked as slots 0 to 3. Each slot takes part only when its supported-PID
 * entry, keys 60 to 63 in m_mapSurpportPID, has support equal to 1. For each reading, the verdict
 * covers every supported slot, but only the first supported slot's value is displayed. initData
 * computes this at creation and registers m_uiUpdateReceiver, which recomputes on each catalyst
 * broadcast, blanks the views on a GATT disconnect, and is unregistered in onDestroy.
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
 * 排放系统界面
 */
public class DischargeSystemActivity extends MyCommonActivity
{
    private static final String TAG = DischargeSystemActivity.class.getSimpleName();

    /**
     * btnOnClick finishes the activity only when the clicked view is this exact instance.
     */
    Button m_btBack;

    TextView m_tvNormalRange;
    TextView m_tvLongTermMonitoringData;
    TextView m_tvResultsOfLongTermMonitoring;

    /**
     * These views show the current reading; the fields above show the long-term reading. Both
     * pairs are filled by the same first-supported-slot rule.
     */
    TextView m_tvDetectionValue;
    TextView m_tvDetectionResults;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discharge_system);

        initPageWidget();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity. Returning false for every key reports the event as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return false;
    }

    public void initData()
    {
        // This range is a literal, and the checks below hard-code the same bounds 300 and 800.
        // Changing the range means changing every one of those checks as well.
        m_tvNormalRange.setText("300~800°C");

        // Both flags start true and are only ever cleared, so one out-of-range supported sensor
        // makes that whole verdict abnormal.
        boolean bRet = true;
        boolean bRetLong = true;
        // -1 marks a slot whose PID is unsupported, and the display loops skip any entry equal to
        // -1.
        int[] havedata = {-1, -1, -1, -1};
        int[] havedataLong = {-1, -1, -1, -1};

        // Key 60 maps to slot 0, and keys 61, 62 and 63 map to slots 1, 2 and 3. Both bounds are
        // inclusive, so 300 and 800 count as normal. One support flag gates both the current and
        // the long-term value of a slot.
        if (EnvCenter.m_carInfo.m_mapSurpportPID.get(60).support == 1)
        {
            int tempData = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne1;
            if (tempData < 300 || tempData > 800)
            {
                bRet = false;
            }
            havedata[0] = tempData;

            // This is the long-term value for the same sensor, read from DriverAssisterSetting
            // rather than from the live car info.
            tempData = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne1;
            if (tempData < 300 || tempData > 800)
            {
                bRetLong = false;
            }
            havedataLong[0] = tempData;
        }

        if (EnvCenter.m_carInfo.m_mapSurpportPID.get(61).support == 1)
        {
            int tempData = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne2;
            if (tempData < 300 || tempData > 800)
            {
                bRet = false;
            }
            havedata[1] = tempData;

            tempData = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne2;
            if (tempData < 300 || tempData > 800)
            {
                bRetLong = false;
            }
            havedataLong[1] = tempData;
        }

        if (EnvCenter.m_carInfo.m_mapSurpportPID.get(62).support == 1)
        {
            int tempData = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankTwo1;
            if (tempData < 300 || tempData > 800)
            {
                bRet = false;
            }
            havedata[2] = tempData;

            tempData = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo1;
            if (tempData < 300 || tempData > 800)
            {
                bRetLong = false;
            }
            havedataLong[2] = tempData;
        }

        if (EnvCenter.m_carInfo.m_mapSurpportPID.get(63).support == 1)
        {
            int tempData = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankTwo2;
            if (tempData < 300 || tempData > 800)
            {
                bRet = false;
            }
            havedata[3] = tempData;

            tempData = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo2;
            if (tempData < 300 || tempData > 800)
            {
                bRetLong = false;
            }
            havedataLong[3] = tempData;
        }


        //short term monitoring
        int i;
        // Only the first sensor's live value is compared with DEFAULT_TEMPERATURE to decide
        // whether any short-term reading is shown. When it equals the sentinel, both short-term
        // views get the empty-value string.
        if(CarInfoDefine.DEFAULT_TEMPERATURE != EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne1)
        {
            // Example: havedata {-1, 450, 900, -1} has bRet cleared by the 900. The else loop then
            // shows "450°C" with the abnormal verdict, and the 900 sensor itself is never
            // displayed.
            if(bRet)
            {
                // The loop stops at the first slot not equal to -1. If no PID is supported,
                // nothing is written and the views keep their earlier text.
                for(i = 0; i < 4; ++i)
                {
                    if(havedata[i] != -1)
                    {
                        String strTmp = String.format("%d°C", havedata[i]);
                        m_tvDetectionValue.setText(strTmp);

                        m_tvDetectionResults.setText(R.string.text_three_waycatalytic_normal_state);
                        m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                        break;
                    }
                }
            }
            else
            {
                for(i = 0; i < 4; ++i)
                {
                    if(havedata[i] != -1)
                    {
                        String strTmp = String.format("%d°C", havedata[i]);
                        m_tvDetectionValue.setText(strTmp);

                        m_tvDetectionResults.setText(R.string.text_three_waycatalytic_abnormal_state);
                        m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                        break;
                    }
                }
            }
        }
        else
        {
            // The placeholder comes from a string resource here, not the "--|--" that clearUi
            // writes.
            m_tvDetectionValue.setText(R.string.text_car_property_value_empty_second);
            m_tvDetectionResults.setText(R.string.text_car_property_value_empty_second);
            m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
        }

        //long term monitoring
        if(bRetLong)
        {
            // The long-term reading has no DEFAULT_TEMPERATURE check. It applies the same
            // first-supported-slot rule to havedataLong. When no slot is supported, neither
            // long-term view is written and the layout text stays.
            for(i = 0; i < 4; ++i)
            {
                if(havedataLong[i] != -1)
                {
                    String strTmp = String.format("%d°C", havedataLong[i]);
                    m_tvLongTermMonitoringData.setText(strTmp);

                    m_tvResultsOfLongTermMonitoring.setText(R.string.text_three_waycatalytic_normal_state);
                    m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                    break;
                }
            }
        }
        else
        {
            for(i = 0; i < 4; ++i)
            {
                if(havedataLong[i] != -1)
                {
                    String strTmp = String.format("%d°C", havedataLong[i]);
                    m_tvLongTermMonitoringData.setText(strTmp);

                    m_tvResultsOfLongTermMonitoring.setText(R.string.text_three_waycatalytic_abnormal_state);
                    m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                    break;
                }
            }
        }

        // Registered after the initial values are set. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out, and deInitData undoes this registration.
        registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }

    private void initPageWidget()
    {
        m_btBack = (Button)findViewById(R.id.discharge_system_bt_back);
        m_btBack.setOnClickListener(btnOnClick);

        m_tvNormalRange = (TextView)findViewById(R.id.discharge_system_text_the_normal_range);
        m_tvLongTermMonitoringData = (TextView)findViewById(R.id.discharge_system_text_long_term_monitoring_data);
        m_tvResultsOfLongTermMonitoring = (TextView)findViewById(R.id.discharge_system_text_the_results_of_long_term_monitoring);
        m_tvDetectionValue = (TextView)findViewById(R.id.discharge_system_text_the_detection_value);
        m_tvDetectionResults = (TextView)findViewById(R.id.discharge_system_text_the_detection_results);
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
     * Only catalyst-temperature updates and GATT disconnects reach onReceive, which branches on
     * these two constants.
     */
    private static IntentFilter makeUiUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK);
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


            if(CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK.equals(action))   //三元催化温度
            {
                // The supported-slot scan is rebuilt on each broadcast from the shared fields, not
                // from any intent extra. The broadcast therefore only signals that
                // EnvCenter.m_carInfo and DriverAssisterSetting may hold new values.
                boolean bRet = true;
                boolean bRetLong = true;
                int[] havedata = {-1, -1, -1, -1};
                int[] havedataLong = {-1, -1, -1, -1};

                // This uses the same slot mapping, -1 marker and inclusive 300 to 800 test as
                // initData.
                if (EnvCenter.m_carInfo.m_mapSurpportPID.get(60).support == 1)
                {
                    int tempData = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne1;
                    if (tempData < 300 || tempData > 800)
                    {
                        bRet = false;
                    }
                    havedata[0] = tempData;

                    tempData = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne1;
                    if (tempData < 300 || tempData > 800)
                    {
                        bRetLong = false;
                    }
                    havedataLong[0] = tempData;
                }

                if (EnvCenter.m_carInfo.m_mapSurpportPID.get(61).support == 1)
                {
                    int tempData = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne2;
                    if (tempData < 300 || tempData > 800)
                    {
                        bRet = false;
                    }
                    havedata[1] = tempData;

                    tempData = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne2;
                    if (tempData < 300 || tempData > 800)
                    {
                        bRetLong = false;
                    }
                    havedataLong[1] = tempData;
                }

                if (EnvCenter.m_carInfo.m_mapSurpportPID.get(62).support == 1)
                {
                    int tempData = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankTwo1;
                    if (tempData < 300 || tempData > 800)
                    {
                        bRet = false;
                    }
                    havedata[2] = tempData;

                    tempData = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo1;
                    if (tempData < 300 || tempData > 800)
                    {
                        bRetLong = false;
                    }
                    havedataLong[2] = tempData;
                }

                if (EnvCenter.m_carInfo.m_mapSurpportPID.get(63).support == 1)
                {
                    int tempData = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankTwo2;
                    if (tempData < 300 || tempData > 800)
                    {
                        bRet = false;
                    }
                    havedata[3] = tempData;

                    tempData = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo2;
                    if (tempData < 300 || tempData > 800)
                    {
                        bRetLong = false;
                    }
                    havedataLong[3] = tempData;
                }


                //short term monitoring
                int i;
                // When the short-term verdict is normal, the first supported slot is shown in the
                // normal colour. Otherwise the abnormal loop shows that same slot in CAR_INFO_ABNORMAL_COLOR.
                if(bRet)
                {
                    // Unlike initData, there is no DEFAULT_TEMPERATURE check here. The first
                    // supported slot's live value is shown whatever it holds, and nothing changes
                    // if no PID is supported.
                    for(i = 0; i < 4; ++i)
                    {
                        if(havedata[i] != -1)
                        {
                            String strTmp = String.format("%d°C", havedata[i]);
                            m_tvDetectionValue.setText(strTmp);

                            m_tvDetectionResults.setText(R.string.text_three_waycatalytic_normal_state);
                            m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                            break;
                        }
                    }
                }
                else
                {
                    for(i = 0; i < 4; ++i)
                    {
                        if(havedata[i] != -1)
                        {
                            String strTmp = String.format("%d°C", havedata[i]);
                            m_tvDetectionValue.setText(strTmp);

                            m_tvDetectionResults.setText(R.string.text_three_waycatalytic_abnormal_state);
                            m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                            break;
                        }
                    }
                }

                //long term monitoring
                if(bRetLong)
                {
                    // The long-term views are also refreshed on each catalyst broadcast, rereading
                    // DriverAssisterSetting, with the same first-supported-slot rule.
                    for(i = 0; i < 4; ++i)
                    {
                        if(havedataLong[i] != -1)
                        {
                            String strTmp = String.format("%d°C", havedataLong[i]);
                            m_tvLongTermMonitoringData.setText(strTmp);

                            m_tvResultsOfLongTermMonitoring.setText(R.string.text_three_waycatalytic_normal_state);
                            m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
                            break;
                        }
                    }
                }
                else
                {
                    for(i = 0; i < 4; ++i)
                    {
                        if(havedataLong[i] != -1)
                        {
                            String strTmp = String.format("%d°C", havedataLong[i]);
                            m_tvLongTermMonitoringData.setText(strTmp);

                            m_tvResultsOfLongTermMonitoring.setText(R.string.text_three_waycatalytic_abnormal_state);
                            m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
                            break;
                        }
                    }
                }

            }
            else if(BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action))   //蓝牙断开
            {
                // A GATT disconnect replaces every reading with dashes until the next catalyst
                // broadcast repaints them.
                clearUi();
            }
        }
    };

    /**
     * Sets all four reading views to dashes and both verdict colours to normal. m_tvNormalRange
     * keeps its fixed text.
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
            // registered. Only that case, matched by its message text, is ignored; any other
            // IllegalArgumentException is rethrown to the caller.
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
