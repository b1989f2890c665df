/*
 * Runs the Bluetooth side of PrinterInstanceApi under Robolectric, with the PrinterEnd rule
 * playing the printer's end: it sends packets, returns what it received and answers preset
 * queries. Both listeners record each callback into events as text naming the listener, the method
 * and a short argument. The expected lists therefore show which events reach which listener, and
 * in what order. Printer data arrives off the test thread, so events is synchronized and data
 * tests sleep briefly before checking.
 */
package com.telrovex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.telrovex.sdk.callback.DeviceFoundImp;
import com.telrovex.sdk.callback.PrinterInstanceApi;
import com.telrovex.sdk.callback.PutySppCallbacksImp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    @Rule
    public final PrinterEnd printer = new PrinterEnd();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private PrinterInstanceApi api;

    @Before
    public void setUp() {
        // start() supplies the api, and setUp registers both recording listeners before every
        // test.
        api = PrinterEnd.start();
        api.setPutySppCallbacksImp(PrinterEnd.listener(PutySppCallbacksImp.class, "spp", events));
        api.setDeviceFoundImp(PrinterEnd.listener(DeviceFoundImp.class, "found", events));
    }

    /**
     * A second init must leave the instance the test already holds in place.
     */
    @Test
    public void initTwiceKeepsOneInstance() {
        PrinterInstance.init(RuntimeEnvironment.getApplication());
        assertSame(api, PrinterInstance.getInstance());
    }

    @Test
    public void bluetoothStateFollowsAdapter() {
        assertTrue(api.isBtEnabled());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(api.isBtEnabled());
    }

    /**
     * Devices found before 5000 ms of looper time reach both listeners, SPP first. The third
     * device, found after the timeout, reaches neither, and discovery has stopped.
     */
    @Test
    public void scanReportsPrintersAndEndsAfterTimeout() {
        api.startScan(5000);
        found("AA:BB:CC:DD:EE:01");
        found("AA:BB:CC:DD:EE:02");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        found("AA:BB:CC:DD:EE:03");
        assertEquals(Arrays.asList("spp.startScan ",
                "spp.sppDeviceFound AA:BB:CC:DD:EE:01", "found.sppDeviceFound AA:BB:CC:DD:EE:01",
                "spp.sppDeviceFound AA:BB:CC:DD:EE:02", "found.sppDeviceFound AA:BB:CC:DD:EE:02",
                "spp.stopScan "), events);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    /**
     * After stopScan, a found device is no longer reported, and the later timeout does not report
     * a second stopScan.
     */
    @Test
    public void stopScanEndsScanSooner() {
        api.startScan(5000);
        api.stopScan();
        found("AA:BB:CC:DD:EE:01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(Arrays.asList("spp.startScan ", "spp.stopScan "), events);
    }

    /**
     * Simulates discovery by broadcasting ACTION_FOUND with an rssi of -50, then runs the main
     * looper so receivers handle it before the test continues.
     */
    private void found(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A bad address fails without any event; closing the connection reports sppDisconnected to the
     * SPP listener only.
     */
    @Test
    public void connectAndDisconnect() {
        assertFalse(api.connect("not an address"));
        assertTrue(api.connect(PrinterEnd.ADDRESS));
        api.closeConnection();
        assertEquals(Arrays.asList("spp.sppConnected " + PrinterEnd.ADDRESS, "found.sppConnected " + PrinterEnd.ADDRESS,
                "spp.sppDisconnected " + PrinterEnd.ADDRESS), events);
    }

    /**
     * The 200 ms sleep lets the packet arrive; the SPP listener sees it as hex text, and
     * getReturnData holds its bytes.
     */
    @Test
    public void printerDataReachesListenerAndReturnData() throws Exception {
        assertTrue(api.connect(PrinterEnd.ADDRESS));
        printer.send(new byte[]{0x12, (byte) 0xAB});
        Thread.sleep(200);
        assertTrue(events.contains("spp.packetReceived 12AB"));
        assertArrayEquals(new byte[]{0x12, (byte) 0xAB}, api.getReturnData());
    }

    /**
     * Checks the error results before connecting and for an empty array, that a 1300-byte send
     * arrives complete and in order, and that hex text is sent as bytes.
     */
    @Test
    public void sendBytesDataSendsPacketsWholeAndInOrder() throws Exception {
        assertEquals(-3, api.sendBytesData(new byte[]{1}));
        assertTrue(api.connect(PrinterEnd.ADDRESS));
        byte[] data = new byte[1300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertEquals(1300, api.sendBytesData(data));
        assertArrayEquals(data, printer.received());
        assertEquals(-2, api.sendBytesData(new byte[0]));
        printer.clear();
        api.sendData("1B40");
        assertArrayEquals(new byte[]{0x1B, 0x40}, printer.received());
    }

    /**
     * The first call gets no reply and returns two zero bytes. Once the reply is preset, only its
     * first two bytes come back, and the printer receives the query once per call.
     */
    @Test
    public void batteryAnswersFirstTwoReplyBytes() throws Exception {
        assertTrue(api.connect(PrinterEnd.ADDRESS));
        assertArrayEquals(new byte[2], api.getBatteryVoltageEsc());
        byte[] query = {0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x30};
        printer.reply(query, new byte[]{0x0C, 0x1E, 0x01});
        assertArrayEquals(new byte[]{0x0C, 0x1E}, api.getBatteryVoltageEsc());
        assertArrayEquals(a.a(query, query), printer.received());
    }
}
