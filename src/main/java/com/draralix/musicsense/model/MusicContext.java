/*
 * Captures a snapshot of the device's listening context (local time, recent location and speed,
 * audio route, network type, language, device, user agent, OS version and IP address) and
 * serializes it to JSON. getCurrent fills a fresh instance by calling one private helper per
 * field. Location and speed come from values cached in the app preferences and are reported only
 * while they are recent. All values are held as strings, with "disabled" and "-1" marking absent
 * location and speed.
 */
package com.draralix.musicsense.model;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.preferences.Preferences;
import com.draralix.musicsense.util.Constants;
import com.draralix.musicsense.util.DeviceUtil;
import com.draralix.musicsense.util.net.Connectivity;
import com.draralix.musicsense.util.net.NetworkInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MusicContext {

    /**
     * Constants
     */
    public static final String KEY_TIME = "time";

    public static final String KEY_LOCATION = "location";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_AUDIO_OUTPUT = "audio_output";
    public static final String KEY_INTERNET_CONNECTION = "internet_connection";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_USER_AGENT = "user_agent";
    public static final String KEY_OPERATING_SYSTEM = "operating_system";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_IP = "ip";
    public static final String KEY_AVG_STEP_COUNT = "avg_step_count";

    static final private String DISABLED = "disabled";
    static final private String NONE = "-1";

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Fields
     */
    private String time;

    private String location = DISABLED;
    private String speed = NONE;
    private String audio_output;
    private String internet_connection;
    private String locale;
    private String user_agent;
    private String operating_system;
    private String device;
    private String ip;
    private String avg_step_count;

    public String getTime() {
        return time;
    }

    public String getDevice() {
        return device;
    }

    public String getOperating_system() {
        return operating_system;
    }

    public static MusicContext getCurrent() {
        MusicContext mc = new MusicContext();

        try {

            // Fields are filled in this order inside one try block. An exception in any helper
            // leaves its own field and every later field at its initial value: null, or "disabled"
            // and "-1" for location and speed.
            mc.time = sdf.format(new Date());

            Pair<String, String> locationInfo = locationInfo();
            mc.location = locationInfo.first;
            mc.speed = locationInfo.second;

            mc.audio_output = audioOutput();
            mc.internet_connection = internetConnection();
            mc.locale = languageLocale();
            mc.avg_step_count = "-1";
            mc.device = DeviceUtil.getDeviceName();
            mc.user_agent = userAgent();
            mc.operating_system = os();
            mc.ip = ip();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mc;
    }

    private static Pair<String, String> locationInfo() {
        Pair<String, String> locationInfo;
        Preferences prefs = App.getPrefs();

        long timestamp = prefs.getLastGeoUpdateTs();

        if (!locationDataExpired(timestamp)) {
            double latitude = prefs.getLatitude();
            double longitude = prefs.getLongitude();
            double speed = prefs.getAverageSpeed();

            String locationAsString = DISABLED;
            String speedAsString = NONE;

            // A stored position of exactly 0,0 is treated as no fix. Any other position becomes
            // "latitude;longitude"; for example, 48.1 and 11.5 give "48.1;11.5".
            if (latitude != 0 || longitude != 0) {
                locationAsString = latitude + ";" + longitude;
            }

            // Speeds of 0 or below are reported as "-1"; a speed of 3.5 becomes "3.5".
            if (speed > 0) {
                speedAsString = "" + speed;
            }

            locationInfo = new Pair<>(locationAsString, speedAsString);
        } else {
            locationInfo = new Pair<>(DISABLED, NONE);
        }

        return locationInfo;
    }

    /**
     * -1 means no fix was ever stored. Data older than LOCATION_DATA_EXPIRATION_TIME (180,000 ms) also counts as
     * expired, and location and speed are then reported as "disabled" and "-1".
     */
    private static boolean locationDataExpired(long timestamp) {
        // The comparison is strict, so data exactly at the limit still counts as fresh.
        return (timestamp == -1) || ((new Date()).getTime() -
                timestamp > Constants.LOCATION_DATA_EXPIRATION_TIME); // don't send location data older than 3 minutes
    }

    private static String languageLocale() {
        String lang = Locale.getDefault().getLanguage();
        // Java reports Hebrew, Indonesian and Yiddish with the legacy codes iw, in and ji, which
        // are mapped to HE, ID and YI in upper case. All other codes are returned as given, for
        // example "en".
        if (lang.equalsIgnoreCase("IW")) {
            lang = "HE";
        } else if (lang.equalsIgnoreCase("IN")) {
            lang = "ID";
        } else if (lang.equalsIgnoreCase("JI")) {
            lang = "YI";
        }
        return lang;
    }

    private static String audioOutput() {
        AudioManager manager = (AudioManager) App.get().getSystemService(Context.AUDIO_SERVICE);

        // Bluetooth A2DP takes precedence over a wired headset when both report on.
        return (manager.isBluetoothA2dpOn())
                ? "bluetoothA2DP"
                : (manager.isWiredHeadsetOn())
                ? "headphones"
                : "main_speaker";
    }

    private static String internetConnection() {
        if (Connectivity.isConnected(App.get())) {
            if (Connectivity.isConnectedWifi(App.get())) {
                return "wifi";
            } else if (Connectivity.isConnectedMobile(App.get())) {
                return "cellular";
            }
        }

        // A connection that Connectivity reports as neither wifi nor mobile also yields "none".
        return "none";
    }

    private static String userAgent() {
        // Returns null if the property is unset, and toJson then writes a JSON null.
        return System.getProperty("http.agent");
    }

    private static String os() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    private static String ip() {
        // Falls back to the false variant only when the first call returns an empty string; a null
        // result is returned as it is.
        String address = NetworkInfoUtil.getIPAddress(true);
        if ("".equals(address)) {
            address = NetworkInfoUtil.getIPAddress(false);
        }

        return address;
    }

    /**
     * Null string fields become JSON nulls. The whole object is logged at debug level on every
     * call, including calls from toString.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_TIME, time);
        json.addProperty(KEY_LOCATION, location);
        json.addProperty(KEY_SPEED, speed);
        json.addProperty(KEY_AUDIO_OUTPUT, audio_output);
        json.addProperty(KEY_INTERNET_CONNECTION, internet_connection);
        json.addProperty(KEY_LOCALE, locale);
        json.addProperty(KEY_AVG_STEP_COUNT, avg_step_count);
        json.addProperty(KEY_DEVICE, device);
        json.addProperty(KEY_USER_AGENT, user_agent);
        json.addProperty(KEY_OPERATING_SYSTEM, operating_system);
        json.addProperty(KEY_IP, ip);

        Log.d("context", "context = " + json.toString());
        return json;
    }

    @Override public String toString() {
        return toJson().toString();
    }
}
