package com.tools.netgel.wifile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tools.netgel.wifile.services.WiFileService;
import com.tools.netgel.wifile.utils.WiFileSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The host's part in the tests, as AppStart plays it: Wi-Fi, permission, launch, the service. */
public class TestHost {
    static ServiceController<WiFileService> service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh statics, Wi-Fi up at 127.0.0.1, storage permission, a store holding a free port. */
    static int reset() throws Exception {
        WiFileSettings.store = null;
        wifi("127.0.0.1");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new WiFileSettings().loadSettings(app());
        int port = freePort();
        WiFileSettings.store.setPort(port);
        return port;
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Wi-Fi connected at the address, or down for null. */
    public static void wifi(String address) throws Exception {
        boolean up = address != null;
        shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (up) shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** The launcher activity and the activity it opens. */
    static MainActivity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the main looper until the call gives non-null (and not false), at most 30 s. */
    static <T> T await(Callable<T> call) throws Exception {
        for (int i = 0; i < 3000; i++) {
            idle();
            T t = call.call();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(10);
        }
        fail("timed out");
        return null;
    }

    /** Runs the service the app asked to start and tells the activity manager it runs. */
    static WiFileService runService() throws Exception {
        Intent intent = await(() -> shadowOf(app()).getNextStartedService());
        service = Robolectric.buildService(WiFileService.class, intent).create().startCommand(0, 1);
        running(true);
        return service.get();
    }

    static void running(boolean on) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), WiFileService.class);
        shadowOf(app().getSystemService(ActivityManager.class))
                .setServices(on ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** Destroys the service the test runs, which closes its port. */
    static void stopService() {
        if (service != null) service.destroy();
        service = null;
        running(false);
    }

    static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }
}
