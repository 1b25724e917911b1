/*
 * Holds one task as exchanged with the server and passed between screens; being Serializable lets
 * it travel as an intent extra, as the hall list does when it opens the details screen. Location
 * comes in two sets: the plain fields have setters, while the fields ending in 2 are read-only.
 * The state field only has meaning in the list of tasks the user takes part in, where it selects a
 * status label.
 */
package com.braleren.huzhishu.bean;

import java.io.Serializable;

/**
 * 事务，字段名即服务器的JSON键
 */
public class Task implements Serializable {
	/**
	 * A fixed version id keeps Java serialization from depending on a computed class hash, which
	 * changes whenever members are added.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	private String aword;
	private String content;
	private String category;
	private String theway;
	private String finishtime;
	private String serviceprovider;
	private String price;
	private String type;
	private String addtime;
	private String nickname;
	private String baozhengjin;
	/**
	 * bids is a plain string like the other fields, not a list of Bid objects.
	 */
	private String bids;
	private String comments_type;
	/**
	 * Coordinates are stored as strings; callers must convert them to numbers before use.
	 */
	private String lng;
	private String lat;
	private String city;
	private String address;
	private String addname;
	/**
	 * The second location set has getters only, so once deserialized it cannot be changed through
	 * this class.
	 */
	private String lng2;
	private String lat2;
	private String city2;
	private String address2;
	private String addname2;
	/**
	 * MyOrderForAttendingAdapter parses this as an integer and uses it as an index into its status
	 * labels.
	 */
	private String state;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public String getAword() {
		return aword;
	}
	public void setAword(String aword) {
		this.aword = aword;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getTheway() {
		return theway;
	}
	public void setTheway(String theway) {
		this.theway = theway;
	}
	public String getFinishtime() {
		return finishtime;
	}
	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}
	public String getServiceprovider() {
		return serviceprovider;
	}
	public void setServiceprovider(String serviceprovider) {
		this.serviceprovider = serviceprovider;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getNickname() {
		return nickname;
	}
	public String getBaozhengjin() {
		return baozhengjin;
	}
	public String getBids() {
		return bids;
	}
	public String getComments_type() {
		return comments_type;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddname() {
		return addname;
	}
	public void setAddname(String addname) {
		this.addname = addname;
	}
	public String getLng2() {
		return lng2;
	}
	public String getLat2() {
		return lat2;
	}
	public String getCity2() {
		return city2;
	}
	public String getAddress2() {
		return address2;
	}
	public String getAddname2() {
		return addname2;
	}
	/** 我在参与的事务中的状态：0已投标 1未中标 2进行中 3待确认 4已完成 */
	public String getState() {
		return state;
	}
}
