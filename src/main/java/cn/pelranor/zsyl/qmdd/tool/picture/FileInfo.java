/*
 * Holds one file or folder entry: its Uri, display name, folder flag, size and enabled flag are
 * set once in the constructor and only read back through the getters.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.net.Uri;

/**
 * 图片文件信息
 */
public class FileInfo {

    private Uri uri;
    private String name;
    private boolean folder;
    private long size;
    private boolean enabled;

    public FileInfo(Uri uri, String name, boolean folder, long size, boolean enabled) {
        this.uri = uri;
        this.name = name;
        this.folder = folder;
        this.size = size;
        this.enabled = enabled;
    }

    /**
     * 获取文件名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取文件大小
     */
    public long getSize() {
        return size;
    }

    /**
     * 获取文件地址
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * 获取文件地址
     */
    public String getUriString() {
        // Calls toString on the stored Uri, so the entry must have been built with a non-null uri;
        // getUri returns the Uri object itself.
        return uri.toString();
    }

    /**
     * 文件是否可用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否文件夹
     */
    public boolean isFolder() {
        return folder;
    }

}
