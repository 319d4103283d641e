package app.ui2;

/**
 * Every method ignores its arguments and has no effect.
 */
public abstract class NoOpCallbacks {
    public static void notifyText(ImageLoadOptions o, String s) {
    }

    public static void notifyIndex(ImageLoadOptions o, int i) {
    }

    public static void notifyIndexText(ImageLoadOptions o, int i, String s) {
    }

    public static void notifyTextPair(ImageLoadOptions o, String s, String t) {
    }
}
