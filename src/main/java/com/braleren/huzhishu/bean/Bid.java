/*
 * Immutable record of one bid on a task, together with the bidder's profile and verification
 * fields; every value is a string, set once through the constructor and read through getters.
 */
package com.braleren.huzhishu.bean;

import java.io.Serializable;

/**
 * 投标，带投标人的信息
 */
public class Bid implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	private String emandid;
	private String money;
	private String type;
	private String finishtime;
	private String note;
	private String addtime;
	private String user_id;
	private String user_nickname;
	private String user_headimg;
	private String mobilestates;
	private String realnamestates;
	private String educationstates;
	private String baozhengjin;

	/**
	 * All fifteen arguments are Strings passed by position, so the compiler cannot catch two
	 * swapped values; callers must keep exactly this parameter order.
	 */
	public Bid(String id, String uid, String emandid, String money, String type, String finishtime, String note, String addtime, String user_id, String user_nickname, String user_headimg, String mobilestates, String realnamestates, String educationstates, String baozhengjin) {
		this.id = id;
		this.uid = uid;
		this.emandid = emandid;
		this.money = money;
		this.type = type;
		this.finishtime = finishtime;
		this.note = note;
		this.addtime = addtime;
		this.user_id = user_id;
		this.user_nickname = user_nickname;
		this.user_headimg = user_headimg;
		this.mobilestates = mobilestates;
		this.realnamestates = realnamestates;
		this.educationstates = educationstates;
		this.baozhengjin = baozhengjin;
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getEmandid() {
		return emandid;
	}

	public String getMoney() {
		return money;
	}

	public String getType() {
		return type;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public String getNote() {
		return note;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public String getUser_headimg() {
		return user_headimg;
	}

	/**
	 * The verification state getters return the raw server strings; no parsing or checking happens
	 * here.
	 */
	public String getMobilestates() {
		return mobilestates;
	}

	public String getRealnamestates() {
		return realnamestates;
	}

	public String getEducationstates() {
		return educationstates;
	}

	public String getBaozhengjin() {
		return baozhengjin;
	}
}
