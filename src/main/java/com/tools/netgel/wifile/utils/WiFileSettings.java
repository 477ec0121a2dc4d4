package com.tools.netgel.wifile.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.tools.netgel.wifile.utils.color.Color;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class WiFileSettings {
    public static boolean fileSharingEnabled;
    public static Integer httpsEnable = 1;
    /** Port number on which the WiFile server runs. */
    public static int port = 8080;
    public static String password;
    /** Language to use. */
    public static String languageTag;
    /** Locale generated based on the language selection.*/
    public static Locale locale;
    public static Integer passwordEnable = 0;
    public static Integer themeId = 3;
    public static Provider provider = null;
    /** Store database helper*/
    public static DatabaseHelper store;
    /** Path to the storage to be displayed when WiFile service starts.*/
    public static String storagePath;
    /** Provides means to obtain the selected storage path*/
    public static String externalStoragePath;
    /** Provides means to obtain the primary storage path*/
    public static String internalStoragePath;
    /** Address of the phone on the Wi-Fi network or hotspot, set by isNetworkConnected. */
    public static String ipAddress;

    /** Accent of the web pages, as bare hex digits. */
    public static class ColorPalette {
        public static String accent;
    }

    private void initStoragePaths(Context context){
        internalStoragePath = Environment.getExternalStorageDirectory()
                .getPath();
        // This is reset on every call, so it stays null when there is no second volume or fs[1] is
        // null.
        externalStoragePath = null;
        File[] fs = context.getExternalFilesDirs(null);
        if (fs != null && fs.length > 1) {
            // usually external storage is the second element within array
            if (fs[1] != null) {
                // The volume root is found by taking the app-specific suffix of fs[0] and cutting
                // it off fs[1]. For example, fs[0] "/storage/emulated/0/Android/data/pkg/files"
                // with internal root "/storage/emulated/0" leaves "/Android/data/pkg/files", and
                // fs[1] "/storage/sdcard1/Android/data/pkg/files" then yields "/storage/sdcard1".
                String ext = fs[0].getPath().split(
                        internalStoragePath)[1];
                externalStoragePath = fs[1].getPath().split(
                        ext)[0];

            }
        }
    }

    /**
     * Obtain IP address on Android phone when Tethering is enabled
     *
     * @return Android's IP address when tethering is enabled
     */
    private static String getTetheringIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                // Only interfaces that are up, not loopback, virtual or point-to-point, and that
                // have a hardware address are considered.
                if (intf.isLoopback() || intf.isVirtual() || !intf.isUp() || intf.isPointToPoint() || intf.getHardwareAddress() == null) {
                    continue;
                }
                Enumeration<InetAddress> ips = intf.getInetAddresses();
                while(ips.hasMoreElements()){
                    InetAddress in = ips.nextElement();
                    // Only IPv4 addresses are accepted (4 bytes). The first one found on the first
                    // qualifying interface is returned, in whatever order the system enumerates
                    // them.
                    if(in.getAddress().length == 4){
                        final String ip = in.getHostAddress();
                        Logger.log("WiFile.getIpAddressAndroidAP", "Tethering IP is " + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex1) {
            ex1.printStackTrace(); // log error
            Logger.log("WiFile.getIpAddressAndroidAP", ex1.getMessage());
        }
        // This is reached when no interface qualifies or enumeration threw a SocketException.
        Logger.log("WiFile.getIpAddressAndroidAP", "Tethering IP is null");
        return null;
    }

    /**
     * Obtain IP address on Android phone when Wi-Fi is enabled
     *
     * @return Android's IP address when Wi-Fi is enabled
     */
    private static String getWifiIpAddress(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            //connected to wifi... get the IP Address
            int ip = wifiInfo.getIpAddress();
            return intToIpAddress(ip);
        }
        return null;
    }

    /**
     * Dotted address of WifiInfo's int address, low byte first
     */
    private static String intToIpAddress(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * True when Wi-Fi is connected or the Wi-Fi hotspot is on; sets ipAddress to the hotspot or
     * the Wi-Fi address.
     */
    public static boolean isNetworkConnected(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && isWifiApOn(wifiManager)) {
            ipAddress = getTetheringIpAddress();
            return true;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        if (networkInfo != null && networkInfo.isConnected()) {
            ipAddress = getWifiIpAddress(context);
            return true;
        }
        return false;
    }

    /**
     * Sets provider and the accent of the web pages from the theme id, the ordinal of Color.
     */
    public static void applyTheme(int themeId, Context context) {
        provider = Provider.of(Color.values()[themeId]);
        ColorPalette.accent = String.format("%06X", provider.accentColor & 0xFFFFFF);
    }

    /**
     * Parse a language string of the form language or language_COUNTRY
     * @param lang language string
     * @return language object
     */
    public static Locale parseLocale(String lang){
        if(lang != null){
            String[] lang_str = lang.split("_");
            // "en_US" becomes language "en", country "US". Any other number of parts, such as "en"
            // or "a_b_c", passes the whole string as the language.
            if(lang_str.length == 2){
                return new Locale(lang_str[0], lang_str[1]);
            }
            else{
                return new Locale(lang);
            }
        }
        return null;
    }

    /**
     * Determine whether a service is running
     *
     * @param context context used to query the running services
     * @param serviceClass service class
     * @return true if service is running
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Integer.MAX_VALUE asks for every running service. Since Android 8.0 the list holds
            // only this app's own services.
            final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isWifiApOn(final WifiManager wifiMgr) {
        try {
            // A hidden WifiManager method is called by reflection, so any failure, including a
            // missing method, reports false.
            Method method = wifiMgr.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiMgr);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static void applyLanguage(String lang, Context context){
        // Change locale settings in the app.
        if(lang != null) {
            try {
                Locale locale;
                String[] lang_str = lang.split("_");
                if (lang_str.length == 2) {
                    locale = new Locale(lang_str[0], lang_str[1]);
                } else {
                    locale = new Locale(lang);
                }

                final Resources res = context.getResources();
                final DisplayMetrics dm = res.getDisplayMetrics();
                final Configuration conf = res.getConfiguration();
                // Only strings and resources loaded after this update use the new locale.
                conf.locale = locale;
                res.updateConfiguration(conf, dm);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                Logger.log("WiFile.manageLanguage", ex.getMessage());
            }
        }
    }

    public void loadSettings(Context context){
        // Load all global settings to the variables that are used to control of the application
        if(store == null) {
            store = new DatabaseHelper(context);
        }
        httpsEnable = store.getHttpsEnable();
        port = store.getPort();
        passwordEnable = store.getPasswordEnable();
        password = store.getPassword();
        storagePath = store.getInitialDirectory();
        // With no stored initial directory, the primary storage root is used.
        if(storagePath == null){
            storagePath = Environment.getExternalStorageDirectory().getPath();
        }
        languageTag = store.getLanguage();
        // Both lines use the same tag. A null tag leaves locale null and the configuration
        // unchanged.
        locale = parseLocale(languageTag);
        applyLanguage(languageTag, context);
        themeId = store.getThemeId();
        applyTheme(themeId, context);
        // This runs last and overwrites the static internal and external storage paths each time
        // settings are loaded.
        initStoragePaths(context);
    }

}
