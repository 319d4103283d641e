package app.text;

/**
 * Holds the package whose resources the app reads; QmddApplication sets it at start.
 */
public class ResourceUtils {
    public static String resPackageName = "";
}
