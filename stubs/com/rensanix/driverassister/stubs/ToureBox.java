package com.rensanix.driverassister.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the OBD box "toure", a device that can't be had here. It is not the box's
 * firmware: it speaks the app's frame layout (FF 55, length, lun, data, checksum over length to
 * data) over the socket that ShadowToureDevice hands it, and answers the app's commands from the
 * car state that a run sets in its public fields. Frames it receives are kept in received().
 */
public class ToureBox
{
	public static final String NAME = "toure";
	public static final String ADDRESS = "00:18:66:36:00:DA";

	// commands from the app (first data byte), as CarInfo sends them
	public static final int CMD_APP_PAGE = 0x01;
	public static final int CMD_APP_INIT_OK = 0x02;
	public static final int CMD_CONNECT_ECU = 0x03;
	public static final int CMD_FAST_DETECTION = 0x04;
	public static final int CMD_CLEAR_FAULT_INFO = 0x05;
	public static final int CMD_SPEED_TEST = 0x06;

	// messages to the app
	public static final int MSG_MCU_INIT = 0x81;
	public static final int MSG_SOFTWARE_VERSION = 0x82;
	public static final int MSG_HARDWARE_VERSION = 0x83;
	public static final int MSG_VIN_CODE = 0x84;
	public static final int MSG_OBD_TYPE = 0x85;
	public static final int MCU_INIT_DONE = 1;
	public static final int MSG_SPEED_TEST_STATUS = 0xB0;
	public static final int MSG_SPEED_TEST_SPEED = 0xB1;
	public static final int MSG_SPEED_TEST_TIME = 0xB2;
	public static final int MSG_SPEED_TEST_FAIL = 0xB3;

	public static ToureBox current = null;

	// the car state a run gives the box
	public String softwareVersion = "SW 2.1.0";
	public String hardwareVersion = "HW 1.3";
	public String vin = "LSGPC52U1AF102554";
	public int obdType = 6;

	private final List<byte[]> m_received = Collections.synchronizedList(new ArrayList<byte[]>());
	private OutputStream m_toApp = null;

	/**
	 * Makes this box the one every socket leads to, and pairs it with the phone when asked.
	 */
	public static ToureBox install(boolean paired)
	{
		current = new ToureBox();
		if (paired)
		{
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
			ShadowBluetoothDevice shadow = shadowOf(device);
			shadow.setName(NAME);
			shadow.setBondState(BluetoothDevice.BOND_BONDED);
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		}
		return current;
	}

