/*
 * Runs the patch service end to end under Robolectric against files served by the StandInServer
 * from a fresh temporary folder. Each serve call writes one deflated file and appends its entry to
 * the shared fileList builder, so every serve must come before the patch call that closes the list
 * and writes FileList.patch. patch binds the service, calls prepare, delivers the start command
 * and calls start, then polls getState for the "Prepared" and "Finished" states. The tests then
 * read the app's external files directory to check file contents, the .crc files beside them and
 * the lastResourceVer file.
 */
package com.daltario.chaosmasterspatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import standin.StandInServer;

/** The game prepares and starts the patch service against the stand-in's patch folder. */
@RunWith(RobolectricTestRunner.class)
public class ChaosMastersPatchServiceTest {
    private Application app;
    /**
     * A new temporary folder for each test; its name is the last segment of the patch URL, so
     * tests never read each other's files.
     */
    private File cdn;
    /**
     * Its recorded requests are what the ordering assertion reads.
     */
    private StandInServer server;
    /**
     * Holds the File entries. It is opened here and closed only in the text that patch writes out,
     * so entries from earlier serve calls stay in it.
     */
    private StringBuilder fileList;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cdn = Files.createTempDirectory("patchcdn").toFile();
        // The server is rooted at the folder's parent, which is why url() adds the folder name to
        // reach the files.
        server = StandInServer.start(cdn.getParentFile());
        fileList = new StringBuilder("<FileList>\n");
    }

    private String url() {
        return "https://cdn.sdk.test/patch/" + cdn.getName() + "/";
    }

    /**
     * Compresses content as raw deflate (level 9; nowrap true means no zlib header or trailer) and
     * writes it at path. Size in the entry is the uncompressed length, so "monster table" gives
     * Size 13. crc is written as given and is never computed from the content.
     */
    private void serve(String path, int version, String crc, String content) throws Exception {
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources finishes the deflate output before toByteArray
        // reads it. Reading earlier would give a cut-off stream.
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(9, true))) {
            out.write(data);
        }
        File file = new File(cdn, path);
        // Creates folders such as data/ so the write can succeed.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), deflated.toByteArray());
        fileList.append(String.format("<File Version=\"%d\" Size=\"%d\" Path=\"%s\" Crc=\"%s\"/>\n",
                version, data.length, path, crc));
    }

    /** Runs prepare and start as the host activity does, with the system's part of starting the service. */
    private String patch(int resourceVer) throws Exception {
        // FileList.patch is rewritten on every call. A second patch in the same test therefore
        // lists the entries of both serve rounds, including two entries for the same path.
        Files.write(new File(cdn, "FileList.patch").toPath(),
                (fileList + "</FileList>\n").getBytes(StandardCharsets.UTF_8));
        // The binder of a created service instance is registered with the shadow application, so a
        // bindService for this component reaches it as it would on a device.
        ServiceController<ChaosMastersPatchService> service = Robolectric.buildService(ChaosMastersPatchService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChaosMastersPatchService.class), service.get().onBind(null));
        ChaosMastersPatchService.prepare(app, url(), resourceVer);
        // The start command is delivered only after prepare, and the looper is idled so any work
        // prepare posted to the main thread runs before polling starts.
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("Prepared");
        // start is called only after "Prepared" has appeared.
        ChaosMastersPatchService.start("Calculating", "Patching", "Finished");
        return waitFor("Finished");
    }

    /**
     * Polls up to 200 times, 100 ms apart, which is about 20 seconds. The state name is matched
     * with its quotes, so it must be a whole quoted value. The looper is idled between polls so
     * callbacks posted from background work can update the state.
     */
    private String waitFor(String state) throws Exception {
        for (int i = 0; i < 200; i++) {
            String current = ChaosMastersPatchService.getState();
            if (current.contains("\"" + state + "\"")) {
                return current;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("state never " + state + ": " + ChaosMastersPatchService.getState());
    }

    private String local(String path) throws Exception {
        // Throws if the file is missing, which fails the test.
        return new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadsEveryListedFileOnceAndRecordsTheVersion() throws Exception {
        serve("data/loading.bin", 2, "c1", "loading screen");
        serve("data/monster.bin", 2, "c2", "monster table");

        String state = patch(2);

        assertTrue(state.contains("\"AllFilesDownloaded\": true"));
        assertTrue(state.contains("\"Progress\": \"2/2\""));
        assertEquals("loading screen", local("data/loading.bin"));
        assertEquals("monster table", local("data/monster.bin"));
        assertEquals("c2", local("data/monster.bin.crc"));
        assertEquals("2", local("lastResourceVer"));

        // Same path and same version 2 but a new crc and new content. A second run at resource
        // version 2 must leave the local copy untouched.
        serve("data/monster.bin", 2, "c3", "changed on the server");
        patch(2);
        assertEquals("monster table", local("data/monster.bin"));
    }

    @Test
    public void skipsUnchangedAndOutsideFilesAndFetchesImportantFilesFirst() throws Exception {
        // Local state at version 1, with same.bin stored under the crc that is listed again (c9).
        // The test expects same.bin to be kept, old.bin (version 1) not to be fetched, and the
        // path that climbs out of the folder not to be written. That leaves two downloads, hence
        // "2/2".
        File dir = app.getExternalFilesDir(null);
        new File(dir, "data").mkdirs();
        Files.write(new File(dir, "data/same.bin").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "data/same.bin.crc").toPath(), "c9".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "lastResourceVer").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        serve("data/same.bin", 3, "c9", "new content");
        serve("data/old.bin", 1, "c5", "old");
        serve("data/zzz.bin", 3, "c6", "plain");
        serve("data/bgm_main.ogg", 3, "c7", "music");
        // Added by hand with no served file behind it; its path leads above the patch folder.
        fileList.append("<File Version=\"3\" Size=\"4\" Path=\"../outside.bin\" Crc=\"c8\"/>\n");

        String state = patch(3);

        assertTrue(state.contains("\"Progress\": \"2/2\""));
        assertEquals("kept", local("data/same.bin"));
        assertFalse(new File(dir, "data/old.bin").exists());
        assertFalse(new File(dir.getParentFile(), "outside.bin").exists());
        assertEquals("music", local("data/bgm_main.ogg"));
        String requested = String.join("\n", server.requests);
        // zzz.bin is listed before bgm_main.ogg, yet the request log must show bgm_main.ogg first.
        assertTrue(requested.indexOf(cdn.getName() + "/data/bgm_main.ogg") < requested.indexOf(cdn.getName() + "/data/zzz.bin"));
    }

    @Test
    public void patchesAgainOverEmptyVersionAndChecksumFiles() throws Exception {
        File dir = app.getExternalFilesDir(null);
        new File(dir, "data").mkdirs();
        Files.write(new File(dir, "data/map.bin").toPath(), "half".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "data/map.bin.crc").toPath(), new byte[0]);
        Files.write(new File(dir, "lastResourceVer").toPath(), new byte[0]);
        serve("data/map.bin", 1, "c1", "whole map");

        patch(1);

        assertEquals("whole map", local("data/map.bin"));
        assertEquals("1", local("lastResourceVer"));
    }
}
