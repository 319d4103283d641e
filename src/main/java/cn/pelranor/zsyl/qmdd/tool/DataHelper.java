package cn.pelranor.zsyl.qmdd.tool;

/**
 * Helper that GameOrderMemberManageActivity holds; the screen calls none of its members.
 */
public class DataHelper {
}
