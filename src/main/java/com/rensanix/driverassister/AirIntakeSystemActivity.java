/*
 * Displays a percentage reading against a fixed normal band of 20.7 to 27.6 percent, both as a
 * long-term figure from DriverAssisterSetting and as a current detection value from the shared car
 * info. onCreate binds the views, then initData fills them from the stored raw values and
 * registers a broadcast receiver. Later broadcasts refresh the current value and re-read the
 * long-term one, and a Bluetooth disconnect broadcast blanks every field. onDestroy unregisters
 * the receiver. A raw value equal to CarInfoDefine.DEFAULT_NORMAL marks missing data and is shown
 * as --|-- in the normal color.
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

public class AirIntakeSystemActivity extends MyCommonActivity {
	private final static String TAG = AirIntakeSystemActivity.class.getSimpleName();
	
	Button m_btBack;
	
	TextView m_tvNormalRange;
	TextView m_tvLongTermMonitoringData;
	TextView m_tvResultsOfLongTermMonitoring;
	TextView m_tvDetectionValue;
	TextView m_tvDetectionResults;
	
	View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
		public void onClick(View v) {
			if(v == m_btBack) {
		    	finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_air_intake_system);
		initPageWidget();
		initData();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return false;
    }
	
	public void initData() {
		// This label repeats the bounds hard-coded in each comparison below, so changing the band
		// means editing this text and every check.
		m_tvNormalRange.setText("20.7~27.6%");
		
		int t = DriverAssisterSetting.m_nLongMonitorSolarTermDoorValue;
		if(t != CarInfoDefine.DEFAULT_NORMAL) {
			// Stored raw values run 0 to 255 and are scaled to percent: 60 gives 6000 / 255.0 =
			// 23.53, shown as 23.5% and judged normal, while 80 gives 31.4% and is abnormal.
			double f = t * 100 / 255.0;
			m_tvLongTermMonitoringData.setText(String.format("%.1f", f) + "%");
			// Both bounds are inclusive and the unrounded value is tested, so a raw result of
			// 20.68 is displayed as 20.7% yet judged abnormal.
			if(f >= 20.7 && f <= 27.6) {
				m_tvResultsOfLongTermMonitoring.setText(R.string.text_solar_term_door_opening_normal);  
				m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
			} else {
				m_tvResultsOfLongTermMonitoring.setText(R.string.text_solar_term_door_opening_abnormal); 
				m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
			}
		} else {
			m_tvLongTermMonitoringData.setText("--|--");
			m_tvResultsOfLongTermMonitoring.setText("--|--");  
			m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
		}
		
		// The same scaling and band check repeat for the current detection value, which is read
		// from the shared car-info object instead of the settings.
		t = EnvCenter.m_carInfo.m_nMonitorSolarTermDoorValue;
		if(t != CarInfoDefine.DEFAULT_NORMAL) {
			double f = t * 100 / 255.0;
			m_tvDetectionValue.setText(String.format("%.1f", f) + "%");
			if(f >= 20.7 && f <= 27.6) {
				m_tvDetectionResults.setText(R.string.text_solar_term_door_opening_normal);  
				m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
			} else {
				m_tvDetectionResults.setText(R.string.text_solar_term_door_opening_abnormal); 
				m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
			}
		} else {
			m_tvDetectionValue.setText("--|--");
			m_tvDetectionResults.setText("--|--");  
			m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
		}
		
		// Registered at the end of the initial fill and kept until onDestroy; with
		// RECEIVER_NOT_EXPORTED, only broadcasts sent from within this app reach it.
		registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		deInitData();
	}
	
	/**
	 * Called from onDestroy. It matches the exception message so that only the not-registered
	 * case, such as creation stopping before initData, is ignored; any other
	 * IllegalArgumentException is rethrown.
	 */
	public void deInitData() {
		try {
			unregisterReceiver(m_uiUpdateReceiver);
		} catch(IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
                // ignore this exception. this is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }	
		}
	}
	
	private void initPageWidget() {
        m_btBack = (Button) findViewById(R.id.the_air_intake_system_bt_back);
        m_btBack.setOnClickListener(btnOnClick);
    	
    	m_tvNormalRange = (TextView) findViewById(R.id.the_air_intake_system_text_the_normal_range);
    	m_tvLongTermMonitoringData = (TextView) findViewById(R.id.the_air_intake_system_text_long_term_monitoring_data);
    	m_tvResultsOfLongTermMonitoring = (TextView) findViewById(R.id.the_air_intake_system_text_the_results_of_long_term_monitoring);
    	m_tvDetectionValue = (TextView) findViewById(R.id.the_air_intake_system_text_the_detection_value);
    	m_tvDetectionResults = (TextView) findViewById(R.id.the_air_intake_system_text_the_detection_results);
    }
	
	/**
	 * Subscribes exactly the two actions handled in onReceive, so a new action must be added both
	 * here and in the receiver.
	 */
	private static IntentFilter makeUiUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // 监测指令
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE);
        intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }
	
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE.equals(action)) {
            	// Unlike the stored raw value, this extra is shown exactly as received and parsed
            	// as a ready percentage, with no 255 scaling, before the same band check.
            	String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
	            m_tvDetectionValue.setText(ret);
	            double f = Float.parseFloat(ret);
				if(f >= 20.7 && f <= 27.6) {
					m_tvDetectionResults.setText(R.string.text_solar_term_door_opening_normal);  
					m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
				} else {
					m_tvDetectionResults.setText(R.string.text_solar_term_door_opening_abnormal); 
					m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
				}
				
				// Each detection broadcast also re-reads the long-term value from the settings, so
				// a change there appears with the next detection broadcast.
				int t = DriverAssisterSetting.m_nLongMonitorSolarTermDoorValue;
				if(t != CarInfoDefine.DEFAULT_NORMAL) {
					f = t * 100 / 255.0;
					m_tvLongTermMonitoringData.setText(String.format("%.1f", f) + "%");
					if(f >= 20.7 && f <= 27.6) {
						m_tvResultsOfLongTermMonitoring.setText(R.string.text_solar_term_door_opening_normal);  
						m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
					} else {
						m_tvResultsOfLongTermMonitoring.setText(R.string.text_solar_term_door_opening_abnormal); 
						m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
					}
				} else {
					m_tvLongTermMonitoringData.setText("--|--");
					m_tvResultsOfLongTermMonitoring.setText("--|--");  
					m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
				}
            } else if (BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action)) {
            	// Blanks both readings on disconnect instead of leaving the last values on screen.
            	clearUi();
            }
        }
    };
    
    /**
     * Resets all four value and result fields to the placeholder in the normal color, matching the
     * missing-data branches of initData.
     */
    private final void clearUi() {
    	m_tvLongTermMonitoringData.setText("--|--");
		m_tvResultsOfLongTermMonitoring.setText("--|--");  
		m_tvResultsOfLongTermMonitoring.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
		m_tvDetectionValue.setText("--|--");
		m_tvDetectionResults.setText("--|--");  
		m_tvDetectionResults.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    }
}
