/*
 * Factory and setter wrappers let the Unity side build a grouped-list hero widget: it creates the
 * widget, groups, entries and their lists, sets each entry's icons, style and launch intent, then
 * passes the widget to updateWidget. The current Unity activity is captured once in the
 * constructor and used both to obtain the HomeManager and to build entries, so the helper must be
 * constructed after that activity exists. If the HomeManager cannot be obtained, updateWidget
 * silently does nothing. getExtrasValue reads back the widget data string carried by the launching
 * intent.
 */
package com.lannora.unityPlugins.amazon;

import android.net.Uri;
import android.util.Log;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidget;
import com.amazon.device.home.HeroWidgetActivityStarterIntent;
import com.amazon.device.home.HomeManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class HeroWidgetServiceHelper {
    public static final String TAG = "HeroWidgetServiceHelper";
    private UnityPlayerActivity unityPlayerActivity = null;
    private HomeManager homeManager = null;

    public HeroWidgetServiceHelper() {
        // The cast assumes the current activity is a UnityPlayerActivity; any other activity type
        // throws ClassCastException here.
        unityPlayerActivity = (UnityPlayerActivity) UnityPlayer.currentActivity;
        try {
            homeManager = HomeManager.getInstance(unityPlayerActivity);
        } catch (Exception e) {
            Log.e(TAG, "HeroWidgetServiceHelper could not get HomeManager :" + e);
        }
    }

    public GroupedListHeroWidget createGroupedListHeroWidget() {
        return new GroupedListHeroWidget();
    }

    public void updateWidget(HeroWidget heroWidget) {
        if (homeManager != null) {
            homeManager.updateWidget(heroWidget);
        }
    }

    public GroupedListHeroWidget.Group createGroupedListGroup() {
        return new GroupedListHeroWidget.Group();
    }

    public ArrayList<GroupedListHeroWidget.Group> createGroupedListGroupList() {
        return new ArrayList<GroupedListHeroWidget.Group>();
    }

    public GroupedListHeroWidget.ListEntry createGroupedListListEntry() {
        return new GroupedListHeroWidget.ListEntry(unityPlayerActivity);
    }

    public void setGroupedListListEntryContentIntent(GroupedListHeroWidget.ListEntry listEntry, String contentURI) {
        try {
            // Entries launch CustomUnityActivity with the given content URI; on an exception it is
            // logged and the entry keeps whatever intent it had before.
            HeroWidgetActivityStarterIntent intent = new HeroWidgetActivityStarterIntent (CustomUnityActivity.class.getName(), contentURI);
            listEntry.setContentIntent(intent);
        } catch (Exception e) {
            Log.e(TAG, "HeroWidgetServiceHelper.setGroupedListListEntryContentIntent got an exception: " + e);
        }
    }

    public ArrayList<GroupedListHeroWidget.ListEntry> createGroupedListListEntryList() {
        return new ArrayList<GroupedListHeroWidget.ListEntry>();
    }

    public void setGroupedListListEntryVisualStyle(GroupedListHeroWidget.ListEntry listEntry, String visualStyleName) {
        // valueOf needs the exact enum constant name; an unknown or null name throws, and unlike
        // the icon and intent setters nothing here catches it.
        listEntry.setVisualStyle(GroupedListHeroWidget.VisualStyle.valueOf(visualStyleName));
    }

    public void setIcon(GroupedListHeroWidget.ListEntry listEntry, int iconNumber, String filePath) {
        try {
            Uri iconResource = Uri.parse(filePath);

            // Numbers 1 to 4 select primary through quaternary icon; any other number, e.g. 0 or
            // 7, falls back to the primary icon.
            switch (iconNumber) {
                case 1:
                    listEntry.setPrimaryIcon(iconResource);
                    break;
                case 2:
                    listEntry.setSecondaryIcon(iconResource);
                    break;
                case 3:
                    listEntry.setTertiaryIcon(iconResource);
                    break;
                case 4:
                    listEntry.setQuaternaryIcon(iconResource);
                    break;
                default:
                    listEntry.setPrimaryIcon(iconResource);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "HeroWidgetServiceHelper.setIcon got an exception: " + e);
        }
    }

    public String getExtrasValue() {
        // A missing extra becomes an empty string, so callers never receive null.
        String result = unityPlayerActivity.getIntent().getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA");
        if (result == null) {
            result = "";
        }
        return result;
    }
}
