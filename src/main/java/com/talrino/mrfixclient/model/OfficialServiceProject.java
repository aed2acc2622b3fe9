/*
 * Carries one service entry's city id, price, service id, name and edit timestamp as a
 * serializable value. Each accessor reads or writes a single field directly, with no validation.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;

/**
 * 厂家官方服务项目
 */
public class OfficialServiceProject implements Serializable{

	/**
	 * Fixed at 1, so instances serialized before a field change still load. Fields missing from
	 * the older stream come back as 0, 0.0 or null.
	 */
	private static final long serialVersionUID = 1L;

	private int city_id;  //城市ID
	private long edit_time;  //修改时间
	private double price;  //价格
	/**
	 * Boxed Integer, so unlike city_id it is null until set, and unboxing that null into an int
	 * throws NullPointerException.
	 */
	private Integer service_id;  //服务项ID
	private String service_name;  //服务项名
	private int tempNum;
	
	public int getCity_id() {
		return city_id;
	}
	public long getEdit_time() {
		return edit_time;
	}
	public double getPrice() {
		return price;
	}
	public Integer getService_id() {
		return service_id;
	}
	public String getService_name() {
		return service_name;
	}
	/**
	 * tempNum starts at 0 and changes only through setTempNum.
	 */
	public int getTempNum() {
		return tempNum;
	}	
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public void setEdit_time(long edit_time) {
		this.edit_time = edit_time;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setService_id(Integer service_id) {
		this.service_id = service_id;
	}
	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
	public void setTempNum(int tempNum) {
		this.tempNum = tempNum;
	}
}
