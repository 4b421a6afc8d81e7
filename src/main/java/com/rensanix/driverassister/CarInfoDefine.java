/*
 * Holds the constants that the rest of the driver-assist code shares: screen IDs, string action
 * names for car readings and events, sentinels for missing readings, audio codes, state enums and
 * alarm limits. It holds no logic or state. A sender and a receiver agree only if both use the
 * same constant, so changing a value or the order of an enum changes what every user of it
 * matches.
 */
package com.rensanix.driverassister;

public class CarInfoDefine
{
	//页面ID
	static public final byte PAGE_ID_SMART_METER = 0;											//智能一体表界面
	static public final byte PAGE_ID_CAR_INFO = 1;												//汽车信息界面
	static public final byte PAGE_ID_ERROR_CODE = 2;											//读取故障码界面
	static public final byte PAGE_ID_FAST_DETECTION = 3;										//快速检测界面
	static public final byte PAGE_ID_OTHER = 4;													//其他功能界面
	static public final byte PAGE_ID_SPEED_TEST = 5;											//加速自检测
	
	//各功能通信
	static public final String ACTION_CAR_OBD_PROTOCOL_TYPE = "CarInfoDefine.ACTION_CAR_OBD_PROTOCOL_TYPE";
	static public final String ACTION_CAR_SPEED_UPDATE = "CarInfoDefine.ACTION_CAR_SPEED_UPDATE";
	static public final String ACTION_CAR_TURN_SPEED_UPDATE = "CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE";
	static public final String ACTION_CAR_WATER_TEMPERATURE_UPDATE = "CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE";
	static public final String ACTION_CAR_OIL_WEAR_UPDATE = "CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE";
	static public final String ACTION_CAR_OIL_REMAIN_UPDATE = "CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE";
	static public final String ACTION_CAR_BATTERY_UPDATE = "CarInfoDefine.ACTION_CAR_BATTERY_UPDATE";
	static public final String ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE = "CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE";
	/**
	 * Each door, the belt, the hand lock and each turn light gets a separate OPEN and CLOSE action
	 * rather than one action that carries a flag, so a state change is sent as a choice between
	 * two actions.
	 */
	static public final String ACTION_CAR_DOOR_FRONT_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE";
	static public final String ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE";
	static public final String ACTION_CAR_DOOR_BACK_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE";
	static public final String ACTION_CAR_DOOR_BACK_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE";
	static public final String ACTION_CAR_DOOR_LF_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE";
	static public final String ACTION_CAR_DOOR_LF_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE";
	static public final String ACTION_CAR_DOOR_RF_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE";
	static public final String ACTION_CAR_DOOR_RF_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE";
	static public final String ACTION_CAR_DOOR_LR_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE";
	static public final String ACTION_CAR_DOOR_LR_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE";
	static public final String ACTION_CAR_DOOR_RR_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE";
	static public final String ACTION_CAR_DOOR_RR_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE";
	static public final String ACTION_CAR_SAFE_BELT_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_SAFE_BELT_OPEN_UPDATE";
	static public final String ACTION_CAR_SAFE_BELT_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_SAFE_BELT_CLOSE_UPDATE";
	static public final String ACTION_CAR_HAND_LOCK_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_HAND_LOCK_OPEN_UPDATE";
	static public final String ACTION_CAR_HAND_LOCK_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_HAND_LOCK_CLOSE_UPDATE";
	static public final String ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE";
	static public final String ACTION_CAR_LEFT_DIRECTION_LIGHT_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_CLOSE_UPDATE";
	static public final String ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE";
	static public final String ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE";
	static public final String ACTION_CAR_ERROR_NUM = "CarInfoDefine.ACTION_CAR_ERROR_NUM";
	/**
	 * The value here ends in ACTION_CAR_VIN_CODE rather than the constant's own name, so anything
	 * that matches on the raw string must use that text.
	 */
	static public final String ACTION_CAR_OBD_VIN_CODE = "CarInfoDefine.ACTION_CAR_VIN_CODE";
	static public final String ACTION_CAR_OBD_SOFTWARE_VERSION = "CarInfoDefine.ACTION_CAR_OBD_SOFTWARE_VERSION";
	static public final String ACTION_CAR_OBD_HARDWARE_VERSION = "CarInfoDefine.ACTION_CAR_OBD_HARDWARE_VERSION";
	static public final String ACTION_CAR_GEAR_UPDATE = "CarInfoDefine.ACTION_CAR_GEAR_UPDATE";
	static public final String ACTION_CAR_DIRECTION_UPDATE = "CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE";
	static public final String ACTION_CAR_RADAR_INFO_UPDATE = "CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE";
	static public final String ACTION_CAR_BACK_CAR = "CarInfoDefine.ACTION_CAR_BACK_CAR";
	static public final String ACTION_CAR_EXIT_BACK_CAR = "CarInfoDefine.ACTION_CAR_EXIT_BACK_CAR";
	static public final String ACTION_CAR_FAST_DETECTION_BEGIN = "CarInfoDefine.ACTION_CAR_FAST_DETECTION_BEGIN";
	static public final String ACTION_CAR_FAST_DETECTION_END = "CarInfoDefine.ACTION_CAR_FAST_DETECTION_END";

