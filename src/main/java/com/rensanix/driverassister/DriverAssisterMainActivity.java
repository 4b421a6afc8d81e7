/*
 * Hosts the app's main screen as a three-tab FragmentTabHost built from parallel arrays of
 * fragment classes, icons and labels, and handles leaving the app. onCreate builds the tabs and
 * adds the activity to the application's activity list. onResume registers a receiver that
 * switches tabs on two EnvCenter actions, then broadcasts a home-UI init action; onPause
 * unregisters that receiver and calls EnvCenter.goToBackRelease. The back key goes through
 * checkExit, which needs two presses within two seconds and, while a Bluetooth link is connected,
 * sends a command to the MCU and exits one second later.
 */
package com.rensanix.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class DriverAssisterMainActivity extends FragmentActivity{
    
    private static final String TAG = DriverAssisterMainActivity.class.getSimpleName();
    
    private FragmentTabHost m_mainTabHost;
    private LayoutInflater m_layoutInflater;
    private Context m_context;
    
    // 分别为Tab的Fragment，与Fragment对应显示的text,显示的imageview图标布局
    private Class[] m_szFragmentArray = new Class[] { HomeActivity.class,
            CarInfoActivity.class, RefitRegionActivity.class};
    
    /**
     * The three arrays are parallel: index i gives the fragment, icon and label of tab i, so they
     * must keep the same length and order, because initView loops over the fragment array's length
     * and indexes the other two with it.
     */
    private int[] m_szImageViewArray = { R.drawable.main_btn_home, R.drawable.main_btn_car_info,
            R.drawable.main_btn_refit_region };
    
    /**
     * Each label also serves as its tab's tag in newTabSpec, so two tabs with the same label would
     * share a tag.
     */
    private String[] m_szTextviewArray = new String[] { "首页", "车况", "改装专区"};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_driver_assister_main);
        
        Log.e(TAG, "onCreate");
        
        m_context = this;
        
        initView();
        
        DriverAssisterApplication.getInstance().addActivity(this);
    }
    
    private void initView() {
        // 实例化布局对象
        m_layoutInflater = LayoutInflater.from(this);

        // 实例化TabHost对象，得到TabHost
        m_mainTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);        
        // setup must run before any addTab call; R.id.realtabcontent is the container where the
        // selected tab's fragment is placed.
        m_mainTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // 得到fragment的个数
        int count = m_szFragmentArray.length;
        
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = m_mainTabHost.newTabSpec(m_szTextviewArray[i])
                    .setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            m_mainTabHost.addTab(tabSpec, m_szFragmentArray[i], null);
        }
    }

    // 生成第index个Tab按钮的图标和文字视图
    private View getTabItemView(int index) {
        
        // Inflated with a null parent, so the layout root's layout parameters are not applied; the
        // returned view becomes the tab's indicator.
        View view = m_layoutInflater.inflate(R.layout.main_tap_model, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(m_szImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(m_szTextviewArray[index]);

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        Log.i(TAG, "onResume");
        
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; this registration is
        // paired with the unregister in onPause, so tab switches are handled only while the
        // activity is in the foreground.
        registerReceiver(m_tabSwitchReceiver, makeTabSwitchIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        
        // Sent after the receiver is registered, and through EnvCenter.m_context rather than
        // through this activity.
        Intent intent_init_home = new Intent(EnvCenter.ACTION_INIT_HOME_UI);
        EnvCenter.m_context.sendBroadcast(intent_init_home);
    }
    
    @Override
    protected void onPause() {    
        super.onPause();
        
        Log.i(TAG, "onPause");
        
        // Unregistering a receiver that is not registered throws IllegalArgumentException; only
        // that case, recognised by its message text, is swallowed, and any other
        // IllegalArgumentException propagates.
        try {
            unregisterReceiver(m_tabSwitchReceiver);
        } catch(IllegalArgumentException e) {
            if(e.getMessage().contains("Receiver not registered")) {
                // ignored
            }
            else {
              //unexpected, re-throw
              throw e;
            }
        }
        EnvCenter.goToBackRelease();
    }    
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        Log.e(TAG, " DriverAssisterMainActivity onDestroy");
        
        EnvCenter.deInit();
    }

    /**
     * Time of the last back press that showed the prompt; it starts at 0, so the first press
     * always shows the toast because the current time far exceeds 2000 ms.
     */
    long exitTime = 0;    
    Handler m_delayExitHandler = new Handler();
    /**
     * Deferred exit used when a Bluetooth link was connected; it performs the same deInit, finish
     * and System.exit(0) as the immediate branch of checkExit.
     */
    Runnable m_delayExitRunnable = new Runnable() {
        @Override
        public void run()
        {            
            EnvCenter.deInit();            
            DriverAssisterMainActivity.this.finish();
            System.exit(0);
        }        
    };
            
    void checkExit() {
        // Example: a first press at 10000 ms shows the toast and stores 10000; a second press at
        // 11500 gives 1500, which is not above 2000, so the app exits; a second press at 12500
        // gives 2500, so the toast shows again and 12500 is stored.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // m_bSurpportBLE selects which controller is checked: the BLE controller when true,
            // the other controller when false; in either connected case setToMcuConnectEcu(1) is
            // sent and the exit waits 1000 ms.
            if(EnvCenter.m_driverAssisterApplication.m_bSurpportBLE == true && EnvCenter.m_driverAssisterApplication.m_bleBtCtrl.m_bConnected) {
                //断开蓝牙连接
                EnvCenter.m_carInfo.setToMcuConnectEcu((byte)1);
                m_delayExitHandler.postDelayed(m_delayExitRunnable, 1000);              
            } else if(EnvCenter.m_driverAssisterApplication.m_bSurpportBLE == false && EnvCenter.m_driverAssisterApplication.m_threeBtCtrl.m_bConnected) {
                //断开外接蓝牙
                EnvCenter.m_carInfo.setToMcuConnectEcu((byte)1);
                m_delayExitHandler.postDelayed(m_delayExitRunnable, 1000);
            } else {
                EnvCenter.deInit();            
                finish();
                System.exit(0);
            }
            
        }
    }
    
    /**
     * Builds an implicit intent from the action, one category and the flags (setFlags replaces
     * rather than adds), starts it from the application object, and returns false if startActivity
     * throws any exception.
     */
    private boolean jumpToActivity(String action, String category, int flags) {
        boolean bStartSuccess = false;
        
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(category);
        intent.setFlags(flags);
        
        try {
            DriverAssisterApplication.m_driverAssisterApplication.startActivity(intent);
            bStartSuccess = true;
        } catch (Exception e) {
            bStartSuccess = false;
        }
        
        return bStartSuccess;
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Never calls super and returns false for every key; only the back key triggers checkExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkExit();
        }
        
        return false;  
    }
    
    private final BroadcastReceiver m_tabSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // 只注册了两个动作：首页的改装专区显示第3个Tab，车辆信息显示第2个Tab
           m_mainTabHost.setCurrentTab(EnvCenter.ACTION_CLICK_HOME_REFIT_REGION.equals(intent.getAction()) ? 2 : 1);
        } 
    };
    
    private static IntentFilter makeTabSwitchIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EnvCenter.ACTION_CLICK_HOME_CAR_ALL_INFO);
        intentFilter.addAction(EnvCenter.ACTION_CLICK_HOME_REFIT_REGION);
        
        return intentFilter;
    }
    
    /**
     * Forwards the page id unchanged to EnvCenter.m_carInfo.setToMcuAppPage.
     */
    private void setToMcuPageId(byte byPageId)
    {
        EnvCenter.m_carInfo.setToMcuAppPage(byPageId);
    }
}
