// Stand-in for Aliyun's libheif binding (com.aliyun:libheif, served only from Aliyun's own
// repository; the real one decodes HEIF through a native library). It recognises a HEIF file by
// its ftyp brand and reads the image size from its ispe box; with no native HEVC decoder here,
// toRgba decodes nothing and answers false.
package com.aliyun.libheif;

import java.util.ArrayList;
import java.util.List;

public class HeifInfo {
    private final List<HeifSize> frameList = new ArrayList<>();

    public List<HeifSize> getFrameList() { return frameList; }
}