	//车况监测
	static public final String ACTION_CAR_MONITOR_ERROR_NUM = "CarInfoDefine.ACTION_CAR_MONITOR_ERROR_NUM";
	static public final String ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE = "CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE";
	static public final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK";
	static public final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE1 = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE1";
	static public final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE2 = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE2";
	static public final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO1 = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO1";
	static public final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO2 = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO2";
	static public final String ACTION_CAR_MONITOR_TURN_SPEED = "CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED";
	static public final String ACTION_CAR_MONITOR_VOLTAGE = "CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE";
	static public final String ACTION_CAR_MONITOR_WATER_TEMPERATURE = "CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE";

	//速度测试通信
	static public final String ACTION_CAR_SPEED_TEST_40 = "CarInfoDefine.ACTION_CAR_SPEED_TEST_40";
	static public final String ACTION_CAR_SPEED_TEST_60 = "CarInfoDefine.ACTION_CAR_SPEED_TEST_60";
	static public final String ACTION_CAR_SPEED_TEST_80 = "CarInfoDefine.ACTION_CAR_SPEED_TEST_80";
	static public final String ACTION_CAR_SPEED_TEST_100 = "CarInfoDefine.ACTION_CAR_SPEED_TEST_100";
	static public final String ACTION_CAR_SPEED_TEST_FAIL = "CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL";
	static public final String ACTION_CAR_SPEED_TEST_SPEED = "CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED";

	// 通信数据的名称
	static public final String DATA_NAME_EXTRA_DATA = "CarInfoDefine.DATA_NAME_EXTRA_DATA";

	// 不正常的值
	static public final String DEFAULT_NORMAL_STRING = "--|--";
	/**
	 * Sentinel for a missing numeric reading. It works only for readings that can never
	 * legitimately be -1.
	 */
	static public final int DEFAULT_NORMAL = -1;
	/**
	 * The temperature sentinel is -10000, far below any real reading, because -1 can be a real
	 * temperature.
	 */
	static public final int DEFAULT_TEMPERATURE = -10000;
	/**
	 * Outdoor and water temperatures both alias the same sentinel, so one comparison against
	 * DEFAULT_TEMPERATURE detects a missing value for either.
	 */
	static public final int DEFAULT_OUTDOOR_DEGREE = DEFAULT_TEMPERATURE;
	static public final int DEFAULT_WATER_DEGREE = DEFAULT_TEMPERATURE;
	
	
	//声音类型
	static public final int  AUDIO_TYPE_NORMAL =0;
	/**
	 * Audio codes are offsets from AUDIO_TYPE_NORMAL (0): speed-over is 0+1=1 and radar distance
	 * is 0+2=2. A new type should take offset 3.
	 */
	static public final int  AUDIO_TYPE_CAR_SPEED_OVER = AUDIO_TYPE_NORMAL + 1;
	static public final int  AUDIO_TYPE_RADAR_DISTANCE =AUDIO_TYPE_NORMAL + 2;
	
	
	
	/*******************************************************************************************/
	static public final int WARN_ITEM_NUM = 10;
	/**
	 * Here CLOSE is ordinal 0 and OPEN is ordinal 1. E_SAFE_BELT and E_FOOT_LOCK put OPEN first,
	 * so ordinals cannot be carried over between these enums.
	 */
	enum E_CAR_DOOR
	{
		CAR_DOOR_CLOSE,
		CAR_DOOR_OPEN,
		CAR_DOOR_UNKNOW,
	}
	
	enum E_CAR_WINDOW
	{
		CAR_WINDOW_CLOSE,
		CAR_WINDOW_OPEN,
		CAR_WINDOW_UNKNOW,
	}
	
	enum E_SAFE_BELT
	{
		SAFE_BELT_OPEN,
		SAFE_BELT_CLOSE,
		SAFE_BELT_UNKNOW,
	}
	
	enum E_HAND_LOCK
	{
		HAND_LOCK_UP,
		HAND_LOCK_DOWN,
		HAND_LOCK_UNKNOW,
	}
	enum E_FOOT_LOCK
	{
		FOOT_LOCK_OPEN,
		FOOT_LOCK_CLOSE,
		FOOT_LOCK_UNKNOW,
	}
	
