package com.mobile.fps.cmstrike.com.utils;

import android.content.Context;

import com.nidong.cmswat.baseapi.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The hot-update DLL: one file in the app's files, and the version recorded as installed.
 */
public class DllUtils {
    private static final String VERSION = "dll_version";

    public static File getDll(Context context) {
        return new File(context.getFilesDir(), "dll/Assembly-CSharp.dll");
    }

    /**
     * The installed version, which the hot-update check sends; 0 when none is.
     */
    public static int getVersion(Context context) {
        return Integer.parseInt(SharedPreUtil.getStringValue(context, VERSION, "0"));
    }

    /**
     * Removes the DLL kept from before, with its version, so the check brings the newest again.
     */
    public static void del(Context context) {
        delOld(context);
        SharedPreUtil.putStringValue(context, VERSION, "0");
    }

    /**
     * Removes the older DLL before a new download.
     */
    public static void delOld(Context context) {
        getDll(context).delete();
    }

    /**
     * A downloaded DLL whose MD5 matches is recorded as installed; one that doesn't is deleted.
     */
    public static boolean checkNewDll(Context context, int version, String md5) {
        File dll = getDll(context);
        if (md5 != null && md5.equalsIgnoreCase(md5(dll))) {
            SharedPreUtil.putStringValue(context, VERSION, String.valueOf(version));
            return true;
        }
        L.rg("dll md5 mismatch, deleted");
        dll.delete();
        return false;
    }

    static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
