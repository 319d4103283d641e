package compat;

import android.view.WindowManager;

/**
 * Window attribute helpers for the full-screen start pages.
 */
public class WindowHelper {
    /** Sets how the window lays out around a display cutout (1 = short edges). */
    public static void setDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