	enum E_RAIN_WIPER
	{
		RAIN_WIPER_OPEN,
		RAIN_WIPER_CLOSE,
		RAIN_WIPER_UNKNOW,
	}
	
	
	enum E_DIRECT_LIGHT 
	{
		DIRECT_LIGHT_OFF,
		DIRECT_LIGHT_ON,
		DIRECT_LIGHT_UNKNOW,
	}

	
	/**
	 * Startup state with four outcomes. FAIL is kept apart from UNKNOW, so a failed start can be
	 * told from one with no report.
	 */
	enum E_MCU_INIT
	{
		MCU_INIT_GOING,
		MCU_INIT_DONE,
		MCU_INIT_FAIL,
		MCU_INIT_UNKNOW,
	}
	
	/**
	 * Lists the same warnings in the same order as E_WARN_SCAN_ID. Ordinal n of one therefore
	 * matches ordinal n of the other, for example 5 for the unfastened belt. Reordering either one
	 * breaks that pairing.
	 */
	enum E_WARNING_AUDIO_FILE_ID
	{
		WARNING_AUDIO_FILE_ID_LEFT_FORWARD_DOOR_OPEN,						//左前门已开
		WARNING_AUDIO_FILE_ID_RIGHT_FORWARD_DOOR_OPEN,						//右前门已开
		WARNING_AUDIO_FILE_ID_LEFT_REAR_DOOR_OPEN,							//左后门已开
		WARNING_AUDIO_FILE_ID_RIGHT_REAR_DOOR_OPEN,							//右后门已开
		WARNING_AUDIO_FILE_ID_BACK_DOOR_OPEN,								//后门已开
		WARNING_AUDIO_FILE_ID_SAFETY_BELT_NOT_LOCK,							//未系上安全带
		WARNING_AUDIO_FILE_ID_HAND_LOCK_LOCK,								//手刹未抬起
		WARNING_AUDIO_FILE_ID_CLEAN_WATER_OVER,								//清洗水太多
		WARNING_AUDIO_FILE_ID_SEVERAL_DOOR_OPEN,							//多门已开
		WARNING_AUDIO_FILE_ID_OIL_BELOW_SAFETY_LINE,						//油量过低
		WARNING_AUDIO_FILE_ID_UNKNOW,
	}
	
	/**
	 * Scan-side twin of E_WARNING_AUDIO_FILE_ID. Any entry added here must be added at the same
	 * position there.
	 */
	enum E_WARN_SCAN_ID
	{
 		WARN_SCAN_ID_LEFT_FORWARD_DOOR_OPEN,						//左前门已开
		WARN_SCAN_ID_RIGHT_FORWARD_DOOR_OPEN,						//右前门已开
		WARN_SCAN_ID_LEFT_REAR_DOOR_OPEN,							//左后门已开
		WARN_SCAN_ID_RIGHT_REAR_DOOR_OPEN,							//右后门已开
		WARN_SCAN_ID_BACK_DOOR_OPEN,								//后门已开
		WARN_SCAN_ID_SAFETY_BELT_NOT_LOCK,							//未系上安全带
		WARN_SCAN_ID_HAND_LOCK_LOCK,								//手刹未抬起
		WARN_SCAN_ID_CLEAN_WATER_OVER,								//清洗水太多
		WARN_SCAN_ID_SEVERAL_DOOR_OPEN,								//多门已开
		WARN_SCAN_ID_OIL_BELOW_SAFETY_LINE,							//油量过低
		WARN_SCAN_ID_UNKNOW,
	}
	
	enum E_OBD_TYPE
	{
		/**
		 * OBD_TYPE_NONE takes ordinal 0, so the real protocols run from 1 to 9 and UNKNOW is 10.
		 */
		OBD_TYPE_NONE,
		/**
		 * Entries follow the OBD-II protocol list: SAE J1850 PWM and VPW, ISO 9141-2, ISO 14230
		 * with slow 5-baud or fast init, and ISO 15765 CAN at 500k or 250k with 11-bit or 29-bit
		 * identifiers.
		 */
		OBD_TYPE_J1850_PWM,
		OBD_TYPE_J1850_VPW,
		OBD_TYPE_ISO9141_2,
		OBD_TYPE_ISO14230_5BAUD,
		OBD_TYPE_ISO14230_FAST,
		OBD_TYPE_ISO15765_500K_11BIT,
		OBD_TYPE_ISO15765_500K_29BIT,
		OBD_TYPE_ISO15765_250K_11BIT,
		OBD_TYPE_ISO15765_250K_29BIT,
		OBD_TYPE_UNKNOW,
	}
	
	
	
	
	/**
	 * Upper alarm limit for the water-temperature reading. It is kept separate from the
	 * DEFAULT_WATER_DEGREE sentinel, which is far below it.
	 */
	static public final int WATER_TEMPERATURE_MAX = 112;
	/**
	 * Voltage limits of 10 and 15. A reading outside this band falls below VOLTAGE_MIN or above
	 * VOLTAGE_MAX.
	 */
	static public final int VOLTAGE_MAX = 15;
	static public final int VOLTAGE_MIN = 10;
}
