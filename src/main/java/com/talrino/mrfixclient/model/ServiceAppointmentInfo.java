/*
 * Bundles what a service booking page receives for one shop: the shop's detail model, its service
 * data, an order count and related orders.
 */
package com.talrino.mrfixclient.model;

/**
 * Title:         服务预约（进入服务页面）
 */
public class ServiceAppointmentInfo {
	
	//当前商铺服务项信息
	private String shop_service;
	
	//当前商铺信息
	private ShopDetialsModel shop;
	
	//订单数量
	private int order_count;
	
	//该同学存在该项目的订单信息
	private String order_list;
	
	public int getOrder_count() {
		return order_count;
	}

	/**
	 * The orders come back as one String rather than a list, so the caller must decode them.
	 * order_count is a separate int and is not checked against it.
	 */
	public String getOrder_list() {
		return order_list;
	}

	/**
	 * null until setShop is called.
	 */
	public ShopDetialsModel getShop() {
		return shop;
	}

	public String getShop_service() {
		return shop_service;
	}

	public void setOrder_count(int order_count) {
		this.order_count = order_count;
	}

	public void setOrder_list(String order_list) {
		this.order_list = order_list;
	}

	public void setShop(ShopDetialsModel shop) {
		this.shop = shop;
	}

	public void setShop_service(String shop_service) {
		this.shop_service = shop_service;
	}

	
}
