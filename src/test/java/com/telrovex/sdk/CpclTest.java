/*
 * Checks the CPCL text the SDK sends for a full page, a calibration and an OP380 label. Each test
 * connects through PrinterEnd and compares every byte the printer end received with GBK-encoded
 * command text and the DOTS bitmap bytes, so any change in spacing, line ends or order fails.
 */
package com.telrovex.sdk;

import com.telrovex.sdk.callback.PrinterInstanceApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class CpclTest {
    /** The bitmap's dots, two bytes a row: 80 40, then 7F 80. */
    private static final byte[] DOTS = {(byte) 0x80, 0x40, 0x7F, (byte) 0x80};

    @Rule
    public final PrinterEnd printer = new PrinterEnd();

    /**
     * The GBK charset is used here, so 你好 in the expected text stands for its GBK bytes; LabelTest
     * uses this for its CPCL and TSPL text too.
     */
    static byte[] gbk(String text) {
        return text.getBytes(Charset.forName("GBK"));
    }

    @Test
    public void pageSendsEachLineInOrder() throws Exception {
        PrinterInstanceApi api = printer.connect();
        // Traced: startCpcl(2, 3, 1) is expected as 600 in the opening line and as PAGE-WIDTH 400,
        // each of the first two arguments times 200.
        api.startCpcl(2, 3, 1);
        ((PrinterInstance) api).setLabelWidthCpcl(560);
        api.pringTextCpcl(10, 20, 4, 0, 0, "Hello");
        // A last argument of 3 turns TEXT into TEXT270, while 0 keeps plain TEXT; the font numbers
        // 4 0 go out ahead of x and y.
        api.pringTextCpcl(10, 60, 4, 0, 3, "你好");
        api.boldFontStartCpcl(2);
        api.boldFontEndCpcl();
        api.pringCodeCpcl(false, "128", 10, 100, 1, 2, 50, "123");
        // With true the barcode line is wrapped in BARCODE-TEXT 7 0 5 and BARCODE-TEXT OFF; with
        // false it goes out alone.
        api.pringCodeCpcl(true, "EAN13", 10, 160, 2, 3, 40, "456");
        api.pringQrCpcl(10, 200, 2, 6, "2", "QR");
        api.rectangularBoxCpcl(0, 1, 100, 50, 2);
        api.lineSegmentCpcl(0, 3, 100, 4, 1);
        api.pringBmpCpcl(5, 6, PrinterEnd.bitmap("#........#", ".########."));
        api.printCpcl();
        printer.assertReceived(a.a(a.a(a.a(gbk("! 0 200 200 600 1\r\nPAGE-WIDTH 400\r\nPAGE-WIDTH 560\r\n"
                + "TEXT 4 0 10 20 Hello\r\nTEXT270 4 0 10 60 你好\r\nSETBOLD 2\r\nSETBOLD 0\r\n"
                + "BARCODE 128 1 2 50 10 100 123\r\n"
                + "BARCODE-TEXT 7 0 5\r\nBARCODE EAN13 2 3 40 10 160 456\r\nBARCODE-TEXT OFF\r\n"
                + "B QR 10 200 M 2 U 6\r\nQA,QR\r\nENDQR\r\nBOX 0 1 100 50 2\r\nLINE 0 3 100 4 1\r\n"
                + "CG 2 2 5 6 "), DOTS), gbk("\r\nPRINT\r\n"))));
    }

    @Test
    public void calibrateSendsUtilitiesGapSense() throws Exception {
        printer.connect().calibrateCpcl();
        printer.assertReceived(a.a(gbk("! UTILITIES\r\nGAP-SENSE\r\nPRINT\r\n")));
    }

    @Test
    public void op380LabelGoesOutWhole() throws Exception {
        // Unlike printCpcl, this page ends in FORM before PRINT, with 240 in the opening line,
        // PAGE-WIDTH 576 and the bitmap at 0 0.
        printer.connect().printLabelOP380Cpcl(PrinterEnd.bitmap("#........#", ".########."), 576, 240);
        printer.assertReceived(a.a(a.a(a.a(gbk("! 0 200 200 240 1\r\nPAGE-WIDTH 576\r\nCG 2 2 0 0 "), DOTS), gbk("\r\nFORM\r\nPRINT\r\n"))));
    }
}
