/*
 * Opens the settings and voice-setting pages from Home and works their sliders, checkboxes and
 * buttons, checking that each control writes its static field in DriverAssisterSetting and updates
 * its label. The about pages are followed one by one, and a setting changed before AppHost.stop
 * must come back after the next start. Each test starts a fresh app and stops it afterwards, so
 * followed activities and played clips don't carry over.
 */
package com.rensanix.driverassister;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, voice settings, the about pages, settings kept over a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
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

	static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger put down and lifted where the bar shows the value. */
	static void drag(SeekBar bar, int value)
	{
		// The usable track is the width inside the paddings and x places the value on it
		// proportionally: 45 of 100 on a 300-pixel track lands 135 pixels past the left padding.
		int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = bar.getPaddingLeft() + width * value / (float) bar.getMax();
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point and time make a tap, which moves the thumb straight to x.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	SettingActivity openSettings()
	{
		click(m_main, R.id.home_bt_scroll_set);
		return AppHost.follow(m_main, SettingActivity.class);
	}

	@Test
	public void settingsSlidersSetValuesAndLabels()
	{
		SettingActivity set = openSettings();
		// The oil slider starts at 60L; dragging to 45 writes the static field and the label at
		// once, without leaving the page.
		assertEquals("60L", text(set, R.id.setting_tv_oil_volume));
		drag((SeekBar) set.findViewById(R.id.setting_seekbar_oil_volume), 45);
		assertEquals(45, DriverAssisterSetting.m_nOilMaxVolume);
		assertEquals("45L", text(set, R.id.setting_tv_oil_volume));
		drag((SeekBar) set.findViewById(R.id.setting_seekbar_speed_rate), 5);
		assertEquals(5, DriverAssisterSetting.m_nSpeedAdjust);
		assertEquals("5", text(set, R.id.setting_tv_speed_rate));

		// The voice-settings page is only checked to have opened; back on the settings page, the
		// back button finishes it.
		click(set, R.id.setting_bt_intelligent_voice_setting);
		AppHost.follow(set, IntelligentVoiceSettingActivity.class);
		click(set, R.id.setting_bt_back);
		assertTrue(set.isFinishing());
	}

	@Test
	public void voiceSwitchesThresholdAndTryPlay()
	{
		click(m_main, R.id.home_bt_scroll_audio_warn_set);
		IntelligentVoiceSettingActivity voice = AppHost.follow(m_main, IntelligentVoiceSettingActivity.class);
		int[] boxes = { R.id.intelligent_voice_setting_cb_car_speed_not_zero_play, R.id.intelligent_voice_setting_cb_car_door_warn,
				R.id.intelligent_voice_setting_cb_car_hand_lock_warn, R.id.intelligent_voice_setting_cb_car_safebelt_warn,
				R.id.intelligent_voice_setting_cb_direct_light_warn, R.id.intelligent_voice_setting_cb_radar_warn,
				R.id.intelligent_voice_setting_cb_drive_exceed_speed_warn, R.id.intelligent_voice_setting_cb_water_temperature_abnormal_play,
				R.id.intelligent_voice_setting_cb_voltage_abnormal_play };
		BooleanSupplier[] settings = { () -> DriverAssisterSetting.m_bIsNotZeroCarSpeedPlay, () -> DriverAssisterSetting.m_bIsCarDoorPlay,
				() -> DriverAssisterSetting.m_bIsHandLockPlay, () -> DriverAssisterSetting.m_bIsSafebeltPlay,
				() -> DriverAssisterSetting.m_bIsDirectLightPlay, () -> DriverAssisterSetting.m_bIsRadarPlay,
				() -> DriverAssisterSetting.m_bIsExceedCarSpeedPlay, () -> DriverAssisterSetting.m_bIsWaterTemperatureAbnormal,
				() -> DriverAssisterSetting.m_bIsVoltageAbnormal };
		// Each box is clicked twice, and before each click and after the last its checked state
		// must equal its setting, so every box ends as it began.
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = voice.findViewById(boxes[i]);
			for (int n = 0; n < 2; n++) {
				assertEquals(box.isChecked(), settings[i].getAsBoolean());
				box.performClick();
			}
			assertEquals(box.isChecked(), settings[i].getAsBoolean());
		}
		View row = voice.findViewById(R.id.intelligent_voice_setting_linearlayout_drive_exceed_speed);
		// Turning the over-speed warning off hides the threshold row (GONE, taking no space), and
		// turning it on shows it again.
		click(voice, R.id.intelligent_voice_setting_cb_drive_exceed_speed_warn);
		assertEquals(View.GONE, row.getVisibility());
		click(voice, R.id.intelligent_voice_setting_cb_drive_exceed_speed_warn);
		assertEquals(View.VISIBLE, row.getVisibility());

		// 超速阈值向下取整到十位，取整为0时不变
		SeekBar speed = voice.findViewById(R.id.intelligent_voice_setting_seekbar_drive_exceed_speed);
		drag(speed, 67);
		assertEquals(60, DriverAssisterSetting.m_nExceedCarSpeedValue);
		drag(speed, 5);
		assertEquals(60, DriverAssisterSetting.m_nExceedCarSpeedValue);
		// The label follows the stored threshold, not the last drag position.
		assertEquals("60", text(voice, R.id.intelligent_voice_setting_text_drive_exceed_speed_value));

		// After a second the three samples have played in click order, the driving one speaking
		// the 60 threshold as cn60.
		click(voice, R.id.intelligent_voice_setting_bt_car_body_try_play);
		click(voice, R.id.intelligent_voice_setting_bt_abnormal_try_play);
		click(voice, R.id.intelligent_voice_setting_bt_drive_try_play);
		AppHost.idle(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("please_lock_safe_belt", "water_temperature_high", "car_speed_over_set", "cn60"), AppHost.played());
	}

	@Test
	public void aboutOpensEachPageWithItsText()
	{
		SettingActivity set = openSettings();
		click(set, R.id.setting_bt_about_tl);
		AboutTlActivity about = AppHost.follow(set, AboutTlActivity.class);
		click(about, R.id.about_tl_bt_version);
		// The version page is checked only by the class named in its intent, without opening it.
		assertEquals(TlVersionActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		click(about, R.id.about_tl_bt_about_us);
		assertTrue(text(AppHost.follow(about, AboutUsActivity.class), R.id.about_us_discrption).contains(Build.MODEL));
		click(about, R.id.about_tl_bt_private);
		assertFalse(text(AppHost.follow(about, PrivateActivity.class), R.id.private_discrption).isEmpty());
		click(about, R.id.about_tl_bt_use_condition);
		assertFalse(text(AppHost.follow(about, UseConditionActivity.class), R.id.use_condition_discrption).isEmpty());
		click(about, R.id.about_tl_bt_contact_us);
		assertTrue(text(AppHost.follow(about, ContactUsActivity.class), R.id.contact_us_discrption).contains("联系电话"));
		click(about, R.id.about_tl_bt_version_update);
		// The version-update button starts no activity.
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void changedSettingKeptAfterRestart()
	{
		SettingActivity set = openSettings();
		drag((SeekBar) set.findViewById(R.id.setting_seekbar_oil_volume), 45);
		click(set, R.id.setting_bt_back);
		// Stop and start run a new app in the same JVM, where statics survive; resetting the field
		// means 45L can only come from what the app saved.
		AppHost.stop();
		DriverAssisterSetting.m_nOilMaxVolume = 60; // 新进程从字段的初值开始
		m_main = AppHost.start();
		assertEquals("45L", text(openSettings(), R.id.setting_tv_oil_volume));
	}
}
