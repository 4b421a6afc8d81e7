/*
 * Manages the Bluetooth link to a device whose name equals EnvCenter.DEFAULT_DEVICE_NAME.
 * initThreeBt registers one receiver for four actions, then either switches the adapter on or
 * looks through bonded devices, connecting to a match or starting discovery. After that the
 * receiver drives the flow: found devices go to connectTlDevice, a finished scan without a match
 * reports not found, a connect-click broadcast runs clickConnect, and status broadcasts update
 * m_nConnectStatus and start a repeating app-init command. setToMcu frames payloads, and
 * sendMessage writes them only while the chat service is connected. deInitThreeBt undoes
 * registration, discovery, the repeat and the service.
 */
package com.rensanix.driverassister;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rensanix.driverassister.btthree.BluetoothChatService;

import java.util.Set;

public class ThreeBtCtrl {
	private final static String TAG = ThreeBtCtrl.class.getSimpleName();
	
	public  Context m_context = null;
    /**
     * Set by connectTlDevice on a name match and cleared when a status broadcast finds the service
     * in STATE_NONE. clickConnect and the discovery-finished branch both read it to decide whether
     * to search or report not found.
     */
    private boolean m_bHaveTlDevice = false;
    /**
     * Set only when a status broadcast carries the exact text compared in the receiver; cleared on
     * STATE_NONE.
     */
    public  boolean m_bConnected = false;
    /**
     * Set in initThreeBt when a bonded device matches; this class never clears it.
     */
    public  boolean m_bConnectDeviceHavePaired = false;
    //蓝牙功能所用变量
    // 本地蓝牙适配器
    private BluetoothAdapter mBluetoothAdapter = null;
    // 蓝牙服务类
    public BluetoothChatService mChatService = null; 
    // 蓝牙连接状态,0.未连接,1.已连接,2.未找到设备,4.连接中
    public int m_nConnectStatus = EnvCenter.BT_DISCONNECT; 
    
    private static final boolean D = true;
    // 消息类型
    /**
     * 状态改变消息类型
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * 读取消息类型
     */
    public static final int MESSAGE_READ = 2;
    /**
     * 写消息类型
     */
    public static final int MESSAGE_WRITE = 3;
    /**
     * 连接设备类型
     */
    public static final int MESSAGE_DEVICE_NAME = 4;
    /**
     * 弹出消息类型
     */
    public static final int MESSAGE_TOAST = 5;
    
    // 屏幕上应该显示的主要名称
    public static final String DEVICE_NAME = "device_name";
    // 包含在不能够弹出的消息
    public static final String TOAST = "toast";
    
    // Intent 请求码
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
	

    /**
     * 构造函数
     * 将Context引用传递过来，主要是用来在BroadCastReceiver中发信息的时候用
     */
    public ThreeBtCtrl(Context context){
    	super();
    	m_context = context;
    }

