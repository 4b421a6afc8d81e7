/*
 * Shows a parking-radar screen: six door icons, front and rear distance texts, and 64 segment
 * images, eight for each of four front and four rear probes. onCreate binds the views, then
 * initSmartMeterData draws the current state from the shared EnvCenter.m_carInfo, registers a
 * broadcast receiver and starts a 100 ms tick counter. Each received broadcast toggles a door
 * icon, redraws the radar from the shared byte array, clears the screen, or starts the exit path.
 * Lit segments get their bitmaps through an LRU cache keyed by resource id. deInitSmartMeterData
 * undoes the setup once, from either the exit broadcast or onDestroy.
 */
package com.rensanix.driverassister;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanix.driverassister.util.MyScrollLayout;
import com.rensanix.driverassister.btthree.BluetoothChatService;

/**
 * The no-argument Handler fields bind to the thread that constructs the activity, which Android
 * does on the main thread. The receiver is registered without a handler, so it also runs there. As
 * a result the tick counter, both finish runnables and onReceive all run on one thread and share
 * these fields without locking.
 */
public class RadarActivity extends MyCommonActivity 
{
	/**
	 * Tag for the lifecycle logs only; the other logs in this class use the literal "radar" tag or
	 * standard output.
	 */
	private static final String TAG = RadarActivity.class.getSimpleName();
	/**
	 * Set by initSmartMeterData and cleared by deInitSmartMeterData, so each of those runs its
	 * body at most once per pass. A second deInit, from onDestroy after the exit broadcast, does
	 * nothing.
	 */
	boolean m_bSmartMeterDataInit = false;
	/**
	 * Posts both finish runnables on the exit path: the count-based one from the receiver and the
	 * 5000 ms one from finishActivityByChangeDirection.
	 */
	Handler m_delayExitBackCar = new Handler();
	/**
	 * Number of 100 ms ticks since initSmartMeterData started the counter, so 12 means roughly 1.2
	 * s on the page. It freezes when deInitSmartMeterData removes the runnable and is never reset
	 * within an instance.
	 */
	public int m_nEnterSmartMeterCount = 0;
	Handler m_enterSmartMeterCountHandler = new Handler();
	/**
	 * Main radar layout; it also receives the projection flag from the settings.
	 */
	private MyScrollLayout m_scrollSmartMeter; 
	/**
	 * Shown in place of the main layout once EnvCenter.m_bExitRadarPage is set, both on the exit
	 * path and when a page starts with that flag already true.
	 */
	private RelativeLayout m_radarDimensionalScene;
	/**
	 * Decoded segment bitmaps keyed by the decimal string of their drawable id, so id 1234 is
	 * stored under "1234". It is created in initSmartMeterData, and any cache call before that
	 * would find no cache object.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * The LruCache budget, 8 MB measured in bitmap bytes, not in entries.
	 */
	private final int hardCachedSize = 8 * 1024 * 1024;
    TextView    m_tvDistanceTip;                    //正向探头障碍物上报距离
    TextView    m_tvBackDistanceTip;                //反向探头障碍物上报距离
    ImageView   m_ivDoorFRONT;                      //车门开启状态图标 引擎盖
    ImageView   m_ivDoorBACK;                              
    /**
     * The RF, RR, LF and LR icons follow the matching m_eCarDoor fields at start and the matching
     * open and close broadcasts afterwards; VISIBLE stands for an open door.
     */
    ImageView   m_ivDoorRF;                              
    ImageView   m_ivDoorRR;
    ImageView   m_ivDoorLF;
    ImageView   m_ivDoorLR;
    
    /*
     * 正向四个探头的热区
     */
    ImageView   m_ivF10;   
    ImageView   m_ivF11;   
    ImageView   m_ivF12;   
    ImageView   m_ivF13;   
    ImageView   m_ivF14;   
    ImageView   m_ivF15;   
    ImageView   m_ivF16;   
    ImageView   m_ivF17;   
   
    /**
     * Each row of eight holds the segments of one probe. m_ivFpn is lit only while front probe p
     * reports level n, so f2 = 4 shows m_ivF24 and hides the other seven.
     */
    ImageView   m_ivF20;   
    ImageView   m_ivF21;                              
    ImageView   m_ivF22;                              
    ImageView   m_ivF23;                              
    ImageView   m_ivF24;                              
    ImageView   m_ivF25;                              
    ImageView   m_ivF26;                              
    ImageView   m_ivF27; 
    
    ImageView   m_ivF30;   
    ImageView   m_ivF31;                              
    ImageView   m_ivF32;                              
    ImageView   m_ivF33;                              
    ImageView   m_ivF34;                              
    ImageView   m_ivF35;                              
    ImageView   m_ivF36;                              
    ImageView   m_ivF37; 
    
    ImageView   m_ivF40;   
    ImageView   m_ivF41;                              
    ImageView   m_ivF42;                              
    ImageView   m_ivF43;                              
    ImageView   m_ivF44;                              
    ImageView   m_ivF45;                              
    ImageView   m_ivF46;                              
    ImageView   m_ivF47; 
    
    /**
     * Rear rows mirror the front ones. They are driven by the r1..r4 nibbles of bytes 4 and 5 and
     * drawn with the smt_rd_r drawables.
     */
    ImageView   m_ivR10;   
    ImageView   m_ivR11;   
    ImageView   m_ivR12;   
    ImageView   m_ivR13;   
    ImageView   m_ivR14;   
    ImageView   m_ivR15;   
    ImageView   m_ivR16;   
    ImageView   m_ivR17; 
    
