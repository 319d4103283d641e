package cn.pelranor.zsyl.qmdd.bean;

/**
 * One received chat message handed from MessageDispatcher to the open chat screen through
 * AppState.pageIds. getbefore asks the screen to load the newer rows from the database instead.
 */
public class MessageList {
	/**
	 * String fields start empty and int fields start at 0, so an unfilled message carries no null
	 * text unless a setter is given null.
	 */
	private String id = "";
	private String data1 = "";
	private String data2 = "";
	private String imgurl = "";
	private String row = "";
	private String time = "";
	private int gfid;
	private int ff;
	private int type;
	/**
	 * recall defaults to false and is read through getRecall.
	 */
	private boolean recall;
	/**
	 * A public field with no accessors that starts false. Only a sender that sets it to true
	 * changes how the receiving screen handles this message.
	 */
	public boolean getbefore = false;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getData1() {
		return data1;
	}
	public void setData1(String data1) {
		this.data1 = data1;
	}
	public String getData2() {
		return data2;
	}
	public void setData2(String data2) {
		this.data2 = data2;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getRow() {
		return row;
	}
	public void setRow(String row) {
		this.row = row;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getGfid() {
		return gfid;
	}
	public void setGfid(int gfid) {
		this.gfid = gfid;
	}
	public int getFf() {
		return ff;
	}
	public void setFf(int ff) {
		this.ff = ff;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean getRecall() {
		return recall;
	}
	public void setRecall(boolean recall) {
		this.recall = recall;
	}
}
