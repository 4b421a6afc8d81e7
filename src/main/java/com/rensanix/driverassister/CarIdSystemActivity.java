/*
 * Shows the vehicle identification number and the OBD protocol type, first from the shared
 * car-info object in EnvCenter and then from broadcasts. onCreate binds the views before initData
 * fills them and registers the receiver. onDestroy unregisters it, ignoring the not-registered
 * case. A Bluetooth disconnect broadcast resets both fields to the --|-- placeholder.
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

public class CarIdSystemActivity extends MyCommonActivity {
	private final static String TAG = CarIdSystemActivity.class.getSimpleName();
	
	Button m_btBack;
	
	TextView m_tvVin;
	TextView m_tvObdType;
	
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
        setContentView(R.layout.activity_car_id_system);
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
		// The VIN string is shown as stored, with no placeholder substitution, unlike the OBD type
		// below.
		m_tvVin.setText(EnvCenter.m_carInfo.m_strVinCode);
		
		// DEFAULT_NORMAL marks an unknown protocol; any other code is turned into display text
		// through getObdTypeName.
		if(EnvCenter.m_carInfo.m_nObdType == CarInfoDefine.DEFAULT_NORMAL) {
			m_tvObdType.setText("--|--");
		} else {
			m_tvObdType.setText(EnvCenter.m_carInfo.getObdTypeName(EnvCenter.m_carInfo.m_nObdType));
		}
		
		// Stays registered until onDestroy; RECEIVER_NOT_EXPORTED limits it to broadcasts sent
		// from inside this app.
		registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		deInitData();
	}
	
	/**
	 * Only the not-registered case is ignored, by matching the exception message, so a call before
	 * initData or a second call does not crash; other failures are rethrown.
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
        m_btBack = (Button) findViewById(R.id.car_id_system_bt_back);
        m_btBack.setOnClickListener(btnOnClick);
    	
    	m_tvVin = (TextView) findViewById(R.id.car_id_system_text_vim);
    	m_tvObdType = (TextView) findViewById(R.id.car_id_system_text_obd_type);
    }
	
	private static IntentFilter makeUiUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // 监测指令
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_OBD_VIN_CODE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_OBD_PROTOCOL_TYPE);
        intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }
	
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (CarInfoDefine.ACTION_CAR_OBD_VIN_CODE.equals(action)) {
            	// Both update broadcasts carry display-ready text under the shared extra key, and
            	// the protocol broadcast is not passed through getObdTypeName.
            	String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
            	m_tvVin.setText(ret);
            } else if (CarInfoDefine.ACTION_CAR_OBD_PROTOCOL_TYPE.equals(action)) {
            	String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
	            m_tvObdType.setText(ret);
            } else if (BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action)) {
            	// Disconnect blanks both fields so the last identity data is not left on screen.
            	clearUi();
            }
        }
    };
    
    private final void clearUi() {
    	m_tvVin.setText("--|--");
    	m_tvObdType.setText("--|--");
    }
}
