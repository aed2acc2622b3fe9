/*
 * A serializable service entry pairing catalogue data (title, ids, sort key, price limit, edit
 * time and price) with an isChecked selection flag and an int count in taobao_num.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;

public class ServiceProjectModel implements Serializable{

	/**
	 * Fixed at 1, so streams stay loadable after fields change; added fields then read as
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;

	
	//服务名
	private String title;
	
	//服务限价
	private String average_price;
	
	//服务项id
	private Integer id;
	
	//服务项是否被选
	private boolean isChecked;
	
	// 服务项父ID
	private Integer pid;
	
	// 服务项从属id，如空调为1，轮胎为2
	private Integer service_id;
	
	// 服务项排序，降序排列
	private Integer sort;
	
	// 服务项修改时间
	private String edit_time;
	
	// 价格
	private int price;
	
	//参与预约的商铺的数量
	private int taobao_num;
	
	/**
	 * Under JavaBeans naming, isChecked and setChecked form a boolean property called checked, not
	 * isChecked. The getter is final, so subclasses cannot change how the flag is read.
	 */
	public final boolean isChecked() {
		return isChecked;
	}

	/**
	 * The price limit is a String here, while ServiceInfoItem keeps average_price as an int.
	 * Copying between the two needs conversion.
	 */
	public String getAverage_price() {
		return average_price;
	}

	public String getEdit_time() {
		return edit_time;
	}

	/**
	 * id, pid, service_id and sort are boxed Integers that stay null until set, so unboxing them
	 * into int throws. price and taobao_num are primitives that default to 0.
	 */
	public Integer getId() {
		return id;
	}

	public Integer getPid() {
		return pid;
	}

	public int getPrice() {
		return price;
	}

	public Integer getService_id() {
		return service_id;
	}

	public Integer getSort() {
		return sort;
	}

	public int getTaobao_num() {
		return taobao_num;
	}

	public String getTitle() {
		return title;
	}

	public void setAverage_price(String average_price) {
		this.average_price = average_price;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setEdit_time(String edit_time) {
		this.edit_time = edit_time;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setService_id(Integer service_id) {
		this.service_id = service_id;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setTaobao_num(int taobao_num) {
		this.taobao_num = taobao_num;
	}

	public void setTitle(String title) {
		this.title = title;
	}


}
