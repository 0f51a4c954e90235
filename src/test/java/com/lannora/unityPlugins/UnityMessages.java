package com.lannora.unityPlugins;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The messages that the game objects received, as "object.method(message)", oldest first. */
public class UnityMessages {
    public static List<String> sent() {
        List<String> messages = new ArrayList<String>();
        // Each message is a log line under UnityPlayer.TAG, so ShadowLog.clear() also forgets sent
        // messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
