/*
 * The first tests set the box's PID readings and fault codes, connect, and open the car-condition
 * tab or one of its pages. They then check the texts, colours and images the app derives. Some
 * then change the box's values and call sendMonitor to check live updates. The later tests bypass
 * the link: receive() builds a frame with ToureBox.frame and feeds it to CarInfo.onReceiveData.
 * That way the decoding of PID values, fault codes and the support bitmap, and the bounds of each
 * normal range, can be traced number by number.
 */
package com.rensanix.driverassister;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanix.driverassister.stubs.ToureBox;
import com.rensanix.driverassister.util.PID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The car-condition tab, the five system pages, fault codes and fast
 * detection, with the box stand-in's car state; then the decoding and range rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CarConditionTest
{
	/**
	 * The text colour expected on an out-of-range row, compared as an ARGB int.
	 */
	static final int ABNORMAL = 0xFFFF934B;

	@After
	public void tearDown()
	{
		AppHost.stop();
	}

	/**
	 * Starts the app, connects to the box and waits until its monitoring readings and fault codes
	 * (sent last) arrived.
	 */
	static DriverAssisterMainActivity connect(ToureBox box)
	{
		// Callers install and set up the box first; the readings it holds then are the ones the
		// app receives.
		DriverAssisterMainActivity main = AppHost.start();
		AppHost.connect(main);
		// -1 marks that no fault-code count has been received yet.
		AppHost.waitFor("fault codes", () -> EnvCenter.m_carInfo.m_nMonitorErrorNum != -1);
		return main;
	}

	static DriverAssisterMainActivity carCondition(ToureBox box)
	{
		DriverAssisterMainActivity main = connect(box);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppHost.idle(Duration.ofMillis(10));
		return main;
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T open(Activity from, int button, Class<T> cls)
	{
		from.findViewById(button).performClick();
		// The button starts the page; follow creates it and checks its class.
		return AppHost.follow(from, cls);
	}

	@Test
	public void carConditionShowsEachRowAndTheCarImage()
	{
		ToureBox box = ToureBox.install(true);
		// Voltage data is in millivolts, so 15800 is above the 10~15 V range.
		box.pids.put(0x42, 15800);	// 15.8 V: too high
		box.faultCodes.add("P0301");
		DriverAssisterMainActivity main = carCondition(box);

		TextView power = main.findViewById(R.id.car_info_text_power_supply_system);
		assertEquals("电压异常", power.getText().toString());
		assertEquals(ABNORMAL, power.getCurrentTextColor());
		assertEquals("有故障码", text(main, R.id.car_info_text_fault_detection_systems));
		// Readings left at the box's defaults stay normal.
		assertEquals("节气门开度正常", text(main, R.id.car_info_text_the_air_intake_system));
		assertEquals("怠速正常", text(main, R.id.car_info_text_idle_speed_control_system));
		assertEquals("冷却正常", text(main, R.id.car_info_text_cooling_system));
		assertEquals("三元催化正常", text(main, R.id.car_info_text_discharge_system));
		// With a row abnormal, the car image is the bad one.
		assertEquals(R.drawable.car_info_bad, shadowOf(((ImageView) main.findViewById(R.id.car_info_image_state)).getDrawable()).getCreatedFromResId());
		// Two date-and-minute times joined by a tilde.
		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";
		assertTrue(text(main, R.id.car_info_text_check_time).matches("监测时间：" + time + " ~ " + time));

		// the car mended: the box's next readings turn the car good
		box.pids.put(0x42, 13800);
		box.faultCodes.clear();
		// sendMonitor pushes the changed readings and codes over the live link without any request
		// from the app.
		box.sendMonitor();
		AppHost.waitFor("normal voltage", () -> "电压正常".equals(power.getText().toString()));
		AppHost.waitFor("no fault code", () -> "无故障码".equals(text(main, R.id.car_info_text_fault_detection_systems)));
		// With both rows normal again, the image turns good.
		assertEquals(R.drawable.car_info_good, shadowOf(((ImageView) main.findViewById(R.id.car_info_image_state)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void systemPagesShowRangeLongTermAndLiveValue()
	{
		ToureBox box = ToureBox.install(true);
		// The box's default readings supply each page's long-term and live values, e.g. 13.8 V and
		// 760 r/min.
		DriverAssisterMainActivity main = carCondition(box);
		Activity power = open(main, R.id.car_info_bt_power_supply_system, PowerSupplySystemActivity.class);
		Activity air = open(main, R.id.car_info_bt_the_air_intake_system, AirIntakeSystemActivity.class);
		Activity idle = open(main, R.id.car_info_bt_idle_speed_control_system, IdleSpeedControlSystemActivity.class);
		Activity cooling = open(main, R.id.car_info_bt_cooling_system, CoolingSystemActivity.class);
		Activity discharge = open(main, R.id.car_info_bt_discharge_system, DischargeSystemActivity.class);

		assertEquals("10~15V", text(power, R.id.power_supply_system_text_the_normal_range));
		assertEquals("13.8V", text(power, R.id.power_supply_system_text_long_term_monitoring_data));
		assertEquals("13.8V", text(power, R.id.power_supply_system_text_the_detection_value));
		assertEquals("电压正常", text(power, R.id.power_supply_system_text_the_detection_results));
		assertEquals("20.7~27.6%", text(air, R.id.the_air_intake_system_text_the_normal_range));
		assertEquals("23.5%", text(air, R.id.the_air_intake_system_text_long_term_monitoring_data));
		assertEquals("23.5%", text(air, R.id.the_air_intake_system_text_the_detection_value));
		assertEquals("650~984r/min", text(idle, R.id.idle_speed_control_system_text_the_normal_range));
		assertEquals("760r/min", text(idle, R.id.idle_speed_control_system_text_long_term_monitoring_data));
		assertEquals("760r/min", text(idle, R.id.idle_speed_control_system_text_the_detection_value));
		assertEquals("0~112°C", text(cooling, R.id.cooling_system_text_the_normal_range));
		assertEquals("90°C", text(cooling, R.id.cooling_system_text_long_term_monitoring_data));
		assertEquals("90°C", text(cooling, R.id.cooling_system_text_the_detection_value));
		assertEquals("300~800°C", text(discharge, R.id.discharge_system_text_the_normal_range));
		assertEquals("450°C", text(discharge, R.id.discharge_system_text_long_term_monitoring_data));
		assertEquals("450°C", text(discharge, R.id.discharge_system_text_the_detection_value));
		assertEquals("三元催化正常", text(discharge, R.id.discharge_system_text_the_detection_results));

		// live readings out of range reach every open page with the text its receiver parses
		box.pids.put(0x42, 9000);
		box.pids.put(0x11, 80);
		box.pids.put(0x0C, 4000);
		box.pids.put(0x05, 170);
		box.pids.put(0x3C, 9000);
		box.sendMonitor();
		// The values decode as in the later test: 9000 mV is 9.0 V, 80 / 255 of full throttle is
		// 31.4%, 4000 / 4 is 1000 r/min, 170 - 40 is 130 °C and 9000 / 10 - 40 is 860 °C, all
		// outside their ranges. The catalyst reading is waited on as a sign the batch has arrived.
		AppHost.waitFor("readings", () -> EnvCenter.m_carInfo.m_nMonitorThreeCatalystTemperatureBankOne1 == 860);
		assertEquals("9.0", text(power, R.id.power_supply_system_text_the_detection_value));
		assertEquals("电压异常", text(power, R.id.power_supply_system_text_the_detection_results));
		// The power page's long-term value also moves to the new reading.
		assertEquals("9.0V", text(power, R.id.power_supply_system_text_long_term_monitoring_data));
		assertEquals("31.4", text(air, R.id.the_air_intake_system_text_the_detection_value));
		assertEquals("节气门开度异常", text(air, R.id.the_air_intake_system_text_the_detection_results));
		assertEquals("1000r/min", text(idle, R.id.idle_speed_control_system_text_the_detection_value));
		assertEquals("怠速异常", text(idle, R.id.idle_speed_control_system_text_the_detection_results));
		assertEquals("130", text(cooling, R.id.cooling_system_text_the_detection_value));
		assertEquals("冷却异常", text(cooling, R.id.cooling_system_text_the_detection_results));
		assertEquals("860°C", text(discharge, R.id.discharge_system_text_the_detection_value));
		assertEquals("三元催化异常", text(discharge, R.id.discharge_system_text_the_detection_results));
	}

	@Test
	public void faultDetectionListsTheBoxCodesAndClearsThem()
	{
		ToureBox box = ToureBox.install(true);
		box.faultCodes.add("P0301");
		box.faultCodes.add("U0100");
		DriverAssisterMainActivity main = carCondition(box);
		ErrorQueryActivity query = open(main, R.id.car_info_bt_fault_detection_systems, ErrorQueryActivity.class);
		ListView list = query.findViewById(R.id.error_query_listview_obd);
		// The count and the list both come from the two codes the box sent.
		assertEquals("2", text(query, R.id.error_query_text_erro_num));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("U0100", list.getAdapter().getItem(1));

		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.obd_list_item_bt_go_to_discription).performClick();
		// Each row's button opens the description page with its own code as ACTION_OBD_CODE.
		Intent description = shadowOf(query).getNextStartedActivity();
		assertEquals(ObdDiscriptionActivity.class.getName(), description.getComponent().getClassName());
		assertEquals("P0301", description.getStringExtra("ACTION_OBD_CODE"));

		query.findViewById(R.id.error_query_bt_clear_error).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Confirming sends the clear to the box, which empties its list, and the page then shows
		// zero.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("cleared", () -> "0".equals(text(query, R.id.error_query_text_erro_num)));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(box.faultCodes.isEmpty());

		// the link drops and codes come again: the page opened next still lists them
		box.cut();
		// With the link lost, the count shows the placeholder.
		AppHost.waitFor("the lost link", () -> "--|--".equals(text(query, R.id.error_query_text_erro_num)));
		// Count 2, then 0x03 0x01 decodes to P0301 and 0xC1 0x00 to U0100 (top bits 11 give U);
		// these are fed straight in while the link is down.
		receive(CarInfo.MSG_FAULT_CODE, 2, 0x03, 0x01, 0xC1, 0x00);
		query.finish();
		ErrorQueryActivity again = open(main, R.id.car_info_bt_fault_detection_systems, ErrorQueryActivity.class);
		// The new page reads the codes kept in CarInfo, not only ones arriving while it is open.
		assertEquals(2, ((ListView) again.findViewById(R.id.error_query_listview_obd)).getAdapter().getCount());
	}

	@Test
	public void fastDetectionWaitsThenListsThePids()
	{
		ToureBox box = ToureBox.install(true);
		// The box answers PID queries after 150 ms, long enough for the wait panel to be seen.
		box.pidQueryMillis = 150;
		DriverAssisterMainActivity main = connect(box);
		FastDetectCarActivity fast = open(main, R.id.home_bt_scroll_car_info, FastDetectCarActivity.class);
		View wait = fast.findViewById(R.id.fast_detect_car_rl_progress_bar);
		ListView list = fast.findViewById(R.id.fast_detect_car_listview_pid);
		// The wait panel stays hidden until detection starts.
		assertEquals(View.GONE, wait.getVisibility());

		fast.findViewById(R.id.fast_detect_car_bt_fast_detect).performClick();
		AppHost.waitFor("please wait", () -> wait.getVisibility() == View.VISIBLE);
		AppHost.waitFor("detection end", () -> wait.getVisibility() == View.GONE);
		// One row for each reading the box holds.
		assertEquals(box.pids.size(), list.getAdapter().getCount());
		PID load = (PID) list.getAdapter().getItem(0);
		assertEquals("发动机负荷", load.strName);
		// The first row is engine load, shown as a percentage with one decimal.
		assertEquals("30.2%", load.strValue);

		((CheckBox) fast.findViewById(R.id.fast_detect_car_cb_show_all_pid)).setChecked(true);
		// Showing all lists every entry of CarInfo.PID_TABLE, and the choice is saved in the
		// settings.
		assertEquals(CarInfo.PID_TABLE.length, list.getAdapter().getCount());
		assertTrue(EnvCenter.m_driverAssiterSetting.isFastDetectionShowAll());
	}

	// the rules these pages rest on

	/**
	 * Feeds one box message straight into the frame reader, as the link would.
	 */
	static void receive(int id, int... args)
	{
		// ToureBox.frame builds the same bytes the box would send, so the reader cannot tell them
		// from link data.
		byte[] frame = ToureBox.frame(id, args);
		EnvCenter.m_carInfo.onReceiveData(frame, frame.length);
		// Runs the UI work the reader posts.
		AppHost.idle(Duration.ofMillis(1));
	}

	@Test
	public void decodesThePidsTheFaultCodesAndTheSupportBitmap()
	{
		AppHost.start();
		CarInfo info = EnvCenter.m_carInfo;
		// bit 7 of the first byte is PID base+1, bit 0 of the last byte PID base+32
		receive(CarInfo.MSG_SUPPORT_PID, 0x20, 0x80, 0x00, 0x00, 0x01);
		// 0x20 is the base, so 0x80 in the first byte marks 0x21 and 0x01 in the fourth byte marks
		// 0x40 = 0x20 + 32.
		assertEquals(1, info.m_mapSurpportPID.get(0x21).support);
		assertEquals(0, info.m_mapSurpportPID.get(0x22).support);
		assertEquals(1, info.m_mapSurpportPID.get(0x40).support);

		receive(CarInfo.MSG_PID_VALUE, 0x42, 0x30, 0xD4);	// 12500 mV
		receive(CarInfo.MSG_PID_VALUE, 0x11, 0x40);			// 64 / 255
		receive(CarInfo.MSG_PID_VALUE, 0x0C, 0x0C, 0x1C);	// 3100 / 4 = 775 r/min
		receive(CarInfo.MSG_PID_VALUE, 0x05, 0x7B);			// 123 - 40 = 83 °C
		receive(CarInfo.MSG_PID_VALUE, 0x3D, 0x1B, 0x58);	// 7000 / 10 - 40 = 660 °C
		assertEquals(12500, info.m_nMonitorVoltage);
		assertEquals(64, info.m_nMonitorSolarTermDoorValue);
		assertEquals(775, info.m_nMonitorTurnSpeed);
		// Coolant is stored raw; the 40° offset is applied only to the broadcast text.
		assertEquals(123, info.m_nMonitorWaterTemperature);
		assertEquals(660, info.m_nMonitorThreeCatalystTemperatureBankOne2);
		// The idle speed also updates the long-term value kept in DriverAssisterSetting.
		assertEquals(775, DriverAssisterSetting.m_nLongMonitorTurnSpeed);
		java.util.List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
		// The last five broadcasts carry one text per reading, in order: 12500 mV gives 12.5, and
		// 64 / 255 * 100 = 25.098 rounds to 25.1.
		String[] texts = { "12.5", "25.1", "775", "83", "660" };
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], sent.get(sent.size() - texts.length + i).getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA));

		// system in the top two bits, then four hex digits
		receive(CarInfo.MSG_FAULT_CODE, 4, 0x03, 0x01, 0x41, 0x23, 0x92, 0x34, 0xC1, 0x00);
		// The first argument, 4, is the count, and each code takes two bytes; e.g. 0x41 0x23 has
		// top bits 01, giving C, and the rest 0x0123, giving C0123, while 0x92 0x34 has 10, giving
		// B, and then 1234.
		assertEquals(java.util.Arrays.asList("P0301", "C0123", "B1234", "U0100"), info.m_obdListData);
		assertEquals(4, info.m_nMonitorErrorNum);
	}

	@Test
	public void carConditionRangesIncludeTheirBounds()
	{
		ToureBox box = ToureBox.install(true);
		DriverAssisterMainActivity main = carCondition(box);
		// pid, raw data, row, its text: each bound inside and just outside
		Object[][] cases = {
			{ 0x42, 10000, R.id.car_info_text_power_supply_system, "电压正常" },
			{ 0x42, 9999, R.id.car_info_text_power_supply_system, "电压异常" },
			{ 0x42, 15000, R.id.car_info_text_power_supply_system, "电压正常" },
			{ 0x42, 15001, R.id.car_info_text_power_supply_system, "电压异常" },
			{ 0x11, 53, R.id.car_info_text_the_air_intake_system, "节气门开度正常" },
			{ 0x11, 52, R.id.car_info_text_the_air_intake_system, "节气门开度异常" },
			{ 0x11, 70, R.id.car_info_text_the_air_intake_system, "节气门开度正常" },
			{ 0x11, 71, R.id.car_info_text_the_air_intake_system, "节气门开度异常" },
			{ 0x0C, 650 * 4, R.id.car_info_text_idle_speed_control_system, "怠速正常" },
			{ 0x0C, 649 * 4, R.id.car_info_text_idle_speed_control_system, "怠速异常" },
			{ 0x0C, 984 * 4 + 3, R.id.car_info_text_idle_speed_control_system, "怠速正常" },
			{ 0x0C, 985 * 4, R.id.car_info_text_idle_speed_control_system, "怠速异常" },
			{ 0x05, 40, R.id.car_info_text_cooling_system, "冷却正常" },
			{ 0x05, 39, R.id.car_info_text_cooling_system, "冷却异常" },
			{ 0x05, 152, R.id.car_info_text_cooling_system, "冷却正常" },
			{ 0x05, 153, R.id.car_info_text_cooling_system, "冷却异常" },
			{ 0x3C, 3400, R.id.car_info_text_discharge_system, "三元催化正常" },
			{ 0x3C, 3390, R.id.car_info_text_discharge_system, "三元催化异常" },
			{ 0x3C, 8409, R.id.car_info_text_discharge_system, "三元催化正常" },
			{ 0x3C, 8410, R.id.car_info_text_discharge_system, "三元催化异常" },
		};
		// Normal bounds by row: 10000 to 15000 mV; throttle 53 to 70 of 255 (20.8% to 27.5%,
		// inside 20.7~27.6); 650 to 984 r/min at four data units each; coolant data 40 to 152 (0
		// to 112 °C); catalyst data 3400 to 8409 (300 to 800 °C). 984 * 4 + 3 (984.75) and 8409
		// (800.9 °C) still count as normal, so the fraction is dropped before comparing.
		for (Object[] c : cases) {
			int raw = (Integer) c[1];
			// Each value is sent as its high byte, then its low byte.
			receive(CarInfo.MSG_PID_VALUE, (Integer) c[0], raw >> 8, raw & 0xFF);
			// The message names the pid and raw value of a failing case.
			assertEquals("pid " + c[0] + " raw " + raw, c[3], text(main, (Integer) c[2]));
		}
	}
}
