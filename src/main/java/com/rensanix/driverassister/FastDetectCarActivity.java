/*
 * Lists vehicle PIDs from the shared EnvCenter.m_carInfo and lets the user start a fast detection
 * on the MCU. A broadcast receiver shows a wait overlay when detection begins, reloads the list
 * when it ends and clears it on a Bluetooth GATT disconnect. The show-all checkbox stores its
 * state in the settings and reloads the list. refreshPidList() calls CarInfo.showPid() before
 * copying CarInfo's PID list into the adapter.
 */
package com.rensanix.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rensanix.driverassister.util.MyPidListAdapter;
import com.rensanix.driverassister.util.PID;
import com.rensanix.driverassister.btthree.BluetoothChatService;

import java.util.ArrayList;
import java.util.List;

public class FastDetectCarActivity extends MyCommonActivity {
	
	Button m_btBack;
	Button m_btFastDetectCar;
	CheckBox m_cbShowAll;
	
	ListView m_lvPid;
	
	/**
	 * Given to the adapter at construction. refreshPidList() and clearUi() later replace its
	 * contents with copies.
	 */
	List<PID> m_pidListData = new ArrayList<PID>();
	MyPidListAdapter m_adapterPidList;
	/**
	 * Visible from the begin broadcast until the end broadcast or a disconnect.
	 */
	RelativeLayout m_rlProgressBar; //快速检测时提示“请稍候”
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fast_detect_car);
		
		initPageWidget();
		
		initData();
		
		setToMcuPageId(CarInfoDefine.PAGE_ID_FAST_DETECTION);//通知Mcu当前页面
	}
	
	//初始化控件注册监听器
	public void initPageWidget() {
		m_btBack = (Button)findViewById(R.id.fast_detect_car_bt_back);
		m_btBack.setOnClickListener(btnOnClick);
		
		m_btFastDetectCar = (Button)findViewById(R.id.fast_detect_car_bt_fast_detect);
		m_btFastDetectCar.setOnClickListener(btnOnClick);
		
		m_cbShowAll = (CheckBox)findViewById(R.id.fast_detect_car_cb_show_all_pid);
		m_cbShowAll.setOnCheckedChangeListener(cbOnClick);
		
		m_rlProgressBar = (RelativeLayout)findViewById(R.id.fast_detect_car_rl_progress_bar);
		
		m_lvPid = (ListView)findViewById(R.id.fast_detect_car_listview_pid);
		
		m_adapterPidList = new MyPidListAdapter(this, m_pidListData);
		m_lvPid.setAdapter(m_adapterPidList);
		
		m_lvPid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	public void initData() {
		
		refreshPidList();
		
		// The checkbox listener is already attached, so if this changes the checked state,
		// cbOnClick stores the same value back and refreshes the list a second time.
		m_cbShowAll.setChecked( EnvCenter.m_driverAssiterSetting.isFastDetectionShowAll() );
		registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
	}
	
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			System.out.println( "action = " + action );
			
			if ( CarInfoDefine.ACTION_CAR_FAST_DETECTION_BEGIN.equals(action) ) 
			{
				m_rlProgressBar.setVisibility( View.VISIBLE );
			}
			else if ( CarInfoDefine.ACTION_CAR_FAST_DETECTION_END.equals(action) ) 
			{
				refreshPidList();
				
				m_rlProgressBar.setVisibility( View.GONE );
			}
			else if( BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action) )
			{
				clearUi();
			}
		}
	};
	
	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_FAST_DETECTION_BEGIN);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_FAST_DETECTION_END);
		intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
		
		return intentFilter;
	}
	
	public void refreshPidList(){
		// showPid() is called on CarInfo before m_pidListData is copied. The adapter holds the
		// copy, so the shown rows change only at the next refresh.
		EnvCenter.m_carInfo.showPid();
		List<PID> pidData = new ArrayList<PID>();
		pidData.addAll( EnvCenter.m_carInfo.m_pidListData );
		m_adapterPidList.setListData(pidData);
	}
	
	CompoundButton.OnCheckedChangeListener cbOnClick = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == m_cbShowAll) {
				// The setting is saved before refreshPidList() runs.
				EnvCenter.m_driverAssiterSetting.setFastDetectionShowAll(isChecked);
				refreshPidList();
			}
		}
	};
	
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				// Back reports PAGE_ID_OTHER here, whereas the fault-code page reports the
				// car-info page.
				setToMcuPageId(CarInfoDefine.PAGE_ID_OTHER);
				finish();
			} else if( m_btFastDetectCar == v ) {
				// Only sends the request. The overlay and the list change when the begin and end
				// broadcasts arrive.
				EnvCenter.m_carInfo.setToMcuFastDetection();
			}
		}
	};
	
	private final void clearUi() {
		// Empties CarInfo's shared list, hands the adapter an empty copy and hides the overlay in
		// case detection was still running.
		EnvCenter.m_carInfo.m_pidListData.clear();
		List<PID> pidData = new ArrayList<PID>();
		pidData.addAll(EnvCenter.m_carInfo.m_pidListData);
		m_rlProgressBar.setVisibility( View.GONE );
		m_adapterPidList.setListData(pidData);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so nothing is consumed. The back key also reports the page
		// and finishes.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			setToMcuPageId(CarInfoDefine.PAGE_ID_OTHER);
			finish();
		}
		
		return false;
	}
	
	private void setToMcuPageId( byte pageId )
	{
		EnvCenter.m_carInfo.setToMcuAppPage(pageId);
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		deInitData();
	}
	
	/**
	 * Tolerates a receiver that was never registered, such as when onCreate failed before
	 * initData(). Any other IllegalArgumentException is rethrown.
	 */
	public void deInitData(){
        try {
            unregisterReceiver(m_uiUpdateReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception.  This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
		
	}
}
