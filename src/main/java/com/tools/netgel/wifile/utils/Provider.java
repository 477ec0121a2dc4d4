/*
 * Maps a theme Color to an accent colour plus the matching set of drawable resource ids for the
 * phone, network up and down, browser and on/off images. of builds a new instance on every call,
 * and the private constructor makes it the only way to get one. Yellow, Orange, Green and Blue
 * have their own sets. Every other Color value gets the red set through the default branch. The
 * fields are final, so a Provider never changes after it is built.
 */
package com.tools.netgel.wifile.utils;

import com.tools.netgel.wifile.R;
import com.tools.netgel.wifile.utils.color.Color;

/**
 * The accent colour and the drawables of one theme.
 */
public class Provider {
    /**
     * An ARGB int with full alpha in the top byte; for example, Blue gives 0xFF2196F3.
     */
    public final int accentColor;
    public final int phoneIcon;
    /**
     * WiFileService uses this icon as the small icon of its notification.
     */
    public final int networkUpIcon;
    public final int networkDownIcon;
    public final int browserIcon;
    public final int onImageResId;
    public final int offImageResId;

    private Provider(int accentColor, int phoneIcon, int networkUpIcon, int networkDownIcon, int browserIcon, int onImageResId, int offImageResId) {
        this.accentColor = accentColor;
        this.phoneIcon = phoneIcon;
        this.networkUpIcon = networkUpIcon;
        this.networkDownIcon = networkDownIcon;
        this.browserIcon = browserIcon;
        this.onImageResId = onImageResId;
        this.offImageResId = offImageResId;
    }

    /**
     * Switching on a null color throws NullPointerException before any case is chosen.
     */
    public static Provider of(Color color) {
        switch (color) {
            case Yellow:
                return new Provider(0xFFFFC107, R.drawable.smartphone_yellow, R.drawable.network_up_yellow, R.drawable.network_down_yellow, R.drawable.browser_yellow, R.drawable.on_yellow, R.drawable.off_yellow);
            case Orange:
                return new Provider(0xFFFF9800, R.drawable.smartphone_orange, R.drawable.network_up_orange, R.drawable.network_down_orange, R.drawable.browser_orange, R.drawable.on_orange, R.drawable.off_orange);
            case Green:
                return new Provider(0xFF4CAF50, R.drawable.smartphone_green, R.drawable.network_up_green, R.drawable.network_down_green, R.drawable.browser_green, R.drawable.on_green, R.drawable.off_green);
            case Blue:
                return new Provider(0xFF2196F3, R.drawable.smartphone_blue, R.drawable.network_up_blue, R.drawable.network_down_blue, R.drawable.browser_blue, R.drawable.on_blue, R.drawable.off_blue);
            // A Color constant added without its own case lands here and silently gets the red
            // drawables.
            default:
                return new Provider(0xFFF44336, R.drawable.smartphone_red, R.drawable.network_up_red, R.drawable.network_down_red, R.drawable.browser_red, R.drawable.on_red, R.drawable.off_red);
        }
    }
}
