/*
 * Read-only banner record; with no setters or constructor, its private fields can only be filled
 * by reflection-based deserialization.
 */
package com.braleren.huzhishu.bean;

import java.io.Serializable;

/**
 * 首页广告：code为图片地址，url为广告地址
 */
public class Banner implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String url;
	private String name;

	public String getCode() {
		return code;
	}
	public String getUrl() {
		return url;
	}
	public String getName() {
		return name;
	}
}
