/*
 * Lets the user turn each voice warning on or off and pick the overspeed threshold. It reads and
 * writes the static fields in DriverAssisterSetting directly, so every change takes effect at once
 * with no save step. onCreate binds each widget and attaches the three shared listeners in
 * initPageWidget, then initData copies the current settings into the widgets. Each listener tells
 * its sources apart by comparing the event's view with the bound fields. Three preview buttons
 * play a sample of each warning group through EnvCenter.
 */
package com.rensanix.driverassister;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * 智能语音设置
 */
public class IntelligentVoiceSettingActivity extends MyCommonActivity {
    private final static String TAG = IntelligentVoiceSettingActivity.class.getSimpleName();
    /**
     * Body-state warnings (nonzero speed, door, hand lock, seat belt); each box maps to one
     * DriverAssisterSetting flag in cbOnClick.
     */
    CheckBox m_cbSpeedNotZero, m_cbCarDoor, m_cbHandLock, m_cbSafebelt;
    CheckBox m_cbExceedSpeed;
    CheckBox m_cbWaterTemperature,m_cbVoltage,m_cbDirectLight,m_cbRadar;   //车内异常
    TextView m_tvExceedSpeedValue;

    /**
     * Preview buttons, one for each warning group: car body, driving and in-car abnormal.
     */
    Button m_btCarBodyTryPlay,m_btDriveTryPlay,m_btAbnormalTryPlay;    //试听 音乐
    SeekBar m_sbExceedSpeed;
    LinearLayout m_linearLayoutDrive_exceed_speed;
    Button m_btBack;
    /**
     * One listener serves all nine checkboxes and writes the new checked state straight into the
     * matching static setting, so the setting changes the moment the box toggles.
     */
    CompoundButton.OnCheckedChangeListener cbOnClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == m_cbSpeedNotZero) {
                DriverAssisterSetting.m_bIsNotZeroCarSpeedPlay = isChecked;
            } else if (buttonView == m_cbCarDoor) {
                DriverAssisterSetting.m_bIsCarDoorPlay = isChecked;
            } else if (buttonView == m_cbHandLock) {
                DriverAssisterSetting.m_bIsHandLockPlay = isChecked;
            } else if (buttonView == m_cbSafebelt) {
                DriverAssisterSetting.m_bIsSafebeltPlay = isChecked;
            } else if (buttonView == m_cbExceedSpeed) {
                DriverAssisterSetting.m_bIsExceedCarSpeedPlay = isChecked;
                // The threshold row is hidden while overspeed warnings are off, the same rule
                // initData applies when the page opens.
                m_linearLayoutDrive_exceed_speed.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            } else if (buttonView == m_cbWaterTemperature) {
                DriverAssisterSetting.m_bIsWaterTemperatureAbnormal = isChecked;
            } else if (buttonView == m_cbVoltage) {
                DriverAssisterSetting.m_bIsVoltageAbnormal = isChecked;
            } else if (buttonView == m_cbDirectLight) {
                DriverAssisterSetting.m_bIsDirectLightPlay = isChecked;
            } else if (buttonView == m_cbRadar) {
                DriverAssisterSetting.m_bIsRadarPlay = isChecked;
            }
        }
    };

    /**
     * Shared click handler for the back button and the three preview buttons.
     */
    View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == m_btBack) {
                finish();
            } else if (v == m_btCarBodyTryPlay) {
                try {
                    // The body preview plays a fixed seat-belt clip. An IOException from playback
                    // is only printed, so a failed preview leaves the page unchanged.
                    EnvCenter.playAudioFile(R.raw.please_lock_safe_belt, CarInfoDefine.AUDIO_TYPE_NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (v == m_btDriveTryPlay) {
                // Unlike the other two previews, the driving preview speaks the currently stored
                // threshold, so it reflects the latest seek bar value.
                EnvCenter.m_carInfo.playCarSpeedOver(DriverAssisterSetting.m_nExceedCarSpeedValue);
            } else if (v == m_btAbnormalTryPlay) {
                try {
                    EnvCenter.playAudioFile(R.raw.water_temperature_high, CarInfoDefine.AUDIO_TYPE_NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    SeekBar.OnSeekBarChangeListener sbOnChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user are handled. The setProgress call in initData arrives with
            // fromUser false and is ignored, so opening the page does not rewrite the setting.
            if (fromUser) {
                Log.i(TAG, "setting onProgressChanged " + progress);
                // Rounds down to a multiple of 10 by integer division: progress 57 gives 50, and 9
                // gives 0. The bar itself is not moved to the rounded value.
                int nProgress = progress / 10 * 10;
                if (DriverAssisterSetting.m_nExceedCarSpeedValue != nProgress) {
                    // A rounded value of 0 is never stored, so dragging below 10 keeps the
                    // previous threshold and label.
                    if (nProgress > 0) {
                        DriverAssisterSetting.m_nExceedCarSpeedValue = nProgress;
                        m_tvExceedSpeedValue.setText(String.valueOf(nProgress));
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_voice_setting);
        //绑定控件
        initPageWidget();
        //初始化页面数据
        initData();
    }

    /**
     * Back finishes the activity. Returning false reports every key, back included, as not
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Must run after initPageWidget, which assigns the widget fields used here. The listeners are
     * already attached, so setChecked fires cbOnClick when a box's state actually changes; that
     * writes the same value back and updates the threshold row's visibility.
     */
    public void initData() {
        m_cbSpeedNotZero.setChecked(DriverAssisterSetting.m_bIsNotZeroCarSpeedPlay);
        m_cbCarDoor.setChecked(DriverAssisterSetting.m_bIsCarDoorPlay);
        m_cbHandLock.setChecked(DriverAssisterSetting.m_bIsHandLockPlay);
        m_cbSafebelt.setChecked(DriverAssisterSetting.m_bIsSafebeltPlay);

        m_cbExceedSpeed.setChecked(DriverAssisterSetting.m_bIsExceedCarSpeedPlay);
        m_tvExceedSpeedValue.setText(String.valueOf(DriverAssisterSetting.m_nExceedCarSpeedValue));
        // Sets the bar to the raw stored value, which is a multiple of 10 whenever it was last set
        // through this page.
        m_sbExceedSpeed.setProgress(DriverAssisterSetting.m_nExceedCarSpeedValue);
        m_linearLayoutDrive_exceed_speed.setVisibility(DriverAssisterSetting.m_bIsExceedCarSpeedPlay ? View.VISIBLE : View.GONE);

        m_cbWaterTemperature.setChecked(DriverAssisterSetting.m_bIsWaterTemperatureAbnormal);
        m_cbVoltage.setChecked(DriverAssisterSetting.m_bIsVoltageAbnormal);
        m_cbDirectLight.setChecked(DriverAssisterSetting.m_bIsDirectLightPlay);
        m_cbRadar.setChecked(DriverAssisterSetting.m_bIsRadarPlay);
    }

    /**
     * 绑定控件
     */
    private void initPageWidget() {
        m_btBack = (Button) findViewById(R.id.intelligent_voice_setting_bt_back);
        m_btBack.setOnClickListener(btnOnClick);
        m_btCarBodyTryPlay = (Button) findViewById(R.id.intelligent_voice_setting_bt_car_body_try_play);
        m_btCarBodyTryPlay.setOnClickListener(btnOnClick);
        m_btDriveTryPlay = (Button) findViewById(R.id.intelligent_voice_setting_bt_drive_try_play);
        m_btDriveTryPlay.setOnClickListener(btnOnClick);
        m_btAbnormalTryPlay = (Button) findViewById(R.id.intelligent_voice_setting_bt_abnormal_try_play);
        m_btAbnormalTryPlay.setOnClickListener(btnOnClick);

        m_cbSpeedNotZero = (CheckBox) findViewById(R.id.intelligent_voice_setting_cb_car_speed_not_zero_play);
        m_cbSpeedNotZero.setOnCheckedChangeListener(cbOnClick);
        m_cbCarDoor = (CheckBox) findViewById(R.id.intelligent_voice_setting_cb_car_door_warn);
        m_cbCarDoor.setOnCheckedChangeListener(cbOnClick);
        m_cbHandLock = (CheckBox) findViewById(R.id.intelligent_voice_setting_cb_car_hand_lock_warn);
        m_cbHandLock.setOnCheckedChangeListener(cbOnClick);
        m_cbSafebelt = (CheckBox) findViewById(R.id.intelligent_voice_setting_cb_car_safebelt_warn);
        m_cbSafebelt.setOnCheckedChangeListener(cbOnClick);
        m_cbExceedSpeed = (CheckBox) findViewById(R.id.intelligent_voice_setting_cb_drive_exceed_speed_warn);
        m_cbExceedSpeed.setOnCheckedChangeListener(cbOnClick);

        m_cbWaterTemperature = (CheckBox) findViewById(R.id.intelligent_voice_setting_cb_water_temperature_abnormal_play);
        m_cbWaterTemperature.setOnCheckedChangeListener(cbOnClick);
        m_cbVoltage = (CheckBox) findViewById(R.id.intelligent_voice_setting_cb_voltage_abnormal_play);
        m_cbVoltage.setOnCheckedChangeListener(cbOnClick);
        m_cbDirectLight = (CheckBox) findViewById(R.id.intelligent_voice_setting_cb_direct_light_warn);
        m_cbDirectLight.setOnCheckedChangeListener(cbOnClick);
        m_cbRadar = (CheckBox) findViewById(R.id.intelligent_voice_setting_cb_radar_warn);
        m_cbRadar.setOnCheckedChangeListener(cbOnClick);

        m_tvExceedSpeedValue = (TextView) findViewById(R.id.intelligent_voice_setting_text_drive_exceed_speed_value);

        m_sbExceedSpeed = (SeekBar) findViewById(R.id.intelligent_voice_setting_seekbar_drive_exceed_speed);
        m_sbExceedSpeed.setOnSeekBarChangeListener(sbOnChange);

        // The row holding the threshold label and seek bar; its visibility follows the overspeed
        // checkbox.
        m_linearLayoutDrive_exceed_speed = (LinearLayout) findViewById(R.id.intelligent_voice_setting_linearlayout_drive_exceed_speed);
    }
}
