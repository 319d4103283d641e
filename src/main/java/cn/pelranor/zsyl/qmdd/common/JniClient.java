/*
 * Loads the native qmdd_com library on class initialisation and exposes three static native
 * methods taking a Context.
 */
package cn.pelranor.zsyl.qmdd.common;

import android.content.Context;

public class JniClient {
    static {
        System.loadLibrary("qmdd_com");
    }

    public static native String test(Context context);

    public static native int CodeCmp(Context context);

    public static native String getAddStr(Context context);
}
