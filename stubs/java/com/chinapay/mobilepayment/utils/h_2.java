// Stand-in for the ChinaPay mobile payment SDK's setup call (the class the app names
// com.chinapay.mobilepayment.utils.h_2), which only the vendor's own AAR holds: it keeps the
// package name under which the SDK finds its resources.
package com.chinapay.mobilepayment.utils;

public class h_2 {

    static String resourcePackage;

    public static void t(String packageName) {
        resourcePackage = packageName;
    }
}
