package cn.pelranor.zsyl.qmdd.common.bean;

/**
 * One row of video_download_history: a downloaded (or downloading) video episode (type 0) or live
 * replay (type 1). The field names are the table's columns, so DownloadVideoDb fills it from a
 * row. state: 0 downloading, 1 paused, 2 finished, 3 finished but still named ".download".
 */
public class DownloadVideoBean {
    private String id;
    private String video_id;
    private String live_id;
    private String title;
    private String program_title;
    private String logo;
    public String definition;
    private String url;
    private String path;
    private int size;
    private int state;
    private int type;
    private String class_id;
    private int project_id;
    public String watch_pos;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getVideo_id() { return video_id; }
    public void setVideo_id(String video_id) { this.video_id = video_id; }
    public String getLive_id() { return live_id; }
    public void setLive_id(String live_id) { this.live_id = live_id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getProgram_title() { return program_title == null ? "" : program_title; }
    public void setProgram_title(String program_title) { this.program_title = program_title; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getClass_id() { return class_id; }
    public void setClass_id(String class_id) { this.class_id = class_id; }
    public int getProject_id() { return project_id; }
    public void setProject_id(int project_id) { this.project_id = project_id; }

    /** The list groups finished downloads (2) apart from the unfinished ones (0). */
    public int getShowState() { return state == 2 || state == 3 ? 2 : 0; }
}
