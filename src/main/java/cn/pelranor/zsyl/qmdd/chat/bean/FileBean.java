/*
 * An ImageBean with one extra public text field, from_str.
 */
package cn.pelranor.zsyl.qmdd.chat.bean;

import cn.pelranor.zsyl.qmdd.tool.picture.ImageBean;

public class FileBean extends ImageBean {

    public String from_str;
}
