/*
 * Turns PrinterInstance's calls into printer bytes, mostly sent in one sendBytesData each. CPCL
 * and TSPL pages are CRLF-ended GBK text lines, ESC commands are raw byte runs, and images are
 * 1-bit rasters from raster wrapped in a GS v 0, CG or BITMAP header. Image and label jobs clear
 * the shared stop flag and then send the raster through bands, which can wait for the ready reply
 * between bands. Queries clear the api's reply, send, and poll for a fixed time. The 60DC and 68DC
 * labels instead wait for a status frame and report it to a PrintCallback.
 */
package com.telrovex.sdk;

import android.graphics.Bitmap;

import com.telrovex.sdk.bean.PrintStatus;
import com.telrovex.sdk.callback.PrintCallback;
import com.telrovex.sdk.callback.PrinterInstanceApi;
import com.telrovex.sdk.utils.Barcode;
import com.telrovex.sdk.utils.PAlign;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Builds the printer commands of PrinterInstance and sends them through the PrinterInstanceApi it
 * is handed; replies are read back through the same api.
 */
final class a {
    /**
     * Stop flag set by stopPrinting: an image or label job checks it before each band and sends
     * nothing more once it is set. Each such job clears it when it starts.
     */
    static volatile boolean a;

    /**
     * All text, CPCL lines and barcode content are encoded in GBK, so ASCII passes through
     * unchanged and each Chinese character takes two bytes.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Sent alone by d(api), and after an image or label job only when all its bands went out.
     */
    private static final byte[] NEXT_PAGE = {0x1D, 0x0C};

    private a() {
    }

    /**
     * Builds a new array with x first; neither input may be null.
     */
    static byte[] a(byte[] x, byte[] y) {
        byte[] r = Arrays.copyOf(x, x.length + y.length);
        System.arraycopy(y, 0, r, x.length, y.length);
        return r;
    }

    /**
     * Copies length bytes from start onward; bands uses it to cut one band of rows out of the
     * raster.
     */
    static byte[] a(byte[] src, int start, int length) {
        return Arrays.copyOfRange(src, start, start + length);
    }

    /**
     * Two digits per byte with no separator, so {0x12, 0xAB} gives "12AB".
     */
    static String a(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    // ---- shared helpers ----

    /** Sends the lines as GBK text, each ending CR LF, in one send. */
    private static void lines(PrinterInstanceApi api, String... lines) {
        api.sendBytesData(text(lines));
    }

    /**
     * An empty string still yields a bare CR LF, which cg and the PT80 job use to close the binary
     * data.
     */
    private static byte[] text(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\r\n");
        }
        return sb.toString().getBytes(GBK);
    }

