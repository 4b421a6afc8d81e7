/*
 * Holds the latest vehicle readings reported by the BOX, turns its byte stream into messages, and
 * builds the commands sent back to it. Incoming bytes go to onReceiveData, which rebuilds
 * checksummed frames and passes each payload to analyseMessage. That method dispatches by
 * message-number range to the body, monitor and speed-test analysers. Each analyser updates the
 * public fields, raises voice prompts through the shared long-audio queue, and broadcasts an
 * Intent so pages can redraw. Call initCarParam first, because broadcasts need m_context and PID
 * lookups need the 256-entry support map filled by setDefaultValue.
 */
package com.rensanix.driverassister;

import android.content.Context;
import android.content.Intent;

import com.rensanix.driverassister.util.PID;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 车辆信息：保存图雷BOX上报的车辆数据，解析BOX的数据帧，并封装下发给BOX的指令。
 *
 * 帧格式（两个方向相同，见ThreeBtCtrl.setToMcu）：FF 55, 长度(1+数据长度), lun, 数据, 校验和。
 * 校验和为长度、lun和数据各字节之和的低8位。数据的第一个字节是消息号，其后是参数。
 */
public class CarInfo
{
	/*
	 * 下发给BOX的指令号
	 */
	public static final byte CMD_APP_PAGE = 0x01;						//当前页面ID
	public static final byte CMD_APP_INIT_OK = 0x02;					//应用初始化完成
	public static final byte CMD_CONNECT_ECU = 0x03;					//连接(0)或断开(1)ECU
	public static final byte CMD_FAST_DETECTION = 0x04;					//快速检测
	public static final byte CMD_CLEAR_FAULT_INFO = 0x05;				//清除故障码
	public static final byte CMD_SPEED_TEST = 0x06;						//加速测试：0开始，1停止
	
	/*
	 * BOX上报的消息号，所有消息在此一张表中
	 */
	public static final int MSG_MCU_INIT = 0x81;						//MCU初始化状态：E_MCU_INIT序号
	public static final int MSG_SOFTWARE_VERSION = 0x82;				//BOX软件版本：ASCII
	public static final int MSG_HARDWARE_VERSION = 0x83;				//BOX硬件版本：ASCII
	public static final int MSG_VIN_CODE = 0x84;						//车架号：ASCII
	public static final int MSG_OBD_TYPE = 0x85;						//OBD协议：E_OBD_TYPE序号
	
	// 车身消息 0x90-0x9F
	public static final int MSG_CAR_SPEED = 0x90;						//车速km/h：1字节
	public static final int MSG_CAR_TURN_SPEED = 0x91;					//转速r/min：2字节
	public static final int MSG_CAR_WATER_TEMPERATURE = 0x92;			//水温：1字节，摄氏度+40
	public static final int MSG_CAR_OIL_WEAR = 0x93;					//油耗：2字节，0.01L（停车时每小时，行驶时每百公里）
	public static final int MSG_CAR_OIL_REMAIN = 0x94;					//剩余油量：1字节，油箱的x/255
	public static final int MSG_CAR_VOLTAGE = 0x95;						//电压mV：2字节
	public static final int MSG_CAR_MILEAGE = 0x96;						//已行驶里程km：3字节
	public static final int MSG_CAR_GEAR = 0x97;						//档位：getGearString的序号
	public static final int MSG_CAR_DIRECT = 0x98;						//航向：2字节，度（0为北，90为东）
	public static final int MSG_CAR_DOOR = 0x99;						//车门：位0左前 1右前 2左后 3右后 4后舱 5前舱，1为开
	public static final int MSG_CAR_SAFE_BELT = 0x9A;					//安全带：1已系，0未系
	public static final int MSG_CAR_HAND_LOCK = 0x9B;					//手刹：1拉起，0放下
	public static final int MSG_CAR_DIRECT_LIGHT = 0x9C;				//转向灯：位0左 位1右，1为亮
	public static final int MSG_CAR_RADAR = 0x9D;						//雷达：6字节，见m_szRadarInfo
	
	// 车况监测、故障码、快速检测消息 0xA0-0xAF
	public static final int MSG_SUPPORT_PID = 0xA0;						//支持的PID：起始PID(0x00,0x20...)，4字节位图(同模式01 PID 00，首字节最高位为起始PID+1)
	public static final int MSG_PID_VALUE = 0xA1;						//PID数据：PID号，原始数据A(,B)
	public static final int MSG_FAULT_CODE = 0xA2;						//故障码列表：个数，每个故障码2字节(同模式03)
	public static final int MSG_FAST_DETECTION_BEGIN = 0xA3;			//快速检测开始
	public static final int MSG_FAST_DETECTION_END = 0xA4;				//快速检测结束
	
	// 加速测试消息 0xB0-0xBF
	public static final int MSG_SPEED_TEST_STATUS = 0xB0;				//加速测试状态：0停止，1测试中
	public static final int MSG_SPEED_TEST_SPEED = 0xB1;				//测试中的车速(km/h)
	public static final int MSG_SPEED_TEST_TIME = 0xB2;					//到达车速(40/60/80/100)，从起步到达该车速的用时(ms，两字节)
	public static final int MSG_SPEED_TEST_FAIL = 0xB3;					//测试失败
	
	/**
	 * Largest frame is 4 header bytes plus a length byte of at most 255 (259 in total), so a
	 * complete frame always fits in 260 bytes.
	 */
	private static final int FRAME_MAX = 260;
	
	/**
	 * 支持的PID：support为1时BOX支持该PID，value为其原始数据(A*256+B...)
	 */
	public static class SurpportPID
	{
		/**
		 * Set to 0 or 1 from the MSG_SUPPORT_PID bitmap; showPid lists a PID when this is 1,
		 * unless show-all is on.
		 */
		public int support = 0;
		public int value = CarInfoDefine.DEFAULT_NORMAL;
	}
	
	public Context m_context = null;
	
	// MCU与BOX
	public CarInfoDefine.E_MCU_INIT m_eMcuInit;
	public String m_strBoxSoftwareVersion;
	public String m_strBoxHardwareVersion;
	public String m_strVinCode;
	public int m_nObdType;
	
