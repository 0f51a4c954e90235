/*
 * Tests what the entry activity reports to the game's objects over its lifecycle. On launch and on
 * window focus it sends the orientation lock and the audio state. On start and on a new intent it
 * sends the notification push type. It also sends permission results, and it tells a tablet from a
 * phone by screen size. launch builds the activity from the package's launch intent with the given
 * extras merged in, as the launcher or a notification tap would start it. The log is cleared
 * before each test and again inside tests, so each assertion sees only the messages of the step
 * just taken.
 */
package com.lannora.unityPlugins.entryPoint;

import static com.lannora.unityPlugins.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lannora.unityPlugins.utils.AndroidMessagesController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExtendedUnityPlayerNativeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearMessages() {
        ShadowLog.clear();
    }

    private ActivityController<ExtendedUnityPlayerNativeActivity> launch(Intent extras) {
        // The extras are merged into the launch intent, so the activity gets the action and
        // component that a real start would give it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ExtendedUnityPlayerNativeActivity.class, intent.putExtras(extras)).setup();
    }

    @Test
    public void launchAndWindowFocusReportAutoRotationAndAudio() {
        // A value of 1 means auto-rotate is on. The activity sends the setting's raw value: 1 at
        // launch, then 0 after the change below.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ActivityController<ExtendedUnityPlayerNativeActivity> controller = launch(new Intent());
        assertEquals(Arrays.asList("OrientationListener.HandleLockRotation(1)", "AppAudioHandler.SetAudioState(true)"), sent());

        ShadowLog.clear();
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Regaining focus reads the setting again and sends the audio state again, so a change
        // made while the window was unfocused is reported.
        controller.windowFocusChanged(true);
        assertEquals(Arrays.asList("OrientationListener.HandleLockRotation(0)", "AppAudioHandler.SetAudioState(true)"), sent());
    }

    @Test
    public void openingFromANotificationReportsThePushType() {
        ActivityController<ExtendedUnityPlayerNativeActivity> controller = launch(new Intent().putExtra("pushType", "daily"));
        assertTrue(sent().contains("AndroidNotificationsListener.RegisterOpeningFromNotification(daily)"));

        ShadowLog.clear();
        // A second tap while the game runs arrives through onNewIntent. Its pushType is reported,
        // and isNewIntent stays true until the activity stops.
        controller.newIntent(new Intent().putExtra(AndroidMessagesController.NOTIFICATION_ID, "gift")
                .putExtra("pushType", "reward"));
        assertTrue(sent().contains("AndroidNotificationsListener.RegisterOpeningFromNotification(reward)"));
        assertTrue(ExtendedUnityPlayerNativeActivity.isNewIntent);

        // Pausing and then stopping sets isNewIntent back to false.
        controller.pause().stop();
        assertFalse(ExtendedUnityPlayerNativeActivity.isNewIntent);
    }

    @Test
    public void permissionResultsAreSentWithoutATrailingSeparator() {
        ExtendedUnityPlayerNativeActivity activity = launch(new Intent()).get();
        String[] permissions = {"A", "B"};
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

        ShadowLog.clear();
        // Results for request code 1 send nothing. Results for 12345 reach both permission
        // handlers.
        activity.onRequestPermissionsResult(1, permissions, results);
        assertEquals(Collections.emptyList(), sent());

        activity.onRequestPermissionsResult(12345, permissions, results);
        // Each permission is sent as name-result, and the pairs are joined by commas with none
        // after the last: one grant and one denial give A-true,B-false.
        assertEquals(Arrays.asList("AndroidPermissionsManager.OnRequestPermissionsResult(A-true,B-false)",
                "AndroidPermissionsManager.OnRequestPermissionsResultOnDemand(A-true,B-false)"), sent());
        // A denial with no rationale pending opens no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFirstDeniedResultWithRationaleShowsTheInfoDialog() {
        ExtendedUnityPlayerNativeActivity activity = launch(new Intent()).get();
        // With a rationale pending for this permission, a denial opens an alert dialog, the info
        // dialog of PermissionUtility.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        activity.onRequestPermissionsResult(12345, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletSizedScreenIsATablet() {
        launch(new Intent());
        assertTrue(ExtendedUnityPlayerNativeActivity.isTabletDevice());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal")
    public void aPhoneSizedScreenIsNotATablet() {
        launch(new Intent());
        assertFalse(ExtendedUnityPlayerNativeActivity.isTabletDevice());
    }
}
