// Stand-in for Aliyun's libheif binding (com.aliyun:libheif, served only from Aliyun's own
// repository; the real one decodes HEIF through a native library). It recognises a HEIF file by
// its ftyp brand and reads the image size from its ispe box; with no native HEVC decoder here,
// toRgba decodes nothing and answers false.
package com.aliyun.libheif;

public class HeifSize {
    private final int width;
    private final int height;

    public HeifSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
