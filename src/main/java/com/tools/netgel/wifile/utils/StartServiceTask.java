/*
 * Starts WiFileService in two steps. The background step registers a low-importance notification
 * channel without a badge on Android 8.0 and later. Then the post-execute step, which runs on the
 * main thread after it, starts the service, so the channel is already registered when the service
 * starts. On 8.0 and later it uses startForegroundService, which obliges the service to call
 * startForeground shortly after starting.
 */
package com.tools.netgel.wifile.utils;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.tools.netgel.wifile.SplashActivity;
import com.tools.netgel.wifile.services.WiFileService;

import java.util.ArrayList;
import java.util.List;

public class StartServiceTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private Context context;

    public StartServiceTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(SplashActivity.channelId, SplashActivity.channelName,
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);
                List<NotificationChannel> channels = new ArrayList<>();
                channels.add(notificationChannel);

                // Creating a channel whose id is already registered does not add a second one, so
                // running the task again leaves a single channel.
                if (notificationManager != null)
                    notificationManager.createNotificationChannels(channels);
            }
        }
        catch (Exception e) {
            // A failure here is only printed; onPostExecute still runs and starts the service.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Intent serviceIntent = new Intent(context, WiFileService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        }
        else {
            context.startService(serviceIntent);
        }
        Logger.log("WiFileTask.onPostExecute:", "Start WiFileService");
    }
}
