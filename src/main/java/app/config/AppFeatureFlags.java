/*
 * Two mutable static boolean switches shared across the app; both start false.
 */
package app.config;

public abstract class AppFeatureFlags {
    public static boolean primaryEnabled;

    public static boolean secondaryEnabled;
}
