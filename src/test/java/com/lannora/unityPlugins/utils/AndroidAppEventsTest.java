/*
 * Checks that AndroidAppEvents names ringer modes and forwards ringer changes to a game object
 * only while a handler is registered. changeRinger sets the mode and sends the system's
 * ringer-changed broadcast itself. It then runs the main looper, so the registered receiver has
 * handled the broadcast before the assertions run.
 */
package com.lannora.unityPlugins.utils;

import static com.lannora.unityPlugins.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.lannora.unityPlugins.entryPoint.ExtendedUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppEventsTest {

    @Test
    public void ringerModeChangesReachTheRegisteredGameObject() {
        Activity activity = Robolectric.buildActivity(ExtendedUnityPlayerNativeActivity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals("vibrate", AndroidAppEvents.getOSRingerMode());
        // Any value outside the known ringer modes maps to unknown.
        assertEquals("unknown", AndroidAppEvents.getRingerModeName(42));
        ShadowLog.clear();

        // With only an object name, the default method AndroidRingerModeChangedEvent is called;
        // the two-argument form names the method itself, OnRinger here.
        AndroidAppEvents.registerAudioMgrEventsHandler("Sound");
        changeRinger(activity, audio, AudioManager.RINGER_MODE_SILENT);
        AndroidAppEvents.unregisterAudioMgrEventsHandler();

        AndroidAppEvents.registerAudioMgrEventsHandler("Sound", "OnRinger");
        changeRinger(activity, audio, AudioManager.RINGER_MODE_NORMAL);
        AndroidAppEvents.unregisterAudioMgrEventsHandler();
        assertEquals(Arrays.asList("Sound.AndroidRingerModeChangedEvent(silent)", "Sound.OnRinger(normal)"), sent());

        // After unregistering, a further change reaches no object at all.
        ShadowLog.clear();
        changeRinger(activity, audio, AudioManager.RINGER_MODE_SILENT);
        assertEquals(Collections.emptyList(), sent());
    }

    private static void changeRinger(Activity activity, AudioManager audio, int mode) {
        audio.setRingerMode(mode);
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
