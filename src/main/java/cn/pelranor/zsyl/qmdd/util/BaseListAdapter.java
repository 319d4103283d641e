package cn.pelranor.zsyl.qmdd.util;

/**
 * List adapter over beans of one type; rows, image keys, view cache and setters come from
 * RecycledViewAdapter and ArrayAdapterBase.
 */
public abstract class BaseListAdapter<T> extends RecycledViewAdapter<T> {
}
