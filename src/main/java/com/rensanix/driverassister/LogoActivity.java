/*
 * Splash screen shown full screen for one second. After that it opens the main activity, runs the
 * application's initialization and closes itself. EnvCenter.init runs first so that the delayed
 * task can use EnvCenter.m_context.
 */
package com.rensanix.driverassister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;


public class LogoActivity extends MyCommonActivity 
{	    
    Context m_context;
    Handler m_startHandler = new Handler();

    /**
     * Runs on the main thread one second after onCreate. initDriverAssisterApplication is called
     * only after the main activity has been started.
     */
    Runnable m_startRunnable = new Runnable() {
        @Override
        public void run() {
        	Intent intent = new Intent();

       		intent.setClass(EnvCenter.m_context, DriverAssisterMainActivity.class);
       		
			LogoActivity.this.startActivity(intent);
			
			DriverAssisterApplication.m_driverAssisterApplication.initDriverAssisterApplication();
			
			LogoActivity.this.finish();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The title bar is removed before setContentView, because Android requires window features
        // to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_logo);
        m_context = this;
        EnvCenter.init(m_context);
        
        //延时跳转到主页面
        m_startHandler.postDelayed(m_startRunnable, 1000);
    }    

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 闪屏提前关闭时不再跳转
        m_startHandler.removeCallbacks(m_startRunnable);
    }
}
