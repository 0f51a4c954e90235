package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.lannora.unityPlugins.R;

/**
 * Explains to the user a permission that was denied.
 */
public class PermissionUtility {

    /**
     * Shows on the activity an info dialog saying that the permission was denied and what the game
     * needs it for; its one button closes it.
     */
    public static void showInfoDialogForDeniedPermission(Activity activity)
    {
        // A null listener still lets the button dismiss the dialog, but nothing is reported back
        // to the game.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_denied_title)
                .setMessage(R.string.permission_denied_message)
                .setPositiveButton(R.string.permission_denied_button, null)
                .show();
    }
}
