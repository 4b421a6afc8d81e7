/*
 * Shows the timing results of an acceleration test at the 40, 60, 80 and 100 marks, and lets the
 * user start or reset that test. The times and the run status live in the shared
 * EnvCenter.m_carInfo object. This page reads them on creation, clears them on reset and repaints
 * a label when a broadcast reports a new mark. onCreate finds the widgets, fills them from the
 * stored state, registers the receiver and then reports the speed-test page id to the MCU. Leaving
 * by the back key or the back button reports PAGE_ID_OTHER instead, starting a run opens a
 * separate progress activity, and onDestroy unregisters the receiver.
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

/*****************************************************************************************************
 * Activity of one hundred kilo meter test.
 *
 *****************************************************************************************************/
public class OneHundredKiloMeterTestActivity extends MyCommonActivity {
    private final static String TAG = OneHundredKiloMeterTestActivity.class.getSimpleName();

    /**
     * Result labels for the four marks; each shows its stored time in seconds, or the placeholder
     * "--|--" while that time is 0.
     */
    TextView m_tv40;
    TextView m_tv60;
    TextView m_tv80;
    TextView m_tv100;
    /**
     * Start and reset are kept opposite: when one is enabled the other is disabled, except in
     * clearUi, which only re-enables start.
     */
    Button m_btSpeedTest;
    Button m_btReset;
    Button m_btBack;

