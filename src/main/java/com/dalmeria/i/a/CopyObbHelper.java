/*
 * Extracts files bundled under assets/ in the app's own installed APK, read with zip4j from
 * sourceDir, onto device storage on one background thread, and reports progress to a single
 * listener on the main thread. startCopy first copies an assets/infoplay entry into an APK folder
 * under the cache dir. It then copies each assets/sdcard/ entry to a path derived from its name:
 * the app's obb or external data dir, or the external storage root. In installer mode on Android
 * 11+, obb and data entries are written through DocumentFileUtils streams, falling back to plain
 * file writes. The worker thread and the handler share mCurrentSize, mTotalSize and the mIsRunning
 * flag, and stopCopy clears that flag, which the copy loops check between chunks.
 */
package com.dalmeria.i.a;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dalmeria.core.utils.FileUtils;
import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.SdLogHelper;
import com.dalmeria.i.p.DocumentFileBean;
import com.dalmeria.i.p.DocumentFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * Process-wide singleton reached through getInstance; at most one copy runs at a time because
 * startCopy refuses to start while mIsRunning is set.
 */
public class CopyObbHelper {

    /**
     * Message codes posted by the worker thread and dispatched by mMainHandler to the matching
     * listener callback.
     */
    private static final int WHAT_ID_COPY_PROGRESS = 100;
    private static final int WHAT_ID_COPY_END = 101;
    private static final int WHAT_ID_COPY_FAIL = 102;

    /**
     * Bytes written so far across all entries, incremented on the worker thread; the handler reads
     * it when a progress message is processed, so the reported value can be ahead of the chunk
     * that posted the message.
     */
    private long mCurrentSize = 0;
    /**
     * Set once per startCopy from InstallerHelper.getTotalSize; copyObbOrDataByAndroidN also
     * compares mCurrentSize against it to force a final progress update.
     */
    private long mTotalSize = 0;

    /**
     * Volatile because stopCopy writes it from the caller's thread while the worker polls it
     * between chunks and entries.
     */
    private volatile boolean mIsRunning = false;

    private onCopyProgressListener mOnCopyProgressListener;

    private static volatile CopyObbHelper sInstance = null;

