/*
 * Carries one notice. The core fields are private behind getters and setters. The display fields
 * at the end are public and read or written directly, with no accessors. Strings start as null and
 * ints as 0 until set.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

/**
 * One notice (friend request, group, club, order ... ) from the im_notify table, as built by
 * ImServerApi.buildNotifyInfo and shown by NotifyAdapter. obj holds the parsed detail of the type.
 */
public class GFNotifyInfo {
	private String msg_id;
	private String id;
	/**
	 * The notice's numeric type. Readers use it to decide how to treat obj.
	 */
	private int type;
	/**
	 * TalkListAdapter compares this with the user's id to tell the user's own entries from the
	 * other side's.
	 */
	private int gfid;
	private int weltetec;
	private int read;
	private String notify_json;
	private String notify_type;
	private String time;
	/**
	 * TalkListAdapter shows this text beside the writer, not time.
	 */
	private String date;
	private String title;
	private String content;
	private String img;
	/**
	 * Declared as Object, so readers cast it to the class that matches type. A cast to the wrong
	 * class throws ClassCastException.
	 */
	private Object obj;
	/**
	 * The fields from here on are public and have no getters or setters.
	 */
	public String section_code;
	public String section_name;
	public String show_title;
	public String show_content;
	public String content_html;
	public String detail_url;

	public String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getGfid() {
		return gfid;
	}
	public void setGfid(int gfid) {
		this.gfid = gfid;
	}
	public int getWeltetec() {
		return weltetec;
	}
	public void setWeltetec(int weltetec) {
		this.weltetec = weltetec;
	}
	public int getRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}
	public String getNotify_json() {
		return notify_json;
	}
	public void setNotify_json(String notify_json) {
		this.notify_json = notify_json;
	}
	public String getNotify_type() {
		return notify_type;
	}
	public void setNotify_type(String notify_type) {
		this.notify_type = notify_type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
}
