/*
 * Checks the label methods that send a bitmap as bands behind setting commands, as TSPL or CPCL
 * text, or in steps paced by printer replies. rows builds a test bitmap and band builds the exact
 * band bytes the SDK should send for a range of its rows, so expectations read as row ranges.
 * PrinterEnd answers the version, cache-size, page-end and band-end bytes that some methods wait
 * for.
 */
package com.telrovex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.telrovex.sdk.callback.PrinterInstanceApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LabelTest {
    /**
     * VERSION and CACHE are the commands that getQueryVersionEsc and getPrinterCacheSizeEsc send
     * in EscTest.
     */
    private static final byte[] VERSION = {0x1D, 0x49, 0x41};
    private static final byte[] CACHE = {0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x32};
    /**
     * These are the last two bytes of the first band of rows(129) at one byte a row: white row
     * 126, then black row 127. A reply keyed on them therefore answers just as that band ends.
     */
    private static final byte[] READY = {0x00, (byte) 0xFF};
    /**
     * Every CPCL page ends with this line, so a reply keyed on it answers once a page is sent.
     */
    private static final byte[] PRINT = CpclTest.gbk("PRINT\r\n");

    @Rule
    public final PrinterEnd printer = new PrinterEnd();
    /**
     * Holds the printType of each status callback, in call order.
     */
    private final List<Integer> statuses = new ArrayList<>();

    /** n rows 8 dots wide, white but for the last row of each 128 and the last row. */
    private static Bitmap rows(int n) {
        String[] rows = new String[n];
        Arrays.fill(rows, "........");
        // Black rows at 127, 255 and so on fall on the last row of each 128-row band, so a band
        // cut at the wrong row shows in the hex.
        for (int y = 127; y < n; y += 128) {
            rows[y] = "########";
        }
        rows[n - 1] = "########";
        return PrinterEnd.bitmap(rows);
    }

    /** GS v 0 of rows first to last - 1 of rows(n), in rows of rowBytes. */
    private static String band(int n, int first, int last, int rowBytes) {
        // The header holds rowBytes, a 00, then the row count low byte first: 130 rows give 82 00.
        StringBuilder hex = new StringBuilder(String.format("1D763000%02X00%02X%02X", rowBytes, (last - first) & 0xFF, (last - first) >> 8));
        for (int y = first; y < last; y++) {
            // Only the first byte of a row can be black, since rows(n) is 8 dots wide; the other
            // rowBytes - 1 bytes are zero padding.
            hex.append(y % 128 == 127 || y == n - 1 ? "FF" : "00").append("00".repeat(rowBytes - 1));
        }
        return hex.toString();
    }

    @Test
    public void printLabelEscSendsSettingsThenBandsOfWidthBytes() throws Exception {
        PrinterInstanceApi api = printer.connect();
        // printLabelEsc(bitmap, 2, 1, 5, 2) sends 5, 2 and 1 in that order, using the same
        // commands that setPrintDesityEsc, setPrintSpeedEsc and setPageTypeEsc send in EscTest. It
        // then cuts the 130 rows into bands of 128 and 2, each row padded to 2 bytes.
        api.printLabelEsc(rows(130), 2, 1, 5, 2);
        printer.assertReceived("1D284B02003105" + "1D284B02003202" + "1D284B02003301" + band(130, 0, 128, 2) + band(130, 128, 130, 2) + "1D0C");
        // With 1 byte a row the 10-dot row keeps only its first 8 dots, so '#........#' goes out
        // as 80.
        api.printLabelEsc(PrinterEnd.bitmap("#........#"), 1, 0, 5, 2);
        printer.assertReceived("1D284B02003105" + "1D284B02003202" + "1D284B02003300" + "1D7630000100010080" + "1D0C");
    }

    @Test
    public void printLabelNewEscSendsWholeLabelWhenPrinterCacheHoldsIt() throws Exception {
        PrinterInstanceApi api = printer.connect();
        printer.reply(VERSION, "V1.0.0.CA0320".getBytes());
        printer.reply(CACHE, new byte[]{0, 0, 0, 0, (byte) 0xC8, 0x00});
        // With version CA0320 and C8 (200) in the fifth byte of the cache reply, the 130 rows go
        // out as one band. That band follows an extra setting that carries the last argument, 3.
        api.printLabelNewEsc(rows(130), 2, 1, 5, 2, 3);
        String whole = "1D284B02003503" + band(130, 0, 130, 2) + "1D0C";
        printer.assertReceived("1D4941" + "1D2848020032321D284B02003105" + "1D284B02003202" + "1D284B02003301" + whole);
        // A second call sends no queries and neither of the first two settings: only the changed
        // 00, the extra setting and the whole band.
        api.printLabelNewEsc(rows(130), 2, 0, 5, 2, 3);
        printer.assertReceived("1D284B02003300" + whole);
        api.printLabelEsc(rows(1), 2, 0, 5, 2);
        printer.clear();
        String plain = "1D284B02003105" + "1D284B02003202" + "1D284B02003300" + band(130, 0, 128, 2) + band(130, 128, 130, 2) + "1D0C";
        // After the printLabelEsc call above, printLabelNewEsc sends exactly what printLabelEsc
        // would, with no queries and no extra setting.
        api.printLabelNewEsc(rows(130), 2, 0, 5, 2, 3);
        printer.assertReceived(plain);
        // With 82 (130) in that byte, a 131-row label still ends in a band from row 128.
        printer.reply(CACHE, new byte[]{0, 0, 0, 0, (byte) 0x82, 0x00});
        api.printLabelNewEsc(rows(131), 2, 1, 5, 2, 3);
        assertTrue(a.a(printer.received()).endsWith(band(131, 128, 131, 2) + "1D0C"));
        printer.clear();
        // Versions AA0101 and KA0320 get the cache query but then the banded output, with no extra
        // setting.
        printer.reply(VERSION, "V1.0.0.AA0101".getBytes());
        api.printLabelNewEsc(rows(130), 2, 1, 5, 2, 3);
        printer.assertReceived("1D4941" + "1D284802003232" + plain.replace("1D284B02003300", "1D284B02003301"));
        printer.reply(VERSION, "V1.0.0.KA0320".getBytes());
        api.printLabelNewEsc(rows(130), 2, 1, 5, 2, 3);
        printer.assertReceived("1D4941" + "1D284802003232" + plain.replace("1D284B02003300", "1D284B02003301"));
        // A version query left unanswered skips the cache query too.
        printer.reply(VERSION);
        api.printLabelNewEsc(rows(130), 2, 1, 5, 2, 3);
        printer.assertReceived("1D4941" + plain.replace("1D284B02003300", "1D284B02003301"));
    }

    @Test
    public void pt80SendsTsplWithInvertedBitmap() throws Exception {
        // 40 and 30 go to SIZE in mm, 2 to GAP, 8 to DENSITY and 3 to SPEED. The row '#.......',
        // which would be 80 in the ESC bands, goes out as 7F, with every dot's bit flipped.
        printer.connect().printLabelPT80(PrinterEnd.bitmap("#......."), 40, 30, 2, 8, 3);
        printer.assertReceived(a.a(a.a(CpclTest.gbk("SIZE 40 mm, 30 mm\r\nGAP 2 mm,0 mm\r\nDENSITY 8\r\nSPEED 3\r\nCLS\r\n"
                + "BITMAP 0,0,1,1,0,"), a.a(new byte[]{0x7F}, CpclTest.gbk("\r\nPRINT 1\r\n")))));
    }

    @Test
    public void label68DCReportsPrinterStatusFrame() throws Exception {
        PrinterInstanceApi api = printer.connect();
        Bitmap bitmap = PrinterEnd.bitmap("##.", "...");
        // 240 and 576 become the page's opening line and PAGE-WIDTH, and "PRINT" its last line; 5
        // and 2 go out first as settings.
        String page = a.a(CpclTest.gbk("! 0 200 200 240 1\r\nPAGE-WIDTH 576\r\nCG 1 3 0 0 ")) + "404000" + a.a(CpclTest.gbk("\r\nPRINT\r\n"));
        printer.reply(PRINT, new byte[]{0x1D, 0x28, 0x4C, 0x01, 0x00, 0x00, (byte) 0xAA});
        api.printLabel68DCEsc(bitmap, 576, 240, true, "PRINT", 5, 2, status -> statuses.add(status.printType));
        printer.assertReceived("1D284B02003105" + "1D284B02003202" + page);
        // This frame is 5 + 0x80 bytes long, in agreement with the 0x80 in its fourth byte, and it
        // is sent in two chunks 50 ms apart. The test still expects 3, the frame's sixth byte.
        byte[] frame = new byte[5 + 0x80];
        System.arraycopy(new byte[]{0x1D, 0x28, 0x4C, (byte) 0x80, 0x00, 0x03}, 0, frame, 0, 6);
        printer.reply(PRINT, Arrays.copyOf(frame, 6), Arrays.copyOfRange(frame, 6, frame.length));
        api.printLabel68DCEsc(bitmap, 576, 240, true, "PRINT", 5, 2, status -> statuses.add(status.printType));
        // reply(PRINT) with no chunks replaces the earlier answer, because the key is the same
        // array, so the third page gets none; with false and no answer the callback gets -2.
        printer.reply(PRINT);
        api.printLabel68DCEsc(bitmap, 576, 240, false, "PRINT", 5, 2, status -> statuses.add(status.printType));
        assertEquals(Arrays.asList(0, 3, -2), statuses);
    }

    @Test
    public void label60DCLaysBitmapsOverEachOther() throws Exception {
        printer.reply(PRINT, new byte[]{0x1D, 0x28, 0x4C, 0x01, 0x00, 0x02});
        // '#..' and '..#' laid over each other give '#.#', the single byte A0. The reply
        // registered before connect still answers after the page, giving 2.
        printer.connect().printLabel60DCEsc(PrinterEnd.bitmap("#.."), PrinterEnd.bitmap("..#"), 576, 240, false, "PRINT", 5, 2,
                status -> statuses.add(status.printType));
        printer.assertReceived("1D284B02003105" + "1D284B02003202"
                + a.a(CpclTest.gbk("! 0 200 200 240 1\r\nPAGE-WIDTH 576\r\nCG 1 1 0 0 ")) + "A0" + a.a(CpclTest.gbk("\r\nPRINT\r\n")));
        assertEquals(Arrays.asList(2), statuses);
    }

    @Test
    public void t32AndT3280SendTheirSettingsThenBands() throws Exception {
        PrinterInstanceApi api = printer.connect();
        // Traced: the booleans go out as 01 or 00 under 33, 36 and 39, and 5, 6, 7 go under 37, 35
        // and 3A. printLabelT3280Esc puts its booleans under 33, 36, 38 and 5, 2, 9 under 31, 32,
        // 37, so the same argument position maps to different commands.
        api.printLabelT32Esc(rows(1), true, false, true, 5, 6, 7);
        printer.assertReceived("1D284B02003301" + "1D284B02003600" + "1D284B02003901" + "1D284B02003705" + "1D284B02003506"
                + "1D284B02003A07" + "1D76300001000100FF" + "1D0C");
        api.printLabelT3280Esc(rows(1), false, true, true, 5, 2, 9);
        printer.assertReceived("1D284B02003300" + "1D284B02003601" + "1D284B02003801" + "1D284B02003105" + "1D284B02003202"
                + "1D284B02003709" + "1D76300001000100FF" + "1D0C");
    }

    @Test
    public void t6000acSendsNextBandOnlyWhenPrinterIsReady() throws Exception {
        PrinterInstanceApi api = printer.connect();
        String head = "1D284B02003105" + "1D284B02003202" + "1D284B02003301" + band(129, 0, 128, 1);
        // With no answer to READY the call sends only the first 128-row band and no closing 1D0C.
        api.printLabelT6000ACEsc(rows(129), 1, 5, 2);
        printer.assertReceived(head);
        printer.reply(READY, new byte[]{0x12, 0x34, 0x56});
        api.printLabelT6000ACEsc(rows(129), 1, 5, 2);
        printer.assertReceived(head + band(129, 128, 129, 1) + "1D0C");
        // The same three reply bytes, split over two chunks, must still release the second band.
        printer.reply(READY, new byte[]{0x12}, new byte[]{0x34, 0x56});
        api.printLabelT6000ACEsc(rows(129), 1, 5, 2);
        printer.assertReceived(head + band(129, 128, 129, 1) + "1D0C");
    }

    @Test
    public void stopPrintingStopsFollowingBandsOnly() throws Exception {
        PrinterInstanceApi api = printer.connect();
        Thread job = new Thread(() -> api.printLabelEsc(rows(300), 16, 0, 5, 2));
        job.start();
        // The first 21 bytes are the three 7-byte settings, so the loop waits until band data has
        // started.
        while (printer.received().length <= 21) {
            Thread.sleep(1);
        }
        api.stopPrinting();
        job.join();
        // The band already being sent finishes (8 header bytes and 128 rows of 16), and no further
        // band or closing command follows.
        assertEquals(21 + 8 + 128 * 16, printer.received().length);
        printer.clear();
        api.printLabelEsc(rows(300), 16, 0, 5, 2);
        // stopPrinting does not carry over to the next job. The 300 rows go out as bands of 128,
        // 128 and 44: 3 headers, 300 rows of 16 and the 2 closing bytes.
        assertEquals(21 + 3 * 8 + 300 * 16 + 2, printer.received().length);
    }
}
