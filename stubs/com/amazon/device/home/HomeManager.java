/*
 * Stand-in for the Fire home screen SDK's HomeManager, which is not rebuilt here: one home manager
 * that keeps the last widget it is handed.
 */
package com.amazon.device.home;

import android.content.Context;

public class HomeManager {
    private static HomeManager instance;

    public HeroWidget widget;

    public static HomeManager getInstance(Context context) {
        if (instance == null) {
            instance = new HomeManager();
        }
        return instance;
    }

    public void updateWidget(HeroWidget heroWidget) {
        widget = heroWidget;
    }
}