    /** 1 bit a dot, leftmost dot in the top bit, black set; rows of rowBytes, padded white or cut. */
    private static byte[] raster(Bitmap bmp, int rowBytes) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        byte[] r = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            // Dots beyond rowBytes*8 are dropped, and bits past the bitmap's width stay 0, which
            // is white. Dot 10 of row y lands in byte y*rowBytes+1 under mask 0x20.
            for (int x = 0; x < w && x < rowBytes * 8; x++) {
                if (isBlack(bmp.getPixel(x, y))) {
                    r[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return r;
    }

    private static boolean isBlack(int c) {
        // Alpha must be at least 128, so transparent areas print white whatever their colour.
        return (c >>> 24) >= 128 && luminance(c) < 128;
    }

    private static int luminance(int c) {
        // Weighted grey from the red, green and blue bytes. Pure red gives 76 and prints black;
        // pure yellow gives 225 and stays white.
        return (int) (0.299 * ((c >> 16) & 0xFF) + 0.587 * ((c >> 8) & 0xFF) + 0.114 * (c & 0xFF));
    }

    private static int rowBytes(Bitmap bmp) {
        // Rounds up: a width of 100 dots needs 13 bytes, and the last byte holds 4 dots and 4
        // padding bits.
        return (bmp.getWidth() + 7) / 8;
    }

    private static byte[] gsv0(int rowBytes, int rows, byte[] data) {
        // Width in bytes and row count are each sent low byte first after a zero byte. For
        // example, 13 bytes by 300 rows gives 0D 00 2C 01.
        return a(new byte[]{0x1D, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8)}, data);
    }

    /**
     * Sends the raster as one GS v 0 a band of bandRows rows (all rows when 0 or less). Before each
     * band the stop flag is checked; with waitReady the printer must answer 12 34 56 after each
     * band within 3000 ms. False when the job stopped before its end.
     */
    private static boolean bands(PrinterInstanceApi api, byte[] raster, int rowBytes, int rows, int bandRows, boolean waitReady) {
        if (bandRows <= 0) {
            bandRows = rows;
        }
        // With 300 rows and bandRows 128, the bands hold 128, 128 and 44 rows, each with its own
        // header.
        for (int y = 0; y < rows; y += bandRows) {
            if (a) {
                return false;
            }
            int n = Math.min(bandRows, rows - y);
            if (waitReady) {
                // Cleared before the send, so a ready reply left over from the previous band
                // cannot end the wait for this one.
                PrinterInstance.returnDataT6000 = "";
            }
            api.sendBytesData(gsv0(rowBytes, n, a(raster, y * rowBytes, n * rowBytes)));
            // A band that is not answered in time ends the job, so the later bands and the page
            // feed are never sent.
            if (waitReady && !waitFor(3000, () -> "123456".equals(PrinterInstance.returnDataT6000))) {
                return false;
            }
        }
        return true;
    }

    private static boolean waitFor(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked first, so one that is already true returns at once. Otherwise
        // the loop polls every 10 ms and may overshoot the deadline by one sleep.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Sends the command and answers the printer's reply, or an empty array after 1000 ms. */
    private static byte[] query(PrinterInstanceApi api, byte... cmd) {
        // Clearing first means only a reply that arrives after this send counts. Any non-empty
        // packet counts, whether or not it answers this command.
        api.clearReturnData();
        api.sendBytesData(cmd);
        if (waitFor(1000, () -> api.getReturnData() != null && api.getReturnData().length > 0)) {
            return api.getReturnData();
        }
        return new byte[0];
    }

    private static byte[] printerQuery(PrinterInstanceApi api, int fn) {
        // fn is the last of seven bytes. g and h use 0x31 and 0x32; the upgrade checks use 0x33 to
        // 0x35.
        return query(api, (byte) 0x1D, (byte) 0x28, (byte) 0x48, (byte) 0x02, (byte) 0x00, (byte) 0x32, (byte) fn);
    }

    private static void setting(PrinterInstanceApi api, int fn, int n) {
        // fn and n are the last two bytes. An n above 255 keeps only its low byte, and bit sends
        // false and true as 0 and 1.
        api.sendBytesData(new byte[]{0x1D, 0x28, 0x4B, 0x02, 0x00, (byte) fn, (byte) n});
    }

    private static int bit(boolean b) {
        return b ? 1 : 0;
    }

    private static Bitmap rotate(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap dst = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Turns the image a quarter turn clockwise into a new h-by-w bitmap. Source dot
                // (x, y) goes to column h-1-y of row x, so the top-left corner ends up top-right.
                dst.setPixel(h - 1 - y, x, src.getPixel(x, y));
            }
        }
        return dst;
    }

    private static byte[] cg(int x, int y, Bitmap bmp) {
        int rowBytes = rowBytes(bmp);
        return cg(x, y, rowBytes, raster(bmp, rowBytes));
    }

    private static byte[] cg(int x, int y, int rowBytes, byte[] raster) {
        // The row count comes from the raster length: rowBytes 13 with 3900 bytes gives "CG 13 300
        // x y ", then the data and CR LF.
        byte[] head = ("CG " + rowBytes + " " + raster.length / rowBytes + " " + x + " " + y + " ").getBytes(GBK);
        return a(a(head, raster), text(""));
    }

    // ---- CPCL ----

    static void a(int pageWidthInches, int pageHeightInches, int copyCount, PrinterInstanceApi api) {
        // Inches are multiplied by 200, so a 2 by 3 inch page becomes a height of 600 dots and
        // PAGE-WIDTH 400.
        lines(api, "! 0 200 200 " + pageHeightInches * 200 + " " + copyCount, "PAGE-WIDTH " + pageWidthInches * 200);
    }

    static void a(int labelWidth, PrinterInstanceApi api) {
        lines(api, "PAGE-WIDTH " + labelWidth);
    }

