/*
 * Detail page for one OBD code. The code arrives as an Intent extra under
 * EnvCenter.EXTRA_NAME_OBD_CODE and is shown as the title. It is then looked up through
 * EnvCenter.getObdItemData to fill the name, category and description fields. The back button and
 * the hardware back key both just close the page.
 */
package com.rensanix.driverassister;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensanix.driverassister.util.MyObdItemData;

/**
 * OBD属性扫描详情
 */
public class ObdDiscriptionActivity extends MyCommonActivity 
{
    Button m_btBack;

    TextView m_tvTitle,m_tvChineseName,m_tvEnglishName,m_tvExplain,m_tvAbout;

    View.OnClickListener btnOnClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
        	if ( v == m_btBack )
        	{
        		finish();
        	}
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_discription);
        
        m_btBack = (Button) findViewById(R.id.obd_discription_bt_back);
        m_btBack.setOnClickListener(btnOnClick);
        
        m_tvTitle = (TextView)findViewById(R.id.obd_discription_text_title);
        m_tvChineseName = (TextView)findViewById(R.id.obd_discription_text_chinese_name);
        m_tvEnglishName = (TextView)findViewById(R.id.obd_discription_text_english_name);
        m_tvExplain = (TextView)findViewById(R.id.obd_discription_text_text_obd_explain);
        m_tvAbout = (TextView)findViewById(R.id.obd_discription_text_obd_about);
        
        // The same string serves as both the displayed title and the lookup key.
        String strTitle = getIntent().getStringExtra(EnvCenter.EXTRA_NAME_OBD_CODE);
        m_tvTitle.setText(strTitle);
        
        //obd 中文名称
        MyObdItemData itemData = EnvCenter.getObdItemData(strTitle);
        
        // When no entry matches, the four detail fields keep whatever text the layout defines.
        if ( itemData != null )
        {
        	m_tvChineseName.setText(itemData.m_strChineseName);
        	m_tvEnglishName.setText(itemData.m_strEnglishName);
        	// The "explain" field shows the item's category, not its description.
        	m_tvExplain.setText(itemData.m_strCategory);
        	m_tvAbout.setText(itemData.m_strDiscription);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Back closes the page; returning false leaves every key, back included, unconsumed.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		finish();
    	}
    	
        return false;
    }
}
