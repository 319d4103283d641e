package camera;

/**
 * The screen size of the scan screen, its shorter side as the width, set by the capture activity
 * before the camera is opened.
 */
public class ScreenConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
}
