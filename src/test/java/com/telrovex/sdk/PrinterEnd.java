/*
 * Under Robolectric, ties a test to the SDK's Bluetooth socket. before() clears the SDK singletons
 * and takes the shadow socket's streams, a daemon thread then records every SDK write and answers
 * registered commands, and the test checks the record through received or assertReceived. Replies
 * may be registered before or after connect. clear and assertReceived empty the record, so each
 * check sees only the writes made since the previous one.
 */
package com.telrovex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscSppApiImp;
import com.telrovex.sdk.callback.PrinterInstanceApi;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test side only: plays the printer, a device that is not rebuilt, at the far end of the SDK's
 * Bluetooth socket under Robolectric. It keeps every byte the SDK sends and answers each command
 * it was given a reply for, in the chunks given.
 */
class PrinterEnd extends ExternalResource {
    /**
     * A well-formed address, which FscSppApiImp.connect checks with checkBluetoothAddress before
     * connecting.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Holds everything the SDK wrote since the last clear; it is guarded by this, because the
     * reader thread writes it while tests read and reset it.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Keys compare by array identity, not content. Registering again with the same array replaces
     * its chunks, while an equal new array adds a second entry that answers as well.
     */
    private final Map<byte[], byte[][]> replies = new ConcurrentHashMap<>();
    private PipedInputStream sink;
    private PipedOutputStream feeder;

    @Override
    protected void before() throws Exception {
        // Each test starts as a new app process would: no SDK singletons yet.
        PrinterInstance.mPrinter = null;
        // The private static fields are nulled by reflection, so init and getInstance build new
        // objects for this test.
        for (Class<?> type : new Class<?>[]{PrinterInstance.class, FscSppApiImp.class}) {
            Field field = type.getDeclaredField(type == FscSppApiImp.class ? "instance" : "fscSppApi");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The SDK's later connect is expected to get this same shadow socket; the reset first
        // drops any socket left from an earlier test.
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket shadow = shadowOf(socket);
        sink = shadow.getOutputStreamSink();
        feeder = shadow.getInputStreamFeeder();
        Thread reader = new Thread(this::read, "printer-end");
        // The thread is a daemon, so a reader still blocked on the pipe does not keep the test JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Disconnects the SDK and ends its reader. */
    @Override
    protected void after() {
        PrinterInstance.getInstance().closeConnection();
        try {
            feeder.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Does what an app does first: Bluetooth on, init, getInstance. */
    static PrinterInstanceApi start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrinterInstance.init(RuntimeEnvironment.getApplication());
        return PrinterInstance.getInstance();
    }

    /** Starts the SDK, connects it to this printer and answers the api. */
    PrinterInstanceApi connect() {
        assertTrue(start().connect(ADDRESS));
        return PrinterInstance.getInstance();
    }

    /** A bitmap drawn by rows of text: '#' black, anything else white. */
    static Bitmap bitmap(String... rows) {
        // Width comes from the first row; a shorter row leaves its missing pixels as createBitmap
        // made them.
        Bitmap bmp = Bitmap.createBitmap(rows[0].length(), rows.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                bmp.setPixel(x, y, rows[y].charAt(x) == '#' ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    private void read() {
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = sink.read(buf)) > 0; ) {
                byte[] all;
                synchronized (this) {
                    received.write(buf, 0, n);
                    // The snapshot is taken under the lock, so matching below works on a full copy
                    // even if the test clears meanwhile.
                    all = received.toByteArray();
                }
                for (Map.Entry<byte[], byte[][]> reply : replies.entrySet()) {
                    byte[] cmd = reply.getKey();
                    // A command matches only when it is the tail of everything received so far, so
                    // it must be the last bytes of a read; bytes written right after it in the
                    // same batch hide it. A command registered with no chunks matches but sends
                    // nothing.
                    if (all.length >= cmd.length && Arrays.equals(cmd, Arrays.copyOfRange(all, all.length - cmd.length, all.length))) {
                        for (byte[] chunk : reply.getValue()) {
                            send(chunk);
                            // The 50 ms pause makes each chunk arrive as its own read on the SDK
                            // side.
                            Thread.sleep(50);
                        }
                    }
                }
            }
        } catch (IOException | InterruptedException ignored) {
            // the test is over
        }
    }

    /** From now on the printer answers cmd with these chunks, sent one by one. */
    void reply(byte[] cmd, byte[]... chunks) {
        replies.put(cmd, chunks);
    }

    /** Sends bytes from the printer to the SDK. */
    void send(byte[] data) throws IOException {
        feeder.write(data);
        feeder.flush();
    }

    /** Everything the printer received so far, once the SDK's writes are read. */
    byte[] received() throws InterruptedException, IOException {
        // Waits until the SDK's bytes have left the pipe, then 20 ms more, so the reader has
        // appended the last batch it took out.
        while (sink.available() > 0) {
            Thread.sleep(5);
        }
        Thread.sleep(20);
        synchronized (this) {
            return received.toByteArray();
        }
    }

    synchronized void clear() {
        received.reset();
    }

    /** Checks what the printer received since the last check, in hex, and forgets it. */
    void assertReceived(String hex) throws Exception {
        assertEquals(hex, a.a(received()));
        clear();
    }

    /** A listener of the given type that adds "who.method firstArgument" to events for each call. */
    static <T> T listener(Class<T> type, String who, List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            // A leading byte[] argument is skipped for the one after it, so such methods need at
            // least two arguments; devices and wrappers are logged by address.
            Object first = args == null ? "" : args[0] instanceof byte[] ? args[1] : args[0];
            if (first instanceof BluetoothDeviceWrapper) {
                first = ((BluetoothDeviceWrapper) first).getDevice();
            }
            if (first instanceof BluetoothDevice) {
                first = ((BluetoothDevice) first).getAddress();
            }
            events.add(who + "." + m.getName() + " " + first);
            // Every call returns null, so the listener type's methods must return void or an
            // object type; a primitive return makes the proxy throw.
            return null;
        }));
    }
}
