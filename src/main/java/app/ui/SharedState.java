/*
 * Static values shared across the whole process; getItemList returns the stored list itself, so
 * changes made through it affect every reader.
 */
package app.ui;

import cn.pelranor.zsyl.qmdd.util.AdTimer;

import java.util.ArrayList;

public abstract class SharedState {

    private static ArrayList itemList;
    public static long timestamp = 0;

    public static ArrayList getItemList() {
        return itemList;
    }

    public static int mode = 1;
    public static String label = "";

    public static AdTimer appData;
}
