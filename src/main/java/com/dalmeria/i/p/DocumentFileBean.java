/*
 * Record for one file or folder under Android/obb or Android/data, pairing a DocumentFile with its
 * name and absolute path; DocumentFileUtils stores these in HashMaps keyed by that path.
 */
package com.dalmeria.i.p;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashMap;

public class DocumentFileBean {
    /**
     * 是否已经存在
     */
    public boolean isExists;
    /**
     * 是否是文件夹
     */
    public boolean isDir;
    /**
     * 是否复制过
     */
    public boolean isCopy;

    public DocumentFile documentFile;
    public String name;
    public String path;

    public HashMap<String, DocumentFileBean> childDoc = new HashMap<>();

    public DocumentFileBean(boolean isExists, boolean isDir, DocumentFile documentFile, String name, String path) {
        this.isExists = isExists;
        this.isDir = isDir;
        this.documentFile = documentFile;
        this.name = name;
        this.path = path;
    }

    @Override
    public String toString() {
        // Prepending "" makes a null path print as "null".
        return "" + path;
    }
}
