/*
 * Holds the full detail of one discounted product together with the store that sells it, as a
 * mutable bean with no logic of its own. Each field has a getter and a setter that copy the value
 * straight through, with no checks, defaults or conversion, so whatever fills the model decides
 * every value. Fields left unset stay at Java defaults: 0 for ints and null for strings and dates.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;
import java.util.Date;

public class BargainPriceDetialModel implements Serializable{
	/**
	 * 特价产品详情实体
	 */
	private static final long serialVersionUID = 1L;
	private int goods_id;				//产品ID
	private String goods_image1;		//特价列表及详情图片1
	private String goods_image2;
	private String goods_image3;
	private String goods_image4;		//特价列表及详情图片4
	private String goods_info;			//特价图文详情
	private int goods_sale_num;			//销售数量
	/**
	 * Sale price and total price are plain ints with no unit, and nothing here keeps one below the
	 * other.
	 */
	private int goods_sale_price;		//销售价格
	/**
	 * The score is kept as text, so any numeric use needs parsing by the caller.
	 */
	private String goods_score;			//特价详情页评分
	/**
	 * The start and end times are mutable Date objects held by reference, so the getters and
	 * setters share them with the caller rather than copying them.
	 */
	private Date goods_starttime;		//促销开始时间
	private int goods_total_number;		//总数量
	private int goods_total_price;		//价格
	/**
	 * This is an int rather than a boolean; the model accepts any value and gives none of them a
	 * meaning.
	 */
	private int is_favorite;			//是否收藏
	private int shop_id;				//门店ID
	private String shop_contact;		//门店联系电话
	private String shop_address;		//门店地址
	private String shop_name;			//门店名称
	/**
	 * Nothing here ties the remaining count to goods_total_number or goods_sale_num; each is
	 * stored as it is given.
	 */
	private int goods_number;			//剩余数量
	private Date goods_endtime;			//促销结束时间
	private String goods_special_sessions;		//特意场数
	/**
	 * This field name starts with a capital letter, unlike the others; its accessors are
	 * getOrder_list and setOrder_list.
	 */
	private String Order_list;					//当前参与订单用户头像
	private int goods_status;					//产品状态
	private int shop_distance;					//距离分店距离
	private int goods_order_count;				//参与订单数量
	/**
	 * The shop's opening and closing times are strings, not Dates, so comparing them with
	 * goods_starttime or goods_endtime needs parsing first.
	 */
	private String shop_close_time;				//结束时间
	private String shop_open_time;				//开始时间
	private String goods_title;					//产品名称
	/**
	 * Returns the stored Date itself, so a caller that changes it also changes this model.
	 */
	public Date getGoods_endtime() {
		return goods_endtime;
	}
	public int getGoods_id() {
		return goods_id;
	}
	public String getGoods_image1() {
		return goods_image1;
	}
	public String getGoods_image2() {
		return goods_image2;
	}
	public String getGoods_image3() {
		return goods_image3;
	}
	public String getGoods_image4() {
		return goods_image4;
	}
	public String getGoods_info() {
		return goods_info;
	}
	public int getGoods_number() {
		return goods_number;
	}
	public int getGoods_order_count() {
		return goods_order_count;
	}
	public int getGoods_sale_num() {
		return goods_sale_num;
	}
	public int getGoods_sale_price() {
		return goods_sale_price;
	}
	public String getGoods_score() {
		return goods_score;
	}
	public String getGoods_special_sessions() {
		return goods_special_sessions;
	}
	public Date getGoods_starttime() {
		return goods_starttime;
	}
	public int getGoods_status() {
		return goods_status;
	}
	public String getGoods_title() {
		return goods_title;
	}
	public int getGoods_total_number() {
		return goods_total_number;
	}
	public int getGoods_total_price() {
		return goods_total_price;
	}
	public int getIs_favorite() {
		return is_favorite;
	}
	public String getOrder_list() {
		return Order_list;
	}
	public String getShop_address() {
		return shop_address;
	}
	public String getShop_close_time() {
		return shop_close_time;
	}
	public String getShop_contact() {
		return shop_contact;
	}
	public int getShop_distance() {
		return shop_distance;
	}
	public int getShop_id() {
		return shop_id;
	}
	public String getShop_name() {
		return shop_name;
	}
	public String getShop_open_time() {
		return shop_open_time;
	}
	/**
	 * Keeps the caller's Date reference, so later changes the caller makes to that Date show
	 * through here.
	 */
	public void setGoods_endtime(Date goods_endtime) {
		this.goods_endtime = goods_endtime;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public void setGoods_image1(String goods_image1) {
		this.goods_image1 = goods_image1;
	}
	public void setGoods_image2(String goods_image2) {
		this.goods_image2 = goods_image2;
	}
	public void setGoods_image3(String goods_image3) {
		this.goods_image3 = goods_image3;
	}
	public void setGoods_image4(String goods_image4) {
		this.goods_image4 = goods_image4;
	}
	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}
	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}
	public void setGoods_order_count(int goods_order_count) {
		this.goods_order_count = goods_order_count;
	}
	public void setGoods_sale_num(int goods_sale_num) {
		this.goods_sale_num = goods_sale_num;
	}
	public void setGoods_sale_price(int goods_sale_price) {
		this.goods_sale_price = goods_sale_price;
	}
	public void setGoods_score(String goods_score) {
		this.goods_score = goods_score;
	}
	public void setGoods_special_sessions(String goods_special_sessions) {
		this.goods_special_sessions = goods_special_sessions;
	}
	public void setGoods_starttime(Date goods_starttime) {
		this.goods_starttime = goods_starttime;
	}
	public void setGoods_status(int goods_status) {
		this.goods_status = goods_status;
	}
	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}
	public void setGoods_total_number(int goods_total_number) {
		this.goods_total_number = goods_total_number;
	}
	public void setGoods_total_price(int goods_total_price) {
		this.goods_total_price = goods_total_price;
	}
	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}
	public void setOrder_list(String order_list) {
		// No "this." is needed because the parameter name differs from the field in the case of
		// its first letter, so it does not shadow the field.
		Order_list = order_list;
	}
	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}
	public void setShop_close_time(String shop_close_time) {
		this.shop_close_time = shop_close_time;
	}
	public void setShop_contact(String shop_contact) {
		this.shop_contact = shop_contact;
	}
	public void setShop_distance(int shop_distance) {
		this.shop_distance = shop_distance;
	}
	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public void setShop_open_time(String shop_open_time) {
		this.shop_open_time = shop_open_time;
	}
	
}
