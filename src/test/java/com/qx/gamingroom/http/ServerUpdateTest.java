/*
 * Checks FileManager.updateServerData both through MainActivity resumes and by direct calls,
 * looking at serverDir's contents, the main_active_update_tip toast, the return value and whether
 * ShadowNativeBridge received "9". offer makes StubHttpServer answer getServerUpInfo with a chosen
 * version, size and zip URL, and zip builds archives in memory. The return values checked are 2
 * after an update from the server, 0 when nothing is newer and -1 when the zip cannot be unpacked.
 */
package com.qx.gamingroom.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.FileManager;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubHttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Server files: MainActivity.checkActivation (on every resume with storage access) ->
 * FileManager.updateServerData: the bundled files first, then getServerUpInfo, the zip, "9".
 */
@RunWith(RobolectricTestRunner.class)
public class ServerUpdateTest {

    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    @Before
    public void setUp() {
        Jobs.reset();
        Jobs.grantStorage();
    }

    @Test
    public void bundledFilesThenNewerFilesFromTheServer() throws Exception {
        File serverDir = MyApplication.getInstance().serverDir;
        String tip = MyApplication.getInstance().getString(R.string.main_active_update_tip);

        // First start: the bundled server files are copied in and the server is stopped.
        ActivityController<MainActivity> main = Jobs.startMain();
        Jobs.waitFor("bundled files copied", () -> tip.equals(ShadowToast.getTextOfLatestToast()));
        // Only 1.bin is present, so the folder holds just the bundled files.
        assertEquals(Arrays.asList("1.bin"), Arrays.asList(serverDir.list()));
        assertTrue(ShadowNativeBridge.getCommands().contains("9"));

        // Next resume: the server offers version 2; its zip replaces the folder, "9" again.
        ShadowToast.reset();
        ShadowNativeBridge.reset();
        // Pausing and resuming runs the check again, which this time gets version 2 from the
        // server.
        main.pause().resume();
        Jobs.waitFor("server files updated", () -> tip.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("2.bin"), Arrays.asList(serverDir.list()));
        // The unpacked 2.bin must match the file the server serves from stubs/data/server, a path
        // relative to the working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/server/2.bin").toPath()),
                Files.readAllBytes(new File(serverDir, "2.bin").toPath()));
        Jobs.waitFor("server stopped", () -> ShadowNativeBridge.getCommands().contains("9"));

        // Up to date: nothing newer, nothing done.
        ShadowNativeBridge.reset();
        // With version 2 in place a direct call returns 0, deviceIndex still reads 2, no "9" is
        // sent and the folder is untouched.
        assertEquals(0, FileManager.getInstance().updateServerData(main.get()));
        assertEquals(2, MyApplication.getInstance().deviceIndex);
        assertFalse(ShadowNativeBridge.getCommands().contains("9"));
        assertEquals(Arrays.asList("2.bin"), Arrays.asList(serverDir.list()));
    }

    @Test
    public void zipWithAFolderUnpacksWholeAndABrokenZipFails() throws Exception {
        File serverDir = MyApplication.getInstance().serverDir;
        serverDir.mkdirs();
        assertTrue(new File(serverDir, "1.bin").createNewFile()); // the bundled files in place
        // The zips the server offers, served from a data folder of this test's own.
        File files = new File(Files.createTempDirectory("stub").toFile(), "files");
        assertTrue(files.mkdir());
        // The archive holds a nested entry, lib/3.so, and a top-level 3.bin, to check that folders
        // inside the zip are recreated.
        byte[] three = zip("lib/3.so", "3.bin");
        Files.write(new File(files, "3.zip").toPath(), three);
        // Only the first 40 bytes are kept, so the archive is truncated; offer(4, 40) later
        // reports that same size.
        Files.write(new File(files, "4.zip").toPath(), Arrays.copyOf(zip("4.bin"), 40)); // cut short
        // The parent is used because the server serves files/<version>.zip under the qx.stubData
        // folder.
        System.setProperty("qx.stubData", files.getParent());
        try {
            offer(3, three.length);
            assertEquals(2, FileManager.getInstance().updateServerData(MyApplication.getInstance()));
            // Every entry holds its own name as content, so reading lib/3.so proves the right
            // entry landed at the right path.
            assertArrayEquals("lib/3.so".getBytes(), Files.readAllBytes(new File(serverDir, "lib/3.so").toPath()));
            assertTrue(new File(serverDir, "3.bin").isFile());
            Jobs.waitFor("server stopped", () -> ShadowNativeBridge.getCommands().contains("9"));

            // A zip that can't be unpacked is a failure: no restart, the error tip's code.
            ShadowNativeBridge.reset();
            offer(4, 40);
            assertEquals(-1, FileManager.getInstance().updateServerData(MyApplication.getInstance()));
            // A missing command cannot be awaited, so this pause gives a late "9" time to arrive
            // before its absence is asserted.
            Thread.sleep(200);
            assertFalse(ShadowNativeBridge.getCommands().contains("9"));
        } finally {
            System.clearProperty("qx.stubData");
        }
    }

    private static void offer(int version, int size) {
        // The reply wraps version, size and URL in a success code, e.g. offer(3, n) points at base
        // + "files/3.zip".
        StubHttpServer.setReply("getServerUpInfo", "{\"code\":1000,\"message\":\"success\",\"data\":{\"server_version\":"
                + version + ",\"file_size\":" + size + ",\"url\":\"" + StubHttpServer.start() + "files/" + version + ".zip\"}}");
    }

    /** A zip whose entries each hold their own name. */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which writes the zip's central directory before
        // toByteArray reads the bytes.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        return bytes.toByteArray();
    }
}
