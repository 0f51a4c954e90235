/*
 * Drives HeroWidgetServiceHelper under Robolectric. A CustomUnityActivity is started first,
 * because the helper reads the widget data extra from its start intent and later hands the widget
 * to that activity's HomeManager. The main test builds a grouped-list widget with one group and
 * one entry, then sets the entry's content intent, visual style and four icons. It pushes the
 * widget and checks that it is the one HomeManager holds. The second test starts the activity with
 * no extra and expects an empty string, not null.
 */
package com.lannora.unityPlugins.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HomeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HeroWidgetServiceHelperTest {
    /**
     * This is the intent extra key the helper reads from the activity's start intent; its value
     * comes back unchanged, as "level=3".
     */
    private static final String WIDGET_DATA = "com.amazon.device.home.extra.HERO_WIDGET_DATA";

    @Test
    public void aGroupedListWidgetReachesTheHomeScreenAndItsEntriesOpenTheGame() {
        // setup() takes the activity through create, start and resume before the helper is made.
        CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class,
                new Intent().putExtra(WIDGET_DATA, "level=3")).setup().get();
        HeroWidgetServiceHelper helper = new HeroWidgetServiceHelper();
        assertEquals("level=3", helper.getExtrasValue());

        GroupedListHeroWidget widget = helper.createGroupedListHeroWidget();
        ArrayList<GroupedListHeroWidget.Group> groups = helper.createGroupedListGroupList();
        groups.add(helper.createGroupedListGroup());
        ArrayList<GroupedListHeroWidget.ListEntry> entries = helper.createGroupedListListEntryList();
        GroupedListHeroWidget.ListEntry entry = helper.createGroupedListListEntry();
        entries.add(entry);

        // The content intent is expected to target the running activity's class and to carry the
        // string as its data.
        helper.setGroupedListListEntryContentIntent(entry, "content://levels/3");
        assertEquals(CustomUnityActivity.class.getName(), entry.contentIntent.activityClassName);
        assertEquals("content://levels/3", entry.contentIntent.data);
        helper.setGroupedListListEntryVisualStyle(entry, "PEEKABLE");
        assertEquals(GroupedListHeroWidget.VisualStyle.PEEKABLE, entry.visualStyle);

        // Slots 1 to 4 fill the primary, secondary, tertiary and quaternary icons in that order.
        for (int icon = 1; icon <= 4; icon++) {
            helper.setIcon(entry, icon, "file:///icon" + icon + ".png");
        }
        assertEquals(Arrays.asList("file:///icon1.png", "file:///icon2.png", "file:///icon3.png", "file:///icon4.png"),
                Arrays.asList(entry.primaryIcon.toString(), entry.secondaryIcon.toString(),
                        entry.tertiaryIcon.toString(), entry.quaternaryIcon.toString()));
        // Slot 7 is outside 1 to 4 and falls back to the primary icon, replacing icon1.
        helper.setIcon(entry, 7, "file:///other.png");
        assertEquals(Uri.parse("file:///other.png"), entry.primaryIcon);

        helper.updateWidget(widget);
        assertSame(widget, HomeManager.getInstance(activity).widget);

        // isClassPresent looks a class up by name: the helper's own class is found and a made-up
        // name is not.
        assertTrue(activity.isClassPresent(HeroWidgetServiceHelper.class.getName()));
        assertFalse(activity.isClassPresent("com.lannora.unityPlugins.NoSuchClass"));
    }

    @Test
    public void aGameStartedWithoutWidgetDataGetsAnEmptyValue() {
        Robolectric.buildActivity(CustomUnityActivity.class, new Intent()).setup();
        assertEquals("", new HeroWidgetServiceHelper().getExtrasValue());
    }
}
