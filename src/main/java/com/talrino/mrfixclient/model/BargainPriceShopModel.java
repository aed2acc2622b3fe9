/*
 * Holds one entry of a discounted-product listing: the product, its store, its prices, its sales
 * count, its rating and the store's location. Every accessor passes its value straight through.
 * Unlike the detail model, this class is not Serializable.
 */
package com.talrino.mrfixclient.model;

public class BargainPriceShopModel {
	private String name;//店名
	private int shop_id;//店id
	/**
	 * Lowest sale price and original price are ints with no stated unit, and no relation between
	 * them is kept here.
	 */
	private int sale_price;//最低售价
	private int total_price;//原价
	private int sale_num;//销量
	private String image1;//图片
	/**
	 * The rating is a double here; other models in this package store a rating as a float or as a
	 * string.
	 */
	private double integral;//评分
	private int id;//产品id
	private int favorite_id;//收藏
	/**
	 * Coordinates and distance are held as strings, so distance sorting or map use must parse them
	 * first.
	 */
	private String longitude;//经度
	private String latitude;//纬度
	private String title;//产品名称
	private String distance;//距离
	
	
	public String getDistance() {
		return distance;
	}
	public int getFavorite_id() {
		return favorite_id;
	}
	public int getId() {
		return id;
	}
	public String getImage1() {
		return image1;
	}
	public double getIntegral() {
		return integral;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getName() {
		return name;
	}
	public int getSale_num() {
		return sale_num;
	}
	public int getSale_price() {
		return sale_price;
	}
	public int getShop_id() {
		return shop_id;
	}
	public String getTitle() {
		return title;
	}
	public int getTotal_price() {
		return total_price;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setFavorite_id(int favorite_id) {
		this.favorite_id = favorite_id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImage1(String image1) {
		this.image1 = image1;
	}
	public void setIntegral(double integral) {
		this.integral = integral;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSale_num(int sale_num) {
		this.sale_num = sale_num;
	}
	public void setSale_price(int sale_price) {
		this.sale_price = sale_price;
	}
	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTotal_price(int total_price) {
		this.total_price = total_price;
	}
	
}
