package com.base.nd.utils;

import android.Manifest;

/**
 * The permissions of each permission group the app asks for.
 */
public class PermissionConstants {
    public static final String STORAGE = "android.permission-group.STORAGE";

    public static String[] getPermissions(String group) {
        if (STORAGE.equals(group)) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{group};
    }
}
