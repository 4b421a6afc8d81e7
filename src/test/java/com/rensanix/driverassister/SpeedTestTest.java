/*
 * Drives the 0-100 km/h test screen end to end against a paired ToureBox. setUp starts the app,
 * connects to the box, opens the test page from Home, presses start and waits until the box has
 * received the speed-test command with argument 0. Every test therefore begins with a run armed on
 * the progress page. Each test then plays the car's side through m_box and checks the result page,
 * the commands the box got back, EnvCenter's car state and the sounds played.
 */
package com.rensanix.driverassister;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import com.rensanix.driverassister.stubs.ToureBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The 0-100 km/h test with the box stand-in's car.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SpeedTestTest
{
	ToureBox m_box;
	OneHundredKiloMeterTestActivity m_test;
	oneHundredKiloMeterTestProgressActivity m_progress;

	@Before
	public void setUp()
	{
		// This must come before the app opens its socket, because ShadowToureDevice routes a
		// socket to the box only while ToureBox.current is set.
		m_box = ToureBox.install(true);
		DriverAssisterMainActivity main = AppHost.start();
		AppHost.connect(main);
		main.findViewById(R.id.home_bt_scroll_one_hundred_test).performClick();
		m_test = AppHost.follow(main, OneHundredKiloMeterTestActivity.class);
		m_test.findViewById(R.id.one_hundred_test_bt_start_test).performClick();
		m_progress = AppHost.follow(m_test, oneHundredKiloMeterTestProgressActivity.class);
		// Argument 0 is the start flag: the box treats 0 as start and anything else as stop, and
		// accelerate does nothing on a box that was not started.
		AppHost.waitFor("start command", () -> m_box.receivedArgs(ToureBox.CMD_SPEED_TEST).equals(Arrays.asList(0)));
	}

	@After
	public void tearDown()
	{
		AppHost.stop();
	}

	/**
	 * Fails with a ClassCastException, or a NullPointerException when the id is not found, if the
	 * view is not a TextView.
	 */
	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aRunEndsByItselfAtHundredWithItsTimes()
	{
		// Right after start, with no speed from the box yet, the tip sound has played but the
		// begin sound has not.
		assertTrue(AppHost.played().contains("car_run_test_tip"));
		assertFalse(AppHost.played().contains("car_run_test_begin"));

		// At 4 m/s² each mark is reached at v / 3.6 / 4 s: 40 km/h at 2778 ms, 60 at 4167, 80 at
		// 5556 and 100 at 6944, which the page is expected to show as seconds to two places.
		m_box.accelerate(4.0);
		AppHost.waitFor("end of the run", () -> m_progress.isFinishing());
		assertEquals("2.78 秒", text(m_test, R.id.one_hundred_test_text_40));
		assertEquals("4.17 秒", text(m_test, R.id.one_hundred_test_text_60));
		assertEquals("5.56 秒", text(m_test, R.id.one_hundred_test_text_80));
		assertEquals("6.94 秒", text(m_test, R.id.one_hundred_test_text_100));
		// The 1 is the stop command the app sends itself once 100 km/h is passed; the box only
		// ends a run by itself when it fails.
		assertEquals(Arrays.asList(0, 1), m_box.receivedArgs(ToureBox.CMD_SPEED_TEST));
		assertEquals(0, EnvCenter.m_carInfo.m_nSpeedTestStatus);
		assertTrue(AppHost.played().contains("car_run_test_begin"));
		assertTrue(AppHost.played().contains("car_run_test_end"));
		// A finished run locks start until reset is pressed.
		assertFalse(m_test.findViewById(R.id.one_hundred_test_bt_start_test).isEnabled());
		assertTrue(m_test.findViewById(R.id.one_hundred_test_bt_reset).isEnabled());
	}

	/**
	 * Stop on the progress page must send the stop argument 1, close the page and reset the
	 * status, with no speed ever sent.
	 */
	@Test
	public void cancelStopsTheTest()
	{
		m_progress.findViewById(R.id.one_hundred_test_process_bt_stop_test).performClick();
		AppHost.waitFor("stop command", () -> m_box.receivedArgs(ToureBox.CMD_SPEED_TEST).equals(Arrays.asList(0, 1)));
		assertTrue(m_progress.isFinishing());
		assertEquals(0, EnvCenter.m_carInfo.m_nSpeedTestStatus);
	}

	@Test
	public void aPageDestroyedDuringARunStopsItsTimer() throws InterruptedException
	{
		// the car pulls away (the box's first sample), then the page goes, as on a rotation
		m_box.send(ToureBox.MSG_SPEED_TEST_SPEED, 3);
		// Waiting for the begin sound makes sure the page has taken the sample and is timing
		// before it is destroyed.
		AppHost.waitFor("timing", () -> AppHost.played().contains("car_run_test_begin"));
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(m_progress);
		AppHost.idle(Duration.ofMillis(10));
		Thread.sleep(300);
		// Reads the page's private field named handler by reflection, so renaming that field
		// breaks this test; message id 1 must no longer be queued on it.
		Handler ticks = ReflectionHelpers.getField(m_progress, "handler");
		assertFalse(ticks.hasMessages(1));
	}

	@Test
	public void aFailedRunEnablesResetWhichClearsTheTimes()
	{
		// 0.8 m/s² passes 80 km/h after 27.8 s but not 100 km/h within the box's 30 s
		m_box.accelerate(0.8);
		// With the 100 km/h mark missed, the box ends the run with MSG_SPEED_TEST_FAIL, and the
		// progress page is expected to close on that message.
		AppHost.waitFor("fail", () -> m_progress.isFinishing());
		assertTrue(AppHost.played().contains("car_run_test_end"));
		// 22.22 m/s / 0.8 = 27.78 s is under the 30 s limit, so the 80 mark is reported; 100 km/h
		// would need 34.72 s, so that field keeps the empty "--|--".
		assertEquals("27.78 秒", text(m_test, R.id.one_hundred_test_text_80));
		assertEquals("--|--", text(m_test, R.id.one_hundred_test_text_100));
		assertFalse(m_test.findViewById(R.id.one_hundred_test_bt_start_test).isEnabled());
		assertTrue(m_test.findViewById(R.id.one_hundred_test_bt_reset).isEnabled());

		// Reset must clear every shown time and the stored 80 km/h time, and swap the enabled
		// buttons back.
		m_test.findViewById(R.id.one_hundred_test_bt_reset).performClick();
		assertEquals("--|--", text(m_test, R.id.one_hundred_test_text_40));
		assertEquals("--|--", text(m_test, R.id.one_hundred_test_text_80));
		assertEquals(0, EnvCenter.m_carInfo.m_nSpeed80TestTime);
		assertTrue(m_test.findViewById(R.id.one_hundred_test_bt_start_test).isEnabled());
		assertFalse(m_test.findViewById(R.id.one_hundred_test_bt_reset).isEnabled());
	}
}
