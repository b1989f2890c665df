/*
 * Stand-in for the Bluetooth SPP library that PrinterInstance uses (not served by Maven Central):
 * only the members that its callers use, written from those callers.
 */
package com.feasycom.controler;

import android.bluetooth.BluetoothDevice;

import com.feasycom.bean.BluetoothDeviceWrapper;

/** Events of FscSppApiImp. packetReceived comes on the connection's reader thread. */
public interface FscSppCallbacks {
    void sppDeviceFound(BluetoothDeviceWrapper bdw, int rssi);

    void startScan();

    void stopScan();

    void sppConnected(BluetoothDevice device);

    void sppDisconnected(BluetoothDevice device);

    void connectProgressUpdate(BluetoothDevice device, int progress);

    void sendPacketProgress(BluetoothDevice device, int progress, byte[] value);

    void packetReceived(byte[] dataBuf, String rawData, String asciiData);

    void otaProgressUpdate(int progress, int mode);

    void atCommandCallBack(String cmd, String method, String result);
}
