package app.ui2;

/**
 * Every method ignores its arguments and has no effect.
 */
public abstract class NoOpCallbacks {
    public static void notifyText(ImageRequest2 o, String s) {
    }

    public static void notifyIndex(ImageRequest2 o, int i) {
    }

    public static void notifyIndexText(ImageRequest2 o, int i, String s) {
    }

    public static void notifyTextPair(ImageRequest2 o, String s, String t) {
    }
}
