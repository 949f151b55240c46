/*
 * Builds and resolves Storage Access Framework Uris for the primary volume's Android/obb and
 * Android/data folders, asks the user for persistent tree grants on them, and writes files through
 * the granted trees. The methods chain like this: requestAndroidObbPermission or
 * requestAndroidDataPermission opens the folder picker, onActivityResult persists the returned
 * grant, and isGrant later confirms it by exact Uri string. checkAndCollectAndroidRF maps a
 * package folder into a path-keyed HashMap of DocumentFileBean, and getFos opens output streams,
 * creating missing folders and files through checkGetAndCreate.
 */
package com.dalmeria.i.p;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;

public class DocumentFileUtils {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static final String ANDROID_DATA = "Android/data";
    /**
     * Storage root with a trailing slash; changeUriToPath swaps the "primary:" prefix for it and
     * buildSDCardUri strips it off, so both depend on the slash being there.
     */
    public static String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static final Uri ROOT_URI = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("tree")
            .appendPath("primary:")
            .build();
    public static final String ROOT_URI_STR = ROOT_URI.toString();
    public static final Uri DATA_URI = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("tree")
            .appendPath("primary:Android/data")
            .build();
    public static final String DATA_URI_STR = DATA_URI.toString();

    public static final Uri OBB_URI = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("tree")
            .appendPath("primary:Android/obb")
            .build();
    public static final String OBB_URI_STR = OBB_URI.toString();

    /**
     * content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A
     */
    public static final Uri DATA_PKG = new Uri.Builder().scheme("content").authority(AUTHORITY)
            .appendPath("tree")
            .appendPath("primary:Android/data")
            .appendPath("document")
            .appendPath("primary:")
            .build();
    public static final String DATA_PKG_STR = DATA_PKG.toString();
    /**
     * Length of the prefix that comes before the child path in a document Uri under the data tree,
     * which getAbsolutePath and getRelativePath cut off. For example,
     * .../tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata%2Fcom.x leaves
     * Android%2Fdata%2Fcom.x, which decodes to Android/data/com.x.
     */
    public static final int DATA_PKG_STR_LEN = DATA_PKG_STR.length();
    public static final Uri OBB_PKG = new Uri.Builder().scheme("content").authority(AUTHORITY)
            .appendPath("tree")
            .appendPath("primary:Android/obb")
            .appendPath("document")
            .appendPath("primary:")
            .build();

    public static final String OBB_PKG_STR = OBB_PKG.toString();
    /**
     * Same cut for the obb tree; the two prefixes differ in length (obb against data), so the
     * isOBB flag passed with a DocumentFile must match the tree it came from.
     */
    public static final int OBB_PKG_STR_LEN = OBB_PKG_STR.length();

    public static final String ANDROID_DATA_PATH = String.format("%s%s", root, ANDROID_DATA);

    private DocumentFileUtils() {
    }

    /**
     * volatile lets the double-checked locking in getIns publish a fully built instance; the lock
     * is taken only while the instance is still null.
     */
    private static volatile DocumentFileUtils mIns;

    public static final DocumentFileUtils getIns() {
        if (mIns == null) {
            synchronized (DocumentFileUtils.class) {
                if (mIns == null) {
                    mIns = new DocumentFileUtils();
                }
            }
        }
        return mIns;
    }

