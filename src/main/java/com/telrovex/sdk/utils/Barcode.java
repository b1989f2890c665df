/*
 * Holds one ESC barcode's settings. Class a sends each number as a single byte, so only the low
 * byte is sent, and content goes out as GBK bytes.
 */
package com.telrovex.sdk.utils;

/**
 * An ESC barcode: model is the GS k type, width the module width, height in dots, position where
 * the human-readable text goes (GS H).
 */
public class Barcode {
    public final byte model;
    public final int width;
    public final int height;
    public final int position;
    public final String content;

    public Barcode(byte model, int width, int height, int position, String content) {
        this.model = model;
        this.width = width;
        this.height = height;
        this.position = position;
        this.content = content;
    }
}
