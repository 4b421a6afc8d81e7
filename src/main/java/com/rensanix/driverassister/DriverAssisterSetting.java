/*
 * Holds the app's user settings and long-monitor readings as static fields, so every instance and
 * any class that reads them directly sees the same values, and persists them to one private
 * SharedPreferences file. A Context must be supplied through the constructor or init before
 * saveDataToDataRegion or readDataFromDataRegion run. The read uses the same defaults as the field
 * initializers. setRestoreFactorySetting resets part of the settings and then saves.
 * isCanPlayByUserSetting combines the mute, zero-speed and per-category flags with the current car
 * speed from EnvCenter to decide whether a voice prompt may play.
 */
package com.rensanix.driverassister;

import android.content.Context;
import android.content.SharedPreferences;

public class DriverAssisterSetting {
    /**
     * Static, so each constructor or init call replaces it for all instances; it is null until one
     * of them runs, and both save and read dereference it.
     */
    public static Context m_context;
    
    //存储数据共享文件名
    public static final String SAVE_ROOM_NAME = "save_room_name_driver_assister";
    
    /**
     * Each SAVE_PARAM key names one stored value. Renaming a key makes previously saved data
     * unreachable, so its field falls back to the read default. A key must also keep the type it
     * was written with, since SharedPreferences getters throw ClassCastException on a type
     * mismatch.
     */
    public static final String SAVE_PARAM_SMART_METER_DISPLAY_MODE = "save_param_smart_meter_display_mode";
    
    public static final String SAVE_PARAM_DRIVER_ASSISTER_MUTE = "save_param_driver_assister_mute";
    public static final String SAVE_PARAM_NOT_ZERO_CAR_SPEED_PLAY = "save_param_not_zero_car_speed_play";
    public static final String SAVE_PARAM_CAR_DOOR_PLAY = "save_param_car_door_play";
    public static final String SAVE_PARAM_HAND_LOCK_PLAY = "save_param_hand_lock_play";
    public static final String SAVE_PARAM_SAFE_BELT_PLAY = "save_param_safe_belt_play";
    public static final String SAVE_PARAM_EXCEED_CAR_SPEED_PLAY = "save_param_exceed_car_speed_play";
    public static final String SAVE_PARAM_EXCEED_CAR_SPEED_VALUE = "save_param_exceed_car_speed_value";

    public static final String SAVE_PARAM_DIRECT_LIGHT_PLAY = "save_param_direct_light_play";
    public static final String SAVE_PARAM_RADAR_PLAY = "save_param_radar_play";

    public static final String SAVE_PARAM_WATER_TEMPERATURE_ABNORMAL_PLAY = "save_param_water_temperature_abnormal_play";
    public static final String SAVE_PARAM_VOLTAGE_ABNORMAL_PLAY = "save_param_voltage_abnormal_play";
    public static final String SAVE_PARAM_MAX_OIL_VOLUME = "save_param_max_oil_volume";
    public static final String SAVE_PARAM_SPEED_ADJUST = "save_param_speed_adjust";
    
    /**
     * Long-monitor values are stored as ints like the settings; their defaults are the
     * CarInfoDefine constants, used both in the initializers and in readDataFromDataRegion.
     */
    public static final String SAVE_PARAM_LONG_MONITOR_ERROR_NUM = "save_param_long_monitor_error_num";
    public static final String SAVE_PARAM_LONG_MONITOR_VOLTAGE = "save_param_long_monitor_voltage";
    public static final String SAVE_PARAM_LONG_MONITOR_SOLAR_TERM_DOOR_VALUE = "save_param_long_monitor_solar_term_door_value";
    public static final String SAVE_PARAM_LONG_MONITOR_TURN_SPEED = "save_param_long_monitor_turn_speed";
    public static final String SAVE_PARAM_LONG_MONITOR_WATER_TEMPERATURE = "save_param_long_monitor_water_temperature";
    public static final String SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_1 = "save_param_long_monitor_three_catalyst_temperature_bank_one1";
    public static final String SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_2 = "save_param_long_monitor_three_catalyst_temperature_bank_one2";
    public static final String SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_1 = "save_param_long_monitor_three_catalyst_temperature_bank_two1";
    public static final String SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_2 = "save_param_long_monitor_three_catalyst_temperature_bank_two2";
    /**
     * The first-monitor time is the only string value; "--|--" is its default both in its
     * initializer and when the key is missing.
     */
    public static final String SAVE_PARAM_THE_FIRST_TIME_MONITOR_TIME = "save_param_the_first_time_monitor_time";
    
