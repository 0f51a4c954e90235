/*
 * Shows native dialogs for Unity and schedules or cancels local notifications through
 * AlarmManager. ShowMessage resolves resource ids by name, then on the UI thread closes any
 * earlier dialog and posts creation to the main looper. createDialog builds either an AlertDialog
 * or a three-button custom layout, and each press reports an index to the game object and method
 * stored by Init. The static previousDialogInstance and currentDialog tie these steps together,
 * and NotifyUnityGameObj clears the former. The scheduling methods skip single-use ids already
 * marked in the activity's preferences, then createIntendAndSchedule packs extras into a broadcast
 * for AndroidNotificationBroadcaster and sets a wake-up alarm keyed by the notification text.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannora.unityPlugins.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Locale;

public class AndroidMessagesController {

    /**
     * Used both as the intent extra key carrying the id and, with SINGLE_USE_PREFIX, to build the
     * preference key that marks an id as used.
     */
    public static final String NOTIFICATION_ID = "com.mobilitygames.messagescontroller.notificationId";
    public static final String SINGLE_USE_PREFIX = "com.mobilitygames.messagescontroller.";
    protected static final String LAUNCHER_CLASS = "launcherClass";
    protected static final String EXTRA_NOTIFICATION_TYPE = "com.lannora.unityPlugins.utils.notificationType";

    /**
     * Both names stay empty until Init is called, and NotifyUnityGameObj sends nothing while
     * either is empty.
     */
    protected static String strOnButtonPressedAction = "";
    protected static String strButtonActionsGameObjName = "";
    /**
     * The dialog last shown by createDialog; ShowMessage closes it before a new one is created.
     */
    protected static Dialog previousDialogInstance;
    /**
     * The dialog now on screen; its dismiss listener sets it to null, and the button and key
     * handlers dismiss through it.
     */
    private static Dialog currentDialog;

    public static void Init(String buttonActionsGameObjName, String onButtonPressedAction)
    {
        strButtonActionsGameObjName = buttonActionsGameObjName;
        strOnButtonPressedAction = onButtonPressedAction;
    }

    public static void ShowMessage(final String _title, final String _message,
                                   final String _strCancelButton,
                                   final String _strOkButton,final String _strNeutralButton )
    {
        ShowMessage(_title, _message, _strCancelButton, _strOkButton, _strNeutralButton, UnityPlayer.currentActivity);
    }

    /**
     * Ids are looked up by name in the activity's package; getIdentifier returns 0 for a missing
     * name. Only the custom-layout branch uses them.
     */
    public static void ShowMessage(final String _title, final String _message,
                                   final String _strCancelButton,
                                   final String _strOkButton,final String _strNeutralButton, final Activity activity)
    {
        final Resources res = activity.getResources();
        if (res != null) {
            final int id_customnativedialog = res.getIdentifier("customnativedialog", "layout", activity.getPackageName());
            final int id_message = res.getIdentifier("message", "id", activity.getPackageName());
            final int id_positiveButton = res.getIdentifier("positiveButton", "id", activity.getPackageName());
            final int id_negativeButton = res.getIdentifier("negativeButton", "id", activity.getPackageName());
            final int id_neutralButton = res.getIdentifier("neutralButton", "id", activity.getPackageName());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    //Dismiss Previous Instance properly to allow multiple creation of native dialgos without problems
                    try {
                        if (previousDialogInstance != null) {
                            // The class must equal AlertDialog exactly. Clicking its negative
                            // button runs the "0" listener, so Unity hears the replaced dialog as
                            // cancelled, and NotifyUnityGameObj also clears the reference. A
                            // custom-layout dialog is only dismissed, without a message to Unity.
                            if (previousDialogInstance.getClass() == AlertDialog.class) {
                                Button cancelButton = ((AlertDialog) previousDialogInstance).getButton(DialogInterface.BUTTON_NEGATIVE);
                                if (cancelButton != null)
                                    cancelButton.performClick();
                            }

                            if(previousDialogInstance.isShowing()) {
                                previousDialogInstance.dismiss();
                            }

                            previousDialogInstance = null;
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        previousDialogInstance = null;
                    }

                    // The closed dialog's click and dismiss callbacks are queued on the main
                    // looper; creating the new dialog after them keeps them from clearing its
                    // references. A dialog that another message showed in the meantime is
                    // closed the same way first.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (previousDialogInstance != null)
                                ShowMessage(_title, _message, _strCancelButton, _strOkButton, _strNeutralButton, activity);
                            else
                                createDialog(_strNeutralButton, activity, _title, id_customnativedialog, id_message, _message, id_negativeButton, _strCancelButton, id_positiveButton, _strOkButton, id_neutralButton);
                        }
                    });
                }
            });
        }
    }

    private static void createDialog(String _strNeutralButton, Activity activity, String _title, int id_customnativedialog, int id_message, String _message, int id_negativeButton, String _strCancelButton, int id_positiveButton, String _strOkButton, int id_neutralButton) {
        // A null or empty neutral label selects the AlertDialog branch. For example, ("Quit?",
        // "Sure?", "No", "Yes", "") gives an AlertDialog with No and Yes buttons. Any neutral
        // label selects the custom layout with three buttons.
        if (_strNeutralButton == null || _strNeutralButton.length() == 0)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.Theme_AppCompat_Dialog_Alert));

            alertDialogBuilder.setTitle(_title);

            // set dialog message
            alertDialogBuilder
                    .setMessage(_message)
                    .setCancelable(false);

            // An empty label leaves that button out. With both labels empty, the dialog has no
            // buttons and closes only through the back key.
            if (_strCancelButton != null && !_strCancelButton.equals(""))
                alertDialogBuilder.setNegativeButton(_strCancelButton,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        NotifyUnityGameObj("0");
                    }
                });

            if (_strOkButton != null && !_strOkButton.equals(""))
                alertDialogBuilder.setPositiveButton(_strOkButton,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        NotifyUnityGameObj("1");
                    }
                });

            currentDialog = alertDialogBuilder.create();

            // Clearing the reference on dismiss stops the key handler from dismissing a dialog
            // that is already closed.
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface){
                    currentDialog = null;
                }
            });
        }
        else
        {
            // The custom branch sets all three buttons even when the cancel or ok label is empty.
            // The casts expect the layout's root to be a LinearLayout and the looked-up ids to
            // name a TextView and Buttons.
            currentDialog = new Dialog(activity, R.style.DialogTheme);
            currentDialog.setTitle(_title);
            LinearLayout layout = (LinearLayout)LayoutInflater.from(activity).inflate(id_customnativedialog, null);
            TextView tv = (TextView)layout.findViewById(id_message);
            tv.setText(_message);

            Button cancelButton = (Button)layout.findViewById(id_negativeButton);
            cancelButton.setText(_strCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotifyUnityGameObj("0");
                    // The custom views do not close the dialog themselves, so each listener
                    // dismisses it after reporting its index.
                    currentDialog.dismiss();
                }
            });

            Button okButton = (Button)layout.findViewById(id_positiveButton);
            okButton.setText(_strOkButton);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotifyUnityGameObj("1");
                    currentDialog.dismiss();
                }
            });

            Button neutralButton = (Button)layout.findViewById(id_neutralButton);
            neutralButton.setText(_strNeutralButton);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotifyUnityGameObj("2");
                    currentDialog.dismiss();
                }
            });

            currentDialog.setContentView(layout);

            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface){
                    currentDialog = null;
                }
            });
        }

        // Back reports "2", the same index as the neutral button, and dismisses the dialog.
        // Returning true for every other key consumes it, so no other key reaches the dialog.
        currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    NotifyUnityGameObj("2");
                    if(currentDialog!=null){
                        currentDialog.dismiss();
                    }
                    return false;
                }
                return true;
            }
        });

        currentDialog.show();

        // Stored so that the next ShowMessage closes this dialog first.
        previousDialogInstance = currentDialog;
    }


    /**
     * Same as the full overload with no launcher class and no notification type.
     */
    public static void ScheduleNotification(String title, String contents, long time, String iconName,
                                            String iconNameCollapsed, String backgroundNameCollapsed,
                                            boolean singleUse, String notificationId, int[] textColorRGB) throws PackageManager.NameNotFoundException
    {
        ScheduleNotification(title, contents, time, iconName, iconNameCollapsed, backgroundNameCollapsed, singleUse, notificationId, textColorRGB, "", null);
    }

    public static void ScheduleNotification(String title, String contents, long time, String iconName,
                                            String iconNameCollapsed, String backgroundNameCollapsed,
                                            boolean singleUse, String notificationId, int[] textColorRGB,
                                            String classToGo, String type) throws PackageManager.NameNotFoundException
    {
        boolean passId = false;
        // A single-use id is checked only when it is non-empty. A stored non-zero mark, written by
        // the activity when the notification is opened, ends the call without scheduling.
        // Otherwise passId puts the id into the intent so that it can be marked later.
        if (singleUse && !"".equals(notificationId))
        {
            SharedPreferences sharedPref = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
            if (sharedPref.getInt(SINGLE_USE_PREFIX + notificationId, 0) != 0)
                return;

            passId = true;
        }

        Context unityContext = UnityPlayer.currentActivity.getApplicationContext();

        // time is a number of seconds from now; values outside the int range wrap under the cast.
        createIntendAndSchedule(title, contents, (int) time, iconName, iconNameCollapsed,
                backgroundNameCollapsed, "", "", notificationId, passId, unityContext, textColorRGB, classToGo, type);
    }

    /**
     * Same single-use check as ScheduleNotification, but passes the expanded icon and background
     * and no notification type.
     */
    public static void ScheduleNotificationExpandedCustom(String title, String contents, long time, String iconName,
                                                          String iconNameCollapsed, String backgroundNameCollapsed,
                                                          String iconNameExpanded, String backgroundNameExpanded,
                                                          boolean singleUse, String notificationId, int[] textColorRGB,
                                                          String classToGo) throws PackageManager.NameNotFoundException
    {


        boolean passId = false;

        if (singleUse && !"".equals(notificationId))
        {
            SharedPreferences sharedPref = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
            if (sharedPref.getInt(SINGLE_USE_PREFIX + notificationId, 0) != 0)
                return;

            passId = true;
        }

        Context unityContext = UnityPlayer.currentActivity.getApplicationContext();

        createIntendAndSchedule(title, contents, (int) time, iconName, iconNameCollapsed,
                backgroundNameCollapsed, iconNameExpanded, backgroundNameExpanded,
                notificationId, passId, unityContext, textColorRGB, classToGo, null);

    }

    /**
     * Works like ScheduleNotificationExpandedCustom but uses the given activity, for both the
     * preferences and the context, instead of UnityPlayer.currentActivity.
     */
    public static void ScheduleNotificationNativeTest(Activity activity, String title, String contents, long time, String iconName,
                                                      String iconNameCollapsed, String backgroundNameCollapsed,
                                                      String iconNameExpanded, String backgroundNameExpanded,
                                                      boolean singleUse, String notificationId, int[] textColorRGB,
                                                      String classToGo) throws PackageManager.NameNotFoundException
    {


        boolean passId = false;

        if (singleUse && !"".equals(notificationId))
        {
            SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
            if (sharedPref.getInt(SINGLE_USE_PREFIX + notificationId, 0) != 0)
                return;

            passId = true;
        }


        createIntendAndSchedule(title, contents, (int) time, iconName, iconNameCollapsed,
                backgroundNameCollapsed, iconNameExpanded, backgroundNameExpanded,
                notificationId, passId, activity, textColorRGB, classToGo, null);

    }

    private static void createIntendAndSchedule(String title, String contents, int time, String iconName, String iconNameCollapsed, String backgroundNameCollapsed, String iconNameExpanded, String backgroundNameExpanded, String notificationId, boolean passId, Context unityContext, int[] textColorRGB, String classToGo, String type) {
        // Notification Intent setup
        Intent alarmIntent = new Intent(unityContext, AndroidNotificationBroadcaster.class);
        // The category built from the contents is what tells alarms apart. Two schedules with the
        // same text share one alarm slot, and CancelNotification finds it by the same text.
        alarmIntent.addCategory("Frozen_" + contents);

        alarmIntent.putExtra("notifContentTitle", title);
        alarmIntent.putExtra("notifContentText", contents);
        alarmIntent.putExtra("notifContentIconName", iconName);

        // The expanded extras are added only when both the icon name and the background name are
        // non-empty.
        if (iconNameExpanded != null && !iconNameExpanded.equals(""))
        {
            if (backgroundNameExpanded != null && !backgroundNameExpanded.equals(""))
            {
                alarmIntent.putExtra("notifContentIconNameExpanded", iconNameExpanded);
                alarmIntent.putExtra("notifContentBackgroundNameExpanded", backgroundNameExpanded);
            }
        }

        if (iconNameCollapsed != null && !iconNameCollapsed.equals(""))
        {
                alarmIntent.putExtra("notifContentIconNameCollapsed", iconNameCollapsed);
        }

        if (backgroundNameCollapsed != null && !backgroundNameCollapsed.equals(""))
        {
            alarmIntent.putExtra("notifContentBackgroundNameCollapsed", backgroundNameCollapsed);
        }

        if (passId)
            alarmIntent.putExtra(NOTIFICATION_ID, notificationId);

        // The color is passed only with three or four components; other lengths leave the extra
        // out.
        if(textColorRGB != null && textColorRGB.length >= 3 && textColorRGB.length <= 4)
        {
            alarmIntent.putExtra("notifTextColor", textColorRGB);
        }

        if(classToGo != null && !classToGo.equals(""))
        {
            alarmIntent.putExtra(LAUNCHER_CLASS, classToGo);
        }

        if (type != null && !type.equals("")) {
            alarmIntent.putExtra(EXTRA_NOTIFICATION_TYPE, type);
        }

        // Intent equality ignores extras, and the request code is always 0, so equal contents give
        // the same PendingIntent. FLAG_UPDATE_CURRENT replaces its extras, and set replaces the
        // pending alarm. For example, scheduling "Come back" at 60 and then at 120 seconds leaves
        // one alarm at 120 seconds with the latest title.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(unityContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Fire time is the given number of seconds from now

        Calendar c = Calendar.getInstance();
        // Example: time 3600 gives a fire time one hour after the current wall-clock time, in
        // milliseconds.
        c.add(Calendar.SECOND, time);
        long firstTime = c.getTimeInMillis();

        // Setup Alarm time and set it, schedule is set to start once the countdown gets to 0
        AlarmManager alarmManager= (AlarmManager) unityContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP follows the wall clock and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime, alarmPendingIntent);
    }

    @SuppressWarnings("unused")
    public static void CancelNotification(String contents)
    {
        // Get the context of current Unity Activity
        Context unityContext = UnityPlayer.currentActivity.getApplicationContext();

        // Notification Intent setup, because the alarm sends this intent we need to fill it the same way as the scheduled,
        // for it to be identified
        Intent alarmIntent = new Intent(unityContext, AndroidNotificationBroadcaster.class);
        // Only the target class and the category need to match the scheduled intent; extras play
        // no part in the match.
        alarmIntent.addCategory("Frozen_" + contents);

        // Retrieving the already scheduled Alarm so we can cancel it
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(unityContext, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Dropping the Alarm that was already set in ScheduleNotification
        AlarmManager alarmManager= (AlarmManager) unityContext.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager cancels any alarm whose intent matches under Intent.filterEquals, so the
        // PendingIntent just created still removes the alarm set earlier.
        alarmManager.cancel(alarmPendingIntent);
    }

    public static String GetLocaleCountry() {
        // Country code of the default locale; this can be empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    /**
     * Indexes are "0" cancel, "1" ok and "2" neutral or back. Clearing previousDialogInstance
     * means a dialog that has already been answered is not clicked or dismissed again by the next
     * ShowMessage.
     */
    protected static void NotifyUnityGameObj(String buttonIndex) {

        if (!"".equals(strButtonActionsGameObjName) && !"".equals(strOnButtonPressedAction)){
            UnityPlayer.UnitySendMessage(strButtonActionsGameObjName, strOnButtonPressedAction,buttonIndex);
            previousDialogInstance = null;
        }
    }

}
