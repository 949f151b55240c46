package com.dalmeria.i.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dalmeria.i.p.DocumentFileUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InstallerHelperTest {
    private static final String OBB = "assets/sdcard/Android/obb/com.dalmeria.game/main.1.com.dalmeria.game.obb";
    private static final String DATA = "assets/sdcard/Android/data/com.dalmeria.game/files/config.dat";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        I.APK_PACKAGE_NAME = "com.dalmeria.game";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard0");
    }

    @Test
    public void formatSizePicksUnitAtEachEdge() {
        Locale l = Locale.getDefault();
        assertEquals("0B", InstallerHelper.formatSize(0));
        assertEquals("1023B", InstallerHelper.formatSize(1023));
        assertEquals(String.format(l, "%.1fK", 1.0), InstallerHelper.formatSize(1024));
        assertEquals(String.format(l, "%.1fK", 1024.0), InstallerHelper.formatSize(1024 * 1024 - 1));
        assertEquals(String.format(l, "%.1fM", 1.0), InstallerHelper.formatSize(1024 * 1024));
        assertEquals(String.format(l, "%.1fG", 1.0), InstallerHelper.formatSize(1024L * 1024 * 1024));
    }

    @Test
    public void storageIsOkOnlyWhenFreeSpaceHoldsTheGame() {
        long total = Long.parseLong(I.getITotalSize());
        int blocks = (int) (total / ShadowStatFs.BLOCK_SIZE); // one block short
        for (int free : new int[]{blocks, blocks + 1}) {
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, free, free);
            InstallerHelper.checkInstallEnv(app, recorder);
            boolean ok = free > blocks;
            assertEquals(ok + " " + total + " " + (long) free * ShadowStatFs.BLOCK_SIZE, recorder.storage);
            assertEquals(ok, recorder.envStorage);
        }
    }

    @Test
    public void legacyStoragePermissionIsNotEnoughWithoutAllFilesAccess() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 新装的应用尚无“所有文件访问权限”
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        InstallerHelper.checkInstallEnv(app, recorder);
        assertEquals(false, recorder.permission);
        assertEquals(false, recorder.envPermission);
    }

    @Test
    public void installPermissionNeedsEachAndroidFolderThePackageShips() throws Exception {
        String original = app.getApplicationInfo().sourceDir;
        try {
            assertEquals(true, installPermission());
            assertEquals(false, installPermission(DATA));
            assertEquals(false, installPermission(OBB, DATA));
            grant(DocumentFileUtils.OBB_URI);
            assertEquals(false, installPermission(OBB, DATA));
            assertEquals(true, installPermission(OBB));
            assertEquals(false, installPermission(DATA));
            grant(DocumentFileUtils.DATA_URI);
            assertEquals(true, installPermission(OBB, DATA));
            assertEquals(true, installPermission(DATA));
        } finally {
            app.getApplicationInfo().sourceDir = original;
        }
    }

    private void grant(Uri uri) {
        app.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private boolean installPermission(String... entries) throws Exception {
        File zip = new File(tmp.newFolder(), "base.apk");
        ZipFile zipFile = new ZipFile(zip);
        ZipParameters params = new ZipParameters();
        params.setFileNameInZip("assets/infoplay.apk");
        zipFile.addStream(new ByteArrayInputStream(new byte[]{1}), params);
        for (String entry : entries) {
            params.setFileNameInZip(entry);
            zipFile.addStream(new ByteArrayInputStream(new byte[]{1}), params);
        }
        app.getApplicationInfo().sourceDir = zip.getPath();
        recorder.installPermission = null;
        InstallerHelper.checkInstallEnv(app, recorder);
        assertEquals(recorder.installPermission, recorder.envInstallPermission);
        return recorder.installPermission;
    }

    private static class Recorder implements InstallerHelper.OnCheckInstallEnvListener {
        Boolean permission;
        Boolean envPermission;
        Boolean installPermission;
        Boolean envInstallPermission;
        Boolean envStorage;
        String storage;

        @Override
        public void onCheckPermission(boolean isPermissionOk) {
            permission = isPermissionOk;
        }

        @Override
        public void onCheckInstallPermission(boolean ok) {
            installPermission = ok;
        }

        @Override
        public void onCheckStorage(boolean ok, long totalSize, long availableSize) {
            storage = ok + " " + totalSize + " " + availableSize;
        }

        @Override
        public void onCheckEnv(boolean permissionOk, boolean storageOk, boolean installPermissionOk) {
            envPermission = permissionOk;
            envStorage = storageOk;
            envInstallPermission = installPermissionOk;
        }
    }
}
