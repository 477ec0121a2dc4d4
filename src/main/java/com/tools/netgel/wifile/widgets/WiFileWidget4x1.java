/*
 * Drives a four-cell widget that turns WiFileService on and off from its image and shows the
 * server address as text. A tap arrives as WIDGET_IMAGE_CLICK and goes through buildRemoteViews.
 * That method stops or starts the service, sets the image, darkens or dims both text lines, and
 * writes either a row of dots or the URL built from the loaded settings. WIDGET_UPDATE broadcasts
 * and connectivity changes go through refreshWidget, which redraws the last built views from the
 * current state without starting the service. Every broadcast first reloads settings in onReceive,
 * and after a tap with a connection the activity and the 1x1 widget are told to refresh.
 */
package com.tools.netgel.wifile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tools.netgel.wifile.MainActivity;
import com.tools.netgel.wifile.R;
import com.tools.netgel.wifile.services.WiFileService;
import com.tools.netgel.wifile.utils.Logger;
import com.tools.netgel.wifile.utils.StartServiceTask;
import com.tools.netgel.wifile.utils.WiFileSettings;

import java.util.Objects;

/**
 * Implementation of App Widget functionality.
 */
public class WiFileWidget4x1 extends AppWidgetProvider {

    /**
     * The service's intent, set whenever this class stops the service.
     */
    static Intent serviceIntent;
    /** Registered once per process by onUpdate. */
    private static NetworkChangeReceiver networkChangeReceiver;
    /**
     * Last views built by buildRemoteViews. refreshWidget edits and re-pushes this object, so it
     * stays null and refreshes are skipped until a build has run in this process.
     */
    public static RemoteViews remoteViews;

    /**
     * Responsible for building the views as widget
     * @param context where obj is running
     * @return RemoteViews
     */
    static RemoteViews buildRemoteViews(Context context, String action) {
        // Construct the RemoteViews object
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.wifile_widget_4x1);

        // Connectivity is read on each build and stored in the shared setting, which selects
        // between the connected branch and the network-down branch below.
        WiFileSettings.fileSharingEnabled = WiFileSettings.isNetworkConnected(context);


        Intent updateIntent = new Intent(context, WiFileWidget4x1.class);
        updateIntent.setAction("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK");
        PendingIntent actionIntent = PendingIntent.getBroadcast(context, 0, updateIntent,0);
        // Only the image carries the click PendingIntent. Taps on the text lines send nothing.
        remoteViews.setOnClickPendingIntent(R.id.appwidget_image, actionIntent);

        if(WiFileSettings.fileSharingEnabled) {

            // Dark gray text marks a connection. The network-down branch at the end switches both
            // lines to light gray.
            remoteViews.setTextColor(R.id.appwidget_text_up, context.getResources().getColor(R.color.dark_gray));
            remoteViews.setTextColor(R.id.appwidget_text_down, context.getResources().getColor(R.color.dark_gray));

            // A click shows the state it leaves behind: a running service is stopped, so the off
            // image is set. An update without a click shows the current state.
            if(WiFileSettings.isServiceRunning(context, WiFileService.class) == action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK")) {
                if(WiFileSettings.provider != null) {
                    remoteViews.setImageViewResource(R.id.appwidget_image, WiFileSettings.provider.offImageResId);
                }
                else {
                    remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.off_red);
                }

                // Dots stand in for the URL while the service is off or being stopped.
                remoteViews.setTextViewText(R.id.appwidget_text_down, "..................................................");

                if(action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK")) {
                    serviceIntent = new Intent(context, WiFileService.class);
                    context.stopService(serviceIntent);
                }
            }
            else {
                if(WiFileSettings.provider != null) {
                    remoteViews.setImageViewResource(R.id.appwidget_image, WiFileSettings.provider.onImageResId);
                }
                else {
                    remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.on_red);
                }

