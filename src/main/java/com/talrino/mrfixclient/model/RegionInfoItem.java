/*
 * A mutable region record; id, name and pid are read and written only through plain getters and
 * setters, with no checks.
 */
package com.talrino.mrfixclient.model;

/**
 * 地区信息：城市（pid 0）或其下的区县
 */
public class RegionInfoItem {
	private int id;
	private String name;
	private int pid;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPid() {
		return pid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
}
