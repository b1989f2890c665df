/*
 * The calls an app makes on the printer: Bluetooth scan and connection, CPCL and ESC commands,
 * queries, label jobs and firmware upgrade. Commands are built by class a and sent through
 * sendBytesData, and replies are read through getReturnData and getReturnData6068. Queries and
 * label jobs poll on the calling thread until a reply or a timeout. Listeners registered here
 * receive the SPP events that SppCallbacksImp forwards.
 */
package com.telrovex.sdk.callback;

import android.graphics.Bitmap;

import com.telrovex.sdk.utils.PAlign;

/**
 * What an app calls on PrinterInstance.getInstance(): the Bluetooth connection, CPCL pages, ESC
 * commands and queries, label models and firmware upgrade.
 */
public interface PrinterInstanceApi {
    /**
     * Holds the printer's last packet, as the connection test shows. Class a's queries treat null
     * or empty as no reply yet.
     */
    byte[] getReturnData();

    /**
     * Class a calls this before each query, so a reply left from an earlier command is not taken
     * as the answer.
     */
    void clearReturnData();

    /**
     * A 60DC or 68DC job reads its status frame here and needs more than five bytes before it uses
     * the sixth.
     */
    byte[] getReturnData6068();

    void clearReturnData6068();

    /**
     * Also ends a 60DC or 68DC label's wait for its status frame early, which leaves the reported
     * status at -2.
     */
    void stopPrinting();

    void setDeviceFoundImp(DeviceFoundImp dfi);

    void setPutySppCallbacksImp(PutySppCallbacksImp psc);

    boolean isBtEnabled();

    /**
     * timeOut is in milliseconds. With 5000, the test sees stopScan reported after 5000 ms of
     * main-looper time, and devices found later are not reported.
     */
    void startScan(int timeOut);

    void stopScan();

    /**
     * Answers false for a string that is not a Bluetooth address and true once the printer at
     * address is connected, as the test shows.
     */
    boolean connect(String address);

    void closeConnection();

    void startCpcl(int pageWidthInches, int pageHeightInches, int copyCount);

    void pringTextCpcl(int xPositionDots, int yPositionDots, int fontType, int fontSizeDots, int ifRotation, String printInfo);

    void boldFontStartCpcl(int space);

    void boldFontEndCpcl();

    void pringCodeCpcl(boolean isSetNum, String codeType, int xPositionDots, int yPositionDots, int narrowWide, int wideWide, int codeHeight, String content);

    void pringQrCpcl(int xPositionDots, int yPositionDots, int eccLevel, int mcount, String model, String content);

    void rectangularBoxCpcl(int x0, int y0, int x1, int y1, int thickness);

    void lineSegmentCpcl(int x0, int y0, int x1, int y1, int thickness);

    void pringBmpCpcl(int xPositionDots, int yPositionDots, Bitmap bitmap);

    void printCpcl();

    void calibrateCpcl();

    void printLabelOP380Cpcl(Bitmap bitmap, int labelWidth, int labelHeight);

    void initializePrinterEsc();

    void enterEsc();

    void goToTheNextPageEsc();

    void printCenteredTextEsc(String text);

    void printLeftTextEsc(String text);

    void printRightTextEsc(String text);

    void printTextEsc(String text);

    byte[] getPrinterStatusEsc();

    byte[] getPrinterErrorStatusEsc();

    byte[] getRibbonMessageEsc();

    byte[] getPrinterCacheSizeEsc();

    byte[] getPrinterTransmissionStatusEsc(int num);

    byte[] queryPrinterInformationEsc(int num);

    void printCodeEsc(byte model, int width, int height, int position, String content);

    void printImageEsc(Bitmap bitmap, PAlign align, int printImgHeight, boolean isMoreFun);

    void printColorImg2GrayEsc(Bitmap bitmap, PAlign align, int printImgHeight, boolean isMoreFun);

    void setPrintDesityEsc(int num);

    void setPrintSpeedEsc(int num);

    void setPageTypeEsc(int num);

    void setPrintQulityEsc(int num);

    void drawLineEsc(int min, int max, int num);

    String getQueryVersionEsc();

    /**
     * Each call sends the query again. The test shows it returns the first two bytes of the reply,
     * or two zero bytes when no reply comes.
     */
    byte[] getBatteryVoltageEsc();

    void closePrinterEsc();

    void setUnderlineModeEsc(int type);

    void printTheLowerFigureEsc(int num);

    void setTheLowerFigureEsc(int type, Bitmap bmp);

    void printLabelPT80(Bitmap labelBmp, int width, int height, int gap, int density, int speed);

    void printLabel60DCEsc(Bitmap labelBmp, Bitmap printImgBmp, int width, int height, boolean isRotate, String cmd, int density, int speed, PrintCallback callback);

    void printLabel68DCEsc(Bitmap labelBmp, int width, int height, boolean isrotate, String cmd, int density, int speed, PrintCallback callback);

    void printLabelNewEsc(Bitmap labelBmp, int width, int printType, int density, int speed, int gap);

    void printLabelEsc(Bitmap labelBmp, int width, int printType, int density, int speed);

    void printLabelT32Esc(Bitmap labelBmp, boolean type, boolean direction, boolean font, int offset, int space, int text);

    void printLabelT3280Esc(Bitmap labelBmp, boolean type, boolean direction, boolean chapterPrinting, int density, int speed, int offset);

    void printLabelT6000ACEsc(Bitmap labelBmp, int printType, int density, int speed);

    int enterUpdateMode();

    boolean isSupportUpgrade();

    boolean isSendData();

    /**
     * data is hex text, two digits per byte, so "1B40" sends 0x1B 0x40.
     */
    int sendData(String data);

    /**
     * The test shows -3 when not connected, -2 for an empty array, and otherwise the number of
     * bytes sent, which arrive whole and in order.
     */
    int sendBytesData(byte[] srcData);

    int sendBytesData(byte[] srcData, int printInterval, int packetSize);
}
