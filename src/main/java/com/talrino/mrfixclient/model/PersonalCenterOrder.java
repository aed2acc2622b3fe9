/*
 * Carries one order as listed in the user's personal centre. It combines status and type codes,
 * buyer and shop details, shop coordinates, vehicle data, evaluation and reply data, a QR code
 * value, and a nested list of line items. It is Serializable so it can be passed around as a
 * single value. The nested PersonalCenterOrderItem is Serializable too, and serializing also needs
 * the List instance itself to be serializable. Every accessor reads or writes exactly one field,
 * with no validation and no derived values.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;
import java.util.List;

/**
 * 个人中心订单
 */
public class PersonalCenterOrder implements Serializable {

	/**
	 * Fixed at 1, so a stream written before fields were added still loads. The new fields then
	 * come back at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 *  等待等待客服审核
		2 接受 正在等待客服审核
		3 拒绝 流程结束，提示不接收
		4 已接单 等待客服确认
		5 已转接单 等待客服确认
		6 确认 流程向下走，提示该单已被接受
		7 维修中 （提醒用户到店）流程向下走，生成二维码
		8 已完成 流程向下走，订单完成
		9 作废 流程结束
		10 客户不去 等待客服确认
		11 退单/退款 等待客服确认
		12 已退单等待客服确认
		13 已退款/评价 等待客服确认
		14 已退单已评价 等待客服确认
		15 已退款已评价 等待客服确认
	 */
	// 订单状态
	private int status;
	
	/**
	1 普通
	2 秒杀 
	7 专修
	 */
	// 订单类型
	private int type;
	
	// ID
	private String id;

	// 商品/服务项 名称
	private String order_name;
	
	// 商品图片
	private String image1;
	
	// 周长期（判断 图片是否显示）
	private String waiting_long;
	
	// 拒绝原因
	private String reject;
	
	// 预约时间
	private String reserve_date;
	
	// 商铺地址
	private String shop_address;
	
	// 下单时间（判断是否有时间显示，作用时同周长期一个作用）
	private String add_time;
	
	// 商品价格
	private String price;
	
	// 商铺位置纬度
	private Double latitude;
	
	// 商铺位置经度
	private Double longitude;
	
	// 商品图片
	private String image;
	
	// 商品价格
	private float sale_price;
	
	// 用户标识
	private String client_id;
	
	// 轮胎型号
	private String models;
	
	// 商铺名称
	private String shop_name;
	
	// 联系电话
	private String tel;
	
	//预约时间段
	private int reserve_time;
	
	//实付差价
	private String price_allowed;
	
	
	//商铺ID
	private String shop_id;
	
	//用户联系方式
	private String client_contact;
	
	//用户地址
	private String client_address;
	
	//流水号
	private String sn;
	
	//支付时间
	private String pay_time;
	
	
	//对应的服务单
	private String aid_id;

	//服务项id
	private String good_id;
	
	//私售车型id
	private String vehicle_id;
	//车牌
	private String plate_no;
	//车品牌
	private String brand;
	//车架号
	private String frame_no;
	//发动机号
	private String engines_no;
	//评价信息
	private String evaluation;
	//评价图片1
	private String evaluation_image1;
	//评价图片2
	private String evaluation_image2;
	//评价图片3
	private String evaluation_image3;
	//评价图片4
	private String evaluation_image4;
	//评价时间
	private String evaluation_time;
	//安装服务质量星级
	private String install_assessment;
	//回复信息
	private String reply;
	//上门安装时间
	private String install_time;
	//退款时间
	private String refund_time;
	//商铺纬度
	private double shop_latitude;
	//商铺经度
	private double shop_longitude;
	//二维码
	private String qrcode;
	// 有效期
	private String validity_date;
	
	// 服务项
	private List<PersonalCenterOrderItem> items;
	
