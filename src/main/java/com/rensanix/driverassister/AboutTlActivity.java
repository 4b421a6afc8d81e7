/*
 * Works as a menu screen. One shared click listener compares the clicked view with each button
 * field and either closes the screen or opens a matching detail screen through an explicit Intent.
 * onCreate must bind every button field before clicks arrive, because the listener matches buttons
 * by reference. upDateUI fills the version labels from the shared car-info object in EnvCenter and
 * from the installed package's version name.
 */
package com.rensanix.driverassister;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutTlActivity extends MyCommonActivity {
	
	Button m_btBack;
	Button m_btVersion;
	Button m_btAboutUs;
	Button m_btPrivate;
	Button m_btVersionUpdate;
	Button m_btUseCondition;
	Button m_btContactUs;
	
	TextView m_tvTlBoxSoftwareVersion;
	TextView m_tvTlBoxHardwareVersion;
	TextView m_tvTlAppVersion;
	
	/**
	 * One listener serves all buttons and branches by reference comparison against the stored
	 * fields, so a button field left unassigned in onCreate matches no branch.
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
		public void onClick(View v) {
			if(v == m_btBack) {
		    	finish();
			} else if(v == m_btVersion) {
				// Each detail screen is opened with an explicit class target, and this screen
				// stays on the back stack beneath it so Back returns here.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), TlVersionActivity.class);
		        startActivity(intent);
			} else if(v == m_btAboutUs) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AboutUsActivity.class);
		        startActivity(intent);
			} else if(v == m_btPrivate) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PrivateActivity.class);
		        startActivity(intent);
			} else if(v == m_btVersionUpdate) {
				// version update does nothing
			} else if(v == m_btUseCondition) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), UseConditionActivity.class);
		        startActivity(intent);
			} else if(v == m_btContactUs) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ContactUsActivity.class);
		        startActivity(intent);
			}
		}
	};
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_tl);
        
        m_btBack = (Button) findViewById(R.id.about_tl_bt_back);
        m_btBack.setOnClickListener(btnOnClick);
        
    	m_btVersion = (Button) findViewById(R.id.about_tl_bt_version);
    	m_btVersion.setOnClickListener(btnOnClick);
    	
    	m_btAboutUs = (Button) findViewById(R.id.about_tl_bt_about_us);
    	m_btAboutUs.setOnClickListener(btnOnClick);
    	
    	m_btPrivate = (Button) findViewById(R.id.about_tl_bt_private);
    	m_btPrivate.setOnClickListener(btnOnClick);
    	
    	m_btVersionUpdate = (Button) findViewById(R.id.about_tl_bt_version_update);
    	m_btVersionUpdate.setOnClickListener(btnOnClick);
    	
    	m_btUseCondition = (Button) findViewById(R.id.about_tl_bt_use_condition);
    	m_btUseCondition.setOnClickListener(btnOnClick);
    	
    	m_btContactUs = (Button) findViewById(R.id.about_tl_bt_contact_us);
    	m_btContactUs.setOnClickListener(btnOnClick);
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, but false is returned for every key, including Back, so the
        // event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return false;
    }
	
	public void upDateUI() {
		// Box versions are read from the shared car-info object, so they show whatever was last
		// stored there rather than a fresh query.
		String t = EnvCenter.m_carInfo.m_strBoxSoftwareVersion;
		m_tvTlBoxSoftwareVersion.setText(t);
		
		t = EnvCenter.m_carInfo.m_strBoxHardwareVersion;
		m_tvTlBoxHardwareVersion.setText(t);
		
		 // Used only when the package lookup below throws NameNotFoundException; otherwise it is
		 // replaced by the manifest versionName, so a versionName of 2.3 yields the text APP V2.3.
		 String version = "V1.0";
     	PackageInfo packInfo;
			try {
				packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        
       m_tvTlAppVersion.setText("APP V" + version);
	}
}
