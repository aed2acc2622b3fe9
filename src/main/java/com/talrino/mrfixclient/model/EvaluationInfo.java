/*
 * Holds one customer review: the reviewer's plate number and car model, an int assessment, the
 * order name, the review time and text, up to four image paths, the store's reply and a head image
 * path. It is a plain bean with pass-through accessors.
 */
package com.talrino.mrfixclient.model;

import java.util.Date;

public class EvaluationInfo {

	private String plate_no;			//用户的车牌号
	private String models;				//车型
	/**
	 * The assessment is an int with no range enforced here; it defaults to 0 if unset.
	 */
	private int install_assessment;		//安装评价
	private String order_name;			//订单名称
	/**
	 * The review time is a mutable Date held by reference, and the setter stores the caller's
	 * object as it is.
	 */
	private Date evaluation_time;		//评价时间
	private String evaluation;			//评价内容
	/**
	 * There are four fixed image slots rather than a list, so any slot can be null and a fifth
	 * image has nowhere to go.
	 */
	private String evaluation_image1;		//图片1地址
	private String evaluation_image2;		//图片2地址
	private String evaluation_image3;		//图片3地址
	private String evaluation_image4;		//图片4地址
	/**
	 * The reply is null when unset, so a caller must check for null before showing it.
	 */
	private String reply;								//回复
	private String head_img;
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
	public Date getEvaluation_time() {
		return evaluation_time;
	}
	public String getHead_img() {
		return head_img;
	}
	public int getInstall_assessment() {
		return install_assessment;
	}
	public String getModels() {
		return models;
	}
	public String getOrder_name() {
		return order_name;
	}
	public String getPlate_no() {
		return plate_no;
	}
	public String getReply() {
		return reply;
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
	/**
	 * The parameter is named date, but it sets evaluation_time.
	 */
	public void setEvaluation_time(Date date) {
		this.evaluation_time = date;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public void setInstall_assessment(int install_assessment) {
		this.install_assessment = install_assessment;
	}
	public void setModels(String models) {
		this.models = models;
	}
	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}
	public void setPlate_no(String plate_no) {
		this.plate_no = plate_no;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	
}
