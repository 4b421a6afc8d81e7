/*
 * Shows the box's hardware and software versions and the app's version name. It fills them from
 * EnvCenter.m_carInfo and keeps the box fields current from broadcasts. initData and deInitData,
 * guarded by m_bDataInit, tie receiver registration to onResume and onPause. onCreate also calls
 * initData, and the flag stops the following onResume from registering a second time.
 */
package com.rensanix.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 说明：显示图雷Box和APP的版本信息，并接收图雷Box的版本更新
 * 
 */
public class TlVersionActivity extends MyCommonActivity {

	/*
	 * 控件的定义
	 */

	Button m_btBack;

	TextView m_tvTlBoxHardwareVersion;
	TextView m_tvTlBoxSoftwareVersion;
	TextView m_tvTlAppVersion;

	// 数据是否初始化，标志工作，防止重复启动注册
	boolean m_bDataInit = false;

	/*
	 * 初始化函数
	 * 
	 * 初始化图雷Box和APP的版本
	 * 
	 * 绑定点击事件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tl_version);
		m_btBack = (Button) findViewById(R.id.tl_version_bt_back);
		m_btBack.setOnClickListener(btnOnClick);

		m_tvTlBoxSoftwareVersion = (TextView) findViewById(R.id.tl_version_text_tl_box_software_version);
		m_tvTlBoxHardwareVersion = (TextView) findViewById(R.id.tl_version_text_tl_box_hardware_version);
		m_tvTlAppVersion = (TextView) findViewById(R.id.tl_version_text_tl_app_software_version);

		initData();
	}

	/*
	 * 按键监听函数
	 * 
	 * 关闭Activity按钮的按下事件
	 * 
	 * @param keyCode 返回键的值
	 * 
	 * @param event 事件值
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	/*
	 * 按键监听事件
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				finish();
			}
		}
	};

	/*
	 * 更新界面
	 * 
	 * 获取图雷Box和APP的软硬的版本并进行赋值
	 */
	public void upDateUI() {
		// 取得图雷BOX的软件版本
		m_tvTlBoxSoftwareVersion.setText(EnvCenter.m_carInfo.m_strBoxSoftwareVersion);
		// 取得图雷BOX的硬件版本
		m_tvTlBoxHardwareVersion.setText(EnvCenter.m_carInfo.m_strBoxHardwareVersion);
		// 取得APP版本
		PackageManager pm = getPackageManager();
		// The fallback is shown only when the package lookup throws. The label adds the prefix
		// "APP V", so a versionName of 1.2 shows as APP V1.2.
		String version = "V1.0";
		try {
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		m_tvTlAppVersion.setText("APP V" + version);
	}

	/*
	 * 重启函数
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/*
	 * 暂停函数
	 * 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		deInitData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		if (!m_bDataInit) {
			// The flag is set before registering, so the onResume call right after onCreate does
			// nothing. After a pause, each resume refreshes the fields from the shared car data
			// again.
			m_bDataInit = true;
			upDateUI();
			registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * 数据反初始化
	 */
	private void deInitData() {
		if (m_bDataInit) {
			m_bDataInit = false;
			// The flag is cleared first. A not-registered error is swallowed; any other
			// IllegalArgumentException is rethrown.
			try {
				unregisterReceiver(m_uiUpdateReceiver);
			} catch (IllegalArgumentException e) {
				if (e.getMessage().contains("Receiver not registered")) {
					// Exception: Receiver not registered
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * 广播数据接收器句柄
	 */
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {

		/**
		 * 接受广播，判断是否是与OBD板的软硬件版本相关
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates arrive only while the activity is resumed, because onPause unregisters the
			// receiver. A missing extra sets null text, which TextView displays as empty.
			final String action = intent.getAction();
			System.out.println("action = " + action);
			// 根据内容更新相应的UI
			if (CarInfoDefine.ACTION_CAR_OBD_HARDWARE_VERSION
					.equals(action)) {
				String ret = intent
						.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvTlBoxHardwareVersion.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_OBD_SOFTWARE_VERSION
					.equals(action)) {
				String ret = intent
						.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvTlBoxSoftwareVersion.setText(ret);
			}
		}
	};

	/**
	 * 自定义的动作，用以使广播接收器启动
	 */
	private static IntentFilter makeUiUpdateIntentFilter() {
		// Only the two version actions match. Registration with RECEIVER_NOT_EXPORTED means only
		// this app's broadcasts reach the receiver.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(CarInfoDefine.ACTION_CAR_OBD_HARDWARE_VERSION);
		intentFilter
				.addAction(CarInfoDefine.ACTION_CAR_OBD_SOFTWARE_VERSION);
		return intentFilter;
	}
    

}
