/*
 * Keeps one asset manager per download path and relays its catalog and download events to a named
 * Unity object by message. Initialising a path creates the manager and its two callback handlers
 * on first use, then starts a catalog download on every call; the server-list handler reports
 * success or failure to Unity. Later calls look the manager up by path, strip the file extension
 * from asset names and consult the local catalog.
 */
package com.lannora.unityPlugins.amps;

import android.util.Log;

import com.dmo.ampslib.DMOAsset;
import com.dmo.ampslib.DMOAssetDownloaderDelegateProtocol;
import com.dmo.ampslib.DMOAssetManager;
import com.dmo.ampslib.DMOAssetManagerDelegateProtocol;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

public class AMPManager 
{
	/**
	 * Created on the first GetInstance call and never reset.
	 */
	private static AMPManager singleton = null; 
	
	/**
	 * Bundles a manager with the Unity listener that receives its messages and the two handlers
	 * that forward its callbacks; as an inner class it belongs to the singleton.
	 */
	public class AssetManagerInfo
	{
		public DMOAssetManager assetManager;
		public String unityListenerName;
		public DownloadServerListHandler serverEventsHandler;
		public DownloadAssetHandler downloadEventsHandler;
		
		public AssetManagerInfo(String _unityListenerName, DMOAssetManager _assetManager)
		{
			assetManager = _assetManager;
			unityListenerName = _unityListenerName;
			// Handlers keep a reference back to this info so they can read the listener name when
			// callbacks arrive.
			serverEventsHandler = new DownloadServerListHandler(this);
			downloadEventsHandler = new DownloadAssetHandler(this);
			
			assetManager.setNetworkUseWifiOnly(false); // allow download using WiFi and 3G
		}
	}
	
	/**
	 * Keyed by download path; Hashtable rejects null keys, so a null path throws
	 * NullPointerException.
	 */
	private Hashtable<String, AssetManagerInfo> assetManagers = new Hashtable<String, AssetManagerInfo>();
	
	public static AMPManager GetInstance()
	{
		if (singleton == null)
		{
			singleton = new AMPManager();
		}
		
		return singleton;
	}
	
	public void InitDMOAssetManagerWithPath(String unityListenerName, String assetDownloadPath, String appName, String language, String storage, String version, String screenSize)
	{
		
		// A second init for an already known path reuses the existing manager and listener,
		// ignoring the new arguments, but still refetches the catalog.
		AssetManagerInfo assetMgrInfo = GetAssetManagerInfo(assetDownloadPath);
		
		if (assetMgrInfo == null)
		{
			// The platform argument is fixed to android.
			DMOAssetManager assetManager = new DMOAssetManager(
					assetDownloadPath, appName, language, storage, 
					version, "android", screenSize);	
			
			assetMgrInfo = new AssetManagerInfo(unityListenerName, assetManager);
			assetManagers.put(assetDownloadPath, assetMgrInfo);
		}
		
		// Runs for new and reused managers alike, so each init call can produce a fresh
		// AMPManagerDidInit or ErrorInitAMPManager message.
		GetServerList(assetMgrInfo);
	}
	
	public AssetManagerInfo GetAssetManagerInfo(String assetDownloadPath)
	{
		return assetManagers.get(assetDownloadPath);
	}
	
	public void DownloadAssetWithName(String assetDownloadPath, String _assetName)
	{
		// Precondition: the path was initialised; otherwise assetMgrInfo is null and the field
		// access below throws.
		AssetManagerInfo assetMgrInfo = GetAssetManagerInfo(assetDownloadPath);
		
		String assetNameWithoutExtension = GetAssetNameWithoutExtenstion(_assetName);
		
		if (assetMgrInfo.assetManager != null && assetMgrInfo.assetManager.getCurrentLocalAssetCatalog() != null)
		{
			// The catalog is keyed by name without extension, e.g. level1.bundle is looked up as
			// level1.
			DMOAsset asset = assetMgrInfo.assetManager.getCurrentLocalAssetCatalog().get(assetNameWithoutExtension);
			if(asset != null)
			{
				// Requests the newest version the manager lists for the asset; start, finish,
				// cancel and failure come back through downloadEventsHandler.
				assetMgrInfo.assetManager.downloadAssetNamed(asset.getAssetName(), assetMgrInfo.assetManager.latestVersionForAssetNamed(asset.getAssetName()), assetNameWithoutExtension, assetMgrInfo.downloadEventsHandler);
			}
			else 
			{
				// Unknown asset names are reported to Unity with the stripped name as the message.
				SendMessage(assetMgrInfo.unityListenerName, "ErrorDownloadingAsset", assetNameWithoutExtension);
			}
		}
		else
		{
			SendMessage(assetMgrInfo.unityListenerName, "ErrorDownloadingAsset", "DMOAssetManager not initialized. You should initialize before downloading any files: " + assetNameWithoutExtension + " with download path: " + assetDownloadPath);
		}
	}
	
	public String VersionOfAsset(String assetDownloadPath, String _assetName)
	{
		// Stays empty when there is no local catalog yet, in which case an error message is also
		// sent to Unity.
		String version = "";
		AssetManagerInfo assetMgrInfo = GetAssetManagerInfo(assetDownloadPath);
		
		if (assetMgrInfo.assetManager != null && assetMgrInfo.assetManager.getCurrentLocalAssetCatalog() != null)
		{
			version = assetMgrInfo.assetManager.latestVersionForAssetNamed(GetAssetNameWithoutExtenstion(_assetName));
		}
		else
		{
			// Unlike DownloadAssetWithName, this message carries the name with its extension.
			SendMessage(assetMgrInfo.unityListenerName, "ErrorDownloadingAsset", _assetName);
		}
		
		return version;
	}
	
