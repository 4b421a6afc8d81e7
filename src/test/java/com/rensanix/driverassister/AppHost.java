/*
 * Runs the app under Robolectric the way a device would. A static security manager turns
 * System.exit from main-activity code into a SecurityException. prepare() resets the clip log and
 * the data folder, and start() drives the splash through to the main screen with follow(). idle()
 * and waitFor() let main-looper work posted by the link and box threads run. Callers use start()
 * or prepare() first and stop() afterwards, since otherwise each run sees the static state left by
 * the one before.
 */
package com.rensanix.driverassister;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rensanix.driverassister.stubs.ToureBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the start command and the tests: creates the app's data folder, as
 * Android does at install, starts the app from its launcher activity, follows the screens it
 * opens, and ends the app between runs, since the app keeps its state in static fields.
 */
public class AppHost
{
	/**
	 * The message of the SecurityException thrown for an exit, matched by the tests.
	 */
	public static final String SYSTEM_EXIT = "System.exit";

	static {
		// checkExit ends the process; the host keeps the JVM and turns the call into an exception
		try {
			System.setSecurityManager(new SecurityManager() {
				// Every other check passes, so the manager blocks nothing else.
				@Override
				public void checkPermission(java.security.Permission perm) {
				}
				@Override
				public void checkExit(int status) {
					// Only exits called from a class whose name begins with the main activity's,
					// inner classes included, are stopped; other exits go ahead.
					for (StackTraceElement e : new Throwable().getStackTrace())
						if (e.getClassName().startsWith(DriverAssisterMainActivity.class.getName()))
							throw new SecurityException(SYSTEM_EXIT);
				}
			});
		} catch (UnsupportedOperationException e) {
			// JVMs that forbid installing a security manager throw here; the rethrow names the
			// flag that allows it.
			throw new IllegalStateException("run with -Djava.security.manager=allow", e);
		}
	}

	/**
	 * Data-source strings, in the order the media player was given them.
	 */
	private static final List<String> PLAYED = new ArrayList<String>();

	/**
	 * The raw clips the app gave the media player since the start, by name, oldest first.
	 */
	public static List<String> played()
	{
		List<String> names = new ArrayList<String>();
		for (String source : PLAYED)
			names.add(app().getResources().getResourceEntryName(Integer.parseInt(source.substring(source.lastIndexOf('/') + 1))));
		return names;
	}

	public static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Makes the data folder (empty, as at install) and grants the Bluetooth permissions the manifest asks for.
	 */
	public static void prepare()
	{
		PLAYED.clear();
		// Every clip is reported as 200 ms long with no preparation delay, so playback ends soon
		// after the clock is moved.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// DataSource has no toString; its field holds "android.resource://package/id"
			PLAYED.add(ReflectionHelpers.getField(source, "dataSource"));
			return new ShadowMediaPlayer.MediaInfo(200, 0);
		});
		new File("/data/data/com.rensanix.driverassister").mkdirs();
		// a fresh install has no copy of the database yet; one left by an earlier run may be older
		new File("/data/data/com.rensanix.driverassister/" + EnvCenter.DB_DRIVER_ASSISTER).delete();
		// Granted on the shadow application, so the app's permission checks for these pass.
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
	}

	/**
	 * Starts LogoActivity as the launcher does, lets the 1 s splash pass and returns the main screen.
	 */
	public static DriverAssisterMainActivity start()
	{
		prepare();
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		idle(Duration.ofMillis(1000));
		return follow(logo.get(), DriverAssisterMainActivity.class);
	}

	/**
	 * Creates and shows the activity that `from` started last, checking its class.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> cls)
	{
		// An activity started through the application context is recorded on the application, so
		// that is checked second.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		// Built from the recorded intent, so its extras reach the new activity.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Runs the main looper for the given time, as the clock moves on.
	 */
	public static void idle(Duration duration)
	{
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * Lets the main looper work until the condition holds; the link and the box run on threads.
	 */
	public static void waitFor(String what, java.util.function.BooleanSupplier condition)
	{
		// Five seconds of real time, since the threads run on the wall clock, not the paused
		// looper clock.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Runs what the link thread posted, such as state changes and received data, then
			// sleeps briefly so the threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more pass runs anything posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses Home's connect button, waits until the link is up (status "开始服务") and lets the
	 * app-init-ok handshake run until the box reports init done.
	 */
	public static void connect(DriverAssisterMainActivity main)
	{
		main.findViewById(R.id.home_bt_connect).performClick();
		waitFor("the link", () -> DriverAssisterApplication.getInstance().m_threeBtCtrl.m_nConnectStatus == EnvCenter.BT_CONNECTED);
		// waitFor only runs work that is already due, so delayed messages need the looper clock
		// moved on explicitly.
		idle(Duration.ofMillis(1100));
		waitFor("init done", () -> EnvCenter.m_carInfo.m_eMcuInit == CarInfoDefine.E_MCU_INIT.MCU_INIT_DONE);
	}

	/**
	 * Ends the app as an exit does, so the next run starts afresh.
	 */
	public static void stop()
	{
		// Without these resets the next run would inherit the last one's static state, including
		// the status HomeActivity shows and the current box.
		EnvCenter.deInit();
		EnvCenter.close();
		HomeActivity.m_strBtResponseStatus = "未连接";
		ToureBox.current = null;
	}

	/**
	 * Draws the activity's window into target/NAME.png.
	 */
	public static File screenshot(Activity activity, String name) throws IOException
	{
		// Lets pending updates reach the views before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView().getRootView();
		android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// No window pass runs here, so the root is measured and laid out at the screen size by
		// hand.
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		// At least 1 px each way, as a bitmap of zero size cannot be created.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