    /**
     * 初始化蓝牙：注册广播接收器，打开蓝牙，
     * 在已配对设备中查找图雷，没有已配对设备时开始搜索
     */
    @SuppressLint("NewApi")
	public void initThreeBt()
	{
        //注册扫描找到设备时的动作接收器
    	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    	// The receiver is registered on the application context, so deInitThreeBt unregisters it
    	// there too. RECEIVER_NOT_EXPORTED limits delivery to this app's broadcasts. The same
    	// receiver is registered under four filters, and one unregisterReceiver call removes all
    	// of them.
    	DriverAssisterApplication.getInstance().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    	// 注册扫描结束时的接收器
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        DriverAssisterApplication.getInstance().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        
        filter = new IntentFilter(EnvCenter.ACTION_CLICK_CONNECT);
        DriverAssisterApplication.getInstance().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        
        filter = new IntentFilter(EnvCenter.ACTION_BT_RESPONSE_STATUS);
        DriverAssisterApplication.getInstance().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // 获得默认的蓝牙适配器
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	// 如果适配器为空，说明设备不支持
    	if (mBluetoothAdapter == null) {
        	// Without an adapter, no service is created and no connection is tried, but the
        	// receivers stay registered.
        	EnvCenter.showGreenToast("蓝牙不支持");
        }
    	else {
    		// If the adapter is off, this call only switches it on; the bonded-device search does
    		// not run until a later connect click.
    		if (!mBluetoothAdapter.isEnabled()) {
    			//在蓝牙没有打开的情况下就直接打开
    			mBluetoothAdapter.enable();
			}else {
				// 如果蓝牙服务没有开启
	            if (mChatService == null) setupChat();

	        	// An active scan slows connection attempts, so it is stopped before connecting.
	        	mBluetoothAdapter.cancelDiscovery();
	        	Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	            Log.d("unpairDevice","unpairDevice init");
	        	// If there are paired devices
	        	if (pairedDevices.size() > 0) {
	        		Log.d("unpairDevice","unpairDevice pairedDevices.size() > 0");
	        		for (BluetoothDevice device : pairedDevices) {
	        			Log.d("BluetoothChatService","unpairDevice for connect to: name = "+device.getName()+" addr = "+device.getAddress());
	        			// Only the first bonded device whose name matches exactly is used; devices
	        			// with a null name are skipped.
	        			if (device.getName()!=null && device.getName().equals(EnvCenter.DEFAULT_DEVICE_NAME)){
	        				m_bConnectDeviceHavePaired = true;
	        				Log.d("unpairDevice","unpairDevice connectTlDevice");
	        				connectTlDevice(device);
	        				Log.d("BluetoothChatService","unpairDevice initThreeBt connect to: name = "+device.getName()+" addr = "+device.getAddress());
	        				Log.d("BluetoothChatService","initThreeBt connect to: name = "+device.getName()+" addr = "+device.getAddress());
	        				break;
	        			}
	            	}
	        	}
	        	else{
	        		// 没有已配对设备，开始搜索新设备
	        		Log.d("unpairDevice","unpairDevice doDiscovery");
	        		// Discovery starts only when nothing is bonded at all. If bonded devices exist
	        		// but none matches, this call neither connects nor searches.
	        		doDiscovery();
	        	}
	        }
    	}
	}
    
    public void deInitThreeBt() 
    {
    	// Unregistering a receiver that is not registered throws IllegalArgumentException. That
    	// case is swallowed so teardown can run twice or before init; any other message is
    	// rethrown.
    	try {
    		DriverAssisterApplication.getInstance().unregisterReceiver(mReceiver);
    	} catch (IllegalArgumentException e) {
    		if (e.getMessage().contains("Receiver not registered")) {
    			// Exception: Receiver not registered
    		} else {
    			throw e;
    		}
    	}
    	
    	if (mBluetoothAdapter != null) {
    		mBluetoothAdapter.cancelDiscovery();
    	}
    	
    	// Cancels the pending app-init repeat so it cannot fire after teardown.
    	m_appInitOkHandler.removeCallbacks(m_appInitOkRunnable);
    	if (mChatService != null) {
            mChatService.stop();
        }
    }

    /**
     * 蓝牙服务类的定义和注册
     */
    private void setupChat() 
    {
        // Messages posted to mHandler are ignored, so this class follows the link state through
        // ACTION_BT_RESPONSE_STATUS broadcasts instead.
        Log.d(TAG, "setupChat()");
        // 初始化BluetoothChatService用来和蓝牙设备之间通信
        mChatService = new BluetoothChatService(EnvCenter.m_context, mHandler);
    }

