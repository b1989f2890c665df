/*
 * Exposes a Bluetooth printer as one shared instance per process: init builds the only
 * PrinterInstance, which creates and initializes a static FscSppApiImp once and registers an
 * SppCallbacksImp on it, and getInstance returns that instance afterwards. Most CPCL and ESC
 * methods check that the instance exists, then forward their arguments together with mPrinter to
 * static overloads of a. sendBytesData splits raw byte arrays into timed packets for the link.
 * Data coming back is held in static volatile buffers: getBatteryVoltageEsc polls returnData, and
 * analysisPrintDataWithData cuts length-prefixed frames into returnData6068, carrying partial
 * input over in leftData.
 */
package com.telrovex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.feasycom.controler.FscSppApiImp;
import com.telrovex.sdk.bean.PrintStatus;
import com.telrovex.sdk.callback.DeviceFoundImp;
import com.telrovex.sdk.callback.PrintCallback;
import com.telrovex.sdk.callback.PrinterInstanceApi;
import com.telrovex.sdk.callback.PutySppCallbacksImp;
import com.telrovex.sdk.utils.Barcode;
import com.telrovex.sdk.utils.PAlign;
import com.telrovex.sdk.utils.XLog;

/**
 * description 打印机接口层实现工具类
 */
public class PrinterInstance implements PrinterInstanceApi {
    /**
     * Static, so one link object serves the whole process; it is created and initialized only on
     * the first construction and stays null before that, which is the case the transport methods
     * guard against.
     */
    private static FscSppApiImp fscSppApi = null;
    /**
     * The single instance set by init; the print wrappers pass it on as the printer argument.
     */
    static PrinterInstanceApi mPrinter = null;
    DeviceFoundImp deviceFoundImp;
    PutySppCallbacksImp putySppCallbacksImp;
    /**
     * Static and volatile so a value stored on one thread is seen by another thread polling it, as
     * getBatteryVoltageEsc does; it can be null, empty or hold the latest reply.
     */
    static volatile byte[] returnData;
    /**
     * 用于存放返回的CPCL数据
     */
    private static volatile byte[] returnData6068;
    static volatile String returnDataT6000 = "";
    /**
     * Bytes from the previous buffer that are put in front of the next packet: an incomplete frame
     * from its 0x1D 0x28 0x4C header on, or the bytes after a complete frame. Empty when the last
     * frame ended exactly at the end of the buffer.
     */
    byte[] leftData = new byte[0];
    /**
     * Remembers which path the latest printType 1 call of printLabelNewEsc chose, so later calls
     * with other print types follow it; printLabelEsc sets it back to false.
     */
    boolean isPrintLabelNew = false;

    @Override
    public byte[] getReturnData() {
        return returnData;
    }

    @Override
    public void clearReturnData() {
        // An empty array rather than null, so a caller testing the length sees zero.
        returnData = new byte[0];
    }

    @Override
    public byte[] getReturnData6068() {
        return returnData6068;
    }

