/*
 * Keeps the file server running inside a foreground service and shows its address in a
 * notification. onStartCommand first loads the shared WiFileSettings if nothing has loaded them,
 * then posts the notification. It builds the FileServer only once, switching it to TLS when HTTPS
 * is enabled before starting it. Later start commands reuse that server, and onDestroy stops it.
 * START_STICKY asks the system to recreate the service if it is killed.
 */
package com.tools.netgel.wifile.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.tools.netgel.wifile.R;
import com.tools.netgel.wifile.SplashActivity;
import com.tools.netgel.wifile.utils.FileServer;
import com.tools.netgel.wifile.utils.Logger;
import com.tools.netgel.wifile.utils.WiFileSettings;

/**
 * Runs the file server in the foreground while the service is started.
 */
public class WiFileService extends Service {

    /**
     * Holds the single server across start commands, so repeated starts never bind the port twice.
     */
    private FileServer fileServer;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started from a widget before the app has loaded its settings
        if (WiFileSettings.store == null) {
            new WiFileSettings().loadSettings(this);
        }

        String connectionString = (WiFileSettings.httpsEnable == 0 ? "http://" : "https://") + WiFileSettings.ipAddress + ":" + WiFileSettings.port;
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        Notification notification = new NotificationCompat.Builder(this, SplashActivity.channelId)
                .setSmallIcon(WiFileSettings.provider.networkUpIcon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(connectionString)
                .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        // The service goes into the foreground before the server starts, so it stays foreground
        // even if the start below fails.
        startForeground(SplashActivity.notificationId, notification);

        // A port or HTTPS change made while the server runs takes effect only after the service is
        // destroyed and started again.
        if (fileServer == null) {
            fileServer = new FileServer(this, WiFileSettings.port);
            try {
                if (WiFileSettings.httpsEnable == 1) {
                    fileServer.makeSecure(getResources().openRawResource(R.raw.keystore), "wifile".toCharArray());
                }
                fileServer.start();
                Logger.log("WiFileService.onStartCommand", "Server started on port " + WiFileSettings.port);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("WiFileService.onStartCommand", e.getMessage());
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (fileServer != null) {
            fileServer.stop();
        }
        super.onDestroy();
    }
}
