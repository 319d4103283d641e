package cn.pelranor.zsyl.qmdd.dalrizo.servant.bean;

/**
 * One frozen record of a servant qualification, filled by field name from servant_frozen_list.
 */
public class ServantFrozenBean {
    public String content;
    public String state_name;
}
