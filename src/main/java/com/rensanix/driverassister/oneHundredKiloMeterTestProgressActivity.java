/*
 * Times a speed run by listening for three broadcasts: test failure, speed reports and a Bluetooth
 * disconnect. The first numeric speed of at least 1 starts a timer that ticks every 100 ms. Each
 * tick posts a message to the handler on the main thread, which raises the tick count, turns the
 * minute, second and hour dials on from their last angles and redraws the elapsed time. testOver
 * runs from the cancel button, the Back key or a failure broadcast; it resets the count and dials,
 * stops listening, broadcasts the failure action and closes the screen. The receiver, the handler
 * and testOver share the timer fields, the tick count and the timing flag.
 */
package com.rensanix.driverassister;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import com.rensanix.driverassister.btthree.BluetoothChatService;

@SuppressLint("HandlerLeak")
public class oneHundredKiloMeterTestProgressActivity extends MyCommonActivity {
	private Button m_btBack, m_btCancleTest;
	private ImageView m_ivMinProgress, m_ivSecProgress, m_ivHourProgress,
			m_ivHourProgressHand, m_ivSecProcessHand, m_ivMinProcessHand;
	private TextView duocitvTime, duocihours, m_tvCarSpeed;
	LinearLayout hoursoflinear;
	private Timer timer = null;
	private TimerTask task = null;
	private Handler handler = null;
	private Message msg = null;
	/**
	 * Counts ticks since timing began, one per 100 ms, and is set back to 0 whenever the timer is
	 * torn down.
	 */
	private long nHundredMilliSec = 0;
	Animation rotateAnimation;
	Animation hourrotateAnimation;
	Animation secondrotateAnimation;
	/**
	 * Each field holds the end angle of that dial's last animation, which becomes the start angle
	 * of the next one so the dial turns without jumping.
	 */
	float minPredegree = 0;
	float secondPredegree = 0;
	float hourPredegree = 0;
	/**
	 * Stays true while timing runs, so later speed reports cannot start the timer again.
	 */
	boolean m_bIsJiShi = false;

	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				finish();
			} else if (v == m_btCancleTest) {
				// Passes 1 to the car info before ending the test, as the Back key path also does.
				EnvCenter.m_carInfo.setToMcuSpeedTest((byte) 1);
				testOver();
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_test_process);
		init();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EnvCenter.m_carInfo.setToMcuSpeedTest((byte) 1);
			testOver();
			finish();
		}
		return false;
	}

	private void init() {
		m_btCancleTest = (Button) findViewById(R.id.one_hundred_test_process_bt_stop_test);
		m_btCancleTest.setOnClickListener(btnOnClick);
		duocitvTime = (TextView) findViewById(R.id.duocitvTime);
		duocihours = (TextView) findViewById(R.id.duocihours);
		m_tvCarSpeed = (TextView) findViewById(R.id.one_hundred_test_text_speed);
		m_ivMinProgress = (ImageView) findViewById(R.id.duocimin_progress);
		m_ivMinProcessHand = (ImageView) findViewById(R.id.duocimin_progress_hand);
		m_ivSecProcessHand = (ImageView) findViewById(R.id.duocisecond_progress_hand);
		m_ivSecProgress = (ImageView) findViewById(R.id.duocisecond_progress);
		m_ivHourProgressHand = (ImageView) findViewById(R.id.duocihour_progress_hand);
		m_ivHourProgress = (ImageView) findViewById(R.id.duocihour_progress);
		hoursoflinear = (LinearLayout) findViewById(R.id.duocihoursoflinear);
		duocitvTime.setText("00:00.0");
		m_bIsJiShi = false;
		// The handler is created on the main thread in init, so messages sent from the timer
		// thread are handled here and may update views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// One tick per 100 ms, so nHundredMilliSec counts tenths of a second. Example: 754
				// ticks gives second 75, SS 4, shown as 01:15.4.
				case 1:
					nHundredMilliSec += 1;
					int second = (int) (nHundredMilliSec / 10);
					int SS = (int) (nHundredMilliSec % 10);
					int temp_min = second / 60;
					// Past one hour the hours row is shown and the minutes wrap around. Example:
					// 36000 ticks gives second 3600 and temp_min 60, so hours shows 1 and minutes
					// shows 0.
					if (temp_min >= 60) {
						hoursoflinear.setVisibility(View.VISIBLE);
						duocihours.setText(String.valueOf(temp_min / 60));
						temp_min %= 60;
					}
					int temp_second = second % 60;
					try {
						// Each tick turns the minute dial 0.6 degrees, one full turn per 600 ticks
						// (a minute), and the second dial 36 degrees, one turn per second. The
						// hour angle uses long division by 100, so that dial moves one whole
						// degree every 10 s and turns once per hour.
						rotateAnimation = new RotateAnimation(minPredegree,
								(float) (nHundredMilliSec * 0.6), Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						secondrotateAnimation = new RotateAnimation(
								secondPredegree, (float) (nHundredMilliSec * 36),
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						hourrotateAnimation = new RotateAnimation(
								hourPredegree, (float) (nHundredMilliSec / 100),
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						// Each animation lasts one tick and keeps its end pose, so the next tick
						// starts where this one stopped.
						rotateAnimation.setDuration(100);
						secondrotateAnimation.setDuration(100);
						rotateAnimation.setFillAfter(true);
						hourrotateAnimation.setDuration(100);
						hourrotateAnimation.setFillAfter(true);
						secondrotateAnimation.setFillAfter(true);
						m_ivMinProcessHand.startAnimation(rotateAnimation);
						m_ivMinProgress.startAnimation(rotateAnimation);
						m_ivSecProcessHand
								.startAnimation(secondrotateAnimation);
						m_ivSecProgress.startAnimation(secondrotateAnimation);
						m_ivHourProgressHand
								.startAnimation(hourrotateAnimation);
						m_ivHourProgress.startAnimation(hourrotateAnimation);
						duocitvTime.setText(String.format("%1$02d:%2$02d.%3$d",
								temp_min, temp_second, SS));
						// These angles are saved only after the animations start, because they are
						// the start angles for the next tick.
						minPredegree = (float) (nHundredMilliSec * 0.6);
						secondPredegree = (float) (nHundredMilliSec * 36);
						hourPredegree = (float) (nHundredMilliSec / 100);
					} catch (Exception e) {

						// If building the animations or formatting throws, the time is shown as
						// plain text without zero padding.
						duocitvTime.setText(temp_min + ":" + temp_second + "."
								+ SS);
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// RECEIVER_NOT_EXPORTED means only this app's broadcasts are delivered, and the receiver
		// is unregistered in deInitData.
		registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
	}

	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL);
		intentFilter.addAction(CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED);// 更新车速.
		intentFilter.addAction(BluetoothChatService.ACTION_GATT_DISCONNECTED);
		return intentFilter;
	}

	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL.equals(action)) {
				testOver();
			} else if (CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED.equals(action)) {
				String ret = intent
						.getStringExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA);
				// The speed is shown only while the test status is 1, but it is parsed, and can
				// start timing, whatever the status.
				if (EnvCenter.m_carInfo.m_nSpeedTestStatus == 1) {
					m_tvCarSpeed.setText(ret);
				}
				int t;
				try {
					t = Integer.parseInt(ret);
				} catch (NumberFormatException e) {
					// A speed that is not a number returns here, so it can never start the timer.
					return;
				}
				if (t >= 1 && !m_bIsJiShi) {
					m_bIsJiShi = true;
					EnvCenter.m_carInfo.audioWarn(
							R.raw.car_run_test_begin, 0);
					// If a timer is left from before, it is torn down and the count and angles are
					// zeroed before a new one is made.
					if (timer != null) {
						try {
							minPredegree = 0;
							secondPredegree = 0;
							hourPredegree = 0;
							m_ivSecProcessHand.setVisibility(View.GONE);
							m_ivMinProgress.setVisibility(View.GONE);
							m_ivHourProgress.setVisibility(View.GONE);
							nHundredMilliSec = 0;
							task.cancel();
							task = null;
							timer.cancel();
							timer.purge();
							timer = null;
							handler.removeMessages(msg.what);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (timer == null) {
						if (task == null) {
							m_ivMinProgress.setVisibility(View.VISIBLE);
							m_ivSecProgress.setVisibility(View.VISIBLE);
							m_ivHourProgress.setVisibility(View.VISIBLE);
							// The task reuses the msg field, making a new Message on its first run
							// and calling Message.obtain after that. The what value of 1 selects
							// the tick case in the handler.
							task = new TimerTask() {
								@Override
								public void run() {
									if (msg == null) {
										msg = new Message();
									} else {
										msg = Message.obtain();
									}
									msg.what = 1;
									handler.sendMessage(msg);
								}
							};
						}
						// A daemon timer that gives its first tick after 100 ms and then one every
						// 100 ms.
						timer = new Timer(true);
						timer.schedule(task, 100, 100);
					}
				}
			} else if (BluetoothChatService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				// Only the speed text is reset here, and a running timer keeps going.
				clearUi();
			}
		}
	};

	private final void clearUi() {
		m_tvCarSpeed.setText("--|--");
	}

	public void testOver() {
		// The status and the flag are cleared even when no timer exists, but the end sound plays
		// only if a timer was running.
		EnvCenter.m_carInfo.m_nSpeedTestStatus = 0;
		m_bIsJiShi = false;
		if (timer != null) {
			try {
				minPredegree = 0;
				secondPredegree = 0;
				hourPredegree = 0;
				m_ivSecProcessHand.setVisibility(View.GONE);
				m_ivMinProgress.setVisibility(View.GONE);
				m_ivHourProgress.setVisibility(View.GONE);
				nHundredMilliSec = 0;
				task.cancel();
				task = null;
				timer.cancel();
				timer.purge();
				timer = null;
				// Removes ticks already queued, so the display does not move on after the reset.
				handler.removeMessages(1);
				EnvCenter.m_carInfo.audioWarn(
						R.raw.car_run_test_end, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stops listening first, so that the announcement does not come back here and end the test
		// again; then announces the end with the fail action and closes.
		deInitData();
		sendOneBroadcast(CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL, null);
		finish();
	}

	public void sendOneBroadcast(String action, String Value) {
		Intent intent = new Intent(action);
		// With a null value the action is sent with no extra.
		if (Value != null) {
			intent.putExtra(CarInfoDefine.DATA_NAME_EXTRA_DATA, Value);
		}
		EnvCenter.m_context.sendBroadcast(intent);
	}

	private void releaseImageViews() {
		releaseImageView(m_ivMinProgress);
		releaseImageView(m_ivMinProcessHand);
		releaseImageView(m_ivHourProgressHand);
		releaseImageView(m_ivHourProgress);
		releaseImageView(m_ivSecProcessHand);
		releaseImageView(m_ivSecProgress);
	}

	@SuppressWarnings("deprecation")
	private void releaseImageView(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			// Clearing the callback stops the drawable from keeping a reference to the view after
			// it is removed.
			d.setCallback(null);
		}
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This covers a teardown that did not pass through testOver, such as the system finishing
		// the screen.
		if (timer != null) timer.cancel();
		releaseImageViews();
		deInitData();
	}

	public void deInitData() {
		try{
			// deInitData can run twice, once from testOver and again from onDestroy. The second
			// unregister throws IllegalArgumentException, which is ignored only when its message
			// says the receiver was not registered; any other is thrown again.
			unregisterReceiver(m_uiUpdateReceiver);
		} catch (IllegalArgumentException e) {
			if(e.getMessage().contains("Receiver not registered"))
		    {
		        // Ignore this exception. This is exactly what is desired
		    }else {
		        // unexpected, re-throw
		        throw e;
		    }
		}
	}
}
