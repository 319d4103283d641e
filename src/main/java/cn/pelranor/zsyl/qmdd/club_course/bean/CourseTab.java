/*
 * A SimpleBean tab that tracks its own paging, with a fixed page size of 20.
 */
package cn.pelranor.zsyl.qmdd.club_course.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

public class CourseTab extends SimpleBean {
    /**
     * This starts at -1, a value no real count can have.
     */
    public int total_datas = -1;
    public int page = 1;
    public static final int per_page = 20;
}
