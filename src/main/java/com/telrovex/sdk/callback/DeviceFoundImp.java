/*
 * Lets an app hear of found devices and connections without the other SPP events.
 */
package com.telrovex.sdk.callback;

import android.bluetooth.BluetoothDevice;

import com.feasycom.bean.BluetoothDeviceWrapper;

public interface DeviceFoundImp {
    void sppDeviceFound(BluetoothDeviceWrapper bdw, int rssi);

    void sppConnected(BluetoothDevice device);
}
