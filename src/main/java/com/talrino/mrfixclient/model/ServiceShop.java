/*
 * Holds one shop entry for a service: contact, distance, images, location, price, ids and a nested
 * list of ServiceProjectModel entries, as plain fields with getters and setters. It is
 * Serializable, and only the coordinate getters change anything on the way out: they turn the text
 * "null" into a real null.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;
import java.util.List;

/**
 * 服务的店铺信息
 * 
 *
 */
public class ServiceShop implements Serializable {
	/**
	 * Kept fixed so serialized copies are matched by this value rather than a computed one;
	 * changing it makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private String contact;
	private int distance;
	private String image1;
	private float integral;
	private int is_recommend;
	/**
	 * Coordinates are kept as raw text; the setters store whatever arrives, including the word
	 * "null".
	 */
	private String latitude;
	private String longitude;
	private String name;
	private int price;
	private List<ServiceProjectModel> service;
	private int service_id;
	private int shop_id;
	private String sum;
	private String title;
	
	public String getContact() {
		return contact;
	}

	public int getDistance() {
		return distance;
	}

	public String getImage1() {
		return image1;
	}

	public float getIntegral() {
		return integral;
	}

	public int getIs_recommend() {
		return is_recommend;
	}

	public String getLatitude() {
		// The comparison ignores case, so "null", "NULL" or "Null" all read back as null and
		// callers need only one null check; any other text, even empty, is returned as stored.
		if (latitude != null && latitude.equalsIgnoreCase("null")) {
			return null;
		}
		return latitude;
	}

	public String getLongitude() {
		if (longitude != null && longitude.equalsIgnoreCase("null")) {
			return null;
		}
		return longitude;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public List<ServiceProjectModel> getService() {
		return service;
	}

	public int getService_id() {
		return service_id;
	}

	public int getShop_id() {
		return shop_id;
	}

	public String getSum() {
		return sum;
	}

	public String getTitle() {
		return title;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public void setIntegral(float integral) {
		this.integral = integral;
	}

	public void setIs_recommend(int is_recommend) {
		this.is_recommend = is_recommend;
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

	public void setPrice(int price) {
		this.price = price;
	}

	public void setService(List<ServiceProjectModel> service) {
		this.service = service;
	}

	public void setService_id(int service_id) {
		this.service_id = service_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
