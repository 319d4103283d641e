package cn.pelranor.zsyl.qmdd.data;

import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * The key under which a page of one user for one club project keeps its state.
 */
public abstract class PageKeyBuilder {

    public static String build(String clubId, String projectId) {
        return AppState.userId + "_" + clubId + "_" + projectId;
    }
}
