/*
 * Keeps one RFCOMM link to the box. connect() reports the connecting state and starts a thread
 * that opens the socket, publishes it, then reads until the stream ends, handing each chunk to
 * EnvCenter.m_carInfo on the main thread. Every state change goes through setState, which stores
 * m_nState, tells the handler given at construction and broadcasts the status text. Changes found
 * on the link thread are posted to the main looper first. write() and stop() share m_socket and
 * m_outStream with the link thread under this object's lock.
 */
package com.rensanix.driverassister.btthree;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rensanix.driverassister.EnvCenter;
import com.rensanix.driverassister.ThreeBtCtrl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 经典蓝牙(SPP)客户端：连接图雷BOX，下发数据，并在单独的线程里读取BOX上报的数据交给CarInfo。
 * 状态每次变化都以ACTION_BT_RESPONSE_STATUS广播出去，连接失败或断开时另发ACTION_GATT_DISCONNECTED。
 */
public class BluetoothChatService
{
	private static final String TAG = BluetoothChatService.class.getSimpleName();
	/**
	 * The well-known Serial Port Profile service UUID, used for both secure and insecure sockets.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	public static final int STATE_NONE = 0;       // 未连接
	public static final int STATE_CONNECTING = 2; // 连接中
	public static final int STATE_CONNECTED = 3;  // 已连接
	
	public static final String ACTION_BT_RESPONSE_STATUS = "com.rensanix.driverassister.ACTION_BT_RESPONSE_STATUS";
	public static final String ACTION_GATT_DISCONNECTED = "com.rensanix.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String EXTRA_DATA = "CarInfoDefine.DATA_NAME_EXTRA_DATA";
	
	private final Context m_context;
	private final Handler m_handler;
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read by getState and write from other threads while setState writes it, so it must be
	 * volatile.
	 */
	private volatile int m_nState = STATE_NONE;
	private BluetoothSocket m_socket = null;
	private OutputStream m_outStream = null;
	private Thread m_thread = null;
	
	public BluetoothChatService(Context context, Handler handler)
	{
		m_context = context;
		m_handler = handler;
	}
	
	public int getState()
	{
		return m_nState;
	}
	
	private void setState(int state, String strStatus, boolean bLost)
	{
		m_nState = state;
		// arg1 carries the new state; arg2 is unused at -1.
		m_handler.obtainMessage(ThreeBtCtrl.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		Intent intent = new Intent(ACTION_BT_RESPONSE_STATUS);
		intent.putExtra(EXTRA_DATA, strStatus);
		m_context.sendBroadcast(intent);
		// bLost is true on a failed connect, on the end of a link and on stop() of a link that was
		// up.
		if (bLost)
			m_context.sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
	}
	
	/**
	 * 连接设备，连接和读取都在同一个线程里进行
	 */
	public synchronized void connect(final BluetoothDevice device, final boolean secure)
	{
		// Tears down any earlier link first; stop() reports STATE_NONE only if the state was not
		// already NONE, so a first connect broadcasts just the connecting status.
		stop();
		setState(STATE_CONNECTING, "正在连接图雷", false);
		m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runLink(device, secure);
			}
		}, "BluetoothChatService");
		m_thread.start();
	}
	
	private void runLink(BluetoothDevice device, boolean secure)
	{
		BluetoothSocket socket;
		InputStream in;
		try {
			socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
					: device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			// Blocks until the link is made or fails; the socket is published to write() and
			// stop() only after this succeeds.
			socket.connect();
			in = socket.getInputStream();
			synchronized (this) {
				m_socket = socket;
				m_outStream = socket.getOutputStream();
			}
		} catch (IOException | SecurityException e) {
			Log.e(TAG, "connect failed", e);
			// Posted so listeners get the failure on the main thread, after the connecting state
			// set by connect().
			postState(STATE_NONE, "连接失败", true);
			return;
		}
		// write() keeps dropping data until this posted change has run on the main thread and set
		// STATE_CONNECTED.
		postState(STATE_CONNECTED, "开始服务", false);
		
		byte[] buffer = new byte[1024];
		while (true) {
			int len;
			try {
				// A read error counts as end of stream; closing the socket from stop() makes a
				// blocked read fail this way, which is how the loop ends.
				len = in.read(buffer);
			} catch (IOException e) {
				len = -1;
			}
			if (len < 0)
				break;
			// Empty reads, and data arriving while EnvCenter does not accept it, are dropped, not
			// queued.
			if (len > 0 && EnvCenter.m_bCanReceiveDataFromMcu && EnvCenter.m_carInfo != null) {
				// The chunk is copied because buffer is reused by the next read before the posted
				// runnable runs.
				final byte[] data = new byte[len];
				System.arraycopy(buffer, 0, data, 0, len);
				m_mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again because m_carInfo can be cleared between posting and
						// running.
						if (EnvCenter.m_carInfo != null)
							EnvCenter.m_carInfo.onReceiveData(data, data.length);
					}
				});
			}
		}
		synchronized (this) {
			// stop() already reported the end of a link it closed itself
			if (m_socket != socket)
				return;
			closeSocket();
		}
		postState(STATE_NONE, "连接断开", true);
	}
	
	private void postState(final int state, final String strStatus, final boolean bLost)
	{
		m_mainHandler.post(new Runnable() {
			@Override
			public void run() {
				setState(state, strStatus, bLost);
			}
		});
	}
	
	private void closeSocket()
	{
		try {
			if (m_socket != null)
				m_socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
		m_socket = null;
		m_outStream = null;
	}
	
	/**
	 * 断开连接
	 */
	public synchronized void stop()
	{
		// Only a link that was connecting or connected is reported as ended, so stopping an idle
		// service broadcasts nothing.
		boolean bWasUp = m_nState != STATE_NONE;
		closeSocket();
		if (m_thread != null) {
			// Interrupting alone does not wake a blocked read; the socket closed above does that.
			m_thread.interrupt();
			m_thread = null;
		}
		if (bWasUp)
			setState(STATE_NONE, "未连接", true);
	}
	
	/**
	 * 下发数据
	 */
	public void write(byte[] out)
	{
		OutputStream os;
		synchronized (this) {
			if (m_nState != STATE_CONNECTED)
				return;
			// The stream is taken under the lock and written outside it, so a slow write does not
			// hold up stop() or connect().
			os = m_outStream;
		}
		try {
			if (os != null) {
				os.write(out);
				os.flush();
			}
		} catch (IOException e) {
			// A failed write is only logged; any change to the link state is left to the read
			// loop.
			Log.e(TAG, "write failed", e);
		}
	}
}
