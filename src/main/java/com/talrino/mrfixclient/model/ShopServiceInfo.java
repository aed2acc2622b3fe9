/*
 * Holds one service offered by a shop: its id, name, int price and last edit time, Serializable so
 * it can be stored or passed in serialized form.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;

/**
 * 店铺某个服务信息
 * 
 *
 */
public class ShopServiceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as unparsed text; no date format is enforced here.
	 */
	private String edit_time;// 编辑时间
	private int price;// 价格
	private int service_id;// 服务的id
	private String service_name;// 服务名称

	public String getEdit_time() {
		return edit_time;
	}

	public int getPrice() {
		return price;
	}

	public int getService_id() {
		return service_id;
	}

	public String getService_name() {
		return service_name;
	}

	public void setEdit_time(String edit_time) {
		this.edit_time = edit_time;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setService_id(int service_id) {
		this.service_id = service_id;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

}
