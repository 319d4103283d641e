package cn.pelranor.zsyl.qmdd.common;

/**
 * An action on one item of a list: what was done (or the parent position) and the item's position.
 */
public interface OnItemActionListener {
    void onItemAction(int code, int pos);
}
