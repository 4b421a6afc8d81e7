/*
 * A store screen with a back button and two buttons, each opening its own fixed web address
 * through an ACTION_VIEW intent so that an installed app which handles it shows the page.
 */
package com.rensanix.driverassister;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class StoreAklActivity extends MyCommonActivity{
	
	Button m_btBack;
	Button m_btStoreOne; // 淘宝店铺一
	Button m_btStoreTwo;
	
	/**
	 * Buttons are told apart by reference, and a view with no branch here does nothing.
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == m_btBack){
				finish();
			}else if(v == m_btStoreOne){// 淘宝店铺
				
				Uri uri = Uri.parse("https://store-b.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}else if(v == m_btStoreTwo){
				Uri uri = Uri.parse("https://store-c.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Buttons are looked up only after setContentView, because findViewById searches the
		// inflated layout.
		setContentView(R.layout.activity_store_akl_mall);
		
		m_btBack = ((Button)findViewById(R.id.store_akl_mall_bt_back));
		m_btBack.setOnClickListener(btnOnClick);
		
		m_btStoreOne = ((Button)findViewById(R.id.store_akl_mall_bt_jj));
		m_btStoreOne.setOnClickListener(btnOnClick);
		
		m_btStoreTwo = ((Button)findViewById(R.id.store_akl_mall_bt_bnds));
		m_btStoreTwo.setOnClickListener(btnOnClick);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen. Every key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
	    }
		
		return false;
	} 

}
