/*
 * Holds one record row in public fields, with no logic of its own.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class IntegralRecordInfo {

    public String name,add_datetime,add_subtract;
    public int if_add;

}
