/*
 * Holds app-wide static state and services. init() runs once per process: it opens the bundled
 * SQLite database, loads the settings object and builds the shared CarInfo. deInit() and
 * goToBackRelease() save the settings and release the audio player. Pages read the database
 * through getDB(), getObdItemData() and getObdItemLike(), which query the DICT_OBD table, so
 * init() must run before them. Toasts are posted to a Handler created with the class, and
 * playAudioFile() keeps one MediaPlayer in a static field, replacing any earlier one and handing
 * off to CarInfo's long-audio playback when a clip finishes.
 */
package com.rensanix.driverassister;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.rensanix.driverassister.util.MyObdItemData;
import com.rensanix.driverassister.util.SQLlightHelper;

import java.io.IOException;
import java.util.ArrayList;

/*
 * 环境中心
 */
public class EnvCenter 
{
	//数据库版本，版本变化时重新拷贝数据库
	public static final int VERSION = 6;
	
	/**
	 * 代码模式定义，“0”表示测试，“1”表示发布
	 * 只有在“测试”模式下showToast才会显示气泡。
	 */
	public static final int CODE_MODE_TEST 		= 0;
	public static final int CODE_MODE_RELEASE 	= 1;
	/**
	 * Read only by showToast(). With the release value, showToast() posts nothing, while
	 * showGreenToast() still posts.
	 */
	public static int m_nCodeMode = CODE_MODE_RELEASE;//代码模式，“0”代表测试模式，“1”代表发布模式
	
	/**
	 * 雷达模式定义
	 */
	public static final int RADAR_MODE_AUTO 	= 0;
	public static final int RADAR_MODE_MANUAL 	= 1;
	public static int m_nOpenRadarAutoEnter = RADAR_MODE_AUTO;//开启雷达后进入的模式（0：自动；1：手动）
	
	/**
	 * Guards init(), so repeated calls do nothing until deInit() clears it.
	 */
	private static boolean m_bInitEnvCenter = false;//环境中心是否已经初始化
	/**
	 * deInit() resets this to false.
	 */
	public static boolean m_bCanReceiveDataFromMcu = false;//是否可以接收Mcu发来的数据
	
	private static final String TAG = EnvCenter.class.getSimpleName();
	/**
	 * Set by init() and used for the database helper, Toasts, resource lookups and MediaPlayer
	 * creation. It is null until init() runs.
	 */
	public static Context m_context = null;
	public static DriverAssisterApplication m_driverAssisterApplication = null;
	
	public static DriverAssisterSetting m_driverAssiterSetting = null;//设置类的实例
	/*
	 * 音频播放管理
	 */
	public static MediaPlayer m_mediaPlayer = null;
	public static boolean m_bExitSmartMeter = false;//是否退出车辆仪表界面
	public static boolean m_bExitRadarPage = false;//是否退出雷达界面
	public static boolean m_bInSmartMeterRadarPage = false;//是否处于车辆仪表的雷达模式
	public static boolean m_bInSmartMeterPage = false;//是否处于车辆仪表的非雷达模式
	public static Drawable m_bmBackGround = null;
		
	public static final int CAR_INFO_ABNORMAL_COLOR = 0xFFFF934B; //车辆信息异常显示的颜色
	public static final int CAR_INFO_NORMAL_COLOR = 0xAAFFFFFF; //车辆信息正常显示的颜色
	/*
	 * sqlite数据库操作
	 */
	public static final String DB_DRIVER_ASSISTER = "da.wav";
	/**
	 * Replaced by initSQLite() and set to null by close(). getObdItemData() and getObdItemLike()
	 * need it open.
	 */
	static SQLiteDatabase m_db = null; 
	
	/*
	 * 车辆信息
	 */
	public static CarInfo m_carInfo = null;
	
