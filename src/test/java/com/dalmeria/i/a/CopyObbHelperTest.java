package com.dalmeria.i.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CopyObbHelperTest {
    private static final String OBB_ASSET = "sdcard/Android/obb/com.dalmeria.game/main.1.com.dalmeria.game.obb";

    private Application app;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard0");
        CopyObbHelper.getInstance().stopCopy();
    }

    @Test
    public void copyRenamesObbToThisPackageAndExtractsGameApk() throws Exception {
        copy();

        assertFalse(recorder.failed);
        assertNotNull(recorder.apkPath);
        assertTrue(recorder.apkPath, recorder.apkPath.endsWith("APK/infoplay.apk"));
        assertTrue(new File(recorder.apkPath).exists());
        assertTrue(recorder.progressCalls > 0);

        File obb = new File(app.getObbDir(), "main.1.com.dalmeria.i.obb");
        assertTrue(obb.getPath(), obb.exists());
        assertFalse(new File(app.getObbDir(), "main.1.com.dalmeria.game.obb").exists());
        try (InputStream in = app.getAssets().open(OBB_ASSET)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(obb.toPath()));
        }
    }

    @Test
    public void unreadableSourceEndsWithoutApkInsteadOfFailing() throws Exception {
        String original = app.getApplicationInfo().sourceDir;
        File notZip = File.createTempFile("base", ".apk");
        Files.write(notZip.toPath(), "not a zip".getBytes());
        try {
            app.getApplicationInfo().sourceDir = notZip.getPath();
            copy();
        } finally {
            app.getApplicationInfo().sourceDir = original;
            notZip.delete();
        }
        // the zip error is swallowed: the copy reports an end with no apk, not onCopyFail
        assertFalse(recorder.failed);
        assertEquals("", recorder.apkPath);
        assertFalse(new File(app.getObbDir(), "main.1.com.dalmeria.i.obb").exists());
    }

    private void copy() throws InterruptedException {
        CopyObbHelper.getInstance().setOnCopyProgressListener(recorder).startCopy(app, false);
        long deadline = System.currentTimeMillis() + 10_000;
        while (recorder.apkPath == null && !recorder.failed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static class Recorder implements CopyObbHelper.onCopyProgressListener {
        volatile String apkPath;
        volatile boolean failed;
        int progressCalls;

        @Override
        public void onCopyStart(long total) {
        }

        @Override
        public void onCopyProgress(long current, long total) {
            progressCalls++;
        }

        @Override
        public void onCopyEnd(String infoplayPath) {
            apkPath = infoplayPath;
        }

        @Override
        public void onCopyFail() {
            failed = true;
        }
    }
}
