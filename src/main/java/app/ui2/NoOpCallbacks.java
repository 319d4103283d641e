/*
 * Static notify methods that take a SelectCallback with text, an index or both, and do nothing
 * with their arguments.
 */
package app.ui2;

public abstract class NoOpCallbacks {
    public static void notifyText(SelectCallback o, String s) {
    }

    public static void notifyIndex(SelectCallback o, int i) {
    }

    public static void notifyIndexText(SelectCallback o, int i, String s) {
    }

    public static void notifyTextPair(SelectCallback o, String s, String t) {
    }
}
