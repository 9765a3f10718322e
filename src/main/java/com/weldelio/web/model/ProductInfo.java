/*
 * Reads one product from JSON into public fields, collecting the bigpic URL of each showpicfile
 * entry into images and wrapping showpic as a WebImage icon. Any exception is printed and
 * swallowed, leaving later fields at their defaults.
 */
package com.weldelio.web.model;

import com.weldelio.web.view.SmartImage;
import com.weldelio.web.view.WebImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfo {
	public int id;
	public String pname;
	public SmartImage icon; // 商品缩略图储存区
	public int myfavorite;
	public String showpic;
	public String price;
	public String sprice;
	public String spec;
    public String info;
    public String detail;
    public int isCommend;
    public String showpicfile;
    public List<String> images = new ArrayList<String>();
    public int favoritestype = 1; // 商品还是促销的收藏标志(1为商品收藏,2为促销活动收藏)
    /**
     * productdetail, begintime and endtime are not filled by the constructor.
     */
    public String productdetail;
    public String begintime; // 商品开始日期
    public String endtime; // 商品结束日期
    public ProductInfo(JSONObject json) {
		try {
			// getJSONArray throws when showpicfile is present but not an array, so id, names and
			// prices then stay 0 or null.
			if (json.has("showpicfile")) {//详情图集
				JSONArray showpicfile = json.getJSONArray("showpicfile");
				this.showpicfile = showpicfile.toString();
				for (int i = 0; i < showpicfile.length(); i++) {
					JSONObject o = showpicfile.getJSONObject(i);
					String s = o.optString("bigpic", "");//详情大图地址
					images.add(s);
				}
			}
			id = json.optInt("productid", 0);
			pname = json.optString("productname", "");
			showpic = json.optString("showpic", "");//缩略图地址
			setIconUrl(showpic);
			price = json.optString("price", "");
			sprice = json.optString("specialprice", "");
			spec = json.optString("productspec", "");
			info = json.optString("productinfo", "");
			// info and detail both come from productinfo, so they start equal.
			detail=json.optString("productinfo", "");
			isCommend=json.optInt("iscommend",0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setIconUrl(String url) {
	    	if (url != null) {
				icon = new WebImage(url); //缩略图加载
			}
	}
}