	// 车身
	public int m_nCarSpeed;
	public int m_nTurnSpeed;
	public int m_nWaterTemperature;
	public int m_nOilWear;
	public int m_nOilRemain;
	public int m_nVoltage;
	public int m_nMileageHaveRun;
	public int m_nCarGear;
	public String m_strCarDirect;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorLF;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorRF;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorLR;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorRR;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorBack;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorEngine;
	public CarInfoDefine.E_SAFE_BELT m_eSafeBelt;
	public CarInfoDefine.E_HAND_LOCK m_eHandLock;
	public CarInfoDefine.E_DIRECT_LIGHT m_eDirectLightLeft;
	public CarInfoDefine.E_DIRECT_LIGHT m_eDirectLightRight;
	/**
	 * One distance byte per sensor; 0xFF means no valid reading, which is why setDefaultValue
	 * fills it with 0xFF.
	 */
	public byte[] m_szRadarInfo = new byte[6];
	/**
	 * Tracks reverse gear so the enter and exit broadcasts fire only on a change, not on every
	 * gear message.
	 */
	public boolean m_bIsBackCar;
	public boolean m_bIsInRadarPage = false;
	public int m_nSmartMeterDefaultPage = 0;
	
	// 车况监测
	public boolean m_bCarHealthy;
	public int m_nMonitorErrorNum;
	public int m_nMonitorVoltage;
	public int m_nMonitorSolarTermDoorValue;
	public int m_nMonitorTurnSpeed;
	public int m_nMonitorWaterTemperature;
	public int m_nMonitorThreeCatalystTemperatureBankOne1;
	public int m_nMonitorThreeCatalystTemperatureBankOne2;
	public int m_nMonitorThreeCatalystTemperatureBankTwo1;
	public int m_nMonitorThreeCatalystTemperatureBankTwo2;
	public String m_strTheCurMonitorTime;
	/**
	 * Keyed by PID 0..255 and pre-filled by setDefaultValue, so get() on any PID in that range
	 * never returns null.
	 */
	public Map<Integer, SurpportPID> m_mapSurpportPID = new HashMap<Integer, SurpportPID>();
	public List<String> m_obdListData = new ArrayList<String>();
	public List<PID> m_pidListData = new ArrayList<PID>();
	
	// 加速测试
	public int m_nSpeedTestStatus;
	public int m_nSpeed40TestTime;
	public int m_nSpeed60TestTime;
	public int m_nSpeed80TestTime;
	public int m_nSpeed100TestTime;
	
	// 长音频（多段连续播放）
	public int m_nLongAudioType = CarInfoDefine.AUDIO_TYPE_NORMAL;
	/**
	 * Raw resource ids still waiting to play; playLongAudio removes them from the front, one
	 * segment per call.
	 */
	private List<Integer> m_listLongAudio = new ArrayList<Integer>();
	
	// 帧接收缓存
	private byte[] m_szFrame = new byte[FRAME_MAX];
	private int m_nFrameLen = 0;
	
	/**
	 * Must run before any data arrives, since sendBroadcast and the radar page launch both use
	 * m_context.
	 */
	public void initCarParam(Context context)
	{
		m_context = context;
		setDefaultValue();
	}
	
	/**
	 * 所有数据恢复为"无数据"的值
	 */
	public void setDefaultValue()
	{
		m_eMcuInit = CarInfoDefine.E_MCU_INIT.MCU_INIT_UNKNOW;
		m_strBoxSoftwareVersion = CarInfoDefine.DEFAULT_NORMAL_STRING;
		m_strBoxHardwareVersion = CarInfoDefine.DEFAULT_NORMAL_STRING;
		m_strVinCode = CarInfoDefine.DEFAULT_NORMAL_STRING;
		m_nObdType = CarInfoDefine.DEFAULT_NORMAL;
		
		m_nCarSpeed = CarInfoDefine.DEFAULT_NORMAL;
		m_nTurnSpeed = CarInfoDefine.DEFAULT_NORMAL;
		m_nWaterTemperature = CarInfoDefine.DEFAULT_WATER_DEGREE;
		m_nOilWear = CarInfoDefine.DEFAULT_NORMAL;
		m_nOilRemain = CarInfoDefine.DEFAULT_NORMAL;
		m_nVoltage = CarInfoDefine.DEFAULT_NORMAL;
		m_nMileageHaveRun = CarInfoDefine.DEFAULT_NORMAL;
		m_nCarGear = CarInfoDefine.DEFAULT_NORMAL;
		m_strCarDirect = CarInfoDefine.DEFAULT_NORMAL_STRING;
		m_eCarDoorLF = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
		m_eCarDoorRF = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
		m_eCarDoorLR = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
		m_eCarDoorRR = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
		m_eCarDoorBack = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
		m_eCarDoorEngine = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
		m_eSafeBelt = CarInfoDefine.E_SAFE_BELT.SAFE_BELT_UNKNOW;
		m_eHandLock = CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UNKNOW;
		m_eDirectLightLeft = CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_UNKNOW;
		m_eDirectLightRight = CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_UNKNOW;
		for (int i = 0; i < m_szRadarInfo.length; i++)
			m_szRadarInfo[i] = (byte) 0xff;
		m_bIsBackCar = false;
		
		m_bCarHealthy = true;
		m_nMonitorErrorNum = CarInfoDefine.DEFAULT_NORMAL;
		m_nMonitorVoltage = CarInfoDefine.DEFAULT_NORMAL;
		m_nMonitorSolarTermDoorValue = CarInfoDefine.DEFAULT_NORMAL;
		m_nMonitorTurnSpeed = CarInfoDefine.DEFAULT_NORMAL;
		m_nMonitorWaterTemperature = CarInfoDefine.DEFAULT_TEMPERATURE;
		m_nMonitorThreeCatalystTemperatureBankOne1 = CarInfoDefine.DEFAULT_TEMPERATURE;
		m_nMonitorThreeCatalystTemperatureBankOne2 = CarInfoDefine.DEFAULT_TEMPERATURE;
		m_nMonitorThreeCatalystTemperatureBankTwo1 = CarInfoDefine.DEFAULT_TEMPERATURE;
		m_nMonitorThreeCatalystTemperatureBankTwo2 = CarInfoDefine.DEFAULT_TEMPERATURE;
		m_strTheCurMonitorTime = CarInfoDefine.DEFAULT_NORMAL_STRING;
		m_mapSurpportPID.clear();
		// Every PID gets a fresh entry, so support bits and values from a previous connection are
		// dropped instead of carried over.
		for (int pid = 0; pid < 256; pid++)
			m_mapSurpportPID.put(pid, new SurpportPID());
		m_obdListData.clear();
		m_pidListData.clear();
		
		m_nSpeedTestStatus = 0;
		m_nSpeed40TestTime = 0;
		m_nSpeed60TestTime = 0;
		m_nSpeed80TestTime = 0;
		m_nSpeed100TestTime = 0;
		
		// Throws away any half-received frame so the next byte must start a new header.
		m_nFrameLen = 0;
	}
	
