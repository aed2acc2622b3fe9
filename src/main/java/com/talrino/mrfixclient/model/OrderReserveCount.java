/*
 * Counts bookings for three day slots in three int fields. Each defaults to 0 and accepts any
 * value, including negatives.
 */
package com.talrino.mrfixclient.model;

/**
 * 订单预约数量
 */
public class OrderReserveCount {

	//上午
	private int reserve_time1;
	//下午
	private int reserve_time2;
	//晚上
	private int reserve_time3;
	
	public int getReserve_time1() {
		return reserve_time1;
	}
	public int getReserve_time2() {
		return reserve_time2;
	}
	public int getReserve_time3() {
		return reserve_time3;
	}
	public void setReserve_time1(int reserve_time1) {
		this.reserve_time1 = reserve_time1;
	}
	public void setReserve_time2(int reserve_time2) {
		this.reserve_time2 = reserve_time2;
	}
	public void setReserve_time3(int reserve_time3) {
		this.reserve_time3 = reserve_time3;
	}
	
	
}
