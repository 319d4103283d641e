package app.ui2;

/**
 * 选择回调接口
 */
public interface SelectCallback {
    /**
     * Implementers must provide all four methods; CallbackHub only ever calls onSelected.
     */
    void onSelected(int index, String value);
    /** 仅传值回调，无index */
    void onTextSelected(String value);
    /** 仅传index回调，无value */
    void onIndexSelected(int index);
    /** 2参回调 */
    void onPairSelected(String a, String b);
}
