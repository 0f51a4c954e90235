/*
 * Replacement for the asset library's catalog callback, which no registry serves: told whether
 * the asset catalog could be loaded from the server.
 */
package com.dmo.ampslib;

public interface DMOAssetManagerDelegateProtocol {
    void assetManagerServerListDidFinishLoading();

    void assetManagerServerListDidFailWithError(Throwable error);
}
