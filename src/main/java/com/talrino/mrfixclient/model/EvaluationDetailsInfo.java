/*
 * Groups a store's overall evaluation score, five numbered integer fields and the list of
 * individual reviews into one bean. Each accessor passes its value straight through. Nothing here
 * derives shop_integral from the five numbered fields or from the list.
 */
package com.talrino.mrfixclient.model;

import java.util.List;

public class EvaluationDetailsInfo {
	/**
	 * The overall score is a float, while the five numbered fields are ints.
	 */
	private float shop_integral;
	private int shop_integral_1;
	private int shop_integral_2;
	private int shop_integral_3;
	private int shop_integral_4;
	private int shop_integral_5;
	/**
	 * The list is null until it is set. The getter returns the same list, so changes made through
	 * it change this object.
	 */
	private List<EvaluationInfo> list;
	public List<EvaluationInfo> getList() {
		return list;
	}
	public float getShop_integral() {
		return shop_integral;
	}
	public int getShop_integral_1() {
		return shop_integral_1;
	}
	public int getShop_integral_2() {
		return shop_integral_2;
	}
	public int getShop_integral_3() {
		return shop_integral_3;
	}
	public int getShop_integral_4() {
		return shop_integral_4;
	}
	public int getShop_integral_5() {
		return shop_integral_5;
	}
	public void setList(List<EvaluationInfo> list) {
		this.list = list;
	}
	public void setShop_integral(float shop_integral) {
		this.shop_integral = shop_integral;
	}
	public void setShop_integral_1(int shop_integral_1) {
		this.shop_integral_1 = shop_integral_1;
	}
	public void setShop_integral_2(int shop_integral_2) {
		this.shop_integral_2 = shop_integral_2;
	}
	public void setShop_integral_3(int shop_integral_3) {
		this.shop_integral_3 = shop_integral_3;
	}
	public void setShop_integral_4(int shop_integral_4) {
		this.shop_integral_4 = shop_integral_4;
	}
	public void setShop_integral_5(int shop_integral_5) {
		this.shop_integral_5 = shop_integral_5;
	}
	
	
}
