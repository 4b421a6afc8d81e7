/*
 * Shows a health dashboard for six vehicle subsystems. Each row is judged from live readings in
 * EnvCenter.m_carInfo and long-term values in DriverAssisterSetting, and an overall good, bad or
 * unchecked image and a monitoring time span sit beside the rows. onCreateView binds the views,
 * then initCarInfoData fills every row and registers a broadcast receiver. Each monitoring
 * broadcast re-judges one row and then calls initCarInfoData again, so the whole screen and the
 * shared m_bCarHealthy flag are rebuilt each time. A disconnect broadcast blanks the screen first,
 * nine buttons each open a detail screen, and onDestroy unregisters the receiver.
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
import android.widget.TextView;

import com.rensanix.driverassister.btthree.BluetoothChatService;

/**
 * A support-library Fragment. getActivity() is used both to register and to unregister the
 * receiver, so both calls need the fragment attached to its host.
 */
public class CarInfoActivity extends Fragment{
	
	private final static String TAG = CarInfoActivity.class.getSimpleName();
	
	/**
	 * Buttons that each open a detail screen. btnOnClick tells them apart by reference, so they
	 * must be assigned before any click can arrive.
	 */
	Button m_btnFaultDetectionSystem;
	Button m_btnPowerSupplySystem;
	Button m_btnTheAirIntakeSystem;
	Button m_btnIdleSpeedControlSystem;
	Button m_btnCoolingSystem;
	Button m_btnDischargeSystem;
	Button m_btnCarIdSystem;
	Button m_btnSpeedTest;
	Button m_btnFastDetection;
	
