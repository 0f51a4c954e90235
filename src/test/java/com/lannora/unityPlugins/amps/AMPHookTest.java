/*
 * Tests AMPHook, which sets up DMOAssetManager and reports its progress as messages to a named
 * game object. Each test starts the game activity and clears the log, so that sent() returns only
 * the hook's messages. It then points DMOAssetManager at a folder through its server system
 * property, calls init and reads the messages back. A catalog line gives a name, a version and a
 * file; a request names the asset as name plus extension, and that name resolves to the file of
 * the highest listed version.
 */
package com.lannora.unityPlugins.amps;

import static com.lannora.unityPlugins.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dmo.ampslib.DMOAssetManager;
import com.lannora.unityPlugins.entryPoint.ExtendedUnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AMPHookTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startGame() {
        // Because the log is cleared after the activity starts, the launch's own messages are not
        // counted.
        Robolectric.buildActivity(ExtendedUnityPlayerNativeActivity.class).setup();
        ShadowLog.clear();
    }

    @Test
    public void theCatalogLoadsAndItsAssetsDownloadIntoTheDownloadPath() throws Exception {
        File server = folder.newFolder("server");
        File game = new File(server, "Game");
        // The server keeps files under a folder named after the game argument, Game, which init is
        // given below.
        game.mkdir();
        // hero is listed twice, and version 2 is expected to win. Only hero-2.bundle exists on the
        // server, so map is in the catalog but its download fails.
        Files.write(new File(game, "catalog.txt").toPath(),
                "hero 1 hero-1.bundle\nhero 2 hero-2.bundle\nmap 1 map-1.bundle\n".getBytes("UTF-8"));
        Files.write(new File(game, "hero-2.bundle").toPath(), "hero data".getBytes("UTF-8"));
        System.setProperty(DMOAssetManager.SERVER_PROPERTY, server.toURI().toString());
        String path = new File(folder.getRoot(), "downloads").getPath();

        // Assets is the object that every message below is addressed to, and path is where the
        // catalog and the downloaded files land.
        AMPHook.InitDMOAssetManagerWithPath("Assets", path, "Game", "en", "hd", "1.0", "large");
        assertTrue(AMPHook.IsCatalogDownloaded(path));
        assertEquals("2", AMPHook.VersionOfFile(path, "hero.bundle"));

        AMPHook.DownloadAssetWithName(path, "hero.bundle");
        assertEquals("hero data", new String(Files.readAllBytes(new File(path, "hero-2.bundle").toPath()), "UTF-8"));
        assertEquals(Arrays.asList("Assets.AMPManagerDidInit(AMPSManager is initialized )",
                "Assets.DownloadFileStarted(hero)", "Assets.DownloadFileDidFinish(hero)"), sent());

        ShadowLog.clear();
        AMPHook.DownloadAssetWithName(path, "map.bundle");
        AMPHook.DownloadAssetWithName(path, "castle.bundle");
        assertEquals("Assets.DownloadFileStarted(map)", sent().get(0));
        // map starts and then fails, with the error text after its name. castle is not in the
        // catalog at all, so it fails without a start message.
        assertTrue(sent().get(1).startsWith("Assets.DownloadFileDidFail(map "));
        assertEquals("Assets.ErrorDownloadingAsset(castle)", sent().get(2));
    }

    @Test
    public void anUnreachableServerFailsTheInit() throws Exception {
        // A server folder that does not exist makes the catalog download fail, so init sends the
        // error message instead of AMPManagerDidInit.
        System.setProperty(DMOAssetManager.SERVER_PROPERTY, new File(folder.getRoot(), "missing").toURI().toString());
        String path = folder.newFolder("unreachable").getPath();

        AMPHook.InitDMOAssetManagerWithPath("Assets", path, "Game", "en", "hd", "1.0", "large");
        assertFalse(AMPHook.IsCatalogDownloaded(path));
        assertEquals(Collections.singletonList("Assets.ErrorInitAMPManager(Error downloading asset catalogs)"), sent());
    }
}
