/*
 * Holds SelectCallback listeners in a list created on first add and forwards each notifyListeners
 * call to every one, in the order added, through onSelected only. A listener added twice is
 * notified twice, and each remove drops just one copy. Removing before any add does nothing.
 */
package app.ui2;

import java.util.ArrayList;

/**
 * 列表回调管理器
 * 管理选择回调监听者列表，通知所有监听者。
 *
 * 使用示例:
 *   CallbackHub cb = new CallbackHub();
 *   cb.addListener(listener);
 *   cb.notifyListeners(0, "选中了第1项");
 */
public class CallbackHub {
    private ArrayList listeners;

    /**
     * 添加监听者
     */
    public void addListener(SelectCallback callback) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(callback);
    }

    /**
     * 移除监听者
     */
    public void removeListener(SelectCallback callback) {
        if (listeners == null) {
            return;
        }
        listeners.remove(callback);
    }

    /**
     * 通知所有监听者
     */
    public void notifyListeners(int index, String value) {
        if (listeners != null) {
            for (Object obj : listeners) {
                ((SelectCallback) obj).onSelected(index, value);
            }
        }
    }
}
