/*
 * Runs the steps an app takes: enable Bluetooth, init, getInstance, set a device callback and
 * connect by address. It then prints a CPCL line and a centered line, asks for status, disconnects
 * and prints what the printer end got. Only the connect result is asserted.
 */
package com.telrovex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.feasycom.bean.BluetoothDeviceWrapper;
import com.telrovex.sdk.callback.DeviceFoundImp;
import com.telrovex.sdk.callback.PrinterInstanceApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: what an app does to print a page, run under Robolectric with PrinterEnd playing
 * the printer. Start it with mvn -B test -Dtest=PrintExample.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {
    @Rule
    public final PrinterEnd printer = new PrinterEnd();

    @Test
    public void printPage() throws Exception {
        // Registered before connecting, so the later status query gets 12 back; with no reply
        // getPrinterStatusEsc returns an empty array, as EscTest shows.
        printer.reply(new byte[]{0x10, 0x04, 0x01}, new byte[]{0x12});

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrinterInstance.init(RuntimeEnvironment.getApplication());
        PrinterInstanceApi printerApi = PrinterInstance.getInstance();
        printerApi.setDeviceFoundImp(new DeviceFoundImp() {
            @Override
            public void sppDeviceFound(BluetoothDeviceWrapper bdw, int rssi) {
            }

            @Override
            public void sppConnected(BluetoothDevice device) {
                System.out.println("connected to " + device.getAddress());
            }
        });
        assertEquals(true, printerApi.connect(PrinterEnd.ADDRESS));
        printerApi.startCpcl(2, 1, 1);
        printerApi.pringTextCpcl(10, 10, 4, 0, 0, "Hello printer");
        printerApi.printCpcl();
        printerApi.printCenteredTextEsc("Thank you");
        byte[] status = printerApi.getPrinterStatusEsc();
        // The rule's after() calls closeConnection again once the test ends.
        printerApi.closeConnection();

        System.out.println("printer received: " + a.a(printer.received()));
        System.out.println("status reply: " + a.a(status));
    }
}
