package app.ui2;

/**
 * 选择回调接口
 */
public interface SelectCallback {
    /**
     * Each implementer overrides the callback its caller makes; the others do nothing. CallbackHub
     * only ever calls onSelected.
     */
    default void onSelected(int index, String value) {
    }
    /** 仅传值回调，无index */
    default void onTextSelected(String value) {
    }
    /** 仅传index回调，无value */
    default void onIndexSelected(int index) {
    }
    /** 2参回调 */
    default void onPairSelected(String a, String b) {
    }
}
