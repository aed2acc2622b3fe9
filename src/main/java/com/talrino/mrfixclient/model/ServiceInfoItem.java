/*
 * A serializable service item holding id, title, sort key, edit time, price limit and parent type.
 * It also carries a shop-specific price that Jackson leaves out.
 */
package com.talrino.mrfixclient.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Title:         服务项
 */
public class ServiceInfoItem implements Serializable{

	private static final long serialVersionUID = 1L;

	//ID
	private int id;
	
	//服务项名称
	private String title;
	
	//服务项排序（降序）
	private int sort;
	
	//服务项最后编辑时间
	private String edit_time;
	
	//服务限价
	private int average_price;
	
	//服务项类型（0：默认找不到，实际无此0级服务项分类）
	private int pid;
	
	//商铺关联的服务项价格
	@JsonIgnore
	private String shopPrice;

	public int getAverage_price() {
		return average_price;
	}

	public String getEdit_time() {
		return edit_time;
	}

	public int getId() {
		return id;
	}

	/**
	 * A pid that was never set defaults to 0. That looks the same as the 0 case the field note
	 * describes.
	 */
	public int getPid() {
		return pid;
	}

	public String getShopPrice() {
		return shopPrice;
	}

	/**
	 * The sort key is an int defaulting to 0. No ordering is applied inside this class.
	 */
	public int getSort() {
		return sort;
	}

	public String getTitle() {
		return title;
	}

	public void setAverage_price(int average_price) {
		this.average_price = average_price;
	}

	public void setEdit_time(String edit_time) {
		this.edit_time = edit_time;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setShopPrice(String shopPrice) {
		this.shopPrice = shopPrice;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
