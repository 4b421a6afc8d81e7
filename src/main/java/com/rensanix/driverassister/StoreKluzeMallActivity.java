/*
 * A store screen with a back button and three buttons, each opening its own fixed web address
 * through an ACTION_VIEW intent. onCreate binds all four buttons to one shared handler, which
 * tells them apart by reference.
 */
package com.rensanix.driverassister;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class StoreKluzeMallActivity extends MyCommonActivity{
	
	Button m_btBack;
	Button m_btStoreOne; // 淘宝店铺一
	Button m_btStoreTwo;
	Button m_btStoreThree;
	
	/**
	 * The second address is the same one opened by the second store button on the StoreAkwActivity
	 * screen.
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == m_btBack){
				finish();
			}else if(v == m_btStoreOne){// 淘宝店铺
				
				Uri uri = Uri.parse("https://store-f.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}else if(v == m_btStoreTwo){
				Uri uri = Uri.parse("https://store-e.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}else if(v == m_btStoreThree){
				Uri uri = Uri.parse("https://store-g.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_store_kluze_mall);
		
		// All four lookups must succeed, because a missing id returns null and the following
		// setOnClickListener call would throw.
		m_btBack = ((Button)findViewById(R.id.store_kluze_mall_bt_back));
		m_btBack.setOnClickListener(btnOnClick);
		
		m_btStoreOne = ((Button)findViewById(R.id.store_kluze_mall_bt_xqs));
		m_btStoreOne.setOnClickListener(btnOnClick);
		
		m_btStoreTwo = ((Button)findViewById(R.id.store_kluze_mall_bt_kst));
		m_btStoreTwo.setOnClickListener(btnOnClick);
		
		m_btStoreThree = ((Button)findViewById(R.id.store_kluze_mall_bt_yag));
		m_btStoreThree.setOnClickListener(btnOnClick);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen. Every key returns false, and super is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
	    }
		
		return false;
	}

}
