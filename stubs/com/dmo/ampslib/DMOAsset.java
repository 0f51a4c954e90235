/*
 * Replacement for the asset library's DMOAsset, which no registry serves: one asset of the
 * catalog, with the server file of each of its versions.
 */
package com.dmo.ampslib;

import java.util.TreeMap;

public class DMOAsset {
    private final String assetName;
    final TreeMap<Integer, String> filesByVersion = new TreeMap<Integer, String>();

    DMOAsset(String assetName) {
        this.assetName = assetName;
    }

    public String getAssetName() {
        return assetName;
    }
}
