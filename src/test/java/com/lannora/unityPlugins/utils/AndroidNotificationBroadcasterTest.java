/*
 * Tests the path from scheduling a notification to tapping it. AndroidMessagesController sets an
 * alarm, deliver fires it through Robolectric's alarm manager, AndroidNotificationBroadcaster
 * posts the notification, and the tap intent is fed back into the game activity. Whether anything
 * is posted depends on the game's lifecycle: pausing the activity turns the receiver on, and
 * resuming turns it off and clears shown notifications. deliver matches alarms and notifications
 * by their contents text, the same text the receiver derives notification ids from.
 */
package com.lannora.unityPlugins.utils;

import static com.lannora.unityPlugins.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.lannora.unityPlugins.R;

import com.lannora.unityPlugins.amazon.CustomUnityActivity;
import com.lannora.unityPlugins.entryPoint.ExtendedUnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationBroadcasterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These shadows of the app's alarm and notification services are where the tests read back
     * scheduled alarms and posted notifications.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private ActivityController<ExtendedUnityPlayerNativeActivity> game;

    @Before
    public void startGame() {
        // Each test begins with the game in the foreground, so the receiver posts nothing until
        // the test pauses the game.
        game = Robolectric.buildActivity(ExtendedUnityPlayerNativeActivity.class).setup();
        ShadowLog.clear();
    }

    /** Fires the alarm of the given contents, checking its time, and returns what it posted or null. */
    private Notification deliver(String contents, long seconds) {
        // Every alarm whose intent carries this text is fired. Its delay must lie within the five
        // seconds up to the requested time, which allows for time passing after scheduling; for 60
        // seconds that is over 55000 ms and at most 60000 ms.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (contents.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("notifContentText"))) {
                long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
                assertTrue(delay > (seconds - 5) * 1000 && delay <= seconds * 1000);
                alarms.fireAlarm(alarm);
            }
        }
        // Running the main looper lets the fired broadcast reach the receiver before the
        // notifications are read.
        shadowOf(app.getMainLooper()).idle();
        for (Notification notification : notifications.getAllNotifications()) {
            if (contents.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        return null;
    }

    private static Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aNotificationPostedInTheBackgroundOpensTheGameWithItsIdAndPushType() throws Exception {
        // This schedules with id gift and push type daily, and the tap later reports that push
        // type.
        AndroidMessagesController.ScheduleNotification("Gift", "Your gift is ready", 3600, "app_icon",
                "", "", true, "gift", null, "", "daily");
        // Stopping the game turns the receiver on, so the fired alarm posts a notification.
        game.pause().stop();

        Notification notification = deliver("Your gift is ready", 3600);
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent tap = tapIntent(notification);
        assertEquals(ExtendedUnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
        // Feeding the tap intent back as a new intent and resuming reports the push type and
        // clears every shown notification.
        game.newIntent(tap).restart().resume();
        assertTrue(sent().contains("AndroidNotificationsListener.RegisterOpeningFromNotification(daily)"));
        assertEquals(0, notifications.size());

        // The tapped single-use id is not scheduled again.
        AndroidMessagesController.ScheduleNotification("Gift", "Another gift", 60, "app_icon", "", "", true, "gift", null);
        assertEquals(Collections.emptyList(), alarms.getScheduledAlarms());
    }

    @Test
    public void everySchedulingFormPostsItsNotificationWithItsArt() throws Exception {
        // Pausing alone is enough to turn the receiver on.
        game.pause();

        // Collapsed icon and background names are given, so the custom layout is used; the
        // three-entry colour is opaque white.
        AndroidMessagesController.ScheduleNotification("Lives", "Lives are full", 60, "app_icon", "app_icon",
                "app_icon", false, "", new int[]{255, 255, 255});
        Notification plain = deliver("Lives are full", 60);
        // apply inflates the RemoteViews so the title's text and colour can be read back.
        TextView title = (TextView) plain.contentView.apply(app, null).findViewById(R.id.notification_title);
        assertEquals("Lives", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // With an empty id the tap intent carries no notification id.
        assertEquals(null, tapIntent(plain).getStringExtra(AndroidMessagesController.NOTIFICATION_ID));

        // This form adds expanded art and a launcher class. Its four-entry colour has alpha last,
        // 128.
        AndroidMessagesController.ScheduleNotificationExpandedCustom("Event", "The event starts", 120, "app_icon",
                "", "", "app_icon", "app_icon", true, "event", new int[]{0, 0, 0, 128}, CustomUnityActivity.class.getName());
        Notification expanded = deliver("The event starts", 120);
        TextView text = (TextView) expanded.bigContentView.apply(app, null).findViewById(R.id.notification_text);
        assertEquals(Color.argb(128, 0, 0, 0), text.getCurrentTextColor());
        assertEquals(CustomUnityActivity.class.getName(), tapIntent(expanded).getComponent().getClassName());
        assertEquals("event", tapIntent(expanded).getStringExtra(AndroidMessagesController.NOTIFICATION_ID));

        // The native test form also takes the activity, and here its delay is 5 seconds.
        AndroidMessagesController.ScheduleNotificationNativeTest(game.get(), "Test", "Native test", 5, "app_icon",
                "", "", "", "", false, "", null, "");
        assertEquals("Test", deliver("Native test", 5).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void inTheForegroundNothingIsPostedAndResumingClearsShownNotifications() throws Exception {
        // In the foreground the alarm still fires, but the receiver posts nothing.
        AndroidMessagesController.ScheduleNotification("Lives", "Lives are full", 60, "app_icon", "", "", false, "", null);
        assertEquals(null, deliver("Lives are full", 60));

        game.pause();
        AndroidMessagesController.ScheduleNotification("Lives", "Lives are full", 60, "app_icon", "", "", false, "", null);
        assertNotNull(deliver("Lives are full", 60));
        // Resuming cancels every notification that is shown.
        game.resume();
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelDropsTheAlarmOfTheSameContents() throws Exception {
        AndroidMessagesController.ScheduleNotification("Lives", "Lives are full", 60, "app_icon", "", "", false, "", null);
        AndroidMessagesController.ScheduleNotification("Gift", "Your gift is ready", 60, "app_icon", "", "", false, "", null);
        // Cancelling by text removes only the alarm with that contents text and leaves the other
        // one scheduled.
        AndroidMessagesController.CancelNotification("Lives are full");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Your gift is ready", shadowOf(alarms.getScheduledAlarms().get(0).operation)
                .getSavedIntent().getStringExtra("notifContentText"));
    }
}