    public static final String SAVE_PARAM_FAST_DETECTION_SHOW_ALL = "save_param_fast_detection_show_all";
    
    //智能仪表投影模式: true：投影模式；false：普通模式，默认false
    public static boolean m_bIsSmartMeterProjectionMode = false;
    //驾宝是否静音。true:静音; false:不静音, 默认false
    public static boolean m_bIsDriverAssisterMute = false;
    //非零车速播报开关，true:需要播报； false: 不需要播报，默认false
    public static boolean m_bIsNotZeroCarSpeedPlay = false;
    //车门开关播报状态， true:播报; false: 不播报，默认true
    public static boolean m_bIsCarDoorPlay = true;
    //电子手刹状态播报， true:播报; false: 不播报，默认true
    public static boolean m_bIsHandLockPlay = true;
    //安全带状态播报， true:播报; false: 不播报，默认true
    public static boolean m_bIsSafebeltPlay = true;
    //超车速播报， true:播报; false: 不播报，默认true
    public static boolean m_bIsExceedCarSpeedPlay = true;

    //方向灯警告  true:播报；false：不播报，默认true
    public static boolean m_bIsDirectLightPlay = true;
    //倒车雷达警告  true:播报；false：不播报，默认true
    public static boolean m_bIsRadarPlay = true;

    //水温异常警告  true:播报；false：不播报，默认true
    public static boolean m_bIsWaterTemperatureAbnormal = true;
    //电压异常警告  true:播报；false：不播报，默认true
    public static boolean m_bIsVoltageAbnormal = true; 
    
    //超车速数值， 默认120km/h
    public static int m_nExceedCarSpeedValue = 120;

    //油箱最大容量
    public static int m_nOilMaxVolume = 60;
    
    //调整车速值
    public static int m_nSpeedAdjust = 0;
    
    //长监控本次故障数
    public static int m_nLongMonitorErrorNum = CarInfoDefine.DEFAULT_NORMAL;
    //长监控电压
    public static int m_nLongMonitorVoltage = CarInfoDefine.DEFAULT_NORMAL;
    //长监控节气门值
    public static int m_nLongMonitorSolarTermDoorValue = CarInfoDefine.DEFAULT_NORMAL;
    //长监控实测转速
    public static int m_nLongMonitorTurnSpeed = CarInfoDefine.DEFAULT_NORMAL;
    //长监控实测冷却液温度
    public static int m_nLongMonitorWaterTemperature = CarInfoDefine.DEFAULT_TEMPERATURE;
    //长监控实测第一列前 氧传感器前三元
    public static int m_nLongMonitorThreeCatalystTemperatureBankOne1 = CarInfoDefine.DEFAULT_TEMPERATURE;
    //长监控实测第一列后 氧传感器前三元
    public static int m_nLongMonitorThreeCatalystTemperatureBankOne2 = CarInfoDefine.DEFAULT_TEMPERATURE;
    //长监控实测第二列前 氧传感器前三元
    public static int m_nLongMonitorThreeCatalystTemperatureBankTwo1 = CarInfoDefine.DEFAULT_TEMPERATURE;
    //长监控实测第二列后 氧传感器前三元
    public static int m_nLongMonitorThreeCatalystTemperatureBankTwo2 = CarInfoDefine.DEFAULT_TEMPERATURE;
    //长监控首次监控时间点
    public static String m_strTheFirstTimeMonitorTime = "--|--";
    
    //快速检测全显
    public static boolean m_bIsFastDetectionShowAll = false;
    
    /**
     * The constructor and init only store the context; neither reads nor writes preferences.
     */
    public DriverAssisterSetting(Context context) {
        m_context = context;
    }
    
    public void init(Context context) {
        m_context = context;
    }
    
