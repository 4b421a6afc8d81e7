/*
 * Shows the fault-code count and the fault-code list held by the shared EnvCenter.m_carInfo, and
 * lets the user ask the MCU to clear them. onCreate builds the widgets, fills them from CarInfo,
 * registers a receiver and then reports this page id to the MCU. The receiver redraws on each
 * error-count broadcast and blanks the page on a Bluetooth GATT disconnect. Leaving by the back
 * button or back key reports the car-info page id before finishing, and onDestroy unregisters the
 * receiver.
 */
package com.rensanix.driverassister;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanix.driverassister.util.MyObdListAdapter;
import com.rensanix.driverassister.btthree.BluetoothChatService;

import java.util.ArrayList;
import java.util.List;

public class ErrorQueryActivity extends MyCommonActivity {

	private static final String TAG = ErrorQueryActivity.class.getSimpleName();
	
	Button m_btBack;
	Button m_btClearErrorCode;
	TextView m_tvErrorNum;
	ListView m_lvObd;
	
	Context m_context;
	
	/**
	 * Given to the adapter at construction. Later updates go through setListData with fresh copies
	 * instead.
	 */
	List<String> m_obdListData = new ArrayList<String>();
	MyObdListAdapter m_adapterObdList;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_error_query);
		
		initPageWidget();
		
		initData();
		
		setToMcuPageId(CarInfoDefine.PAGE_ID_ERROR_CODE);//通知Mcu当前页面
	}
	
	//初始化控件注册监听器
	private void initPageWidget() {
		m_btBack = (Button)findViewById(R.id.error_query_bt_back);
		m_btBack.setOnClickListener(btnOnClick);
		
		m_btClearErrorCode = (Button)findViewById(R.id.error_query_bt_clear_error);
		m_btClearErrorCode.setOnClickListener(btnOnClick);
		
		m_tvErrorNum = (TextView)findViewById(R.id.error_query_text_erro_num);
		
		m_lvObd = (ListView)findViewById(R.id.error_query_listview_obd);
		
		m_adapterObdList = new MyObdListAdapter(this, m_obdListData);
		m_lvObd.setAdapter(m_adapterObdList);
		
		m_lvObd.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	//初始化控件
	public void initData()
	{
		m_context = this;
		
		// DEFAULT_NORMAL means the count is unknown, shown as "--|--". A known count above zero
		// gets CAR_INFO_ABNORMAL_COLOR; for example 3 is highlighted, while 0 gets
		// CAR_INFO_NORMAL_COLOR.
		if( EnvCenter.m_carInfo.m_nMonitorErrorNum != CarInfoDefine.DEFAULT_NORMAL )
		{
			m_tvErrorNum.setText( String.valueOf(EnvCenter.m_carInfo.m_nMonitorErrorNum));
			if( EnvCenter.m_carInfo.m_nMonitorErrorNum > 0 )
				m_tvErrorNum.setTextColor( EnvCenter.CAR_INFO_ABNORMAL_COLOR );
			else
				m_tvErrorNum.setTextColor( EnvCenter.CAR_INFO_NORMAL_COLOR );
		}
		else
		{
			m_tvErrorNum.setText( "--|--" );
			m_tvErrorNum.setTextColor( EnvCenter.CAR_INFO_NORMAL_COLOR );
		}
		
		// The adapter gets a copy, so later changes to CarInfo's list show only when this runs
		// again or an error-count broadcast arrives.
		List<String> obdData = new ArrayList<String>();
		obdData.addAll( EnvCenter.m_carInfo.m_obdListData );
		m_adapterObdList.setListData(obdData);
		
		// Registered here and unregistered in onDestroy. RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
	}
	
	//控件按键监听
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				setToMcuPageId(CarInfoDefine.PAGE_ID_CAR_INFO);
				finish();
			} else if (v == m_btClearErrorCode) {
				// Only the positive answer sends the clear request to the MCU; the negative one
				// just closes the dialog, and the page itself is not changed here.
				new AlertDialog.Builder(m_context).setTitle("提示").setMessage("确认删除故障码，删除后不可恢复。建议修车师傅执行该操作！").
						setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EnvCenter.m_carInfo.setToMcuClearDischargeFaultInfo();
					}
				}).
						setNegativeButton("否", null).show();
			}
		}
	};
	
	//APP UI自动刷新
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			System.out.println( "action = " + action );
			
			if( CarInfoDefine.ACTION_CAR_ERROR_NUM.equals(action) ) 
			{
				// The extra must be a decimal integer string. parseInt throws
				// NumberFormatException for anything else, including a null extra.
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				
				m_tvErrorNum.setText(ret);
				int t = Integer.parseInt(ret);
				if( t > 0 )
					m_tvErrorNum.setTextColor( EnvCenter.CAR_INFO_ABNORMAL_COLOR );
				else
					m_tvErrorNum.setTextColor( EnvCenter.CAR_INFO_NORMAL_COLOR );
				
				// The list is copied again from CarInfo each time a count arrives, so the rows
				// follow the count.
				List<String> obdData = new ArrayList<String>();
				obdData.addAll( EnvCenter.m_carInfo.m_obdListData );
				m_adapterObdList.setListData(obdData);
			}
			
			// A separate if, not else-if, so each broadcast is checked against both actions.
			if( BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action) ) 
			{
				clearUi();
			}
		}
	};
	
	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_ERROR_NUM);
		intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
		
		return intentFilter;
	}
	
	private final void clearUi() {
		m_tvErrorNum.setText( "--|--" );
		m_tvErrorNum.setTextColor( EnvCenter.CAR_INFO_NORMAL_COLOR );
		
		// Clears CarInfo's shared list itself, not a copy, so any other page reading m_obdListData
		// also sees it empty. The adapter is then given that same list object.
		EnvCenter.m_carInfo.m_obdListData.clear();
		m_adapterObdList.setListData(EnvCenter.m_carInfo.m_obdListData);

	}
	
	//控制后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so the event is never consumed. Only the back key also
		// reports the car-info page and finishes.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			setToMcuPageId(CarInfoDefine.PAGE_ID_CAR_INFO);
			finish();
		}
		
		return false;
	}
	
	private void setToMcuPageId( byte pageId )
	{
		EnvCenter.m_carInfo.setToMcuAppPage(pageId);
	}
	
	//销毁时注销广播接收器
	@Override
    public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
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
