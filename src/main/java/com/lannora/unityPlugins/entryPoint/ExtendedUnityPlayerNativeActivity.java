/*
 * Relays Android activity events to Unity scene objects through UnitySendMessage. When the
 * activity is created or receives a new intent, a non-empty "pushType" extra is sent to
 * AndroidNotificationsListener. On a new intent only, a notification id extra is also saved in
 * this activity's preferences, where AndroidMessagesController's scheduling methods check it
 * before scheduling that id again. Pause and destroy set AndroidNotificationBroadcaster.isEnabled
 * to true, and resume sets it to false and cancels this app's posted notifications. Start and
 * focus changes send the auto-rotate setting to OrientationListener, and permission results are
 * joined into one string for AndroidPermissionsManager.
 */
package com.lannora.unityPlugins.entryPoint;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lannora.unityPlugins.BuildConfig;
import com.lannora.unityPlugins.utils.AndroidMessagesController;
import com.lannora.unityPlugins.utils.AndroidNotificationBroadcaster;
import com.lannora.unityPlugins.utils.DisplayUtils;
import com.lannora.unityPlugins.utils.PermissionUtility;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ExtendedUnityPlayerNativeActivity extends UnityPlayerActivity
{
	public static final String ANALYTICS_API_KEY_ANDROID = "YOUR_ANALYTICS_API_KEY";
	public static final String ANALYTICS_SECRET_KEY_ANDROID = "YOUR_ANALYTICS_SECRET_KEY";

	/**
	 * Static flag: set to true by onNewIntent and back to false by onStop.
	 */
	public static boolean isNewIntent = false;

	public String lastUDID = null;    
    
    /**
     * Rotation state is sent again on every start and on every focus change, so Unity also learns
     * of a setting changed while the app was in the background.
     */
    @Override 
	 protected void onStart(){
		super.onStart();

		 //Detect Auto Rotation
		 DetectAutoRotation();
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On this launch path only the push type is forwarded; the single-use notification id is
		// recorded only in onNewIntent.
		Intent intentFromPush = getIntent();

		if (intentFromPush != null)
		{
			Bundle extras = intentFromPush.getExtras();
			if (extras != null)
			{
				notifyPushType(extras);
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		 try {
			 BuildConfig.FLAVOR.equals("FFF_Release");
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isNewIntent = true;
		if (intent != null)
		{
			Bundle extras = intent.getExtras();

			if (extras != null )
			{

				// The id is recorded only when the controller class can be loaded by name.
				if(isClass("com.lannora.unityPlugins.utils.AndroidMessagesController"))
				{
					//Notification extra
					String notificationId = extras.getString(AndroidMessagesController.NOTIFICATION_ID, "");

					// A missing extra falls back to "", so nothing is written. For an id "daily",
					// the key SINGLE_USE_PREFIX + "daily" is set to 1, and any non-zero value
					// makes later single-use schedules of "daily" return early.
					if (!"".equals(notificationId))
					{
						SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putInt(AndroidMessagesController.SINGLE_USE_PREFIX + notificationId, 1);
						// commit writes synchronously, so the mark is stored before Unity is told
						// about the push.
						editor.commit();
					}
				}
				notifyPushType(extras);
			}
		}
	}

    /**
     * The extra is read as a CharSequence with "" as its default, and only a non-empty value is
     * sent to Unity as a string.
     */
    private void notifyPushType(Bundle extras)
    {
        //Open message extra
        CharSequence pushType = extras.getCharSequence("pushType", "");
        if(pushType != null && !pushType.equals(""))
            UnityPlayer.UnitySendMessage("AndroidNotificationsListener", "RegisterOpeningFromNotification",pushType.toString());
    }

	/**
	 * Reports whether Class.forName can load the named class; a ClassNotFoundException gives
	 * false.
	 */
	private boolean isClass(String className)
	{
		boolean result;
		try
		{
			Class.forName(className);
			result = true;
		}
		catch (ClassNotFoundException e)
		{
			result = false;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Enabled while the app is in the background; onResume turns it off again.
		AndroidNotificationBroadcaster.isEnabled = true;

	}

	@Override
	public void onResume() {
		super.onResume();
		AndroidNotificationBroadcaster.isEnabled = false;


	    // cancelAll removes every notification this app has posted, so none stays in the tray once
	    // the app is in front.
	    Object service = this.getSystemService(Context.NOTIFICATION_SERVICE);
	    if (service != null) {
	        NotificationManager nMgr = (NotificationManager) service;
	        nMgr.cancelAll();
	    }
	}

	@Override
	protected void onStop() {
		super.onStop();
		isNewIntent = false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AndroidNotificationBroadcaster.isEnabled = true;
	}

	public static boolean isTabletDevice()
	{
		    return DisplayUtils.isTablet();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		//Detect Auto Rotation
		DetectAutoRotation();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 12345 is turned into Unity messages; other codes go only to the
		// superclass.
		if(requestCode == 12345)
		{
			String callbackStr = "";
			for(int i = 0; i< permissions.length; i++)
			{
				// Each entry reads as "permission-true" or "permission-false", so two results give
				// "A-true,B-false".
				callbackStr += permissions[i] + "-" +  (grantResults[i] == PackageManager.PERMISSION_GRANTED);
				if(i< permissions.length - 1)
					callbackStr += ",";
			}
			// Only the first result is inspected. When it is denied on API 23 or later, the info
			// dialog is shown only if the rationale check for WRITE_EXTERNAL_STORAGE returns true.
			if (grantResults.length >0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
			{
				// Permission is not granted

				if (grantResults[0] == PackageManager.PERMISSION_DENIED)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						boolean showOptions = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if (showOptions)
							PermissionUtility.showInfoDialogForDeniedPermission(this);
					}

				}
			}

			// Both Unity methods receive the same joined string.
			if(UnityPlayer.currentActivity != null)
			{
				UnityPlayer.UnitySendMessage("AndroidPermissionsManager","OnRequestPermissionsResult", callbackStr);
				UnityPlayer.UnitySendMessage("AndroidPermissionsManager","OnRequestPermissionsResultOnDemand", callbackStr);
			}
		}
	}

	/**
	 * ACCELEROMETER_ROTATION is read with a default of 0, so "1" reaches Unity when auto-rotate is
	 * on and "0" otherwise. Each call also sends audio state "true".
	 */
	private void DetectAutoRotation(){

		int AutoRotationEnabled=Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0);
		if(UnityPlayer.currentActivity != null)
		{
			UnityPlayer.UnitySendMessage("OrientationListener","HandleLockRotation", Integer.toString(AutoRotationEnabled));
			UnityPlayer.UnitySendMessage("AppAudioHandler","SetAudioState", "true");
		}
	}
}
