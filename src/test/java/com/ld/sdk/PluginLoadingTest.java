/*
 * Tests the LD SDK's plugin handling: API lookup, calls made before init, the plugin check when a
 * download fails, unpacking a plugin zip, and PluginUtils' copy, unzip and signature check.
 * DownloadMgr is tested against a local HttpServer. The tests set PluginManager singleton fields
 * directly and reset them afterwards where later tests depend on them.
 */
package com.ld.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import com.ld.sdk.DownloadMgr.DownloadState;
import com.ld.sdk.common.util.PluginUtils;
import com.lormelio.zhanhuo.yinghekly.AppDriver;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginLoadingTest {
    /**
     * Each test gets a fresh directory, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void absentApiImplIsNull() {
        // A class name that does not exist yields null rather than an exception.
        assertNull(LdMgUtil.getInstance().getApiImpl("com.ld.sdk.Absent"));
    }

    // before init (or after release) the identity check is a no-op like every other entry point
    @Test
    public void verifyIdCardBeforeInitDoesNothing() {
        LdSdkManger m = LdSdkManger.getInstance();
        // DoRelease first puts the singleton in the uninitialised state whatever earlier tests
        // did; the test passes if none of the three overloads throws.
        m.DoRelease(null);
        m.verifyIdCard(null);
        m.verifyIdCard(true, null);
        m.verifyIdCard(null, true, null);
    }

    // a failed download of a newer plugin falls back to what is there and still answers, each check
    @Test
    public void failedDownloadStillAnswers() throws Exception {
        // Every path answers 404 with no body, so any plugin download fails.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            x.sendResponseHeaders(404, -1);
            x.close();
        });
        s.start();
        PluginManager pm = PluginManager.getInstance();
        pm.mPlugInfo = new PluginInfo.DataBean();
        // A very high version code makes the server's plugin count as newer, which triggers the
        // download.
        pm.mPlugInfo.versionCode = 9999;
        pm.mPlugInfo.downloadUrl = "http://127.0.0.1:" + s.getAddress().getPort() + "/p";
        try {
            // Two rounds show that the callback arrives on every check, not just the first.
            // AppDriver.await polls for up to 500 × 20 ms = 10 s while running main-thread work.
            for (int i = 0; i < 2; i++) {
                AtomicBoolean answered = new AtomicBoolean();
                pm.checkPlug(app, ok -> answered.set(true));
                AppDriver.await(answered::get);
            }
        } finally {
            // Clears the plugin info so later checks in the same JVM do not see this fake entry.
            pm.mPlugInfo = null;
            s.stop(0);
        }
    }

    // a given plugin zip is unpacked over an older extracted apk
    @Test
    public void givenZipReplacesExtractedApk() throws Exception {
        PluginManager pm = PluginManager.getInstance();
        // mBasePath is used as a directory prefix, hence the trailing slash; the extracted apk
        // lives there as ldsdk.apk.
        pm.mContext = app;
        pm.mBasePath = tmp.getRoot() + "/";
        File apk = new File(tmp.getRoot(), "ldsdk.apk");
        Files.writeString(apk.toPath(), "old");
        // Only the effect on the extracted apk is checked, not isLoadDex's return value.
        pm.isLoadDex(zip("ldsdk.apk", "new").getPath());
        assertEquals("new", Files.readString(apk.toPath()));
    }

    /**
     * Builds a new temp zip holding one entry with the given name and text.
     */
    private File zip(String entry, String content) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(content.getBytes());
        }
        return zip;
    }

    // an asset is copied, a missing one is not; a zip is extracted with its folders; neither is a signed apk
    @Test
    public void copiesUnzipsAndRejectsUnsigned() throws Exception {
        String dir = tmp.getRoot() + "/d/";
        // channel_config.json is copied from the assets as c; absent.zip is not an asset, so no
        // file a is made.
        PluginUtils.copyLocalApk(app, "channel_config.json", dir, "c");
        PluginUtils.copyLocalApk(app, "absent.zip", dir, "a");
        assertTrue(new File(dir, "c").length() > 0);
        assertFalse(new File(dir, "a").exists());
        File zip = zip("lib/x.so", "so");
        // The entry's lib/ folder must be created during extraction.
        PluginUtils.unZip(zip.getPath(), dir);
        assertEquals("so", Files.readString(new File(dir, "lib/x.so").toPath()));
        // False both for a zip that is not an apk and for an ldsdk.apk that does not exist in dir.
        assertFalse(PluginUtils.checkApkSign(app, zip));
        assertFalse(PluginUtils.checkApkSign(app, new File(dir, "ldsdk.apk")));
    }

    @Test
    public void downloadSavesZipOr404Fails() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            // Only /p answers 200; any other path answers 404. Both send the 3-byte body "zip".
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/p") ? 200 : 404, 3);
            x.getResponseBody().write("zip".getBytes());
            x.close();
        });
        s.start();
        try {
            String url = "http://127.0.0.1:" + s.getAddress().getPort(), dir = tmp.getRoot() + "/";
            // The downloaded body is saved in dir under the fixed name ldsdk_plug.zip.
            assertEquals(DownloadState.DOWNLOAD_SUCCESS, download(url + "/p", dir));
            assertEquals("zip", Files.readString(new File(dir + "ldsdk_plug.zip").toPath()));
            assertEquals(DownloadState.DOWNLOAD_FAIL, download(url + "/none", dir));
        } finally {
            s.stop(0);
        }
    }

    /**
     * The callback delivers the directory and then the state. Each poll waits up to 10 s and
     * returns null on timeout, which fails the dir assertion.
     */
    private DownloadState download(String url, String dir) throws Exception {
        BlockingQueue<Object> q = new ArrayBlockingQueue<>(2);
        DownloadMgr.getInstance().onDownload(app, url, dir, (p, st) -> {
            q.add(p);
            q.add(st);
        });
        assertEquals(dir, q.poll(10, TimeUnit.SECONDS));
        return (DownloadState) q.poll(10, TimeUnit.SECONDS);
    }
}
