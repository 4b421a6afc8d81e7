/*
 * Drives a full-screen dashboard that keeps the screen on, pages sideways between car-status views
 * and keeps them in step with vehicle data. onCreate looks up every view, and then
 * initSmartMeterData paints the values already held in EnvCenter.m_carInfo, registers
 * m_uiUpdateReceiver and starts the clock. After that, each incoming broadcast updates one widget.
 * Radar updates are decoded into front and rear bar graphs of eight images per row, whose bitmaps
 * come from an LRU cache. Page changes flow from MyScrollLayout callbacks and indicator clicks
 * through setCurPoint. Every exit path relies on deInitSmartMeterData, which the
 * m_bSmartMeterDataInit flag limits to one run per init.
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
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanix.driverassister.util.MyScrollLayout;
import com.rensanix.driverassister.util.OnScrollViewClickListener;
import com.rensanix.driverassister.util.OnViewChangeListener;
import com.rensanix.driverassister.btthree.BluetoothChatService;

/**
 * The activity is its own listener for page changes, panel taps and indicator clicks. The three
 * menu buttons use btnMenuOnClick instead, so the onClick below only ever sees indicator views,
 * each carrying an Integer tag.
 */
public class SmartMeterActivity extends MyCommonActivity implements OnViewChangeListener,
		OnScrollViewClickListener, OnClickListener {
	/**
	 * The simple class name is used as the log tag for the lifecycle messages in onCreate,
	 * onResume, onPause and onDestroy.
	 */
	private static final String TAG = SmartMeterActivity.class.getSimpleName();

	/**
	 * lrucache优化方案
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * This capacity is counted in bytes, 8 × 1024 × 1024 = 8,388,608, because sizeOf in
	 * initSmartMeterData weighs each entry by Bitmap.getByteCount. Once the decoded radar images
	 * together pass this figure, the least recently used ones are evicted and decoded again on
	 * their next use.
	 */
	private final int hardCachedSize = 8 * 1024 * 1024;// 硬引用缓存容量，分配内存空间为8M

	/**
	 * Test toggle. At 0, the next testSmartMeterUiResponse call sends the "open" data set and sets
	 * it to 1. At 1, it sends the "close" set and sets it back to 0, so successive taps alternate.
	 */
	private int m_nTestDataIndex = 0;

	/**
	 * This is the number of child pages in the scroll layout, read once in
	 * initSmartMeterMotherPage. It sizes the indicator array, is passed to setPageSize, and bounds
	 * the indices that setCurPoint accepts.
	 */
	private int m_nPageViewCount = 0;
	/**
	 * Index of the page currently marked as selected. It starts from
	 * EnvCenter.m_carInfo.m_nSmartMeterDefaultPage and afterwards changes only inside setCurPoint,
	 * which keeps it matched to the single disabled indicator.
	 */
	private int m_nCurSelectPageIndex = 0;

	/**
	 * True from initSmartMeterData until deInitSmartMeterData. Both methods test it first, so
	 * repeated calls do nothing: the back key followed by onDestroy registers and unregisters the
	 * receiver only once.
	 */
	boolean m_bSmartMeterDataInit = false;

	private int m_nPageIndexWhenBackCar = 0;

	/**
	 * Two loops raise this counter: m_enterSmartMeterRunnable every 100 ms and m_clockRunnable
	 * every second. After three seconds it has grown by about 30 + 3 = 33. No code in this class
	 * resets it or lowers it.
	 */
	public int m_nEnterSmartMeterCount = 0;
	
	/**
	 * Each Handler uses the no-argument constructor while the activity is built on the main
	 * thread, so each is bound to the main looper. Every runnable posted through them therefore
	 * runs on the UI thread and may touch views directly.
	 */
	Handler m_clockHandler = new Handler();
	Handler m_exitHandler = new Handler();
	Handler m_moveBlackView = new Handler();
	Handler m_hideMenuHandler = new Handler();
	Handler m_playLastRadarDistanceHandler = new Handler();
	Handler m_delayExitBackCar = new Handler();
	Handler m_enterSmartMeterCountHandler = new Handler();
	Handler m_delayExitSmartMeter = new Handler();
	
	/**
	 * 上次显示的后方障碍距离
	 */
	private int m_snRearObstacleDistance = -1;
	/**
	 * 上次显示的前方障碍距离
	 */
	private int m_snFrontObstacleDistance = -1;
	/**
	 * 前方雷达 F1 上次显示值
	 */
	private int m_snF1 = -1;
	/**
	 * 前方雷达 F2 上次显示值
	 */
	private int m_snF2 = -1;
	/**
	 * 前方雷达 F3 上次显示值
	 */
	private int m_snF3 = -1;
	/**
	 * 前方雷达 F4 上次显示值
	 */
	private int m_snF4 = -1;
	/**
	 * 后方雷达 R1 上次显示值
	 */
	private int m_snR1 = -1;
	/**
	 * 后方雷达 R2 上次显示值
	 */
	private int m_snR2 = -1;
	/**
	 * 后方雷达 R3 上次显示值
	 */
	private int m_snR3 = -1;
	/**
	 * 后方雷达 R4 上次显示值
	 */
	private int m_snR4 = -1;


	/*
	 * 活动屏上的元件变量
	 */
	TextView m_tvDistanceTip;
	/**
	 * Rear-distance text on the third page. Like the front tip above it, it is written and shown
	 * or hidden only by updateRadarInfo and clearUi.
	 */
	TextView m_tvBackDistanceTip;
	TextView m_tvBatteryVoltage;
	TextView m_tvTimeHourH;
	TextView m_tvTimeHourL;
	TextView m_tvTimeMinH;
	TextView m_tvTimeMinL;
	TextView m_tvSafebelt;
	TextView m_tvHandLock;
	/**
	 * Speed on the second page. The first page has its own copy, m_tvCarSpeedFirstPage, and the
	 * speed broadcast writes both.
	 */
	TextView m_tvCarSpeed;
	TextView m_tvCarSpeedFirstPage;
	TextView m_tvOilWear;
	TextView m_tvGear;
	TextView m_tvHaveRunDistance;
	/**
	 * Remaining fuel text. Broadcasts supply it as a finished string, while initSmartMeterData
	 * computes it in litres from the raw stored reading.
	 */
	TextView m_tvOil;
	TextView m_tvWaterTemperature;
	TextView m_tvTurnSpeed;
	TextView m_tvCarDirect;

	/**
	 * Door and hatch images are visible while the matching opening is reported open and invisible
	 * when it is closed. Broadcasts, initSmartMeterData and clearUi all set them this way.
	 */
	ImageView m_ivDoorFRONT;
	ImageView m_ivDoorBACK;
	ImageView m_ivDoorRF;
	ImageView m_ivDoorRR;
	ImageView m_ivDoorLF;
	ImageView m_ivDoorLR;
	/**
	 * Turn-signal arrows exist on both the first and the second page. Every path that touches them
	 * changes both views of one side together, so the two pages show the same arrow state.
	 */
	ImageView m_ivDirectLightLeftFirstPage;
	ImageView m_ivDirectLightRightFirstPage;
	ImageView m_ivDirectLightLeft;
	ImageView m_ivDirectLightRight;

	/**
	 * Front radar graph, rows F1 to F4 with eight images each, indexed 0 to 7 by the last digit.
	 * updateRadarInfo shows at most one image per row: the one whose index equals that row's 4-bit
	 * value.
	 */
	ImageView m_ivF10;
	ImageView m_ivF11;
	ImageView m_ivF12;
	ImageView m_ivF13;
	ImageView m_ivF14;
	ImageView m_ivF15;
	ImageView m_ivF16;
	ImageView m_ivF17;

	ImageView m_ivF20;
	ImageView m_ivF21;
	ImageView m_ivF22;
	ImageView m_ivF23;
	ImageView m_ivF24;
	ImageView m_ivF25;
	ImageView m_ivF26;
	ImageView m_ivF27;

	ImageView m_ivF30;
	ImageView m_ivF31;
	ImageView m_ivF32;
	ImageView m_ivF33;
	ImageView m_ivF34;
	ImageView m_ivF35;
	ImageView m_ivF36;
	ImageView m_ivF37;

	ImageView m_ivF40;
	ImageView m_ivF41;
	ImageView m_ivF42;
	ImageView m_ivF43;
	ImageView m_ivF44;
	ImageView m_ivF45;
	ImageView m_ivF46;
	ImageView m_ivF47;

	/**
	 * Rear radar graph, laid out like the front one and driven by the r1 to r4 values from the
	 * last two radar bytes.
	 */
	ImageView m_ivR10;
	ImageView m_ivR11;
	ImageView m_ivR12;
	ImageView m_ivR13;
	ImageView m_ivR14;
	ImageView m_ivR15;
	ImageView m_ivR16;
	ImageView m_ivR17;

	ImageView m_ivR20;
	ImageView m_ivR21;
	ImageView m_ivR22;
	ImageView m_ivR23;
	ImageView m_ivR24;
	ImageView m_ivR25;
	ImageView m_ivR26;
	ImageView m_ivR27;

	ImageView m_ivR30;
	ImageView m_ivR31;
	ImageView m_ivR32;
	ImageView m_ivR33;
	ImageView m_ivR34;
	ImageView m_ivR35;
	ImageView m_ivR36;
	ImageView m_ivR37;

	ImageView m_ivR40;
	ImageView m_ivR41;
	ImageView m_ivR42;
	ImageView m_ivR43;
	ImageView m_ivR44;
	ImageView m_ivR45;
	ImageView m_ivR46;
	ImageView m_ivR47;

	/**
	 * 用于滚动的面板类
	 */
	private MyScrollLayout m_scrollSmartMeter;

	/**
	 * 滚动面板相关按钮
	 */
	private ImageView[] m_szImageViewsScrollFast;

	/**
	 * 返回菜单项
	 */
	Button m_btMenuExit;
	/**
	 * 设置报警静音菜单项
	 */
	Button m_btMenuMute;
	/**
	 * 设置投影模式菜单项
	 */
	Button m_btMenuProjection;

	/**
	 * 标题条菜单
	 */
	LinearLayout m_linearHeadMenu;

	/**
	 * Overlay shown while leaving the screen. finishActivityByChangeDirection makes it visible,
	 * and at start-up it stays visible whenever EnvCenter.m_bExitSmartMeter is still set.
	 * m_moveBlackViewRunnable hides it.
	 */
	private RelativeLayout m_smartMeterDimensionalScene;

	/**
	 * 转向灯闪烁动画
	 */
	AlphaAnimation m_directLightLeftAnimation;
	/**
	 * Each side has its own AlphaAnimation instance. Starting or clearing the views of one side
	 * therefore never reattaches or restarts the other side's blink.
	 */
	AlphaAnimation m_directLightRightAnimation;

	/**
	 * 标题条菜单按钮的点击事件监听
	 */
	OnClickListener btnMenuOnClick = new OnClickListener() {

		// Tells the three menu buttons apart by object identity with the fields set in
		// initSmartMeterHeadMenu. A view that is none of them is ignored.
		@Override
		public void onClick(View v) {
			// Exit releases the receiver, the repeating timers and the image references first.
			// Then it begins the overlay-and-orientation sequence that finishes the activity 500
			// ms later.
			if (v == m_btMenuExit) {
				deInitSmartMeterData();
				finishActivityByChangeDirection();
			} else if (v == m_btMenuMute) {
				// In test mode, the mute button also replays one of the two fake data sets through
				// the real receiver, so a single tap exercises most branches of onReceive.
				if (EnvCenter.m_nCodeMode == EnvCenter.CODE_MODE_TEST) {
					testSmartMeterUiResponse();
				}

				// The mute flag lives in the shared EnvCenter setting object, so the new state
				// outlasts this activity. The label follows the same pairing that
				// initSmartMeterData uses: text_home_mute_no while muted, text_home_mute
				// otherwise.
				if (EnvCenter.m_driverAssiterSetting.isDriverAssisterMute()) {
					EnvCenter.m_driverAssiterSetting.setDriverAssiterMute(false);
					m_btMenuMute.setText(R.string.text_home_mute);
				} else {
					EnvCenter.m_driverAssiterSetting.setDriverAssiterMute(true);
					m_btMenuMute.setText(R.string.text_home_mute_no);
				}
			} else if (v == m_btMenuProjection) {
				// The projection choice is stored in the shared setting and pushed to the scroll
				// layout. invalidate then asks for a redraw so the layout draws again with the new
				// mode.
				if (EnvCenter.m_driverAssiterSetting.isSmartMeterProjectionMode()) {
					EnvCenter.m_driverAssiterSetting.setSmartMeterProjectionMode(false);
					m_scrollSmartMeter.SetProjection(false);
					m_btMenuProjection.setText(R.string.text_projection);
					m_scrollSmartMeter.invalidate();
				} else {
					EnvCenter.m_driverAssiterSetting.setSmartMeterProjectionMode(true);
					m_scrollSmartMeter.SetProjection(true);
					m_btMenuProjection.setText(R.string.text_projection_no);
					m_scrollSmartMeter.invalidate();
				}
			}
		}
	};

	/**
	 * Broadcasts arrive on the main thread because the receiver is registered without a Handler,
	 * so views are updated directly. Value events carry a ready-made string in the
	 * DATA_NAME_EXTRA_DATA extra. On/off events carry nothing and only switch visibility or a
	 * fixed text.
	 */
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each test calls equals on the constant, so an intent without an action falls through
			// every branch instead of throwing.
			final String action = intent.getAction();
			System.out.println("actionSmartMeter = " + action);
			if (CarInfoDefine.ACTION_CAR_SAFE_BELT_OPEN_UPDATE.equals(action)) {
				m_tvSafebelt.setText(R.string.text_safebelt_unlock);
			} else if (CarInfoDefine.ACTION_CAR_HAND_LOCK_OPEN_UPDATE.equals(action)) {
				m_tvHandLock.setText(R.string.text_handlock_unlock);
			} else if (CarInfoDefine.ACTION_CAR_SAFE_BELT_CLOSE_UPDATE.equals(action)) {
				m_tvSafebelt.setText(R.string.text_safebelt_lock);
			} else if (CarInfoDefine.ACTION_CAR_HAND_LOCK_CLOSE_UPDATE.equals(action)) {
				m_tvHandLock.setText(R.string.text_handlock_lock);
			} else if (CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE.equals(action)) {
				m_ivDirectLightLeftFirstPage.setVisibility(View.VISIBLE);
				m_ivDirectLightLeft.setVisibility(View.VISIBLE);
				m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightRight.setVisibility(View.INVISIBLE);

				m_ivDirectLightRightFirstPage.clearAnimation();
				m_ivDirectLightRight.clearAnimation();
				// setAnimation attaches the shared animation, and startAnimation then starts it
				// again from its first frame. A repeated "open" event therefore restarts the blink
				// rather than adding a second one.
				m_ivDirectLightLeftFirstPage.setAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeft.setAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeftFirstPage.startAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeft.startAnimation(m_directLightLeftAnimation);
				
				Log.e("lmnlight","ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE");
			} else if (CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE.equals(action)) {
				m_ivDirectLightRightFirstPage.setVisibility(View.VISIBLE);
				m_ivDirectLightRight.setVisibility(View.VISIBLE);
				m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeft.setVisibility(View.INVISIBLE);

				m_ivDirectLightLeftFirstPage.clearAnimation();
				m_ivDirectLightLeft.clearAnimation();
				m_ivDirectLightRightFirstPage.setAnimation(m_directLightRightAnimation);
				m_ivDirectLightRight.setAnimation(m_directLightRightAnimation);
				m_ivDirectLightRightFirstPage.startAnimation(m_directLightRightAnimation);
				m_ivDirectLightRight.startAnimation(m_directLightRightAnimation);
			} else if (CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_CLOSE_UPDATE.equals(action)) {
				// The animation is cleared before the view is hidden, so the repeating blink stops
				// instead of running on for an invisible arrow.
				m_ivDirectLightLeftFirstPage.clearAnimation();
				m_ivDirectLightLeft.clearAnimation();
				m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeft.setVisibility(View.INVISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE.equals(action)) {
				m_ivDirectLightRightFirstPage.clearAnimation();
				m_ivDirectLightRight.clearAnimation();
				m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightRight.setVisibility(View.INVISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE.equals(action)) {
				// The extra string is displayed exactly as sent, units included.
				// initSmartMeterData, by contrast, formats the raw numbers itself. A missing extra
				// gives a null string for setText.
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvOil.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE.equals(action)) {
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvWaterTemperature.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE.equals(action)) {
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvTurnSpeed.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_SPEED_UPDATE.equals(action)) {
				// Speed appears on two pages, so both text views receive the same string in one
				// step.
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvCarSpeed.setText(ret);
				m_tvCarSpeedFirstPage.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE.equals(action)) {
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvCarDirect.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_BATTERY_UPDATE.equals(action)) {
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvBatteryVoltage.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE.equals(action)) {
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvHaveRunDistance.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE.equals(action)) {
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvOilWear.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_GEAR_UPDATE.equals(action)) {
				String ret = intent.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				m_tvGear.setText(ret);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE.equals(action)) {
				m_ivDoorLF.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE.equals(action)) {
				m_ivDoorRF.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE.equals(action)) {
				m_ivDoorLR.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE.equals(action)) {
				m_ivDoorRR.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE.equals(action)) {
				m_ivDoorBACK.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE.equals(action)) {
				m_ivDoorFRONT.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE.equals(action)) {
				m_ivDoorLF.setVisibility(View.INVISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE.equals(action)) {
				m_ivDoorRF.setVisibility(View.INVISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE.equals(action)) {
				m_ivDoorLR.setVisibility(View.INVISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE.equals(action)) {
				m_ivDoorRR.setVisibility(View.INVISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE.equals(action)) {
				m_ivDoorBACK.setVisibility(View.INVISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE.equals(action)) {
				m_ivDoorFRONT.setVisibility(View.INVISIBLE);
			} else if (CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE.equals(action)) {
				updateRadarInfo(EnvCenter.m_carInfo.m_szRadarInfo);
			} else if (BluetoothChatService.ACTION_GATT_DISCONNECTED.equals(action)) {
				clearUi();
			}
		}
	};

	public SmartMeterActivity() {
	}

	/**
	 * Clock tick. It splits the local time into four single digits, for example 09:05 becomes "0",
	 * "9", "0", "5". Then it reposts itself 1000 ms later, so it keeps running until
	 * deInitSmartMeterData removes it.
	 */
	Runnable m_clockRunnable = new Runnable() {

		@Override
		public void run() {
			Time t = new Time();
			t.setToNow();
			int hour = t.hour;
			int minute = t.minute;
			// Integer division and remainder give the tens and units digits. Hour runs from 0 to
			// 23, so hh is 0, 1 or 2, and minute runs from 0 to 59, so mh is 0 to 5.
			int hh = hour / 10;
			int hl = hour % 10;
			int mh = minute / 10;
			int ml = minute % 10;
			m_tvTimeHourH.setText(String.valueOf(hh));
			m_tvTimeHourL.setText(String.valueOf(hl));
			m_tvTimeMinH.setText(String.valueOf(mh));
			m_tvTimeMinL.setText(String.valueOf(ml));

			m_clockHandler.postDelayed(this, 1000);

			m_nEnterSmartMeterCount++;
		}
	};

	/**
	 * Runs every 100 ms, starting 100 ms after init, until deInitSmartMeterData removes it. Its
	 * only work is to count ticks in m_nEnterSmartMeterCount.
	 */
	Runnable m_enterSmartMeterRunnable = new Runnable() {

		@Override
		public void run() {
			m_nEnterSmartMeterCount++;
			m_enterSmartMeterCountHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Auto-hide for the title menu, posted three seconds after OnScrollViewClick shows it. The
	 * visibility check means it changes nothing if the menu is already hidden or gone.
	 */
	Runnable m_hideMenuRunnable = new Runnable() {

		@Override
		public void run() {
			if (m_linearHeadMenu.getVisibility() == View.VISIBLE) {
				m_linearHeadMenu.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Opens the main activity and then runs the usual exit sequence, so this activity finishes 500
	 * ms later behind the overlay.
	 */
	Runnable m_exitRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			// An explicit class target on the application context selects the main activity
			// directly, without intent resolution.
			intent.setClass(getApplicationContext(), DriverAssisterMainActivity.class);
			startActivity(intent);
			finishActivityByChangeDirection();
		}
	};

	/**
	 * Hides the transition overlay that finishActivityByChangeDirection or a leftover exit flag
	 * made visible.
	 */
	Runnable m_moveBlackViewRunnable = new Runnable() {
		@Override
		public void run() {
			m_smartMeterDimensionalScene.setVisibility(View.INVISIBLE);
		}
	};

	Runnable m_playLastRadarDistanceRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Same teardown and exit as the menu's exit button, packaged as a runnable so it can be posted
	 * with a delay.
	 */
	Runnable m_delayExitBackCarRunnable = new Runnable() {
		@Override
		public void run() {
			deInitSmartMeterData();
			finishActivityByChangeDirection();
		}
	};
	
	/**
	 * Posted by finishActivityByChangeDirection, so finish runs 500 ms after the overlay is shown
	 * and portrait is requested, not in the same step.
	 */
	Runnable m_finishRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_meter);

		// FLAG_KEEP_SCREEN_ON keeps the display lit for as long as this window is showing, with no
		// wake lock to manage.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The view lookups must all run before initSmartMeterData, because that method writes to
		// the text views, arrows, doors, radar images and menu buttons found here. A missing id
		// surfaces there as a NullPointerException.
		initSmartMeterMotherPage();

		initSmartMeterHeadMenu();

		initSmartMeterFirstPage();

		initSmartMeterSecondPage();

		initSmartMeterThirdPage();

		initSmartMeterData();
		
		// Reports PAGE_ID_SMART_METER through EnvCenter.m_carInfo.setToMcuAppPage once start-up
		// painting and registration are done.
		setToMcuPageId(CarInfoDefine.PAGE_ID_SMART_METER);
		
		Log.e(TAG, "onCreate");
	}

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

	/**
	 * Teardown also runs here, for endings that bypass the back key and the menu. If one of those
	 * already ran it, the init flag makes this call do nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		deInitSmartMeterData();
	}

	/**
	 * This must list every action that the receiver tests. An action handled in onReceive but
	 * missing here is never delivered. A new filter is built on each call, so nothing is shared
	 * between registrations.
	 */
	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_SAFE_BELT_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_HAND_LOCK_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_SAFE_BELT_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_HAND_LOCK_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_GEAR_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_SPEED_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_BATTERY_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE);
		intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
		return intentFilter;
	}

	/**
	 * 初始化智能仪表母亲界面（放置了N个孩子显示界面）
	 */
	private void initSmartMeterMotherPage() {
		// 获取滚动页面的主容器
		m_scrollSmartMeter = (MyScrollLayout) findViewById(R.id.smart_meter_page_sroll);
		// The header menu and the overlay are found here, not in the page methods, because
		// OnScrollViewClick and finishActivityByChangeDirection use them whichever page is shown.
		m_linearHeadMenu = (LinearLayout) findViewById(R.id.smart_meter_menu);
		m_smartMeterDimensionalScene = (RelativeLayout) findViewById(R.id.smart_meter_dimensional_scene);

		// 获取自定义滚动面板上布局的容器
		LinearLayout linearFastGo = (LinearLayout) findViewById(R.id.smart_meter_fast_go_page);

		// The page count comes from the layout's children. The indicator row must hold at least
		// that many children, all ImageViews and in the same order, or the loop below fails with a
		// null or cast error.
		m_nPageViewCount = m_scrollSmartMeter.getChildCount();

		// The default page must lie between 0 and count − 1. It indexes the indicator array a few
		// lines below with no range check.
		m_nCurSelectPageIndex = EnvCenter.m_carInfo.m_nSmartMeterDefaultPage;

		// 创建自定义页面标识按钮数组
		m_szImageViewsScrollFast = new ImageView[m_nPageViewCount];
		// Each indicator gets its page number as its tag, which onClick reads back. All indicators
		// start enabled, and the current one is then disabled to mark it as selected.
		for (int i = 0; i < m_nPageViewCount; i++) {
			m_szImageViewsScrollFast[i] = (ImageView) linearFastGo.getChildAt(i);
			m_szImageViewsScrollFast[i].setEnabled(true);
			m_szImageViewsScrollFast[i].setOnClickListener(this);
			m_szImageViewsScrollFast[i].setTag(i);
		}

		m_szImageViewsScrollFast[m_nCurSelectPageIndex].setEnabled(false);

		// These calls route page changes and taps from the layout back to OnViewChange and
		// OnScrollViewClick.
		m_scrollSmartMeter.setPageSize(m_szImageViewsScrollFast.length);
		m_scrollSmartMeter.SetOnViewChangeListener(this);
		m_scrollSmartMeter.SetOnScrollViewClickListener(this);

		// If the exit flag is still set from the last exit, the overlay is already up when the
		// screen appears; otherwise it starts hidden.
		if (EnvCenter.m_bExitSmartMeter) {
			m_smartMeterDimensionalScene.setVisibility(View.VISIBLE);
		} else {
			m_smartMeterDimensionalScene.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Moves the selection marker. It ignores indices outside 0 to m_nPageViewCount − 1 and the
	 * page already selected. Otherwise it re-enables the old indicator, disables the new one,
	 * positions the layout and records the index. Example with three pages, on page 0:
	 * setCurPoint(2) enables indicator 0, disables indicator 2 and calls setPosition(2), while
	 * setCurPoint(3) does nothing.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > m_nPageViewCount - 1 || m_nCurSelectPageIndex == index) {
			return;
		}

		m_szImageViewsScrollFast[m_nCurSelectPageIndex].setEnabled(true);
		m_szImageViewsScrollFast[index].setEnabled(false);
		m_scrollSmartMeter.setPosition(index);
		m_nCurSelectPageIndex = index;
	}

	/*
	 * 当前页面改变时的触发函数(非 Javadoc)
	 * @see com.rensanix.driverassister.util.OnViewChangeListener#OnViewChange(int)
	 */
	@Override
	public void OnViewChange(int viewIndex) {
		// Page index 2 sets the global radar-page flag. Every other index clears it, so the flag
		// follows whichever page the layout last reported.
		if (viewIndex == 2) {
			EnvCenter.m_bInSmartMeterRadarPage = true;
		} else {
			EnvCenter.m_bInSmartMeterRadarPage = false;
		}

		// When a click has already selected this page, setCurPoint sees the same index and returns
		// early, so no marker is toggled twice.
		setCurPoint(viewIndex);
		Log.d("OnViewChange", "view = " + viewIndex);
		System.out.println("=======OnViewChange: " + viewIndex);
	}

	/*
	 * 单击上下滚动的界面触发的函数(非 Javadoc)
	 * @see com.rensanix.driverassister.util.OnScrollViewClickListener#OnScrollViewClick()
	 */
	@Override
	public void OnScrollViewClick() {
		Log.d("OnScrollViewClick", "ok");
		// A tap toggles the menu. Showing it schedules the three-second auto-hide. Hiding it by
		// hand cancels that pending hide, so a later show gets a full three seconds instead of
		// being cut short by the old post. A menu in any other state, such as GONE, is left alone.
		if (m_linearHeadMenu.getVisibility() == View.INVISIBLE) {
			m_linearHeadMenu.setVisibility(View.VISIBLE);
			m_hideMenuHandler.postDelayed(m_hideMenuRunnable, 3 * 1000);
		} else if (m_linearHeadMenu.getVisibility() == View.VISIBLE) {
			m_hideMenuHandler.removeCallbacks(m_hideMenuRunnable);
			m_linearHeadMenu.setVisibility(View.INVISIBLE);
		}
	}

	/*
	 * 点击对象序号触发的函数
	 */
	@Override
	public void onClick(View v) {
		// Only indicator views are registered with this listener, so the tag is the Integer set in
		// initSmartMeterMotherPage. setCurPoint updates the markers, then snapToScreen scrolls the
		// layout.
		int pos = (Integer) (v.getTag());
		Log.d("onClick", "pos = " + pos);
		setCurPoint(pos);
		m_scrollSmartMeter.snapToScreen(pos);
	}

	/**
	 * Public entry for jumping to a page by index. An out-of-range id leaves the markers and the
	 * current index unchanged but is still passed to snapToScreen.
	 */
	public void setSmartMeterPage(int id) {
		setCurPoint(id);
		m_scrollSmartMeter.snapToScreen(id);
	}

	/**
	 * 初始化智能仪表第一页
	 */
	private void initSmartMeterFirstPage() {
		// The first page holds only the speed text and the two turn-signal arrows.
		m_tvCarSpeedFirstPage = (TextView) findViewById(R.id.smart_first_text_speed);
		m_ivDirectLightLeftFirstPage = (ImageView) findViewById(R.id.smart_first_direct_left);
		m_ivDirectLightRightFirstPage = (ImageView) findViewById(R.id.smart_first_direct_right);
	}

	/**
	 * 初始化智能仪表第二页
	 */
	private void initSmartMeterSecondPage() {
		// The second page holds the detailed status texts and the four clock digits that
		// m_clockRunnable writes every second.
		m_tvSafebelt = (TextView) findViewById(R.id.smart_meter_sec_text_safebelt);
		m_tvOil = (TextView) findViewById(R.id.smart_meter_sec_text_oil);
		m_tvWaterTemperature = (TextView) findViewById(R.id.smart_meter_sec_text_temperature);
		m_tvTurnSpeed = (TextView) findViewById(R.id.smart_meter_sec_text_turn_speed);
		m_tvHandLock = (TextView) findViewById(R.id.smart_meter_sec_text_hand_lock);
		m_tvCarSpeed = (TextView) findViewById(R.id.smart_meter_sec_text_car_speed);
		m_tvCarDirect = (TextView) findViewById(R.id.smart_meter_sec_text_car_direct);
		m_tvBatteryVoltage = (TextView) findViewById(R.id.smart_meter_sec_text_voltage);
		m_tvTimeHourH = (TextView) findViewById(R.id.smart_meter_sec_text_time_hour_h);
		m_tvTimeHourL = (TextView) findViewById(R.id.smart_meter_sec_text_time_hour_l);
		m_tvTimeMinH = (TextView) findViewById(R.id.smart_meter_sec_text_time_min_h);
		m_tvTimeMinL = (TextView) findViewById(R.id.smart_meter_sec_text_time_min_l);
		m_ivDirectLightLeft = (ImageView) findViewById(R.id.smart_meter_sec_image_direct_left);
		m_ivDirectLightRight = (ImageView) findViewById(R.id.smart_meter_sec_image_direct_right);
		m_tvGear = (TextView) findViewById(R.id.smart_meter_sec_text_gear);
		m_tvHaveRunDistance = (TextView) findViewById(R.id.smart_meter_sec_text_car_distance);
		m_tvOilWear = (TextView) findViewById(R.id.smart_meter_sec_text_oil_wear);
	}

	/**
	 * 初始化智能仪表第三页
	 */
	private void initSmartMeterThirdPage() {
		// The third page holds the distance tips, the six door images and the two radar graphs.
		// Radar ids follow the pattern row_index, so rd_f_2_5 is front row 2, image 5.
		m_tvDistanceTip = (TextView) findViewById(R.id.smart_third_text_distance_tip);
		m_tvBackDistanceTip = (TextView) findViewById(R.id.smart_third_text_back_distance_tip);
		m_ivDoorFRONT = (ImageView) findViewById(R.id.smart_meter_third_image_f_door);
		m_ivDoorBACK = (ImageView) findViewById(R.id.smart_meter_third_image_r_door);
		m_ivDoorRF = (ImageView) findViewById(R.id.smart_meter_third_image_rf_door);
		m_ivDoorRR = (ImageView) findViewById(R.id.smart_meter_third_image_rr_door);
		m_ivDoorLF = (ImageView) findViewById(R.id.smart_meter_third_image_lf_door);
		m_ivDoorLR = (ImageView) findViewById(R.id.smart_meter_third_image_lr_door);

		m_ivF10 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_1_0);
		m_ivF11 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_1_1);
		m_ivF12 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_1_2);
		m_ivF13 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_1_3);
		m_ivF14 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_1_4);
		m_ivF15 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_1_5);
		m_ivF16 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_1_6);
		m_ivF17 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_1_7);

		m_ivF20 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_2_0);
		m_ivF21 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_2_1);
		m_ivF22 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_2_2);
		m_ivF23 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_2_3);
		m_ivF24 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_2_4);
		m_ivF25 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_2_5);
		m_ivF26 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_2_6);
		m_ivF27 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_2_7);

		m_ivF30 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_3_0);
		m_ivF31 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_3_1);
		m_ivF32 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_3_2);
		m_ivF33 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_3_3);
		m_ivF34 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_3_4);
		m_ivF35 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_3_5);
		m_ivF36 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_3_6);
		m_ivF37 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_3_7);

		m_ivF40 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_4_0);
		m_ivF41 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_4_1);
		m_ivF42 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_4_2);
		m_ivF43 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_4_3);
		m_ivF44 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_4_4);
		m_ivF45 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_4_5);
		m_ivF46 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_4_6);
		m_ivF47 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_f_4_7);

		m_ivR10 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_1_0);
		m_ivR11 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_1_1);
		m_ivR12 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_1_2);
		m_ivR13 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_1_3);
		m_ivR14 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_1_4);
		m_ivR15 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_1_5);
		m_ivR16 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_1_6);
		m_ivR17 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_1_7);

		m_ivR20 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_2_0);
		m_ivR21 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_2_1);
		m_ivR22 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_2_2);
		m_ivR23 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_2_3);
		m_ivR24 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_2_4);
		m_ivR25 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_2_5);
		m_ivR26 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_2_6);
		m_ivR27 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_2_7);

		m_ivR30 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_3_0);
		m_ivR31 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_3_1);
		m_ivR32 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_3_2);
		m_ivR33 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_3_3);
		m_ivR34 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_3_4);
		m_ivR35 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_3_5);
		m_ivR36 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_3_6);
		m_ivR37 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_3_7);

		m_ivR40 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_4_0);
		m_ivR41 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_4_1);
		m_ivR42 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_4_2);
		m_ivR43 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_4_3);
		m_ivR44 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_4_4);
		m_ivR45 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_4_5);
		m_ivR46 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_4_6);
		m_ivR47 = (ImageView) findViewById(R.id.smart_meter_third_image_rd_r_4_7);
	}

	private void initSmartMeterHeadMenu() {
		// All three buttons share btnMenuOnClick, which identifies them by comparing the clicked
		// view with these fields.
		m_btMenuExit = (Button) findViewById(R.id.smart_meter_second_btn_exit);
		m_btMenuMute = (Button) findViewById(R.id.smart_meter_second_btn_mute);
		m_btMenuProjection = (Button) findViewById(R.id.smart_meter_second_btn_projection);

		m_btMenuExit.setOnClickListener(btnMenuOnClick);
		m_btMenuMute.setOnClickListener(btnMenuOnClick);
		m_btMenuProjection.setOnClickListener(btnMenuOnClick);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same teardown and exit as the menu's exit button. The method returns false
		// for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			deInitSmartMeterData();
			finishActivityByChangeDirection();
		}
		return false;
	}

	/**
	 * Starts leaving the screen. It sets the global exit flag, which the next start reads to show
	 * the overlay at once; shows the overlay now; requests portrait orientation; and schedules
	 * finish 500 ms later. The back key, the menu exit and m_delayExitBackCarRunnable call
	 * deInitSmartMeterData before this, and onDestroy covers the other paths.
	 */
	public void finishActivityByChangeDirection() {
		EnvCenter.m_bExitSmartMeter = true;
		m_smartMeterDimensionalScene.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_delayExitSmartMeter.postDelayed(m_finishRunnable, 500);
	}
	
	private void setToMcuPageId(byte id) {
		EnvCenter.m_carInfo.setToMcuAppPage(id);
	}

	/**
	 * 智能仪表数据初始化
	 */
	private void initSmartMeterData() {
		// Guarded so that a second call does nothing until deInitSmartMeterData clears the flag.
		if (!m_bSmartMeterDataInit) {
			m_bSmartMeterDataInit = true;
			// Global state on entry: on the meter screen, not yet on its radar page, whatever page
			// the layout will later report.
			EnvCenter.m_bInSmartMeterRadarPage = false;
			EnvCenter.m_bInSmartMeterPage = true;

			// 初始化内存
			mMemoryCache = new LruCache<String, Bitmap>(hardCachedSize) {

				@SuppressLint("NewApi")
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// 这个方法会在每次存入缓存的时候调用
					return bitmap.getByteCount();
				}
			};

			// Fades between 10% and 100% opacity. Each pass takes 500 ms, and REVERSE with
			// INFINITE repeat plays it back and forth, so one full blink lasts 1000 ms and
			// continues until clearAnimation.
			m_directLightLeftAnimation = new AlphaAnimation(0.1f, 1.0f);
			m_directLightLeftAnimation.setDuration(500);
			m_directLightLeftAnimation.setRepeatCount(Animation.INFINITE);
			m_directLightLeftAnimation.setRepeatMode(Animation.REVERSE);

			m_directLightRightAnimation = new AlphaAnimation(0.1f, 1.0f);
			m_directLightRightAnimation.setDuration(500);
			m_directLightRightAnimation.setRepeatCount(Animation.INFINITE);
			m_directLightRightAnimation.setRepeatMode(Animation.REVERSE);

			// 车速
			if (CarInfoDefine.DEFAULT_NORMAL != EnvCenter.m_carInfo.m_nCarSpeed) {
				m_tvCarSpeedFirstPage.setText(String.format("%d", EnvCenter.m_carInfo.m_nCarSpeed));
			}
			// 左转向灯
			if (EnvCenter.m_carInfo.m_eDirectLightLeft == CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_ON) {
				m_ivDirectLightLeftFirstPage.setVisibility(View.VISIBLE);
				m_ivDirectLightLeft.setVisibility(View.VISIBLE);
				m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightRight.setVisibility(View.INVISIBLE);
				m_ivDirectLightRightFirstPage.clearAnimation();
				m_ivDirectLightRight.clearAnimation();
				m_ivDirectLightLeftFirstPage.setAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeft.setAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeftFirstPage.startAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeft.startAnimation(m_directLightLeftAnimation);
			} else {
				m_ivDirectLightLeftFirstPage.clearAnimation();
				m_ivDirectLightLeft.clearAnimation();
				m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeft.setVisibility(View.INVISIBLE);
			}

			// 右转向灯
			if (EnvCenter.m_carInfo.m_eDirectLightRight == CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_ON) {
				m_ivDirectLightRightFirstPage.setVisibility(View.VISIBLE);
				m_ivDirectLightRight.setVisibility(View.VISIBLE);
				m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeft.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeftFirstPage.clearAnimation();
				m_ivDirectLightLeft.clearAnimation();
				m_ivDirectLightRightFirstPage.setAnimation(m_directLightRightAnimation);
				m_ivDirectLightRight.setAnimation(m_directLightRightAnimation);
				m_ivDirectLightRightFirstPage.startAnimation(m_directLightRightAnimation);
				m_ivDirectLightRight.startAnimation(m_directLightRightAnimation);
			} else {
				m_ivDirectLightRightFirstPage.clearAnimation();
				m_ivDirectLightRight.clearAnimation();
				m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightRight.setVisibility(View.INVISIBLE);
			}

			// 安全带状态
			if (CarInfoDefine.E_SAFE_BELT.SAFE_BELT_CLOSE == EnvCenter.m_carInfo.m_eSafeBelt) {
				m_tvSafebelt.setText(R.string.text_safebelt_lock);
			} else if (CarInfoDefine.E_SAFE_BELT.SAFE_BELT_OPEN == EnvCenter.m_carInfo.m_eSafeBelt) {
				m_tvSafebelt.setText(R.string.text_safebelt_unlock);
			}
			// 剩余油量
			if (CarInfoDefine.DEFAULT_NORMAL != EnvCenter.m_carInfo.m_nOilRemain) {
				// Scales the raw reading to litres as raw × m_nOilMaxVolume / 255 in integer math.
				// For example, raw 128 with a 60 L setting gives 7680 / 255 = 30 L, with the
				// fraction dropped.
				m_tvOil.setText(String.format("%dL", EnvCenter.m_carInfo.m_nOilRemain * DriverAssisterSetting.m_nOilMaxVolume / 255));
			}
			// 水温
			if (CarInfoDefine.DEFAULT_WATER_DEGREE != EnvCenter.m_carInfo.m_nWaterTemperature) {
				m_tvWaterTemperature.setText(String.format("%d\u2103", EnvCenter.m_carInfo.m_nWaterTemperature));
			}
			// 转速
			if (CarInfoDefine.DEFAULT_NORMAL != EnvCenter.m_carInfo.m_nTurnSpeed) {
				m_tvTurnSpeed.setText(String.format("%dr", EnvCenter.m_carInfo.m_nTurnSpeed));
			}

			if (CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UP == EnvCenter.m_carInfo.m_eHandLock) {
				m_tvHandLock.setText(R.string.text_handlock_lock);
			} else if (CarInfoDefine.E_HAND_LOCK.HAND_LOCK_DOWN == EnvCenter.m_carInfo.m_eHandLock) {
				m_tvHandLock.setText(R.string.text_handlock_unlock);
			}
			// 车速
			if (CarInfoDefine.DEFAULT_NORMAL != EnvCenter.m_carInfo.m_nCarSpeed) {
				m_tvCarSpeed.setText(String.format("%d", EnvCenter.m_carInfo.m_nCarSpeed));
			}
			// 档位
			if (CarInfoDefine.DEFAULT_NORMAL != EnvCenter.m_carInfo.m_nCarGear) {
				// The stored gear is a code, and getGearString turns it into the display text.
				m_tvGear.setText(String.format("%s", EnvCenter.m_carInfo.getGearString(EnvCenter.m_carInfo.m_nCarGear)));
			}
			// 公里数
			if (CarInfoDefine.DEFAULT_NORMAL != EnvCenter.m_carInfo.m_nMileageHaveRun) {
				// The stored mileage is printed unchanged with a "km" suffix, for example 18888
				// gives "18888km".
				m_tvHaveRunDistance.setText(String.format("%dkm", EnvCenter.m_carInfo.m_nMileageHaveRun));
			}
			// 耗油
			if (CarInfoDefine.DEFAULT_NORMAL != EnvCenter.m_carInfo.m_nOilWear) {
				String s = null;
				// Consumption is stored in hundredths, so 750 prints as 7.5. The suffix is "LH"
				// while the stored speed is 0 and "LK" otherwise.
				if (EnvCenter.m_carInfo.m_nCarSpeed == 0) {
					s = String.format("%.1fLH", EnvCenter.m_carInfo.m_nOilWear / 100.0);
				} else {
					s = String.format("%.1fLK", EnvCenter.m_carInfo.m_nOilWear / 100.0);
				}
				m_tvOilWear.setText(s);
			}
			// 电压
			if (CarInfoDefine.DEFAULT_NORMAL != EnvCenter.m_carInfo.m_nVoltage) {
				// Voltage is stored in thousandths and rounded to one decimal, so 12600 prints as
				// "12.6V".
				m_tvBatteryVoltage.setText(String.format("%.1fV", EnvCenter.m_carInfo.m_nVoltage / 1000.0));
			}
			// 汽车航向
			if (!"--|--".equals(EnvCenter.m_carInfo.m_strCarDirect)) {
				m_tvCarDirect.setText(String.format("%s", EnvCenter.m_carInfo.m_strCarDirect));
			}

			// 门
			// 左前门
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorLF) {
				m_ivDoorLF.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorLF) {
				m_ivDoorLF.setVisibility(View.INVISIBLE);
			}
			// 右前门
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorRF) {
				m_ivDoorRF.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorRF) {
				m_ivDoorRF.setVisibility(View.INVISIBLE);
			}
			// 左后门
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorLR) {
				m_ivDoorLR.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorLR) {
				m_ivDoorLR.setVisibility(View.INVISIBLE);
			}
			// 右后门
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorRR) {
				m_ivDoorRR.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorRR) {
				m_ivDoorRR.setVisibility(View.INVISIBLE);
			}
			// 前舱
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorEngine) {
				m_ivDoorFRONT.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorEngine) {
				m_ivDoorFRONT.setVisibility(View.INVISIBLE);
			}
			// 后舱
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == EnvCenter.m_carInfo.m_eCarDoorBack) {
				m_ivDoorBACK.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == EnvCenter.m_carInfo.m_eCarDoorBack) {
				m_ivDoorBACK.setVisibility(View.INVISIBLE);
			}

			// First radar draw: every last-drawn field is still -1, so all eight rows and both
			// tips are painted from the shared array.
			updateRadarInfo(EnvCenter.m_carInfo.m_szRadarInfo);

			// 报警静音
			if (EnvCenter.m_driverAssiterSetting.isDriverAssisterMute()) {
				m_btMenuMute.setText(R.string.text_home_mute_no);
			} else {
				m_btMenuMute.setText(R.string.text_home_mute);
			}

			// 屏幕投影
			if (EnvCenter.m_driverAssiterSetting.isSmartMeterProjectionMode()) {
				// The stored projection mode is applied before any broadcast arrives, and
				// invalidate makes the layout draw in that mode.
				m_scrollSmartMeter.SetProjection(true);
				m_btMenuProjection.setText(R.string.text_projection_no);
				m_scrollSmartMeter.invalidate();
			} else {
				m_scrollSmartMeter.SetProjection(false);
				m_btMenuProjection.setText(R.string.text_projection);
				m_scrollSmartMeter.invalidate();
			}

			// Registration comes after painting, so every view has its starting value before live
			// updates begin. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app,
			// which includes those sent by sendOneBroadcast.
			registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);

			// Both loops start 100 ms from now and repost themselves until deInitSmartMeterData
			// removes them.
			m_clockHandler.postDelayed(m_clockRunnable, 100); // 延时启动时钟刷新
			m_enterSmartMeterCountHandler.postDelayed(m_enterSmartMeterRunnable, 100);
		}
	}

	/**
	 * Undoes initSmartMeterData once. It clears the global page flags, resets the default page to
	 * 0 so the next entry opens on the first page, drops image references, unregisters the
	 * receiver, stops the blinking and removes the two repeating runnables.
	 */
	private void deInitSmartMeterData() {
		if (m_bSmartMeterDataInit) {
			m_bSmartMeterDataInit = false;
			EnvCenter.m_bInSmartMeterRadarPage = false;
			EnvCenter.m_bInSmartMeterPage = false;
			EnvCenter.m_carInfo.m_nSmartMeterDefaultPage = 0;
			releaseImageViews();

			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException.
				// That case, recognised by its "Receiver not registered" message, is swallowed;
				// any other IllegalArgumentException is rethrown.
				unregisterReceiver(m_uiUpdateReceiver);
			} catch (IllegalArgumentException e) {
				// 未注册时忽略
				if (!e.getMessage().contains("Receiver not registered")) {
					throw e;
				}
			}

			// Every arrow animation is cleared, so no blink keeps running on views whose drawables
			// were just released.
			m_ivDirectLightLeftFirstPage.clearAnimation();
			m_ivDirectLightLeft.clearAnimation();
			m_ivDirectLightRightFirstPage.clearAnimation();
			m_ivDirectLightRight.clearAnimation();

			// Removing these ends the two self-reposting loops. Without it, each tick would
			// schedule the next one after the screen is gone.
			m_clockHandler.removeCallbacks(m_clockRunnable);
			m_enterSmartMeterCountHandler.removeCallbacks(m_enterSmartMeterRunnable);
		}
	}

	/**
	 * Resets every value to the placeholder text and hides the arrows, doors and distance tips. It
	 * then writes 0xff into all six radar bytes of the shared array and redraws. Both distances
	 * become 255, which keeps the tips hidden, and every row value becomes 15. Because 1 << 15
	 * matches none of the eight masks, every bar image is hidden too.
	 */
	private final void clearUi() {
		m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
		m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
		m_tvCarSpeedFirstPage.setText(R.string.text_car_property_value_empty);
		m_ivDirectLightRight.setVisibility(View.INVISIBLE);
		m_ivDirectLightLeft.setVisibility(View.INVISIBLE);
		m_tvSafebelt.setText(R.string.text_car_property_value_empty);
		m_tvOil.setText(R.string.text_car_property_value_empty);
		m_tvWaterTemperature.setText(R.string.text_car_property_value_empty);
		m_tvTurnSpeed.setText(R.string.text_car_property_value_empty);
		m_tvHandLock.setText(R.string.text_car_property_value_empty);
		m_tvCarSpeed.setText(R.string.text_car_property_value_empty);
		m_tvGear.setText(R.string.text_car_property_value_empty);
		m_tvHaveRunDistance.setText(R.string.text_car_property_value_empty);
		m_tvOilWear.setText(R.string.text_car_property_value_empty);
		m_tvBatteryVoltage.setText(R.string.text_car_property_value_empty);
		m_tvCarDirect.setText(R.string.text_car_property_value_empty);
		m_ivDoorLF.setVisibility(View.INVISIBLE);
		m_ivDoorRF.setVisibility(View.INVISIBLE);
		m_ivDoorLR.setVisibility(View.INVISIBLE);
		m_ivDoorRR.setVisibility(View.INVISIBLE);
		m_ivDoorFRONT.setVisibility(View.INVISIBLE);
		m_ivDoorBACK.setVisibility(View.INVISIBLE);
		// The tips are hidden directly because updateRadarInfo touches them only when a distance
		// differs from the last one drawn. If the last distances were already 255, it would leave
		// them as they are.
		m_tvDistanceTip.setVisibility(View.INVISIBLE);
		m_tvBackDistanceTip.setVisibility(View.INVISIBLE);
		// This writes to the shared EnvCenter array, not a local copy, so any other reader of
		// m_szRadarInfo also sees the cleared values.
		EnvCenter.m_carInfo.m_szRadarInfo[0] = (byte) 0xff;
		EnvCenter.m_carInfo.m_szRadarInfo[1] = (byte) 0xff;
		EnvCenter.m_carInfo.m_szRadarInfo[2] = (byte) 0xff;
		EnvCenter.m_carInfo.m_szRadarInfo[3] = (byte) 0xff;
		EnvCenter.m_carInfo.m_szRadarInfo[4] = (byte) 0xff;
		EnvCenter.m_carInfo.m_szRadarInfo[5] = (byte) 0xff;
		updateRadarInfo(EnvCenter.m_carInfo.m_szRadarInfo);
	}

	/**
	 * Unpacks six bytes. Byte 0 is the front distance and byte 1 the rear distance, each 0 to 255
	 * after masking. Bytes 2 to 5 each hold two 4-bit row values, high half first: F4/F3, F2/F1,
	 * R4/R3, R2/R1. Example: data[2] = 0x73 gives f4 = 7 and f3 = 3. The array needs at least six
	 * entries.
	 */
	public void updateRadarInfo(byte[] data) {
		// Masking with 0xff turns the signed byte into 0 to 255, so (byte) 0xff reads as 255, the
		// value that hides the tip, instead of -1.
		int s = data[0] & 0xff; // 前方障碍距离
		int d = data[1] & 0xff;// 后方障碍距离
		int f4 = (data[2] & 0xf0) >> 4;// F4
		int f3 = data[2] & 0xf;// F3
		int f2 = (data[3] & 0xf0) >> 4;// F2
		int f1 = data[3] & 0xf;// F1
		int r4 = (data[4] & 0xf0) >> 4;// R4
		int r3 = data[4] & 0xf;// R3
		int r2 = (data[5] & 0xf0) >> 4;// R2
		int r1 = data[5] & 0xf;// R1
		System.out.println("f1 = " + f1 + " f2 = " + f2 + " f3 = " + f3 + " f4 = " + f4 + " r1 = " + r1 + " r2 = " + r2 + " r3 = " + r3 + " r4 = " + r4
				+ " d = " + d + " s = " + s);
		updateRadarInfo(s, d, f1, f2, f3, f4, r1, r2, r3, r4);
	}

	/**
	 * Redraws only what changed since the last call, using the m_sn fields as the last drawn
	 * values. They start at -1, below any decoded value, so the first call repaints everything. A
	 * row whose value is unchanged is not touched, even if its images were released in between.
	 */
	public void updateRadarInfo(int s, int d, int f1, int f2, int f3, int f4, int r1, int r2, int r3, int r4) {
		int nVisible = View.VISIBLE;
		String str;

		// The two distances are compared as a pair, so a change in either one refreshes both tips.
		if (s != m_snFrontObstacleDistance || d != m_snRearObstacleDistance) {
			m_snFrontObstacleDistance = s;
			m_snRearObstacleDistance = d;

			// 255 hides the front tip. Any other value is shown in centimetres after the head
			// text, for example s = 40 gives the head text followed by " 40 cm".
			if (s != (0xff)) {
				str = getResources().getString(R.string.text_distance_tip_head);
				str += " " + s + " cm";
				m_tvDistanceTip.setText(str);
				m_tvDistanceTip.setVisibility(View.VISIBLE);
			} else {
				m_tvDistanceTip.setVisibility(View.INVISIBLE);
			}

			if (d != (0xff)) {
				str = getResources().getString(R.string.text_distance_tip_rear);
				str += " " + d + " cm";
				m_tvBackDistanceTip.setText(str);
				m_tvBackDistanceTip.setVisibility(View.VISIBLE);
			} else {
				m_tvBackDistanceTip.setVisibility(View.INVISIBLE);
			}

			// The distances also go to analyseRadarDistance, but only while reversing and not on
			// the radar page, and only when one of them changed.
			if (!EnvCenter.m_carInfo.m_bIsInRadarPage && EnvCenter.m_carInfo.m_bIsBackCar) {
				EnvCenter.m_carInfo.analyseRadarDistance(s, d);
			}
		}

		// Each row value selects one image: 1 << value is tested against the masks 0x1 to 0x80,
		// and Java's precedence applies the shift before the &. Example f1 = 3: 1 << 3 = 0x8, so
		// only m_ivF13 is shown and the other seven are hidden. A value from 8 to 15 matches no
		// mask and hides the whole row.
		if (f1 != m_snF1) {
			m_snF1 = f1;
			if ((1 << m_snF1 & 0x1) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			// The bitmap is fetched only for an image about to be shown, so hidden images cost no
			// decode and no cache space.
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_0, m_ivF10);
			}
			m_ivF10.setVisibility(nVisible);

			if ((1 << m_snF1 & 0x2) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_1, m_ivF11);
			}
			m_ivF11.setVisibility(nVisible);

			if ((1 << m_snF1 & 0x4) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_2, m_ivF12);
			}
			m_ivF12.setVisibility(nVisible);

			if ((1 << m_snF1 & 0x8) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_3, m_ivF13);
			}
			m_ivF13.setVisibility(nVisible);

			if ((1 << m_snF1 & 0x10) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_4, m_ivF14);
			}
			m_ivF14.setVisibility(nVisible);

			if ((1 << m_snF1 & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_5, m_ivF15);
			}
			m_ivF15.setVisibility(nVisible);

			if ((1 << m_snF1 & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_6, m_ivF16);
			}
			m_ivF16.setVisibility(nVisible);

			if ((1 << m_snF1 & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_7, m_ivF17);
			}
			m_ivF17.setVisibility(nVisible);
		}

		// Row F2 follows the same rule: the image whose index equals f2 is shown and the rest are
		// hidden.
		if (f2 != m_snF2) {
			m_snF2 = f2;
			if ((1 << m_snF2 & 0x1) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_0, m_ivF20);
			}
			m_ivF20.setVisibility(nVisible);

			if ((1 << m_snF2 & 0x2) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_1, m_ivF21);
			}
			m_ivF21.setVisibility(nVisible);

			if ((1 << m_snF2 & 0x4) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_2, m_ivF22);
			}
			m_ivF22.setVisibility(nVisible);

			if ((1 << m_snF2 & 0x8) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_3, m_ivF23);
			}
			m_ivF23.setVisibility(nVisible);

			if ((1 << m_snF2 & 0x10) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_4, m_ivF24);
			}
			m_ivF24.setVisibility(nVisible);

			if ((1 << m_snF2 & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_5, m_ivF25);
			}
			m_ivF25.setVisibility(nVisible);

			if ((1 << m_snF2 & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_6, m_ivF26);
			}
			m_ivF26.setVisibility(nVisible);

			if ((1 << m_snF2 & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_7, m_ivF27);
			}
			m_ivF27.setVisibility(nVisible);
		}

		// Row F3, from the low half of byte 2, uses the same single-image rule.
		if (f3 != m_snF3) {
			m_snF3 = f3;
			if ((1 << m_snF3 & 0x1) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_0, m_ivF30);
			}
			m_ivF30.setVisibility(nVisible);

			if ((1 << m_snF3 & 0x2) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_1, m_ivF31);
			}
			m_ivF31.setVisibility(nVisible);

			if ((1 << m_snF3 & 0x4) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_2, m_ivF32);
			}
			m_ivF32.setVisibility(nVisible);

			if ((1 << m_snF3 & 0x8) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_3, m_ivF33);
			}
			m_ivF33.setVisibility(nVisible);

			if ((1 << m_snF3 & 0x10) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_4, m_ivF34);
			}
			m_ivF34.setVisibility(nVisible);

			if ((1 << m_snF3 & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_5, m_ivF35);
			}
			m_ivF35.setVisibility(nVisible);

			if ((1 << m_snF3 & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_6, m_ivF36);
			}
			m_ivF36.setVisibility(nVisible);

			if ((1 << m_snF3 & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_7, m_ivF37);
			}
			m_ivF37.setVisibility(nVisible);
		}

		// Row F4, from the high half of byte 2. A value of 15 after clearUi hides all eight
		// images.
		if (f4 != m_snF4) {
			m_snF4 = f4;
			if ((1 << m_snF4 & 0x1) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_0, m_ivF40);
			}
			m_ivF40.setVisibility(nVisible);

			if ((1 << m_snF4 & 0x2) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_1, m_ivF41);
			}
			m_ivF41.setVisibility(nVisible);

			if ((1 << m_snF4 & 0x4) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_2, m_ivF42);
			}
			m_ivF42.setVisibility(nVisible);

			if ((1 << m_snF4 & 0x8) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_3, m_ivF43);
			}
			m_ivF43.setVisibility(nVisible);

			if ((1 << m_snF4 & 0x10) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_4, m_ivF44);
			}
			m_ivF44.setVisibility(nVisible);

			if ((1 << m_snF4 & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_5, m_ivF45);
			}
			m_ivF45.setVisibility(nVisible);

			if ((1 << m_snF4 & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_6, m_ivF46);
			}
			m_ivF46.setVisibility(nVisible);

			if ((1 << m_snF4 & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_7, m_ivF47);
			}
			m_ivF47.setVisibility(nVisible);
		}

		// Rear rows use the same rule. R1 comes from the low half of byte 5, so 0x05 there shows
		// only m_ivR15.
		if (r1 != m_snR1) {
			m_snR1 = r1;
			if ((1 << m_snR1 & 0x1) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_0, m_ivR10);
			}
			m_ivR10.setVisibility(nVisible);

			if ((1 << m_snR1 & 0x2) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_1, m_ivR11);
			}
			m_ivR11.setVisibility(nVisible);

			if ((1 << m_snR1 & 0x4) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_2, m_ivR12);
			}
			m_ivR12.setVisibility(nVisible);

			if ((1 << m_snR1 & 0x8) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_3, m_ivR13);
			}
			m_ivR13.setVisibility(nVisible);

			if ((1 << m_snR1 & 0x10) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_4, m_ivR14);
			}
			m_ivR14.setVisibility(nVisible);

			if ((1 << m_snR1 & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_5, m_ivR15);
			}
			m_ivR15.setVisibility(nVisible);

			if ((1 << m_snR1 & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_6, m_ivR16);
			}
			m_ivR16.setVisibility(nVisible);

			if ((1 << m_snR1 & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_7, m_ivR17);
			}
			m_ivR17.setVisibility(nVisible);
		}

		// Row R2, from the high half of byte 5, repaints only when its value changes.
		if (r2 != m_snR2) {
			m_snR2 = r2;
			if ((1 << m_snR2 & 0x1) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_0, m_ivR20);
			}
			m_ivR20.setVisibility(nVisible);

			if ((1 << m_snR2 & 0x2) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_1, m_ivR21);
			}
			m_ivR21.setVisibility(nVisible);

			if ((1 << m_snR2 & 0x4) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_2, m_ivR22);
			}
			m_ivR22.setVisibility(nVisible);

			if ((1 << m_snR2 & 0x8) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_3, m_ivR23);
			}
			m_ivR23.setVisibility(nVisible);

			if ((1 << m_snR2 & 0x10) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_4, m_ivR24);
			}
			m_ivR24.setVisibility(nVisible);

			if ((1 << m_snR2 & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_5, m_ivR25);
			}
			m_ivR25.setVisibility(nVisible);

			if ((1 << m_snR2 & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_6, m_ivR26);
			}
			m_ivR26.setVisibility(nVisible);

			if ((1 << m_snR2 & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_7, m_ivR27);
			}
			m_ivR27.setVisibility(nVisible);
		}

		// Row R3, from the low half of byte 4.
		if (r3 != m_snR3) {
			m_snR3 = r3;
			if ((1 << m_snR3 & 0x1) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_0, m_ivR30);
			}
			m_ivR30.setVisibility(nVisible);

			if ((1 << m_snR3 & 0x2) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_1, m_ivR31);
			}
			m_ivR31.setVisibility(nVisible);

			if ((1 << m_snR3 & 0x4) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_2, m_ivR32);
			}
			m_ivR32.setVisibility(nVisible);

			if ((1 << m_snR3 & 0x8) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_3, m_ivR33);
			}
			m_ivR33.setVisibility(nVisible);

			if ((1 << m_snR3 & 0x10) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_4, m_ivR34);
			}
			m_ivR34.setVisibility(nVisible);

			if ((1 << m_snR3 & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_5, m_ivR35);
			}
			m_ivR35.setVisibility(nVisible);

			if ((1 << m_snR3 & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_6, m_ivR36);
			}
			m_ivR36.setVisibility(nVisible);

			if ((1 << m_snR3 & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_7, m_ivR37);
			}
			m_ivR37.setVisibility(nVisible);
		}

		// Row R4, from the high half of byte 4, the last row of the rear graph.
		if (r4 != m_snR4) {
			m_snR4 = r4;
			if ((1 << m_snR4 & 0x1) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_0, m_ivR40);
			}
			m_ivR40.setVisibility(nVisible);

			if ((1 << m_snR4 & 0x2) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_1, m_ivR41);
			}
			m_ivR41.setVisibility(nVisible);

			if ((1 << m_snR4 & 0x4) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_2, m_ivR42);
			}
			m_ivR42.setVisibility(nVisible);

			if ((1 << m_snR4 & 0x8) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_3, m_ivR43);
			}
			m_ivR43.setVisibility(nVisible);

			if ((1 << m_snR4 & 0x10) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_4, m_ivR44);
			}
			m_ivR44.setVisibility(nVisible);

			if ((1 << m_snR4 & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_5, m_ivR45);
			}
			m_ivR45.setVisibility(nVisible);

			if ((1 << m_snR4 & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_6, m_ivR46);
			}
			m_ivR46.setVisibility(nVisible);

			if ((1 << m_snR4 & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_7, m_ivR47);
			}
			m_ivR47.setVisibility(nVisible);
		}
	}

	/**
	 * Test driver. Each call broadcasts one of two fake data sets in turn, so the values reach the
	 * screen through the real receiver path. It does nothing when the code mode is release.
	 */
	public void testSmartMeterUiResponse() {
		if (EnvCenter.m_nCodeMode != EnvCenter.CODE_MODE_RELEASE) {
			if (m_nTestDataIndex == 0) {
				m_nTestDataIndex = 1;
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_SAFE_BELT_OPEN_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_HAND_LOCK_OPEN_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_GEAR_UPDATE, "D5");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE, "736L");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE, "988\u2103");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE, "9266r");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_SPEED_UPDATE, "286");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_BATTERY_UPDATE, "9.3V");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE, "\u4e1c\u504f\u535736\u00b0");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE, "988882km");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE, "37.5L");

				// The radar bytes travel as a String extra, while the receiver's radar branch
				// redraws from EnvCenter.m_carInfo.m_szRadarInfo.
				byte[] radarData = { 0x01, 0x08, 0x00, 0x00, 0x00, 0x00 };
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE, new String(radarData));
			} else if (m_nTestDataIndex == 1) {
				m_nTestDataIndex = 0;
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_SAFE_BELT_CLOSE_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_HAND_LOCK_CLOSE_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE, null);
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_GEAR_UPDATE, "D");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE, "5L");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE, "8\u2103");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE, "16r");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_SPEED_UPDATE, "120");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE, "\u4e1c\u504f\u53573\u00b0");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_BATTERY_UPDATE, "9.3V");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE, "18888km");
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE, "10.5L");

				byte[] radarData = { 0x01, 0x08, 0x77, 0x77, 0x33, 0x33 };
				sendOneBroadcast(CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE, new String(radarData));
			}
		}
	}

	/**
	 * Wraps one value in an intent under DATA_NAME_EXTRA_DATA. A null value sends the action
	 * alone, which suits the on/off actions that the receiver handles without reading an extra.
	 */
	public void sendOneBroadcast(String action, String value) {
		Intent intent = new Intent(action);
		if (value != null) {
			intent.putExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA, value);
		}
		sendBroadcast(intent);
	}

	/**
	 * Detaches the drawables from every door, radar and arrow image during teardown. Text views
	 * are left alone.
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

		releaseImageView(m_ivDirectLightLeftFirstPage);
		releaseImageView(m_ivDirectLightRightFirstPage);
		releaseImageView(m_ivDirectLightLeft);
		releaseImageView(m_ivDirectLightRight);
	}

	/**
	 * Clears the drawable's callback first so it holds no link back to the view, then removes both
	 * the foreground image and the background.
	 */
	private void releaseImageView(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			d.setCallback(null);
		}
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}

	/**
	 * Gets the bitmap for a drawable resource from the cache, decoding and storing it on a miss,
	 * so each radar image is decoded once while it stays cached. Keys are the resource id written
	 * in decimal, for example id 42 becomes "42".
	 */
	private void setImageView(int id, ImageView imageView) {
		Bitmap btmRet = getBitmapFromMemoryCache(id);
		if (btmRet == null) {
			btmRet = BitmapFactory.decodeResource(getResources(), id);
			addBitmapToMemoryCache(id, btmRet);
		}
		// A failed decode leaves whatever image the view already had.
		if (btmRet != null) {
			imageView.setImageBitmap(btmRet);
		}
	}

	/**
	 * Stores only when the key is absent, so an existing entry is never replaced. The int overload
	 * below builds the same decimal key, so both overloads share one set of entries.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public void addBitmapToMemoryCache(int id, Bitmap bitmap) {
		String key = String.format("%d", id);
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Returns null on a miss, including when LRU eviction has removed the entry.
	 */
	public Bitmap getBitmapFromMemoryCache(int id) {
		String key = String.format("%d", id);
		return mMemoryCache.get(key);
	}
}