    ImageView   m_ivR20;   
    ImageView   m_ivR21;                              
    ImageView   m_ivR22;                              
    ImageView   m_ivR23;                              
    ImageView   m_ivR24;                              
    ImageView   m_ivR25;                              
    ImageView   m_ivR26;                              
    ImageView   m_ivR27; 
    
    ImageView   m_ivR30;   
    ImageView   m_ivR31;                              
    ImageView   m_ivR32;                              
    ImageView   m_ivR33;                              
    ImageView   m_ivR34;                              
    ImageView   m_ivR35;                              
    ImageView   m_ivR36;                              
    ImageView   m_ivR37; 
    
    ImageView   m_ivR40;   
    ImageView   m_ivR41;                              
    ImageView   m_ivR42;                              
    ImageView   m_ivR43;                              
    ImageView   m_ivR44;                              
    ImageView   m_ivR45;                              
    ImageView   m_ivR46;                              
    ImageView   m_ivR47; 
    
    /**
     * Finishes the activity after the count-based delay that the receiver chooses on the exit
     * broadcast.
     */
    Runnable m_delayExitBackCarRunnable = new Runnable() {
    	@Override
    	public void run() {
    		finish();
    	}
    };
    
    /**
     * Counts ticks by re-posting itself every 100 ms, adding one to m_nEnterSmartMeterCount on
     * each run.
     */
    Runnable m_enterSmartMeterRunnable = new Runnable() {
        @Override
        public void run() {
        	m_nEnterSmartMeterCount++;
        	// Re-posting from inside run keeps the loop alive; removeCallbacks with this same
        	// instance, in deInitSmartMeterData, is the only stop.
        	m_enterSmartMeterCountHandler.postDelayed(this, 100);
        }
    };
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        // The view lookups must come before initSmartMeterData, because it reads the door icons,
        // distance texts and segment views immediately.
        initSmartMeterMotherPage();
        initSmartMeterThirdPage();
        initSmartMeterData();
    }
	
	/**
	 * Picks which of the two top-level layouts is visible at start; without the exit flag both
	 * keep the visibility the layout gives them.
	 */
	private void initSmartMeterMotherPage() {
		m_scrollSmartMeter = (MyScrollLayout) findViewById(R.id.radar_main_page);
		m_radarDimensionalScene = (RelativeLayout) findViewById(R.id.radar_dimensional_scene);
		// EnvCenter.m_bExitRadarPage is set by finishActivityByChangeDirection and never cleared
		// in this class. A page created after that point, such as one recreated by the portrait
		// request, therefore opens on the exit scene.
		if (EnvCenter.m_bExitRadarPage) {
			m_scrollSmartMeter.setVisibility(View.INVISIBLE);
			m_radarDimensionalScene.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds the two distance texts, six door icons and 64 segment views. The ids follow the
	 * rd_f_p_n and rd_r_p_n pattern that matches the field names. Adding a segment means adding a
	 * layout id, a field here, a drawable, a block in updateRadarInfo and a line in
	 * releaseImageViews.
	 */
	private void initSmartMeterThirdPage() {
        m_tvDistanceTip = (TextView) findViewById(R.id.smart_third_text_distance_tip);
        m_tvBackDistanceTip = (TextView) findViewById(R.id.smart_third_text_back_distance_tip);
        
        m_ivDoorFRONT = (ImageView)findViewById(R.id.smart_meter_third_image_f_door);
        m_ivDoorBACK = (ImageView)findViewById(R.id.smart_meter_third_image_r_door);
        m_ivDoorRF = (ImageView)findViewById(R.id.smart_meter_third_image_rf_door);
        m_ivDoorRR = (ImageView)findViewById(R.id.smart_meter_third_image_rr_door);
        m_ivDoorLF = (ImageView)findViewById(R.id.smart_meter_third_image_lf_door);
        m_ivDoorLR = (ImageView)findViewById(R.id.smart_meter_third_image_lr_door);
        
        m_ivF10 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_1_0);
        m_ivF11 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_1_1);
        m_ivF12 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_1_2);
        m_ivF13 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_1_3);
        m_ivF14 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_1_4);
        m_ivF15 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_1_5);
        m_ivF16 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_1_6);
        m_ivF17 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_1_7);
        
        m_ivF20 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_2_0);
        m_ivF21 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_2_1);
        m_ivF22 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_2_2);
        m_ivF23 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_2_3);
        m_ivF24 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_2_4);
        m_ivF25 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_2_5);
        m_ivF26 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_2_6);
        m_ivF27 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_2_7);
        
        m_ivF30 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_3_0);
        m_ivF31 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_3_1);
        m_ivF32 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_3_2);
        m_ivF33 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_3_3);
        m_ivF34 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_3_4);
        m_ivF35 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_3_5);
        m_ivF36 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_3_6);
        m_ivF37 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_3_7);
        
        m_ivF40 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_4_0);
        m_ivF41 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_4_1);
        m_ivF42 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_4_2);
        m_ivF43 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_4_3);
        m_ivF44 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_4_4);
        m_ivF45 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_4_5);
        m_ivF46 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_4_6);
        m_ivF47 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_f_4_7);
        
        // Rear lookups mirror the front ones; releaseImageViews walks the same 64 views in the
        // same order.
        m_ivR10 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_1_0);
        m_ivR11 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_1_1);
        m_ivR12 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_1_2);
        m_ivR13 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_1_3);
        m_ivR14 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_1_4);
        m_ivR15 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_1_5);
        m_ivR16 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_1_6);
        m_ivR17 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_1_7);
        
        m_ivR20 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_2_0);
        m_ivR21 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_2_1);
        m_ivR22 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_2_2);
        m_ivR23 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_2_3);
        m_ivR24 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_2_4);
        m_ivR25 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_2_5);
        m_ivR26 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_2_6);
        m_ivR27 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_2_7);
       
        m_ivR30 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_3_0);
        m_ivR31 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_3_1);
        m_ivR32 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_3_2);
        m_ivR33 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_3_3);
        m_ivR34 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_3_4);
        m_ivR35 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_3_5);
        m_ivR36 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_3_6);
        m_ivR37 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_3_7);
        
        m_ivR40 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_4_0);
        m_ivR41 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_4_1);
        m_ivR42 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_4_2);
        m_ivR43 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_4_3);
        m_ivR44 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_4_4);
        m_ivR45 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_4_5);
        m_ivR46 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_4_6);
        m_ivR47 = (ImageView)findViewById(R.id.smart_meter_third_image_rd_r_4_7);
	}
	
	/**
	 * Runs once per instance unless deInitSmartMeterData clears the flag. It reads the car, door
	 * and settings state from EnvCenter as they stand now; later changes reach the page only
	 * through the broadcasts registered at the end.
	 */
	private void initSmartMeterData() {
		Log.i("radar", "radar initSmartMeterData");
		// With the flag set, a repeated call does nothing, so the receiver is registered and the
		// counter posted only once per init.
		if (!m_bSmartMeterDataInit) {
			Log.i("radar", "radar initSmartMeterData = true");
			m_bSmartMeterDataInit = true;
			// Tells the shared car info that the radar page is up; deInitSmartMeterData sets it
			// back to false.
			EnvCenter.m_carInfo.m_bIsInRadarPage = true;
			// The cache must exist before updateRadarInfo below, because drawing a lit segment
			// goes through setImageView and this cache. The budget is counted in bytes per bitmap
			// via getByteCount, so a 200×200 ARGB_8888 bitmap costs 160,000 of the 8 MB.
			mMemoryCache = new LruCache<String, Bitmap>(hardCachedSize) {
			// LruCache evicts until its total size fits the budget, so a single bitmap larger than
			// 8 MB would be dropped right after being added and decoded again on every draw.
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return bitmap.getByteCount();
			}
		};
			 
			// Leaves when m_bIsBackCar is false and no exit is under way. finish() only schedules
			// the close, so the setup below still runs, and onDestroy later undoes it through
			// deInitSmartMeterData.
			if (!EnvCenter.m_carInfo.m_bIsBackCar &&
					!EnvCenter.m_bExitRadarPage) {
				finish();
			}
			
			// Each door icon follows its state in the shared car info. A state other than
			// CAR_DOOR_OPEN or CAR_DOOR_CLOSE leaves the icon as the layout set it.
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorLF) {
				m_ivDoorLF.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorLF) {
				m_ivDoorLF.setVisibility(View.INVISIBLE);
			}
			
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorRF) {
				m_ivDoorRF.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorRF) {
				m_ivDoorRF.setVisibility(View.INVISIBLE);
			}
			
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorLR) {
				m_ivDoorLR.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorLR) {
				m_ivDoorLR.setVisibility(View.INVISIBLE);
			}
			
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorRR) {
				m_ivDoorRR.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorRR) {
				m_ivDoorRR.setVisibility(View.INVISIBLE);
			}
			
			// The engine state drives the FRONT icon and the back-door state drives the BACK icon,
			// using the same two-way check as the side doors.
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorEngine) {
				m_ivDoorFRONT.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorEngine) {
				m_ivDoorFRONT.setVisibility(View.INVISIBLE);
			}
			
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorBack) {
				m_ivDoorBACK.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorBack) {
				m_ivDoorBACK.setVisibility(View.INVISIBLE);
			}
			
			// Draws from the last bytes stored in the shared car info. Every cached value starts
			// at -1, so this first call redraws both texts and all eight probes.
			updateRadarInfo(EnvCenter.m_carInfo.m_szRadarInfo);
			
			// Pushes the projection setting into the main layout; invalidate asks for a redraw so
			// the chosen mode shows immediately.
			if (EnvCenter.m_driverAssiterSetting.isSmartMeterProjectionMode()) {
				m_scrollSmartMeter.SetProjection(true);
				m_scrollSmartMeter.invalidate();
			} else {
				m_scrollSmartMeter.SetProjection(false);
				m_scrollSmartMeter.invalidate();
			}
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app. The
			// receiver stays registered until deInitSmartMeterData.
			registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			
			// Starts the tick counter last, so m_nEnterSmartMeterCount measures time since the
			// page finished its setup.
			m_enterSmartMeterCountHandler.postDelayed(m_enterSmartMeterRunnable, 100);
		}
	}
	
	/**
	 * Reverses initSmartMeterData: it clears the page flag in the shared car info, drops the
	 * images, stops the counter and unregisters the receiver. The LRU cache and the cached
	 * distances and levels are left as they are.
	 */
	private void deInitSmartMeterData() {
		// Only undoes a completed init, so the exit broadcast followed by onDestroy tears the page
		// down just once.
		if (m_bSmartMeterDataInit) {
			m_bSmartMeterDataInit = false;
			EnvCenter.m_carInfo.m_bIsInRadarPage = false;
			
			// Clears the images of all 70 views, six doors plus 64 segments, and detaches their
			// drawables.
			releaseImageViews();
			// Stops the tick counter, which freezes m_nEnterSmartMeterCount for the exit delay
			// that the receiver chooses right after this call.
			m_enterSmartMeterCountHandler.removeCallbacks(m_enterSmartMeterRunnable);
			
			// Unregistering a receiver that is not registered throws IllegalArgumentException with
			// a message that says so. Only that case is swallowed; any other is rethrown.
			try {
				unregisterReceiver(m_uiUpdateReceiver);
			} catch (IllegalArgumentException e) {
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}
		}
	}
	
	/**
	 * Posted with a 5000 ms delay by finishActivityByChangeDirection. On the exit broadcast, the
	 * count-based runnable is also posted with at most 1500 ms, so that one comes due first.
	 */
	Runnable m_finishRadarRunnable = new Runnable() {
    	@Override
    	public void run() {
    		finish();
    	}
    };
	/**
	 * Switches to the exit scene, marks the exit in the shared EnvCenter flag, requests portrait
	 * and schedules finish in 5000 ms. If the portrait request recreates the activity, the new
	 * instance sees the flag set, opens on the exit scene and skips the early finish in
	 * initSmartMeterData.
	 */
	public void finishActivityByChangeDirection() {
		EnvCenter.m_bExitRadarPage = true;
		// The main radar is hidden and the exit scene shown immediately, before the delayed
		// finish, so the switch is visible while the page waits to close.
		m_scrollSmartMeter.setVisibility(View.INVISIBLE);
		m_radarDimensionalScene.setVisibility(View.VISIBLE);
		// Requesting portrait may cause a configuration change; the flag set above is what lets a
		// recreated page open on the exit scene.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_delayExitBackCar.postDelayed(m_finishRadarRunnable, 5000);
	}
	
	/**
	 * Handles the 15 actions of makeUiUpdateIntentFilter. Radar updates carry no payload that is
	 * read here; the data comes from EnvCenter.m_carInfo.m_szRadarInfo.
	 */
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final String action = intent.getAction();
            System.out.println("action radar = " + action);
            // Open and close actions only set icon visibility; they do not write the shared door
            // state fields that initSmartMeterData reads.
            if (CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE.equals(action))
            {
                m_ivDoorLF.setVisibility(View.VISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE.equals(action))
            {
            	m_ivDoorRF.setVisibility(View.VISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE.equals(action))
            {
            	m_ivDoorLR.setVisibility(View.VISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE.equals(action))
            {
            	m_ivDoorRR.setVisibility(View.VISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE.equals(action))
            {
            	m_ivDoorBACK.setVisibility(View.VISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE.equals(action))
            {
            	m_ivDoorFRONT.setVisibility(View.VISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE.equals(action))
            {
            	m_ivDoorLF.setVisibility(View.INVISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE.equals(action))
            {
            	m_ivDoorRF.setVisibility(View.INVISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE.equals(action))
            {
            	m_ivDoorLR.setVisibility(View.INVISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE.equals(action))
            {
            	m_ivDoorRR.setVisibility(View.INVISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE.equals(action))
            {
            	m_ivDoorBACK.setVisibility(View.INVISIBLE);
            }
            else if (CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE.equals(action))
            {
            	m_ivDoorFRONT.setVisibility(View.INVISIBLE);
            }
        	else if (CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE.equals(action))
            {
        		// Re-reads the shared six-byte array, so the sender of this action must write the
        		// new bytes before broadcasting.
        		updateRadarInfo(EnvCenter.m_carInfo.m_szRadarInfo);
            }
        	else if (CarInfoDefine.ACTION_CAR_EXIT_BACK_CAR.equals(action)) {
        		// deInit first removes the tick runnable, so the count read below no longer
        		// changes. It also unregisters this receiver from inside its own onReceive.
        		deInitSmartMeterData();
        		finishActivityByChangeDirection();
        		
        		// Shorter stays get a longer delay: fewer than 5 ticks waits 1500 ms, 5 to 9 ticks
        		// waits 1000 ms, and 10 or more waits 500 ms. For example, an exit after 0.7 s
        		// finds about 7 ticks and finishes 1000 ms later.
        		if (m_nEnterSmartMeterCount <= 15) {
        			if (m_nEnterSmartMeterCount < 5) {
        				m_delayExitBackCar.postDelayed(m_delayExitBackCarRunnable, 1500);
        			} else if (m_nEnterSmartMeterCount >= 5 && m_nEnterSmartMeterCount < 10) {
        				m_delayExitBackCar.postDelayed(m_delayExitBackCarRunnable, 1000);
        			} else if (m_nEnterSmartMeterCount >= 10 && m_nEnterSmartMeterCount <= 15) {
        				m_delayExitBackCar.postDelayed(m_delayExitBackCarRunnable, 500);
        			}
        		} else {
        			m_delayExitBackCar.postDelayed(m_delayExitBackCarRunnable, 500);
        		}
        	}
        	else if (BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action))
            {
                // A Bluetooth disconnect hides everything and resets the shared radar bytes
                // through clearUi.
                clearUi();
            }
        }
    };
	/**
	 * Lists exactly the actions handled in onReceive; an action added there must also be added
	 * here, or it is never delivered.
	 */
	private static IntentFilter makeUiUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE);
        intentFilter.addAction(CarInfoDefine.ACTION_CAR_EXIT_BACK_CAR);
        intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }
	
	/**
	 * onResume and onPause only log; all setup and teardown happen in onCreate, the exit broadcast
	 * and onDestroy.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		// The flag in deInitSmartMeterData makes this call do nothing when the exit broadcast has
		// already torn the page down.
		deInitSmartMeterData();
	}

	/**
	 * Last drawn distances. They start at -1, a value the byte decoder never produces because
	 * distances decode to 0..255, so the first update always redraws the texts.
	 */
	private int m_snRearObstacleDistance = -1;
	private int m_snFrontObstacleDistance = -1;
    /**
     * Per-probe cached levels. A probe's eight views are rewritten only when its nibble differs
     * from the value stored here; nibbles decode to 0..15, so -1 forces the first draw.
     */
    private int m_snF1 = -1;
    private int m_snF2 = -1;
    private int m_snF3 = -1;
    private int m_snF4 = -1;
    private int m_snR1 = -1;
    private int m_snR2 = -1;
    private int m_snR3 = -1;
    private int m_snR4 = -1;

    // Bytes 0 and 1 carry the front and rear distances, bytes 2-5 carry the
    // per-probe levels packed as nibbles.
    public void updateRadarInfo(byte [] szRadarInfo) {
    	// Masking with 0xFF turns the signed byte into 0..255, so byte -56 gives 200. An array
    	// shorter than six bytes throws ArrayIndexOutOfBoundsException at the first missing index.
    	int s = szRadarInfo[0] & 0xFF;
    	int d = szRadarInfo[1] & 0xFF;
    	// Each byte holds two probes, high nibble first: byte 2 = 0x31 gives f4 = 3 and f3 = 1.
    	// Byte 3 holds f2 and f1, byte 4 holds r4 and r3, and byte 5 holds r2 and r1. The 0xF0
    	// mask drops the sign extension before the shift, so results stay in 0..15.
    	int f4 = (szRadarInfo[2] & 0xF0) >> 4;
    	int f3 = szRadarInfo[2] & 0x0F;
    	int f2 = (szRadarInfo[3] & 0xF0) >> 4;
    	int f1 = szRadarInfo[3] & 0x0F;
    	int r4 = (szRadarInfo[4] & 0xF0) >> 4;
    	int r3 = szRadarInfo[4] & 0x0F;
    	int r2 = (szRadarInfo[5] & 0xF0) >> 4;
    	int r1 = szRadarInfo[5] & 0x0F;
    	System.out.println("f1 = " + f1 + " f2 = " + f2 + " f3 = " + f3 + " f4 = " + f4 +
    			" r1 = " + r1 + " r2 = " + r2 + " r3 = " + r3 + " r4 = " + r4 + " d = " + d + " s = " + s);
    	updateRadarInfo(s, d, f1, f2, f3, f4, r1, r2, r3, r4);
    }

    /**
     * Redraws only what changed since the last call: first the two distance texts as a pair, then
     * each of the eight probes separately. A distance of 255 hides its text. A level n in 0..7
     * lights segment n of that probe and hides the other seven, while levels 8..15 hide all eight.
     */
    public void updateRadarInfo(int s, int d, int f1, int f2, int f3, int f4, int r1, int r2, int r3, int r4) {
    	// Reused for each of the 64 segment checks; every check assigns it before use, so this
    	// starting value is never read.
    	int nVisible = View.INVISIBLE;
    	
    	// Both texts are redrawn and the car info notified when either distance changes, so a
    	// change in s alone still rewrites the rear text.
    	if (s != m_snFrontObstacleDistance || d != m_snRearObstacleDistance) {
        	m_snFrontObstacleDistance = s;
        	m_snRearObstacleDistance = d;
        	
        	// A value of 255 hides the text instead of printing it. For s = 45, str becomes the
        	// text_distance_tip_head string followed by " 45 cm".
        	if (255 != s)
        	{
        		String str = getResources().getString(R.string.text_distance_tip_head);
        		str += " " + s + " cm";
        		m_tvDistanceTip.setText(str);
        		m_tvDistanceTip.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		m_tvDistanceTip.setVisibility(View.INVISIBLE);
        	}

        	// Same rule for the rear distance d, using the text_distance_tip_rear prefix; clearUi
        	// reaches this branch with d = 255.
        	if (255 != d)
        	{
        		String str = getResources().getString(R.string.text_distance_tip_rear);
        		str += " " + d + " cm";
        		m_tvBackDistanceTip.setText(str);
        		m_tvBackDistanceTip.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		m_tvBackDistanceTip.setVisibility(View.INVISIBLE);
        	}
        	
        	// The car info sees each new pair once, including 255 values; repeated identical
        	// frames never reach it.
        	EnvCenter.m_carInfo.analyseRadarDistance(s, d);
    	}
    	
        // Front probe 1: (1 << m_snF1 & mask) parses as (1 << m_snF1) & mask, because << binds
        // tighter than &. With f1 = 3, 1 << 3 = 0x08, so only the 0x08 check passes and m_ivF13
        // alone is shown.
        if (f1 != m_snF1) {
        	m_snF1 = f1;
        	if ((1 << m_snF1 & 0x01) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	// The bitmap is set only for a segment being shown, so a hidden view keeps whatever
        	// image it already had.
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_1_0, m_ivF10);
        	m_ivF10.setVisibility(nVisible);
        	if ((1 << m_snF1 & 0x02) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_1_1, m_ivF11);
        	m_ivF11.setVisibility(nVisible);
        	if ((1 << m_snF1 & 0x04) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_1_2, m_ivF12);
        	m_ivF12.setVisibility(nVisible);
        	if ((1 << m_snF1 & 0x08) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_1_3, m_ivF13);
        	m_ivF13.setVisibility(nVisible);
        	if ((1 << m_snF1 & 0x10) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_1_4, m_ivF14);
        	m_ivF14.setVisibility(nVisible);
        	if ((1 << m_snF1 & 0x20) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_1_5, m_ivF15);
        	m_ivF15.setVisibility(nVisible);
        	if ((1 << m_snF1 & 0x40) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_1_6, m_ivF16);
        	m_ivF16.setVisibility(nVisible);
        	if ((1 << m_snF1 & 0x80) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_1_7, m_ivF17);
        	m_ivF17.setVisibility(nVisible);
        }

        // Front probe 2 repeats the probe 1 pattern with the smt_rd_f_2 drawables and the m_ivF2n
        // views, so f2 = 7 shows only m_ivF27.
        if (f2 != m_snF2) {
        	m_snF2 = f2;
        	if ((1 << m_snF2 & 0x01) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_2_0, m_ivF20);
        	m_ivF20.setVisibility(nVisible);
        	if ((1 << m_snF2 & 0x02) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_2_1, m_ivF21);
        	m_ivF21.setVisibility(nVisible);
        	if ((1 << m_snF2 & 0x04) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_2_2, m_ivF22);
        	m_ivF22.setVisibility(nVisible);
        	if ((1 << m_snF2 & 0x08) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_2_3, m_ivF23);
        	m_ivF23.setVisibility(nVisible);
        	if ((1 << m_snF2 & 0x10) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_2_4, m_ivF24);
        	m_ivF24.setVisibility(nVisible);
        	if ((1 << m_snF2 & 0x20) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_2_5, m_ivF25);
        	m_ivF25.setVisibility(nVisible);
        	if ((1 << m_snF2 & 0x40) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_2_6, m_ivF26);
        	m_ivF26.setVisibility(nVisible);
        	if ((1 << m_snF2 & 0x80) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_2_7, m_ivF27);
        	m_ivF27.setVisibility(nVisible);
        }

        // Front probe 3 comes from the low nibble of byte 2. f3 = 15, as after clearUi, gives 1 <<
        // 15 = 0x8000, which matches no mask, so all eight views hide.
        if (f3 != m_snF3) {
        	m_snF3 = f3;
        	if ((1 << m_snF3 & 0x01) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_3_0, m_ivF30);
        	m_ivF30.setVisibility(nVisible);
        	if ((1 << m_snF3 & 0x02) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_3_1, m_ivF31);
        	m_ivF31.setVisibility(nVisible);
        	if ((1 << m_snF3 & 0x04) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_3_2, m_ivF32);
        	m_ivF32.setVisibility(nVisible);
        	if ((1 << m_snF3 & 0x08) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_3_3, m_ivF33);
        	m_ivF33.setVisibility(nVisible);
        	if ((1 << m_snF3 & 0x10) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_3_4, m_ivF34);
        	m_ivF34.setVisibility(nVisible);
        	if ((1 << m_snF3 & 0x20) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_3_5, m_ivF35);
        	m_ivF35.setVisibility(nVisible);
        	if ((1 << m_snF3 & 0x40) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_3_6, m_ivF36);
        	m_ivF36.setVisibility(nVisible);
        	if ((1 << m_snF3 & 0x80) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_3_7, m_ivF37);
        	m_ivF37.setVisibility(nVisible);
        }

        // Front probe 4 comes from the high nibble of byte 2; f4 = 0 gives 1, which matches only
        // the 0x01 check, so only m_ivF40 shows.
        if (f4 != m_snF4) {
        	m_snF4 = f4;
        	if ((1 << m_snF4 & 0x01) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_4_0, m_ivF40);
        	m_ivF40.setVisibility(nVisible);
        	if ((1 << m_snF4 & 0x02) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_4_1, m_ivF41);
        	m_ivF41.setVisibility(nVisible);
        	if ((1 << m_snF4 & 0x04) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_4_2, m_ivF42);
        	m_ivF42.setVisibility(nVisible);
        	if ((1 << m_snF4 & 0x08) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_4_3, m_ivF43);
        	m_ivF43.setVisibility(nVisible);
        	if ((1 << m_snF4 & 0x10) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_4_4, m_ivF44);
        	m_ivF44.setVisibility(nVisible);
        	if ((1 << m_snF4 & 0x20) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_4_5, m_ivF45);
        	m_ivF45.setVisibility(nVisible);
        	if ((1 << m_snF4 & 0x40) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_4_6, m_ivF46);
        	m_ivF46.setVisibility(nVisible);
        	if ((1 << m_snF4 & 0x80) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_f_4_7, m_ivF47);
        	m_ivF47.setVisibility(nVisible);
        }

        // Rear probe 1 uses the low nibble of byte 5 and the smt_rd_r_1 drawables; otherwise it
        // works like the front blocks.
        if (r1 != m_snR1) {
        	m_snR1 = r1;
        	if ((1 << m_snR1 & 0x01) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_1_0, m_ivR10);
        	m_ivR10.setVisibility(nVisible);
        	if ((1 << m_snR1 & 0x02) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_1_1, m_ivR11);
        	m_ivR11.setVisibility(nVisible);
        	if ((1 << m_snR1 & 0x04) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_1_2, m_ivR12);
        	m_ivR12.setVisibility(nVisible);
        	if ((1 << m_snR1 & 0x08) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_1_3, m_ivR13);
        	m_ivR13.setVisibility(nVisible);
        	if ((1 << m_snR1 & 0x10) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_1_4, m_ivR14);
        	m_ivR14.setVisibility(nVisible);
        	if ((1 << m_snR1 & 0x20) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_1_5, m_ivR15);
        	m_ivR15.setVisibility(nVisible);
        	if ((1 << m_snR1 & 0x40) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_1_6, m_ivR16);
        	m_ivR16.setVisibility(nVisible);
        	if ((1 << m_snR1 & 0x80) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_1_7, m_ivR17);
        	m_ivR17.setVisibility(nVisible);
        }

        // Rear probe 2 comes from the high nibble of byte 5. A level of 8 sets bit 0x100, past the
        // 0x80 mask, so all eight m_ivR2n views hide.
        if (r2 != m_snR2) {
        	m_snR2 = r2;
        	if ((1 << m_snR2 & 0x01) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_2_0, m_ivR20);
        	m_ivR20.setVisibility(nVisible);
        	if ((1 << m_snR2 & 0x02) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_2_1, m_ivR21);
        	m_ivR21.setVisibility(nVisible);
        	if ((1 << m_snR2 & 0x04) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_2_2, m_ivR22);
        	m_ivR22.setVisibility(nVisible);
        	if ((1 << m_snR2 & 0x08) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_2_3, m_ivR23);
        	m_ivR23.setVisibility(nVisible);
        	if ((1 << m_snR2 & 0x10) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_2_4, m_ivR24);
        	m_ivR24.setVisibility(nVisible);
        	if ((1 << m_snR2 & 0x20) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_2_5, m_ivR25);
        	m_ivR25.setVisibility(nVisible);
        	if ((1 << m_snR2 & 0x40) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_2_6, m_ivR26);
        	m_ivR26.setVisibility(nVisible);
        	if ((1 << m_snR2 & 0x80) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_2_7, m_ivR27);
        	m_ivR27.setVisibility(nVisible);
        }

        // Rear probe 3 comes from the low nibble of byte 4; the whole block is skipped when r3
        // equals m_snR3, the level last drawn.
        if (r3 != m_snR3) {
        	m_snR3 = r3;
        	if ((1 << m_snR3 & 0x01) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_3_0, m_ivR30);
        	m_ivR30.setVisibility(nVisible);
        	if ((1 << m_snR3 & 0x02) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_3_1, m_ivR31);
        	m_ivR31.setVisibility(nVisible);
        	if ((1 << m_snR3 & 0x04) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_3_2, m_ivR32);
        	m_ivR32.setVisibility(nVisible);
        	if ((1 << m_snR3 & 0x08) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_3_3, m_ivR33);
        	m_ivR33.setVisibility(nVisible);
        	if ((1 << m_snR3 & 0x10) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_3_4, m_ivR34);
        	m_ivR34.setVisibility(nVisible);
        	if ((1 << m_snR3 & 0x20) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_3_5, m_ivR35);
        	m_ivR35.setVisibility(nVisible);
        	if ((1 << m_snR3 & 0x40) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_3_6, m_ivR36);
        	m_ivR36.setVisibility(nVisible);
        	if ((1 << m_snR3 & 0x80) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_3_7, m_ivR37);
        	m_ivR37.setVisibility(nVisible);
        }

        // Rear probe 4 comes from the high nibble of byte 4. After this last block, all eight
        // cached levels equal the input.
        if (r4 != m_snR4) {
        	m_snR4 = r4;
        	if ((1 << m_snR4 & 0x01) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_4_0, m_ivR40);
        	m_ivR40.setVisibility(nVisible);
        	if ((1 << m_snR4 & 0x02) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_4_1, m_ivR41);
        	m_ivR41.setVisibility(nVisible);
        	if ((1 << m_snR4 & 0x04) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_4_2, m_ivR42);
        	m_ivR42.setVisibility(nVisible);
        	if ((1 << m_snR4 & 0x08) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_4_3, m_ivR43);
        	m_ivR43.setVisibility(nVisible);
        	if ((1 << m_snR4 & 0x10) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_4_4, m_ivR44);
        	m_ivR44.setVisibility(nVisible);
        	if ((1 << m_snR4 & 0x20) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_4_5, m_ivR45);
        	m_ivR45.setVisibility(nVisible);
        	if ((1 << m_snR4 & 0x40) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_4_6, m_ivR46);
        	m_ivR46.setVisibility(nVisible);
        	if ((1 << m_snR4 & 0x80) != 0)
        		nVisible = View.VISIBLE;
        	else
        		nVisible = View.INVISIBLE;
        	if (nVisible == View.VISIBLE)
        		setImageView(R.drawable.smt_rd_r_4_7, m_ivR47);
        	m_ivR47.setVisibility(nVisible);
        }
        
    }

	/**
	 * Hides the doors and distance texts, then writes -1 into the six shared radar bytes and
	 * redraws from them. Other code reading EnvCenter.m_carInfo.m_szRadarInfo then also sees the
	 * -1 bytes.
	 */
	private final void clearUi() {
		m_ivDoorLF.setVisibility(View.INVISIBLE);
		m_ivDoorRF.setVisibility(View.INVISIBLE);
		m_ivDoorLR.setVisibility(View.INVISIBLE);
		m_ivDoorRR.setVisibility(View.INVISIBLE);
		m_ivDoorFRONT.setVisibility(View.INVISIBLE);
		m_ivDoorBACK.setVisibility(View.INVISIBLE);
		
        // The texts are hidden directly because updateRadarInfo skips them when the cached
        // distances are already 255.
        m_tvDistanceTip .setVisibility(View.INVISIBLE);
        m_tvBackDistanceTip .setVisibility(View.INVISIBLE);
        
        // -1 is 0xFF as a byte, so each distance decodes to 255 and each nibble to 15.
        EnvCenter.m_carInfo.m_szRadarInfo[0] = -1;
        EnvCenter.m_carInfo.m_szRadarInfo[1] = -1;
        EnvCenter.m_carInfo.m_szRadarInfo[2] = -1;
        EnvCenter.m_carInfo.m_szRadarInfo[3] = -1;
        EnvCenter.m_carInfo.m_szRadarInfo[4] = -1;
        EnvCenter.m_carInfo.m_szRadarInfo[5] = -1;
        // Only probes whose cached level is not already 15 get redrawn, and that redraw hides all
        // their views.
        updateRadarInfo(EnvCenter.m_carInfo.m_szRadarInfo);
    }
	
	/**
	 * Walks all six door icons and 64 segment views; this list must stay in step with the fields
	 * bound in initSmartMeterThirdPage.
	 */
	private void releaseImageViews() {
		releaseImageView(m_ivDoorLF);
		releaseImageView(m_ivDoorRF);
		releaseImageView(m_ivDoorLR);
		releaseImageView(m_ivDoorRR);
		releaseImageView(m_ivDoorFRONT);
		releaseImageView(m_ivDoorBACK);
		
		releaseImageView(m_ivF10);
	    releaseImageView(m_ivF11);
	    releaseImageView(m_ivF12);
	    releaseImageView(m_ivF13);
	    releaseImageView(m_ivF14);
	    releaseImageView(m_ivF15);
	    releaseImageView(m_ivF16);
	    releaseImageView(m_ivF17);
	   
	    releaseImageView(m_ivF20);
	    releaseImageView(m_ivF21);
	    releaseImageView(m_ivF22);
	    releaseImageView(m_ivF23);
	    releaseImageView(m_ivF24);
	    releaseImageView(m_ivF25);
	    releaseImageView(m_ivF26);
	    releaseImageView(m_ivF27); 
	    
	    releaseImageView(m_ivF30);
	    releaseImageView(m_ivF31);
	    releaseImageView(m_ivF32);
	    releaseImageView(m_ivF33);
	    releaseImageView(m_ivF34);
	    releaseImageView(m_ivF35);
	    releaseImageView(m_ivF36);
	    releaseImageView(m_ivF37); 
	    
	    releaseImageView(m_ivF40);
	    releaseImageView(m_ivF41);
	    releaseImageView(m_ivF42);
	    releaseImageView(m_ivF43);
	    releaseImageView(m_ivF44);
	    releaseImageView(m_ivF45);
	    releaseImageView(m_ivF46);
	    releaseImageView(m_ivF47); 
	    
	    releaseImageView(m_ivR10);
	    releaseImageView(m_ivR11);
	    releaseImageView(m_ivR12);
	    releaseImageView(m_ivR13);
	    releaseImageView(m_ivR14);
	    releaseImageView(m_ivR15);
	    releaseImageView(m_ivR16);
	    releaseImageView(m_ivR17); 
	    
	    releaseImageView(m_ivR20);
	    releaseImageView(m_ivR21);
	    releaseImageView(m_ivR22);
	    releaseImageView(m_ivR23);
	    releaseImageView(m_ivR24);
	    releaseImageView(m_ivR25);
	    releaseImageView(m_ivR26);
	    releaseImageView(m_ivR27); 
	    
	    releaseImageView(m_ivR30);
	    releaseImageView(m_ivR31);
	    releaseImageView(m_ivR32);
	    releaseImageView(m_ivR33);
	    releaseImageView(m_ivR34);
	    releaseImageView(m_ivR35);
	    releaseImageView(m_ivR36);
	    releaseImageView(m_ivR37); 
	    
	    releaseImageView(m_ivR40);
	    releaseImageView(m_ivR41);
	    releaseImageView(m_ivR42);
	    releaseImageView(m_ivR43);
	    releaseImageView(m_ivR44);
	    releaseImageView(m_ivR45);
	    releaseImageView(m_ivR46);
	    releaseImageView(m_ivR47); 
	}
	
	/**
	 * Clears the foreground image and the background of one view; its visibility is left as it
	 * was.
	 */
	private void releaseImageView(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (null != d) {
			d.setCallback(null); // 删除ImageViewd的直接引用
		}
		imageView.setImageDrawable(null);
		// The background is cleared as well, so the view holds no drawable at all after release.
		imageView.setBackgroundDrawable(null);
	}
	
	/**
	 * Looks the bitmap up by resource id, decodes it from resources on a miss and stores it. Each
	 * drawable is therefore decoded once for as long as it stays in the 8 MB cache. Every segment
	 * of the same drawable id shares the one cached Bitmap object.
	 */
	private void setImageView(int id, ImageView imageView) {
		Bitmap btmRet = getBitmapFromMemoryCache(id);
		if (null == btmRet) {
			btmRet = BitmapFactory.decodeResource(getResources(), id);
			addBitmapToMemoryCache(id, btmRet);
		}
		if (null != btmRet)
			imageView.setImageBitmap(btmRet);
	}
	
	/**
	 * Keeps the first bitmap stored under a key; a later add under the same key is ignored, so an
	 * entry cannot be replaced through this method.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
	
	/**
	 * Formats the id as a decimal string, the same way as getBitmapFromMemoryCache(int). Both must
	 * use one format, or lookups would miss entries stored by the other.
	 */
	public void addBitmapToMemoryCache(int id, Bitmap bitmap) {
		String key = String.format("%d", id);
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
	
	/**
	 * Returns null on a miss; a hit also marks the entry most recently used, which puts it last in
	 * line for eviction.
	 */
	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}
	
	public Bitmap getBitmapFromMemoryCache(int id) {
		// Same key format as addBitmapToMemoryCache(int), so an id stored there is found here.
		String key = String.format("%d", id);
		return mMemoryCache.get(key);
	}
}