    /**
     * 连接图雷设备
     * @param device 蓝牙设备
     */
	public void connectTlDevice(BluetoothDevice device){
    	// 得到蓝牙连接设备的地址并连接
    	String strDeviceName = device.getName();
    	// Devices with another name or a null name are silently ignored, which is why the receiver
    	// can pass every found device here.
    	String strDeviceAddr = device.getAddress(); 
    	
    	//准备连接蓝牙设备toure
    	if (strDeviceName != null && strDeviceName.equals(EnvCenter.DEFAULT_DEVICE_NAME)){
    		// The flag is set before the address check, so a match without an address still counts
    		// as found and stops the scan-finished branch from reporting not found.
    		Log.i(TAG,"m_bHaveTlDevice = true " + strDeviceName);
    		//更新图雷BOX是否准备好
    		m_bHaveTlDevice = true;
    		if (strDeviceAddr != null) {
    			// 尝试连接到一个设备
    			if(mBluetoothAdapter!=null) mBluetoothAdapter.cancelDiscovery();
    			// Always requests a secure connection; connectDevice returns early if there is no
    			// adapter.
    			connectDevice(strDeviceAddr, true);
			}else {
        		//给出提示
    			sendOneBroadcast(EnvCenter.ACTION_BT_RESPONSE_STATUS,"设备地址无效");
		    }
    	}
    }
    
    /**
     * 连接按键响应函数
     */
    @SuppressLint("NewApi")
	private void clickConnect()
    {
    	// Chooses by m_nConnectStatus. Disconnected or not-found first tries a bonded match and
    	// then discovery. Connected re-sends the connect command to the MCU. Connecting does
    	// nothing.
    	System.out.println(" m_bHaveTlDevice " + m_bHaveTlDevice);
    	// 如果获得的蓝牙适配器返回空,说明蓝牙不支持
        if (mBluetoothAdapter == null) {
            EnvCenter.showGreenToast("蓝牙不支持");
        } else {
        	if (!mBluetoothAdapter.isEnabled()) {
    			mBluetoothAdapter.enable();
        	}
        	// enable() is asynchronous, so this check can still be false on the same click; in
        	// that case nothing more happens until the next connect click.
        	if (mBluetoothAdapter.isEnabled()) {
	        	// 如果蓝牙服务没有开启,创建蓝牙服务开启它
	            if (mChatService == null) setupChat();
	            
	            if (m_nConnectStatus==EnvCenter.BT_DISCONNECT || m_nConnectStatus==EnvCenter.BT_DO_NOT_FOUND){
	            	//搜索之前先看下已配对的设备中有没有图雷
	            		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	            		
	            		// If there are paired devices
	            		if (pairedDevices.size() > 0) {
	            			
	            			for (BluetoothDevice device : pairedDevices) {
	            				if (device.getName()!=null && device.getName().equals(EnvCenter.DEFAULT_DEVICE_NAME)){
	            					connectTlDevice(device);
	            					Log.d("BluetoothChatService","clickConnect connect to: name = "+device.getName()+" addr = "+device.getAddress());
	            					break;
	            				}
	                    	}
	            		}
	            		// A match flagged earlier and not yet cleared by STATE_NONE also skips the
	            		// scan. startDiscovery is not called again while a scan is running.
	            		if (!m_bHaveTlDevice) {
	            			// 已配对设备中没有图雷，开始搜索新设备
	        				if(!mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.startDiscovery();
	            		}    
	            	  
	            }else if(m_nConnectStatus==EnvCenter.BT_CONNECTED){
	            	/**
	            	* 已连接时下发连接指令
	            	*/
	            	EnvCenter.m_carInfo.setToMcuConnectEcu((byte) 1);
	            }
        	}
        }
    }

    /**
     * 建立连接将执行此函数
     * 
     * @param strDeviceAddr
     *            蓝牙连接设备的地址
     * @param secure
     *            决定尝试连接安全或非安全
     */
    private void connectDevice( String strDeviceAddr, boolean secure) { 
        // Get the BluetoothDevice object
        if (mBluetoothAdapter == null) return;
        // getRemoteDevice throws IllegalArgumentException on a malformed address; here the address
        // always comes from a BluetoothDevice.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(strDeviceAddr);
        // Attempt to connect to the device
        mChatService.connect(device, secure);
    }
    
    /**
     * 断开蓝牙
     */
    public void disConnectDevice( ) 
    {
  
    	//关闭搜索
    	if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery(); 
        // 停止蓝牙服务
        if (mChatService != null) mChatService.stop();
    }

    /**
     * 发送消息到另一台设备
     * 
     * @param message
     *            要发送的消息
     */
    private void sendMessage(String message)
    {
        // 蓝牙服务类已连接(状态3)并且有一些要发送的东西
        if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED
        		&& message.length() > 0)
        {
        	
            // 得到消息字节并且通知蓝牙服务类传递
            byte[] send = message.getBytes();
            // The text is encoded with the platform default charset. Outside STATE_CONNECTED, and
            // for empty text, nothing is written and no error is reported.
            mChatService.write(send);
        }
    }
    
