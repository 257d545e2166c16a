/*
 * Reports device details: a readable manufacturer and model name, the API level as a string, the
 * telephony device id, and a 32-character MD5 hex digest of that id with a fixed string appended.
 */
package com.draralix.musicsense.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.draralix.musicsense.App;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtil {

    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        String name;
        // Example: manufacturer "maker" with model "maker M1" gives "Maker M1", and with model
        // "M1" also gives "Maker M1"; a null manufacturer or model gives "unknown".
        if (model == null || manufacturer == null) {
            name = "unknown";
        } else if (model.startsWith(manufacturer)) {
            name = capitalize(model);
        } else {
            name = capitalize(manufacturer) + " " + model;
        }
        return name;
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character is changed, and an empty or null string gives "".
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getDeviceApiLevel() {
        return ""+Build.VERSION.SDK_INT;
    }

    public static String getDeviceId() {
        TelephonyManager telephonyManager = ((TelephonyManager) App.get().getSystemService(Context.TELEPHONY_SERVICE));
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
        return telephonyManager.getDeviceId();
    }

    @Nullable
    public static String md5HexDeviceId() {
        String result = null;
        MessageDigest m;
        try {
            m = MessageDigest.getInstance("MD5");
            m.reset();
            String origin = getDeviceId() + "sault";
            m.update(origin.getBytes());
            byte[] digest = m.digest();
            // Signum 1 makes the digest read as a positive number; toString(16) drops leading
            // zeros, so a first byte of 0x0a gives only 31 digits before padding.
            BigInteger bigInt = new BigInteger(1, digest);
            result = bigInt.toString(16);
            // Zero pad to the full 32 hex chars.
            while (result.length() < 32) {
                result = "0" + result;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
