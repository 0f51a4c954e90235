/*
 * Turns an alarm broadcast into a posted notification. onReceive reads the title, text, colour and
 * drawable names from the intent extras and builds the notification, on a channel from API 26. It
 * can swap in custom collapsed and expanded layouts made by customView, and it attaches a tap
 * intent made by openingIntent. The static isEnabled flag is shared with the activity and gates
 * all of this: while it is false, alarms are dropped. The notification id comes from the contents
 * text, so a later alarm with the same text replaces the earlier notification instead of adding
 * one. drawable looks names up in the app's own resources, and 0 means there is no such drawable.
 */
package com.lannora.unityPlugins.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.lannora.unityPlugins.R;

/**
 * Receives the alarms that AndroidMessagesController schedules and posts the notification their
 * extras describe; a tap opens the game with the notification id and push type.
 */
public class AndroidNotificationBroadcaster extends BroadcastReceiver {

    /**
     * Every notification from this receiver is posted on this one channel from API 26; creating it
     * again on each alarm with the same id does not add a second channel.
     */
    private static final String CHANNEL_ID = "com.lannora.unityPlugins.notifications";

    /**
     * True while the game is not in the foreground; the activity flips it on pause, resume and
     * destroy.
     */
    public static boolean isEnabled = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm is dropped, not deferred: nothing is kept to post later once the game leaves
        // the foreground.
        if (!isEnabled)
            return;

        String title = intent.getStringExtra("notifContentTitle");
        String text = intent.getStringExtra("notifContentText");
        // Three entries are read as RGB and four as RGB followed by alpha; null keeps the layout's
        // own text colours.
        int[] textColor = intent.getIntArrayExtra("notifTextColor");
        // One notification per contents text, as with the alarms.
        int id = text == null ? 0 : text.hashCode();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification must name a channel, so the channel is created before the
        // builder that uses it; older versions take the builder with no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // A missing or unknown icon name gives 0, so the app's own icon is used instead, since a
        // notification needs a small icon.
        int icon = drawable(context, intent.getStringExtra("notifContentIconName"));
        // The notification id is the request code, which keeps the tap intents of different texts
        // apart; FLAG_UPDATE_CURRENT refreshes the extras of an earlier pending intent made for
        // the same text.
        builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id,
                        openingIntent(context, intent), PendingIntent.FLAG_UPDATE_CURRENT));

        // Either collapsed extra alone turns on the custom view; the layout keeps its default art
        // for the one that is missing.
        if (intent.hasExtra("notifContentIconNameCollapsed") || intent.hasExtra("notifContentBackgroundNameCollapsed")) {
            builder.setContent(customView(context, title, text, textColor,
                    intent.getStringExtra("notifContentIconNameCollapsed"),
                    intent.getStringExtra("notifContentBackgroundNameCollapsed")));
        }

        Notification notification = builder.build();
        // The expanded view is set on the built notification, and only the expanded icon extra
        // turns it on; the expanded background extra alone does not.
        if (intent.hasExtra("notifContentIconNameExpanded")) {
            notification.bigContentView = customView(context, title, text, textColor,
                    intent.getStringExtra("notifContentIconNameExpanded"),
                    intent.getStringExtra("notifContentBackgroundNameExpanded"));
        }

        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(id, notification);
    }

    /**
     * The activity named by launcherClass, or the package's launch activity, with the id and the
     * alarm's notification type as the pushType that ExtendedUnityPlayerNativeActivity reads.
     */
    private static Intent openingIntent(Context context, Intent alarmIntent) {
        String launcherClass = alarmIntent.getStringExtra(AndroidMessagesController.LAUNCHER_CLASS);
        Intent open;
        // An explicit class opens the named activity; without one, the package's launch activity
        // is used.
        if (launcherClass != null) {
            open = new Intent().setClassName(context, launcherClass);
        } else {
            open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // NEW_TASK is needed to start an activity from a receiver's context, and SINGLE_TOP sends
        // the tap to an already running game through onNewIntent instead of stacking a second one.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The id is copied only when the alarm carried one, so a notification without one opens
        // the game with no id.
        if (alarmIntent.hasExtra(AndroidMessagesController.NOTIFICATION_ID)) {
            open.putExtra(AndroidMessagesController.NOTIFICATION_ID,
                    alarmIntent.getStringExtra(AndroidMessagesController.NOTIFICATION_ID));
        }
        // pushType is always put, and it is null when the alarm had no type.
        open.putExtra("pushType", alarmIntent.getStringExtra(AndroidMessagesController.EXTRA_NOTIFICATION_TYPE));
        return open;
    }

    private static RemoteViews customView(Context context, String title, String text, int[] textColor,
                                          String iconName, String backgroundName) {
        // The same layout serves both the collapsed and the expanded form; only the art names
        // passed in differ.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
        // The layout's own icon and background stay where the game names no drawable of its own.
        int icon = drawable(context, iconName);
        if (icon != 0)
            views.setImageViewResource(R.id.notification_icon, icon);
        int background = drawable(context, backgroundName);
        if (background != 0)
            views.setImageViewResource(R.id.notification_background, background);
        views.setTextViewText(R.id.notification_title, title);
        views.setTextViewText(R.id.notification_text, text);
        if (textColor != null) {
            // For example, {0, 0, 0, 128} gives argb(128, 0, 0, 0), which is half-transparent
            // black, and {255, 255, 255} gives opaque white.
            int color = textColor.length == 4
                    ? Color.argb(textColor[3], textColor[0], textColor[1], textColor[2])
                    : Color.rgb(textColor[0], textColor[1], textColor[2]);
            // The title and the text both get the same colour.
            views.setTextColor(R.id.notification_title, color);
            views.setTextColor(R.id.notification_text, color);
        }
        return views;
    }

    /** A drawable of the app by name, or 0 when there is none. */
    private static int drawable(Context context, String name) {
        if (name == null)
            return 0;
        Resources res = context.getResources();
        // getIdentifier returns 0 when the package has no drawable of that name, the same value
        // the null check returns.
        return res.getIdentifier(name, "drawable", context.getPackageName());
    }
}
