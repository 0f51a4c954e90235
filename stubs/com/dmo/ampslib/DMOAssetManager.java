/*
 * Replacement for the asset library's DMOAssetManager and its asset server, which no registry
 * serves. The server is a setting: the system property "ampslib.server" holds its base URL (a
 * file: folder or a localhost http: address); no address is built in. Under it,
 * <appName>/catalog.txt lists one asset version a line as "name version file", and
 * <appName>/<file> holds that file. Work is done on the caller's thread.
 */
package com.dmo.ampslib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class DMOAssetManager {
    public static final String SERVER_PROPERTY = "ampslib.server";

    private final File downloadPath;
    private final String appName;
    private Map<String, DMOAsset> catalog;

    public DMOAssetManager(String downloadPath, String appName, String language, String storage,
                           String version, String platform, String screenSize) {
        this.downloadPath = new File(downloadPath);
        this.appName = appName;
    }

    /** Any connection will do for this replacement. */
    public void setNetworkUseWifiOnly(boolean wifiOnly) {
    }

    public void downloadAssetCatalogFromServerBuildAssetCatalog(boolean buildCatalog,
                                                                DMOAssetManagerDelegateProtocol delegate) {
        Map<String, DMOAsset> assets = new HashMap<String, DMOAsset>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(url("catalog.txt").openStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.trim().split("\\s+");
                    if (fields.length != 3) {
                        continue;
                    }
                    DMOAsset asset = assets.get(fields[0]);
                    if (asset == null) {
                        asset = new DMOAsset(fields[0]);
                        assets.put(fields[0], asset);
                    }
                    asset.filesByVersion.put(Integer.valueOf(fields[1]), fields[2]);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            delegate.assetManagerServerListDidFailWithError(e);
            return;
        }
        if (buildCatalog) {
            catalog = assets;
        }
        delegate.assetManagerServerListDidFinishLoading();
    }

    /** Null until a catalog has loaded. */
    public Map<String, DMOAsset> getCurrentLocalAssetCatalog() {
        return catalog;
    }

    public String latestVersionForAssetNamed(String name) {
        DMOAsset asset = catalog.get(name);
        return asset == null ? "" : String.valueOf(asset.filesByVersion.lastKey());
    }

    public void downloadAssetNamed(String name, String version, String tag,
                                   DMOAssetDownloaderDelegateProtocol delegate) {
        delegate.onAssetDownloadStarted(tag);
        try {
            String file = catalog.get(name).filesByVersion.get(Integer.valueOf(version));
            URLConnection connection = url(file).openConnection();
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            downloadPath.mkdirs();
            OutputStream out = new FileOutputStream(new File(downloadPath, file));
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (length > 0) {
                        delegate.onAssetDownloadProgressUpdate(tag, (float) done / length);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            delegate.onAssetDownloadFailed(tag, e);
            return;
        }
        delegate.onAssetDownloadComplete(tag);
        delegate.onAssetDownloadTotalProgressUpdate(1f);
        delegate.onAssetDownloadAllFinished();
    }

    private URL url(String path) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            throw new IOException("no asset server is set in " + SERVER_PROPERTY);
        }
        return new URL(new URL(server.endsWith("/") ? server : server + "/"), appName + "/" + path);
    }
}
