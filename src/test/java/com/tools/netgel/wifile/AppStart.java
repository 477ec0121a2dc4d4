package com.tools.netgel.wifile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.tools.netgel.wifile.services.WiFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;

/**
 * The app's start here (README: mvn -Pstart test): Robolectric stands in for Android, and this
 * runner does the host's part only. It reports Wi-Fi connected at 127.0.0.1, grants storage
 * permission, launches the launcher activity and the activity it opens, runs the service that the
 * app starts, taps the connection icon and keeps the main looper turning while the server answers.
 * -Dstart.seconds=N stops it after N seconds (0: until Ctrl-C).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        main.findViewById(R.id.imageViewConnection).performClick();
        Intent serviceIntent = null;
        while (serviceIntent == null) {
            shadowOf(Looper.getMainLooper()).idle();
            serviceIntent = shadowOf(application).getNextStartedService();
            Thread.sleep(10);
        }
        Robolectric.buildService(WiFileService.class, serviceIntent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(application, WiFileService.class);
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        System.out.println("WiFile serves at " + ((TextView) main.findViewById(R.id.textViewConnectionString)).getText());
        long seconds = Long.getLong("start.seconds", 0);
        long end = System.currentTimeMillis() + seconds * 1000;
        while (seconds == 0 || System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
