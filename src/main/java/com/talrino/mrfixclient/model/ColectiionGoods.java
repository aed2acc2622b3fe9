/*
 * Holds one entry in a list of stored favourites: the store, the product title, prices, sales,
 * rating, location and distance. Every accessor passes its value straight through with no checks.
 * Prices and the sales count are strings here, while the coordinates are doubles.
 */
package com.talrino.mrfixclient.model;

public class ColectiionGoods {
	 private int shop_id;		//门店ID
	 private String name;		//门店名称
	 /**
	  * The score is a float, so it is not interchangeable with the double rating used by
	  * BargainPriceShopModel.
	  */
	 private float integral;	//特意评价分
	 private double longitude;	//门店坐标经度
	 private int favorite_id;	//收藏id(0为未收藏，非0为收藏)
	 private String image1;		//默认首图地址
	 /**
	  * Sale price, total price and sales count are text, so any arithmetic or comparison on them
	  * must parse them first.
	  */
	 private String sale_price;	//最低售价
	 private String total_price;	//原价
	 /**
	  * Nothing in this class assigns a meaning or a range to typeId.
	  */
	 private int typeId;
	 private String sale_num;
	 private String title;
	 /**
	  * The coordinates are doubles that start at 0.0 if never set. A caller cannot tell that
	  * default apart from a real zero coordinate.
	  */
	 private double latitude;//门店坐标纬度
	 /**
	  * Distance is kept as preformatted text; nothing here computes it from the coordinates.
	  */
	 private String distance;//距离
	 public String getDistance() {
		 return distance;
	 }
	 public int getFavorite_id() {
		 return favorite_id;
	 }
	 public String getImage1() {
		 return image1;
	 }
	 public float getIntegral() {
		 return integral;
	 }
	 public double getLatitude() {
		 return latitude;
	 }
	 public double getLongitude() {
		 return longitude;
	 }
	 public String getName() {
		 return name;
	 }
	 public String getSale_num() {
		 return sale_num;
	 }
	 public String getSale_price() {
		 return sale_price;
	 }
	 public int getShop_id() {
		 return shop_id;
	 }
	 public String getTitle() {
		 return title;
	 }
	 public String getTotal_price() {
		 return total_price;
	 }
	 public int getTypeId() {
		 return typeId;
	 }
	 public void setDistance(String distance) {
		 this.distance = distance;
	 }
	 public void setFavorite_id(int favorite_id) {
		 this.favorite_id = favorite_id;
	 }
	 public void setImage1(String image1) {
		 this.image1 = image1;
	 }
	 public void setIntegral(float integral) {
		 this.integral = integral;
	 }
	 public void setLatitude(double latitude) {
		 this.latitude = latitude;
	 }
	 public void setLongitude(double longitude) {
		 this.longitude = longitude;
	 }
	 public void setName(String name) {
		 this.name = name;
	 }
	 public void setSale_num(String sale_num) {
		 this.sale_num = sale_num;
	 }
	 public void setSale_price(String sale_price) {
		 this.sale_price = sale_price;
	 }
	 public void setShop_id(int shop_id) {
		 this.shop_id = shop_id;
	 }
	 public void setTitle(String title) {
		 this.title = title;
	 }
	 public void setTotal_price(String total_price) {
		 this.total_price = total_price;
	 }
	 public void setTypeId(int typeId) {
		 this.typeId = typeId;
	 }
	 
}
