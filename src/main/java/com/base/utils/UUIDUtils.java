package com.base.utils;

import android.os.Build;

import java.util.UUID;

public class UUIDUtils {

    /**
     * The device id: made from the device's build values, so it is the same on every call and
     * every start.
     */
    public static String getUUID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }
}