    static void a(int x, int y, int font, int size, int rotation, String text, PrinterInstanceApi api) {
        // 1, 2 and 3 pick the rotated text commands; any other value prints unrotated.
        String t = rotation == 1 ? "TEXT90" : rotation == 2 ? "TEXT180" : rotation == 3 ? "TEXT270" : "TEXT";
        lines(api, t + " " + font + " " + size + " " + x + " " + y + " " + text);
    }

    static void b(int space, PrinterInstanceApi api) {
        lines(api, "SETBOLD " + space);
    }

    static void a(PrinterInstanceApi api) {
        lines(api, "SETBOLD 0");
    }

    static void a(boolean isSetNum, String type, int x, int y, int narrow, int wide, int height, String content, PrinterInstanceApi api) {
        String code = "BARCODE " + type + " " + narrow + " " + wide + " " + height + " " + x + " " + y + " " + content;
        if (isSetNum) {
            // Only this barcode is bracketed by the BARCODE-TEXT lines, so later barcodes print
            // without readable text.
            lines(api, "BARCODE-TEXT 7 0 5", code, "BARCODE-TEXT OFF");
        } else {
            lines(api, code);
        }
    }

    static void a(int x, int y, int ecc, int unit, String model, String content, PrinterInstanceApi api) {
        // ecc 0 to 3 picks L, M, Q or H; any other value throws from charAt before anything is
        // sent.
        lines(api, "B QR " + x + " " + y + " M " + model + " U " + unit, "LMQH".charAt(ecc) + "A," + content, "ENDQR");
    }

    static void a(int x0, int y0, int x1, int y1, int t, PrinterInstanceApi api) {
        lines(api, "BOX " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + t);
    }

    static void b(int x0, int y0, int x1, int y1, int t, PrinterInstanceApi api) {
        lines(api, "LINE " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + t);
    }

    static void a(int x, int y, Bitmap bitmap, PrinterInstanceApi api) {
        api.sendBytesData(cg(x, y, bitmap));
    }

    static void b(PrinterInstanceApi api) {
        lines(api, "PRINT");
    }

    static void c(PrinterInstanceApi api) {
        lines(api, "! UTILITIES", "GAP-SENSE", "PRINT");
    }

    static void a(int x, int y, int labelWidth, int labelHeight, Bitmap bitmap, PrinterInstanceApi api) {
        byte[] head = text("! 0 200 200 " + labelHeight + " 1", "PAGE-WIDTH " + labelWidth);
        // Opens its own page, draws the bitmap at (x, y), and ends with FORM and PRINT, all in one
        // send, so it needs no separate page start or PRINT.
        api.sendBytesData(a(a(head, cg(x, y, bitmap)), text("FORM", "PRINT")));
    }

    // ---- ESC ----

    static void d(PrinterInstanceApi api) {
        api.sendBytesData(NEXT_PAGE);
    }

    private static void aligned(int n, String text, PrinterInstanceApi api) {
        // Sends the ESC a alignment byte n (0 left, 1 centre, 2 right), then the text, then a line
        // feed.
        api.sendBytesData(a(a(new byte[]{0x1B, 0x61, (byte) n}, text.getBytes(GBK)), new byte[]{0x0A}));
    }

    static void a(String text, PrinterInstanceApi api) {
        aligned(1, text, api);
    }

    static void b(String text, PrinterInstanceApi api) {
        aligned(0, text, api);
    }

    static void c(String text, PrinterInstanceApi api) {
        aligned(2, text, api);
    }

    static void d(String text, PrinterInstanceApi api) {
        // No alignment byte and no line feed are added, so this text runs on into whatever is sent
        // next.
        api.sendBytesData(text.getBytes(GBK));
    }

    static byte[] e(PrinterInstanceApi api) {
        // e and f differ only in the last byte, 1 or 3. Without a reply, both return an empty
        // array after 1000 ms.
        return query(api, (byte) 0x10, (byte) 0x04, (byte) 0x01);
    }

    static byte[] f(PrinterInstanceApi api) {
        return query(api, (byte) 0x10, (byte) 0x04, (byte) 0x03);
    }

    static byte[] g(PrinterInstanceApi api) {
        return printerQuery(api, 0x31);
    }

    static byte[] h(PrinterInstanceApi api) {
        return printerQuery(api, 0x32);
    }

