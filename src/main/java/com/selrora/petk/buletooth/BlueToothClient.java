/*
 * Runs the client side of a Bluetooth link: it discovers nearby devices, reports their names to
 * native code, connects to a chosen one and exchanges text messages. getInstance builds one shared
 * object and calls init to fetch the adapter. startClient then starts discovery and registers a
 * receiver that fills _devices. joinServer connects through BlueToothService, which writeData also
 * uses, and readData assembles received chunks into '!'-terminated messages.
 */
package com.selrora.petk.buletooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeCallBacks;

@SuppressLint("NewApi")
public class BlueToothClient extends BlueToothConnect{
	static BlueToothClient client = null;
	BluetoothAdapter adapter;
	public static BluetoothSocket clientSocket = null;
	final String SPP_UUID = "fa87c0d0-afac-11de-8a39-0800200c9a66";
	UUID uuid = UUID.fromString(SPP_UUID);	
	/**
	 * Devices found by the current search, in the order found; a position here is the index
	 * joinServer expects. Null until startClient first runs.
	 */
	private List<BluetoothDevice> _devices = null;

	BluetoothDevice device;
	BroadcastReceiver receiver;
	/**
	 * Text received so far for the message being assembled; emptied after each complete message.
	 */
	public String readDataString = "";
	public static BlueToothClient getInstance() {
		System.out.println("BlueToothClient getInstance");
		if (client == null) {
			client = new BlueToothClient();
			client.init();
		}
		return client;
	}

	/**
	 * Joins the names with ':' between them, e.g. A, B, C become "A:B:C", and sends the whole
	 * string, so native code always gets the full list.
	 */
	public void getDeviceNames(List<BluetoothDevice> list) {
		System.out.println("getDeviceNames run");
		String name = "";
		for (int i = 0; i < list.size(); i++) {
			if (name != "") {
				name = name + ":";
			}
			name += list.get(i).getName();
			name.trim();
		}
		sendDeviceName(name);
	}

	public void init() {
		// Marks this connection as the client; BlueToothServer sets 1.
		type = 2;
		System.out.println("BlueTootchClient init");

		try {
			adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				Toast.makeText(AppActivity.getInstance(), "这手机是不是不支持蓝牙啊?",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
				100);
		System.out.println("BlueTootchClient init end");
	}

	public void searchServer() {
		startClient();
	}

	public void startClient() {
		// Without an adapter init has only told the player; there is nothing to search.
		if (adapter == null) {
			return;
		}
		boolean canDiscover = true;
		// A running discovery is cancelled first; if the cancel fails, no new search starts and
		// the old list and receiver stay as they were.
		if (adapter.isDiscovering()) {
			System.out.println("adapter.isDiscovering == true");
			canDiscover = adapter.cancelDiscovery();
		}
		if (canDiscover == false) {
			System.out.println("canDiscover == false");
		} else {
			System.out.println("startClient 0");
			if (_devices != null) {
				_devices.clear();
			}
			// A fresh list means indexes from an earlier search no longer apply.
			_devices = null;
			_devices = new ArrayList<BluetoothDevice>();						
			adapter.startDiscovery();
			System.out.println("startClient 1");
			System.out.println("BlueTootchClient startClient start");
			// The previous receiver is removed before its replacement is built, so only one stays
			// registered.
			if (receiver != null) {
				AppActivity.getInstance().unregisterReceiver(receiver);
			}
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					System.out.println("BroadcastReceiver onReceive!!");

					String action = intent.getAction();
					if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						System.out.println("BroadcastReceiver onReceive ACTION_FOUND!!");
						device = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						System.out.println("device.getBondState() = " + device.getBondState());
						device.getBondState();
						if (device != null) {
							System.out.println("_devices add device run");
							_devices.add(device);
						}
						// Each found device triggers a resend of every name found so far.
						getDeviceNames(_devices);
					} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
							.equals(action)) {
						System.out.println("BroadcastReceiver onReceive ACTION_BOND_STATE_CHANGED!!");
					}
				}
			};
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// The same receiver is registered for both device-found and discovery-finished
			// broadcasts.
			AppActivity.getInstance().registerReceiver(receiver, filter);
			filter = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			AppActivity.getInstance().registerReceiver(receiver, filter);
			System.out.println("BlueTootchClient startClient end");
		}

	}

	public synchronized void sendDeviceName(String name) {
		NativeCallBacks.onSendBluttoothNames(name);
	}

	public void joinServer(int index) {
		// index must lie within the latest search's list, matching the order of names from
		// getDeviceNames; a bad index throws here, outside the try block.
		BluetoothDevice device = _devices.get(index);
		try {
			BlueToothService.createInstance(this);
			BlueToothService.getInstance().connect(device);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void writeData(String str) {
		str.trim();
		BlueToothService.getInstance().write(str.getBytes());
	}

	@Override
	public void readData(int bytes, byte buffer[]) {
		// Work runs on the UI thread, so appends to readDataString happen one at a time. For
		// chunks "hel" then "lo!", the second call sends "hello" after dropping the last character
		// and trimming.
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
					Log.d("BlueToothClient readData", readDataString);
					readDataString = "";

				}

			}
		});
	}
}
