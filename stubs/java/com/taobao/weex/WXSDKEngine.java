/*
 * Stand-in for the weex engine of the DCloud uni-app SDK (not rebuilt here): it keeps the native
 * modules registered by name.
 */
package com.taobao.weex;

import java.util.HashMap;

public class WXSDKEngine {
    public static final HashMap<String, Class<?>> modules = new HashMap<>();

    public static boolean registerModule(String name, Class<?> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }
}
