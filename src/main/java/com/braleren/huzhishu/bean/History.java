/*
 * Read-only timeline entry with date, title and description strings; it has no setters, so only
 * deserialization fills it.
 */
package com.braleren.huzhishu.bean;

import java.io.Serializable;

/**
 * 历程中的一条
 */
public class History implements Serializable {
	private static final long serialVersionUID = 1L;
	private String date;
	private String title;
	private String description;

	public String getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
