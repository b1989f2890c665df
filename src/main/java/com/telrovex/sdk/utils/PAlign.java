/*
 * The ordinals 0, 1 and 2 are sent as the ESC a alignment byte.
 */
package com.telrovex.sdk.utils;

public enum PAlign {
    LEFT, CENTER, RIGHT
}
