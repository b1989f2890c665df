/*
 * Receives every SPP event from the Bluetooth controller and passes it on to the app's listeners.
 * Each event goes first to the PutySppCallbacksImp listener; scan results and connections also go
 * to the DeviceFoundImp listener. Both listeners are read from PrinterInstance.mPrinter at the
 * moment of the event. Incoming packets also update the shared static reply fields of
 * PrinterInstance: returnData holds the last packet, and returnDataT6000 holds the rebuilt ready
 * reply that class a's banded label jobs wait on. A listener that is still null is skipped, so
 * events that come before it is set are lost for that listener.
 */
package com.telrovex.sdk;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscSppCallbacks;

/**
 * Forwards SPP callbacks to the registered listeners and tracks the data returned by the printer.
 */
class SppCallbacksImp implements FscSppCallbacks {
    /**
     * The instance passed in supplies leftData and the frame parser, but listeners are looked up
     * on the static singleton. Each cast expects mPrinter to be a PrinterInstance already set by
     * init.
     */
    private PrinterInstance printerInstance;

    /**
     * The instance must not be null, because packetReceived reads its leftData and calls its
     * parser on every packet.
     */
    SppCallbacksImp(PrinterInstance printerInstance) {
        this.printerInstance = printerInstance;
    }

    /**
     * Scan results go to both listeners, the SPP listener first.
     */
    @Override
    public void sppDeviceFound(final BluetoothDeviceWrapper bdw, final int rssi) {
        // The listener is read again on each event, so one set or replaced after construction
        // takes effect at once.
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.sppDeviceFound(bdw, rssi);
        }
        // The DeviceFoundImp listener gets the same wrapper and rssi only after the SPP listener
        // has returned, so an exception thrown by the first keeps the event from the second.
        if (((PrinterInstance) PrinterInstance.mPrinter).deviceFoundImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).deviceFoundImp.sppDeviceFound(bdw, rssi);
        }
    }

    /**
     * Scan start and stop reach only the SPP listener, once each per scan, whether the scan ends
     * by timeout or by stopScan.
     */
    @Override
    public void startScan() {
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.startScan();
        }
    }

    @Override
    public void stopScan() {
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.stopScan();
        }
    }

    /**
     * A connection is reported to both listeners; the other events reach only the SPP listener.
     */
    @Override
    public void sppConnected(BluetoothDevice device) {
        // The SPP listener hears of the connection before the DeviceFoundImp listener; the
        // connection test checks this order.
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.sppConnected(device);
        }
        if (((PrinterInstance) PrinterInstance.mPrinter).deviceFoundImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).deviceFoundImp.sppConnected(device);
        }
    }

    /**
     * Disconnection goes only to the SPP listener, so code that follows connection state through
     * DeviceFoundImp alone never hears of it.
     */
    @Override
    public void sppDisconnected(BluetoothDevice device) {
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.sppDisconnected(device);
        }
    }

    @Override
    public void connectProgressUpdate(BluetoothDevice device, int progress) {
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.connectProgressUpdate(device, progress);
        }
    }

    /**
     * value is handed on unchanged, together with the progress count.
     */
    @Override
    public void sendPacketProgress(BluetoothDevice device, int progress, byte[] value) {
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.sendPacketProgress(device, progress, value);
        }
    }

    /**
     * The order matters. The listener sees the packet first, then returnData is replaced, then
     * leftData is joined with the packet and parsed for a 0x1D 0x28 0x4C frame, and last the reply
     * text is updated.
     */
    @Override
    public void packetReceived(byte[] dataBuf, String rawData, String asciiData) {
        // The SPP listener runs before any reply field changes, so reading returnData or
        // returnDataT6000 inside that callback still shows the previous packet's state.
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.packetReceived(dataBuf, rawData, asciiData);
        }
        // Any non-empty packet stored here ends the wait in getBatteryVoltageEsc.
        PrinterInstance.returnData = dataBuf;
        // Bytes kept from earlier packets come first, so a frame split across packets can still be
        // found. The result is a new array, and neither input is changed.
        byte[] newData = a.a(printerInstance.leftData, dataBuf);
        printerInstance.analysisPrintDataWithData(newData);
        // Upper-case hex, two digits per byte. Packets 0x12, then 0x34, then 0x56 give "12", "34"
        // and "56", which the switch below joins into "123456".
        String returnDataStr = a.a(dataBuf);
        // Logged at info level under the tag "TAG" for every packet, before the switch runs.
        Log.i("TAG", "接收到机器返回数据：" + returnDataStr);
        // Rebuilds a reply that may arrive split: "12"+"34"+"56", "12"+"3456" and "1234"+"56" all
        // end as "123456". A part that arrives out of order replaces the value, and "12" or "1234"
        // always starts over.
        switch (returnDataStr) {
            case "12":
                PrinterInstance.returnDataT6000 = "12";
                break;
            case "34":
                if ("12".equals(PrinterInstance.returnDataT6000)) {
                    PrinterInstance.returnDataT6000 = PrinterInstance.returnDataT6000 + "34";
                } else {
                    PrinterInstance.returnDataT6000 = returnDataStr;
                }
                break;
            case "56":
                if ("1234".equals(PrinterInstance.returnDataT6000)) {
                    PrinterInstance.returnDataT6000 = PrinterInstance.returnDataT6000 + "56";
                } else {
                    PrinterInstance.returnDataT6000 = returnDataStr;
                }
                break;
            case "1234":
                PrinterInstance.returnDataT6000 = "1234";
                break;
            case "3456":
                if ("12".equals(PrinterInstance.returnDataT6000)) {
                    PrinterInstance.returnDataT6000 = PrinterInstance.returnDataT6000 + "3456";
                } else {
                    PrinterInstance.returnDataT6000 = returnDataStr;
                }
                break;
            // Any other packet text replaces the accumulated value.
            default:
                PrinterInstance.returnDataT6000 = returnDataStr;
                break;
        }
    }

    @Override
    public void otaProgressUpdate(int progress, int mode) {
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.otaProgressUpdate(progress, mode);
        }
    }

    /**
     * Forwarded only to the SPP listener; no reply field is touched.
     */
    @Override
    public void atCommandCallBack(String cmd, String method, String result) {
        if (((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp != null) {
            ((PrinterInstance) PrinterInstance.mPrinter).putySppCallbacksImp.atCommandCallBack(cmd, method, result);
        }
    }
}
