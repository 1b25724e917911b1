/*
 * Read-only ledger row from the server; every field, including status and price, is kept as a
 * string, so callers do any numeric parsing themselves.
 */
package com.braleren.huzhishu.bean;

import java.io.Serializable;

/**
 * 收支记录：status 0收入 1支出
 */
public class IncomeAndExpend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String status;
	private String note;
	private String price;
	private String addtime;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getNote() {
		return note;
	}

	public String getPrice() {
		return price;
	}

	public String getAddtime() {
		return addtime;
	}
}
