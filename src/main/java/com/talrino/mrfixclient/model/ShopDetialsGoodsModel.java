/*
 * Holds one goods entry listed for a shop, with its prices and sales count as ints and its score
 * and special flag as text. It is not Serializable, unlike the neighbouring models, so it cannot
 * be put in a Bundle with putSerializable.
 */
package com.talrino.mrfixclient.model;

/**
 * 商家商品信息
 * 
 *
 */
public class ShopDetialsGoodsModel {
	private int id;// 商品id
	private String image1;// 图一
	/**
	 * Prices are whole ints; an unset price reads as 0, the same as a real zero price.
	 */
	private int sale_price;// 折后价
	private String score;// 评价
	private int shop_id;// 店id
	/**
	 * The special flag is text, not boolean, so callers must compare strings; it is null when
	 * never set.
	 */
	private String special_sessions;// 是否特价
	private String title;// 商品名称
	private int total_number;// 销售量
	private int total_price;// 总价

	public int getId() {
		return id;
	}

	public String getImage1() {
		return image1;
	}

	public int getSale_price() {
		return sale_price;
	}

	public String getScore() {
		return score;
	}

	public int getShop_id() {
		return shop_id;
	}

	public String getSpecial_sessions() {
		return special_sessions;
	}

	public String getTitle() {
		return title;
	}

	public int getTotal_number() {
		return total_number;
	}

	public int getTotal_price() {
		return total_price;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public void setSale_price(int sale_price) {
		this.sale_price = sale_price;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public void setSpecial_sessions(String special_sessions) {
		this.special_sessions = special_sessions;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}

	public void setTotal_price(int total_price) {
		this.total_price = total_price;
	}

}
