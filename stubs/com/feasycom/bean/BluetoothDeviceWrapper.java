/*
 * Stand-in for the Bluetooth SPP library that PrinterInstance uses (not served by Maven Central):
 * only the members that its callers use, written from those callers.
 */
package com.feasycom.bean;

import android.bluetooth.BluetoothDevice;

/** A printer that a scan found. */
public class BluetoothDeviceWrapper {
    private final BluetoothDevice device;

    public BluetoothDeviceWrapper(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
