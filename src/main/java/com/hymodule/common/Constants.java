/*
 * Static time access only; every call gives a fresh Date.
 */
package com.hymodule.common;

import java.util.Date;

public class Constants {

    /**
     * No time server is known, so this is the device's clock.
     */
    public static Date getServerTime() {
        return new Date(System.currentTimeMillis());
    }
}
