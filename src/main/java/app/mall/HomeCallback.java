/*
 * Callback a mall list uses to ask for a reload and to report its scroll position.
 */
package app.mall;

public interface HomeCallback {
    void onReload();
    void onScroll(int firstVisibleItem, int verticalScroll, boolean isRegist);
}
