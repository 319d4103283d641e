package cn.pelranor.zsyl.qmdd.db;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;

/**
 * Project names by id, from the stored projects (ProjectDb).
 */
public abstract class ProjectNameDao {

    /** The name of the stored project with this id, or "" when there is none. */
    public static String getName(Context context, int projectId) {
        for (ClubProject project : ProjectDb.queryProjects(context, true, false)) {
            if (project.getId() == projectId) return project.getTitle();
        }
        return "";
    }
}
