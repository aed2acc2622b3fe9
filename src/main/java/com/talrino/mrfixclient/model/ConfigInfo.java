/*
 * Carries the client's run-time settings: the data URL, the page size, the exchange timeout,
 * several update intervals for data modules, a region version and the Android app's version and
 * download path. It is a Serializable bean whose accessors pass values straight through. Numeric
 * settings default to 0 when unset, and none of them is range-checked.
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;

/**
 * 更新信息
 */
public class ConfigInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String urlPath; // 数据收取url地址
	private int pageSize; // PageSize 每页数量
	/**
	 * No unit for the timeout or the interval fields is fixed by this class; whoever reads them
	 * must use the same unit the source used.
	 */
	private int timeout; // timeout 数据交换超时时间
	private int goodsValidLength; // goodsValidLength 特价模块生命周期
	private int goodsDataUpdateTime; // goodsDataUpdateTime 特价产品数据更新时间间隔
	private int shopDataUpdateTime; // shopDataUpdateTime 门店信息数据更新时间间隔
	private int operationDataUpdateTime; // operationDataUpdateTime
											// 促销产品数据更新时间间隔
	private int serviceDataUpdateTime; // serviceDataUpdateTime 服务项目模块数据更新时间间隔
	/**
	 * The field name itself starts with "get", so its getter is getGetRegionVersion and its setter
	 * is setGetRegionVersion.
	 */
	private String getRegionVersion; // getRegionVersion 汽车城市版本号
	/**
	 * The version is kept as a string; comparing two versions as strings orders them by text,
	 * where "10" sorts before "9".
	 */
	private String androidAppVersion; // androidAppVersion ANDROID 客户端版本号
	private String androidAppUrlPath;
	/**
	 * This static accessor only exposes the serialization constant. It is not a bean property of
	 * any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getAndroidAppUrlPath() {
		return androidAppUrlPath;
	}
	public String getAndroidAppVersion() {
		return androidAppVersion;
	}
	public String getGetRegionVersion() {
		return getRegionVersion;
	}
	public int getGoodsDataUpdateTime() {
		return goodsDataUpdateTime;
	}
	public int getGoodsValidLength() {
		return goodsValidLength;
	}
	public int getOperationDataUpdateTime() {
		return operationDataUpdateTime;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getServiceDataUpdateTime() {
		return serviceDataUpdateTime;
	}
	public int getShopDataUpdateTime() {
		return shopDataUpdateTime;
	}
	public int getTimeout() {
		return timeout;
	}
	public String getUrlPath() {
		return urlPath;
	}
	public void setAndroidAppUrlPath(String androidAppUrlPath) {
		this.androidAppUrlPath = androidAppUrlPath;
	}
	public void setAndroidAppVersion(String androidAppVersion) {
		this.androidAppVersion = androidAppVersion;
	}
	public void setGetRegionVersion(String getRegionVersion) {
		this.getRegionVersion = getRegionVersion;
	}
	public void setGoodsDataUpdateTime(int goodsDataUpdateTime) {
		this.goodsDataUpdateTime = goodsDataUpdateTime;
	}
	public void setGoodsValidLength(int goodsValidLength) {
		this.goodsValidLength = goodsValidLength;
	}
	public void setOperationDataUpdateTime(int operationDataUpdateTime) {
		this.operationDataUpdateTime = operationDataUpdateTime;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setServiceDataUpdateTime(int serviceDataUpdateTime) {
		this.serviceDataUpdateTime = serviceDataUpdateTime;
	}
	public void setShopDataUpdateTime(int shopDataUpdateTime) {
		this.shopDataUpdateTime = shopDataUpdateTime;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	
	
}