	/**
	 * One status row per subsystem. initCarInfoData, the receiver and clearUi all write to these
	 * rows.
	 */
	TextView m_tvFaultDetectionSystem;
	TextView m_tvPowerSupplySystem;
	TextView m_tvTheAirIntakeSystem;
	TextView m_tvIdleSpeedControlSystem;
	TextView m_tvCoolingSystem;
	TextView m_tvDischargeSystem;
	/**
	 * Shows the span from the first recorded monitoring time to the current one, or a placeholder
	 * when nothing has been checked.
	 */
	TextView m_tvCheckTime;
	/**
	 * Shows the overall state as one of three drawables: unchecked, good or bad.
	 */
	ImageView m_ivCarState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the container.
        View v = inflater.inflate(R.layout.activity_car_info, container, false);
        // The views must be bound before initCarInfoData writes to them, or its first setText
        // would throw a NullPointerException.
        initCarInfoView(v);
		initCarInfoData();
		// Passes the car-info page id on to EnvCenter.m_carInfo each time this view is created.
		setToMcuPageId(CarInfoDefine.PAGE_ID_CAR_INFO);
        return v;
    }
	
	/**
	 * Finds each button and view by its layout id. All nine buttons share the single listener
	 * btnOnClick.
	 */
	public void initCarInfoView(View v)
	{
		m_btnFaultDetectionSystem = (Button)v.findViewById(R.id.car_info_bt_fault_detection_systems);
		m_btnFaultDetectionSystem.setOnClickListener(btnOnClick);
		m_btnPowerSupplySystem = (Button)v.findViewById(R.id.car_info_bt_power_supply_system);
		m_btnPowerSupplySystem.setOnClickListener(btnOnClick);
		m_btnTheAirIntakeSystem = (Button)v.findViewById(R.id.car_info_bt_the_air_intake_system);
		m_btnTheAirIntakeSystem.setOnClickListener(btnOnClick);
		m_btnIdleSpeedControlSystem = (Button)v.findViewById(R.id.car_info_bt_idle_speed_control_system);
		m_btnIdleSpeedControlSystem.setOnClickListener(btnOnClick);
		m_btnCoolingSystem = (Button)v.findViewById(R.id.car_info_bt_cooling_system);
		m_btnCoolingSystem.setOnClickListener(btnOnClick);
		m_btnDischargeSystem = (Button)v.findViewById(R.id.car_info_bt_discharge_system);
		m_btnDischargeSystem.setOnClickListener(btnOnClick);
		m_btnCarIdSystem = (Button)v.findViewById(R.id.car_info_bt_car_id_system);
		m_btnCarIdSystem.setOnClickListener(btnOnClick);
		m_btnSpeedTest = (Button)v.findViewById(R.id.car_info_bt_speed_test);
		m_btnSpeedTest.setOnClickListener(btnOnClick);
		m_btnFastDetection = (Button)v.findViewById(R.id.car_info_bt_fast_detection);
		m_btnFastDetection.setOnClickListener(btnOnClick);
		
		m_tvFaultDetectionSystem = (TextView)v.findViewById(R.id.car_info_text_fault_detection_systems);
		m_tvPowerSupplySystem = (TextView)v.findViewById(R.id.car_info_text_power_supply_system);
		m_tvTheAirIntakeSystem = (TextView)v.findViewById(R.id.car_info_text_the_air_intake_system);
		m_tvIdleSpeedControlSystem = (TextView)v.findViewById(R.id.car_info_text_idle_speed_control_system);
		m_tvCoolingSystem = (TextView)v.findViewById(R.id.car_info_text_cooling_system);
		m_tvDischargeSystem = (TextView)v.findViewById(R.id.car_info_text_discharge_system);
		m_tvCheckTime = (TextView)v.findViewById(R.id.car_info_text_check_time);
		m_ivCarState = (ImageView)v.findViewById(R.id.car_info_image_state);
		
	}
	
	/**
	 * Rebuilds every status row from the current readings and recomputes the overall state. A row
	 * counts as checked only when its live reading is not at its no-reading sentinel. Any row
	 * outside its range makes the whole car unhealthy. Semi-transparent white
	 * (CAR_INFO_NORMAL_COLOR) marks normal or absent rows, and opaque orange
	 * (CAR_INFO_ABNORMAL_COLOR) marks abnormal ones.
	 */
	public void initCarInfoData()
	{
		boolean bIsCheck = false; // 是否检测过
		boolean bIsHealthy = true; // 是否健康
		
    	// DEFAULT_NORMAL is the no-reading sentinel: the row shows a placeholder and does not set
    	// bIsCheck. Otherwise any count above zero marks the row and the car unhealthy, and zero
    	// shows no fault codes.
    	if (EnvCenter.m_carInfo.m_nMonitorErrorNum == CarInfoDefine.DEFAULT_NORMAL)
    	{
			m_tvFaultDetectionSystem.setText("--|--");
			m_tvFaultDetectionSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    	}
    	else
    	{
			bIsCheck = true;
    		if (EnvCenter.m_carInfo.m_nMonitorErrorNum > 0)
    		{
    			m_tvFaultDetectionSystem.setText(R.string.text_has_fault_code);
    			m_tvFaultDetectionSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
    			bIsHealthy = false;
    		}
    		else
    		{
    			m_tvFaultDetectionSystem.setText(R.string.text_no_fault_code);
    			m_tvFaultDetectionSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    		}
    		
    	}
    	
    	if (EnvCenter.m_carInfo.m_nMonitorVoltage == CarInfoDefine.DEFAULT_NORMAL)
    	{
			m_tvPowerSupplySystem.setText("--|--");
			m_tvPowerSupplySystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    	}
    	else
    	{
			bIsCheck = true;
			
    		boolean bRet = true;
    		
    		// The stored integer is divided by 1000.0 before it is compared with the inclusive
    		// VOLTAGE_MIN..VOLTAGE_MAX range; for example, 12600 becomes 12.6.
    		double f = EnvCenter.m_carInfo.m_nMonitorVoltage / 1000.0;
    		if (!(f >= CarInfoDefine.VOLTAGE_MIN && f <= CarInfoDefine.VOLTAGE_MAX))
    		{
    			bRet = false;
    		}

			// The long-term value is tested only when it is not the sentinel. If either the live
			// value or the long-term value is out of range, the row is abnormal.
			int t = DriverAssisterSetting.m_nLongMonitorVoltage;
			f = t / 1000.0;
			if (t != CarInfoDefine.DEFAULT_NORMAL)
			{
				if (!(f >= CarInfoDefine.VOLTAGE_MIN && f <= CarInfoDefine.VOLTAGE_MAX))
				{
					bRet = false;
				}
			}

			if (bRet)
    		{
				m_tvPowerSupplySystem.setText(R.string.text_battery_normal);
				m_tvPowerSupplySystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    		}
    		else
    		{
				m_tvPowerSupplySystem.setText(R.string.text_battery_abnormal);
				m_tvPowerSupplySystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
				bIsHealthy = false;
    		}
    		
    	}
    	
    	if (EnvCenter.m_carInfo.m_nMonitorSolarTermDoorValue == CarInfoDefine.DEFAULT_NORMAL)
    	{
			m_tvTheAirIntakeSystem.setText("--|--");
			m_tvTheAirIntakeSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    	}
    	else
    	{
			bIsCheck = true;
    		boolean bRet = true;
    		// The raw value is scaled to a percentage of 255 and must fall in the inclusive
    		// 20.7..27.6 window. For example, raw 60 gives 23.53 and passes, while raw 50 gives
    		// 19.6 and fails.
    		double f = EnvCenter.m_carInfo.m_nMonitorSolarTermDoorValue * 100.0 / 255.0;
    		if (!(f >= 20.7 && f <= 27.6))
    		{
    			bRet = false;
    		}

			int t = DriverAssisterSetting.m_nLongMonitorSolarTermDoorValue;
			if (t != CarInfoDefine.DEFAULT_NORMAL)
			{
				// t * 100 is computed in int before the division by 255.0, so for ordinary
				// readings the result matches the scaling on the live value.
				f = t * 100 / 255.0;
				if (!(f >= 20.7 && f <= 27.6))
				{
					bRet = false;
				}
			}
			
			if (bRet)
    		{
				m_tvTheAirIntakeSystem.setText(R.string.text_solar_term_door_opening_normal);
				m_tvTheAirIntakeSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    		}
    		else
    		{
				m_tvTheAirIntakeSystem.setText(R.string.text_solar_term_door_opening_abnormal);
				m_tvTheAirIntakeSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
				bIsHealthy = false;
    		}
    		
    	}
    	
    	if (EnvCenter.m_carInfo.m_nMonitorTurnSpeed == CarInfoDefine.DEFAULT_NORMAL)
    	{
			m_tvIdleSpeedControlSystem.setText("--|--");
			m_tvIdleSpeedControlSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    	}
    	else
    	{
			bIsCheck = true;

    		boolean bRet = true;
    		// The idle speed must be between 650 and 984 inclusive. For example, 700 passes and
    		// 1000 marks the row abnormal.
    		if (!(EnvCenter.m_carInfo.m_nMonitorTurnSpeed >= 650 && EnvCenter.m_carInfo.m_nMonitorTurnSpeed <= 984) )
    		{
    			bRet = false;
    		}

			int t = DriverAssisterSetting.m_nLongMonitorTurnSpeed;
			if (t != CarInfoDefine.DEFAULT_NORMAL)
			{
				if (!(t >= 650 && t <= 984))
				{
					bRet = false;
				}
			}
			
			if (bRet)
    		{
				m_tvIdleSpeedControlSystem.setText(R.string.text_idling_normal);
				m_tvIdleSpeedControlSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    		}
    		else
    		{
				m_tvIdleSpeedControlSystem.setText(R.string.text_idling_abnormal);
				m_tvIdleSpeedControlSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
				bIsHealthy = false;
    		}
    	}
    	
    	// This row uses DEFAULT_TEMPERATURE as its no-reading sentinel instead of DEFAULT_NORMAL.
    	if (EnvCenter.m_carInfo.m_nMonitorWaterTemperature == CarInfoDefine.DEFAULT_TEMPERATURE)
    	{
			m_tvCoolingSystem.setText("--|--");
			m_tvCoolingSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    	}
    	else
    	{
			bIsCheck = true;

    		boolean bRet = true;
    		// 40 is subtracted before the range test. For example, raw 130 gives 90 and is
    		// compared with 0..WATER_TEMPERATURE_MAX, while a raw value below 40 goes negative and
    		// fails.
    		int t = EnvCenter.m_carInfo.m_nMonitorWaterTemperature - 40;
    		if (!(t >= 0 && t <= CarInfoDefine.WATER_TEMPERATURE_MAX) )
    		{
    			bRet = false;
    		}

			t = DriverAssisterSetting.m_nLongMonitorWaterTemperature;
			// For the long-term water temperature, -1 is the value that skips the test, not a
			// CarInfoDefine constant.
			if (t != -1)
			{
				t -= 40;
				if (!(t >= 0 && t <= CarInfoDefine.WATER_TEMPERATURE_MAX))
				{
					bRet = false;
				}
			}

			if (bRet)
    		{
				m_tvCoolingSystem.setText(R.string.text_the_normal_state_of_cooling);
				m_tvCoolingSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    		}
    		else
    		{
				m_tvCoolingSystem.setText(R.string.text_the_abnormal_state_of_cooling);
				m_tvCoolingSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
				bIsHealthy = false;
    		}
    	}
    	
    	
    	// Whether the row counts as read depends only on the first bank-one sensor. After that,
    	// each of the four sensors whose m_mapSurpportPID entry (keys 60 to 63) has support == 1
    	// is tested, and unsupported sensors are skipped.
    	if (EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne1 == CarInfoDefine.DEFAULT_TEMPERATURE)
    	{
			m_tvDischargeSystem.setText("--|--");
			m_tvDischargeSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    	}
    	else
    	{
			bIsCheck = true;

    		boolean bRet = true;
    		if (EnvCenter.m_carInfo.m_mapSurpportPID.get(60).support == 1)
    		{
    			int t = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne1;
    			// For each supported sensor, both the live value and the long-term value must lie
    			// in 300..800 inclusive; for example, 250 makes the row abnormal.
    			if (!(t >= 300 && t <= 800))
        		{
        			bRet = false;
        		}

				t = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne1;
				if (!(t >= 300 && t <= 800))
				{
					bRet = false;
				}
			}
    		
    		// This is the second bank-one sensor, gated by key 61 and judged by the same two range
    		// tests.
    		if (EnvCenter.m_carInfo.m_mapSurpportPID.get(61).support == 1)
    		{
    			int t = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne2;
    			if (!(t >= 300 && t <= 800))
        		{
        			bRet = false;
        		}

				t = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne2;
				if (!(t >= 300 && t <= 800))
				{
					bRet = false;
				}
			}
    		
    		// This is the first bank-two sensor, gated by key 62.
    		if (EnvCenter.m_carInfo.m_mapSurpportPID.get(62).support == 1)
    		{
    			int t = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankTwo1;
    			if (!(t >= 300 && t <= 800))
        		{
        			bRet = false;
        		}

				t = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo1;
				if (!(t >= 300 && t <= 800))
				{
					bRet = false;
				}
			}
    		// This is the second bank-two sensor, gated by key 63.
    		if (EnvCenter.m_carInfo.m_mapSurpportPID.get(63).support == 1)
    		{
    			int t = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankTwo2;
    			if (!(t >= 300 && t <= 800))
        		{
        			bRet = false;
        		}

				t = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo2;
				if (!(t >= 300 && t <= 800))
				{
					bRet = false;
				}
			}
    		
    		// A single out-of-range value from any supported sensor is enough to mark the whole
    		// discharge row abnormal.
    		if (bRet)
    		{
				m_tvDischargeSystem.setText(R.string.text_three_waycatalytic_normal_state);
				m_tvDischargeSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
    		}
    		else
    		{
				m_tvDischargeSystem.setText(R.string.text_three_waycatalytic_abnormal_state);
				m_tvDischargeSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
				bIsHealthy = false;
    		}
    	}
    	
    	// No row had a reading, so the unchecked image is shown and m_bCarHealthy keeps whatever
    	// value it had before.
    	if (!bIsCheck )
    	{
			m_ivCarState.setImageResource(R.drawable.car_info_uncheck);
			m_tvCheckTime.setText("--|--");
    	}
    	else
    	{
			// Shows the first recorded monitoring time and the current monitoring time from the
			// shared state, with a Chinese label.
			String str = String.format("监测时间：%s ~ %s", DriverAssisterSetting.m_strTheFirstTimeMonitorTime,
					EnvCenter.m_carInfo.m_strTheCurMonitorTime);
        	m_tvCheckTime.setText(str);

			// Only in this step of initCarInfoData can m_bCarHealthy be set back to true; the
			// receiver's per-row branches only ever clear it.
			if (!bIsHealthy)
			{
				EnvCenter.m_carInfo.m_bCarHealthy = false;
				m_ivCarState.setImageResource(R.drawable.car_info_bad);
			}
			else if (bIsHealthy)
			{
				EnvCenter.m_carInfo.m_bCarHealthy = true;
				m_ivCarState.setImageResource(R.drawable.car_info_good);
			}
    	}
    	
    	// The receiver is registered here, so it only exists once the views are bound. deInitData
    	// removes it when the fragment is destroyed, and first drops the earlier registration here:
    	// the receiver calls this method on every broadcast.
    	deInitData();
    	// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only this app's own
    	// broadcasts of the filtered actions reach m_uiUpdateReceiver.
    	getActivity().registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		deInitData();
		
	}
	
	public void deInitData()
	{
    	// Unregistering a receiver that is not registered throws IllegalArgumentException, which
    	// happens on the first call from initCarInfoData. The message check lets only that case
    	// pass and rethrows any other IllegalArgumentException.
    	try {
    		getActivity().unregisterReceiver(m_uiUpdateReceiver);
		
    	} catch (IllegalArgumentException e) {
    	    if (e.getMessage().contains("Receiver not registered")) {
    	        // Ignore this exception. This is exactly what is desired
    	    } else {
    	        // unexpected, re-throw
    	        throw e;
    	    }
    	}
	}
	
	
	/**
	 * One listener serves all nine buttons. It compares the clicked view by reference in a fixed
	 * order, and a view that matches none of them does nothing.
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {  
           if(v == m_btnFaultDetectionSystem) { 
        	   Intent intent = new Intent();
			   // Builds an explicit intent, with EnvCenter.m_context supplying the package, and
			   // starts it through the fragment.
			   intent.setClass(EnvCenter.m_context, ErrorQueryActivity.class);
			   CarInfoActivity.this.startActivity(intent);
           } else if(v == m_btnPowerSupplySystem) {
        	   Intent intent = new Intent();
			   intent.setClass(EnvCenter.m_context, PowerSupplySystemActivity.class);
			   CarInfoActivity.this.startActivity(intent);
           } else if(v == m_btnTheAirIntakeSystem) {
        	   Intent intent = new Intent();
			   intent.setClass(EnvCenter.m_context, AirIntakeSystemActivity.class);
			   CarInfoActivity.this.startActivity(intent);
           } else if(v == m_btnIdleSpeedControlSystem) {
        	   Intent intent = new Intent();
			   intent.setClass(EnvCenter.m_context, IdleSpeedControlSystemActivity.class);
			   CarInfoActivity.this.startActivity(intent);
           } else if(v == m_btnCoolingSystem) {
        	   Intent intent = new Intent();
			   intent.setClass(EnvCenter.m_context, CoolingSystemActivity.class);
			   CarInfoActivity.this.startActivity(intent);
           } else if(v == m_btnDischargeSystem) {
        	   Intent intent = new Intent();
			   intent.setClass(EnvCenter.m_context, DischargeSystemActivity.class);
			   CarInfoActivity.this.startActivity(intent);
           } else if(v == m_btnCarIdSystem) {
        	   Intent intent = new Intent();
			   intent.setClass(EnvCenter.m_context, CarIdSystemActivity.class);
			   CarInfoActivity.this.startActivity(intent);
           } else if(v == m_btnSpeedTest) {
        	   Intent intent = new Intent();
			   intent.setClass(EnvCenter.m_context, OneHundredKiloMeterTestActivity.class);
			   CarInfoActivity.this.startActivity(intent);
           } else if(v == m_btnFastDetection) {
        	   Intent intent = new Intent();
			   intent.setClass(EnvCenter.m_context, FastDetectCarActivity.class);
			   CarInfoActivity.this.startActivity(intent);
           } 
           
        }
	};
	
	/**
	 * Builds a new filter for each registration: six monitoring actions plus the Bluetooth
	 * disconnect action. An action left out of this filter never reaches the receiver.
	 */
	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_ERROR_NUM);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK);
		intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
		return intentFilter;
	}
	
	/**
	 * Created once with the fragment and held in a final field, so the instance that is
	 * unregistered is the same one that was registered.
	 */
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			System.out.println("action = " + action);
			// Each branch re-judges one row from the shared readings, using the same rules as
			// initCarInfoData, and can only set m_bCarHealthy to false.
			if (CarInfoDefine.ACTION_CAR_MONITOR_ERROR_NUM.equals(action)) {
				
				intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				
				if (EnvCenter.m_carInfo.m_nMonitorErrorNum > 0)
				{
					m_tvFaultDetectionSystem.setText(R.string.text_has_fault_code);
					m_tvFaultDetectionSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
					EnvCenter.m_carInfo.m_bCarHealthy = false;
				}
				else
				{
					m_tvFaultDetectionSystem.setText(R.string.text_no_fault_code);
					m_tvFaultDetectionSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
				}
			}
			else if (CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE.equals(action)) {
				
				intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				
				boolean bRet = true;
				double f = EnvCenter.m_carInfo.m_nMonitorVoltage / 1000.0;
				if (!(f >= CarInfoDefine.VOLTAGE_MIN && f <= CarInfoDefine.VOLTAGE_MAX)) 
				{
					bRet = false;
				}

				int t = DriverAssisterSetting.m_nLongMonitorVoltage;
				f = t / 1000.0;
				if (t != CarInfoDefine.DEFAULT_NORMAL)
				{
					if (!(f >= CarInfoDefine.VOLTAGE_MIN && f <= CarInfoDefine.VOLTAGE_MAX))
					{
						bRet = false;
					}
				}

				if (bRet)
				{
					m_tvPowerSupplySystem.setText(R.string.text_battery_normal);
					m_tvPowerSupplySystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
				}
				else
				{
					m_tvPowerSupplySystem.setText(R.string.text_battery_abnormal);
					m_tvPowerSupplySystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
					EnvCenter.m_carInfo.m_bCarHealthy = false;
				}
			}
			else if (CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE.equals(action)) {
				
				intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				
				boolean bRet = true;
				double f = EnvCenter.m_carInfo.m_nMonitorSolarTermDoorValue * 100.0 / 255.0;
				if (!(f >= 20.7 && f <= 27.6))
				{
					bRet = false;
				}

				int t = DriverAssisterSetting.m_nLongMonitorSolarTermDoorValue;
				if (t != CarInfoDefine.DEFAULT_NORMAL)
				{
					f = t * 100 / 255.0;
					if (!(f >= 20.7 && f <= 27.6))
					{
						bRet = false;
					}
				}

				if (bRet)
				{
					m_tvTheAirIntakeSystem.setText(R.string.text_solar_term_door_opening_normal);
					m_tvTheAirIntakeSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
				}
				else
				{
					m_tvTheAirIntakeSystem.setText(R.string.text_solar_term_door_opening_abnormal);
					m_tvTheAirIntakeSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
					EnvCenter.m_carInfo.m_bCarHealthy = false;
				}
			}
			else if (CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED.equals(action)) {
				
				intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				
				boolean bRet = true;
				if (!(EnvCenter.m_carInfo.m_nMonitorTurnSpeed >= 650 && EnvCenter.m_carInfo.m_nMonitorTurnSpeed <= 984))
				{
					bRet = false;
				}

				int t = DriverAssisterSetting.m_nLongMonitorTurnSpeed;
				if (t != CarInfoDefine.DEFAULT_NORMAL)
				{
					if (!(t >= 650 && t <= 984))
					{
						bRet = false;
					}
				}

				if (bRet)
				{
					m_tvIdleSpeedControlSystem.setText(R.string.text_idling_normal);
					m_tvIdleSpeedControlSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
				}
				else
				{
					m_tvIdleSpeedControlSystem.setText(R.string.text_idling_abnormal);
					m_tvIdleSpeedControlSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
					EnvCenter.m_carInfo.m_bCarHealthy = false;
				}
			}
			else if (CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE.equals(action)) {
				
				intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				
				boolean bRet = true;
				int t = EnvCenter.m_carInfo.m_nMonitorWaterTemperature - 40;
				if (!(t >= 0 && t <= CarInfoDefine.WATER_TEMPERATURE_MAX))
				{
					bRet = false;
				}

				t = DriverAssisterSetting.m_nLongMonitorWaterTemperature;
				if (t != -1)
				{
					t -= 40;
					if (!(t >= 0 && t <= CarInfoDefine.WATER_TEMPERATURE_MAX))
					{
						bRet = false;
					}
				}

				if (bRet)
				{
					m_tvCoolingSystem.setText(R.string.text_the_normal_state_of_cooling);
					m_tvCoolingSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
				}
				else
				{
					m_tvCoolingSystem.setText(R.string.text_the_abnormal_state_of_cooling);
					m_tvCoolingSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
					EnvCenter.m_carInfo.m_bCarHealthy = false;
				}
			}
			else if (CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK.equals(action)) {
				
				boolean bRet = true;
				if (EnvCenter.m_carInfo.m_mapSurpportPID.get(60).support == 1)
				{
					int t = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne1;
					if (!(t >= 300 && t <= 800))
					{
						bRet = false;
					}

					t = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne1;
					if (!(t >= 300 && t <= 800))
					{
						bRet = false;
					}
				}

				if (EnvCenter.m_carInfo.m_mapSurpportPID.get(61).support == 1)
				{
					int t = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne2;
					if (!(t >= 300 && t <= 800))
					{
						bRet = false;
					}

					t = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne2;
					if (!(t >= 300 && t <= 800))
					{
						bRet = false;
					}
				}

				if (EnvCenter.m_carInfo.m_mapSurpportPID.get(62).support == 1)
				{
					int t = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankTwo1;
					if (!(t >= 300 && t <= 800))
					{
						bRet = false;
					}

					t = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo1;
					if (!(t >= 300 && t <= 800))
					{
						bRet = false;
					}
				}
				if (EnvCenter.m_carInfo.m_mapSurpportPID.get(63).support == 1)
				{
					int t = EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankTwo2;
					if (!(t >= 300 && t <= 800))
					{
						bRet = false;
					}

					t = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo2;
					if (!(t >= 300 && t <= 800))
					{
						bRet = false;
					}
				}

				if (bRet)
				{
					m_tvDischargeSystem.setText(R.string.text_three_waycatalytic_normal_state);
					m_tvDischargeSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
				}
				else
				{
					m_tvDischargeSystem.setText(R.string.text_three_waycatalytic_abnormal_state);
					m_tvDischargeSystem.setTextColor(EnvCenter.CAR_INFO_ABNORMAL_COLOR);
					EnvCenter.m_carInfo.m_bCarHealthy = false;
				}
			}
			else if (BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action)) {
				clearUi();
			}
			
			String str = String.format("监测时间：%s ~ %s", DriverAssisterSetting.m_strTheFirstTimeMonitorTime,
				EnvCenter.m_carInfo.m_strTheCurMonitorTime);
	    	m_tvCheckTime.setText(str);
	    	
	    	// Sets the image from the flag as the branches above left it; initCarInfoData then
	    	// recomputes the image from all the rows.
	    	if (EnvCenter.m_carInfo.m_bCarHealthy)
	    	{
				m_ivCarState.setImageResource(R.drawable.car_info_good);
	    	}
	    	else
	    	{
				m_ivCarState.setImageResource(R.drawable.car_info_bad);
	    	}

			// Rebuilds every row from the current readings. Through deInitData, this also
			// unregisters and re-registers this receiver from inside its own onReceive.
			initCarInfoData();
		}
	};
	
	/**
	 * Resets the fault, power, air-intake, idle and cooling rows, the state image and the time to
	 * placeholders. Because onReceive calls initCarInfoData right after, every row is then
	 * rewritten from whatever readings remain in EnvCenter.m_carInfo.
	 */
	private final void clearUi() {
		
		m_tvFaultDetectionSystem.setText("--|--");
		m_tvFaultDetectionSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
		m_tvPowerSupplySystem.setText("--|--");
		m_tvPowerSupplySystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
		m_tvTheAirIntakeSystem.setText("--|--");
		m_tvTheAirIntakeSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
		m_tvIdleSpeedControlSystem.setText("--|--");
		m_tvIdleSpeedControlSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
		m_tvCoolingSystem.setText("--|--");
		m_tvCoolingSystem.setTextColor(EnvCenter.CAR_INFO_NORMAL_COLOR);
		
		m_ivCarState.setImageResource(R.drawable.car_info_uncheck);
		m_tvCheckTime.setText("--|--");
	}
	
	/**
	 * Forwards the page id unchanged to EnvCenter.m_carInfo.setToMcuAppPage. onCreateView is the
	 * only caller here, and it passes PAGE_ID_CAR_INFO.
	 */
	private void setToMcuPageId(byte id) {

		EnvCenter.m_carInfo.setToMcuAppPage(id);
	}
	
}