    static byte[] c(int n, PrinterInstanceApi api) {
        return query(api, (byte) 0x1D, (byte) 0x72, (byte) n);
    }

    static byte[] d(int n, PrinterInstanceApi api) {
        return query(api, (byte) 0x1D, (byte) 0x49, (byte) n);
    }

    static String j(PrinterInstanceApi api) {
        // The reply is read as ASCII text; when none comes, the result has no characters.
        return new String(d(0x41, api), StandardCharsets.US_ASCII);
    }

    static void a(Barcode code, PrinterInstanceApi api) {
        // The length byte counts GBK bytes, not characters, and holds at most 255; the content
        // follows with no terminator.
        byte[] content = code.content.getBytes(GBK);
        byte[] head = {0x1D, 0x48, (byte) code.position, 0x1D, 0x68, (byte) code.height, 0x1D, 0x77, (byte) code.width,
                0x1D, 0x6B, code.model, (byte) content.length};
        api.sendBytesData(a(head, content));
    }

    static void a(Bitmap bitmap, PAlign align, int printImgHeight, boolean isMoreFun, PrinterInstanceApi api) {
        // Cleared at the start, so a stop left from an earlier job does not cancel this one.
        a = false;
        // The PAlign ordinal is the alignment byte: LEFT, CENTER and RIGHT send 0, 1 and 2.
        api.sendBytesData(new byte[]{0x1B, 0x61, (byte) align.ordinal()});
        int rowBytes = rowBytes(bitmap);
        // There is no ready wait between bands. The page feed follows only when every band went
        // out and isMoreFun is true.
        if (bands(api, raster(bitmap, rowBytes), rowBytes, bitmap.getHeight(), printImgHeight, false) && isMoreFun) {
            d(api);
        }
    }

