/*
 * Holds one crowd record in package-private fields, mostly exposed through getter and setter
 * pairs. receive_notice, share_type, report_type, member_nich and admin are public and have no
 * accessors, so callers read and write those fields directly. No method reads one field to set
 * another, so callers keep related values such as id, number and ver consistent themselves.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

public class Crowd_List{

	int id;
	String name,number;
	int BASE_NNT,BASE_CREATE_GFID,ver;
	String BASE_INTRO,BASE_MARK,CREATE_GFNAME,BASE_IMG;
	String uDate;
	int type=0;
	int num;
	/**
	 * Because these start as empty strings, getInitial and getAesKey return "" rather than null
	 * unless a setter is passed null.
	 */
	String initial="",aesKey="";
	/**
	 * These defaults of 0, 20 and 2 are the same as those in CrowdInfo, so a new instance of
	 * either class starts with matching values.
	 */
	public int receive_notice=0,share_type=20,report_type=2;
	public String member_nich="";
	public int admin=0;

	public String getAesKey()
	{
		return aesKey;
	}
	public int getBASE_CREATE_GFID()
	{
		return BASE_CREATE_GFID;
	}
	public String getBASE_IMG()
	{
		return BASE_IMG;
	}
	public String getBASE_INTRO()
	{
		return BASE_INTRO;
	}
	public String getBASE_MARK()
	{
		return BASE_MARK;
	}
	public int getBASE_NNT()
	{
		return BASE_NNT;
	}
	public String getCREATE_GFNAME()
	{
		return CREATE_GFNAME;
	}
	public int getId() {
		return id;
	}
	public String getInitial()
	{
		return initial;
	}
	public String getName() {
		return name;
	}
	public int getNum()
	{
		return num;
	}
	public String getNumber() {
		return number;
	}
	public int getType() {
		return type;
	}
	public int getVer()
	{
		return ver;
	}
	public String getuDate()
	{
		return uDate;
	}
	public void setAesKey(String aesKey)
	{
		this.aesKey = aesKey;
	}
	/**
	 * The parameter differs from the field only in its first letter, so the bare name on the left
	 * side refers to the field without needing this.
	 */
	public void setBASE_CREATE_GFID(int bASE_CREATE_GFID)
	{
		BASE_CREATE_GFID = bASE_CREATE_GFID;
	}
	public void setBASE_IMG(String bASE_IMG)
	{
		BASE_IMG = bASE_IMG;
	}
	public void setBASE_INTRO(String bASE_INTRO)
	{
		BASE_INTRO = bASE_INTRO;
	}
	public void setBASE_MARK(String bASE_MARK)
	{
		BASE_MARK = bASE_MARK;
	}
	public void setBASE_NNT(int bASE_NNT)
	{
		BASE_NNT = bASE_NNT;
	}
	public void setCREATE_GFNAME(String cREATE_GFNAME)
	{
		CREATE_GFNAME = cREATE_GFNAME;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setInitial(String initial)
	{
		this.initial = initial;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNum(int num)
	{
		this.num = num;
	}
	public void setNumber(String number)
	{
		this.number = number;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setVer(int ver)
	{
		this.ver = ver;
	}
	public void setuDate(String uDate)
	{
		this.uDate = uDate;
	}

}
