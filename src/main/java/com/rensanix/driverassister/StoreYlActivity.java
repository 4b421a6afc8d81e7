/*
 * Binds a back button and two store buttons to one shared listener. Back finishes the activity,
 * and each store button sends a view intent with a fixed https address for the system to open. The
 * hardware back key also finishes the activity.
 */
package com.rensanix.driverassister;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * 说明：进入商家首页，商家存在两家
 *
 */
public class StoreYlActivity  extends MyCommonActivity {

	/**
	 * 页面标签和变量等的定义
	 */
	Button m_btBack;
	Button m_btStoreOne; // 天猫商家1
	Button m_btStoreTwo; // 天猫商家2

	/**
	 * 初始化函数 绑定组件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_yl_mall);

		// These IDs must belong to activity_store_yl_mall, which setContentView loaded just above.
		m_btBack = (Button) findViewById(R.id.store_yl_mall_bt_back);
		m_btBack.setOnClickListener(btnOnClick);

		m_btStoreOne = (Button) findViewById(R.id.store_yl_mall_bt_kst);
		m_btStoreOne.setOnClickListener(btnOnClick);

		m_btStoreTwo = (Button) findViewById(R.id.store_yl_mall_bt_bnds);
		m_btStoreTwo.setOnClickListener(btnOnClick);
	}

	/**
	 * 按键的监听 关闭Activity
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// The key is reported as not handled even after finish() is requested for back.
		return false;
	}

	// 按钮监听处理
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				finish();
			} else if (v == m_btStoreOne) {

				Uri uri = Uri.parse("https://car6688.tmall.com");
				// The address is resolved by whatever app handles https; with none, startActivity
				// throws.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);

			} else if (v == m_btStoreTwo) {
				Uri uri = Uri.parse("https://benjack.tmall.com");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		}
	};

}
