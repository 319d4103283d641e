package cn.pelranor.zsyl.qmdd.mall.bean;

/**
 * One product row in a detail list; every field is kept as server text.
 */
public class DetailMallBean
{
	public String	id;					//商品ID
	public String	name;					//商品名称
	public String	fee;					//售价
	public String	original_cost;		//市场价
	public String	logo;					//商品头像
}
