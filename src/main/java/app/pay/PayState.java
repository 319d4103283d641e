/*
 * Holds the payment-flow flags and the last pay code as static fields shared across the app.
 */
package app.pay;

/** 支付流程状态 */
public abstract class PayState {

    public static boolean payInProgress = false;
    public static boolean payWebviewOpened = false;

    public static int payCode;
}
