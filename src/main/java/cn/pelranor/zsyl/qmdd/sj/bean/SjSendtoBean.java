/*
 * Pairs an id with a none_notify string; the constructor does not set item, so it stays null until
 * assigned.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

import app.contacts.SendToLayout;

public class SjSendtoBean {

	public int id;
	public String none_notify;
	public SendToLayout item;

	public SjSendtoBean(int id, String none_notify) {
		super();
		this.id = id;
		this.none_notify = none_notify;
	}

}