	public boolean IsCatalogDownloaded(String assetDownloadPath)
	{
		AssetManagerInfo assetMgrInfo = GetAssetManagerInfo(assetDownloadPath);
		
		// True once a local catalog exists; same null-info precondition as the other lookups.
		return (assetMgrInfo.assetManager != null && assetMgrInfo.assetManager.getCurrentLocalAssetCatalog() != null);
	}
	
	private String GetAssetNameWithoutExtenstion(String _assetName)
	{
		String dmoAssetName = _assetName;
		// Only the last dot counts: a.b.c becomes a.b, a name without a dot is kept whole, and
		// .hidden becomes an empty string.
		int indexOfDot = _assetName.lastIndexOf('.');
		if (indexOfDot >= 0)
		{
			dmoAssetName = _assetName.substring(0, indexOfDot);
		}
		
		return dmoAssetName;
	}
	
	private void GetServerList(AssetManagerInfo assetMgrInfo)
	{
		try
		{
			Log.d("FrozenFreeFall","[AMPS] GetServerList...");
			// Completion or failure is reported through serverEventsHandler; an exception thrown
			// here is turned into the same ErrorInitAMPManager message.
			assetMgrInfo.assetManager.downloadAssetCatalogFromServerBuildAssetCatalog(true, assetMgrInfo.serverEventsHandler);
		}
		catch(Exception ex)
		{
			Log.e("FrozenFreeFall", "[AMPS] GetServerList exception: " + ex.getMessage());
			assetMgrInfo.serverEventsHandler.raiseAssetManagerInitError();
		}
	}
	
	private void SendMessage(String listenerName, String methodName, String message)
	{
		// Messages are dropped when no Unity activity is current.
		if (UnityPlayer.currentActivity != null) 
		{
			UnityPlayer.UnitySendMessage(listenerName, methodName, message);
		}
	}
	
	/**
	 * Maps the catalog callbacks to AMPManagerDidInit or ErrorInitAMPManager on the listener.
	 */
	public class DownloadServerListHandler implements DMOAssetManagerDelegateProtocol 
	{
		public AssetManagerInfo assetMgrInfo;
		
		public DownloadServerListHandler(AssetManagerInfo _assetMgrInfo)
		{
			assetMgrInfo = _assetMgrInfo;
		}
		
		@Override
		public void assetManagerServerListDidFinishLoading() 
		{
			SendMessage(assetMgrInfo.unityListenerName, "AMPManagerDidInit", "AMPSManager is initialized ");
		}

		@Override
		public void assetManagerServerListDidFailWithError(Throwable error) 
		{
			SendMessage(assetMgrInfo.unityListenerName, "ErrorInitAMPManager", "Error downloading asset catalogs");
		}
		
		/**
		 * Called directly when starting the catalog download throws; Unity can tell it from a
		 * server failure only by the message text.
		 */
		public void raiseAssetManagerInitError() 
		{
			SendMessage(assetMgrInfo.unityListenerName, "ErrorInitAMPManager", "Network connection error");
		}
	}
	
	/**
	 * Forwards start, completion, cancellation and failure of single assets to Unity; per-asset
	 * progress is only logged and total progress is ignored.
	 */
	public class DownloadAssetHandler implements DMOAssetDownloaderDelegateProtocol
	{
		public AssetManagerInfo assetMgrInfo;
		
		public DownloadAssetHandler(AssetManagerInfo _assetMgrInfo)
		{
			assetMgrInfo = _assetMgrInfo;
		}
		
		@Override
		public void onAssetDownloadAllFinished() 
		{
			// NOTHING TO DO
		}

		@Override
		public void onAssetDownloadCancelled(String assetName) 
		{
			Log.d("FrozenFreeFall","[AMPS]: Download cancelled " + assetName);
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileDidCancel", assetName);
		}

		@Override
		public void onAssetDownloadComplete(String assetName) 
		{
			Log.d("FrozenFreeFall","[AMPS]: Download completed " + assetName);
			SendMessage(assetMgrInfo.unityListenerName,  "DownloadFileDidFinish", assetName);
		}

		@Override
		public void onAssetDownloadFailed(String assetName, Exception exception) 
		{
			Log.d("FrozenFreeFall","[AMPS]: Download failed " + assetName + " " + exception.getMessage());
			// The message joins asset name and exception message with a space, e.g. level1 and
			// timeout give level1 timeout.
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileDidFail", assetName + " " + exception.getMessage());
		}
		
		@Override
		public void onAssetDownloadProgressUpdate(String assetName, float progress) 
		{
			Log.d("FrozenFreeFall","[AMPS]: Downloading " + assetName + " " + progress);
		}

		@Override
		public void onAssetDownloadStarted(String assetName) 
		{
			Log.d("FrozenFreeFall","[AMPS]: Download started " + assetName);
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileStarted", assetName);
		}

		@Override
		public void onAssetDownloadTotalProgressUpdate(float progress) 
		{
			// NOTHING TO DO
		}
	}
	
}