	/**
	 * Returned as the raw String, and null until set. Per its field note, its presence decides
	 * whether a time is displayed, the same role that waiting_long plays.
	 */
	public String getAdd_time() {
		return add_time;
	}
	public String getAid_id() {
		return aid_id;
	}
	public String getBrand() {
		return brand;
	}
	public String getClient_address() {
		return client_address;
	}
	public String getClient_contact() {
		return client_contact;
	}
	public String getClient_id() {
		return client_id;
	}
	public String getEngines_no() {
		return engines_no;
	}
	public String getEvaluation() {
		return evaluation;
	}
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
	public String getFrame_no() {
		return frame_no;
	}
	public String getGood_id() {
		return good_id;
	}
	/**
	 * The id is a String here, while OrderDetailInfo keeps its id as an int. Passing a value
	 * between the two needs conversion.
	 */
	public String getId() {
		return id;
	}
	public String getImage() {
		return image;
	}
	public String getImage1() {
		return image1;
	}
	public String getInstall_assessment() {
		return install_assessment;
	}
	public String getInstall_time() {
		return install_time;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding or removing through it changes this
	 * order. It is null when setItems was never called, so check it before iterating.
	 */
	public List<PersonalCenterOrderItem> getItems() {
		return items;
	}
	/**
	 * A boxed Double that stays null until set, so assigning it to a double throws
	 * NullPointerException. getShop_latitude, by contrast, returns a primitive that defaults to
	 * 0.0.
	 */
	public Double getLatitude() {
		return latitude;
	}
	/**
	 * The same null rule as getLatitude applies. Check both values before building a coordinate
	 * from them.
	 */
	public Double getLongitude() {
		return longitude;
	}
	public String getModels() {
		return models;
	}
	public String getOrder_name() {
		return order_name;
	}
	public String getPay_time() {
		return pay_time;
	}
	public String getPlate_no() {
		return plate_no;
	}
	/**
	 * price and price_allowed are Strings while sale_price is a float, and none of them is derived
	 * from another here. Comparing them needs parsing first.
	 */
	public String getPrice() {
		return price;
	}
	public String getPrice_allowed() {
		return price_allowed;
	}
	/**
	 * The QR code content as a String, null until set. Nothing in this class produces it.
	 */
	public String getQrcode() {
		return qrcode;
	}
	public String getRefund_time() {
		return refund_time;
	}
	/**
	 * null unless setReject was called.
	 */
	public String getReject() {
		return reject;
	}
	public String getReply() {
		return reply;
	}
	public String getReserve_date() {
		return reserve_date;
	}
	/**
	 * The slot code is an int, 0 until set, and no range is enforced.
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
	public String getShop_id() {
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
	/**
	 * Returns the status code as stored. The field note lists codes 2 to 15, but setStatus accepts
	 * any int, including codes outside that list.
	 */
	public int getStatus() {
		return status;
	}
	public String getTel() {
		return tel;
	}
	/**
	 * Returns the type code as stored. The documented codes are 1, 2 and 7, and nothing here
	 * rejects other values.
	 */
	public int getType() {
		return type;
	}
	/**
	 * An unparsed String, so no expiry check is done on it here.
	 */
	public String getValidity_date() {
		return validity_date;
	}
	public String getVehicle_id() {
		return vehicle_id;
	}
	/**
	 * A raw String that is not parsed as a number here. Per its field note, only its presence
	 * matters for showing the picture.
	 */
	public String getWaiting_long() {
		return waiting_long;
	}
	/**
	 * Each setter below stores its argument exactly as given, null included for reference fields,
	 * and has no effect on any other field.
	 */
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public void setAid_id(String aid_id) {
		this.aid_id = aid_id;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public void setClient_address(String client_address) {
		this.client_address = client_address;
	}
	public void setClient_contact(String client_contact) {
		this.client_contact = client_contact;
	}
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	public void setEngines_no(String engines_no) {
		this.engines_no = engines_no;
	}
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
	public void setFrame_no(String frame_no) {
		this.frame_no = frame_no;
	}
	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImage(String image) {
		this.image = image;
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
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show
	 * through getItems.
	 */
	public void setItems(List<PersonalCenterOrderItem> items) {
		this.items = items;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(Double longitude) {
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
	public void setPlate_no(String plate_no) {
		this.plate_no = plate_no;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPrice_allowed(String price_allowed) {
		this.price_allowed = price_allowed;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	public void setRefund_time(String refund_time) {
		this.refund_time = refund_time;
	}
	public void setReject(String reject) {
		this.reject = reject;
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
	public void setShop_id(String shop_id) {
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
	/**
	 * Stores the code without checking it against the documented list or any transition from the
	 * current status.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setValidity_date(String validity_date) {
		this.validity_date = validity_date;
	}
	public void setVehicle_id(String vehicle_id) {
		this.vehicle_id = vehicle_id;
	}
	public void setWaiting_long(String waiting_long) {
		this.waiting_long = waiting_long;
	}

}