    /**
     * Writes every static setting field, including the long-monitor values and the first-monitor
     * time, into one editor and commits them together, so the set is applied as a whole; commit
     * runs synchronously on the calling thread.
     */
    public void saveDataToDataRegion() {
        SharedPreferences mySharedPreferences = m_context.getSharedPreferences(SAVE_ROOM_NAME, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = mySharedPreferences.edit(); 
        
        editor.putBoolean(SAVE_PARAM_SMART_METER_DISPLAY_MODE, m_bIsSmartMeterProjectionMode);
        editor.putBoolean(SAVE_PARAM_DRIVER_ASSISTER_MUTE, m_bIsDriverAssisterMute);
        editor.putBoolean(SAVE_PARAM_NOT_ZERO_CAR_SPEED_PLAY, m_bIsNotZeroCarSpeedPlay);
        
        editor.putBoolean(SAVE_PARAM_CAR_DOOR_PLAY, m_bIsCarDoorPlay);
        editor.putBoolean(SAVE_PARAM_HAND_LOCK_PLAY, m_bIsHandLockPlay);
        editor.putBoolean(SAVE_PARAM_SAFE_BELT_PLAY, m_bIsSafebeltPlay);
        editor.putBoolean(SAVE_PARAM_EXCEED_CAR_SPEED_PLAY, m_bIsExceedCarSpeedPlay);
        editor.putInt(SAVE_PARAM_EXCEED_CAR_SPEED_VALUE, m_nExceedCarSpeedValue);
        
        editor.putBoolean(SAVE_PARAM_WATER_TEMPERATURE_ABNORMAL_PLAY, m_bIsWaterTemperatureAbnormal);
        editor.putBoolean(SAVE_PARAM_VOLTAGE_ABNORMAL_PLAY, m_bIsVoltageAbnormal);
        editor.putBoolean(SAVE_PARAM_DIRECT_LIGHT_PLAY, m_bIsDirectLightPlay);
        editor.putBoolean(SAVE_PARAM_RADAR_PLAY, m_bIsRadarPlay);

        editor.putInt(SAVE_PARAM_MAX_OIL_VOLUME, m_nOilMaxVolume);
        editor.putInt(SAVE_PARAM_SPEED_ADJUST, m_nSpeedAdjust);
        
        editor.putInt(SAVE_PARAM_LONG_MONITOR_ERROR_NUM, m_nLongMonitorErrorNum);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_VOLTAGE, m_nLongMonitorVoltage);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_SOLAR_TERM_DOOR_VALUE, m_nLongMonitorSolarTermDoorValue);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_TURN_SPEED, m_nLongMonitorTurnSpeed);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_WATER_TEMPERATURE, m_nLongMonitorWaterTemperature);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_1, m_nLongMonitorThreeCatalystTemperatureBankOne1);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_2, m_nLongMonitorThreeCatalystTemperatureBankOne2);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_1, m_nLongMonitorThreeCatalystTemperatureBankTwo1);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_2, m_nLongMonitorThreeCatalystTemperatureBankTwo2);
        editor.putString(SAVE_PARAM_THE_FIRST_TIME_MONITOR_TIME, m_strTheFirstTimeMonitorTime);
        
        editor.putBoolean(SAVE_PARAM_FAST_DETECTION_SHOW_ALL, m_bIsFastDetectionShowAll);
        
        editor.commit(); 
    }
    
    /**
     * Overwrites every static field from the file; a missing key yields the same default as the
     * field initializer, so with no saved file the values match a freshly loaded class. Nothing is
     * written back.
     */
    public void readDataFromDataRegion() {
        SharedPreferences mySharedPreferences = m_context.getSharedPreferences(SAVE_ROOM_NAME, Context.MODE_PRIVATE); 
        
        m_bIsSmartMeterProjectionMode = mySharedPreferences.getBoolean(SAVE_PARAM_SMART_METER_DISPLAY_MODE, false);
        m_bIsDriverAssisterMute = mySharedPreferences.getBoolean(SAVE_PARAM_DRIVER_ASSISTER_MUTE, false);
        m_bIsNotZeroCarSpeedPlay = mySharedPreferences.getBoolean(SAVE_PARAM_NOT_ZERO_CAR_SPEED_PLAY, false);
        
        m_bIsCarDoorPlay = mySharedPreferences.getBoolean(SAVE_PARAM_CAR_DOOR_PLAY, true);
        m_bIsHandLockPlay = mySharedPreferences.getBoolean(SAVE_PARAM_HAND_LOCK_PLAY, true);
        m_bIsSafebeltPlay = mySharedPreferences.getBoolean(SAVE_PARAM_SAFE_BELT_PLAY, true);
        m_bIsExceedCarSpeedPlay = mySharedPreferences.getBoolean(SAVE_PARAM_EXCEED_CAR_SPEED_PLAY, true);
        m_nExceedCarSpeedValue = mySharedPreferences.getInt(SAVE_PARAM_EXCEED_CAR_SPEED_VALUE, 120);
        
        m_bIsWaterTemperatureAbnormal = mySharedPreferences.getBoolean(SAVE_PARAM_WATER_TEMPERATURE_ABNORMAL_PLAY, true);
        m_bIsVoltageAbnormal = mySharedPreferences.getBoolean(SAVE_PARAM_VOLTAGE_ABNORMAL_PLAY, true);
        m_bIsDirectLightPlay = mySharedPreferences.getBoolean(SAVE_PARAM_DIRECT_LIGHT_PLAY, true);
        m_bIsRadarPlay = mySharedPreferences.getBoolean(SAVE_PARAM_RADAR_PLAY, true);
        
        m_nOilMaxVolume = mySharedPreferences.getInt(SAVE_PARAM_MAX_OIL_VOLUME, 60);
        m_nSpeedAdjust = mySharedPreferences.getInt(SAVE_PARAM_SPEED_ADJUST, 0);
        // DEFAULT_NORMAL and DEFAULT_TEMPERATURE must stay the same as in the field initializers
        // for that equivalence with a fresh class to hold.
        m_nLongMonitorErrorNum = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_ERROR_NUM, CarInfoDefine.DEFAULT_NORMAL);
        m_nLongMonitorVoltage = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_VOLTAGE, CarInfoDefine.DEFAULT_NORMAL);
        m_nLongMonitorSolarTermDoorValue = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_SOLAR_TERM_DOOR_VALUE, CarInfoDefine.DEFAULT_NORMAL);
        m_nLongMonitorTurnSpeed = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_TURN_SPEED, CarInfoDefine.DEFAULT_NORMAL);
        m_nLongMonitorWaterTemperature = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_WATER_TEMPERATURE, CarInfoDefine.DEFAULT_TEMPERATURE);
        m_nLongMonitorThreeCatalystTemperatureBankOne1 = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_1, CarInfoDefine.DEFAULT_TEMPERATURE);
        m_nLongMonitorThreeCatalystTemperatureBankOne2 = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_2, CarInfoDefine.DEFAULT_TEMPERATURE);
        m_nLongMonitorThreeCatalystTemperatureBankTwo1 = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_1, CarInfoDefine.DEFAULT_TEMPERATURE);
        m_nLongMonitorThreeCatalystTemperatureBankTwo2 = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_2, CarInfoDefine.DEFAULT_TEMPERATURE);
        m_strTheFirstTimeMonitorTime = mySharedPreferences.getString(SAVE_PARAM_THE_FIRST_TIME_MONITOR_TIME, "--|--");
        
        m_bIsFastDetectionShowAll = mySharedPreferences.getBoolean(SAVE_PARAM_FAST_DETECTION_SHOW_ALL, false);
        
    }
    
    /**
     * Resets only the eight fields up to the exceed-speed value of 120. The direct-light, radar,
     * water-temperature and voltage flags, oil capacity, speed adjustment, long-monitor values and
     * fast-detection mode keep whatever they currently hold.
     */
    public void initDefaultValue() {
        //智能仪表投影模式: true：投影模式；false：普通模式，默认false
        m_bIsSmartMeterProjectionMode = false;
        //驾宝是否静音。true:静音; false:不静音, 默认false
        m_bIsDriverAssisterMute = false;
        //非零车速播报开关，true:需要播报； false: 不需要播报，默认false
        m_bIsNotZeroCarSpeedPlay = false;
        //车门开关播报状态， true:播报; false: 不播报，默认true
        m_bIsCarDoorPlay = true;
        //电子手刹状态播报， true:播报; false: 不播报，默认true
        m_bIsHandLockPlay = true;
        //安全带状态播报， true:播报; false: 不播报，默认true
        m_bIsSafebeltPlay = true;
        //超车速播报， true:播报; false: 不播报，默认true
        m_bIsExceedCarSpeedPlay = true;
        //超车速数值， 默认120km/h
        m_nExceedCarSpeedValue = 120;
    }
    
    
    /**
     * Resets and then saves; because the save writes all fields, the values that initDefaultValue
     * does not reset are also written back unchanged.
     */
    public void setRestoreFactorySetting() {
        initDefaultValue();
        saveDataToDataRegion();
    }
    
    public boolean isSmartMeterProjectionMode()
    {
        //智能仪表投影模式: true：投影模式；false：普通模式，默认false
        return m_bIsSmartMeterProjectionMode;
    }

    /**
     * Setters only change the static field in memory; the value reaches storage only at the next
     * saveDataToDataRegion.
     */
    public void setSmartMeterProjectionMode(boolean bIsProjectionMode)
    {
        //智能仪表投影模式: true：投影模式；false：普通模式，默认false
        m_bIsSmartMeterProjectionMode = bIsProjectionMode;
    }

    /**
     * This is the same flag that isCanPlayByUserSetting checks first, so setting it true refuses
     * every prompt.
     */
    public boolean isDriverAssisterMute()
    {
        //驾宝是否静音。true:静音; false:不静音, 默认false
        return m_bIsDriverAssisterMute;
    }

    public void setDriverAssiterMute(boolean bIsDriverAssiterMute)
    {
        //驾宝是否静音。true:静音; false:不静音, 默认false
        m_bIsDriverAssisterMute = bIsDriverAssiterMute;
    }
    
    public boolean isFastDetectionShowAll()
    {
        //快速检测是否全显。true:全显; false:动态变化, 默认false
        return m_bIsFastDetectionShowAll;
    }

    public void setFastDetectionShowAll(boolean bIsFastDetectionShowAll)
    {
        //快速检测是否全显。true:全显; false:动态变化, 默认false
        m_bIsFastDetectionShowAll = bIsFastDetectionShowAll;
    }
    
    /**
     * Mute blocks everything first. Next, when zero-speed suppression is on, a known speed of 0
     * blocks everything (-1 means speed unknown and does not block). After that, the first branch
     * whose flag is on and whose sound or event matches allows playback. A sound whose own flag is
     * off is not stopped at its branch: it falls through and can still be allowed by a later
     * branch, for example by AUDIO_TYPE_CAR_SPEED_OVER or AUDIO_TYPE_RADAR_DISTANCE. If nothing
     * matches, the result is false.
     */
    public boolean isCanPlayByUserSetting(int nRawId, int nEventType) {
        // The initial true is always replaced, since every branch of the chain assigns a value.
        boolean bIsCanPlay = true;
        
        if(m_bIsDriverAssisterMute == true) {
            bIsCanPlay = false;
        } else if(m_bIsNotZeroCarSpeedPlay == true && EnvCenter.m_carInfo.m_nCarSpeed != CarInfoDefine.DEFAULT_NORMAL
                && EnvCenter.m_carInfo.m_nCarSpeed == 0){
            // 车速为零时不播报
            bIsCanPlay = false;
        } else if(m_bIsCarDoorPlay == true 
                && (nRawId == R.raw.lf_open || nRawId == R.raw.rf_open
                || nRawId == R.raw.lr_open || nRawId == R.raw.rr_open
                || nRawId == R.raw.f_open || nRawId == R.raw.b_open
                || nRawId == R.raw.several_door_open)){
            // Example: lf_open with the door flag on, mute off and speed 40 returns true here.
            bIsCanPlay = true;
        } else if(m_bIsHandLockPlay == true
                && (nRawId == R.raw.hand_lock_up || nRawId == R.raw.hand_lock_down)){
            bIsCanPlay = true;
        } else if(m_bIsSafebeltPlay == true 
                && nRawId == R.raw.please_lock_safe_belt) {
            bIsCanPlay = true;
        } else if(m_bIsExceedCarSpeedPlay == true 
                && nEventType == CarInfoDefine.AUDIO_TYPE_CAR_SPEED_OVER){
            // Speed-over and radar-distance prompts are matched by event type, not raw id, so any
            // raw id qualifies when the event type matches and the flag is on.
            bIsCanPlay = true;
        } else if (m_bIsRadarPlay == true
                && nEventType == CarInfoDefine.AUDIO_TYPE_RADAR_DISTANCE){
            bIsCanPlay = true;
        } else if (m_bIsRadarPlay == true
                && nRawId == R.raw.please_stop_car){
            // please_stop_car is tied to the radar flag rather than to a flag of its own.
            bIsCanPlay = true;
        }else if (m_bIsDirectLightPlay == true
                && (nRawId == R.raw.turn_left || nRawId == R.raw.turn_right)){
            bIsCanPlay = true;
        } else if (m_bIsWaterTemperatureAbnormal == true
                &&(nRawId == R.raw.water_temperature_high || nRawId == R.raw.water_temperature_low)) {
            bIsCanPlay = true;
        } else if (m_bIsVoltageAbnormal == true
                &&(nRawId == R.raw.voltage_high || nRawId == R.raw.voltage_low)) {
            bIsCanPlay = true;
        } else if(m_bIsHandLockPlay == true
                && nRawId == R.raw.car_run_put_down_hl){
            // car_run_put_down_hl uses the hand-lock flag, like hand_lock_up and hand_lock_down;
            // with that flag off it is refused unless its event type matched an earlier branch.
            bIsCanPlay = true;
        } else if (nRawId == R.raw.car_run_test_begin
                || nRawId == R.raw.car_run_test_end
                || nRawId == R.raw.car_run_test_tip) {
            bIsCanPlay = true;
        }
        else {
            // Reached by any raw id and event type not listed above, and by a listed sound whose
            // flag is off when no later branch matches it.
            bIsCanPlay = false;
        }
        
        return bIsCanPlay;
    }
}
