/*
 * Feeds single car-body messages straight into the app's shared CarInfo through analyseMessage,
 * with no framing or checksum, and checks two results: the text carried by the newest broadcast
 * for each reading, and the voice clips a change queues. Each test starts the whole app through
 * AppHost so CarInfo can broadcast and play, and stops it afterwards so no state or pending clips
 * carry into the next test.
 */
package com.rensanix.driverassister;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * CarInfo's rules for the box's car-body messages: the texts the pages show, and which changes
 * speak a warning.
 */
@RunWith(RobolectricTestRunner.class)
public class CarInfoBodyTest
{
	CarInfo m_car;

	@Before
	public void setUp()
	{
		AppHost.start();
		m_car = EnvCenter.m_carInfo;
	}

	@After
	public void tearDown()
	{
		AppHost.stop();
	}

	/**
	 * The first int is the message id and the rest its payload; each is cut to a byte, so values
	 * from 128 to 255 arrive as negative bytes.
	 */
	void msg(int... bytes)
	{
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			data[i] = (byte) bytes[i];
		m_car.analyseMessage(data);
	}

	/** The text of the last broadcast with this action. */
	static String sent(String action)
	{
		List<Intent> intents = shadowOf(AppHost.app()).getBroadcastIntents();
		// Walks back from the newest broadcast, so a later update with the same action wins; null
		// means the action was never sent.
		for (int i = intents.size() - 1; i >= 0; i--)
			if (action.equals(intents.get(i).getAction()))
				return intents.get(i).getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
		return null;
	}

	/** The clips played by what runs, once each chain has finished. */
	List<String> played(Runnable r)
	{
		// Only clips added after this count are returned, so earlier warnings in the same test are
		// not counted.
		int before = AppHost.played().size();
		r.run();
		// A second of simulated time lets clips chained one after another all play before the list
		// is read.
		AppHost.idle(Duration.ofMillis(1000));
		List<String> all = AppHost.played();
		return all.subList(before, all.size());
	}

	@Test
	public void bodyMessagesBecomeThePageTexts()
	{
		// The byte holds the temperature plus 40, so 135 shows as 95℃; voltage comes high byte
		// first, 12600 showing 12.6V, and mileage uses three bytes in the same order.
		msg(CarInfo.MSG_CAR_WATER_TEMPERATURE, 95 + 40);
		assertEquals("95℃", sent(CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE));
		msg(CarInfo.MSG_CAR_VOLTAGE, 12600 >> 8, 12600 & 0xff);
		assertEquals("12.6V", sent(CarInfoDefine.ACTION_CAR_BATTERY_UPDATE));
		msg(CarInfo.MSG_CAR_OIL_REMAIN, 128);
		assertEquals("30L", sent(CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE));
		msg(CarInfo.MSG_CAR_MILEAGE, 988882 >> 16, 988882 >> 8 & 0xff, 988882 & 0xff);
		assertEquals("988882km", sent(CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE));
		// The unit suffix follows the last speed: at speed 0 the text ends in LH, at 60 in LK;
		// 0,125 shows as 1.3 and 0x03,0x20 (800) as 8.0.
		msg(CarInfo.MSG_CAR_SPEED, 0);
		msg(CarInfo.MSG_CAR_OIL_WEAR, 0, 125);
		assertEquals("1.3LH", sent(CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE));
		msg(CarInfo.MSG_CAR_SPEED, 60);
		msg(CarInfo.MSG_CAR_OIL_WEAR, 0x03, 0x20);
		assertEquals("8.0LK", sent(CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE));
		msg(CarInfo.MSG_CAR_DIRECT, 0, 126);
		assertEquals("东偏南36°", sent(CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE));
		msg(CarInfo.MSG_CAR_DIRECT, 1, 14);
		assertEquals("正西", sent(CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE));
		msg(CarInfo.MSG_CAR_GEAR, 3);
		assertEquals("D", sent(CarInfoDefine.ACTION_CAR_GEAR_UPDATE));
		msg(CarInfo.MSG_CAR_RADAR, 35, 0xff, 0x01, 0x23, 0xff, 0xff);
		assertEquals(0x23, m_car.m_szRadarInfo[3]);
	}

	@Test
	public void warningsPlayOnlyWhenAStateTurnsBad()
	{
		// 120 stays silent, 121 warns and speaks the limit as cn100 then cn20, and 140, still
		// over, repeats nothing; temperature behaves the same, 113 warning and 118 staying silent.
		assertEquals(Arrays.asList(), played(() -> msg(CarInfo.MSG_CAR_SPEED, 120)));
		assertEquals(Arrays.asList("car_speed_over_set", "cn100", "cn20"), played(() -> msg(CarInfo.MSG_CAR_SPEED, 121)));
		assertEquals(Arrays.asList(), played(() -> msg(CarInfo.MSG_CAR_SPEED, 140)));
		assertEquals(Arrays.asList("water_temperature_high"), played(() -> msg(CarInfo.MSG_CAR_WATER_TEMPERATURE, 113 + 40)));
		assertEquals(Arrays.asList(), played(() -> msg(CarInfo.MSG_CAR_WATER_TEMPERATURE, 118 + 40)));
		assertEquals(Arrays.asList("voltage_low"), played(() -> msg(CarInfo.MSG_CAR_VOLTAGE, 9500 >> 8, 9500 & 0xff)));
		assertEquals(Arrays.asList("voltage_high"), played(() -> msg(CarInfo.MSG_CAR_VOLTAGE, 15500 >> 8, 15500 & 0xff)));
		// A hand-lock value of 1 is silent and 0 warns; door byte 0x30 sets two bits and gives the
		// several-doors clip.
		assertEquals(Arrays.asList(), played(() -> msg(CarInfo.MSG_CAR_HAND_LOCK, 1)));
		assertEquals(Arrays.asList("hand_lock_down"), played(() -> msg(CarInfo.MSG_CAR_HAND_LOCK, 0)));
		assertEquals(Arrays.asList("several_door_open"), played(() -> msg(CarInfo.MSG_CAR_DOOR, 0x30)));
		assertEquals(Arrays.asList("please_lock_safe_belt"), played(() -> msg(CarInfo.MSG_CAR_SAFE_BELT, 0)));
		assertEquals(Arrays.asList("turn_right"), played(() -> msg(CarInfo.MSG_CAR_DIRECT_LIGHT, 2)));
	}

	@Test
	public void radarDistanceIsSpokenForTheNearerSide()
	{
		// With 0xff on the other side, 25 alone decides and gives the stop clip; with 200 and 135
		// the nearer rear 135 is spoken as n100, n30, without its units digit.
		assertEquals(Arrays.asList("please_stop_car"), played(() -> m_car.analyseRadarDistance(25, 0xff)));
		assertEquals(Arrays.asList("leave_car_rear", "n100", "n30", "centimeter"), played(() -> m_car.analyseRadarDistance(200, 135)));
	}
}