	/**
	 * Joins the box to one socket: it reads the app's frames on its own thread until the link ends.
	 */
	void attach(final InputStream fromApp, OutputStream toApp)
	{
		m_toApp = toApp;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				readFrames(fromApp);
			}
		}, "ToureBox");
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isLinked()
	{
		return m_toApp != null;
	}

	/**
	 * Cuts the link, as when the box loses power.
	 */
	public synchronized void cut()
	{
		try {
			if (m_toApp != null)
				m_toApp.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		m_toApp = null;
	}

	/**
	 * The data (command byte and arguments) of every frame received so far, oldest first.
	 */
	public List<byte[]> received()
	{
		synchronized (m_received) {
			return new ArrayList<byte[]>(m_received);
		}
	}

	/**
	 * The arguments of every received command with this id.
	 */
	public List<Integer> receivedArgs(int command)
	{
		List<Integer> args = new ArrayList<Integer>();
		for (byte[] data : received())
			if ((data[0] & 0xff) == command)
				args.add(data.length > 1 ? data[1] & 0xff : -1);
		return args;
	}

	private void readFrames(InputStream in)
	{
		try {
			while (true) {
				if (in.read() != 0xFF || in.read() != 0x55)
					continue;
				int len = in.read();
				if (len < 0)
					return;
				byte[] rest = new byte[len + 1];
				for (int i = 0; i < rest.length; i++) {
					int b = in.read();
					if (b < 0)
						return;
					rest[i] = (byte) b;
				}
				int sum = len;
				for (int i = 0; i < len; i++)
					sum += rest[i] & 0xff;
				if ((byte) sum != rest[len])
					continue;
				byte[] data = new byte[len - 1];
				System.arraycopy(rest, 1, data, 0, len - 1);
				m_received.add(data);
				answer(data);
			}
		} catch (IOException e) {
			// the link ended
		}
	}

	/**
	 * Answers one command from the car state.
	 */
	protected void answer(byte[] data)
	{
		switch (data[0] & 0xff)
		{
		case CMD_APP_INIT_OK:
			send(MSG_MCU_INIT, MCU_INIT_DONE);
			sendText(MSG_SOFTWARE_VERSION, softwareVersion);
			sendText(MSG_HARDWARE_VERSION, hardwareVersion);
			sendText(MSG_VIN_CODE, vin);
			send(MSG_OBD_TYPE, obdType);
			sendCarBody();
			sendMonitor();
			break;
		case CMD_FAST_DETECTION:
			fastDetection();
			break;
		case CMD_CLEAR_FAULT_INFO:
			clearFaults();
			break;
		case CMD_SPEED_TEST:
			speedTest(data[1]);
			break;
		default:
			break;
		}
	}

	// car body (smart meter, radar, warnings)

	/**
	 * Sends the whole car-body state.
	 */
	public void sendCarBody()
	{
	}

	// car condition: PIDs, fault codes, fast detection

	/**
	 * Sends the monitoring readings and the fault-code list.
	 */
	public void sendMonitor()
	{
	}

	void fastDetection()
	{
	}

	void clearFaults()
	{
	}

	// 0-100 km/h test

	/** A run that has not reached 100 km/h this long after pulling away fails. */
	public static final int SPEED_TEST_LIMIT_MS = 30000;
	/** The box reports the speed this often during a run. */
	public static final int SPEED_TEST_STEP_MS = 500;
	private static final int[] SPEED_TEST_MARKS = { 40, 60, 80, 100 };

	private volatile boolean m_bSpeedTest = false;

	void speedTest(int stop)
	{
		m_bSpeedTest = stop == 0;
		send(MSG_SPEED_TEST_STATUS, m_bSpeedTest ? 1 : 0);
	}

	/**
	 * The car pulls away from standstill with an even acceleration (m/s²) while a test runs: the
	 * box streams its speed (km/h) every SPEED_TEST_STEP_MS of the run and, as it passes 40, 60, 80
	 * and 100 km/h, the time that took (ms). The run is sent at once, not in real time. A car that
	 * has not reached 100 km/h within SPEED_TEST_LIMIT_MS fails the test. Without a test, nothing.
	 */
	public void accelerate(double acceleration)
	{
		if (!m_bSpeedTest)
			return;
		int next = 0;
		for (int t = SPEED_TEST_STEP_MS; t <= SPEED_TEST_LIMIT_MS && next < SPEED_TEST_MARKS.length; t += SPEED_TEST_STEP_MS) {
			while (next < SPEED_TEST_MARKS.length && acceleration > 0) {
				// v = a * t, with v in m/s
				int time = (int) Math.round(SPEED_TEST_MARKS[next] / 3.6 / acceleration * 1000);
				if (time > t)
					break;
				send(MSG_SPEED_TEST_TIME, SPEED_TEST_MARKS[next], time >> 8, time & 0xff);
				next++;
			}
			send(MSG_SPEED_TEST_SPEED, (int) Math.min(255, Math.max(0, acceleration * t / 1000 * 3.6)));
		}
		// a run that reached 100 km/h ends with the app's stop command
		if (next < SPEED_TEST_MARKS.length) {
			m_bSpeedTest = false;
			send(MSG_SPEED_TEST_FAIL);
		}
	}

	public void sendText(int id, String text)
	{
		byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		int[] args = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			args[i] = bytes[i] & 0xff;
		send(id, args);
	}

	/**
	 * Sends one message: id and argument bytes, framed with length, lun 03 and checksum.
	 */
	public synchronized void send(int id, int... args)
	{
		if (m_toApp == null)
			return;
		byte[] frame = frame(id, args);
		try {
			m_toApp.write(frame);
			m_toApp.flush();
		} catch (IOException e) {
			m_toApp = null;
		}
	}

	public static byte[] frame(int id, int... args)
	{
		int len = 2 + args.length;
		byte[] frame = new byte[len + 4];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0x55;
		frame[2] = (byte) len;
		frame[3] = 0x03;
		frame[4] = (byte) id;
		for (int i = 0; i < args.length; i++)
			frame[5 + i] = (byte) args[i];
		int sum = 0;
		for (int i = 2; i < len + 3; i++)
			sum += frame[i] & 0xff;
		frame[len + 3] = (byte) sum;
		return frame;
	}
}
