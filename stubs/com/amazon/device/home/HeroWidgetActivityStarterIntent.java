/*
 * Stand-in for the Fire home screen SDK's HeroWidgetActivityStarterIntent, which is not rebuilt
 * here: the activity a widget entry opens and the data it hands that activity.
 */
package com.amazon.device.home;

public class HeroWidgetActivityStarterIntent {
    public String activityClassName;
    public String data;

    public HeroWidgetActivityStarterIntent(String activityClassName, String data) {
        this.activityClassName = activityClassName;
        this.data = data;
    }
}
