/*
 * Gathers into one serializable object the data behind a single order's detail view: the order
 * itself, the shop that handled it, the buyer's evaluation with up to four photos, and the shop's
 * reply. The groups are separated only by block comments, and the object draws no link between
 * them. For example, latitude and shop_latitude are independent fields that must each be filled.
 * Every accessor reads or writes exactly one field, with no checks and no derived values.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;

/**
 * 订单详细信息
 */
public class OrderDetailInfo implements Serializable {

	/**
	 * Kept constant so serialized instances stay readable across field changes. Fields absent from
	 * an older stream come back as 0, 0.0 or null.
	 */
	private static final long serialVersionUID = 1L;
	
	/*
	 * orderInfo
	 */
	// 商品图片
	private String image1;

	// 下单时间
	private String reserve_date;

	// 预约时间段
	private int reserve_time;

	// 订单编号
	private String sn;

	// 商品名称
	private String order_name;

	// 实付差价
	private float total_price;

	// 商品原价
	private float sale_price;

	// 基础价格
	private float price;

	// 支付时间
	private String pay_time;

	// 联系方式
	private String shop_contact;

	// 商铺名称
	private String shop_name;

	// 商铺地址
	private String shop_address;

	// 商铺综合星级（安装质量）
	private int shop_assessment;

	// 商铺纬度
	private double shop_latitude;
	
	// 商铺经度
	private double shop_longitude;
	
	// 订单ID
	private int id;
	
	// 商品类型
	private int type;
	
	
	
	/*
	 * shopInfo
	 */
	//商铺发布位置维度
	private double latitude;
	//商铺发布位置经度
	private double longitude;
	//商铺ID
	private int shop_id;
	//商铺安装技术星级
	private String install_assessment;
	//安装了的车型
	private String models;


	/*
	 * Evaluation
	 */
	//评价信息
	private String evaluation;
	//评价产品照片1
	private String evaluation_image1;
	//评价产品照片2
	private String evaluation_image2;
	//评价产品照片3
	private String evaluation_image3;
	//评价产品照片4
	private String evaluation_image4;
	//评价信息发布时间
	private String evaluation_time;

	/*
	 * Reply
	 */
	
	//专修回复信息
	private String reply;
	//上门安装时间
	private String install_time;
	
	
	
	public String getEvaluation() {
		return evaluation;
	}
	/**
	 * The four photos are separate fields rather than a list. Counting photos means testing each
	 * of the four getters for null.
	 */
	public String getEvaluation_image1() {
		return evaluation_image1;
	}
	public String getEvaluation_image2() {
		return evaluation_image2;
	}
	public String getEvaluation_image3() {
		return evaluation_image3;
	}
	public String getEvaluation_image4() {
		return evaluation_image4;
	}
	public String getEvaluation_time() {
		return evaluation_time;
	}
	/**
	 * The order id is a primitive int, so it can never be null; 0 means it was never set.
	 */
	public int getId() {
		return id;
	}
	public String getImage1() {
		return image1;
	}
	/**
	 * The install rating comes back as a String, while getShop_assessment returns an int, so the
	 * two cannot be compared without parsing.
	 */
	public String getInstall_assessment() {
		return install_assessment;
	}
	public String getInstall_time() {
		return install_time;
	}
	/**
	 * This is the published position, independent of getShop_latitude. Both default to 0.0, which
	 * is itself a valid coordinate, so an unset value cannot be told apart from a real one.
	 */
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	/**
	 * All installed models are held in one String, and any splitting into separate models is left
	 * to the caller.
	 */
	public String getModels() {
		return models;
	}
	public String getOrder_name() {
		return order_name;
	}
	public String getPay_time() {
		return pay_time;
	}
	/**
	 * The base price, sale price and total price are three independent floats. None is computed
	 * from the others here, so each must be set explicitly.
	 */
	public float getPrice() {
		return price;
	}
	public String getReply() {
		return reply;
	}
	public String getReserve_date() {
		return reserve_date;
	}
	/**
	 * The time slot is an int code returned exactly as stored, with no range check. It defaults to
	 * 0.
	 */
	public int getReserve_time() {
		return reserve_time;
	}
	public float getSale_price() {
		return sale_price;
	}
	public String getShop_address() {
		return shop_address;
	}
	/**
	 * The star level is a plain int, and no range is enforced.
	 */
	public int getShop_assessment() {
		return shop_assessment;
	}
	public String getShop_contact() {
		return shop_contact;
	}
	public int getShop_id() {
		return shop_id;
	}
	public double getShop_latitude() {
		return shop_latitude;
	}
	public double getShop_longitude() {
		return shop_longitude;
	}
	public String getShop_name() {
		return shop_name;
	}
	public String getSn() {
		return sn;
	}
	public float getTotal_price() {
		return total_price;
	}
	/**
	 * The product type is an int code returned as stored, and any value is accepted by setType.
	 */
	public int getType() {
		return type;
	}
	/**
	 * Each setter below stores its argument as given, null included for reference fields, and
	 * touches no other field.
	 */
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	public void setEvaluation_image1(String evaluation_image1) {
		this.evaluation_image1 = evaluation_image1;
	}
	public void setEvaluation_image2(String evaluation_image2) {
		this.evaluation_image2 = evaluation_image2;
	}
	public void setEvaluation_image3(String evaluation_image3) {
		this.evaluation_image3 = evaluation_image3;
	}
	public void setEvaluation_image4(String evaluation_image4) {
		this.evaluation_image4 = evaluation_image4;
	}
	public void setEvaluation_time(String evaluation_time) {
		this.evaluation_time = evaluation_time;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImage1(String image1) {
		this.image1 = image1;
	}
	public void setInstall_assessment(String install_assessment) {
		this.install_assessment = install_assessment;
	}
	public void setInstall_time(String install_time) {
		this.install_time = install_time;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setModels(String models) {
		this.models = models;
	}
	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}
	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}
	/**
	 * This stores a float, so it holds about seven significant digits. Whole-yuan amounts with
	 * cents stay exact only while the values remain small.
	 */
	public void setPrice(float price) {
		this.price = price;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public void setReserve_date(String reserve_date) {
		this.reserve_date = reserve_date;
	}
	public void setReserve_time(int reserve_time) {
		this.reserve_time = reserve_time;
	}
	public void setSale_price(float sale_price) {
		this.sale_price = sale_price;
	}
	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}
	public void setShop_assessment(int shop_assessment) {
		this.shop_assessment = shop_assessment;
	}
	public void setShop_contact(String shop_contact) {
		this.shop_contact = shop_contact;
	}
	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}
	public void setShop_latitude(double shop_latitude) {
		this.shop_latitude = shop_latitude;
	}
	public void setShop_longitude(double shop_longitude) {
		this.shop_longitude = shop_longitude;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public void setTotal_price(float total_price) {
		this.total_price = total_price;
	}
	public void setType(int type) {
		this.type = type;
	}
}
