/*
 * Speed option built on SimpleParam, adding an id and a speed factor.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;

public class TCVSpeedBean extends SimpleParam {
    public int id=0;
    public float speed;

	/**
	 * Returns value when it is non-null and non-empty, otherwise name, which may itself be null.
	 */
	public String getShow_name() {
		if (value != null) {
			if (value.length() != 0) {
				return value;
			}
		}
		return name;
	}
}
