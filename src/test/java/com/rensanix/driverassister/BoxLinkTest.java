/*
 * Each test installs a ToureBox, paired or not, and starts the app through AppHost. start(paired)
 * only presses connect and records every status broadcast, while connect() waits for the full
 * handshake. Tests then drive the box by cutting the link or changing its init state, or drive the
 * app through tabs, buttons and the back key. They check both the screens and the commands the box
 * recorded through receivedArgs. tearDown ends the app so its static state does not carry into the
 * next test.
 */
package com.rensanix.driverassister;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import com.rensanix.driverassister.stubs.ToureBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting to the box, the handshake, versions, VIN, page ids, the lost
 * link and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxLinkTest
{
	ToureBox m_box;
	DriverAssisterMainActivity m_main;
	/**
	 * Status texts in arrival order, counted only from just before the connect press.
	 */
	final List<String> m_status = new ArrayList<String>();

	@After
	public void tearDown()
	{
		AppHost.stop();
	}

	void start(boolean paired)
	{
		m_box = ToureBox.install(paired);
		m_main = AppHost.start();
		// Registered after the app started, so statuses from start-up are not in the list.
		AppHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				m_status.add(intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA));
			}
		}, new IntentFilter(EnvCenter.ACTION_BT_RESPONSE_STATUS));
		m_main.findViewById(R.id.home_bt_connect).performClick();
		// Runs the click's posted work; the link itself comes up later on its own thread.
		AppHost.idle(Duration.ofMillis(10));
	}

	void connect()
	{
		m_box = ToureBox.install(true);
		m_main = AppHost.start();
		AppHost.connect(m_main);
	}

	String text(int id)
	{
		return ((TextView) m_main.findViewById(id)).getText().toString();
	}

	@Test
	public void connectShowsStatusAndRepeatsInitUntilBoxIsDone() throws InterruptedException
	{
		start(true);
		// 0 keeps the box reporting init not done, so the app keeps repeating app-init-ok.
		m_box.mcuInit = 0;
		AppHost.waitFor("the link", () -> m_status.contains("开始服务"));
		// Exactly these two: nothing, not even a disconnected status, comes before the connecting
		// one.
		assertEquals(Arrays.asList("正在连接图雷", "开始服务"), m_status);
		assertEquals("开始服务", text(R.id.home_text_connect_status));
		assertEquals(EnvCenter.BT_CONNECTED, DriverAssisterApplication.getInstance().m_threeBtCtrl.m_nConnectStatus);

		// About three seconds of looper time should give at least three app-init-ok commands at
		// one a second.
		AppHost.idle(Duration.ofMillis(3100));
		AppHost.waitFor("three app-init-ok", () -> m_box.receivedArgs(ToureBox.CMD_APP_INIT_OK).size() >= 3);

		// the link drops and comes back before the box is done: still one app-init-ok a second
		m_box.cut();
		AppHost.waitFor("the lost link", () -> DriverAssisterApplication.getInstance().m_threeBtCtrl.m_nConnectStatus == EnvCenter.BT_DISCONNECT);
		m_status.clear();
		m_main.findViewById(R.id.home_bt_connect).performClick();
		AppHost.waitFor("the link again", () -> m_status.contains("开始服务"));
		int before = m_box.receivedArgs(ToureBox.CMD_APP_INIT_OK).size();
		AppHost.idle(Duration.ofMillis(3000));
		AppHost.waitFor("three more", () -> m_box.receivedArgs(ToureBox.CMD_APP_INIT_OK).size() >= before + 3);
		// Gives the box thread time to record any extra command, so the exact count below also
		// catches a second repeating sender left over from the first link.
		Thread.sleep(200);
		assertEquals(before + 3, m_box.receivedArgs(ToureBox.CMD_APP_INIT_OK).size());

		m_box.mcuInit = ToureBox.MCU_INIT_DONE;
		// The next app-init-ok exchange now reports done.
		AppHost.idle(Duration.ofMillis(1000));
		AppHost.waitFor("init done", () -> EnvCenter.m_carInfo.m_eMcuInit == CarInfoDefine.E_MCU_INIT.MCU_INIT_DONE);
		int sent = m_box.receivedArgs(ToureBox.CMD_APP_INIT_OK).size();
		AppHost.idle(Duration.ofMillis(3000));
		// No app-init-ok is sent in the three seconds after init is done.
		assertEquals(sent, m_box.receivedArgs(ToureBox.CMD_APP_INIT_OK).size());
	}

	@Test
	public void pagesSendTheirIdAndVersionPageShowsBoxAndAppVersions()
	{
		connect();
		FragmentTabHost tabHost = m_main.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(2);
		// Tabs 1 and 2 send page ids 1 and 4 in that order, and no other page id is sent.
		AppHost.waitFor("page ids", () -> m_box.receivedArgs(ToureBox.CMD_APP_PAGE).equals(Arrays.asList(1, 4)));

		// Built directly rather than through a click, since only the texts it fills in are
		// checked.
		TlVersionActivity version = Robolectric.buildActivity(TlVersionActivity.class).setup().get();
		assertEquals(m_box.softwareVersion, ((TextView) version.findViewById(R.id.tl_version_text_tl_box_software_version)).getText().toString());
		assertEquals(m_box.hardwareVersion, ((TextView) version.findViewById(R.id.tl_version_text_tl_box_hardware_version)).getText().toString());
		assertEquals("APP V1.0", ((TextView) version.findViewById(R.id.tl_version_text_tl_app_software_version)).getText().toString());
	}

	@Test
	public void carIdPageShowsVinAndProtocolUntilTheLinkIsCut()
	{
		connect();
		FragmentTabHost tabHost = m_main.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(1);
		AppHost.idle(Duration.ofMillis(10));
		m_main.findViewById(R.id.car_info_bt_car_id_system).performClick();
		CarIdSystemActivity carId = AppHost.follow(m_main, CarIdSystemActivity.class);
		TextView vin = carId.findViewById(R.id.car_id_system_text_vim);
		TextView protocol = carId.findViewById(R.id.car_id_system_text_obd_type);
		assertEquals(m_box.vin, vin.getText().toString());
		assertEquals("ISO 15765-4 CAN (11 bit, 500 kbaud)", protocol.getText().toString());

		m_box.cut();
		// Once the link is gone, the open page and CarInfo both fall back to the placeholder text.
		AppHost.waitFor("the lost link", () -> "--|--".equals(vin.getText().toString()));
		assertEquals("--|--", protocol.getText().toString());
		assertEquals("--|--", EnvCenter.m_carInfo.m_strVinCode);
		carId.finish();
		// Back on Home, the status row and the controller both show the link as down.
		tabHost.setCurrentTab(0);
		AppHost.idle(Duration.ofMillis(10));
		assertEquals("未连接", text(R.id.home_text_connect_status));
		assertEquals(EnvCenter.BT_DISCONNECT, DriverAssisterApplication.getInstance().m_threeBtCtrl.m_nConnectStatus);
	}

	@Test
	public void withNoPairedBoxAFinishedSearchShowsNotFound()
	{
		start(false);
		// With no paired box, connect starts a discovery instead of a link.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// A finished search with no box found changes the status row.
		AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		AppHost.idle(Duration.ofMillis(10));
		assertEquals("未找到图雷", text(R.id.home_text_connect_status));
	}

	@Test
	public void withOnlyOtherDevicesPairedConnectSearchesAndLinksTheFoundBox()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(phone).setName("phone");
		m_box = ToureBox.install(false);
		// Only an unrelated phone is bonded, so the app must search rather than pick a bonded
		// device.
		shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
		m_main = AppHost.start();
		m_main.findViewById(R.id.home_bt_connect).performClick();
		AppHost.idle(Duration.ofMillis(10));
		assertTrue(adapter.isDiscovering());

		// A found-device broadcast carrying the box's address is what makes the app link to it.
		AppHost.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(ToureBox.ADDRESS)));
		AppHost.waitFor("the link", () -> "开始服务".equals(text(R.id.home_text_connect_status)));
		assertTrue(m_box.isLinked());
	}

	@Test
	public void doubleBackSendsDisconnectToTheBoxThenExits()
	{
		connect();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		m_main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press only warns.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		m_main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press sends the box CMD_CONNECT_ECU with argument 1 before the app exits.
		AppHost.waitFor("the disconnect command", () -> m_box.receivedArgs(ToureBox.CMD_CONNECT_ECU).equals(Arrays.asList(1)));
		// The exit comes within a second of looper time and arrives here as AppHost's
		// SecurityException; no exception means the app did not exit.
		try {
			AppHost.idle(Duration.ofMillis(1000));
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals(AppHost.SYSTEM_EXIT, e.getMessage());
		}
		assertTrue(m_main.isFinishing());
	}
}
