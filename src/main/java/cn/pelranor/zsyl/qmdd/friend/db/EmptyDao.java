package cn.pelranor.zsyl.qmdd.friend.db;

/**
 * 空数据访问对象
 *
 */
public abstract class EmptyDao
{
}
