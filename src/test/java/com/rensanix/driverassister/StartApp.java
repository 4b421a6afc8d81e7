/*
 * Launches the app once against a paired ToureBox with native rendering, so the saved main-screen
 * image holds real pixels; the app is stopped afterwards even if the screenshot throws.
 */
package com.rensanix.driverassister;

import com.rensanix.driverassister.stubs.ToureBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app from its launcher with the box stand-in paired,
 * lets the splash pass and writes the main screen to target/start-main.png. Not a test: its name
 * keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ToureBox.install(true);
		DriverAssisterMainActivity main = AppHost.start();
		// Prints the saved file's absolute path, the command's only output besides the image.
		System.out.println("screen: " + AppHost.screenshot(main, "start-main").getAbsolutePath());
	}

	@After
	public void tearDown()
	{
		AppHost.stop();
	}
}