    @Override
    public void clearReturnData6068() {
        returnData6068 = new byte[0];
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls, even with another Context, keep
        // it.
        if (mPrinter == null) {
            mPrinter = new PrinterInstance(context);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static PrinterInstanceApi getInstance() {
        return mPrinter;
    }

    private PrinterInstance(Context context) {
        // The constructor is private and only init calls it, so the link object is set up once.
        if (null == fscSppApi) {
            fscSppApi = FscSppApiImp.getInstance(context);
            fscSppApi.initialize();
        }
        fscSppApi.setCallbacks(new SppCallbacksImp(this));
    }

    /**
     * Scans newData for the first 0x1D 0x28 0x4C header, followed by a two-byte length and that
     * many payload bytes. A complete frame is stored in returnData6068 and the scan stops; an
     * incomplete one goes to leftData and returnData6068 keeps its old value. With no header
     * found, neither field changes.
     */
    void analysisPrintDataWithData(byte[] newData) {
        for (int i = 0; i < newData.length; i++) {
            // A header is matched only when at least six bytes remain from position i, so a header
            // in the last five bytes of the buffer is not found.
            if ((i + 5) < newData.length && newData[i] == 0x1D && newData[i + 1] == 0x28 && newData[i + 2] == 0x4C) {
                // Low byte first: length bytes 0x03 and 0x01 give 3 + 256 = 259 payload bytes.
                int dataLength = (newData[i + 3] & 0xFF) + ((newData[i + 4] & 0xFF) << 8);
                // Example: a 7-byte buffer with the header at 0 and length 5 holds only 2 payload
                // bytes; 5 > 2, so everything from the header on is kept.
                if (dataLength > newData.length - i - 5) {
                    // Returning here leaves returnData6068 untouched, so the previous frame stays
                    // readable.
                    leftData = a.a(newData, i, newData.length - i);
                    return;
                }
                // When bytes follow the frame, leftData keeps only those bytes. When the frame ends
                // the buffer, leftData is emptied.
                if (dataLength < newData.length - i - 5)
                    leftData = a.a(newData, i + 5 + dataLength, newData.length - i - 5 - dataLength);
                else leftData = new byte[0];
                // The stored frame is header, length bytes and payload: length 3 at i = 0 gives 8
                // bytes, and in a 10-byte buffer the last 2 bytes went to leftData above.
                returnData6068 = a.a(newData, i, 5 + dataLength);
                // Only the first complete frame is taken; a second frame in the same buffer stays
                // inside leftData.
                break;
            }
        }
    }

    @Override
    public void stopPrinting() {
        a.a = true;
    }

    @Override
    public void setDeviceFoundImp(DeviceFoundImp dfi) {
        this.deviceFoundImp = dfi;
    }

    @Override
    public void setPutySppCallbacksImp(PutySppCallbacksImp psc) {
        this.putySppCallbacksImp = psc;
    }

    @Override
    public boolean isBtEnabled() {
        // The transport methods test fscSppApi, not mPrinter, because they call the link object
        // directly.
        if (fscSppApi == null) {
            XLog.e("printer", "close failed! fscSppApi is null");
            return false;
        }
        return fscSppApi.isBtEnabled();
    }

    @Override
    public void startScan(int timeOut) {
        if (fscSppApi == null) {
            XLog.e("printer", "close failed! fscSppApi is null");
            return;
        }
        fscSppApi.startScan(timeOut);
    }

    @Override
    public void stopScan() {
        if (fscSppApi == null) {
            XLog.e("printer", "close failed! fscSppApi is null");
            return;
        }
        fscSppApi.stopScan();
    }

    @Override
    public boolean connect(String address) {
        if (fscSppApi == null) {
            XLog.e("printer", "close failed! fscSppApi is null");
            return false;
        }
        return fscSppApi.connect(address);
    }

    @Override
    public void closeConnection() {
        if (fscSppApi == null) {
            XLog.e("printer", "close failed! fscSppApi is null");
            return;
        }
        fscSppApi.disconnect();
    }

    @Override
    public void startCpcl(int pageWidthInches, int pageHeightInches, int copyCount) {
        // From here on the wrappers test mPrinter and hand it to the overloads of a as the printer
        // to use.
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(pageWidthInches, pageHeightInches, copyCount, mPrinter);
    }

    public void setLabelWidthCpcl(int labelWidth) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(labelWidth, mPrinter);
    }

    @Override
    public void pringTextCpcl(int xPositionDots, int yPositionDots, int fontType, int fontSizeDots, int ifRotation, String printInfo) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(xPositionDots, yPositionDots, fontType, fontSizeDots, ifRotation, printInfo, mPrinter);
    }

