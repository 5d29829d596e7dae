package com.selrora.petk.buletooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.cpp.NativeCallBacks;

/**
 * The link between two players' devices, for one BlueToothConnect: the server listens with
 * start(), the client links with connect(device). Once linked, what arrives goes to
 * connect.readData and write() sends; the native game is told when the link is made or lost.
 */
public class BlueToothService {
	static final String NAME = "BlueToothService";
	static BlueToothService instance = null;

	final BlueToothConnect connect;
	BluetoothServerSocket serverSocket;
	BluetoothSocket socket;
	OutputStream out;
	/**
	 * Set before the sockets are closed, so the IOException that close raises in the reading
	 * threads isn't reported to the game as an error.
	 */
	volatile boolean closed = false;

	BlueToothService(BlueToothConnect connect) {
		this.connect = connect;
	}

	/**
	 * Makes the service for connect; an earlier one is closed first.
	 */
	public static synchronized void createInstance(BlueToothConnect connect) {
		// Closing the old service silences its threads: their IOExceptions arrive after closed is
		// set.
		if (instance != null) {
			instance.close();
		}
		instance = new BlueToothService(connect);
	}

	public static BlueToothService getInstance() {
		return instance;
	}

	/**
	 * Server side: listens on the server's uuid (as BlueToothServer.serverSocket) and accepts one
	 * peer on a thread of its own.
	 */
	public void start() {
		new Thread("BlueToothService accept") {
			public void run() {
				BluetoothSocket peer;
				try {
					serverSocket = BluetoothAdapter.getDefaultAdapter()
							.listenUsingRfcommWithServiceRecord(NAME, ((BlueToothServer) connect).uuid);
					BlueToothServer.serverSocket = serverSocket;
					peer = serverSocket.accept();
					// Closed after the first peer, so no second device can link to this service.
					serverSocket.close();
				} catch (IOException e) {
					if (!closed) {
						e.printStackTrace();
						NativeCallBacks.acceptError();
					}
					return;
				}
				linked(peer);
			}
		}.start();
	}

	/**
	 * Client side: links on the client's uuid to the server on device (as
	 * BlueToothClient.clientSocket) on a thread of its own.
	 */
	public void connect(final BluetoothDevice device) {
		new Thread("BlueToothService connect") {
			public void run() {
				BluetoothSocket peer;
				try {
					// connect must be a BlueToothClient for this cast.
					peer = device.createRfcommSocketToServiceRecord(((BlueToothClient) connect).uuid);
					BlueToothClient.clientSocket = peer;
					peer.connect();
				} catch (IOException e) {
					lost(e);
					return;
				}
				linked(peer);
			}
		}.start();
	}

	/**
	 * Tells the game the link is made, then reads until it drops; each chunk gets a buffer of its
	 * own, since readData reads it later on the UI thread.
	 */
	void linked(BluetoothSocket peer) {
		socket = peer;
		try {
			InputStream in = peer.getInputStream();
			out = peer.getOutputStream();
			NativeCallBacks.createDelegate(connect.type);
			while (true) {
				byte[] buffer = new byte[1024];
				int bytes = in.read(buffer);
				// read returns -1 at end of stream. That is treated as a drop, so the game gets
				// closeConnect.
				if (bytes < 0) {
					throw new IOException("link closed by peer");
				}
				// Only the first bytes entries of the 1024 hold data, so readData gets the count
				// with the buffer.
				if (bytes > 0) {
					connect.readData(bytes, buffer);
				}
			}
		} catch (IOException e) {
			lost(e);
		}
	}

	void lost(IOException e) {
		if (!closed) {
			e.printStackTrace();
			NativeCallBacks.closeConnect();
		}
	}

	public void write(byte[] bytes) {
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void close() {
		closed = true;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