    /**
     * 判断是否已经获取到路径的权限
     *
     * @param context
     * @param str
     * @return
     */
    public static boolean isGrant(Context context, String str) {
        // getPersistedUriPermissions exists from API 19, so older devices always report no grant.
        // A match needs read access and exact string equality, so the encoded tree form of
        // OBB_URI_STR or DATA_URI_STR is required, and a grant on ROOT_URI does not count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                if (permission.isReadPermission() && permission.getUri().toString().equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 申请权限， 若用户点了允许，则后续不用申请
     */
    public static void requestSDCardDirPermission(Activity context, int requestCode, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        //大于等于 sdk 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //使用utils返回的uri
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        // The picker's answer comes back to the Activity under requestCode and has to be handed to
        // onActivityResult below for the grant to be persisted.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Passed by both request helpers, and the only request code onActivityResult acts on.
     */
    public static final int REQUEST_CODE_FOR_DIR = 3000;

    /**
     * 接收授权回调 记录授权的 Uri 后执行 runnable
     *
     * @param context
     * @param requestCode
     * @param data
     * @param runnable
     */
    public static void onActivityResult(Context context, int requestCode, Intent data, Runnable runnable) {
        Uri uri = data == null ? null : data.getData();
        // Proceeds only for REQUEST_CODE_FOR_DIR with a Uri; a cancelled picker yields none, so no
        // grant is kept and runnable does not run. Only the read and write bits of the returned
        // flags are persisted, and that grant is what isGrant matches later.
        if (requestCode == REQUEST_CODE_FOR_DIR && uri != null) {
            //记录授权的 Uri
            context.getContentResolver().takePersistableUriPermission(uri, data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * 转换传入的路径为 uri 实际是 content://com.android.externalstorage.documents/tree/primary%%3A[{path}]
     *
     * @param context
     * @param path ：基于 SDCARD的路径 如 Android/obb
     * @return
     */
    private static Uri getAndroidUri(Context context, String path) {
        //转换传入的路径为 uri 实际是 content://com.android.externalstorage.documents/tree/primary%%3A[{path}]
        Uri uri = buildSDCardUri(new File(Environment.getExternalStorageDirectory(), path));
        //uri就是content://com.android.externalstorage.documents/tree/primary%%3A[{path}]
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
        // fromTreeUri adds a document part to the tree Uri, so for Android/obb the picker's
        // initial location is .../tree/primary%3AAndroid%2Fobb/document/primary%3AAndroid%2Fobb.
        return documentFile.getUri();
    }

    /**
     * 获取ANDROID_DATA访问权限
     *
     * @param context
     */
    public static void requestAndroidDataPermission(Activity context) {
        //传入android 目标目录 主要是data
        requestSDCardDirPermission(context, REQUEST_CODE_FOR_DIR, getAndroidUri(context, ANDROID_DATA));
    }

    /**
     * 获取ANDROID_OBB访问权限
     *
     * @param context
     */
    public static void requestAndroidObbPermission(Activity context) {
        //传入android 目标目录 主要是obb
        requestSDCardDirPermission(context, REQUEST_CODE_FOR_DIR, getAndroidUri(context, "Android/obb"));
    }

    /**
     * 转换系统给的路径为可读文件路径
     * content://com.android.externalstorage.documents
     * /tree/primary%3AAndroid%2Fdata
     * /document/primary%3AAndroid%2Fdata%2Fcom.xxxx
     * 转换为
     * /mnt/sdcard/Android/data/com.xxxx
     *
     * @param documentFileUri
     * @return
     */
    public static String changeUriToPath(Uri documentFileUri) {
        //最后一段是文档 id，如 primary:Android/data/com.xxxx
        return documentFileUri.getLastPathSegment().replaceFirst("^primary:", root);
    }


    /**
     * 转换系统给的路径为 DocumentFileUtils 只能操作基于 sd卡根目录的路径
     * content://com.android.externalstorage.documents
     * /tree/primary%3AAndroid%2Fdata
     * /document/primary%3AAndroid%2Fdata%2Fxxxxxxxxx
     * 转换为
     * xxxxxxxxx
     *
     * @param documentFileUri
     * @return
     */
    public static String getName(Uri documentFileUri) {
        // The whole Uri is decoded first, so %2F inside the document id becomes '/' and the last
        // slash falls inside the path; .../document/primary%3AAndroid%2Fdata%2Fcom.x thus yields
        // com.x.
        final String path = URLDecoder.decode(documentFileUri.toString());
        int end = path.lastIndexOf("/");
        return path.substring(end + 1);
    }


    /**
     * 基于 SDCard 的路径转换为 tree uri 如
     * content://com.android.externalstorage.documents/tree/primary:Android/obb
     * <p>
     * content://com.android.externalstorage.documents/tree/primary:Android/data
     *
     * @param path
     * @return
     */
    public static Uri buildSDCardUri(String path) {
        //兼容传递进来的 根目录字段包含
        String rPath = path.replace(root, "");
        //兼容传递进来的 根目录后面还有 斜杠 去掉 primary: 后的首尾 斜杠
        if (rPath.startsWith("/")) {
            // Only one leading slash is removed, so both root + "Android/obb" and "/Android/obb"
            // end up as Android/obb.
            rPath = rPath.substring(1);
        }
        // The path is decoded and then re-encoded by appendPath, so Android/obb gives
        // tree/primary%3AAndroid%2Fobb, equal to OBB_URI_STR.
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("tree")
                //为针对sdcard文件给个前缀
                .appendPath(String.format("primary:%s", URLDecoder.decode(rPath)))
                .build();
    }

    /**
     * 文件转换uri
     *
     * @param file
     * @return
     */
    public static Uri buildSDCardUri(File file) {
        return buildSDCardUri(file.getAbsolutePath());
    }

    /**
     * Per-instance cache of tree root DocumentFiles keyed by tree Uri string, reached through the
     * getIns singleton; once stored, an entry is returned on every later call.
     */
    public HashMap<String, DocumentFile> mDocumentFileMap = new HashMap<>();

    public DocumentFile getDocumentFile(String rootUri) {
        return mDocumentFileMap.get(rootUri);
    }

    public void putDocumentFile(String rootUri, DocumentFile documentFile) {
        mDocumentFileMap.put(rootUri, documentFile);
    }

    public DocumentFile getAndroidData(Context context) {
        //content://com.android.externalstorage.documents/tree/primary:Android/data
        DocumentFile documentFile = getIns()
                .getDocumentFile(DATA_URI_STR);
        // The first call builds the DocumentFile from the application context and caches it; later
        // calls reuse that object.
        if (documentFile == null) {
            //获取上级目录 才有读写权限 包括子目录
            //该目录从root目录获取基本无权限 只能获取该DocumentFile后 先获取子 再获取子子 再获取子子子
            documentFile = DocumentFile.fromTreeUri(context.getApplicationContext(), DATA_URI);
            putDocumentFile(DATA_URI_STR, documentFile);
        }
        return documentFile;
    }

    public DocumentFile getAndroidObb(Context context) {
        //content://com.android.externalstorage.documents/tree/primary:Android/obb
        DocumentFile documentFile = getIns()
                .getDocumentFile(OBB_URI_STR);
        // Same lazy caching as getAndroidData, keyed by OBB_URI_STR.
        if (documentFile == null) {
            //获取上级目录 才有读写权限 包括子目录
            //该目录从root目录获取基本无权限 只能获取该DocumentFile后 先获取子 再获取子子 再获取子子子
            documentFile = DocumentFile.fromTreeUri(context.getApplicationContext(), OBB_URI);
            putDocumentFile(OBB_URI_STR, documentFile);
        }
        return documentFile;
    }


    /**
     * 获取 android/obb 下的子目录 不存在则创建
     *
     * @param context
     * @param path    子目录名 如包名
     * @return
     */
    public static DocumentFile getAndroidObb(Context context, String path) {
        //content://com.android.externalstorage.documents/tree/primary:Android/obb
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, OBB_URI);
        // This overload builds a fresh tree DocumentFile on each call instead of using the cache.
        // findFile scans the listed children by name; without a match a folder is created, and
        // createDirectory returns null if creation fails.
        DocumentFile childDoc = documentFile.findFile(path);
        if (childDoc == null || !childDoc.exists()) {
            childDoc = documentFile.createDirectory(path);
        }
        return childDoc;
    }

    /**
     * 获取 android/data 下的子目录 不存在则创建
     *
     * @param context
     * @param path    子目录名 如包名
     * @return
     */
    public static DocumentFile getAndroidData(Context context, String path) {
        //content://com.android.externalstorage.documents/tree/primary:Android/data
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, DATA_URI);
        // Same lookup-or-create as the obb overload, against the data tree.
        DocumentFile childDoc = documentFile.findFile(path);
        if (childDoc == null || !childDoc.exists()) {
            childDoc = documentFile.createDirectory(path);
        }
        return childDoc;
    }


    /**
     * 以 rwt 模式打开 documentFile 的文件描述符
     *
     * @param context
     * @param documentFile
     * @return
     */
    public static ParcelFileDescriptor openFileDescriptor(Context context, DocumentFile documentFile) throws Exception {
        // 写入文件到documentFile中
        ContentResolver contentResolver = context.getContentResolver();
        // "rwt" opens for read and write and truncates, so existing content is discarded.
        return contentResolver.openFileDescriptor(documentFile.getUri(), "rwt");
    }

    public static FileOutputStream openOutputStream(Context context, DocumentFile documentFile) throws Exception {
        return openOutputStream(context, documentFile, false);
    }

    public static FileOutputStream openOutputStream(Context context, DocumentFile documentFile, boolean append) throws Exception {
        // 写入文件到documentFile中
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        // append picks "rw", which keeps the existing content, while "rwt" truncates it;
        // AutoCloseOutputStream closes the descriptor when the stream is closed.
        ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(documentFile.getUri(), append ? "rw" : "rwt");
        return new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
    }

    /**
     * @param documentFile
     * @param isOBB        判断 android/obb是true android/data 是false
     * @return
     */
    public static boolean isExists(DocumentFile documentFile, boolean isOBB) {
        return documentFile.exists();
    }

    public static String getAbsolutePath(DocumentFile documentFile, boolean isOBB) {
        // Strips the obb or data prefix, decodes the rest and resolves it against external
        // storage, so a document id Android/obb/com.x becomes the storage root followed by
        // Android/obb/com.x.
        String path = URLDecoder.decode(documentFile.getUri().toString().substring(
                isOBB ?
                        OBB_PKG_STR_LEN :
                        DATA_PKG_STR_LEN));
        File f = new File(Environment.getExternalStorageDirectory(), path);
        return f.getAbsolutePath();
    }

    public static String getRelativePath(DocumentFile documentFile, boolean isOBB) {
        // Same cut and decode as getAbsolutePath but without the storage root, giving for example
        // Android/data/com.x.
        return URLDecoder.decode(documentFile.getUri().toString().substring(
                isOBB ?
                        OBB_PKG_STR_LEN :
                        DATA_PKG_STR_LEN));
    }

    /**
     * Returns the bean for f, creating f and any missing parents through SAF and recording each in
     * map. The recursion stops only at a path already in map, so map must hold an ancestor, such
     * as the package folder added by checkAndCollectAndroidRF. For example, with the package
     * folder in map and f at package/a/b.obb, folder a is created and stored first, then file
     * b.obb inside it; both get isExists false.
     */
    public static DocumentFileBean checkGetAndCreate(HashMap<String, DocumentFileBean> map, File f, boolean isDir) {
        String absolutePath = f.getAbsolutePath();
        DocumentFileBean bean = map.get(absolutePath);
        String name = f.getName();
        if (bean == null) {
            DocumentFileBean documentFileBeanAndroidRoot = checkGetAndCreate(map, f.getParentFile(), true);
            DocumentFile documentFile = null;
            if (isDir) {
                documentFile = documentFileBeanAndroidRoot.documentFile.createDirectory(name);
            } else {
                documentFile = documentFileBeanAndroidRoot.documentFile.createFile("*/*", name);
            }
            bean = new DocumentFileBean(
                    false,
                    isDir,
                    documentFile,
                    name,
                    absolutePath);
            // Storing under the absolute path lets later siblings find this folder without
            // creating it again.
            map.put(absolutePath, bean);
        }
        return bean;
    }

    public static FileOutputStream getFos(Context context, HashMap<String, DocumentFileBean> map, String destPath, boolean isAndroidR, boolean isDir) throws Exception {
        return getFos(context, map, destPath, isAndroidR, isDir, false);
    }

    public static FileOutputStream getFos(Context context, HashMap<String, DocumentFileBean> map, String destPath, boolean isAndroidR, boolean isDir, boolean append) throws Exception {
        File destFile = new File(destPath);
        // isAndroidR routes writes through SAF and map; otherwise the file is written directly
        // with java.io after its parent folders are made.
        if (isAndroidR) {
            String absolutePath = destFile.getAbsolutePath();
            DocumentFileBean bean = map.get(absolutePath);
            if (bean == null) {
                bean = checkGetAndCreate(map, destFile, isDir);
            }
            // Set whether the bean was collected as existing or just created, marking every entry
            // a stream was opened for.
            bean.isCopy = true;
            return DocumentFileUtils.openOutputStream(context, bean.documentFile, append);
        }
        destFile.getParentFile().mkdirs();
        return new FileOutputStream(destFile);
    }

    /**
     * 检查和收集安卓11文件夹
     *
     * @param context
     * @param map
     * @param isOBB
     * @param rootDirName
     * @return
     */
    public static DocumentFile checkAndCollectAndroidRF(Context context, HashMap<String, DocumentFileBean> map,
                                                        boolean isOBB, String rootDirName) {
        // Passing null skips nothing, since a File name never equals null.
        return checkAndCollectAndroidRF(context, map, isOBB, rootDirName, null);
    }

    /**
     * 检查和收集安卓11文件夹
     *
     * @param context
     * @param map
     * @param isOBB
     * @param rootDirName
     * @param cacheDirName 可能是 cache
     * @return
     */
    public static DocumentFile checkAndCollectAndroidRF(Context context, HashMap<String, DocumentFileBean> map,
                                                        boolean isOBB, String rootDirName, String cacheDirName) {
        //content://com.android.externalstorage.documents/tree/primary:Android/data
        DocumentFile documentFileAndroidRoot;
        if (isOBB) {
            documentFileAndroidRoot = DocumentFileUtils.getIns().getAndroidObb(context);
        } else {
            documentFileAndroidRoot = DocumentFileUtils.getIns().getAndroidData(context);
        }
        DocumentFile documentFileAndroidRR = documentFileAndroidRoot.findFile(rootDirName);
        // A missing package folder is created and only it is registered, with isExists false; an
        // existing one is walked by collectAndroidF, which registers it and everything under it
        // with isExists true.
        if (documentFileAndroidRR == null || !documentFileAndroidRR.exists()) {
            documentFileAndroidRR = documentFileAndroidRoot.createDirectory(rootDirName);
            String absolutePath = DocumentFileUtils.getAbsolutePath(documentFileAndroidRR, isOBB);
            DocumentFileBean documentFileBean = new DocumentFileBean(false, true,
                    documentFileAndroidRR, rootDirName
                    , absolutePath);
            map.put(documentFileBean.path, documentFileBean);
        } else {
            DocumentFileUtils.collectAndroidF(map, documentFileAndroidRR, cacheDirName);
        }
        return documentFileAndroidRR;
    }

    public static void collectAndroidF(HashMap<String, DocumentFileBean> map, DocumentFile documentFile, String cacheDirName) {
        String url = documentFile.getUri().toString();
        // Document Uris under the data tree start with DATA_PKG_STR; any other Uri is cut by
        // OBB_PKG_STR's length as an obb entry.
        if (url.startsWith(DATA_PKG_STR)) {
            url = url.substring(DATA_PKG_STR.length());
        } else {
            url = url.substring(OBB_PKG_STR.length());
        }
        String path = URLDecoder.decode(url);
        File f = new File(Environment.getExternalStorageDirectory(), path);
        String name = f.getName();
        // Any entry with this name, at any depth, is left out together with everything below it,
        // because the return comes before the recursion.
        if (name.equals(cacheDirName)) {
            return;
        }
        DocumentFileBean documentFileBean = new DocumentFileBean(true, documentFile.isDirectory(), documentFile, name,
                f.getAbsolutePath());
        map.put(f.getAbsolutePath(), documentFileBean);
        if (documentFileBean.isDir) {
            // Depth-first walk in which each file and folder becomes one map entry keyed by its
            // absolute path, replacing any earlier entry for that path.
            for (DocumentFile subDoc : documentFile.listFiles()) {
                collectAndroidF(map, subDoc, cacheDirName);
            }
        }
    }


}
