/*
 * Drives a one-cell home-screen widget whose image turns WiFileService on and off. A tap arrives
 * as a WIDGET_IMAGE_CLICK broadcast and goes through buildRemoteViews, which stops or starts the
 * service and picks the on, off or network-down image. WIDGET_UPDATE broadcasts and connectivity
 * changes go through refreshWidget instead, which only redraws the last built views from the
 * current service and network state. Both paths write WiFileSettings.fileSharingEnabled and push
 * the views to every instance of this provider. After a tap with a connection, the activity and
 * the 4x1 widget are told to refresh.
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
public class WiFileWidget1x1 extends AppWidgetProvider {

    /**
     * The service's intent, set whenever this class stops the service.
     */
    static Intent serviceIntent;
    /** Registered once per process by onUpdate. */
    private static NetworkChangeReceiver networkChangeReceiver;
    /**
     * Last views built by buildRemoteViews. refreshWidget edits and re-pushes this same object, so
     * it stays null and refreshes are skipped until a build has run in this process.
     */
    public static RemoteViews remoteViews;

    /**
     * Responsible for building the views as widget
     * @param context where obj is running
     * @return RemoteViews
     */
    static RemoteViews buildRemoteViews(Context context, String action) {
        // Construct the RemoteViews object
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.wifile_widget_1x1);

        // Network state is read fresh on each build and stored in the shared setting, and every
        // branch below depends on it.
        WiFileSettings.fileSharingEnabled = WiFileSettings.isNetworkConnected(context);

        Intent updateIntent = new Intent(context, WiFileWidget1x1.class);
        updateIntent.setAction("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK");
        // A tap on any instance sends WIDGET_IMAGE_CLICK back to this class, where onReceive
        // routes it to updateWidget.
        PendingIntent actionIntent = PendingIntent.getBroadcast(context, 0, updateIntent,0);
        remoteViews.setOnClickPendingIntent(R.id.appwidget_image, actionIntent);

        if(WiFileSettings.fileSharingEnabled) {
            // A click shows the state it leaves behind: a running service is stopped by the click,
            // so the off image is set. An update without a click shows the current state.
            if(WiFileSettings.isServiceRunning(context, WiFileService.class) == action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK")) {
                if(WiFileSettings.provider != null) {
                    remoteViews.setImageViewResource(R.id.appwidget_image, WiFileSettings.provider.offImageResId);
                }
                else {
                    remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.off_red);
                }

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

                if(action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK")) {
                    // On a click this branch is reached only when the service was not running, and
                    // the state is read again before StartServiceTask is launched.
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

            Intent widget4x1Intent = new Intent(context, WiFileWidget4x1.class);
            widget4x1Intent.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
            // The 4x1 widget handles WIDGET_UPDATE in its refreshWidget, which sends no
            // broadcasts, so this cannot bounce back here.
            context.sendBroadcast(widget4x1Intent);
        }
        else {
            // Without a connection the service is stopped whatever the action was, and the
            // network-down image replaces the toggle image.
            serviceIntent = new Intent(context, WiFileService.class);
            context.stopService(serviceIntent);
            remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.network_down);
            Toast.makeText(context, context.getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }

        return remoteViews;
    }

    /**
     * Redraws the cached views from the current network and service state. It never starts the
     * service, and unlike buildRemoteViews it sends no broadcasts and shows no toast.
     */
    private static void refreshWidget(Context context){

        if(remoteViews != null) {
            WiFileSettings.fileSharingEnabled = WiFileSettings.isNetworkConnected(context);

            if(WiFileSettings.fileSharingEnabled) {
                if(!WiFileSettings.isServiceRunning(context, WiFileService.class)) {
                    if(WiFileSettings.provider == null) {
                        remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.off_red);
                    }
                    else {
                        remoteViews.setImageViewResource(R.id.appwidget_image, WiFileSettings.provider.offImageResId);
                    }
                }
                else {
                    if(WiFileSettings.provider == null) {
                        remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.on_red);
                    }
                    else {
                        remoteViews.setImageViewResource(R.id.appwidget_image, WiFileSettings.provider.onImageResId);
                    }
                }

            }
            else {
                serviceIntent = new Intent(context, WiFileService.class);
                context.stopService(serviceIntent);

                remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.network_down);
            }

            ComponentName componentName = new ComponentName(context, WiFileWidget1x1.class);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Pushing the whole cached object also keeps the click PendingIntent set by the last
            // build.
            appWidgetManager.updateAppWidget(componentName, remoteViews);
        }
    }

    /**
     * This methods is responsible for updating the widget states
     * @param context
     */
    static void updateWidget(Context context, String action) {
        RemoteViews views = buildRemoteViews(context, action);
        ComponentName componentName = new ComponentName(context, WiFileWidget1x1.class);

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
        String action = intent.getAction();

        // Only the two custom actions are handled here. System widget broadcasts fall through to
        // the superclass, which dispatches them to onUpdate and the other callbacks.
        if (Objects.equals(intent.getAction(), "com.tools.netgel.wifile.WIDGET_IMAGE_CLICK")) {
            // action is non-null here because it matched, so buildRemoteViews can call equals on
            // it.
            updateWidget(context, action);
        }
        else if(Objects.equals(intent.getAction(), "com.tools.netgel.wifile.WIDGET_UPDATE")) {
            refreshWidget(context);
        }
        else {
            super.onReceive(context, intent);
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
        // Settings are loaded before the first build reads them.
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
        // state and never starts or stops a service while connected.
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
                Logger.log("WiFileWidget1x1.NetworkChangeReceiver.onReceive ERROR:", e.getMessage());
            }
        }
    }

}
