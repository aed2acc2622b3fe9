/*
 * Holds one saved shop as listed in the personal centre, with plain getters and setters and no
 * checks.
 */
package com.talrino.mrfixclient.model;

/**
 * 个人中心的收藏商铺
 */
public class PersonalCenterCollectionShop {
	
	// 商铺ID
	private String shop_id;
	
	// 商铺名称
	private String shop_name;
	
	// 商铺标识
	private String shop_image1;
	
	// 商铺地址
	private String shop_address;
	
	// 综合评价星级
	private float shop_integra;
	
	// 与当前车主距离
	private String shop_distance;
	
	/**
	 * Kept as a String alongside shop_id, and the class does not relate the two values.
	 */
	private String favorite_id;
	
	
	public String getFavorite_id() {
		return favorite_id;
	}
	public String getShop_address() {
		return shop_address;
	}
	/**
	 * The distance arrives already as a String, so sorting shops by distance needs parsing. No
	 * unit is fixed here.
	 */
	public String getShop_distance() {
		return shop_distance;
	}
	public String getShop_id() {
		return shop_id;
	}
	public String getShop_image1() {
		return shop_image1;
	}
	/**
	 * The rating is a float that defaults to 0.0. An unrated shop therefore cannot be told apart
	 * from one rated zero.
	 */
	public float getShop_integra() {
		return shop_integra;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setFavorite_id(String favorite_id) {
		this.favorite_id = favorite_id;
	}
	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}
	public void setShop_distance(String shop_distance) {
		this.shop_distance = shop_distance;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public void setShop_image1(String shop_image1) {
		this.shop_image1 = shop_image1;
	}
	public void setShop_integra(float shop_integra) {
		this.shop_integra = shop_integra;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}	
}
