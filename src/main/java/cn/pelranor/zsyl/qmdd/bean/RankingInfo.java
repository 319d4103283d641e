package cn.pelranor.zsyl.qmdd.bean;

/**
 * A ranking's stored filter (the json of a ranking link), filled by field name from that json.
 */
public class RankingInfo {

    /**
     * Type, project, level, group and sex of a ranking filter; a level, group or sex that the json
     * leaves out stays -1, "no limit".
     */
    public static class FilterBean {
        private int top_type;
        private int project_id;
        private int level = -1;
        private int group = -1;
        private int sex = -1;

        public int getTop_type() { return top_type; }
        public int getProject_id() { return project_id; }
        public int getLevel() { return level; }
        public int getGroup() { return group; }
        public int getSex() { return sex; }
    }
}