	/*
	 * 下发指令
	 */
	private void setToMcu(byte[] data)
	{
		// When the application, its Bluetooth controller or its chat service is missing, the
		// command is dropped silently with no error or retry.
		DriverAssisterApplication app = DriverAssisterApplication.getInstance();
		if (app == null || app.m_threeBtCtrl == null || app.m_threeBtCtrl.mChatService == null)
			return;
		app.m_threeBtCtrl.setToMcu(data, data.length);
	}
	
	public void setToMcuAppPage(byte byPageId)
	{
		setToMcu(new byte[] { CMD_APP_PAGE, byPageId });
	}
	
	public void setToMcuAppInitOk()
	{
		setToMcu(new byte[] { CMD_APP_INIT_OK });
	}
	
	public void setToMcuConnectEcu(byte byDisconnect)
	{
		setToMcu(new byte[] { CMD_CONNECT_ECU, byDisconnect });
	}
	
	public void setToMcuFastDetection()
	{
		setToMcu(new byte[] { CMD_FAST_DETECTION });
	}
	
	public void setToMcuClearDischargeFaultInfo()
	{
		setToMcu(new byte[] { CMD_CLEAR_FAULT_INFO });
	}
	
	public void setToMcuSpeedTest(byte byStop)
	{
		setToMcu(new byte[] { CMD_SPEED_TEST, byStop });
	}
	
	/*
	 * 接收BOX数据：拼接被拆开的帧，一次读到的多帧逐帧处理，校验和错误的帧丢弃
	 */
	public void onReceiveData(byte[] buf, int len)
	{
		// A byte-by-byte state machine: bytes are collected into m_szFrame until the length byte
		// says the frame is complete. Example: FF 55 03 00 90 3C CF gives length 3, so the frame
		// is 7 bytes. The checksum is 03+00+90+3C = CF, so the payload {90, 3C} is dispatched,
		// which reports a speed of 60.
		for (int i = 0; i < len; i++)
		{
			byte b = buf[i];
			// Bytes before a 0xFF are skipped, which is how the parser resynchronises after
			// garbage.
			if (m_nFrameLen == 0 && b != (byte) 0xFF)
				continue;
			if (m_nFrameLen == 1 && b != (byte) 0x55)
			{
				// A repeated 0xFF may itself start the real header, so the parser keeps it as byte
				// 0 instead of starting over.
				m_nFrameLen = (b == (byte) 0xFF) ? 1 : 0;
				continue;
			}
			m_szFrame[m_nFrameLen++] = b;
			if (m_nFrameLen < 3)
				continue;
			// Byte 2 counts the lun byte plus the data bytes, so the whole frame is nLen + 4
			// bytes: 2 header bytes, 1 length byte, nLen bytes, and 1 checksum byte.
			int nLen = m_szFrame[2] & 0xff;
			// A length below 2 would leave no room for a message number, so the header is dropped.
			if (nLen < 2)
			{
				m_nFrameLen = 0;
				continue;
			}
			if (m_nFrameLen == nLen + 4)
			{
				int s = 0;
				// The sum runs from the length byte through the last data byte; the lun byte is
				// counted but not passed on.
				for (int k = 2; k < nLen + 3; k++)
					s += m_szFrame[k] & 0xff;
				// On a mismatch the frame is dropped and its bytes are not scanned again for a
				// header.
				if ((byte) (s & 0xff) == m_szFrame[nLen + 3])
				{
					// Copying starts at index 4, after the lun byte, so data[0] is always the
					// message number.
					byte[] data = new byte[nLen - 1];
					System.arraycopy(m_szFrame, 4, data, 0, nLen - 1);
					analyseMessage(data);
				}
				m_nFrameLen = 0;
			}
		}
	}
	
	/*
	 * 按消息号解析一帧的数据
	 */
	void analyseMessage(byte[] data)
	{
		// Message numbers outside every known value and range are ignored without any error.
		int id = data[0] & 0xff;
		switch (id)
		{
		case MSG_MCU_INIT:
			// Any out-of-range status is clamped to the UNKNOW ordinal, so values at or past it
			// all map to MCU_INIT_UNKNOW.
			m_eMcuInit = CarInfoDefine.E_MCU_INIT.values()[Math.min(data[1] & 0xff, CarInfoDefine.E_MCU_INIT.MCU_INIT_UNKNOW.ordinal())];
			break;
		case MSG_SOFTWARE_VERSION:
			m_strBoxSoftwareVersion = getText(data);
			sendBroadcast(CarInfoDefine.ACTION_CAR_OBD_SOFTWARE_VERSION, m_strBoxSoftwareVersion);
			break;
		case MSG_HARDWARE_VERSION:
			m_strBoxHardwareVersion = getText(data);
			sendBroadcast(CarInfoDefine.ACTION_CAR_OBD_HARDWARE_VERSION, m_strBoxHardwareVersion);
			break;
		case MSG_VIN_CODE:
			m_strVinCode = getText(data);
			sendBroadcast(CarInfoDefine.ACTION_CAR_OBD_VIN_CODE, m_strVinCode);
			break;
		case MSG_OBD_TYPE:
			m_nObdType = data[1] & 0xff;
			sendBroadcast(CarInfoDefine.ACTION_CAR_OBD_PROTOCOL_TYPE, getObdTypeName(m_nObdType));
			break;
		default:
			// Ranges are checked after the fixed ids, so 0x81-0x85 never reach the range
			// analysers.
			if (id >= 0x90 && id <= 0x9F)
				analyseCarBodyMessage(id, data);
			else if (id >= 0xA0 && id <= 0xAF)
				analyseMonitorMessage(id, data);
			else if (id >= 0xB0 && id <= 0xBF)
				analyseSpeedTestMessage(id, data);
			break;
		}
	}
	
