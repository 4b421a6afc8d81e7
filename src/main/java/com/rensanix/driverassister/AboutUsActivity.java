/*
 * Shows one text block describing the handset, built from android.os.Build fields; the back button
 * and the Back key both close the screen.
 */
package com.rensanix.driverassister;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutUsActivity extends MyCommonActivity {
	
	Button m_btBack;
	
	TextView m_tvBigContent;
	
	View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
		public void onClick(View v) {
			if(v == m_btBack) {
		    	finish();
			}
		}
	};
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        
        m_btBack = (Button) findViewById(R.id.about_us_bt_back);
        m_btBack.setOnClickListener(btnOnClick);
        
        m_tvBigContent = (TextView) findViewById(R.id.about_us_discrption);
        // Filled once during creation, right after the view lookup it depends on; the text is not
        // refreshed later.
        upDateUI();
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return false;
    }
	
	private String getHandSetInfo() {  
        // Joins device model, the legacy string SDK field and the release name into one
        // comma-separated line with labels.
        return "手机型号:" + Build.MODEL +  
                 ",SDK版本:" + Build.VERSION.SDK +  
                 ",系统版本:" + Build.VERSION.RELEASE;  
	}  
	
	public void upDateUI() {
		m_tvBigContent.setText(getHandSetInfo());
	}
}
