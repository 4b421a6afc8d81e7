/*
 * Opens the OBD search page from Home, waits for the bundled code list to load, filters it by
 * typed text and follows a row to the description page, which shows the code's stored names and
 * texts. A description page is also built directly for a code the database lacks, and
 * EnvCenter.getObdItemLike is queried on its own.
 */
package com.rensanix.driverassister;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * OBD code search on the bundled database and a code's description page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ObdSearchTest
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

	static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFiltersAndACodeOpensItsDescription()
	{
		m_main.findViewById(R.id.home_bt_scroll_error_query_meter).performClick();
		ObdSearchActivity search = AppHost.follow(m_main, ObdSearchActivity.class);
		ListView list = search.findViewById(R.id.obd_search_listview_obd);
		// The list is empty when the page opens and holds all 41 bundled codes only after 50 ms of
		// looper time, so the rows arrive after the page has opened.
		assertEquals(0, list.getCount());
		AppHost.idle(Duration.ofMillis(50));
		assertEquals(41, list.getCount());

		EditText input = search.findViewById(R.id.obd_search_et_input);
		// Spaces and lower case are accepted: " p01 " matches the 13 codes containing P01, and the
		// search runs on Enter, sent as key down then key up.
		input.setText(" p01 ");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		AppHost.idle(Duration.ofMillis(10));
		assertEquals(13, list.getCount());
		for (int i = 0; i < list.getCount(); i++)
			assertTrue(((String) list.getItemAtPosition(i)).contains("P01"));

		// Cancel empties the input; row 0 then holds P0100, whose button opens its description.
		search.findViewById(R.id.obd_search_bt_cancel_search).performClick();
		assertEquals("", input.getText().toString());

		list.getChildAt(0).findViewById(R.id.obd_list_item_bt_go_to_discription).performClick();
		ObdDiscriptionActivity page = AppHost.follow(search, ObdDiscriptionActivity.class);
		assertEquals("P0100", text(page, R.id.obd_discription_text_title));
		assertEquals("空气流量计电路故障", text(page, R.id.obd_discription_text_chinese_name));
		assertEquals("Mass or Volume Air Flow Circuit Malfunction", text(page, R.id.obd_discription_text_english_name));
		assertEquals("燃油和空气计量", text(page, R.id.obd_discription_text_text_obd_explain));
		assertEquals("空气流量传感器电路信号异常。", text(page, R.id.obd_discription_text_obd_about));
	}

	@Test
	public void aCodeTheDatabaseLacksShowsItsTitleOnly()
	{
		// The code travels in the ACTION_OBD_CODE extra; with no row for P1234 the title still
		// shows the code and every text field stays empty.
		Intent intent = new Intent(AppHost.app(), ObdDiscriptionActivity.class).putExtra("ACTION_OBD_CODE", "P1234");
		ObdDiscriptionActivity page = Robolectric.buildActivity(ObdDiscriptionActivity.class, intent).setup().get();
		assertEquals("P1234", text(page, R.id.obd_discription_text_title));
		assertEquals("", text(page, R.id.obd_discription_text_chinese_name));
		assertEquals("", text(page, R.id.obd_discription_text_english_name));
		assertEquals("", text(page, R.id.obd_discription_text_text_obd_explain));
		assertEquals("", text(page, R.id.obd_discription_text_obd_about));
	}

	@Test
	public void fiveCharactersGiveAtMostOneRow()
	{
		// "_" matches any one character in LIKE, so "P030_" fits five codes; the limit keeps the first
		assertEquals(Arrays.asList("P0300", "P0301", "P0302", "P0303", "P0304"), EnvCenter.getObdItemLike("P030"));
		// Four characters return all five P030 codes, while a five-character input, even one with
		// a wildcard, is held to one row.
		assertEquals(Arrays.asList("P0300"), EnvCenter.getObdItemLike("P030_"));
		assertEquals(Arrays.asList("P0420"), EnvCenter.getObdItemLike("P0420"));
	}
}
