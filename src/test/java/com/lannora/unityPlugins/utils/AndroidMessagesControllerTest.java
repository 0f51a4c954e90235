/*
 * Tests the native dialogs that AndroidMessagesController shows for the game and the button index
 * it sends back to the object and method given to Init. A call with two labels builds a support
 * AlertDialog; a call with a third label and an activity builds a plain Dialog from a custom
 * layout. Each test starts from a running game activity, no remembered previous dialog and a
 * cleared log. The helpers run the main looper after each show and each press, so any work posted
 * to it has run before dialogs or messages are checked.
 */
package com.lannora.unityPlugins.utils;

import static com.lannora.unityPlugins.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.lannora.unityPlugins.entryPoint.ExtendedUnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AndroidMessagesControllerTest {
    private Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(ExtendedUnityPlayerNativeActivity.class).setup().get();
        // previousDialogInstance is static and outlives a test. Setting it to null keeps the first
        // ShowMessage here from closing a dialog left over from an earlier test.
        AndroidMessagesController.previousDialogInstance = null;
        AndroidMessagesController.Init("Dialogs", "OnButtonPressed");
        ShadowLog.clear();
    }

    /**
     * Buttons are clicked by view id; in the platform's alert layout button1 is the positive
     * button and button2 the negative one.
     */
    private static void press(Dialog dialog, int buttonId) {
        ((Button) dialog.findViewById(buttonId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Out of every dialog shown in the test, this keeps only those still on screen.
     */
    private static List<Dialog> showing() {
        List<Dialog> dialogs = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    @Test
    public void twoButtonDialogSendsOkAndCancel() {
        // An empty or null third label gives the two-button form: OK sends 1 and Cancel sends 0.
        AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "Cancel", "OK", "");
        AlertDialog dialog = (AlertDialog) latest();
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(dialog, android.R.id.button1);

        AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "Cancel", "OK", null);
        press(latest(), android.R.id.button2);
        assertEquals(Arrays.asList("Dialogs.OnButtonPressed(1)", "Dialogs.OnButtonPressed(0)"), sent());
    }

    @Test
    public void threeButtonDialogShowsTheCustomLayoutAndSendsEachButtonAndBack() {
        // These ids are looked up by name because the custom layout is in the app's own resources,
        // not in android.R.
        int[] buttons = {
                activity.getResources().getIdentifier("negativeButton", "id", activity.getPackageName()),
                activity.getResources().getIdentifier("positiveButton", "id", activity.getPackageName()),
                activity.getResources().getIdentifier("neutralButton", "id", activity.getPackageName())};
        String[] labels = {"No", "Yes", "Later"};
        // Index 0 is No, 1 is Yes and 2 is Later; each press sends its own index and closes the
        // dialog.
        for (int i = 0; i < 3; i++) {
            AndroidMessagesController.ShowMessage("Rate", "Rate the game?", "No", "Yes", "Later", activity);
            Dialog dialog = latest();
            assertFalse(dialog instanceof AlertDialog);
            assertEquals("Rate the game?", ((TextView) dialog.findViewById(
                    activity.getResources().getIdentifier("message", "id", activity.getPackageName()))).getText().toString());
            assertEquals(labels[i], ((Button) dialog.findViewById(buttons[i])).getText().toString());
            press(dialog, buttons[i]);
            assertFalse(dialog.isShowing());
        }

        AndroidMessagesController.ShowMessage("Rate", "Rate the game?", "No", "Yes", "Later", activity);
        Dialog dialog = latest();
        // Back closes the three-button dialog and is sent as 2, the same as Later.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Dialogs.OnButtonPressed(0)", "Dialogs.OnButtonPressed(1)",
                "Dialogs.OnButtonPressed(2)", "Dialogs.OnButtonPressed(2)"), sent());
    }

    @Test
    public void eachMessageClosesThePreviousOneAndLeavesOneWorkingDialog() {
        // Each new message closes the one before it, and a closed two-button dialog sends 0, as
        // Cancel would. Three replacements therefore send three 0s, and the Yes pressed on the
        // fourth dialog sends 1.
        AndroidMessagesController.ShowMessage("First", "One", "Cancel", "OK", "");
        Dialog first = latest();
        AndroidMessagesController.ShowMessage("Second", "Two", "Cancel", "OK", "");
        // This call only runs the looper, so the second dialog is up before the third call.
        latest();
        AndroidMessagesController.ShowMessage("Third", "Three", "Cancel", "OK", "");
        AndroidMessagesController.ShowMessage("Fourth", "Four", "No", "Yes", "Later", activity);
        Dialog fourth = latest();

        assertFalse(first.isShowing());
        assertEquals(Collections.singletonList(fourth), showing());
        press(fourth, activity.getResources().getIdentifier("positiveButton", "id", activity.getPackageName()));
        assertEquals(Collections.emptyList(), showing());
        assertEquals(Arrays.asList("Dialogs.OnButtonPressed(0)", "Dialogs.OnButtonPressed(0)",
                "Dialogs.OnButtonPressed(0)", "Dialogs.OnButtonPressed(1)"), sent());
    }

    @Test
    public void nothingIsSentBeforeInit() {
        // With empty object and method names the controller sends nothing, even when a button is
        // pressed.
        AndroidMessagesController.Init("", "");
        AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "Cancel", "OK", "");
        press(latest(), android.R.id.button1);
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void localeCountryIsTheDefaultLocales() {
        // The country comes from the JVM default locale: Canadian French gives CA.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("CA", AndroidMessagesController.GetLocaleCountry());
    }
}