    /** Grey, then Floyd-Steinberg dithered to black and white, then printed as a(bitmap, ...). */
    static void b(Bitmap bitmap, PAlign align, int printImgHeight, boolean isMoreFun, PrinterInstanceApi api) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] grey = new int[w * h];
        for (int i = 0; i < grey.length; i++) {
            int c = bitmap.getPixel(i % w, i / w);
            // Transparent dots count as white before dithering.
            grey[i] = (c >>> 24) >= 128 ? luminance(c) : 255;
        }
        Bitmap bw = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < grey.length; i++) {
            // Each dot is cut to black below 128 and to white otherwise, and its error spreads
            // right and to the row below. For example, grey 100 prints black and adds 43 to the
            // right neighbour, and 18, 31 and 6 to the three dots below.
            int x = i % w, old = grey[i], now = old < 128 ? 0 : 255, err = old - now;
            bw.setPixel(x, i / w, now == 0 ? 0xFF000000 : 0xFFFFFFFF);
            if (x + 1 < w) grey[i + 1] += err * 7 / 16;
            if (i + w < grey.length) {
                if (x > 0) grey[i + w - 1] += err * 3 / 16;
                grey[i + w] += err * 5 / 16;
                if (x + 1 < w) grey[i + w + 1] += err / 16;
            }
        }
        // The dithered bitmap is already pure black and white, so raster's threshold keeps it as
        // it is.
        a(bw, align, printImgHeight, isMoreFun, api);
    }

    static void g(int n, PrinterInstanceApi api) {
        setting(api, 0x31, n);
    }

    static void h(int n, PrinterInstanceApi api) {
        setting(api, 0x32, n);
    }

    static void i(int n, PrinterInstanceApi api) {
        setting(api, 0x33, n);
    }

    static void j(int n, PrinterInstanceApi api) {
        setting(api, 0x34, n);
    }

    static void b(int min, int max, int num, PrinterInstanceApi api) {
        // Enough bytes to reach dot max: max 383 gives 48 bytes. Each of the num rows sets dots
        // min to max, so num is the line's thickness; a min above max sends blank rows.
        int rowBytes = (max + 8) / 8;
        byte[] rows = new byte[rowBytes * num];
        for (int r = 0; r < num; r++) {
            for (int x = min; x <= max; x++) {
                rows[r * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        api.sendBytesData(gsv0(rowBytes, num, rows));
    }

    static void i(PrinterInstanceApi api) {
        api.sendBytesData(new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x33, 0x30});
    }

    static void e(int type, PrinterInstanceApi api) {
        api.sendBytesData(new byte[]{0x1B, 0x2D, (byte) type});
    }

    static void f(int num, PrinterInstanceApi api) {
        api.sendBytesData(new byte[]{0x1C, 0x70, (byte) num, 0x00});
    }

    static void a(int type, Bitmap bitmap, PrinterInstanceApi api) {
        int rowBytes = rowBytes(bitmap), rows = bitmap.getHeight();
        // Width and height go low byte first, as in GS v 0, followed by the raster; type is sent
        // as given.
        byte[] head = {0x1C, 0x71, (byte) type, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8)};
        api.sendBytesData(a(head, raster(bitmap, rowBytes)));
    }

    // ---- upgrade ----

    static boolean l(PrinterInstanceApi api) {
        byte[] r = printerQuery(api, 0x33);
        // Only a reply whose first byte is 1 counts as true; no reply is false.
        return r.length > 0 && r[0] == 1;
    }

    static int k(PrinterInstanceApi api) {
        byte[] r = printerQuery(api, 0x34);
        // The first reply byte is signed, so 0x80 to 0xFF come back negative, and -1 also stands
        // for no reply.
        return r.length > 0 ? r[0] : -1;
    }

    static boolean m(PrinterInstanceApi api) {
        byte[] r = printerQuery(api, 0x35);
        return r.length > 0 && r[0] == 1;
    }

    /** data is hex text such as "1B40", sent as those bytes. */
    static int e(String data, PrinterInstanceApi api) {
        // Two hex digits per byte. An odd last digit is ignored, and a non-hex pair throws
        // NumberFormatException before anything is sent.
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        return api.sendBytesData(bytes);
    }

    // ---- labels ----

    /** printLabelEsc: rows of width bytes in bands of 128 rows. */
    static void a(Bitmap bitmap, int width, int printType, PrinterInstanceApi api) {
        a = false;
        setting(api, 0x33, printType);
        // width is the row length in bytes, so a bitmap wider than width*8 dots is cut and a
        // narrower one is padded white.
        label(api, bitmap, width, 128, false);
    }

    /** printLabelNewEsc: the whole label as one GS v 0, for printers whose cache holds it. */
    static void a(Bitmap bitmap, int width, int printType, int gap, PrinterInstanceApi api) {
        a = false;
        setting(api, 0x33, printType);
        setting(api, 0x35, gap);
        label(api, bitmap, width, 0, false);
    }

    private static void label(PrinterInstanceApi api, Bitmap bitmap, int rowBytes, int bandRows, boolean waitReady) {
        // The page feed follows only when no stop cut the job short and, with waitReady, every
        // band was answered.
        if (bands(api, raster(bitmap, rowBytes), rowBytes, bitmap.getHeight(), bandRows, waitReady)) {
            d(api);
        }
    }

    /** PT80: TSPL text, 0 = black in the BITMAP data. */
    static void a(Bitmap bitmap, int width, int height, int gap, int density, int speed, PrinterInstanceApi api) {
        a = false;
        int rowBytes = rowBytes(bitmap);
        byte[] data = raster(bitmap, rowBytes);
        for (int i = 0; i < data.length; i++) {
            // Every byte is inverted because this BITMAP data takes 0 as black, the opposite of
            // raster.
            data[i] = (byte) ~data[i];
        }
        byte[] head = text("SIZE " + width + " mm, " + height + " mm", "GAP " + gap + " mm,0 mm", "DENSITY " + density,
                "SPEED " + speed, "CLS");
        byte[] bmp = ("BITMAP 0,0," + rowBytes + "," + bitmap.getHeight() + ",0,").getBytes(GBK);
        // The header lines, the BITMAP header, the inverted data, CR LF and PRINT 1 all go out in
        // a single send.
        api.sendBytesData(a(a(a(head, bmp), data), text("", "PRINT 1")));
    }

    /** 68DC: a CPCL page, then the printer's status frame to the callback. */
    static void a(Bitmap labelBmp, int width, int height, boolean isRotate, String cmd, int density, int speed,
                  PrinterInstanceApi api, PrintCallback callback) {
        a = false;
        // When rotated, the page is built from the turned bitmap, so its width in dots becomes the
        // label's height.
        Bitmap bmp = isRotate ? rotate(labelBmp) : labelBmp;
        int rowBytes = rowBytes(bmp);
        page(raster(bmp, rowBytes), rowBytes, width, height, cmd, density, speed, api, callback);
    }

    /** 60DC: the two bitmaps laid over each other, then as 68DC. */
    static void a(Bitmap labelBmp, Bitmap printImgBmp, int width, int height, boolean isRotate, String cmd, int density,
                  int speed, PrinterInstanceApi api, PrintCallback callback) {
        a = false;
        Bitmap one = isRotate ? rotate(labelBmp) : labelBmp;
        Bitmap two = isRotate ? rotate(printImgBmp) : printImgBmp;
        // Both rasters use the wider row length so their bytes line up; OR keeps a dot black when
        // either bitmap has it.
        int rowBytes = Math.max(rowBytes(one), rowBytes(two));
        byte[] r1 = raster(one, rowBytes), r2 = raster(two, rowBytes);
        // Sized to the taller raster. Widths 100 and 120 with heights 200 and 150 give rowBytes
        // 15, 3000 and 2250 bytes, and a 200-row page.
        byte[] both = Arrays.copyOf(r1, Math.max(r1.length, r2.length));
        for (int i = 0; i < r2.length; i++) {
            both[i] |= r2[i];
        }
        page(both, rowBytes, width, height, cmd, density, speed, api, callback);
    }

    private static void page(byte[] raster, int rowBytes, int width, int height, String cmd, int density, int speed,
                             PrinterInstanceApi api, PrintCallback callback) {
        // Cleared before sending, so a frame left from an earlier page is not read as this page's
        // status.
        api.clearReturnData6068();
        // Density and speed are sent as their own commands before the page.
        api.setPrintDesityEsc(density);
        api.setPrintSpeedEsc(speed);
        byte[] head = text("! 0 200 200 " + height + " 1", "PAGE-WIDTH " + width);
        // cmd goes out as the last text line, after the CG data.
        api.sendBytesData(a(a(head, cg(0, 0, rowBytes, raster)), text(cmd)));
        PrintStatus status = new PrintStatus();
        status.printType = -2;
        // Ends early when stopPrinting sets the flag or a frame arrives; otherwise it ends after
        // 5000 ms.
        waitFor(5000, () -> a || frame(api));
        // Checked again after the wait, so a stop or timeout without a frame leaves -2. The sixth
        // byte is read unsigned, as 0 to 255.
        if (frame(api)) {
            status.printType = api.getReturnData6068()[5] & 0xFF;
        }
        // Called exactly once, on the job's own thread, in every case.
        callback.onPrintPallback(status);
    }

    private static boolean frame(PrinterInstanceApi api) {
        return api.getReturnData6068() != null && api.getReturnData6068().length > 5;
    }

    /** T32 */
    static void b(Bitmap bitmap, boolean type, boolean direction, boolean font, int offset, int space, int text,
                  PrinterInstanceApi api) {
        a = false;
        // The six settings go out in this order before the bitmap; type, direction and font are
        // sent as 0 or 1.
        setting(api, 0x33, bit(type));
        setting(api, 0x36, bit(direction));
        setting(api, 0x39, bit(font));
        setting(api, 0x37, offset);
        setting(api, 0x35, space);
        setting(api, 0x3A, text);
        // The row length comes from the bitmap here, not from a width argument as in
        // printLabelEsc.
        label(api, bitmap, rowBytes(bitmap), 128, false);
    }

    /** T3280 */
    static void a(Bitmap bitmap, boolean type, boolean direction, boolean chapterPrinting, int density, int speed,
                  int offset, PrinterInstanceApi api) {
        a = false;
        setting(api, 0x33, bit(type));
        setting(api, 0x36, bit(direction));
        setting(api, 0x38, bit(chapterPrinting));
        api.setPrintDesityEsc(density);
        api.setPrintSpeedEsc(speed);
        setting(api, 0x37, offset);
        label(api, bitmap, rowBytes(bitmap), 128, false);
    }

    /** T6000AC: after each band the printer must answer 12 34 56 before the next goes out. */
    static void b(Bitmap bitmap, int printType, int density, int speed, PrinterInstanceApi api) {
        a = false;
        api.setPrintDesityEsc(density);
        api.setPrintSpeedEsc(speed);
        setting(api, 0x33, printType);
        label(api, bitmap, rowBytes(bitmap), 128, true);
    }
}
