/*
 * Stand-in for the Bluetooth SPP library that PrinterInstance uses (not served by Maven Central):
 * only the members that its callers use, written from those callers on Android's Bluetooth API.
 */
package com.feasycom.controler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.feasycom.bean.BluetoothDeviceWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** One Bluetooth SPP (RFCOMM) connection at a time, and device discovery. */
public class FscSppApiImp {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static FscSppApiImp instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scanTimeout = this::stopScan;
    private BluetoothAdapter adapter;
    private FscSppCallbacks callbacks;
    private volatile BluetoothSocket socket;
    private BluetoothDevice device;
    private boolean scanning;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            if (device != null && callbacks != null) {
                callbacks.sppDeviceFound(new BluetoothDeviceWrapper(device), rssi);
            }
        }
    };

    private FscSppApiImp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FscSppApiImp getInstance(Context context) {
        if (instance == null) {
            instance = new FscSppApiImp(context);
        }
        return instance;
    }

    public void initialize() {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setCallbacks(FscSppCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean isBtEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** Reports each device found until stopScan, which runs by itself after timeOut ms. */
    public void startScan(int timeOut) {
        if (scanning) {
            stopScan();
        }
        scanning = true;
        context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        adapter.startDiscovery();
        callbacks.startScan();
        handler.postDelayed(scanTimeout, timeOut);
    }

    public void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            scanning = false;
            context.unregisterReceiver(foundReceiver);
        }
        adapter.cancelDiscovery();
        callbacks.stopScan();
    }

    /** Opens an SPP socket to the address; false when the address is bad or the connect fails. */
    public boolean connect(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        BluetoothSocket s;
        InputStream in;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            in = s.getInputStream();
        } catch (IOException e) {
            return false;
        }
        this.device = device;
        socket = s;
        callbacks.sppConnected(device);
        new Thread(() -> read(s, in, device), "spp-reader").start();
        return true;
    }

    private void read(BluetoothSocket s, InputStream in, BluetoothDevice device) {
        byte[] buf = new byte[1024];
        try {
            int n;
            while (socket == s && (n = in.read(buf)) > 0) {
                byte[] data = Arrays.copyOf(buf, n);
                StringBuilder hex = new StringBuilder();
                for (byte b : data) {
                    hex.append(String.format("%02X", b));
                }
                callbacks.packetReceived(data, hex.toString(), new String(data, StandardCharsets.US_ASCII));
            }
        } catch (IOException ignored) {
            // the connection is gone
        }
        if (socket == s) {
            socket = null;
            callbacks.sppDisconnected(device);
        }
    }

    public void disconnect() {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            callbacks.sppDisconnected(device);
        }
    }

    /** Writes the bytes to the connection; false when not connected or the write fails. */
    public boolean send(byte[] data) {
        BluetoothSocket s = socket;
        if (s == null) {
            return false;
        }
        try {
            s.getOutputStream().write(data);
            s.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
