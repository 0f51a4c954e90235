package com.lannora.unityPlugins.utils;

import android.content.res.Configuration;

import com.unity3d.player.UnityPlayer;

/**
 * Screen facts of the current Unity activity.
 */
public class DisplayUtils {

    /**
     * A tablet has a large (or larger) screen, or a smallest width of 600dp or more.
     */
    public static boolean isTablet()
    {
        // Reads the configuration of UnityPlayer.currentActivity, so a Unity activity must be
        // current.
        Configuration configuration = UnityPlayer.currentActivity.getResources().getConfiguration();
        // The mask keeps only the size bits. LARGE and XLARGE are the highest values, so >= covers
        // both.
        int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE || configuration.smallestScreenWidthDp >= 600;
    }
}
