/*
 * Read-only summary row for a collected task; unlike Task it has no id field, and emandid is the
 * only id-like field it carries.
 */
package com.braleren.huzhishu.bean;

import java.io.Serializable;

/**
 * 收藏的事务
 */
public class TaskCollect implements Serializable {
	private static final long serialVersionUID = 1L;
	private String emandid;
	private String addtime;
	private String finishtime;
	private String nickname;
	private String price;
	private String aword;
	private String addname;

	public String getEmandid() {
		return emandid;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPrice() {
		return price;
	}

	public String getAword() {
		return aword;
	}

	public String getAddname() {
		return addname;
	}
}
