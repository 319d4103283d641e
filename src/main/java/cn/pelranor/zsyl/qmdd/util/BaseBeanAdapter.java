package cn.pelranor.zsyl.qmdd.util;

/**
 * List adapter over beans of one type (the club detail module lists); see BaseListAdapter.
 */
public abstract class BaseBeanAdapter<T> extends RecycledViewAdapter<T> {
}
