/*
 * Holds a reference screen size of 1080 by 609 as static values.
 */
package app.ui.list;

public abstract class DesignSize {
    public static int DESIGN_WIDTH = 1080;
    public static int DESIGN_HEIGHT = 609;
}
