/*
 * Replacement for the asset library's download callback, which no registry serves: told how each
 * download goes, under the tag the download was asked for with.
 */
package com.dmo.ampslib;

public interface DMOAssetDownloaderDelegateProtocol {
    void onAssetDownloadAllFinished();

    void onAssetDownloadCancelled(String assetName);

    void onAssetDownloadComplete(String assetName);

    void onAssetDownloadFailed(String assetName, Exception exception);

    void onAssetDownloadProgressUpdate(String assetName, float progress);

    void onAssetDownloadStarted(String assetName);

    void onAssetDownloadTotalProgressUpdate(float progress);
}
