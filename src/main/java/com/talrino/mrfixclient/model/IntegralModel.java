/*
 * Holds one points record as plain fields with getters and setters, with no checks or conversions,
 * and, unlike most models in this package, it is not Serializable.
 */
package com.talrino.mrfixclient.model;

public class IntegralModel {
	
	private int id; //ID
	/**
	 * The amount is a String, so it must be parsed before amounts are added or compared; an unset
	 * amount reads as null.
	 */
	private String number; //积分额
	private String fromString; //来源
	private String fromName; //外键表名
	/**
	 * The record time is an unparsed String, and no format is enforced here.
	 */
	private String add_time; //记录时间
	public String getAdd_time() {
		return add_time;
	}
	public String getFromName() {
		return fromName;
	}
	public String getFromString() {
		return fromString;
	}
	public int getId() {
		return id;
	}
	public String getNumber() {
		return number;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public void setFromString(String fromString) {
		this.fromString = fromString;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	

}
