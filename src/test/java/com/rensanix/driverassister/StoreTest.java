/*
 * Checks that the refit tab, tab index 2, and the store pages it opens send each of their buttons
 * out as an ACTION_VIEW intent to an http or https address. The store helper clicks a refit-tab
 * button, follows the store activity it should start, then clicks each listed button in turn and
 * inspects the next intent the store started. The second test checks the ways into and out of that
 * tab: the Home button, and the broadcast that moves to tab 1.
 */
package com.rensanix.driverassister;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The refit region: its tab, reached from Home too, the store pages and their web links.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	DriverAssisterMainActivity m_main;
	FragmentTabHost m_tabs;

	@Before
	public void setUp()
	{
		m_main = AppHost.start();
		m_tabs = m_main.findViewById(android.R.id.tabhost);
	}

	@After
	public void tearDown()
	{
		AppHost.stop();
	}

	/**
	 * The link itself is the failure message, so a wrong address shows in the report; a null
	 * intent or a missing data string fails with a NullPointerException instead of an assertion.
	 */
	static void assertWebLink(Intent intent)
	{
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString(), intent.getDataString().startsWith("http"));
	}

	/** Opens the store from the refit tab and checks each of its buttons. */
	void store(int refitButton, Class<? extends Activity> cls, int... buttons)
	{
		// The button is looked up in the main activity, so the refit tab must already be showing.
		SettingsTest.click(m_main, refitButton);
		Activity store = AppHost.follow(m_main, cls);
		for (int id : buttons) {
			SettingsTest.click(store, id);
			// getNextStartedActivity removes the intent from the queue, so each click is checked
			// against its own intent, and a button that starts nothing yields null.
			assertWebLink(shadowOf(store).getNextStartedActivity());
		}
	}

	@Test
	public void refitTabAndStorePagesOpenTheirLinks()
	{
		// Tab 2 is the refit tab; the idle lets its content be attached before the buttons are
		// clicked.
		m_tabs.setCurrentTab(2);
		AppHost.idle(Duration.ofMillis(10));
		// store_bt_hud and store_bt_kdlk link out straight from the tab, while the other store
		// buttons first open a store page.
		SettingsTest.click(m_main, R.id.store_bt_hud);
		assertWebLink(shadowOf(m_main).getNextStartedActivity());
		SettingsTest.click(m_main, R.id.store_bt_kdlk);
		assertWebLink(shadowOf(m_main).getNextStartedActivity());
		store(R.id.store_bt_klz, StoreKluzeMallActivity.class, R.id.store_kluze_mall_bt_xqs, R.id.store_kluze_mall_bt_kst, R.id.store_kluze_mall_bt_yag);
		store(R.id.store_bt_wrb, StoreMrbActivity.class, R.id.store_mrb_mall_bt_cpd, R.id.store_mrb_mall_bt_wf);
		store(R.id.store_bt_yl, StoreYlActivity.class, R.id.store_yl_mall_bt_kst, R.id.store_yl_mall_bt_bnds);
		store(R.id.store_bt_akw, StoreAkwActivity.class, R.id.store_akw_mall_bt_bp, R.id.store_akw_mall_bt_kst);
		store(R.id.store_bt_akl, StoreAklActivity.class, R.id.store_akl_mall_bt_jj, R.id.store_akl_mall_bt_bnds);
		store(R.id.store_bt_xjw, StoreXjwActivity.class, R.id.store_xjw_mall_bt_gt, R.id.store_xjw_mall_bt_jy);
	}

	@Test
	public void homeRefitButtonShowsRefitTab()
	{
		SettingsTest.click(m_main, R.id.home_bt_scroll_refix_region_meter);
		AppHost.idle(Duration.ofMillis(10));
		assertEquals(2, m_tabs.getCurrentTab());
		assertNotNull(m_main.findViewById(R.id.store_bt_klz));

		// The broadcast goes through the application context, yet it must still move the main
		// screen's tabs to index 1.
		AppHost.app().sendBroadcast(new Intent(EnvCenter.ACTION_CLICK_HOME_CAR_ALL_INFO));
		AppHost.idle(Duration.ofMillis(10));
		assertEquals(1, m_tabs.getCurrentTab());
	}
}
