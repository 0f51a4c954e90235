/*
 * Unity player activity that adds only a reflection check, reporting whether a class with the
 * given name can be loaded; onCreate just defers to the parent.
 */
package com.lannora.unityPlugins.amazon;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class CustomUnityActivity extends UnityPlayerActivity {
    public static final String TAG = "CustomUnityActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public boolean isClassPresent(String className) {
        boolean result = false;
        try {
            // Class.forName also initialises the class; only ClassNotFoundException yields false,
            // other loading errors propagate.
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException e) {
        }
        return result;
    }
}
