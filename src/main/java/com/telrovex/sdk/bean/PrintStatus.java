/*
 * Carries a label job's outcome from the print code to its PrintCallback.
 */
package com.telrovex.sdk.bean;

/**
 * Result handed to PrintCallback: the printer's status byte, -1 without init, -2 when no reply came.
 */
public class PrintStatus {
    public int printType;
}
