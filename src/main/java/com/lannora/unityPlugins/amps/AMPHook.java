/*
 * Static entry points for Unity that print their arguments to standard output and forward each
 * call to the shared AMPManager instance, returning its result unchanged. Asset managers are keyed
 * by download path, so InitDMOAssetManagerWithPath must run for a path before the other calls use
 * that same path. The first argument of the init call names the Unity object that later receives
 * initialisation and download messages.
 */
package com.lannora.unityPlugins.amps;

public class AMPHook 
{
	
	public static void InitDMOAssetManagerWithPath(String unityListenerName, String assetDownloadPath, String appName, String language, String storage, String version, String screenSize)
	{
		System.out.println("[AMPS]: Initializing Asset Manager with download path ");
		System.out.println("[AMPS]: Unity events listener: " + unityListenerName);
		System.out.println("[AMPS]: Path " + assetDownloadPath);
		System.out.println("[AMPS]: AppName " + appName);
		System.out.println("[AMPS]: Language " + language);
		// The storage argument is printed under the label Quality.
		System.out.println("[AMPS]: Quality " + storage);
		System.out.println("[AMPS]: Version " + version);
		System.out.println("[AMPS]: Size " + screenSize);
		System.out.println("[AMPS]: **************************************************");
		
		AMPManager.GetInstance().InitDMOAssetManagerWithPath(unityListenerName, assetDownloadPath, appName, language, storage, version, screenSize);
	}
	
	public static void DownloadAssetWithName(String assetDownloadPath, String assetName)
	{
		System.out.println("[AMPS]: Downloading asset: " + assetName);
		AMPManager.GetInstance().DownloadAssetWithName(assetDownloadPath, assetName);
	}
	
	public static String VersionOfFile(String assetDownloadPath, String assetName)
	{
		String strVersion = AMPManager.GetInstance().VersionOfAsset(assetDownloadPath, assetName);
		System.out.println("[AMPS]: Version of file: " + assetName + " " + strVersion);
		return strVersion;
	}
	
	public static boolean IsCatalogDownloaded(String assetDownloadPath)
	{
		boolean isDownloaded = AMPManager.GetInstance().IsCatalogDownloaded(assetDownloadPath);
		System.out.println("[AMPS]: Is catalog downloaded: " + isDownloaded);
		return isDownloaded;
	}
	
}
