/*
 * Holds one sales promotion read from JSON as trimmed strings, or built empty and filled with
 * setters. Every JSON field, including id and tenantid, is kept as a String with "" for a missing
 * key; no images are created here, and the picture values stay plain paths.
 */
package com.weldelio.web.model;

import java.util.List;

import org.json.JSONObject;

/**
 * 促销活动实体
 */
public class SalesPromotionList {
	/**
	 * Never filled by the JSON constructor; it stays null until setShowpicfiles is called, while
	 * the raw showpicfile value is kept as one string.
	 */
	private List<String> showpicfiles;//详情大图List
	private String showpicfile;//详情大图
	private String endtime;//活动结束时间
	private String id;
	private String begintime;//活动开始时间
	private String subject;//活动标题
	private String showpic;//列表缩略小图
	private String tenantid;//商户ID
	private String intro;//简介
	/**
	 * Starts at 2, while ProductInfo starts its favoritestype at 1, which separates promotion
	 * favorites from product favorites.
	 */
	private int favoritestype=2;//促销活动
	/**
	 * Not read from JSON; it stays 0 until setMyfavorite is called.
	 */
	private int myfavorite;
	
	public SalesPromotionList(){}
	
	public SalesPromotionList(JSONObject json){
		// optString also returns text for a value that is not a string, so an array under
		// showpicfile arrives as its JSON text rather than a list.
		showpicfile=json.optString("showpicfile","").trim();
		this.endtime=json.optString("endtime","").trim();
		this.id=json.optString("id","").trim();
		this.begintime=json.optString("begintime","").trim();
		this.subject=json.optString("subject","").trim();
		this.showpic=json.optString("showpic","").trim();
		this.tenantid=json.optString("tenantid","").trim();
		this.intro=json.optString("intro","").trim();
	}
    
    public List<String> getShowpicfiles() {
		return showpicfiles;
	}

	public void setShowpicfiles(List<String> showpicfiles) {
		this.showpicfiles = showpicfiles;
	}

	public String getShowpicfile() {
		return showpicfile;
	}

	public void setShowpicfile(String showpicfile) {
		this.showpicfile = showpicfile;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getShowpic() {
		return showpic;
	}

	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}

	public String getTenantid() {
		return tenantid;
	}

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getFavoritestype() {
		return favoritestype;
	}

	public void setFavoritestype(int favoritestype) {
		this.favoritestype = favoritestype;
	}

	public int getMyfavorite() {
		return myfavorite;
	}

	public void setMyfavorite(int myfavorite) {
		this.myfavorite = myfavorite;
	}
	
}
