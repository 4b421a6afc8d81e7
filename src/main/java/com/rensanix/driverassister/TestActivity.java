/*
 * Loads one layout and nothing else; the screen keeps no listeners or state of its own.
 */
package com.rensanix.driverassister;

import android.os.Bundle;

/**
 * 说明：测试页面，显示智能仪表第二页的布局
 *
 */
public class TestActivity extends MyCommonActivity {
		
		/*
		 * 初始化函数
		 * 
		 * 用来加载布局
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState)
	    {
			
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_smart_meter_second_page);

		}

}
