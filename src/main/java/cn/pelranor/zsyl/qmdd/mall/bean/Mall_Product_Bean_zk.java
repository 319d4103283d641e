/*
 * Pairs an int bean value with a string zk value, each exposed through a getter and setter.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class Mall_Product_Bean_zk {
    int bean;
    String zk;

    public int getBean() {
        return bean;
    }

    public String getZk() {
        return zk;
    }

    public void setBean(int bean) {
        this.bean = bean;
    }

    public void setZk(String zk) {
        this.zk = zk;
    }
}
