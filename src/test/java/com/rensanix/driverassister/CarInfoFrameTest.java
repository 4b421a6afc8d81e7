/*
 * Pushes bytes built by ToureBox.frame through onReceiveData on a fresh CarInfo, not the app's,
 * and reads the fields that decoded messages set; m_nObdType still at -1 shows that no OBD-type
 * frame has been taken yet.
 */
package com.rensanix.driverassister;

import com.rensanix.driverassister.stubs.ToureBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The frame reader's rules: a frame split across reads is joined, two frames in one read are
 * both taken, and a frame with a bad checksum is dropped without losing the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class CarInfoFrameTest
{
	CarInfo m_carInfo;

	@Before
	public void setUp()
	{
		m_carInfo = new CarInfo();
		m_carInfo.initCarParam(AppHost.app());
	}

	void receive(byte[] bytes)
	{
		m_carInfo.onReceiveData(bytes, bytes.length);
	}

	static byte[] concat(byte[] a, byte[] b)
	{
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	@Test
	public void splitFrameIsJoined()
	{
		byte[] frame = ToureBox.frame(CarInfo.MSG_OBD_TYPE, 3);
		// After only three bytes m_nObdType is still -1; it changes only once the second read
		// completes the frame.
		receive(Arrays.copyOfRange(frame, 0, 3));
		assertEquals(-1, m_carInfo.m_nObdType);
		receive(Arrays.copyOfRange(frame, 3, frame.length));
		assertEquals(3, m_carInfo.m_nObdType);
	}

	@Test
	public void twoFramesInOneReadAreBothTaken()
	{
		receive(concat(ToureBox.frame(CarInfo.MSG_OBD_TYPE, 7), ToureBox.frame(CarInfo.MSG_MCU_INIT, 1)));
		assertEquals(7, m_carInfo.m_nObdType);
		assertEquals(CarInfoDefine.E_MCU_INIT.MCU_INIT_DONE, m_carInfo.m_eMcuInit);
	}

	@Test
	public void badChecksumDropsOnlyThatFrame()
	{
		byte[] bad = ToureBox.frame(CarInfo.MSG_OBD_TYPE, 5);
		// Changing the last byte spoils the checksum; the MCU-init frame behind it must still
		// decode, its 0 giving MCU_INIT_GOING.
		bad[bad.length - 1]++;
		receive(concat(bad, ToureBox.frame(CarInfo.MSG_MCU_INIT, 0)));
		assertEquals(-1, m_carInfo.m_nObdType);
		assertEquals(CarInfoDefine.E_MCU_INIT.MCU_INIT_GOING, m_carInfo.m_eMcuInit);
	}
}
