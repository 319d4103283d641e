/*
 * One privacy option with its text, name, close flag and type, plus a reference to the CheckBox
 * that shows it.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import android.widget.CheckBox;

/**
 * @Description: 隐私设置数据类
 */
public class SetPrivacyBean{

    public String content;
    public String name;
    public int close;
    public int privacy_type;
    public CheckBox checkBox;
}
