/*
 * Exercises the game's Bluetooth client and server on Robolectric's shadow adapter, sockets and
 * main looper, and checks each step by the native calls recorded in ShadowNativeCallBacks.calls.
 * The helpers act as the radio: found broadcasts a discovered device, sent reads what the app
 * wrote to a socket, and peerSends feeds bytes that the app reads as the peer's. Socket work runs
 * off the test thread, so the tests poll results with await instead of asserting at once. A
 * message ends with a '!' at the end of a read chunk, and the game is told the text without it.
 */
package com.selrora.petk.buletooth;

import static com.dorbevia.GameHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.dorbevia.GameHost;

import java.io.IOException;
import java.io.OutputStream;

import org.cocos2dx.cpp.ShadowNativeCallBacks;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BlueToothTest {

    @Before
    public void startGame() {
        GameHost.startApp();
        // Clears the static instances and sockets that both classes keep, so nothing from an
        // earlier test is reused; without this, the await on serverSocket below could pass on a
        // stale socket.
        BlueToothClient.client = null;
        BlueToothClient.clientSocket = null;
        BlueToothServer.server = null;
        BlueToothServer.serverSocket = null;
    }

    private static void found(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Runs the queued broadcast so the app's discovery receiver has handled this device before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sent(BluetoothSocket socket) throws IOException {
        byte[] buffer = new byte[64];
        // One read of at most 64 bytes, so this suits short messages written in one piece; the
        // count returned by read sets the string's length.
        return new String(buffer, 0, shadowOf(socket).getOutputStreamSink().read(buffer));
    }

    private static void peerSends(BluetoothSocket socket, String text) throws IOException {
        // Bytes written to the feeder become the socket's input stream, so the app reads them as
        // sent by the peer.
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write(text.getBytes());
        feeder.flush();
    }

    @Test
    public void clientFindsJoinsAndTalksToAServer() throws IOException {
        BlueToothClient client = BlueToothClient.getInstance();
        client.searchServer();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found("00:11:22:33:44:01", "Pet A");
        found("00:11:22:33:44:02", "Pet B");
        // Each discovered device triggers a report of every name found so far, joined with ':' in
        // the order found.
        assertTrue(ShadowNativeCallBacks.calls.contains("onSendBluttoothNames(Pet A)"));
        assertTrue(ShadowNativeCallBacks.calls.contains("onSendBluttoothNames(Pet A:Pet B)"));

        client.joinServer(1);
        // Joining is asynchronous; the client side reports createDelegate(2), while the server
        // test expects createDelegate(1).
        await(() -> ShadowNativeCallBacks.calls.contains("createDelegate(2)"));
        client.writeData("hello!");
        assertEquals("hello!", sent(BlueToothClient.clientSocket));
        // A message may arrive split: "he" is only buffered in readDataString, and the later chunk
        // ending in '!' completes it, so the game gets "hello" once, without the '!'.
        peerSends(BlueToothClient.clientSocket, "he");
        await(() -> client.readDataString.equals("he"));
        peerSends(BlueToothClient.clientSocket, "llo!");
        await(() -> ShadowNativeCallBacks.calls.contains("onSendInfo(hello)"));
    }

    @Test
    public void searchOnAPhoneWithoutBluetoothFindsNothing() {
        // With no Bluetooth support, searchServer must return without reporting any names.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BlueToothClient.getInstance().searchServer();
        assertFalse(ShadowNativeCallBacks.calls.toString().contains("onSendBluttoothNames"));
    }

    @Test
    public void serverAcceptsAPeerTalksAndReportsTheLostLink() throws IOException {
        BlueToothServer server = BlueToothServer.getInstance();
        server.startServer();
        // The first activity the server starts is the request to make the device discoverable.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, GameHost.nextStarted().getAction());
        // The listening socket is opened off the test thread, so the test waits for it before
        // connecting a peer.
        await(() -> BlueToothServer.serverSocket != null);
        BluetoothSocket peer = shadowOf(BlueToothServer.serverSocket)
                .deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:03"));
        await(() -> ShadowNativeCallBacks.calls.contains("createDelegate(1)"));
        server.writeData("ready!");
        assertEquals("ready!", sent(peer));
        peerSends(peer, "go!");
        await(() -> ShadowNativeCallBacks.calls.contains("onSendInfo(go)"));

        // Closing the feeder ends the app's input stream, which the server reports to the game as
        // closeConnect().
        shadowOf(peer).getInputStreamFeeder().close();
        await(() -> ShadowNativeCallBacks.calls.contains("closeConnect()"));
    }

    @Test
    public void aBangInsideAChunkDoesNotEndTheMessage() {
        BlueToothServer server = BlueToothServer.getInstance();
        // The first argument is the byte count. A '!' inside a chunk stays as text, and only a
        // chunk ending in '!' ends the message: "a!b" then " c!" gives "a!b c", and the buffer is
        // emptied.
        server.readData(3, "a!b".getBytes());
        assertEquals("a!b", server.readDataString);
        server.readData(3, " c!".getBytes());
        assertTrue(ShadowNativeCallBacks.calls.contains("onSendInfo(a!b c)"));
        assertEquals("", server.readDataString);
    }
}