    /**
     * Bound to the main looper, so progress, end and fail callbacks run on the UI thread;
     * onCopyStart is the exception and runs on whichever thread calls startCopy.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_ID_COPY_PROGRESS) {
                if (mOnCopyProgressListener != null) {
                    mOnCopyProgressListener.onCopyProgress(mCurrentSize, mTotalSize);
                }
            } else if (msg.what == WHAT_ID_COPY_END) {
                // Stays empty when msg.obj is not a String; the worker passes an empty path when
                // there was no infoplay entry or the copy was stopped.
                String infoplayPath = "";
                if (mOnCopyProgressListener != null) {
                    if (msg.obj != null && msg.obj instanceof String) {
                        infoplayPath = (String) msg.obj;
                    }
                    mOnCopyProgressListener.onCopyEnd(infoplayPath);
                }
            } else if (msg.what == WHAT_ID_COPY_FAIL) {
                if (mOnCopyProgressListener != null) {
                    mOnCopyProgressListener.onCopyFail();
                }
            }
        }
    };

    /**
     * Double-checked locking; sInstance is volatile so a thread taking the fast path never sees a
     * partly built instance.
     */
    public static CopyObbHelper getInstance() {
        if (sInstance == null) {
            synchronized (CopyObbHelper.class) {
                if (sInstance == null) {
                    sInstance = new CopyObbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces any previous listener and returns this for chaining; null is accepted, since every
     * callback site checks for it.
     */
    public CopyObbHelper setOnCopyProgressListener(onCopyProgressListener listener) {
        mOnCopyProgressListener = listener;
        return this;
    }

    /**
     * Only clears the flag: the worker finishes its current chunk, skips the remaining entries and
     * then reports onCopyEnd with an empty path rather than onCopyFail.
     */
    public void stopCopy() {
        mIsRunning = false;
    }

    public interface onCopyProgressListener {
        void onCopyStart(long total);

        void onCopyProgress(long current, long total);

        void onCopyEnd(String infoplayPath);

        void onCopyFail();
    }

    /**
     * Scans every entry name in the installed APK and returns {hasObbEntries, hasDataEntries}; an
     * exception during the scan is swallowed and returns whatever was found up to that point, so
     * an unreadable APK yields {false, false}.
     */
    public static boolean[] checkAndroid11File(Context context) {
        boolean isObb = false, isData = false;
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
        try {
            for (FileHeader fileHeader : zipFile.getFileHeaders()) {
                if (fileHeader.getFileName().startsWith("assets/sdcard/Android/obb")) {
                    isObb = true;
                } else if (fileHeader.getFileName().startsWith("assets/sdcard/Android/data")) {
                    isData = true;
                }
            }
        } catch (Exception ignored) {
        }
        return new boolean[]{isObb, isData};
    }

    /**
     * Keys are only the last path segment, so "assets/sdcard/Android/obb/x/main.1.x.obb" is stored
     * under "main.1.x.obb", and two entries with the same file name in different folders collapse
     * to the later one.
     */
    public static Map<String, FileHeader> getOBBFiles(Context context) throws ZipException {
        Map<String, FileHeader> obbFileHeaderMap = new HashMap<>();
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
        List<FileHeader> fileHeaders = zipFile.getFileHeaders();
        for (FileHeader fileHeader : fileHeaders) {
            String fileName = fileHeader.getFileName();
            if (fileName.startsWith("assets/sdcard/")) {
                File realFile = new File(fileName);
                obbFileHeaderMap.put(realFile.getName(), fileHeader);
            }
        }
        return obbFileHeaderMap;
    }

    /**
     * A call while a copy is running returns at once with no callback; otherwise progress is reset
     * and a new worker thread is started for each call.
     */
    public void startCopy(final Context context, final boolean isOrgGameInstaller) {
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        mCurrentSize = 0;
        final long total = InstallerHelper.getTotalSize(context);
        mTotalSize = total;
        if (mOnCopyProgressListener != null) {
            mOnCopyProgressListener.onCopyStart(total);
        }
        new Thread() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                context.getAssets();

                File infoplayApk = null;
                InputStream in = null;
                RandomAccessFile randomAccessFile = null;
                // One 16 KiB buffer is reused for every entry, including the Android R and
                // fallback copies that receive it as a parameter.
                byte[] buffer = new byte[1024 * 16];

                try {
                    FileHeader infoplayFileHeader = null;
                    List<FileHeader> obbFileHeaderList = new ArrayList<>();

                    ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
                    // An error while listing headers is only printed, so the copy continues with
                    // whatever was collected and ends normally with an empty APK path if nothing
                    // matched.
                    try {
                        List<FileHeader> fileHeaders = zipFile.getFileHeaders();
                        for (FileHeader fileHeader : fileHeaders) {
                            String fileName = fileHeader.getFileName();
                            Logger.i("ZipFile","fileName:",fileName);
                            // Any entry starting with assets/infoplay qualifies except .idsig
                            // signature files; if several qualify, the last one listed wins.
                            if (fileName.startsWith("assets/infoplay") && !fileName.endsWith("idsig")) {
                                infoplayFileHeader = fileHeader;
                            } else if (fileName.startsWith("assets/sdcard/")) {
                                obbFileHeaderList.add(fileHeader);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.d("CopyObbHelper", "copy infoplay " + infoplayFileHeader);
                    String targetApkPath = "";
                    if (infoplayFileHeader != null) {
                        SdLogHelper.getInstance().writeLog("CopyObbHelper", "copy infoplay");
                        String cacheDir = getDiskCacheDir(context);
                        infoplayApk = new File(cacheDir+"/APK", "infoplay.apk");
                        // The old file is removed first because RandomAccessFile in "rw" mode does
                        // not truncate, so a shorter new copy would otherwise keep trailing bytes
                        // of the old one.
                        if (infoplayApk.exists()) {
                            infoplayApk.delete();
                        }
                        infoplayApk.getParentFile().mkdirs();
                        targetApkPath = infoplayApk.getAbsolutePath();

                        in = zipFile.getInputStream(infoplayFileHeader);
                        randomAccessFile = new RandomAccessFile(infoplayApk, "rw");
                        int read;
                        // The loop ends at end of stream (-1) or when stopCopy clears the flag,
                        // and it posts one progress message per chunk of up to 16 KiB.
                        while (mIsRunning && ((read = in.read(buffer)) > -1)) {
                            if (!mIsRunning) {
                                break;
                            }
                            randomAccessFile.write(buffer, 0, read);
                            mCurrentSize += read;
                            SdLogHelper.getInstance().writeLog("CopyObbHelper", "infoplay read size:" + read);
                            mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                        }
                        in.close();
                        randomAccessFile.close();
                    }

                    Logger.d("CopyObbHelper", "copy obb data");
                    SdLogHelper.getInstance().writeLog("CopyObbHelper", "copy obb data");
                    // The obb/data stage is skipped entirely when the copy was stopped during the
                    // infoplay stage.
                    if (mIsRunning && !obbFileHeaderList.isEmpty()) {
                        final String packageName = context.getPackageName();
                        final String androidPathPre = "Android/obb/";
                        final String androidDataPath = "Android/data/" + packageName;

                        for (FileHeader obbFileHeader : obbFileHeaderList) {
                            if (!mIsRunning) {
                                break;
                            }
                            Logger.d("CopyObbHelper", "open filePath:" + obbFileHeader.getFileName());
                            SdLogHelper.getInstance().writeLog("CopyObbHelper", "open filePath:" + obbFileHeader.getFileName());

                            File pathFile = null;
                            // Strips the fixed prefix, e.g.
                            // "assets/sdcard/Android/obb/com.a/main.1.com.a.obb" becomes
                            // "Android/obb/com.a/main.1.com.a.obb", relative to external storage.
                            String filePath = obbFileHeader.getFileName().substring("assets/sdcard/".length());
                            // In installer mode on API 30+, each obb or data entry goes alone
                            // through copyObbOrDataByAndroidR, keyed by I.APK_PACKAGE_NAME; other
                            // entries, and all entries on older releases, go to the same relative
                            // path under external storage.
                            if (isOrgGameInstaller) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if (filePath.contains(androidPathPre) || filePath.contains("Android/data/")) {
                                        copyObbOrDataByAndroidR(context, zipFile, I.APK_PACKAGE_NAME, filePath.contains(androidPathPre), Collections.singletonList(obbFileHeader), buffer);
                                        continue;
                                    } else {
                                        pathFile = new File(Environment.getExternalStorageDirectory(), filePath);
                                    }
                                } else {
                                    pathFile = new File(Environment.getExternalStorageDirectory(), filePath);
                                }
                            } else {
                                pathFile = new File(Environment.getExternalStorageDirectory(), filePath);
                                // Outside installer mode, obb entries are renamed to this app's
                                // package and written into its own obb dir; other paths keep the
                                // external-storage location set just above.
                                if (filePath.contains(androidPathPre)) {
                                    String obbName = pathFile.getName();
                                    // Example with packageName "com.host": "main.12.com.game.obb"
                                    // has its first dot at 4, second at 7 and ".obb" at 16, so
                                    // "com.game" is replaced (every occurrence, via
                                    // String.replace) to give "main.12.com.host.obb"; names that
                                    // already contain the package are kept.
                                    if (!obbName.contains(packageName)) {
                                        int firstSymbol = obbName.indexOf(".");
                                        if (firstSymbol > -1) {
                                            int secondSymbol = obbName.indexOf(".", firstSymbol + 1);
                                            if (secondSymbol > -1) {
                                                int endIndex = obbName.lastIndexOf(".obb");
                                                if (endIndex > -1) {
                                                    String versionCodeAndPackageName = obbName.substring(secondSymbol + 1, endIndex);
                                                    if (!TextUtils.isEmpty(versionCodeAndPackageName)) {
                                                        obbName = obbName.replace(versionCodeAndPackageName, packageName);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Only the file name is kept, so any subfolders under
                                    // Android/obb/<package>/ in the entry path are flattened into
                                    // getObbDir().
                                    pathFile = new File(context.getObbDir(), obbName);
                                } else if (filePath.contains(androidDataPath)) {
                                    int index = filePath.indexOf(androidDataPath);
                                    if (index > -1) {
                                        String tempPath = filePath.substring((index + androidDataPath.length()));
                                        if (!TextUtils.isEmpty(tempPath)) {
                                            // getExternalFilesDir("files") is
                                            // .../Android/data/<package>/files/files, so two
                                            // parents up is .../Android/data/<package>; a tempPath
                                            // of "/files/save.dat" lands at
                                            // .../Android/data/<package>/files/save.dat.
                                            File dataFile = context.getExternalFilesDir("files").getParentFile().getParentFile();
                                            Logger.d("CopyObbHelper", "dataFile: " + dataFile.getAbsolutePath());
                                            Logger.d("CopyObbHelper", "tempPath: " + tempPath);
                                            pathFile = new File(dataFile, tempPath);
                                        }
                                    }
                                }
                            }

                            if (pathFile == null) {
                                continue;
                            }
                            in = zipFile.getInputStream(obbFileHeader);
                            if (pathFile.exists()) {
                                pathFile.delete();
                            }
                            // A regular file sitting where the parent directory should be is
                            // removed and replaced by a directory.
                            File parent = pathFile.getParentFile();
                            if (parent.exists()) {
                                if (parent.isFile()) {
                                    parent.delete();
                                    parent.mkdirs();
                                }
                            } else {
                                parent.mkdirs();
                            }

                            randomAccessFile = new RandomAccessFile(pathFile,"rw");
                            int read;
                            while (mIsRunning && ((read = in.read(buffer)) > -1)) {
                                if (!mIsRunning) {
                                    break;
                                }
                                randomAccessFile.write(buffer, 0, read);
                                mCurrentSize += read;
                                Logger.d("CopyObbHelper", "read size:" + read);
                                Logger.d("CopyObbHelper", "mCurrentSize:" + mCurrentSize);
                                Logger.d("CopyObbHelper","copy obb:"+ pathFile.getAbsolutePath());
                                mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                            }
                            in.close();
                            randomAccessFile.close();
                        }
                    }

                    // After a stop, onCopyEnd receives an empty path even if the infoplay APK was
                    // fully written before the stop.
                    if (!mIsRunning) {
                        targetApkPath = "";
                    }
                    // The flag is cleared before the end message is posted, so the listener can
                    // start a new copy from onCopyEnd.
                    mIsRunning = false;
                    mMainHandler.obtainMessage(WHAT_ID_COPY_END, targetApkPath).sendToTarget();

                } catch (Exception e) {
                    Log.i("CopyObbHelper","startCopy",e);
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.toString())){
                        Logger.d("CopyObbHelper", "startCopy Exception:" + e.toString());
                        SdLogHelper.getInstance().writeLog("CopyObbHelper", "startCopy Exception:"+e.toString());
                    }
                    mMainHandler.obtainMessage(WHAT_ID_COPY_FAIL).sendToTarget();
                    mIsRunning = false;
                } finally {
                    FileUtils.close(in);
                    FileUtils.close(randomAccessFile);
                }
            }
        }.start();
    }

    /**
     * Uses the external cache when media is mounted or storage is non-removable, but returns "" if
     * that dir is null or missing; the internal cache is used only for removable, unmounted
     * storage.
     */
    private static String getDiskCacheDir(Context context) {
        String cachePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null && externalCacheDir.exists()) {
                cachePath = externalCacheDir.getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Writes each matching entry through a FileOutputStream from DocumentFileUtils.getFos, using
     * the map that checkAndCollectAndroidRF fills for the obb or data tree named by key; each
     * chunk is written at an explicit offset so a reopened stream resumes in place.
     */
    public void copyObbOrDataByAndroidR(Context context, ZipFile zipFile, final String key, boolean isObb, List<FileHeader> obbFileHeaderList,byte[] buffer) throws Exception {
        InputStream in = null;
        // Wraps the shared buffer, so bytes read into buffer are visible through byteBuffer;
        // position and limit are reset for every chunk.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        boolean needUseAndroidN = false;
        int times = 0;
        try {
            HashMap<String, DocumentFileBean> map = new HashMap<>();
            DocumentFileUtils.checkAndCollectAndroidRF(context, map, isObb, key);
            if (mIsRunning && !obbFileHeaderList.isEmpty()) {
                for (FileHeader obbFileHeader : obbFileHeaderList) {
                    if (!mIsRunning) {
                        break;
                    }
                    // 只复制授权目录（obb 或 data）下的文件
                    if (!obbFileHeader.getFileName().contains(isObb ? "Android/obb/" : "Android/data/")) {
                        continue;
                    }
                    in = zipFile.getInputStream(obbFileHeader);
                    File pathFile = null;
                    String fileNamePath;

                    // Entries may sit directly under assets/Android/ as well as under
                    // assets/sdcard/; both map to the same Android/... path under external
                    // storage.
                    if (obbFileHeader.getFileName().startsWith("assets/Android/")) {
                        fileNamePath = obbFileHeader.getFileName().substring("assets/".length());
                    } else {
                        fileNamePath = obbFileHeader.getFileName().substring("assets/sdcard/".length());
                    }
                    pathFile = new File(Environment.getExternalStorageDirectory(), "/" + fileNamePath);

                    if (!pathFile.getParentFile().exists()) {
                        pathFile.getParentFile().mkdirs();
                    }
                    if (pathFile.exists()) {
                        pathFile.delete();
                    }
                    int read;
                    int index = 0;
                    FileOutputStream channelOut = null;
                    FileChannel channel = null;

                    while ((read = in.read(buffer)) != -1) {
                        if (!mIsRunning) {
                            break;
                        }
                        // The attempt counter is reset for each chunk, so the three-failure limit
                        // applies per chunk, not per file.
                        times = 0;
                        // retry the chunk, reopening the stream; after three failures fall back to direct file access
                        do {
                            try {
                                if (channelOut == null) {
                                    channelOut = DocumentFileUtils.getFos(context, map, pathFile.getAbsolutePath(), true, false, true);
                                    channel = channelOut.getChannel();
                                }
                                byteBuffer.position(0);
                                byteBuffer.limit(read);
                                // Positioning at index, the bytes written so far for this entry,
                                // lets a channel reopened after a failure continue at the right
                                // offset instead of appending.
                                channel.position(index);
                                channel.write(byteBuffer);
                                index += read;
                                mCurrentSize += read;
                                mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                FileUtils.close(channelOut);
                                FileUtils.close(channel);
                                channelOut = null;
                                channel = null;
                                times++;
                                if (times == 3) {
                                    needUseAndroidN = true;
                                    // Returning here runs the finally block, which re-copies every
                                    // entry in the list from the start with
                                    // copyObbOrDataByAndroidN; bytes already counted in
                                    // mCurrentSize stay counted.
                                    return;
                                }
                            }
                        } while (true);
                    }
                    // Closed per entry so the next entry opens a fresh stream and channel for its
                    // own target file.
                    FileUtils.close(in);
                    FileUtils.close(channel);
                    FileUtils.close(channelOut);
                }
            }
        } finally {
            FileUtils.close(in);
            if (needUseAndroidN) {
                copyObbOrDataByAndroidN(zipFile,obbFileHeaderList, buffer);
            }
        }
    }

    /**
     * Plain RandomAccessFile copy of each entry to the same external-storage path that
     * copyObbOrDataByAndroidR computes, stopping between chunks when mIsRunning is cleared.
     */
    public void copyObbOrDataByAndroidN(ZipFile zipFile,List<FileHeader> obbFileHeaderList,byte[] buffer) throws Exception {
        InputStream in = null;
        RandomAccessFile randomAccessFile = null;
        try {
            if (mIsRunning && !obbFileHeaderList.isEmpty()) {
                for (FileHeader obbFileHeader : obbFileHeaderList) {
                    if (!mIsRunning) {
                        break;
                    }
                    Logger.i("open filePath:" + obbFileHeader.getFileName());
                    in = zipFile.getInputStream(obbFileHeader);
                    File pathFile = null;
                    String fileNamePath;

                    if (obbFileHeader.getFileName().startsWith("assets/Android/")) {
                        fileNamePath = obbFileHeader.getFileName().substring("assets/".length());
                    } else {
                        fileNamePath = obbFileHeader.getFileName().substring("assets/sdcard/".length());
                    }

                    pathFile = new File(Environment.getExternalStorageDirectory(), "/" + fileNamePath);
                    if (!pathFile.getParentFile().exists()) {
                        pathFile.getParentFile().mkdirs();
                    }
                    if (pathFile.exists()) {
                        pathFile.delete();
                    }
                    randomAccessFile = new RandomAccessFile(pathFile,"rw");
                    int read;
                    long lastNotifyTime = System.currentTimeMillis();
                    while (mIsRunning && ((read = in.read(buffer)) > -1)) {
                        if (!mIsRunning) {
                            break;
                        }
                        randomAccessFile.write(buffer, 0, read);
                        mCurrentSize += read;
                        final long now = System.currentTimeMillis();
                        // Progress is throttled to one message per 750 ms, e.g. chunks finishing
                        // at 0.2 s and 0.5 s post nothing while one at 0.8 s posts; a chunk that
                        // brings mCurrentSize up to mTotalSize always posts, so the final total is
                        // reported.
                        if (now - lastNotifyTime >= 750) {
                            lastNotifyTime = now;
                            mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                        } else if (mCurrentSize >= mTotalSize) {
                            lastNotifyTime = now;
                            mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                        }
                    }
                    Logger.i("check obb exits ="+pathFile.exists()+",size = "+pathFile.length());
                    in.close();
                    randomAccessFile.close();
                }
            }
        } finally {
            FileUtils.close(randomAccessFile);
            FileUtils.close(in);
        }
    }
}
