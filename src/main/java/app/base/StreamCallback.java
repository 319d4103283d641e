/*
 * Callback for streamed text: receives text pieces through onText, then one onFinish signal.
 */
package app.base;

public interface StreamCallback {

    static int initDefaultCode() { return 0; }

    int DEFAULT_CODE = initDefaultCode();

    void onText(String text);

    void onFinish();
}
