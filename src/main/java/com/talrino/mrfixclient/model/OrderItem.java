/*
 * Describes one line of an order. It records which order it belongs to and which product or
 * service it refers to, along with its name, price, quantity and two int flags. Each value is held
 * in a plain field behind a getter and setter.
 */
package com.talrino.mrfixclient.model;

/**
 * 订单子项实体
 */
public class OrderItem {
	
	// 自增ID
	private int id;
	
	// 所属订单ID
	private int order_id;
	
	// 宝贝ID或服务项ID
	private int good_id;
	
	/**
	 * 是否为淘宝商品
	 * 0：不是
	 * 1：是
	 */
	private int taobao_id;
	
	/**
	 * 该订单子项是否包含安装
	 * 0：不包含
	 * 1：包含
	 */
	private int contains_install;
	
	// 订单子项名称
	private String good_name;
	
	// 成交价格，如果淘宝商品则此处为淘宝商品的成交价
	private String price;
	
	// 宝贝数量
	private int count;
	/**
	 * Stored as given with no format check, and null until set.
	 */
	private String link;
	
	/**
	 * Returns the raw int flag. Only 0 and 1 are documented, and setContains_install does not
	 * reject other values.
	 */
	public int getContains_install() {
		return contains_install;
	}
	public int getCount() {
		return count;
	}
	public int getGood_id() {
		return good_id;
	}
	public String getGood_name() {
		return good_name;
	}
	public int getId() {
		return id;
	}
	public String getLink() {
		return link;
	}
	public int getOrder_id() {
		return order_id;
	}
	/**
	 * The price is a String while count is an int. A line total therefore needs the price parsed
	 * before it is multiplied by count.
	 */
	public String getPrice() {
		return price;
	}
	public int getTaobao_id() {
		return taobao_id;
	}
	public void setContains_install(int contains_install) {
		this.contains_install = contains_install;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setGood_id(int good_id) {
		this.good_id = good_id;
	}
	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setTaobao_id(int taobao_id) {
		this.taobao_id = taobao_id;
	}
	
	
}
