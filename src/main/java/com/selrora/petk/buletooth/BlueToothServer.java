/*
 * Runs the server side of the same Bluetooth link: it makes the device discoverable, starts
 * BlueToothService to accept a connection, writes outgoing text and reassembles incoming
 * '!'-terminated messages for native code. getInstance creates one shared object and calls init,
 * which sets discoverable timeout and scan mode; startServer must then be called to request
 * discoverability and start the service. callCmd and getMacAddress pull the hardware address out
 * of shell command output.
 */
package com.selrora.petk.buletooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeCallBacks;

public class BlueToothServer extends BlueToothConnect {
	static BlueToothServer server = null;
	BluetoothAdapter adapter;
	final String SPP_UUID = "fa87c0d0-afac-11de-8a39-0800200c9a66";
	UUID uuid = UUID.fromString(SPP_UUID);
	public static BluetoothServerSocket serverSocket = null;
	BluetoothSocket socket = null;
	BluetoothDevice device;
	public String readDataString = "";

	/**
	 * Reads the command's output line by line until one contains filter and returns that line; if
	 * none does, the loop ends on null and null is returned. An exception before a match returns
	 * the empty string.
	 */
	public String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			while ((line = br.readLine()) != null && line.contains(filter) == false) {

				Log.i("test", "line: " + line);
			}

			result = line;
			Log.i("test", "result: " + result);
			br.close();
			proc.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getMacAddress() {
		String result = "";
		String mac = "";
		result = callCmd("busybox ifconfig", "HWaddr");

		// Null means no output line held "HWaddr".
		if (result == null) {
			return "网络出错，请检查网络";
		}

		if (result.length() > 0 && result.contains("HWaddr") == true) {
			// Takes the text after "HWaddr" minus the line's last character, then strips spaces
			// and colons: "HWaddr 0A:1B:2C:3D:4E:5F " gives "0A1B2C3D4E5F". A remainder of one
			// character leaves result as the raw line.
			mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
			Log.i("test", "Mac:" + mac + " Mac.length: " + mac.length());

			if (mac.length() > 1) {
				mac = mac.replaceAll(" ", "");
				result = "";
				String parts[] = mac.split(":");
				for (int i = 0; i < parts.length; ++i) {
					result += parts[i];
				}
			}

			Log.i("test", result + " result.length: " + result.length());
		}
		return result;
	}

	public static BlueToothServer getInstance() {
		if (server == null) {
			server = new BlueToothServer();
			server.init();
		}
		return server;
	}

	public void init() {
		// Marks this connection as the server; the client sets 2.
		type = 1;
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Toast.makeText(AppActivity.getInstance(), "这手机是不是不支持蓝牙啊?",
					Toast.LENGTH_LONG).show();
		}
		// hidden BluetoothAdapter methods, reached through reflection
		try {
			// A missing method or refused call lands in the catch and is only printed, so init
			// still finishes.
			Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod(
					"setDiscoverableTimeout",
					int.class);
			setDiscoverableTimeout.setAccessible(true);
			Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode",
					int.class, int.class);
			setScanMode.setAccessible(true);
			setDiscoverableTimeout.invoke(adapter, 30000);
			setScanMode.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 30000);
		} catch (Exception e) { 
			e.printStackTrace();
		} 

	}

	public void setDiscoverableTimeout(int duration) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void startServer() {
		try {
			System.out.println("android startServer run");
			// The service receives this object before starting. The request asks the user for 300
			// seconds of visibility, and because startActivity does not wait, the service starts
			// before the user answers.
			BlueToothService.createInstance(this);
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE); 
			
			enableBtIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300); 
			AppActivity.getInstance().startActivity(enableBtIntent);
			BlueToothService.getInstance().start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void writeData(String str) {
		Log.d("BlueToothServer", "writeData run");
		str.trim();		
		System.out.println("str.length = "+str.length());
		System.out.println(new String(str.getBytes()));
		BlueToothService.getInstance().write(str.getBytes());
	}

	@Override
	public void readData(int bytes, byte buffer[]) {
		// Same assembly as the client: chunks collect on the UI thread until one ends with '!',
		// then the text minus that last character is trimmed, sent to native code and cleared.
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				String str = new String(buffer, 0, bytes);
				readDataString += str;
				// '!' marks the end of a message
				if (buffer[bytes - 1] == 0x21) {
					String message = readDataString.substring(0,
							readDataString.length() - 1).trim();
					System.out.println(message);
					NativeCallBacks.onSendInfo(message);
					Log.d("BlueToothServer readData", readDataString);
					readDataString = "";

				}

			}
		});
	}
}
