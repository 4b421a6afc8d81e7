/*
 * Screen that shows fixed contact text. onCreate inflates the layout, attaches the back button to
 * the shared click listener and then calls upDateUI to fill the text view.
 */
package com.rensanix.driverassister;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ContactUsActivity extends MyCommonActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		
		m_btBack = (Button)this.findViewById(R.id.contact_us_bt_back);
		m_btBack.setOnClickListener(btnOnClick);
		
		m_tvBigContent = (TextView)this.findViewById(R.id.contact_us_discrption);
		
		// Has to run after the view lookup above, or m_tvBigContent would still be null.
		upDateUI();
	}
	
	Button m_btBack;
	TextView m_tvBigContent;
	
	View.OnClickListener btnOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Matches by object identity, so the listener acts only for this screen's back button.
			if (v == m_btBack)
			{
				finish();
			}
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Closes the screen on Back. Returning false for every key means the super class never
		// handles these presses.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}

	public void upDateUI()
	{
		String description = "示例企业\r\n" +
        					 "公司地址：示例市示例路1号\r\n" +
        					 "联系电话：000-00000000\r\n" +
        					 "传真号：000-00000000\r\n" +
        					 "技术支持电话：10000000000\r\n" +
        					 "招商电话：10000000001\r\n";
		m_tvBigContent.setText(description);
	}
}
