package com.telrovex.sdk.callback;

import com.feasycom.controler.FscSppCallbacks;

/**
 * The app's SPP listener: every event of the Bluetooth connection, forwarded as it comes.
 */
public interface PutySppCallbacksImp extends FscSppCallbacks {
}
