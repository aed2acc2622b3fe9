/*
 * A serializable line item nested in a personal-centre order. Every value, including the count and
 * both prices, is kept as a String.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;

/**
 * 个人中心订单子项
 */
public class PersonalCenterOrderItem implements Serializable{

	/**
	 * Fixed at 1 so an item stays readable after its fields change, matching how the enclosing
	 * order is serialized.
	 */
	private static final long serialVersionUID = 1L;
	
	//服务项ID
	private String service_id;
	
	//服务项名称
	private String good_name;
	
	//商品数量（服务项数量均1）
	private String count;
	
	//图片
	private String image;
	
	//价格
	private String price;
	
	//淘宝价格（服务项数量均1）
	private String taobao_price;

	/**
	 * The count comes back as text. Multiplying it by price needs both parsed, and
	 * Integer.parseInt throws NumberFormatException on null or non-numeric text.
	 */
	public String getCount() {
		return count;
	}

	public String getGood_name() {
		return good_name;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public String getService_id() {
		return service_id;
	}

	/**
	 * A separate String from getPrice, and neither value is derived from the other here.
	 */
	public String getTaobao_price() {
		return taobao_price;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public void setTaobao_price(String taobao_price) {
		this.taobao_price = taobao_price;
	}
}
