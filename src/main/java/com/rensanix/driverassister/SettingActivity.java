/*
 * A settings screen whose two sliders edit the static fields DriverAssisterSetting.m_nOilMaxVolume
 * and m_nSpeedAdjust, with a label beside each that echoes the value. Its buttons close the screen
 * or open two further settings screens. onCreate shows the stored values first and then positions
 * each slider, while the change listener writes back only moves made by the user.
 */
package com.rensanix.driverassister;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingActivity extends MyCommonActivity{

	private static final String TAG = SettingActivity.class.getSimpleName();

	Button m_btBack;
	
	TextView m_tvOilVolume;
	SeekBar  m_sbOilVolume;
	
	TextView m_tvSpeedAdjust;
	SeekBar  m_sbSpeedAdjust;
	
	Button m_btAboutTl;
	Button m_btIntelligentVoiceSetting; 
	
	View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == m_btBack){
				finish();
			}else if(v == m_btAboutTl){
				Intent intent= new Intent();
				intent.setClass(getApplicationContext(), AboutTlActivity.class);
				startActivity(intent);	
			}else if(v == m_btIntelligentVoiceSetting){

				Intent intent= new Intent();
				intent.setClass(getApplicationContext(), IntelligentVoiceSettingActivity.class);
				startActivity(intent);	
			}
			
		}
	};  

	/**
	 * One listener serves both sliders and tells them apart by reference.
	 */
	SeekBar.OnSeekBarChangeListener sbOnChange = new SeekBar.OnSeekBarChangeListener()  
	{  
	  
	// 触发操作，拖动  
	    public void onProgressChanged(SeekBar seekBar, int progress,  
	            boolean fromUser)  
	    {  
	    	// Skipping changes not made by the user keeps the setProgress calls in onCreate from
	    	// writing back. For example, dragging the oil slider to 45 stores 45 and shows "45L",
	    	// while the speed label would show just "45".
	    	if(fromUser){
	    		Log.i(TAG,"setting onProgressChanged "+progress);
	    		
    			if(seekBar == m_sbOilVolume){
    				
    				// Only a changed value is written, so repeated events at the same position
    				// leave the field and the label alone.
    				if(DriverAssisterSetting.m_nOilMaxVolume != progress){
    					// 更新显示
    					DriverAssisterSetting.m_nOilMaxVolume = progress;
    					
    					m_tvOilVolume.setText(progress + "L");
    				}
    				
    				
    			}else if (seekBar == m_sbSpeedAdjust){
    				
    				if(DriverAssisterSetting.m_nSpeedAdjust!= progress){
    					// 更新显示
    					DriverAssisterSetting.m_nSpeedAdjust = progress;
    					m_tvSpeedAdjust.setText(String.valueOf(progress));
    				}
    			}
	    	}
	    }  
	  
	    // 开始拖动  
	    public void onStartTrackingTouch(SeekBar seekBar)  
	    {  
	    }  
	  
	    // 停止拖动  
	    public void onStopTrackingTouch(SeekBar seekBar)  
	    {  
	    }  
	  
	};  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_set);
		
		m_btBack = ((Button)findViewById(R.id.setting_bt_back));
		m_btBack.setOnClickListener(btnOnClick);
		
		m_btAboutTl = ((Button)findViewById(R.id.setting_bt_about_tl));
		m_btAboutTl.setOnClickListener(btnOnClick);
		
		m_btIntelligentVoiceSetting = ((Button)findViewById(R.id.setting_bt_intelligent_voice_setting));
		m_btIntelligentVoiceSetting.setOnClickListener(btnOnClick);
		
		m_tvOilVolume = (TextView)findViewById(R.id.setting_tv_oil_volume);
		m_sbOilVolume = (SeekBar)findViewById(R.id.setting_seekbar_oil_volume);
		// The listener is attached before setProgress, which is harmless because that call does
		// not come from the user.
		m_sbOilVolume.setOnSeekBarChangeListener(sbOnChange);
		m_tvOilVolume.setText(DriverAssisterSetting.m_nOilMaxVolume + "L");
		m_sbOilVolume.setProgress(DriverAssisterSetting.m_nOilMaxVolume);
		
		m_tvSpeedAdjust = (TextView)findViewById(R.id.setting_tv_speed_rate);
		m_sbSpeedAdjust = (SeekBar)findViewById(R.id.setting_seekbar_speed_rate);
		m_sbSpeedAdjust.setOnSeekBarChangeListener(sbOnChange);
		m_tvSpeedAdjust.setText(String.valueOf(DriverAssisterSetting.m_nSpeedAdjust));
		m_sbSpeedAdjust.setProgress(DriverAssisterSetting.m_nSpeedAdjust);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen. False is returned for every key, and super is not
		// called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
	    }
		return false;
	}
	

}