                // The URL is written by a tap, which starts the service, and by an update while
                // the service runs.
                if(action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK") || WiFileSettings.isServiceRunning(context, WiFileService.class)) {
                    String protocol, url;

                    // Only 0 selects HTTP. Any other value of httpsEnable selects HTTPS.
                    if(WiFileSettings.httpsEnable == 0) {
                        protocol = "http://";
                    }
                    else {
                        protocol = "https://";
                    }

                    // ipAddress, port and httpsEnable come from the settings loaded in onReceive or
                    // onUpdate before this method runs.
                    url = protocol + WiFileSettings.ipAddress + ":" + WiFileSettings.port;
                    remoteViews.setTextViewText(R.id.appwidget_text_down, url);

                    // Only the click case reaches here with the service stopped, so only a tap
                    // starts it. A plain update with the service running just writes the URL.
                    if(!WiFileSettings.isServiceRunning(context, WiFileService.class)) {
                        new StartServiceTask(context).execute();
                        try {
                            // Blocks the calling thread for 100 ms after the task is launched,
                            // before the refresh broadcasts below are sent.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            // Sent after either branch, so the activity redraws from the new state.
            context.sendBroadcast(new Intent(MainActivity.actionRefreshActivity));

            Intent widget1x1Intent = new Intent(context, WiFileWidget1x1.class);
            widget1x1Intent.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
            // The 1x1 widget handles WIDGET_UPDATE in its refreshWidget, which sends no
            // broadcasts, so this cannot bounce back here.
            context.sendBroadcast(widget1x1Intent);
        }
        else {
            // Without a connection the service is stopped whatever the action was, and the image
            // and both text colors show the network-down state. The text content is left as the
            // layout or an earlier build set it.
            serviceIntent = new Intent(context, WiFileService.class);
            context.stopService(serviceIntent);
            remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.network_down);
            remoteViews.setTextColor(R.id.appwidget_text_up, context.getResources().getColor(R.color.light_gray));
            remoteViews.setTextColor(R.id.appwidget_text_down, context.getResources().getColor(R.color.light_gray));
            Toast.makeText(context, context.getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }

        return remoteViews;
    }

    /**
     * Redraws the cached views from the current network and service state. It never starts or
     * launches the service, and unlike buildRemoteViews it sends no broadcasts and shows no toast.
     */
    private static void refreshWidget(Context context){

        if(remoteViews != null) {
            WiFileSettings.fileSharingEnabled = WiFileSettings.isNetworkConnected(context);

            if(!WiFileSettings.fileSharingEnabled) {
                remoteViews.setTextColor(R.id.appwidget_text_up, context.getResources().getColor(R.color.light_gray));
                remoteViews.setTextColor(R.id.appwidget_text_down, context.getResources().getColor(R.color.light_gray));

                serviceIntent = new Intent(context, WiFileService.class);
                // Losing the connection stops the service even when the refresh came from a plain
                // WIDGET_UPDATE or a connectivity change.
                context.stopService(serviceIntent);
                remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.network_down);
            }
            else {
                remoteViews.setTextColor(R.id.appwidget_text_up, context.getResources().getColor(R.color.dark_gray));
                remoteViews.setTextColor(R.id.appwidget_text_down, context.getResources().getColor(R.color.dark_gray));

                if(!WiFileSettings.isServiceRunning(context, WiFileService.class)) {

                    if(WiFileSettings.provider == null) {
                        remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.off_red);
                    }
                    else {
                        remoteViews.setImageViewResource(R.id.appwidget_image, WiFileSettings.provider.offImageResId);
                    }
                    // Same placeholder as buildRemoteViews uses for the off state, so both paths
                    // show identical text.
                    remoteViews.setTextViewText(R.id.appwidget_text_down, "..................................................");

                }
                else {
                    if(WiFileSettings.provider == null) {
                        remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.on_red);
                    }
                    else {
                        remoteViews.setImageViewResource(R.id.appwidget_image, WiFileSettings.provider.onImageResId);
                    }

                    String protocol, url;

                    if(WiFileSettings.httpsEnable == 0) {
                        protocol = "http://";
                    }
                    else {
                        protocol = "https://";
                    }

                    // Built the same way as in buildRemoteViews. When this is called from
                    // NetworkChangeReceiver, no settings reload happens first, so the values last
                    // loaded in this process are used.
                    url = protocol + WiFileSettings.ipAddress + ":" + WiFileSettings.port;
                    remoteViews.setTextViewText(R.id.appwidget_text_down, url);
                }
            }

            ComponentName componentName = new ComponentName(context, WiFileWidget4x1.class);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Pushing the whole cached object keeps the click PendingIntent and any text not
            // touched above from the last build.
            appWidgetManager.updateAppWidget(componentName, remoteViews);
        }
    }

    /**
     * This methods is responsible for updating the widget states
     * @param context
     */
    static void updateWidget(Context context, String action) {
        RemoteViews views = buildRemoteViews(context, action);
        ComponentName componentName = new ComponentName(context, WiFileWidget4x1.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // updateAppWidget with a ComponentName replaces the views of every instance of this
        // provider at once.
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Detect click action in android widget
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Settings are loaded on every broadcast, because the URL built during a click or refresh
        // reads httpsEnable, ipAddress and port.
        WiFileSettings wiFileSettings = new WiFileSettings();
        wiFileSettings.loadSettings(context);

        String action = intent.getAction();

        // Only the two custom actions are handled here. System widget broadcasts fall through to
        // the superclass, which dispatches them to onUpdate and the other callbacks.
        if (Objects.equals(intent.getAction(), "com.tools.netgel.wifile.WIDGET_IMAGE_CLICK")) {
            updateWidget(context, action);
            // The log line is written after the update, so it only appears when the update
            // returned without throwing.
            Logger.log("WiFileWidget4x1.onReceive:", "WIDGET_IMAGE_CLICK");
        }
        else if(Objects.equals(intent.getAction(), "com.tools.netgel.wifile.WIDGET_UPDATE")) {
            refreshWidget(context);
            Logger.log("WiFileWidget4x1.onReceive:", "WIDGET_UPDATE");
        }
        else{
            super.onReceive(context, intent);
            Logger.log("WiFileWidget4x1.onReceive:", "onReceive");
        }
    }

    /**
     * Loads the settings, listens for connectivity changes
     * and updates the widget
     * @param context
     * @param appWidgetManager
     * @param appWidgetIds
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WiFileSettings wiFileSettings = new WiFileSettings();
        // The settings were already loaded by onReceive before the superclass dispatched here.
        // Loading them again keeps this method correct on its own.
        wiFileSettings.loadSettings(context);

        if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context because a manifest receiver's own Context
            // cannot register receivers, and this registration has to outlive the current
            // broadcast.
            context.getApplicationContext().registerReceiver(networkChangeReceiver, filter);
        }

        // An empty action never equals the click action, so this build only shows the current
        // state. It writes the URL only if the service is already running and never starts or
        // stops a service while connected.
        updateWidget(context, "");
    }

    private static class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Exceptions are caught and logged so that a failed refresh does not escape the
                // connectivity callback.
                refreshWidget(context);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("WiFileWidget4x1.NetworkChangeReceiver.onReceive ERROR:", e.getMessage());
            }
        }
    }

}
