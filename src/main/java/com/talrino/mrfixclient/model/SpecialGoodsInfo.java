/*
 * Holds one special-price goods line with name, unit price and quantity, all kept as text, so any
 * total needs the caller to parse price and quantity first.
 */
package com.talrino.mrfixclient.model;

/**
 * 特价商品信息
 * 
 *
 */
public class SpecialGoodsInfo {
	private String goods_name;// 商品名称
	private String goods_price;// 单件原价
	private String number;// 数量

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public String getNumber() {
		return number;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
