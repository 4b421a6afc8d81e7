/*
 * Runs the app against a ToureBox stub, installed before the app starts, that plays the car's box
 * and sends live data once Home connects. Tests set the stub's speed, rpm, doors, gear and
 * obstacles, wait through AppHost.waitFor until CarInfo has taken the change, then check the smart
 * meter, the radar page that reverse gear opens, and the door warning. AppHost.played lists every
 * clip since start, so later checks see earlier clips too.
 */
package com.rensanix.driverassister;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rensanix.driverassister.stubs.ToureBox;
import com.rensanix.driverassister.util.MyScrollLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The smart meter with the box's live data, the reversing radar, a door
 * warning, and TestActivity's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartMeterTest
{
	ToureBox m_box;
	DriverAssisterMainActivity m_main;

	@Before
	public void setUp()
	{
		m_box = ToureBox.install(true);
		m_main = AppHost.start();
	}

	@After
	public void tearDown()
	{
		AppHost.stop();
	}

	/**
	 * Connects with Home's button and waits for the box's whole car-body state (gear comes last).
	 */
	void connect()
	{
		AppHost.connect(m_main);
		// Until gear matches, earlier fields such as speed or doors may not be set yet, so tests
		// read nothing before this returns.
		AppHost.waitFor("car body", () -> EnvCenter.m_carInfo.m_nCarGear == m_box.gear);
	}

	static String text(android.app.Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void touch(View v, int action, long down, long at, float x)
	{
		// y is fixed at 100 and the event time is down plus at, so calls sharing one down time
		// with rising offsets form one gesture; each event is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(down, down + at, action, x, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void smartMeterShowsLiveDataSwipesAndItsMenuExitsMutesMirrors()
	{
		// 车速校正 6%: the box's 72 km/h shows as 76
		m_main.findViewById(R.id.home_bt_scroll_set).performClick();
		SettingActivity set = AppHost.follow(m_main, SettingActivity.class);
		// With a 6 adjust, 72 × 1.06 = 76.32 shows as 76 and later 95 × 1.06 = 100.7 shows as 100,
		// so the fraction is dropped rather than rounded.
		SettingsTest.drag(set.findViewById(R.id.setting_seekbar_speed_rate), 6);
		SettingsTest.click(set, R.id.setting_bt_back);
		m_box.speed = 72;
		m_box.rpm = 2500;
		m_box.doors = 1 << ToureBox.DOOR_LF;
		connect();
		m_main.findViewById(R.id.home_bt_scroll_smart_meter).performClick();
		SmartMeterActivity meter = AppHost.follow(m_main, SmartMeterActivity.class);
		assertEquals("76", text(meter, R.id.smart_first_text_speed));
		assertEquals("2500r", text(meter, R.id.smart_meter_sec_text_turn_speed));
		assertEquals(View.VISIBLE, meter.findViewById(R.id.smart_meter_third_image_lf_door).getVisibility());
		m_box.setSpeed(95);
		// Waiting on the second page's speed text and then reading the first page's shows that
		// both pages follow one update.
		AppHost.waitFor("live speed", () -> "100".equals(text(meter, R.id.smart_meter_sec_text_car_speed)));
		assertEquals("100", text(meter, R.id.smart_first_text_speed));

		MyScrollLayout scroll = meter.findViewById(R.id.smart_meter_page_sroll);
		ViewGroup dots = meter.findViewById(R.id.smart_meter_fast_go_page);
		long t = SystemClock.uptimeMillis();
		// A 200-pixel leftward swipe within 50 ms moves one page: scrollX becomes one page width,
		// and that page's dot is the disabled one.
		touch(scroll, MotionEvent.ACTION_DOWN, t, 0, 250);
		touch(scroll, MotionEvent.ACTION_MOVE, t, 20, 150);
		touch(scroll, MotionEvent.ACTION_MOVE, t, 40, 50);
		touch(scroll, MotionEvent.ACTION_UP, t, 50, 50);
		AppHost.idle(Duration.ofMillis(500));
		assertEquals(scroll.getWidth(), scroll.getScrollX());
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());

		View menu = meter.findViewById(R.id.smart_meter_menu);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		// A tap with no movement, 1000 ms after the swipe began, opens the menu instead of turning
		// a page.
		touch(scroll, MotionEvent.ACTION_DOWN, t + 1000, 0, 100);
		touch(scroll, MotionEvent.ACTION_UP, t + 1000, 50, 100);
		assertEquals(View.VISIBLE, menu.getVisibility());
		Button mute = meter.findViewById(R.id.smart_meter_second_btn_mute);
		mute.performClick();
		assertTrue(EnvCenter.m_driverAssiterSetting.isDriverAssisterMute());
		assertEquals(meter.getString(R.string.text_home_mute_no), mute.getText().toString());
		meter.findViewById(R.id.smart_meter_second_btn_projection).performClick();
		assertTrue(EnvCenter.m_driverAssiterSetting.isSmartMeterProjectionMode());
		meter.findViewById(R.id.smart_meter_second_btn_exit).performClick();
		// Exit finishes the page within 600 ms; the count must then stay still for another second,
		// so nothing keeps counting on a finished page.
		AppHost.idle(Duration.ofMillis(600));
		assertTrue(meter.isFinishing());
		int count = meter.m_nEnterSmartMeterCount;
		AppHost.idle(Duration.ofMillis(1000));
		assertEquals(count, meter.m_nEnterSmartMeterCount);
	}

	@Test
	public void reverseOpensRadarWithDistancesAndLeavingReverseClosesIt()
	{
		connect();
		int none = ToureBox.RADAR_NONE;
		// Only the rear tip shows, with 60 as its nearest reading, so the second array holds the
		// rear; the all-RADAR_NONE first array leaves the front tip hidden.
		m_box.setObstacles(new int[] { none, none, none, none }, new int[] { none, 60, 90, none });
		m_box.setGear(ToureBox.GEAR_R);
		AppHost.waitFor("reverse", () -> EnvCenter.m_carInfo.m_bIsBackCar);
		RadarActivity radar = AppHost.follow(m_main, RadarActivity.class);
		TextView rear = radar.findViewById(R.id.smart_third_text_back_distance_tip);
		assertEquals(radar.getString(R.string.text_distance_tip_rear) + " 60 cm", rear.getText().toString());
		assertEquals(View.INVISIBLE, radar.findViewById(R.id.smart_third_text_distance_tip).getVisibility());
		assertEquals(View.VISIBLE, radar.findViewById(R.id.smart_meter_third_image_rd_r_2_3).getVisibility());
		assertEquals(View.VISIBLE, radar.findViewById(R.id.smart_meter_third_image_rd_r_3_4).getVisibility());
		assertEquals(View.INVISIBLE, radar.findViewById(R.id.smart_meter_third_image_rd_r_2_2).getVisibility());
		AppHost.idle(Duration.ofMillis(700));
		// The nearest distance, 60, is spoken within 700 ms as leave_car_rear, n60, centimeter.
		assertEquals(Arrays.asList("leave_car_rear", "n60", "centimeter"), AppHost.played());

		m_box.setGear(ToureBox.GEAR_D);
		AppHost.waitFor("out of reverse", () -> !EnvCenter.m_carInfo.m_bIsBackCar);
		// The page closes only after a delay once reverse ends, so 1600 ms pass before the check,
		// and its count must then stay fixed.
		AppHost.idle(Duration.ofMillis(1600));
		assertTrue(radar.isFinishing());
		int count = radar.m_nEnterSmartMeterCount;
		AppHost.idle(Duration.ofMillis(1000));
		assertEquals(count, radar.m_nEnterSmartMeterCount);

		m_box.setGear(ToureBox.GEAR_R);
		AppHost.waitFor("reverse again", () -> EnvCenter.m_carInfo.m_bIsBackCar);
		radar = AppHost.follow(m_main, RadarActivity.class);
		// Reversing again opens a new radar page that is live, not the finished one.
		assertFalse(radar.isFinishing());
		assertEquals(View.VISIBLE, radar.findViewById(R.id.radar_main_page).getVisibility());
	}

	@Test
	public void doorOpeningPlaysItsWarningAndNothingWhenMuted()
	{
		connect();
		m_box.setDoor(ToureBox.DOOR_LF, true);
		AppHost.waitFor("lf_open", () -> AppHost.played().contains("lf_open"));
		m_box.setDoor(ToureBox.DOOR_LF, false);
		AppHost.waitFor("closed", () -> EnvCenter.m_carInfo.m_eCarDoorLF == CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE);
		// The door must still change state while muted, so the final check shows only the clip was
		// held back.
		m_main.findViewById(R.id.home_image_mute).performClick();
		m_box.setDoor(ToureBox.DOOR_LF, true);
		AppHost.waitFor("open", () -> EnvCenter.m_carInfo.m_eCarDoorLF == CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN);
		AppHost.idle(Duration.ofMillis(300));
		assertEquals(Arrays.asList("lf_open"), AppHost.played());
	}

	@Test
	public void testActivityShowsTheSecondPage()
	{
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Built directly rather than followed from Home, TestActivity shows the second page's
		// placeholder speed text.
		assertEquals("--|--", text(test, R.id.smart_meter_sec_text_car_speed));
		assertNotNull(test.findViewById(R.id.smart_meter_sec_text_time_min_l));
	}
}
