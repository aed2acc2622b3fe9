/*
 * Models a node in a tree of car-model categories. The sub_list field nests children of the same
 * type, so one category can hold its subcategories to any depth. Every value except the title flag
 * is a string, including sort, so ordering by it as text puts "10" before "9".
 */
package com.talrino.mrfixclient.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车型分类实体
 */
public class CarClassifyModel implements Serializable{
	private String id;
	private String name;
	private String ename;
	private String image1;
	private String parentid;
	private String sort;
	private String edittime;
	/**
	 * The title flag is read with isTitle() and written with setTitle(), not setIsTitle().
	 */
	private boolean isTitle;
	/**
	 * This is null until it is set. The getter returns the list itself, so adding or removing
	 * through it changes this node's children.
	 */
	private List<CarClassifyModel> sub_list;
	public String getEdittime() {
		return edittime;
	}
	public String getEname() {
		return ename;
	}
	public String getId() {
		return id;
	}
	public String getImage1() {
		return image1;
	}
	public String getName() {
		return name;
	}
	public String getParentid() {
		return parentid;
	}
	public String getSort() {
		return sort;
	}
	public List<CarClassifyModel> getSub_list() {
		return sub_list;
	}
	public void setEdittime(String edittime) {
		this.edittime = edittime;
	}
	public void setEname(String ename) {
		this.ename = ename;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImage1(String image1) {
		this.image1 = image1;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public void setSub_list(List<CarClassifyModel> sub_list) {
		this.sub_list = sub_list;
	}
	/**
	 * This method is final, so a subclass cannot override it.
	 */
	public final boolean isTitle() {
		return isTitle;
	}
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}
	
	
}
