package com.telrovex.sdk.callback;

import android.bluetooth.BluetoothDevice;

import com.feasycom.bean.BluetoothDeviceWrapper;

/**
 * The app's SPP listener: every event of the Bluetooth connection, forwarded as it comes.
 */
public interface PutySppCallbacksImp {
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
