/*
 * Holds a user's profile: the token and id, vehicle brand and series, phone numbers, address list,
 * vehicle numbers, remark, and counts of points, favourites and shop orders by stage. It is
 * Serializable, so the whole record, arrays included, can be written and restored as one object.
 * Setters store values as given, with no checks or copies.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;

/**
 * 用户信息
 * 
 *
 */
public class UserInfo implements Serializable {
	/**
	 * 反序列化的版本号（发序列化时，对象的版本号，需要与原对象保持一致）
	 */
	private static final long serialVersionUID = 1L;
	
	private String token;
	private String id; // 用户id
	private String brand;// 汽车品牌id
	private String models;// 汽车车系id
	private String brand_name;// 汽车品牌名称
	private String models_name;// 汽车车系名称
	private String phone;// 手机号
	/**
	 * Both arrays are stored and returned by reference, so changing an array a caller passed in or
	 * got back also changes this object.
	 */
	private String[] phone_list;// 备用手机号字符串列表
	private String brand_img;// 汽车品牌logo
	private String[] address_list;// 收货地址列表
	private String engines_no;// 发动机号
	private String frame_no;// 车架号
	private String plate_no;// 车牌号
	private String remark;// 给自己的留言
	/**
	 * Kept as text rather than boolean, so callers compare its string value.
	 */
	private String isdelete;// 逻辑删除
	/**
	 * The counts are ints that start at 0; an unset count and a real zero look the same.
	 */
	private int pointsCount;// 当前用户积分
	private int favoriteCount;// 当前用户收藏店铺/商品数量
	/**
	 * Order counts per stage are set separately, so nothing here keeps them consistent with any
	 * total.
	 */
	private int shopOrderReserve;// 店铺待预定订单数量
	private int shopOrderConsumption;// 店铺待消费订单数量
	private int shopOrderComplete;// 店铺待完成订单数量
	private int shopOrderEvaluate;// 店铺待评价订单数量
	private int shopOrderRefund;// 店铺待退款订单数量
	
	
	
	/**
	 * Static accessor for the serialization version, always 1; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Returns the stored array itself, null if never set.
	 */
	public String[] getAddress_list() {
		return address_list;
	}
	public String getBrand() {
		return brand;
	}
	public String getBrand_img() {
		return brand_img;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public String getEngines_no() {
		return engines_no;
	}
	public int getFavoriteCount() {
		return favoriteCount;
	}
	public String getFrame_no() {
		return frame_no;
	}
	public String getId() {
		return id;
	}
	public String getIsdelete() {
		return isdelete;
	}
	public String getModels() {
		return models;
	}
	public String getModels_name() {
		return models_name;
	}
	public String getPhone() {
		return phone;
	}
	/**
	 * Same as the address list: the returned array is the stored one, not a copy.
	 */
	public String[] getPhone_list() {
		return phone_list;
	}
	public String getPlate_no() {
		return plate_no;
	}
	public int getPointsCount() {
		return pointsCount;
	}
	public String getRemark() {
		return remark;
	}
	public int getShopOrderComplete() {
		return shopOrderComplete;
	}
	public int getShopOrderConsumption() {
		return shopOrderConsumption;
	}
	public int getShopOrderEvaluate() {
		return shopOrderEvaluate;
	}
	public int getShopOrderRefund() {
		return shopOrderRefund;
	}
	public int getShopOrderReserve() {
		return shopOrderReserve;
	}
	public String getToken() {
		return token;
	}
	/**
	 * Keeps the given array, so later writes by the caller show up here.
	 */
	public void setAddress_list(String[] address_list) {
		this.address_list = address_list;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public void setBrand_img(String brand_img) {
		this.brand_img = brand_img;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public void setEngines_no(String engines_no) {
		this.engines_no = engines_no;
	}
	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
	public void setFrame_no(String frame_no) {
		this.frame_no = frame_no;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsdelete(String isdelete) {
		this.isdelete = isdelete;
	}
	public void setModels(String models) {
		this.models = models;
	}
	public void setModels_name(String models_name) {
		this.models_name = models_name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * Keeps the given array without copying; null clears the list.
	 */
	public void setPhone_list(String[] phone_list) {
		this.phone_list = phone_list;
	}
	public void setPlate_no(String plate_no) {
		this.plate_no = plate_no;
	}
	public void setPointsCount(int pointsCount) {
		this.pointsCount = pointsCount;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setShopOrderComplete(int shopOrderComplete) {
		this.shopOrderComplete = shopOrderComplete;
	}
	public void setShopOrderConsumption(int shopOrderConsumption) {
		this.shopOrderConsumption = shopOrderConsumption;
	}
	public void setShopOrderEvaluate(int shopOrderEvaluate) {
		this.shopOrderEvaluate = shopOrderEvaluate;
	}
	public void setShopOrderRefund(int shopOrderRefund) {
		this.shopOrderRefund = shopOrderRefund;
	}
	public void setShopOrderReserve(int shopOrderReserve) {
		this.shopOrderReserve = shopOrderReserve;
	}
	/**
	 * No format or null check; a null token is stored as is.
	 */
	public void setToken(String token) {
		this.token = token;
	}

}
