/*
 * Keeps the process-wide application instance that other classes reach through getInstance. It
 * creates and tears down the classic Bluetooth controller. It also tracks every opened Activity so
 * teardown can finish them all.
 */
package com.rensanix.driverassister;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用类：保存全局实例，管理蓝牙控制和已打开的界面
 */
public class DriverAssisterApplication extends Application
{
	/**
	 * Set only in onCreate, so getInstance returns null before the application has been created.
	 */
	public static DriverAssisterApplication m_driverAssisterApplication = null;
	
	//图雷BOX使用经典蓝牙，不支持BLE
	public boolean m_bSurpportBLE = false;
	public ThreeBtCtrl m_bleBtCtrl = null;
	public ThreeBtCtrl m_threeBtCtrl = null;
	
	private List<Activity> m_activityList = new ArrayList<Activity>();
	
	public static DriverAssisterApplication getInstance()
	{
		return m_driverAssisterApplication;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		m_driverAssisterApplication = this;
	}
	
	public void addActivity(Activity activity)
	{
		m_activityList.add(activity);
	}
	
	public void initDriverAssisterApplication()
	{
		// Callers must run this before sending any command; until then setToMcu sees a null
		// controller and drops data.
		m_threeBtCtrl = new ThreeBtCtrl(this);
		m_threeBtCtrl.initThreeBt();
	}
	
	public void deInitDriverAssisterApplication()
	{
		if (m_threeBtCtrl != null)
		{
			m_threeBtCtrl.deInitThreeBt();
			m_threeBtCtrl = null;
		}
		// Every Activity ever registered is finished here, since activities are added but never
		// removed from the list individually.
		for (Activity activity : m_activityList)
		{
			if (!activity.isFinishing())
				activity.finish();
		}
		m_activityList.clear();
	}
}