    /**
     * 发送消息到另一台设备
     * 
     * @param send
     *            要发送的字节型消息
     */
    public void sendMessage(byte[] send)
    {
        // 蓝牙服务类已连接(状态3)并且有一些要发送的东西
        if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED
        		&& send.length > 0)
        {
            // setToMcu sends through here; frames sent while not connected are dropped, not
            // queued.
            mChatService.write(send);
        }
    }
    
    /**
     * 下发数据到图雷BOX
     * 此函数主要是封装SOF,LEN,LUN和校验和
     * @param p   要发送的数据
     * @param len 要发送的数据长度
     */
    public void setToMcu(byte[] p,int len)
    {
		// A frame is five bytes plus the payload: two start bytes, a length, a type byte, the
		// payload, and a one-byte checksum. len must not exceed p.length or arraycopy throws. The
		// length byte counts the type byte plus the payload, so it fits in one byte only while len
		// is at most 254.
		byte[] szMsg = new byte[5+len];
		//1.到达BOX的sof为0xFF55
		szMsg[0] = (byte)0xFF;
		szMsg[1] = (byte)0x55;
		
		//2.长度
		szMsg[2] = (byte)(1+len);
		//3.lun 代表是图雷内部的数据
		szMsg[3] = (byte)0x03;
		
		//4. 将数据复制到数据域
		System.arraycopy(p, 0, szMsg, 4, len);
		
		//5.数据的校验和,不需带SOF
		int s = 0;
		// The sum runs from the length byte through the last payload byte, skipping the start
		// bytes, with each byte read unsigned, and keeps only the low eight bits. Example: len 1
		// with payload 0x10 gives 0x02 + 0x03 + 0x10 = 0x15, so the frame is FF 55 02 03 10 15.
		for (int i = 2; i < (len + 4); i++) s += szMsg[i] & 0xff;
		szMsg[4+len] = (byte)(s & 0x00ff);
    	
		sendMessage(szMsg);
    }
    
    
    /**
     * 开始搜索便携式蓝牙设备
     */
    public void doDiscovery()
    {
    	// A running scan is cancelled first so startDiscovery begins a fresh one, and a searching
    	// status is broadcast before it starts.
    	if (mBluetoothAdapter != null) {
	        Log.d(TAG, "doDiscovery()");
	        
	        // 如果当前正在搜索设备，则能够取消搜索
	        if (mBluetoothAdapter.isDiscovering()) {
	        	mBluetoothAdapter.cancelDiscovery();
	        }
	        
	        sendOneBroadcast(EnvCenter.ACTION_BT_RESPONSE_STATUS,"搜索图雷");
	        // 请求从蓝牙适配器返回设备 
	        mBluetoothAdapter.startDiscovery();
    	}
    }
    
	// 处理消息队列的蓝牙服务对象，消息在此不做处理
    private final Handler mHandler = new Handler() {
        // The no-argument Handler constructor binds to the looper of the thread that creates this
        // object.
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    /**
     * 广播接收器
     * 
     * 主要用来接收蓝牙搜索结果、连接请求和蓝牙连接状态
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 当发现设备的时候
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            	// 从Intent中获取蓝牙设备的对象
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Every found device is passed on; connectTlDevice filters by name, and an exact
                // match cancels discovery and connects.
                Log.d("BluetoothChatService","unpairDevice find device: name = "+device.getName()+" addr = "+device.getAddress());
            	connectTlDevice(device);
            	//搜索结束后，
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	// Not found is reported only if no match was flagged during init, a click or the
            	// scan.
            	if (!m_bHaveTlDevice) {
            		m_nConnectStatus = EnvCenter.BT_DO_NOT_FOUND;
            		sendOneBroadcast(EnvCenter.ACTION_BT_RESPONSE_STATUS,"未找到图雷");
				}
            } else if (EnvCenter.ACTION_CLICK_CONNECT.equals(action)) {
            	//当收到和蓝牙相关的广播后，管理好相关设备的链接
            	System.out.println("(EnvCenter.ACTION_CLICK_CONNECT.equals(action)) = ");
            	clickConnect();
            } else if (EnvCenter.ACTION_BT_RESPONSE_STATUS.equals(action)
            		&& mChatService != null) {
            	//图雷Box相关处理初始化,有效地防止蓝牙数据过来较快,初始化数据还没有做好的情况
            	int s = mChatService.getState();
            	
            	// On connect, data from the MCU is accepted and the app-init-done command starts
            	// repeating after 1 s. A status broadcast received in state 3 restarts that one
            	// repeat instead of adding another.
            	if(BluetoothChatService.STATE_CONNECTED == s) {
            		// 已连接
            		EnvCenter.m_bCanReceiveDataFromMcu = true;
            		m_appInitOkHandler.removeCallbacks(m_appInitOkRunnable);
            		m_appInitOkHandler.postDelayed(m_appInitOkRunnable, 1000);
            	}else if(s == BluetoothChatService.STATE_NONE) {
            		// 未连接
                	m_nConnectStatus = EnvCenter.BT_DISCONNECT;
                	// STATE_NONE resets the link flags and restores the car data defaults, so the
                	// next connect click takes the disconnected path and searches again.
                	m_bConnected = false;
                	m_bHaveTlDevice = false;
                	EnvCenter.m_carInfo.setDefaultValue();
    			}else if(BluetoothChatService.STATE_CONNECTING == s) {
    				// 连接中
    				m_nConnectStatus = EnvCenter.BT_CONNECTING;
				}
            	
            	//一键启动
            	String strData = intent
    					.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
            	// Comparing from the constant side tolerates a missing extra. This check runs
            	// after the state branch, so this text sets the connected status even when the
            	// service was not in STATE_CONNECTED for this broadcast.
            	if ("开始服务".equals(strData)) {
            		m_bConnected = true;
            		m_nConnectStatus = EnvCenter.BT_CONNECTED;
            	}
			}
        }
    };
    
    /**
     * 应用层初始化
     * MCU未初始化完成时，每隔1s下发一次应用初始化完成指令
     */
		 Handler m_appInitOkHandler = new Handler();
	     /**
	      * Re-posts itself every 1000 ms until m_eMcuInit reaches MCU_INIT_DONE; the run after
	      * that sends nothing and ends the chain. deInitThreeBt and each connected status
	      * broadcast cancel any pending run.
	      */
	     Runnable m_appInitOkRunnable = new Runnable() {
		 public void run() {
			 if (EnvCenter.m_carInfo.m_eMcuInit != CarInfoDefine.E_MCU_INIT.MCU_INIT_DONE) {
				 EnvCenter.m_carInfo.setToMcuAppInitOk();
				 
			 	 m_appInitOkHandler.postDelayed(m_appInitOkRunnable, 1000);
			}
		 }
	     };
    
    /**
	 * 发送广播
	 */
	public void sendOneBroadcast(String action,String value) {
		Intent intent = new Intent(action);
		if(value!=null) intent.putExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA,value);
		// A null value sends the action with no extra. Because this is a plain broadcast, status
		// broadcasts from doDiscovery and connectTlDevice also reach this class's own receiver,
		// which then re-reads the service state.
		EnvCenter.m_context.sendBroadcast(intent);
	}
}
