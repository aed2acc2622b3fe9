/*
 * Holds one history record with its ids, service name, add time, tbname and tbphone text, and an
 * int status, through plain getters and setters.
 */
package com.talrino.mrfixclient.model;

/**
 * 淘宝优购，历史记录
 * 
 *
 */
public class TaobaoOrder {
	private String add_time;
	/**
	 * The ids, service_id included, are text here, so they compare as strings, not numbers.
	 */
	private String id;
	private String service_id;
	private String service_name;
	/**
	 * The only numeric field; it reads 0 until set, so 0 cannot be told apart from a missing
	 * status.
	 */
	private int status;
	private String taobao_id;
	private String tbname;
	private String tbphone;
	
	public String getAdd_time() {
		return add_time;
	}
	public String getId() {
		return id;
	}
	public String getService_id() {
		return service_id;
	}
	public String getService_name() {
		return service_name;
	}
	public int getStatus() {
		return status;
	}
	public String getTaobao_id() {
		return taobao_id;
	}
	public String getTbname() {
		return tbname;
	}
	public String getTbphone() {
		return tbphone;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setService_id(String service_id) {
		this.service_id = service_id;
	}
	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTaobao_id(String taobao_id) {
		this.taobao_id = taobao_id;
	}
	public void setTbname(String tbname) {
		this.tbname = tbname;
	}
	public void setTbphone(String tbphone) {
		this.tbphone = tbphone;
	}
	
}
