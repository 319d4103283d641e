/*
 * Holds an entry with an int id, a name and a logo resource id, all set together by the
 * three-argument constructor.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class ChatMoreBean {
    public ChatMoreBean(){}
    public int id;
    public String name;
    public int logo_res;
    public ChatMoreBean(int id,String name,int logo_res) {
        this.id=id;
        this.name=name;
        this.logo_res=logo_res;
    }
}
