/*
 * Starts the app through AppHost and checks the main activity's first screen: the tab host with
 * its three tabs, the not-connected text, the car-condition tab with no data, and Home's mute
 * icon, which is tied to the shared DriverAssisterSetting.
 */
package com.rensanix.driverassister;

import android.support.v4.app.FragmentTabHost;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start to the main screen with its three tabs, and Home's mute icon.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	DriverAssisterMainActivity m_main;

	@Before
	public void setUp()
	{
		m_main = AppHost.start();
	}

	@After
	public void tearDown()
	{
		AppHost.stop();
	}

	/**
	 * Identifies an image by the drawable resource that Robolectric's shadow recorded when the
	 * drawable was made, so it can be compared with R.drawable ids.
	 */
	static int imageOf(ImageView view)
	{
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsHomeNotConnected()
	{
		FragmentTabHost tabHost = m_main.findViewById(android.R.id.tabhost);
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		assertEquals("未连接", ((TextView) m_main.findViewById(R.id.home_text_connect_status)).getText().toString());
		assertNotNull(DriverAssisterApplication.getInstance().m_threeBtCtrl);
	}

	@Test
	public void carConditionTabShowsNoReadings()
	{
		FragmentTabHost tabHost = m_main.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(1);
		// Switching tabs attaches the fragment through the main looper, so the looper must run
		// before the tab's views can be found.
		AppHost.idle(java.time.Duration.ofMillis(10));
		TextView power = m_main.findViewById(R.id.car_info_text_power_supply_system);
		assertEquals("--|--", power.getText().toString());
		assertEquals(R.drawable.car_info_uncheck, imageOf((ImageView) m_main.findViewById(R.id.car_info_image_state)));
	}

	@Test
	public void muteIconTogglesSettingAndImage()
	{
		ImageView mute = m_main.findViewById(R.id.home_image_mute);
		assertFalse(EnvCenter.m_driverAssiterSetting.isDriverAssisterMute());
		assertEquals(R.drawable.home_mute_u, imageOf(mute));
		// Each click flips the setting and the icon together; the second click checks the way
		// back.
		mute.performClick();
		assertTrue(EnvCenter.m_driverAssiterSetting.isDriverAssisterMute());
		assertEquals(R.drawable.home_mute_d, imageOf(mute));
		mute.performClick();
		assertFalse(EnvCenter.m_driverAssiterSetting.isDriverAssisterMute());
		assertEquals(R.drawable.home_mute_u, imageOf(mute));
	}
}
