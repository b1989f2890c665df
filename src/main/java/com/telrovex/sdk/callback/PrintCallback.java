/*
 * Receives a label job's PrintStatus once the wait for the printer's status frame ends.
 */
package com.telrovex.sdk.callback;

import com.telrovex.sdk.bean.PrintStatus;

public interface PrintCallback {
    void onPrintPallback(PrintStatus status);
}