    @Override
    public void boldFontStartCpcl(int space) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.b(space, mPrinter);
    }

    @Override
    public void boldFontEndCpcl() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(mPrinter);
    }

    @Override
    public void pringCodeCpcl(boolean isSetNum, String codeType, int xPositionDots, int yPositionDots, int narrowWide, int wideWide, int codeHeight, String content) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(isSetNum, codeType, xPositionDots, yPositionDots, narrowWide, wideWide, codeHeight, content, mPrinter);
    }

    @Override
    public void pringQrCpcl(int xPositionDots, int yPositionDots, int eccLevel, int mcount, String model, String content) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(xPositionDots, yPositionDots, eccLevel, mcount, model, content, mPrinter);
    }

    @Override
    public void rectangularBoxCpcl(int x0, int y0, int x1, int y1, int thickness) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(x0, y0, x1, y1, thickness, mPrinter);
    }

    @Override
    public void lineSegmentCpcl(int x0, int y0, int x1, int y1, int thickness) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.b(x0, y0, x1, y1, thickness, mPrinter);
    }

    @Override
    public void pringBmpCpcl(int xPositionDots, int yPositionDots, Bitmap bitmap) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(xPositionDots, yPositionDots, bitmap, mPrinter);
    }

    @Override
    public void printCpcl() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.b(mPrinter);
    }

    @Override
    public void calibrateCpcl() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.c(mPrinter);
    }

    @Override
    public void printLabelOP380Cpcl(Bitmap bitmap, int labelWidth, int labelHeight) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        // Passes 0 and 0 as the first two position arguments, followed by the label width and
        // height.
        a.a(0, 0, labelWidth, labelHeight, bitmap, mPrinter);
    }

    @Override
    public void initializePrinterEsc() {
        // Sends ESC @, the ESC/POS initialize command, through sendBytesData, so it needs only the
        // link object, not mPrinter.
        sendBytesData(new byte[]{0x1b, 0x40});
    }

    @Override
    public void enterEsc() {
        // Sends the single carriage return byte 0x0D.
        sendBytesData(new byte[]{0x0d});
    }

    @Override
    public void goToTheNextPageEsc() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.d(mPrinter);
    }

    @Override
    public void printCenteredTextEsc(String text) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(text, mPrinter);
    }

    @Override
    public void printLeftTextEsc(String text) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.b(text, mPrinter);
    }

    @Override
    public void printRightTextEsc(String text) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.c(text, mPrinter);
    }

    @Override
    public void printTextEsc(String text) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.d(text, mPrinter);
    }

    @Override
    public byte[] getPrinterStatusEsc() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            // Queries return an empty array instead of null when there is no instance, so callers
            // can test the length.
            return new byte[0];
        }
        return a.e(mPrinter);
    }

    @Override
    public byte[] getPrinterErrorStatusEsc() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return new byte[0];
        }
        return a.f(mPrinter);
    }

    @Override
    public byte[] getRibbonMessageEsc() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return new byte[0];
        }
        return a.g(mPrinter);
    }

    @Override
    public byte[] getPrinterCacheSizeEsc() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return new byte[0];
        }
        return a.h(mPrinter);
    }

    @Override
    public byte[] getPrinterTransmissionStatusEsc(int num) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return new byte[0];
        }
        return a.c(num, mPrinter);
    }

    @Override
    public byte[] queryPrinterInformationEsc(int num) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return new byte[0];
        }
        return a.d(num, mPrinter);
    }

    @Override
    public void printCodeEsc(byte model, int width, int height, int position, String content) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        // The barcode settings are bundled into a Barcode object before forwarding.
        Barcode barcode = new Barcode(model, width, height, position, content);
        a.a(barcode, mPrinter);
    }

    @Override
    public void printImageEsc(Bitmap bitmap, PAlign align, int printImgHeight, boolean isMoreFun) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(bitmap, align, printImgHeight, isMoreFun, mPrinter);
    }

    @Override
    public void printColorImg2GrayEsc(Bitmap bitmap, PAlign align, int printImgHeight, boolean isMoreFun) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.b(bitmap, align, printImgHeight, isMoreFun, mPrinter);
    }

    @Override
    public void setPrintDesityEsc(int num) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        // Values outside 0 to 14 are dropped without a log or error, so 15 sends nothing.
        if (num >= 0 && num <= 14)
            a.g(num, mPrinter);
    }

    @Override
    public void setPrintSpeedEsc(int num) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        // Speed accepts 0 to 4; other values are ignored silently.
        if (num >= 0 && num <= 4)
            a.h(num, mPrinter);
    }

    @Override
    public void setPageTypeEsc(int num) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        // Only 0, 1 or 2 are forwarded.
        if (num <= 2 && num >= 0) {
            a.i(num, mPrinter);
        }
    }

    @Override
    public void setPrintQulityEsc(int num) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        if (num <= 2 && num >= 0) {
            a.j(num, mPrinter);
        }
    }

    @Override
    public void drawLineEsc(int min, int max, int num) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        // A negative value in any of the three arguments drops the whole call.
        if (min >= 0 && max >= 0 && num >= 0)
            a.b(min, max, num, mPrinter);
    }

    @Override
    public String getQueryVersionEsc() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            // An empty string here makes printLabelNewEsc fall back to printLabelEsc.
            return "";
        }
        return a.j(mPrinter);
    }

    /**
     * 用于将英文转成数字类型的字符串
     */
    private String corresponding(String str) {
        // Maps "A" through "J" to "0" through "9"; any other string is returned unchanged, so "C"
        // gives "2" and "7" stays "7".
        switch (str) {
            case "A":
                str = "0";
                break;
            case "B":
                str = "1";
                break;
            case "C":
                str = "2";
                break;
            case "D":
                str = "3";
                break;
            case "E":
                str = "4";
                break;
            case "F":
                str = "5";
                break;
            case "G":
                str = "6";
                break;
            case "H":
                str = "7";
                break;
            case "I":
                str = "8";
                break;
            case "J":
                str = "9";
                break;
        }
        return str;
    }

    @Override
    public byte[] getBatteryVoltageEsc() {
        // Set to null first so a reply left from an earlier command cannot end the wait at once.
        returnData = null;
        // Called on mPrinter, so init must have run; the command goes out with the default 60 ms
        // pause and 512-byte packets.
        mPrinter.sendBytesData(new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x30});
        long start = System.currentTimeMillis();
        // Polls on the calling thread without sleeping until returnData holds at least one byte or
        // more than 1000 ms have passed.
        while (true) {
            long current = System.currentTimeMillis();
            if ((current - start) > 1000) {
                break;
            }
            if ((returnData != null) && (returnData.length > 0)) {
                break;
            }
        }
        // Only the first two bytes are returned; a one-byte reply, or none in time, yields two
        // zero bytes.
        if ((returnData != null) && (returnData.length >= 2)) {
            return new byte[]{returnData[0], returnData[1]};
        } else {
            return new byte[2];
        }
    }

    @Override
    public void closePrinterEsc() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.i(mPrinter);
    }

    @Override
    public void setUnderlineModeEsc(int type) {
        a.e(type, mPrinter);
    }

    @Override
    public void printTheLowerFigureEsc(int num) {
        a.f(num, mPrinter);
    }

    @Override
    public void setTheLowerFigureEsc(int type, Bitmap bmp) {
        a.a(type, bmp, mPrinter);
    }

    @Override
    public void printLabelPT80(Bitmap labelBmp, int width, int height, int gap, int density, int speed) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(labelBmp, width, height, gap, density, speed, mPrinter);
    }

    @Override
    public void printLabel60DCEsc(Bitmap labelBmp, Bitmap printImgBmp, int width, int height, boolean isRotate, String cmd, int density, int speed, PrintCallback callback) {
        if (mPrinter == null) {
            PrintStatus status = new PrintStatus();
            // Without an instance the callback receives a PrintStatus with printType -1 instead of
            // a log line, so callback must not be null here.
            status.printType = -1;
            callback.onPrintPallback(status);
            return;
        }
        a.a(labelBmp, printImgBmp, width, height, isRotate, cmd, density, speed, mPrinter, callback);
    }

    @Override
    public void printLabel68DCEsc(Bitmap labelBmp, int width, int height, boolean isrotate, String cmd, int density, int speed, PrintCallback callback) {
        if (mPrinter == null) {
            PrintStatus status = new PrintStatus();
            status.printType = -1;
            callback.onPrintPallback(status);
            return;
        }
        a.a(labelBmp, width, height, isrotate, cmd, density, speed, mPrinter, callback);
    }

    @Override
    public void printLabelNewEsc(Bitmap labelBmp, int width, int printType, int density, int speed, int gap) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        // Widths of 0 or 1 always take the plain printLabelEsc path.
        if (width > 1) {
            // Only printType 1 queries the version and cache size; the result decides the path for
            // this call and, through isPrintLabelNew, for later calls with other print types.
            if (printType == 1) {
                String version = mPrinter.getQueryVersionEsc();
                if (!TextUtils.isEmpty(version)) {
                    // Version strings shorter than 13 characters cannot supply characters 7 to 12
                    // and fall back to printLabelEsc.
                    if (version.length() >= 13) {
                        // Characters 7 and 8 go through corresponding and characters 9 to 12 are
                        // kept as they are, so "CA0320" in that place yields "200320". A result
                        // that is not numeric counts as 0 and falls back to printLabelEsc.
                        String str = corresponding(version.substring(7, 8)) + corresponding(version.substring(8, 9)) + version.substring(9, 13);
                        // The cache size is queried whenever the version is long enough, even when
                        // the derived number later turns out too low.
                        byte[] size = getPrinterCacheSizeEsc();
                        Log.i("TAG", version + "      " + str);
                        int value;
                        try {
                            value = Integer.parseInt(str);
                        } catch (NumberFormatException e) {
                            value = 0;
                        }
                        // Both conditions must hold: a derived number of at least 200320 and a
                        // cache reply of at least six bytes.
                        if (value >= 200320 && size != null && size.length >= 6) {
                            // Bytes 4 and 5 form a little-endian number: 0x20 and 0x03 give 0x0320
                            // = 800.
                            int offset = ((size[5] & 0xFF) << 8) + (size[4] & 0xFF);
                            // The new path needs that number to exceed the bitmap height in
                            // pixels; a bitmap 800 pixels high against 800 falls back to
                            // printLabelEsc.
                            if (offset > labelBmp.getHeight()) {
                                mPrinter.setPrintDesityEsc(density);
                                mPrinter.setPrintSpeedEsc(speed);
                                // Density and speed go through the range-checked setters first,
                                // then the overload of a that also takes gap prints the label.
                                a.a(labelBmp, width, printType, gap, mPrinter);
                                isPrintLabelNew = true;
                            } else {
                                mPrinter.printLabelEsc(labelBmp, width, printType, density, speed);
                            }
                        } else {
                            mPrinter.printLabelEsc(labelBmp, width, printType, density, speed);
                        }
                    } else {
                        mPrinter.printLabelEsc(labelBmp, width, printType, density, speed);
                    }
                } else {
                    mPrinter.printLabelEsc(labelBmp, width, printType, density, speed);
                }
            } else {
                // Before any printType 1 call the flag is false, so printLabelEsc is used.
                if (isPrintLabelNew) {
                    a.a(labelBmp, width, printType, gap, mPrinter);
                } else {
                    mPrinter.printLabelEsc(labelBmp, width, printType, density, speed);
                }
            }
        } else {
            mPrinter.printLabelEsc(labelBmp, width, printType, density, speed);
        }
    }

    @Override
    public void printLabelEsc(Bitmap labelBmp, int width, int printType, int density, int speed) {
        // Reset before the null check, so even a call that stops at the check sends later non-1
        // print types of printLabelNewEsc down this path. mPrinter is this same object, so calls
        // from printLabelNewEsc reset this flag too.
        isPrintLabelNew = false;
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        // Density and speed are sent as separate commands before the label; out-of-range values
        // are skipped by those setters while the label still prints.
        mPrinter.setPrintDesityEsc(density);
        mPrinter.setPrintSpeedEsc(speed);
        a.a(labelBmp, width, printType, mPrinter);
    }

    @Override
    public void printLabelT32Esc(Bitmap labelBmp, boolean type, boolean direction, boolean font, int offset, int space, int text) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.b(labelBmp, type, direction, font, offset, space, text, mPrinter);
    }

    @Override
    public void printLabelT3280Esc(Bitmap labelBmp, boolean type, boolean direction, boolean chapterPrinting, int density, int speed, int offset) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.a(labelBmp, type, direction, chapterPrinting, density, speed, offset, mPrinter);
    }

    @Override
    public void printLabelT6000ACEsc(Bitmap labelBmp, int printType, int density, int speed) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return;
        }
        a.b(labelBmp, printType, density, speed, mPrinter);
    }

    @Override
    public int enterUpdateMode() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return -1;
        }
        return a.k(mPrinter);
    }

    @Override
    public boolean isSupportUpgrade() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return false;
        }
        return a.l(mPrinter);
    }

    @Override
    public boolean isSendData() {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return false;
        }
        return a.m(mPrinter);
    }

    @Override
    public int sendData(String data) {
        if (mPrinter == null) {
            XLog.e("printer", "close failed! myPrinterPort is null");
            return -1;
        }
        return a.e(data, mPrinter);
    }

    @Override
    public int sendBytesData(byte[] srcData) {
        // Defaults: a 60 ms pause after each send and 512-byte packets.
        return sendBytesData(srcData, 60, 512);
    }

    @Override
    public int sendBytesData(byte[] srcData, int printInterval, int packetSize) {
        if (fscSppApi == null) {
            XLog.e("PrinterInstance", "sendBytesData failed! myPrinterPort is null");
            return -1;
        }
        // Return codes: -1 without the link object, -2 for null or empty input, -3 when the last
        // send fails, otherwise the input length.
        if (srcData == null || srcData.length == 0) {
            XLog.w("PrinterInstance", "sendBytesData failed! srcData is null or srcData has no srcData!");
            return -2;
        }

        Log.d("10000", "分包大小:" + 512);
        // packetSize must be positive; 0 makes this division throw ArithmeticException. Example:
        // 1300 bytes with 512 gives 2 full packets and a 276-byte remainder.
        int subpackageNum = srcData.length / packetSize;
        byte[] theNewArr = new byte[packetSize];//新行数据
        byte[] remainingDataNew = new byte[srcData.length - packetSize * subpackageNum];//剩余数据
        // Input shorter than one packet skips the loop and goes out in a single send.
        if (subpackageNum > 0) {
            for (int i = 0; i <= (subpackageNum - 1); i++) {
                System.arraycopy(srcData, i * packetSize, theNewArr, 0, packetSize);
                fscSppApi.send(theNewArr);
                try {
                    // The pause spaces the writes; an interrupt only prints the stack trace and
                    // the loop goes on.
                    Thread.sleep(printInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            System.arraycopy(srcData, packetSize * subpackageNum, remainingDataNew, 0, srcData.length - packetSize * subpackageNum);
            // The bytes past the last full packet, 276 in the 1300-byte example, go out here, and
            // only this send decides the -3 return code.
            boolean result = fscSppApi.send(remainingDataNew);
            if (!result) {
                return -3;
            }
        } else {
            boolean result = fscSppApi.send(srcData);
            if (!result) {
                return -3;
            }
        }
        try {
            // One more pause follows the last send, so the 1300-byte example blocks for about
            // three intervals, 180 ms with the defaults.
            Thread.sleep(printInterval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return srcData.length;
    }
}
