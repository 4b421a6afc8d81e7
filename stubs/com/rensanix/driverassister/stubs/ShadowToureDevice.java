package com.rensanix.driverassister.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the box stand-in to Robolectric: every RFCOMM socket the app opens to the box's address
 * is a new socket whose far end is ToureBox.current. Given with @Config(shadows = ...).
 */
@Implements(BluetoothDevice.class)
public class ShadowToureDevice extends ShadowBluetoothDevice
{
	@RealObject
	private BluetoothDevice m_device;

	/**
	 * The uuid is ignored in this stub, unlike Android, where it selects the service record that
	 * connect() looks up on the device.
	 */
	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException
	{
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ToureBox box = ToureBox.current;
		if (box != null && ToureBox.ADDRESS.equals(m_device.getAddress()))
		{
			ShadowBluetoothSocket shadow = shadowOf(socket);
			box.attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
		}
		return socket;
	}
}
