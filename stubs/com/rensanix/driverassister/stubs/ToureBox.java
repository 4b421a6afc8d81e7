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
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
	public static final int MSG_CAR_SPEED = 0x90;
	public static final int MSG_CAR_TURN_SPEED = 0x91;
	public static final int MSG_CAR_WATER_TEMPERATURE = 0x92;
	public static final int MSG_CAR_OIL_WEAR = 0x93;
	public static final int MSG_CAR_OIL_REMAIN = 0x94;
	public static final int MSG_CAR_VOLTAGE = 0x95;
	public static final int MSG_CAR_MILEAGE = 0x96;
	public static final int MSG_CAR_GEAR = 0x97;
	public static final int MSG_CAR_DIRECT = 0x98;
	public static final int MSG_CAR_DOOR = 0x99;
	public static final int MSG_CAR_SAFE_BELT = 0x9A;
	public static final int MSG_CAR_HAND_LOCK = 0x9B;
	public static final int MSG_CAR_DIRECT_LIGHT = 0x9C;
	public static final int MSG_CAR_RADAR = 0x9D;

	// gears as the app names them (P R N D 1 ...), doors as bits of MSG_CAR_DOOR
	public static final int GEAR_P = 0, GEAR_R = 1, GEAR_N = 2, GEAR_D = 3;
	public static final int DOOR_LF = 0, DOOR_RF = 1, DOOR_LR = 2, DOOR_RR = 3, DOOR_BACK = 4, DOOR_ENGINE = 5;
	/** An obstacle distance (cm) at or past this is none. */
	public static final int RADAR_NONE = 255;
	public static final int MSG_SPEED_TEST_STATUS = 0xB0;
	public static final int MSG_SPEED_TEST_SPEED = 0xB1;
	public static final int MSG_SPEED_TEST_TIME = 0xB2;
	public static final int MSG_SPEED_TEST_FAIL = 0xB3;

	public static final int MSG_SUPPORT_PID = 0xA0;
	public static final int MSG_PID_VALUE = 0xA1;
	public static final int MSG_FAULT_CODE = 0xA2;
	public static final int MSG_FAST_DETECTION_BEGIN = 0xA3;
	public static final int MSG_FAST_DETECTION_END = 0xA4;

	// the mode 01 PIDs the car-condition page watches: voltage, throttle, rpm, coolant, catalysts
	static final int[] MONITOR_PIDS = { 0x42, 0x11, 0x0C, 0x05, 0x3C, 0x3D, 0x3E, 0x3F };

	public static ToureBox current = null;

	// the car state a run gives the box
	public String softwareVersion = "SW 2.1.0";
	public String hardwareVersion = "HW 1.3";
	public String vin = "LSGPC52U1AF102554";
	public int obdType = 6;
	public int mcuInit = MCU_INIT_DONE;			// what the box reports to app-init-ok (0 still going)

	// car body: set these before the link, or change them with the setters below while linked
	public int speed = 0;				// km/h
	public int rpm = 800;
	public int waterTemperature = 90;	// degrees C
	public int oilWear = 120;			// 0.01 L per hour standing, per 100 km driving
	public int oilRemain = 128;			// share of the tank, of 255
	public int voltage = 12600;			// mV
	public int mileage = 18888;			// km
	public int gear = GEAR_P;
	public int heading = 0;				// degrees, 0 north, 90 east
	public int doors = 0;				// bit DOOR_x set: open
	public boolean beltFastened = true;
	public boolean handBrakeUp = true;
	public boolean leftLight = false, rightLight = false;
	// obstacle distances (cm) seen by the four front and four rear probes
	public int[] frontProbes = { RADAR_NONE, RADAR_NONE, RADAR_NONE, RADAR_NONE };
	public int[] rearProbes = { RADAR_NONE, RADAR_NONE, RADAR_NONE, RADAR_NONE };

	// the OBD mode 01 PIDs the car supports, each with its raw data (A*256+B): an idling car
	public final ConcurrentSkipListMap<Integer, Integer> pids = new ConcurrentSkipListMap<Integer, Integer>();
	// the stored fault codes, as "P0301"
	public final List<String> faultCodes = new CopyOnWriteArrayList<String>();
	// how long the car's ECU takes to answer one PID during a fast detection
	public long pidQueryMillis = 50;
	{
		pids.put(0x04, 77);			// load 30.2 %
		pids.put(0x05, 130);		// coolant 90 °C
		pids.put(0x0C, 3040);		// 760 r/min
		pids.put(0x0D, 0);			// 0 km/h
		pids.put(0x11, 60);			// throttle 23.5 %
		pids.put(0x3C, 4900);		// catalyst 450 °C
		pids.put(0x42, 13800);		// 13.8 V
	}

	private final List<byte[]> m_received = Collections.synchronizedList(new ArrayList<byte[]>());
	private OutputStream m_toApp = null;

	/**
	 * Makes this box the one every socket leads to, paired with the phone or not.
	 */
	public static ToureBox install(boolean paired)
	{
		current = new ToureBox();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadow = shadowOf(device);
		shadow.setName(NAME);
		shadow.setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
				paired ? Collections.singleton(device) : Collections.<BluetoothDevice>emptySet());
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
			send(MSG_MCU_INIT, mcuInit);
			if (mcuInit != MCU_INIT_DONE)
				break;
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
		send(MSG_CAR_SPEED, speed);
		send(MSG_CAR_TURN_SPEED, rpm >> 8, rpm);
		send(MSG_CAR_WATER_TEMPERATURE, waterTemperature + 40);
		send(MSG_CAR_OIL_WEAR, oilWear >> 8, oilWear);
		send(MSG_CAR_OIL_REMAIN, oilRemain);
		send(MSG_CAR_VOLTAGE, voltage >> 8, voltage);
		send(MSG_CAR_MILEAGE, mileage >> 16, mileage >> 8, mileage);
		send(MSG_CAR_DIRECT, heading >> 8, heading);
		send(MSG_CAR_DOOR, doors);
		send(MSG_CAR_SAFE_BELT, beltFastened ? 1 : 0);
		send(MSG_CAR_HAND_LOCK, handBrakeUp ? 1 : 0);
		send(MSG_CAR_DIRECT_LIGHT, (leftLight ? 1 : 0) | (rightLight ? 2 : 0));
		sendRadar();
		send(MSG_CAR_GEAR, gear);
	}

	public void setSpeed(int kmh)
	{
		speed = kmh;
		send(MSG_CAR_SPEED, speed);
	}

	public void setRpm(int rpm)
	{
		this.rpm = rpm;
		send(MSG_CAR_TURN_SPEED, rpm >> 8, rpm);
	}

	public void setWaterTemperature(int celsius)
	{
		waterTemperature = celsius;
		send(MSG_CAR_WATER_TEMPERATURE, waterTemperature + 40);
	}

	public void setVoltage(int millivolt)
	{
		voltage = millivolt;
		send(MSG_CAR_VOLTAGE, voltage >> 8, voltage);
	}

	public void setGear(int gear)
	{
		this.gear = gear;
		send(MSG_CAR_GEAR, gear);
	}

	public void setDoor(int door, boolean open)
	{
		doors = open ? doors | 1 << door : doors & ~(1 << door);
		send(MSG_CAR_DOOR, doors);
	}

	public void setBelt(boolean fastened)
	{
		beltFastened = fastened;
		send(MSG_CAR_SAFE_BELT, fastened ? 1 : 0);
	}

	public void setHandBrake(boolean up)
	{
		handBrakeUp = up;
		send(MSG_CAR_HAND_LOCK, up ? 1 : 0);
	}

	public void setTurnLights(boolean left, boolean right)
	{
		leftLight = left;
		rightLight = right;
		send(MSG_CAR_DIRECT_LIGHT, (left ? 1 : 0) | (right ? 2 : 0));
	}

	/**
	 * Obstacles seen by probes 1 to 4 at the front and at the rear, in cm (RADAR_NONE: none).
	 */
	public void setObstacles(int[] front, int[] rear)
	{
		frontProbes = front.clone();
		rearProbes = rear.clone();
		sendRadar();
	}

	/**
	 * Radar: nearest front and rear distance, then each probe's level (0 nearest to 7, 0xF none)
	 * as nibbles: F4 F3, F2 F1, R4 R3, R2 R1.
	 */
	void sendRadar()
	{
		send(MSG_CAR_RADAR, nearest(frontProbes), nearest(rearProbes),
				level(frontProbes[3]) << 4 | level(frontProbes[2]), level(frontProbes[1]) << 4 | level(frontProbes[0]),
				level(rearProbes[3]) << 4 | level(rearProbes[2]), level(rearProbes[1]) << 4 | level(rearProbes[0]));
	}

	static int nearest(int[] probes)
	{
		int d = RADAR_NONE;
		for (int p : probes)
			d = Math.min(d, p);
		return d;
	}

	static int level(int cm)
	{
		return cm >= RADAR_NONE ? 0xF : Math.min(7, cm / 20);
	}

	// car condition: PIDs, fault codes, fast detection

	/**
	 * Sends the monitoring readings and the fault-code list.
	 */
	public synchronized void sendMonitor()
	{
		sendSupportedPids();
		for (int pid : MONITOR_PIDS)
			if (pids.containsKey(pid))
				sendPid(pid);
		sendFaultCodes();
	}

	/**
	 * Reads every supported PID from the car, one after another, between begin and end.
	 */
	void fastDetection()
	{
		send(MSG_FAST_DETECTION_BEGIN);
		sendSupportedPids();
		for (int pid : pids.keySet()) {
			try {
				Thread.sleep(pidQueryMillis);
			} catch (InterruptedException e) {
				return;
			}
			sendPid(pid);
		}
		send(MSG_FAST_DETECTION_END);
	}

	void clearFaults()
	{
		faultCodes.clear();
		sendFaultCodes();
	}

	/**
	 * The supported-PID bitmaps as mode 01 PIDs 0x00, 0x20, ... give them: bit 7 of the first
	 * byte is PID base+1, the last bit says whether a later range has any PID.
	 */
	void sendSupportedPids()
	{
		int last = pids.isEmpty() ? 0 : pids.lastKey();
		for (int base = 0; base == 0 || base < last; base += 0x20) {
			int[] bits = new int[4];
			for (int pid : pids.keySet())
				if (pid > base && pid <= base + 0x20)
					bits[(pid - base - 1) / 8] |= 0x80 >> ((pid - base - 1) % 8);
			if (last > base + 0x20)
				bits[3] |= 1;
			send(MSG_SUPPORT_PID, base, bits[0], bits[1], bits[2], bits[3]);
		}
	}

	void sendPid(int pid)
	{
		int raw = pids.get(pid);
		if (raw > 0xFF)
			send(MSG_PID_VALUE, pid, raw >> 8, raw & 0xFF);
		else
			send(MSG_PID_VALUE, pid, raw);
	}

	/**
	 * The fault codes as mode 03 gives them: two bytes each, the top two bits P/C/B/U.
	 */
	void sendFaultCodes()
	{
		List<String> codes = new ArrayList<String>(faultCodes);
		int[] args = new int[1 + 2 * codes.size()];
		args[0] = codes.size();
		for (int i = 0; i < codes.size(); i++) {
			int code = "PCBU".indexOf(codes.get(i).charAt(0)) << 14 | Integer.parseInt(codes.get(i).substring(1), 16);
			args[1 + 2 * i] = code >> 8;
			args[2 + 2 * i] = code & 0xFF;
		}
		send(MSG_FAULT_CODE, args);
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