    /*****************************************************************************************************
     * onCreate.
     *
     *@param  savedInstanceState: 保存状态
     *@return void
     *****************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPageWidget must run before initData, because initData writes to the labels and
        // buttons that initPageWidget looks up.
        setContentView(R.layout.activity_one_hundred_test);
        initPageWidget();
        initData();
        // Sent last, once the page is built, so the MCU is told about the speed-test page only
        // after the stored results are on screen.
        setToMcuPageId(CarInfoDefine.PAGE_ID_SPEED_TEST);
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
        // The back key tells the MCU the page is being left and then finishes; the method returns
        // false for every key, back included.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setToMcuPageId(CarInfoDefine.PAGE_ID_OTHER);
            finish();
        }

        return false;

    }


    /*****************************************************************************************************
     * 初始化数据.
     *
     *@param  void
     *@return void
     *****************************************************************************************************/
    public void initData() {
        // A stored time of 0 means no result yet; any other value is divided by 1000 and shown
        // with two decimals, e.g. 5230 shows as "5.23 秒".
        if(EnvCenter.m_carInfo.m_nSpeed40TestTime != 0) {
            m_tv40.setText(String.format("%.2f 秒", EnvCenter.m_carInfo.m_nSpeed40TestTime / 1000.00));
        } else {
            m_tv40.setText("--|--");
        }

        if(EnvCenter.m_carInfo.m_nSpeed60TestTime != 0) {
            m_tv60.setText(String.format("%.2f 秒", EnvCenter.m_carInfo.m_nSpeed60TestTime / 1000.00));
        } else {
            m_tv60.setText("--|--");
        }

        if(EnvCenter.m_carInfo.m_nSpeed80TestTime != 0) {
            m_tv80.setText(String.format("%.2f 秒", EnvCenter.m_carInfo.m_nSpeed80TestTime / 1000.00));
        } else {
            m_tv80.setText("--|--");
        }

        if(EnvCenter.m_carInfo.m_nSpeed100TestTime != 0) {
            m_tv100.setText(String.format("%.2f 秒", EnvCenter.m_carInfo.m_nSpeed100TestTime / 1000.00));
        } else {
            m_tv100.setText("--|--");
        }

        // Button state depends only on the 40 mark: once it has a time, start stays locked until
        // reset clears the stored times.
        if(EnvCenter.m_carInfo.m_nSpeed40TestTime != 0) {
            m_btSpeedTest.setEnabled(false);
            m_btReset.setEnabled(true);
        } else {
            m_btSpeedTest.setEnabled(true);
            m_btReset.setEnabled(false);
        }

        // Registered in initData, so the receiver lives from onCreate until deInitData removes it
        // in onDestroy; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }


    /*****************************************************************************************************
     * 初始化页面控件.
     *
     *@param  void
     *@return void
     *****************************************************************************************************/
    private void initPageWidget() {
        // All three buttons share btnOnClick, which tells them apart by comparing the view
        // reference.
        m_btBack = (Button)findViewById(R.id.one_hundred_test_bt_back);
        m_btBack.setOnClickListener(btnOnClick);

        m_btSpeedTest = (Button)findViewById(R.id.one_hundred_test_bt_start_test);
        m_btSpeedTest.setOnClickListener(btnOnClick);

        m_btReset = (Button)findViewById(R.id.one_hundred_test_bt_reset);
        m_btReset.setOnClickListener(btnOnClick);

        m_tv40 = (TextView)findViewById(R.id.one_hundred_test_text_40);
        m_tv60 = (TextView)findViewById(R.id.one_hundred_test_text_60);
        m_tv80 = (TextView)findViewById(R.id.one_hundred_test_text_80);
        m_tv100 = (TextView)findViewById(R.id.one_hundred_test_text_100);
    }


    /*****************************************************************************************************
     * 按钮点击监听函数
     *****************************************************************************************************/
    View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Same exit path as the back key: the page id is reset to PAGE_ID_OTHER, then the
            // activity finishes.
            if (v == m_btBack) {
                setToMcuPageId(CarInfoDefine.PAGE_ID_OTHER);
                finish();
            } else if (v == m_btSpeedTest) {
                // Status 0 means no run is active; while it is 1, further taps on start do
                // nothing, so a second run cannot be started on top of the first.
                if (EnvCenter.m_carInfo.m_nSpeedTestStatus == 0) {
                    // The status is set to 1 before the MCU request and the screen change, so the
                    // guard above already holds for any click that follows.
                    EnvCenter.m_carInfo.m_nSpeedTestStatus = 1;
                    EnvCenter.m_carInfo.setToMcuSpeedTest((byte)0);
                    m_btSpeedTest.setEnabled(false);

                    //Start the one hundred kilometers test progress activity.
                    Intent intent = new Intent();
                    // The progress screen opens on top of this one; results still reach this page
                    // through its receiver, which stays registered until onDestroy.
                    intent.setClass(getApplicationContext(), oneHundredKiloMeterTestProgressActivity.class);
                    startActivity(intent);

                    EnvCenter.m_carInfo.audioWarn(R.raw.car_run_test_tip, CarInfoDefine.AUDIO_TYPE_NORMAL);
                }
            } else if (v == m_btReset) {
                // Clears all four stored times and the status in the shared object, so a later
                // initData also shows placeholders and enables start.
                EnvCenter.m_carInfo.m_nSpeed40TestTime  = 0;
                EnvCenter.m_carInfo.m_nSpeed60TestTime  = 0;
                EnvCenter.m_carInfo.m_nSpeed80TestTime  = 0;
                EnvCenter.m_carInfo.m_nSpeed100TestTime = 0;
                EnvCenter.m_carInfo.m_nSpeedTestStatus = 0; //test is stopped.

                m_tv40.setText("--|--");
                m_tv60.setText("--|--");
                m_tv80.setText("--|--");
                m_tv100.setText("--|--");

                m_btSpeedTest.setEnabled(true);
                m_btReset.setEnabled(false);
            }
        }
    };


    /*****************************************************************************************************
     * Handles the speed test results and the bluetooth disconnection broadcasts.
     *****************************************************************************************************/
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each result action maps to one mark, and the time is read from EnvCenter rather than
            // from the intent, so it must already be stored there when the broadcast arrives.
            final String action = intent.getAction();
            System.out.println("action = " + action);
            if (CarInfoDefine.ACTION_CAR_SPEED_TEST_40.equals(action)) {
                m_tv40.setText(String.format("%.2f 秒", EnvCenter.m_carInfo.m_nSpeed40TestTime / 1000.00));
            } else if (CarInfoDefine.ACTION_CAR_SPEED_TEST_60.equals(action)) {
                m_tv60.setText(String.format("%.2f 秒", EnvCenter.m_carInfo.m_nSpeed60TestTime / 1000.00));
            } else if (CarInfoDefine.ACTION_CAR_SPEED_TEST_80.equals(action)) {
                m_tv80.setText(String.format("%.2f 秒", EnvCenter.m_carInfo.m_nSpeed80TestTime / 1000.00));
            } else if (CarInfoDefine.ACTION_CAR_SPEED_TEST_100.equals(action)) {
                m_tv100.setText(String.format("%.2f 秒", EnvCenter.m_carInfo.m_nSpeed100TestTime / 1000.00));
            } else if (CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL.equals(action)) {
                // A failed run ends the test but leaves start disabled and enables reset, so the
                // user must reset before another run can begin.
                EnvCenter.m_carInfo.m_nSpeedTestStatus = 0;
                m_btSpeedTest.setEnabled(false);
                m_btReset.setEnabled(true);
            } else if (CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED.equals(action)) {
                intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
            } else if (BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Only the labels and the start button change; stored times and status in
                // EnvCenter stay, so reopening the page shows those times again.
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
        // Each action added here matches a branch in m_uiUpdateReceiver; an action left out here
        // is never delivered to it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_SPEED_TEST_40);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_SPEED_TEST_60);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_SPEED_TEST_80);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_SPEED_TEST_100);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED);

        intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }


    /*****************************************************************************************************
     * 发消息通知MCU当前页面id
     *
     *@param  byte pageId: 页面id
     *@return void
     *****************************************************************************************************/
    private void setToMcuPageId(byte pageId) {
        // Every page report from this activity goes through this one call on the shared car-info
        // object.
        EnvCenter.m_carInfo.setToMcuAppPage(pageId);
    }


    /*****************************************************************************************************
     * 蓝牙连接断开，清空界面参数.
     *****************************************************************************************************/
    private final void clearUi() {
        // The reset button is left as it was, so after a disconnect both start and reset can be
        // enabled at once.
        m_tv40.setText("--|--");
        m_tv60.setText("--|--");
        m_tv80.setText("--|--");
        m_tv100.setText("--|--");

        m_btSpeedTest.setEnabled(true);
    }


    /*****************************************************************************************************
     * onDestroy.
     *
     *@param  void
     *@return void
     *****************************************************************************************************/
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");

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