	/*
	 * 广播动作
	 */
	public static final String ACTION_CLICK_CONNECT = "com.rensanix.bluetooth.le." + "ACTION_CLICK_CONNECT";
	public static final String ACTION_CLICK_HOME_CAR_ALL_INFO = "com.rensanix.driverassister." + "ACTION_CLICK_HOME_CAR_ALL_INFO";
	public static final String ACTION_CLICK_HOME_REFIT_REGION = "com.rensanix.driverassister." + "ACTION_CLICK_HOME_REFIT_REGION";
	public static final String ACTION_BT_RESPONSE_STATUS = "com.rensanix.driverassister." + "ACTION_BT_RESPONSE_STATUS";
	public static final String ACTION_INIT_HOME_UI = "com.rensanix.driverassister." + "ACTION_INIT_HOME_UI";
	
	public static final String EXTRA_NAME_OBD_CODE = "ACTION_OBD_CODE";
	
	public static final String DEFAULT_DEVICE_NAME = "toure";
    public static final String DEFAULT_DEVICE_ADDR = "00:18:66:36:00:DA";
    public static final String DEFAULT_SERVICE_UUID = "0000FF00-0000-1000-8000-00805F9B34FB";
    public static final String DEFAULT_CHARACTERISTIC_WRITE = "0000ff02-0000-1000-8000-00805F9B34FB";
    public static final String DEFAULT_CHARACTERISTIC_NOTIFY = "0000ff01-0000-1000-8000-00805F9B34FB";
	
	public static final int BT_DISCONNECT 	= 0;
	public static final int BT_CONNECTED 	= 1;
	public static final int BT_DO_NOT_FOUND = 2;
	public static final int BT_SCAN 		= 3;
	public static final int BT_CONNECTING 	= 4;
	/*
	 * 初始化与销毁
	 */
	public static void init( Context context )
	{
		// Only the first call takes effect. A later call keeps the first Context even if it passes
		// a different one.
		if( !m_bInitEnvCenter )
		{
			m_context = context;
			
			m_driverAssisterApplication = DriverAssisterApplication.m_driverAssisterApplication; 
			
			// initSQLite() reads m_context, which is why the context is stored before this call.
			initSQLite();
			
			// The settings are constructed, initialised and then loaded, in that order. deInit()
			// and goToBackRelease() write them back with saveDataToDataRegion().
			m_driverAssiterSetting = new DriverAssisterSetting( m_context );
			m_driverAssiterSetting.init( m_context );
			m_driverAssiterSetting.readDataFromDataRegion();
			
			m_carInfo = new CarInfo();
			m_carInfo.initCarParam(m_context);
			
			// Set last, so the flag turns true only after every step above returned without
			// throwing.
			m_bInitEnvCenter = true;
		}
	}
	
	public static void deInit( )
	{
		if( m_bInitEnvCenter )
		{
			// The flag drops first, so a later init() builds fresh settings and a fresh CarInfo
			// and reopens the database.
			m_bInitEnvCenter = false;
			m_bCanReceiveDataFromMcu = false;
			if( null != m_driverAssiterSetting )
				m_driverAssiterSetting.saveDataToDataRegion();
			
			if( m_mediaPlayer != null )
			{
				m_mediaPlayer.release();
				m_mediaPlayer = null;
			}
			
			// Uses the application reference captured in init().
			EnvCenter.m_driverAssisterApplication.deInitDriverAssisterApplication();		
		}
	}
	