	/*
	 * 车身消息
	 */
	private void analyseCarBodyMessage(int id, byte[] data)
	{
		// n is the first parameter byte, or 0 when the message has no parameter. Multi-byte values
		// read further bytes with getWord.
		int n = data.length > 1 ? data[1] & 0xff : 0;
		switch (id)
		{
		case MSG_CAR_SPEED:
			// A percentage correction using integer maths: with a raw 100 and an adjustment of -5
			// the result is 100*95/100 = 95.
			n = n * (100 + DriverAssisterSetting.m_nSpeedAdjust) / 100;	// 车速校正（百分比）
			int nLimit = DriverAssisterSetting.m_nExceedCarSpeedValue;
			// The prompt fires only when speed crosses from at or below the limit to above it, so
			// staying over the limit does not repeat it.
			if (n > nLimit && m_nCarSpeed <= nLimit)
				playCarSpeedOver(nLimit);
			m_nCarSpeed = n;
			sendBroadcast(CarInfoDefine.ACTION_CAR_SPEED_UPDATE, String.format("%d", n));
			break;
		case MSG_CAR_TURN_SPEED:
			m_nTurnSpeed = getWord(data, 1);
			sendBroadcast(CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE, String.format("%dr", m_nTurnSpeed));
			break;
		case MSG_CAR_WATER_TEMPERATURE:
			// The raw byte carries a +40 offset (raw 140 is 100℃). The warning plays only on the
			// crossing into over-maximum, like the speed limit check.
			if (n - 40 > CarInfoDefine.WATER_TEMPERATURE_MAX && m_nWaterTemperature <= CarInfoDefine.WATER_TEMPERATURE_MAX)
				audioWarn(R.raw.water_temperature_high, CarInfoDefine.AUDIO_TYPE_NORMAL);
			m_nWaterTemperature = n - 40;
			sendBroadcast(CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE, String.format("%d℃", m_nWaterTemperature));
			break;
		case MSG_CAR_OIL_WEAR:
			m_nOilWear = getWord(data, 1);
			// The unit suffix comes from the stored speed, not from the message: LH when stopped,
			// LK when moving. Raw 850 is shown as 8.5.
			sendBroadcast(CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE, String.format(m_nCarSpeed == 0 ? "%.1fLH" : "%.1fLK", m_nOilWear / 100.0));
			break;
		case MSG_CAR_OIL_REMAIN:
			m_nOilRemain = n;
			// Scales the x/255 fraction by the configured tank size with integer division.
			// Example: 128 with a 50 L tank gives 6400/255 = 25 L.
			sendBroadcast(CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE, String.format("%dL", n * DriverAssisterSetting.m_nOilMaxVolume / 255));
			break;
		case MSG_CAR_VOLTAGE:
			int nVoltage = getWord(data, 1);
			int nLevel = getVoltageLevel(nVoltage);
			// The low or high prompt plays only when the band changes into a non-normal one.
			// Repeated low readings stay quiet, and a no-data previous value counts as normal.
			if (nLevel != 0 && nLevel != getVoltageLevel(m_nVoltage))
				audioWarn(nLevel > 0 ? R.raw.voltage_high : R.raw.voltage_low, CarInfoDefine.AUDIO_TYPE_NORMAL);
			m_nVoltage = nVoltage;
			sendBroadcast(CarInfoDefine.ACTION_CAR_BATTERY_UPDATE, String.format("%.1fV", nVoltage / 1000.0));
			break;
		case MSG_CAR_MILEAGE:
			// Three bytes, high byte first: 01 86 A0 gives 65536 + 0x86A0 = 100000 km.
			m_nMileageHaveRun = (n << 16) | getWord(data, 2);
			sendBroadcast(CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE, String.format("%dkm", m_nMileageHaveRun));
			break;
		case MSG_CAR_GEAR:
			m_nCarGear = n;
			sendBroadcast(CarInfoDefine.ACTION_CAR_GEAR_UPDATE, getGearString(n));
			// Entering reverse broadcasts once. When the radar mode is automatic it also opens the
			// radar page, after clearing the exit flag so that page is not treated as already
			// left.
			if (n == GEAR_REVERSE && !m_bIsBackCar)
			{
				m_bIsBackCar = true;
				sendBroadcast(CarInfoDefine.ACTION_CAR_BACK_CAR, null);
				if (EnvCenter.m_nOpenRadarAutoEnter == EnvCenter.RADAR_MODE_AUTO)
				{
					EnvCenter.m_bExitRadarPage = false;
					Intent intent = new Intent(m_context, RadarActivity.class);
					// The new-task flag is needed because m_context may be the application rather
					// than an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_context.startActivity(intent);
				}
			}
			else if (n != GEAR_REVERSE && m_bIsBackCar)
			{
				// The flag is cleared when leaving reverse, so the next time reverse is selected
				// the radar logic runs again.
				m_bIsBackCar = false;
				sendBroadcast(CarInfoDefine.ACTION_CAR_EXIT_BACK_CAR, null);
			}
			break;
		case MSG_CAR_DIRECT:
			m_strCarDirect = getDirectString(getWord(data, 1));
			sendBroadcast(CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE, m_strCarDirect);
			break;
		case MSG_CAR_DOOR:
			analyseCarDoor(n);
			break;
		case MSG_CAR_SAFE_BELT:
			CarInfoDefine.E_SAFE_BELT eBelt = n != 0 ? CarInfoDefine.E_SAFE_BELT.SAFE_BELT_CLOSE : CarInfoDefine.E_SAFE_BELT.SAFE_BELT_OPEN;
			// The reminder plays when the belt becomes unfastened from any other state, including
			// the unknown state at start-up.
			if (eBelt == CarInfoDefine.E_SAFE_BELT.SAFE_BELT_OPEN && m_eSafeBelt != eBelt)
				audioWarn(R.raw.please_lock_safe_belt, CarInfoDefine.AUDIO_TYPE_NORMAL);
			m_eSafeBelt = eBelt;
			sendBroadcast(n != 0 ? CarInfoDefine.ACTION_CAR_SAFE_BELT_CLOSE_UPDATE : CarInfoDefine.ACTION_CAR_SAFE_BELT_OPEN_UPDATE, null);
			break;
		case MSG_CAR_HAND_LOCK:
			CarInfoDefine.E_HAND_LOCK eHandLock = n != 0 ? CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UP : CarInfoDefine.E_HAND_LOCK.HAND_LOCK_DOWN;
			// 手刹从已知状态变化时提示
			if (m_eHandLock != CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UNKNOW && m_eHandLock != eHandLock)
				audioWarn(n != 0 ? R.raw.hand_lock_up : R.raw.hand_lock_down, CarInfoDefine.AUDIO_TYPE_NORMAL);
			// Unlike the belt, the hand-brake state is stored quietly on the first report, because
			// the prompt above is skipped while the old state is unknown.
			m_eHandLock = eHandLock;
			sendBroadcast(n != 0 ? CarInfoDefine.ACTION_CAR_HAND_LOCK_CLOSE_UPDATE : CarInfoDefine.ACTION_CAR_HAND_LOCK_OPEN_UPDATE, null);
			break;
		case MSG_CAR_DIRECT_LIGHT:
			CarInfoDefine.E_DIRECT_LIGHT eLeft = (n & 1) != 0 ? CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_ON : CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_OFF;
			CarInfoDefine.E_DIRECT_LIGHT eRight = (n & 2) != 0 ? CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_ON : CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_OFF;
			// At most one prompt per message, and the left indicator wins when both come on
			// together. A light that stays on does not repeat its prompt.
			if (eLeft == CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_ON && m_eDirectLightLeft != eLeft)
				audioWarn(R.raw.turn_left, CarInfoDefine.AUDIO_TYPE_NORMAL);
			else if (eRight == CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_ON && m_eDirectLightRight != eRight)
				audioWarn(R.raw.turn_right, CarInfoDefine.AUDIO_TYPE_NORMAL);
			m_eDirectLightLeft = eLeft;
			m_eDirectLightRight = eRight;
			sendBroadcast((n & 1) != 0 ? CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE : CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_CLOSE_UPDATE, null);
			sendBroadcast((n & 2) != 0 ? CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE : CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE, null);
			break;
		case MSG_CAR_RADAR:
			// The message must carry at least six bytes after the id; System.arraycopy throws
			// otherwise.
			System.arraycopy(data, 1, m_szRadarInfo, 0, m_szRadarInfo.length);
			sendBroadcast(CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Row order matches the bit order of MSG_CAR_DOOR (LF, RF, LR, RR, back, front). Column 0 is
	 * the open action and column 1 is the close action.
	 */
	private static final String[][] DOOR_ACTION = {
		{ CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE, CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE },
		{ CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE, CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE },
		{ CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE, CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE },
		{ CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE, CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE },
		{ CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE, CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE },
		{ CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE, CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE } };
	/**
	 * Same index order as DOOR_ACTION and the door bits.
	 */
	private static final int[] DOOR_AUDIO = { R.raw.lf_open, R.raw.rf_open, R.raw.lr_open, R.raw.rr_open, R.raw.b_open, R.raw.f_open };
	
	/*
	 * 车门：每个新打开的门提示一次，同时打开多个门时提示"多门已开"
	 */
	private void analyseCarDoor(int nDoors)
	{
		// A local array lets the loop treat the six fields by bit index; the results are copied
		// back to the fields afterwards.
		CarInfoDefine.E_CAR_DOOR[] doors = { m_eCarDoorLF, m_eCarDoorRF, m_eCarDoorLR, m_eCarDoorRR, m_eCarDoorBack, m_eCarDoorEngine };
		int nOpened = 0, nAudio = 0;
		for (int i = 0; i < doors.length; i++)
		{
			// Bit i of the door byte is door i; for example 0x21 means the front-left door and the
			// front hood are open.
			boolean bOpen = (nDoors >> i & 1) != 0;
			// Only a door that was not already open counts, so a door left open is announced once.
			// A door going from unknown to open also counts.
			if (bOpen && doors[i] != CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN)
			{
				nOpened++;
				nAudio = DOOR_AUDIO[i];
			}
			// Every door is re-broadcast on every message, whether or not its state changed.
			doors[i] = bOpen ? CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN : CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE;
			sendBroadcast(DOOR_ACTION[i][bOpen ? 0 : 1], null);
		}
		m_eCarDoorLF = doors[0];
		m_eCarDoorRF = doors[1];
		m_eCarDoorLR = doors[2];
		m_eCarDoorRR = doors[3];
		m_eCarDoorBack = doors[4];
		m_eCarDoorEngine = doors[5];
		// One newly opened door plays its own prompt. Two or more play the several-doors prompt:
		// 0x03 from all closed plays several_door_open, not lf_open.
		if (nOpened > 0)
			audioWarn(nOpened > 1 ? R.raw.several_door_open : nAudio, CarInfoDefine.AUDIO_TYPE_NORMAL);
	}
	
	/*
	 * 电压档：-1过低，1过高，0正常或无数据
	 */
	private static int getVoltageLevel(int nVoltage)
	{
		// The no-data value is checked first so that it is never judged low.
		if (nVoltage == CarInfoDefine.DEFAULT_NORMAL)
			return 0;
		if (nVoltage < CarInfoDefine.VOLTAGE_MIN * 1000)
			return -1;
		return nVoltage > CarInfoDefine.VOLTAGE_MAX * 1000 ? 1 : 0;
	}
	
	private static final String[] DIRECT_NAME = { "北", "东", "南", "西" };
	
	/*
	 * 航向名称：如126度为"东偏南36°"，90度为"正东"
	 */
	static String getDirectString(int nDegree)
	{
		// q picks the quadrant starting at north and going clockwise; o is the offset into the
		// next direction. Examples: 270 gives q 3 and o 0, so 正西; 360 gives q 0, so 正北.
		int q = nDegree / 90 % 4, o = nDegree % 90;
		if (o == 0)
			return "正" + DIRECT_NAME[q];
		return DIRECT_NAME[q] + "偏" + DIRECT_NAME[(q + 1) % 4] + o + "°";
	}
	
	/*
	 * 车况监测、故障码和快速检测消息
	 */
	private void analyseMonitorMessage(int id, byte[] data)
	{
		switch (id)
		{
		case MSG_SUPPORT_PID:
			// The base PID is the one before the first bit, so base 0x00 covers PIDs 0x01-0x20.
			int nBase = data[1] & 0xff;
			// The bound stops at PID 255, so base 0xE0 marks only 0xE1-0xFF (31 bits) and never
			// looks up a missing key.
			for (int i = 0; i < 32 && nBase + 1 + i < 256; i++)
				m_mapSurpportPID.get(nBase + 1 + i).support = (data[2 + i / 8] >> (7 - i % 8)) & 1;
			break;
		case MSG_PID_VALUE:
			int raw = 0;
			// All bytes after the PID number are joined high byte first: 0C 1A F8 gives raw 0x1AF8
			// = 6904 for PID 0x0C.
			for (int i = 2; i < data.length; i++)
				raw = (raw << 8) | (data[i] & 0xff);
			// The raw value is kept for every PID so showPid can format it later; setMonitorValue
			// then acts only on the PIDs it knows.
			m_mapSurpportPID.get(data[1] & 0xff).value = raw;
			setMonitorValue(data[1] & 0xff, raw);
			break;
		case MSG_FAULT_CODE:
			m_obdListData.clear();
			// The count byte comes first, then two bytes per code. The list is rebuilt from
			// scratch, so a count of 0 clears it.
			for (int i = 0; i < (data[1] & 0xff); i++)
				m_obdListData.add(getFaultCode(getWord(data, 2 + 2 * i)));
			// The count is also saved to the long-term setting, and both the error-count and the
			// monitor error-count actions are broadcast.
			m_nMonitorErrorNum = DriverAssisterSetting.m_nLongMonitorErrorNum = m_obdListData.size();
			setMonitorTime();
			sendBroadcast(CarInfoDefine.ACTION_CAR_ERROR_NUM, String.valueOf(m_nMonitorErrorNum));
			sendBroadcast(CarInfoDefine.ACTION_CAR_MONITOR_ERROR_NUM, String.valueOf(m_nMonitorErrorNum));
			break;
		case MSG_FAST_DETECTION_BEGIN:
			sendBroadcast(CarInfoDefine.ACTION_CAR_FAST_DETECTION_BEGIN, null);
			break;
		case MSG_FAST_DETECTION_END:
			sendBroadcast(CarInfoDefine.ACTION_CAR_FAST_DETECTION_END, null);
			break;
		default:
			break;
		}
	}
	
	/*
	 * 车况监测读数：换算为各页面使用的单位，同时作为长期监测值保存，并通知页面(附页面解析的文字)
	 */
	private void setMonitorValue(int pid, int raw)
	{
		String action, text;
		switch (pid)
		{
		// Each known PID updates both this object and its long-term copy in DriverAssisterSetting,
		// then falls through to the shared time update and broadcast.
		case 0x42:	//控制模块电压，mV
			m_nMonitorVoltage = DriverAssisterSetting.m_nLongMonitorVoltage = raw;
			action = CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE;
			text = String.format(Locale.US, "%.1f", raw / 1000.0);
			break;
		case 0x11:	//节气门位置，原始值0~255
			m_nMonitorSolarTermDoorValue = DriverAssisterSetting.m_nLongMonitorSolarTermDoorValue = raw;
			action = CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE;
			// The text is a percentage: raw 128 gives 12800/255.0, shown as 50.2.
			text = String.format(Locale.US, "%.1f", raw * 100 / 255.0);
			break;
		case 0x0C:	//发动机转速，r/min
			// A quarter revolution per unit with integer division: raw 6904 gives 1726 r/min.
			m_nMonitorTurnSpeed = DriverAssisterSetting.m_nLongMonitorTurnSpeed = raw / 4;
			action = CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED;
			text = String.valueOf(m_nMonitorTurnSpeed);
			break;
		case 0x05:	//冷却液温度，原始值(减40为°C)
			m_nMonitorWaterTemperature = DriverAssisterSetting.m_nLongMonitorWaterTemperature = raw;
			action = CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE;
			text = String.valueOf(raw - 40);
			break;
		case 0x3C:	//三元催化温度，°C；与页面相同，PID 0x3C~0x3F依次对应BankOne1、BankOne2、BankTwo1、BankTwo2
		case 0x3D:
		case 0x3E:
		case 0x3F:
			// Tenths of a degree with a -40 offset, cut to whole degrees: raw 4400 gives 440 - 40
			// = 400.
			int t = raw / 10 - 40;
			action = CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK;
			text = String.valueOf(t);
			if (pid == 0x3C)
				m_nMonitorThreeCatalystTemperatureBankOne1 = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne1 = t;
			else if (pid == 0x3D)
				m_nMonitorThreeCatalystTemperatureBankOne2 = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankOne2 = t;
			else if (pid == 0x3E)
				m_nMonitorThreeCatalystTemperatureBankTwo1 = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo1 = t;
			else
				m_nMonitorThreeCatalystTemperatureBankTwo2 = DriverAssisterSetting.m_nLongMonitorThreeCatalystTemperatureBankTwo2 = t;
			break;
		default:
			// Other PIDs leave the monitor time and pages untouched; their raw value is still in
			// the support map for showPid.
			return;
		}
		setMonitorTime();
		sendBroadcast(action, text);
	}
	
	/*
	 * 监测时间：首次监测时间只记一次，本次监测时间每次更新
	 */
	private void setMonitorTime()
	{
		// The time is formatted to the minute with a US locale, so the digits do not depend on the
		// device language.
		m_strTheCurMonitorTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
		// The first monitor time is written only while the setting still holds the no-data string,
		// so later readings never overwrite it.
		if (CarInfoDefine.DEFAULT_NORMAL_STRING.equals(DriverAssisterSetting.m_strTheFirstTimeMonitorTime))
			DriverAssisterSetting.m_strTheFirstTimeMonitorTime = m_strTheCurMonitorTime;
	}
	
	/*
	 * 故障码的标准写法：高2位为系统(P/C/B/U)，其后4位十六进制数字，如0x0301为P0301
	 */
	static String getFaultCode(int code)
	{
		// The top two bits index "PCBU" and the low 14 bits print as four hex digits: 0x4123 gives
		// C0123. A 16-bit code keeps the index within 0..3.
		return "PCBU".charAt(code >> 14) + String.format("%04X", code & 0x3FFF);
	}
	
	/*
	 * 加速测试消息
	 */
	private void analyseSpeedTestMessage(int id, byte[] data)
	{
		switch (id)
		{
		case MSG_SPEED_TEST_STATUS:
			m_nSpeedTestStatus = data[1] & 0xff;
			break;
		case MSG_SPEED_TEST_SPEED:
			sendBroadcast(CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED, String.valueOf(data[1] & 0xff));
			break;
		case MSG_SPEED_TEST_TIME:
			// 用时先存入，页面收到广播后从这里读取
			int nTime = getWord(data, 2);
			switch (data[1] & 0xff)
			{
			case 40:
				m_nSpeed40TestTime = nTime;
				sendBroadcast(CarInfoDefine.ACTION_CAR_SPEED_TEST_40, null);
				break;
			case 60:
				m_nSpeed60TestTime = nTime;
				sendBroadcast(CarInfoDefine.ACTION_CAR_SPEED_TEST_60, null);
				break;
			case 80:
				m_nSpeed80TestTime = nTime;
				sendBroadcast(CarInfoDefine.ACTION_CAR_SPEED_TEST_80, null);
				break;
			case 100:
				m_nSpeed100TestTime = nTime;
				sendBroadcast(CarInfoDefine.ACTION_CAR_SPEED_TEST_100, null);
				// 到达100km/h即结束测试，与取消相同
				setToMcuSpeedTest((byte) 1);
				// Reaching 100 km/h also sends the stop command, marks the test stopped, and sends
				// the same broadcast as a failed test.
				m_nSpeedTestStatus = 0;
				sendBroadcast(CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL, null);
				break;
			default:
				break;
			}
			break;
		case MSG_SPEED_TEST_FAIL:
			m_nSpeedTestStatus = 0;
			sendBroadcast(CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL, null);
			break;
		default:
			break;
		}
	}
	
	private static String getText(byte[] data)
	{
		// Every byte after the message number is decoded as ASCII, so a message with no parameters
		// gives an empty string.
		return new String(data, 1, data.length - 1, java.nio.charset.StandardCharsets.US_ASCII);
	}
	
	/*
	 * 两字节参数（高字节在前）
	 */
	static int getWord(byte[] data, int index)
	{
		// index and index+1 must both lie in data; an out-of-range index throws
		// ArrayIndexOutOfBoundsException.
		return ((data[index] & 0xff) << 8) | (data[index + 1] & 0xff);
	}
	
	void sendBroadcast(String action, String value)
	{
		// The value, when present, goes in a single string extra; actions that only signal a state
		// change pass null and carry no extra.
		Intent intent = new Intent(action);
		if (value != null)
			intent.putExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA, value);
		m_context.sendBroadcast(intent);
	}
	
	/*
	 * OBD协议名称
	 */
	public String getObdTypeName(int nObdType)
	{
		CarInfoDefine.E_OBD_TYPE[] types = CarInfoDefine.E_OBD_TYPE.values();
		// Any out-of-range number is mapped to OBD_TYPE_UNKNOW, which falls through to the default
		// no-data string.
		if (nObdType < 0 || nObdType >= types.length)
			nObdType = CarInfoDefine.E_OBD_TYPE.OBD_TYPE_UNKNOW.ordinal();
		switch (types[nObdType])
		{
		case OBD_TYPE_NONE:					return "NONE";
		case OBD_TYPE_J1850_PWM:			return "SAE J1850 PWM";
		case OBD_TYPE_J1850_VPW:			return "SAE J1850 VPW";
		case OBD_TYPE_ISO9141_2:			return "ISO 9141-2";
		case OBD_TYPE_ISO14230_5BAUD:		return "ISO 14230-4 KWP (5 baud init)";
		case OBD_TYPE_ISO14230_FAST:		return "ISO 14230-4 KWP (fast init)";
		case OBD_TYPE_ISO15765_500K_11BIT:	return "ISO 15765-4 CAN (11 bit, 500 kbaud)";
		case OBD_TYPE_ISO15765_500K_29BIT:	return "ISO 15765-4 CAN (29 bit, 500 kbaud)";
		case OBD_TYPE_ISO15765_250K_11BIT:	return "ISO 15765-4 CAN (11 bit, 250 kbaud)";
		case OBD_TYPE_ISO15765_250K_29BIT:	return "ISO 15765-4 CAN (29 bit, 250 kbaud)";
		default:							return CarInfoDefine.DEFAULT_NORMAL_STRING;
		}
	}
	
	/*
	 * 语音提示
	 */
	public void audioWarn(int nRawId, int nType)
	{
		// A failed playback is only logged; the caller carries on and any queued long-audio
		// segments stay queued.
		try {
			EnvCenter.playAudioFile(nRawId, nType);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void clearLongAudio()
	{
		// Resetting the type as well keeps a cleared queue from tagging the next single prompt
		// with an old long-audio type.
		m_listLongAudio.clear();
		m_nLongAudioType = CarInfoDefine.AUDIO_TYPE_NORMAL;
	}
	
	/*
	 * 播放长音频的下一段，EnvCenter在每段播放完成时调用
	 */
	public void playLongAudio()
	{
		// An empty queue makes this a no-op, which ends a sequence once its last segment has
		// played.
		if (!m_listLongAudio.isEmpty())
			audioWarn(m_listLongAudio.remove(0), m_nLongAudioType);
	}
	
	/*
	 * 依次播放多段音频
	 */
	void playAudioList(int nLongAudioType, List<Integer> listRawId)
	{
		// A new sequence replaces whatever was still queued, so a radar report cuts off an
		// unfinished speed prompt and the reverse also happens.
		clearLongAudio();
		m_nLongAudioType = nLongAudioType;
		m_listLongAudio.addAll(listRawId);
		playLongAudio();
	}

	/*
	 * 超速提示：先播"超速设定"，再读出数值
	 */
	public void playCarSpeedOver(int nSpeed)
	{
		// The set-speed phrase is queued first, then the number's digit clips, and the whole list
		// plays as one sequence.
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.raw.car_speed_over_set);
		addNumberAudio(list, nSpeed);
		playAudioList(CarInfoDefine.AUDIO_TYPE_CAR_SPEED_OVER, list);
	}
	
	private static final int[] CN_DIGIT = { R.raw.cn0, R.raw.cn1, R.raw.cn2, R.raw.cn3, R.raw.cn4,
			R.raw.cn5, R.raw.cn6, R.raw.cn7, R.raw.cn8, R.raw.cn9 };
	private static final int[] CN_TEN = { 0, R.raw.cn10, R.raw.cn20, R.raw.cn30, R.raw.cn40,
			R.raw.cn50, R.raw.cn60, R.raw.cn70, R.raw.cn80, R.raw.cn90 };
	
	/*
	 * 数字的中文读音（0到299）：如120读作"一百"、"二十"，105读作"一百"、"零"、"五"
	 */
	static void addNumberAudio(List<Integer> list, int n)
	{
		// Values are clamped to 0..299 because only the hundred and two-hundred clips exist. For
		// example 350 is read as 299.
		n = Math.max(0, Math.min(n, 299));
		// Example: 85 splits into hundred 0, ten 8 and one 5, which queues cn80 then cn5.
		int hundred = n / 100, ten = n / 10 % 10, one = n % 10;
		// The hundreds clip is chosen by value; after the clamp only 1 or 2 can appear.
		if (hundred > 0)
			list.add(hundred == 1 ? R.raw.cn100 : R.raw.cn200);
		// A zero tens digit between a hundred and a non-zero unit is spoken as cn0. A bare hundred
		// such as 200 adds nothing more.
		if (ten > 0)
			list.add(CN_TEN[ten]);
		else if (hundred > 0 && one > 0)
			list.add(R.raw.cn0);
		// The unit digit is added only when it is non-zero, except that 0 itself is read as cn0.
		if (one > 0 || n == 0)
			list.add(CN_DIGIT[one]);
	}
	
	public static final int RADAR_STOP_DISTANCE = 30;	//小于此距离(cm)提示停车
	private static final int[] N_TEN = { 0, R.raw.n10, R.raw.n20, R.raw.n30, R.raw.n40,
			R.raw.n50, R.raw.n60, R.raw.n70, R.raw.n80, R.raw.n90, R.raw.n100 };
	
	/*
	 * 倒车雷达距离播报：取前方(s)和后方(d)中较近的有效距离(255为无效)，
	 * 过近时提示停车，否则读出"距车头/车尾"、距离(按10cm取整)和"厘米"
	 */
	public void analyseRadarDistance(int s, int d)
	{
		// The front reading wins only when it is valid and strictly nearer, so equal distances
		// report the rear.
		boolean bFront = s != 0xff && (d == 0xff || s < d);
		int nDistance = bFront ? s : d;
		// Both readings are 0xFF, so there is nothing to announce and the current audio is left
		// alone.
		if (nDistance == 0xff)
			return;
		List<Integer> list = new ArrayList<Integer>();
		// Below 30 cm only the stop prompt plays and no distance is read out.
		if (nDistance < RADAR_STOP_DISTANCE)
		{
			list.add(R.raw.please_stop_car);
		}
		else
		{
			list.add(bFront ? R.raw.leave_car_head : R.raw.leave_car_rear);
			// Truncated to tens of cm. Examples: 135 queues n100 then n30; 250 is capped to n200;
			// 100 uses N_TEN[10], which is n100. Because nDistance is at least 30 here, tens is at
			// least 3.
			int tens = nDistance / 10;
			if (tens >= 20)
				list.add(R.raw.n200);
			else if (tens > 10)
			{
				// Distances from 110 to 199 cm are read as a hundred plus a tens clip.
				list.add(R.raw.n100);
				list.add(N_TEN[tens - 10]);
			}
			else
				list.add(N_TEN[tens]);
			list.add(R.raw.centimeter);
		}
		playAudioList(CarInfoDefine.AUDIO_TYPE_RADAR_DISTANCE, list);
	}
	
	/*
	 * 档位名称
	 */
	public static final int GEAR_REVERSE = 1;
	/**
	 * Indexed by the raw gear byte; GEAR_REVERSE must stay the index of "R" for the reverse
	 * handling to work.
	 */
	private static final String[] GEAR_NAME = { "P", "R", "N", "D", "1", "2", "3", "4", "5", "6" };
	
	public String getGearString(int nGear)
	{
		if (nGear < 0 || nGear >= GEAR_NAME.length)
			return CarInfoDefine.DEFAULT_NORMAL_STRING;
		return GEAR_NAME[nGear];
	}
	
	/*
	 * 快速检测解码的标准PID(OBD-II模式01)，见PID_TABLE：名称，值 = raw*比例 + 偏移(raw为原始数据A*256+B)，
	 * 格式中带单位。如转速(256A+B)/4 r/min为比例0.25，冷却液温度A-40 °C为偏移-40
	 */
	static class PidDefine
	{
		/**
		 * The standard PID number, used to look up the support flag and raw value in
		 * m_mapSurpportPID.
		 */
		final int pid;
		final String name;
		final double scale;
		final double offset;
		final String format;
		
		PidDefine(int pid, String name, double scale, double offset, String format)
		{
			this.pid = pid;
			this.name = name;
			this.scale = scale;
			this.offset = offset;
			this.format = format;
		}
		
		String getText(int raw)
		{
			// A linear conversion formatted with a US locale. Example: PID 0x0E with raw 140 gives
			// 140*0.5 - 64 = 6.0°.
			return String.format(Locale.US, format, raw * scale + offset);
		}
	}
	
	/**
	 * The table order is the display order of the fast-detection list.
	 */
	static final PidDefine[] PID_TABLE = {
		new PidDefine(0x04, "发动机负荷", 100.0 / 255, 0, "%.1f%%"),
		new PidDefine(0x05, "冷却液温度", 1, -40, "%.0f°C"),
		new PidDefine(0x06, "短期燃油修正(列1)", 100.0 / 128, -100, "%.1f%%"),
		new PidDefine(0x07, "长期燃油修正(列1)", 100.0 / 128, -100, "%.1f%%"),
		new PidDefine(0x0B, "进气歧管绝对压力", 1, 0, "%.0fkPa"),
		new PidDefine(0x0C, "发动机转速", 0.25, 0, "%.0fr/min"),
		new PidDefine(0x0D, "车速", 1, 0, "%.0fkm/h"),
		new PidDefine(0x0E, "点火提前角", 0.5, -64, "%.1f°"),
		new PidDefine(0x0F, "进气温度", 1, -40, "%.0f°C"),
		new PidDefine(0x10, "空气流量", 0.01, 0, "%.2fg/s"),
		new PidDefine(0x11, "节气门位置", 100.0 / 255, 0, "%.1f%%"),
		new PidDefine(0x1F, "发动机运行时间", 1, 0, "%.0fs"),
		new PidDefine(0x2F, "燃油液位", 100.0 / 255, 0, "%.1f%%"),
		new PidDefine(0x33, "大气压力", 1, 0, "%.0fkPa"),
		new PidDefine(0x3C, "三元催化温度(列1传感器1)", 0.1, -40, "%.1f°C"),
		new PidDefine(0x3D, "三元催化温度(列2传感器1)", 0.1, -40, "%.1f°C"),
		new PidDefine(0x3E, "三元催化温度(列1传感器2)", 0.1, -40, "%.1f°C"),
		new PidDefine(0x3F, "三元催化温度(列2传感器2)", 0.1, -40, "%.1f°C"),
		new PidDefine(0x42, "控制模块电压", 0.001, 0, "%.2fV"),
		new PidDefine(0x46, "环境温度", 1, -40, "%.0f°C"),
	};
	
	/*
	 * 快速检测结果列表：BOX支持的PID，全显时为所有已知的PID；没有数据的显示"--|--"
	 */
	public void showPid()
	{
		// Rebuilt on each call; the page should read m_pidListData only after calling this.
		m_pidListData.clear();
		for (PidDefine define : PID_TABLE)
		{
			SurpportPID surpport = m_mapSurpportPID.get(define.pid);
			// An unsupported PID is skipped unless the show-all setting is on, in which case it is
			// listed with whatever value is stored.
			if (surpport.support != 1 && !EnvCenter.m_driverAssiterSetting.isFastDetectionShowAll())
				continue;
			PID pid = new PID();
			pid.strName = define.name;
			// A PID with no value received since setDefaultValue shows the no-data string instead
			// of a converted default.
			pid.strValue = surpport.value == CarInfoDefine.DEFAULT_NORMAL ? CarInfoDefine.DEFAULT_NORMAL_STRING : define.getText(surpport.value);
			m_pidListData.add(pid);
		}
	}
}
