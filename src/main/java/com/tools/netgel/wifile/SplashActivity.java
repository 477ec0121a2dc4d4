/*
 * Starts MainActivity and finishes at once, so Back from MainActivity never returns here; it also
 * holds the notification channel id, channel name and notification id as statics.
 */
package com.tools.netgel.wifile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens MainActivity.
 */
public class SplashActivity extends Activity {

    public static String channelId = "com.tools.netgel.wifile.CHANNEL";
    public static String channelName = "WiFile";
    public static int notificationId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
