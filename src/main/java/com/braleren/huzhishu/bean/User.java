/*
 * Read-only profile of a user as sent by the server; DBHelper stores it as a Gson JSON string and
 * rebuilds it on read, so renaming a field here stops that value from loading for users saved
 * under the old name.
 */
package com.braleren.huzhishu.bean;

import java.io.Serializable;

/**
 * 用户，字段名即服务器的JSON键
 */
public class User implements Serializable {
	/**
	 * Fixed explicitly so Java serialization does not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String mobile;
	private String nickname;
	private String headimg;
	private String signature;
	private String email;
	private String note;
	private String addname;
	/**
	 * balance and baozhengjin are strings; parse them before doing any arithmetic.
	 */
	private String balance;
	private String baozhengjin;
	/**
	 * The three verification states are raw strings, the same as Bid's fields of the same names.
	 */
	private String mobilestates;
	private String realnamestates;
	private String educationstates;
	private String rate;
	private String service_rate;
	private String zongherate;
	private String educationpics;
	private String cardz;
	private String cardf;
	private String huanxinuser;

	public String getId() {
		return id;
	}
	public String getMobile() {
		return mobile;
	}
	public String getNickname() {
		return nickname;
	}
	public String getHeadimg() {
		return headimg;
	}
	public String getSignature() {
		return signature;
	}
	public String getEmail() {
		return email;
	}
	public String getNote() {
		return note;
	}
	public String getAddname() {
		return addname;
	}
	public String getBalance() {
		return balance;
	}
	public String getBaozhengjin() {
		return baozhengjin;
	}
	public String getMobilestates() {
		return mobilestates;
	}
	public String getRealnamestates() {
		return realnamestates;
	}
	public String getEducationstates() {
		return educationstates;
	}
	public String getRate() {
		return rate;
	}
	public String getService_rate() {
		return service_rate;
	}
	public String getZongherate() {
		return zongherate;
	}
	public String getEducationpics() {
		return educationpics;
	}
	public String getCardz() {
		return cardz;
	}
	public String getCardf() {
		return cardf;
	}
	public String getHuanxinuser() {
		return huanxinuser;
	}
}