	/**
	 * Does the same save-and-release steps as deInit(), but leaves the init flag, the database and
	 * CarInfo untouched, so no new init() is needed to resume.
	 */
	public static void goToBackRelease( )
	{
		if( null != m_driverAssiterSetting )
			m_driverAssiterSetting.saveDataToDataRegion();
		
		if( m_mediaPlayer != null )
		{
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}
	/*
	 * 打开数据库
	 */
	public static void initSQLite( )
	{
		SQLlightHelper dbManager = new SQLlightHelper( m_context );
		// Any open handle is closed before it is replaced, so calling this again does not leave
		// the old one open.
		if( m_db != null )
			m_db.close();
		m_db = dbManager.openDatabase( DB_DRIVER_ASSISTER, R.raw.da );
		// A stored version that differs from VERSION causes the file to be deleted and reopened
		// from R.raw.da, then stamped with VERSION so the next start skips this branch. For
		// example, a file at version 5 goes through it once, and after that getVersion() returns
		// 6.
		if( m_db.getVersion() != VERSION )
		{
			dbManager.delete(DB_DRIVER_ASSISTER);
			m_db = dbManager.openDatabase( DB_DRIVER_ASSISTER, R.raw.da );
			m_db.setVersion(VERSION);
		}
	}
	/*
	 * 气泡
	 */
	static Handler m_hToast = new Handler();
	/**
	 * Carries the text into the posted runnable. The Toast uses EnvCenter.m_context, so init()
	 * must have run.
	 */
	static class MyRunnableForToast implements Runnable
	{
		public String m_strShowInfo = null;
		public MyRunnableForToast( String in )
		{
			m_strShowInfo = in;
		}
		@Override
		public void run() {
			Toast.makeText( EnvCenter.m_context, m_strShowInfo, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showToast( String in )
	{
		if( m_nCodeMode == CODE_MODE_TEST )
		{
			m_hToast.post( new MyRunnableForToast( in ) );
		}
	}
	
	/**
	 * Posts whatever m_nCodeMode is, unlike showToast().
	 */
	public static void showGreenToast( String in )
	{
		m_hToast.post( new MyRunnableForToast( in ) );
	}
	/*
	 * 获取数据库
	 */
	public static SQLiteDatabase getDB( )
	{
		// Returns null before init() and after close().
		return m_db;
	}
	/*
	 * 关闭数据库
	 */
	public static void close()
	{
		if (m_db != null) {
			m_db.close();
			m_db = null;
		}
	}
	/*
	 * 根据故障码查询故障码信息，未找到时返回null
	 */
	public static MyObdItemData getObdItemData( String strObdCode )
	{
		// Builds an empty record up front and fills it from the first matching row. With no match
		// it becomes null, so callers must check.
		MyObdItemData myObdItemData = new MyObdItemData();
		String strTableName = "DICT_OBD";
		// The code is bound as a query parameter; only the constant table name is concatenated.
		Cursor cur = m_db.rawQuery( "select * from " + strTableName + " where code = ?", new String[] { strObdCode });
        if( cur != null && cur.getCount() > 0 )
        {
        	// If several rows share the code, only the first is read.
        	cur.moveToFirst();
        	myObdItemData.m_id = cur.getInt(cur.getColumnIndex("id"));
        	myObdItemData.m_strCode = cur.getString(cur.getColumnIndex("code"));
        	myObdItemData.m_strChineseName = cur.getString(cur.getColumnIndex("chineseName"));
        	myObdItemData.m_strEnglishName = cur.getString(cur.getColumnIndex("englishName"));
        	myObdItemData.m_strCategory = cur.getString(cur.getColumnIndex("category"));
        	myObdItemData.m_strDiscription = cur.getString(cur.getColumnIndex("discription"));
        	myObdItemData.m_strType = cur.getString(cur.getColumnIndex("type"));
        	myObdItemData.m_strCarName = cur.getString(cur.getColumnIndex("car"));
        	
			System.out.println(	"m_id = " + myObdItemData.m_id + " " +
								"m_strCode = " + myObdItemData.m_strCode + " " +
								"m_strChineseName = " + myObdItemData.m_strChineseName + " " +
								"m_strEnglishName = " + myObdItemData.m_strEnglishName + " " + 
								"m_strCategory = " + myObdItemData.m_strCategory + " " +
								"m_strDiscription = " + myObdItemData.m_strDiscription + " " + 
								"m_strType = " + myObdItemData.m_strType + " " + 
								"m_strCarName = " + myObdItemData.m_strCarName );
        }
        else
        {
        	myObdItemData = null;
        }
        // The cursor is closed on both paths before returning.
        if( cur != null )
        	cur.close();
        return myObdItemData;
	}
	/*
	 * 添加故障码时的自动提示
	 */
	public static ArrayList<String> getObdItemLike( String strObdCodeLike )
	{
		ArrayList<String> listObdCode = new ArrayList<>();
		String strTableName = "DICT_OBD";
		// The limit is 1 when the typed text is exactly 5 characters and 200 otherwise. For
		// example, "P01" gives LIMIT 200 and "P0101" gives LIMIT 1.
		String strLimit = String.format("%d", strObdCodeLike.length() != 5 ? 200 : 1 );
		// The text is wrapped in % on both sides, so it matches anywhere inside a code, and
		// results come back sorted by code.
		Cursor cur = m_db.rawQuery( "select * from " + strTableName + " where code like ? order by code LIMIT " + strLimit, new String[] { "%" + strObdCodeLike + "%" });
		
		if (cur != null) 
        {
			int n = cur.getCount();
			if( n > 0 )
			{
	            cur.moveToFirst();
	            // Reads exactly getCount() rows and advances only while rows remain, so the cursor
	            // never moves past the last one. Each match is logged.
	            while (n > 0) 
	            {
	            	String strCode = cur.getString(cur.getColumnIndex("code"));
	            	listObdCode.add( strCode );
	            	logOut( "like " + strObdCodeLike + " " + strCode );
	                n --;
	                if( n > 0 )
	                	cur.moveToNext();
	            }
			}
			cur.close();
		}
		// Returns an empty list, not null, when nothing matches or the cursor is null.
		return listObdCode;
	}
	/*
	 * 输出信息
	 */
	public static void logOut( String in )
	{
		System.out.println(in);
	}
	/*
	 * 按名称从指定Context（为空时用m_context）的资源中读取字符串，找不到时返回null
	 */
	public static String getSkinStringByName( String name, String defType, Context context )
	{
		String strRet = null;
		if( context == null )
			context = m_context;
		// getIdentifier returns 0 when the context's package has no resource of that name and
		// type, and that case maps to null.
		int id = context.getResources().getIdentifier(name, defType, context.getPackageName() );  
		if( id != 0 )
			strRet = context.getResources().getString(id);
		else
			strRet = null;
		return strRet;
	}
	/*
	 * 音频播放文件
	 */
	public static void playAudioFile( int nRawId, int nLongAudioType ) throws IOException {
		
		// Nothing plays when the user settings reject this clip.
		if( m_driverAssiterSetting.isCanPlayByUserSetting(nRawId, nLongAudioType) )
		{
			// A clip whose long-audio type differs from the one CarInfo holds clears CarInfo's
			// long audio before playing.
			if( nLongAudioType != m_carInfo.m_nLongAudioType )
				m_carInfo.clearLongAudio();
			
			try {
				// Only one player exists at a time. A clip still playing is stopped by releasing
				// its player before the new one is created.
				if( m_mediaPlayer != null )
				{
					m_mediaPlayer.release();
					m_mediaPlayer = null;
				}
				// MediaPlayer.create returns null when the resource cannot be prepared, which is
				// why each later step checks for null.
				m_mediaPlayer = MediaPlayer.create(m_context, nRawId);
				
				if (m_mediaPlayer != null) {
					m_mediaPlayer.start();
				}
				
				if (m_mediaPlayer != null) {
					// The error handler resets the player and returns false; with false,
					// MediaPlayer then calls the completion listener too.
					m_mediaPlayer.setOnErrorListener( new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							Log.e(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
							mp.reset();
							return false;
						}
					});
				}
				
				if (m_mediaPlayer != null) {
					Log.i(TAG, "playAudioFile end id m_mediaPlayer != null");
					m_mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// The shared field is cleared before release, so goToBackRelease(),
							// deInit() and the next playAudioFile() do not touch this released
							// player. Then CarInfo continues its long audio.
							m_mediaPlayer = null;
							mp.release();
							Log.i(TAG, "playAudioFile end ");
							m_carInfo.playLongAudio();
						}
					});
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
}
