/*
 * Exposes the device ringer mode to Unity, either on demand through getOSRingerMode or as events.
 * Registering installs one BroadcastReceiver for RINGER_MODE_CHANGED_ACTION on the current Unity
 * activity. On each broadcast the receiver reads the mode again and sends its name to the stored
 * game object and method. Both paths name the mode through getRingerModeName. The receiver lives
 * in a static field, so it is registered at most once until unregisterAudioMgrEventsHandler clears
 * it.
 */
package com.lannora.unityPlugins.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidAppEvents {
	
	
	public static AndroidAppEvents instance = null;
	
	
	//==========================================================================================
	// Events Audio Manager 
	//=========================================================================================
	
	protected static String strAudioEventsGameObjName;
	/**
	 * Default Unity method name; only the two-argument register overload replaces it.
	 */
	protected static String strOnAudioMgrEventRingerChanged = "AndroidRingerModeChangedEvent";
	protected static BroadcastReceiver audioManagerEventsReceiver = null;
	
	// Gets the current ringer mode: "unknown", "silent", "normal", "vibrate"
	public static String getOSRingerMode() {
		
		//Get current audio ringer mode
        AudioManager am =(AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        
        String strCurrentMode = getRingerModeName(am.getRingerMode());
		
		return strCurrentMode;
		
	}
	
	/**
	 * The method name is stored before delegating, so it changes even when a receiver already
	 * exists, while the game object name from the first registration stays.
	 */
	public static void registerAudioMgrEventsHandler(String audioEventsGameObjName, String strRingerChangedEventName) {
		
		strOnAudioMgrEventRingerChanged = strRingerChangedEventName;
		
		AndroidAppEvents.registerAudioMgrEventsHandler(audioEventsGameObjName);
	}
	
	public static void registerAudioMgrEventsHandler(String audioEventsGameObjName) {
		
		// A second call while registered does nothing, so the first game object name is kept.
		if (audioManagerEventsReceiver == null) {
		
			strAudioEventsGameObjName = audioEventsGameObjName;
			
			audioManagerEventsReceiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			        //Get current audio ringer mode
			        AudioManager am =(AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
			        
			        String strCurrentMode = getRingerModeName(am.getRingerMode());
			        
			        //Message event to unity
			        UnityPlayer.UnitySendMessage(strAudioEventsGameObjName, strOnAudioMgrEventRingerChanged, strCurrentMode);
			        
			    }
			};
	
			IntentFilter mediaFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
			
			UnityPlayer.currentActivity.registerReceiver(audioManagerEventsReceiver, mediaFilter);
		
		}
		
	}
	
	/**
	 * Maps the three AudioManager ringer constants to "silent", "vibrate" and "normal", logging
	 * each; any other value gives "unknown" without a log line.
	 */
	public static String getRingerModeName(int intRingMode)
	{
		String strMode = "";
		
		switch(intRingMode)
		{
			case AudioManager.RINGER_MODE_SILENT:
                Log.i("App", "Silent mode");
				strMode = "silent";
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("App", "Vibrate mode");
                strMode = "vibrate";
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("App", "Normal mode");
                strMode = "normal";
                break;
            default:
            	strMode = "unknown";
            	break;
		}
		
		return strMode;
	}
	
	public static void unregisterAudioMgrEventsHandler() {
		
		UnityPlayer.currentActivity.unregisterReceiver(audioManagerEventsReceiver);
	    
		// Clearing the field lets the next registration create and register a new receiver.
		audioManagerEventsReceiver = null;

	}
	
}
