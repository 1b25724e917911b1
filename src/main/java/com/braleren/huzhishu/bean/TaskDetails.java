/*
 * Extends Task with the coll flag; toString prints only id, type, theway and coll rather than the
 * full task.
 */
package com.braleren.huzhishu.bean;

/**
 * 事务详情：事务加上当前用户是否收藏
 */
public class TaskDetails extends Task {
	private static final long serialVersionUID = 1L;
	private String coll;

	public String getColl() {
		return coll;
	}

	@Override
	public String toString() {
		return "TaskDetails[id=" + getId() + ", type=" + getType() + ", theway=" + getTheway() + ", coll=" + coll + "]";
	}
}
