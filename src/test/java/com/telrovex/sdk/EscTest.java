/*
 * Checks the byte commands the SDK's Esc methods write for text, barcodes, images, lines,
 * settings, stored images and power-off, given as hex and compared with what PrinterEnd received
 * since the last check. Query methods are checked against bytes PrinterEnd sends back to their
 * exact command, so these tests also pin down which command each query writes.
 */
package com.telrovex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.telrovex.sdk.callback.PrinterInstanceApi;
import com.telrovex.sdk.utils.PAlign;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EscTest {
    @Rule
    public final PrinterEnd printer = new PrinterEnd();

    @Test
    public void textCommandsInOrder() throws Exception {
        PrinterInstanceApi api = printer.connect();
        api.initializePrinterEsc();
        // The three aligned prints differ only in the byte after 1B61: 01 centered, 00 left, 02
        // right, the same bytes PAlign gives in the image tests; printTextEsc sends its bytes with
        // no such prefix and nothing after them.
        api.printCenteredTextEsc("A");
        api.printLeftTextEsc("B");
        api.printRightTextEsc("C");
        api.printTextEsc("你好");
        api.setUnderlineModeEsc(1);
        api.enterEsc();
        api.goToTheNextPageEsc();
        printer.assertReceived("1B40" + "1B6101410A" + "1B6100420A" + "1B6102430A" + "C4E3BAC3" + "1B2D01" + "0D" + "1D0C");
    }

    @Test
    public void barcodeSendsPositionHeightWidthThenData() throws Exception {
        // Traced: the first 2 goes out as 1D4802, 80 as 1D6850, the second 2 as 1D7702, then 73 as
        // 49 and the length 08 of the eight digits ahead of their bytes.
        printer.connect().printCodeEsc((byte) 73, 2, 80, 2, "12345678");
        printer.assertReceived("1D4802" + "1D6850" + "1D7702" + "1D6B4908" + "3132333435363738");
    }

    @Test
    public void imageGoesOutInBandsOfItsDots() throws Exception {
        PrinterInstanceApi api = printer.connect();
        Bitmap bitmap = PrinterEnd.bitmap("#........", "........#", "##.......");
        // The 9-dot rows need two bytes each: '#........' is 80 00 and '........#' is 00 80, the
        // ninth dot in the second byte's top bit. The call with 2 and true sends two-row bands,
        // the third row alone as C0 00, and a closing 1D0C; the call with 0 and false sends one
        // band of all three rows and nothing after it.
        api.printImageEsc(bitmap, PAlign.CENTER, 2, true);
        printer.assertReceived("1B6101" + "1D76300002000200" + "80000080" + "1D76300002000100" + "C000" + "1D0C");
        api.printImageEsc(bitmap, PAlign.RIGHT, 0, false);
        printer.assertReceived("1B6102" + "1D76300002000300" + "80000080C000");
    }

    @Test
    public void ditheredImagePrintsGreyAsDotPattern() throws Exception {
        PrinterInstanceApi api = printer.connect();
        for (int color : new int[]{0xFF808080, 0xFF000000, 0xFFFFFFFF}) {
            Bitmap bitmap = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            api.printColorImg2GrayEsc(bitmap, PAlign.LEFT, 0, false);
        }
        // Hex offset 22 skips the six digits of 1B6100 and the sixteen of the band header, so grey
        // holds the two dot bytes of the first, grey image.
        String grey = a.a(printer.received()).substring(22, 26);
        assertFalse(grey, grey.equals("0000") || grey.equals("FFFF"));
        printer.assertReceived("1B6100" + "1D76300001000200" + grey + "1B6100" + "1D76300001000200" + "FFFF"
                + "1B6100" + "1D76300001000200" + "0000");
    }

    @Test
    public void lineSendsRowsOfBlackDots() throws Exception {
        PrinterInstanceApi api = printer.connect();
        // Traced: the line covers dots 8 to 23, so each row is 00 FF FF, three bytes, and 3 gives
        // three rows; the call with -1 sends nothing.
        api.drawLineEsc(8, 23, 3);
        api.drawLineEsc(-1, 23, 3);
        printer.assertReceived("1D76300003000300" + "00FFFF00FFFF00FFFF");
    }

    @Test
    public void settingsCarryValueAndDropOutOfRange() throws Exception {
        PrinterInstanceApi api = printer.connect();
        // Each accepted call sends 1D284B0200, a byte telling the four methods apart (31, 32, 33,
        // 34 in call order) and the value itself, 14 as 0E; 15 to setPrintDesityEsc, 3 to
        // setPageTypeEsc and -1 to setPrintSpeedEsc or setPrintQulityEsc send nothing at all.
        api.setPrintDesityEsc(14);
        api.setPrintSpeedEsc(4);
        api.setPageTypeEsc(2);
        api.setPrintQulityEsc(1);
        api.setPrintDesityEsc(15);
        api.setPrintSpeedEsc(-1);
        api.setPageTypeEsc(3);
        api.setPrintQulityEsc(-1);
        printer.assertReceived("1D284B0200310E" + "1D284B02003204" + "1D284B02003302" + "1D284B02003401");
    }

    @Test
    public void queriesAnswerThePrinterReply() throws Exception {
        PrinterInstanceApi api = printer.connect();
        // Before any reply is registered, the queries return an empty array and an empty string,
        // not null.
        assertArrayEquals(new byte[0], api.getPrinterStatusEsc());
        assertEquals("", api.getQueryVersionEsc());
        // Replies are keyed by the exact command each query sends:
        // getPrinterTransmissionStatusEsc(2) must end its command with 02, and
        // queryPrinterInformationEsc(0x42) must end its command with 42.
        printer.reply(new byte[]{0x10, 0x04, 0x01}, new byte[]{0x11});
        printer.reply(new byte[]{0x10, 0x04, 0x03}, new byte[]{0x12});
        printer.reply(new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x31}, new byte[]{0x13});
        printer.reply(new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x32}, new byte[]{0x14, 0x15});
        printer.reply(new byte[]{0x1D, 0x72, 0x02}, new byte[]{0x16});
        printer.reply(new byte[]{0x1D, 0x49, 0x42}, new byte[]{0x17});
        printer.reply(new byte[]{0x1D, 0x49, 0x41}, "V1.2".getBytes());
        assertArrayEquals(new byte[]{0x11}, api.getPrinterStatusEsc());
        assertArrayEquals(new byte[]{0x12}, api.getPrinterErrorStatusEsc());
        assertArrayEquals(new byte[]{0x13}, api.getRibbonMessageEsc());
        assertArrayEquals(new byte[]{0x14, 0x15}, api.getPrinterCacheSizeEsc());
        assertArrayEquals(new byte[]{0x16}, api.getPrinterTransmissionStatusEsc(2));
        assertArrayEquals(new byte[]{0x17}, api.queryPrinterInformationEsc(0x42));
        assertEquals("V1.2", api.getQueryVersionEsc());
    }

    @Test
    public void storedImageAndPowerOff() throws Exception {
        PrinterInstanceApi api = printer.connect();
        // The two 02 00 pairs after 1C7101 agree with the image's two bytes a row and two rows,
        // and the dot bytes are those of CpclTest's DOTS.
        api.setTheLowerFigureEsc(1, PrinterEnd.bitmap("#........#", ".########."));
        api.printTheLowerFigureEsc(1);
        api.closePrinterEsc();
        printer.assertReceived("1C710102000200" + "80407F80" + "1C700100" + "1D284802003330");
    }

    @Test
    public void upgradeQueriesAnswerFromReply() throws Exception {
        PrinterInstanceApi api = printer.connect();
        // Without a reply enterUpdateMode gives -1; once answered, the reply byte comes back as
        // true for 01, 5 for 05 and false for 00.
        assertEquals(-1, api.enterUpdateMode());
        printer.reply(new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x33}, new byte[]{0x01});
        printer.reply(new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x34}, new byte[]{0x05});
        printer.reply(new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x35}, new byte[]{0x00});
        assertTrue(api.isSupportUpgrade());
        assertEquals(5, api.enterUpdateMode());
        assertFalse(api.isSendData());
    }
}
