/*
 * Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: it holds the current
 * activity and logs each message a game object would receive under one tag.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityMessage";

    public static Activity currentActivity;

    /**
     * This only logs the call, whereas Unity delivers the message to that method on the named game
     * object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
