/*
 * Holds one product for display, filled either from a JSON object or from explicit constructor
 * arguments. The JSON constructor reads prices and text as trimmed strings and counts and flags as
 * ints, with -1 for missing values. It then walks the showpicfile array to fill lists of small and
 * big picture URLs and WebImages for usable small pictures, and finally wraps showpic as the main
 * image. Exceptions are printed and swallowed, so a partly filled object can be returned. The
 * argument constructors only copy values, so getShowpic stays null until setIconUrl or setShowpic
 * is called.
 */
package com.weldelio.web.model;

import com.weldelio.web.view.SmartImage;
import com.weldelio.web.view.WebImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品展示 model实体
 */
public class Commodity implements Serializable {
	private static final long serialVersionUID = -3972943139429062226L;

	private int tenantid;
	private int productid;
	private String productname;
	private String price;
	private String specialprice;
	private String productdetail;
	/**
	 * Main image built from mshowpic by setIconUrl; the raw path stays in mshowpic.
	 */
	private SmartImage showpic;
	private int inventory;
	private int sellnumber;
	private String productinfo;
	
	/**
	 * typeid, typename, myfavorite and inshopcar are never read from JSON; they keep these
	 * starting values unless an argument constructor or a setter sets them.
	 */
	private String typeid = "";
	private String typename = "";
	private int myfavorite = 0;
	private int inshopcar = 0;
	private int totalcount; // 总条数
	private String recentbrowse = "";
	/**
	 * Holds the whole showpicfile array as JSON text when it is present, otherwise stays "".
	 */
	private String prctureUrls = "";
	private int pdtype; // 活动商品标志
	private int pageisshow; // 按钮显示标志
	private String recommendlanguage; // 营销语言
	
	private String multiattribute; // 多属性
	private String priceid; // 规格id
	private String pdviewurl;
	
	private String mshowpic;
    /**
     * spicUrl and bpicUrl get one entry per array element and stay aligned; spicimg gets only
     * usable small pictures, so its indexes need not match spicUrl.
     */
    private List<SmartImage> spicimg=new ArrayList<SmartImage>(); //小图图片
    private List<String> spicUrl=new ArrayList<String>(); //小图路径
    private ArrayList<String> bpicUrl=new ArrayList<String>();
    
    public Commodity() {
	}
	
    public Commodity(JSONObject json) {
		try {
			// Strings default to "" and are trimmed; pdviewurl alone is stored untrimmed.
			price = json.optString("price","").trim();
	        specialprice = json.optString("specialprice","").trim();
	        productdetail = json.optString("productdetail","").trim();
	        productname = json.optString("productname","").trim();
	        productinfo = json.optString("productinfo","").trim();
	        // -1 marks a missing or non-numeric count or flag, so it can be told apart from a real
	        // 0.
	        sellnumber = json.optInt("sellnumber",-1);
	        inventory = json.optInt("inventory",-1);
	        productid= json.optInt("productid", -1);
	        pdviewurl = json.optString("pdviewurl", "");
	        pdtype = json.optInt("pdtype", -1);
	        pageisshow = json.optInt("pageisshow", -1);
	        recommendlanguage = json.optString("recommendlanguage", "").trim();
	        // A value that is not an array, such as "" or null, is skipped like a missing one.
	        JSONArray picture=json.optJSONArray("showpicfile");
	        if(picture != null){
				prctureUrls = picture.toString();
				for(int i=0;i<picture.length();i++){
					// getJSONObject throws if an element is not an object, and the catch below
					// then abandons the rest of the array.
					JSONObject job=picture.getJSONObject(i);
				    // Missing keys add "", so both URL lists still gain one entry for this
				    // element.
				    setsPicUrl(job.optString("smallpic", ""));
				    setbPicUrl(job.optString("bigpic", ""));
				}
			}
	        // showpic is read after the picture array, so a failure in an array entry leaves
	        // mshowpic and the main image unset.
	        mshowpic = json.optString("showpic", "").trim();
	        setIconUrl(mshowpic);
		} catch (Exception e) {
			// The exception is only printed, so callers receive an object holding whatever fields
			// were set before the failure.
			e.printStackTrace();
		}
	}
	
    /**
     * Copies the listed values; smallpic goes to mshowpic, and no WebImage is created for it or
     * for the picture lists, which stay empty.
     */
    public Commodity(int productid, String productname, String specialprice, String price, String bigpic,
			String smallpic, int inventory, int sellnumber, String productinfo, String typeid,
			String typename, int myfavorite, int inshopcar, String recentbrowse) {
		super();
		this.productid = productid;
		this.productname = productname;
		this.specialprice = specialprice;
		this.price = price;
		this.mshowpic = smallpic;
		this.inventory = inventory;
		this.sellnumber = sellnumber;
		this.productinfo = productinfo;
		this.typeid = typeid;
		this.typename = typename;
		this.myfavorite = myfavorite;
		this.inshopcar = inshopcar;
	}

	/**
	 * Same copying as the fourteen-argument constructor, plus multiattribute and priceid.
	 */
	public Commodity(int productid, String productname, String specialprice, String price, String bigpic,
			String smallpic, int inventory, int sellnumber, String productinfo, String typeid,
			String typename, int myfavorite, int inshopcar, String recentbrowse, String multiattribute, String priceid) {
		super();
		this.productid = productid;
		this.productname = productname;
		this.specialprice = specialprice;
		this.price = price;
		this.mshowpic = smallpic;
		this.inventory = inventory;
		this.sellnumber = sellnumber;
		this.productinfo = productinfo;
		this.typeid = typeid;
		this.typename = typename;
		this.myfavorite = myfavorite;
		this.inshopcar = inshopcar;
		this.multiattribute = multiattribute;
		this.priceid = priceid;
	}
	
	/**
	 * Minimal form: every other field keeps its starting value, so counts are 0 here rather than
	 * the -1 the JSON constructor uses for missing values.
	 */
	public Commodity(int productid, String productname, String specialprice) {
		super();
		this.productid = productid;
		this.productname = productname;
		this.specialprice = specialprice;
	}

	/**
	 * Replaces showpic with a new WebImage for any non-null url, including an empty one; a null
	 * url leaves the previous image in place.
	 */
	public void setIconUrl(String url) {
    	if (url != null) {
			showpic = new WebImage(url);
		}
	}
    
    /**
     * Records the url unconditionally, then builds an image only when the url is neither null,
     * empty nor the text "null". For example, three entries whose second smallpic is "" give
     * spicUrl size 3 and spicimg size 2.
     */
    private void setsPicUrl(String url){
    	spicUrl.add(url);
    	if(url!=null && !"".equals(url) && !"null".equals(url)){
    		spicimg.add(new WebImage(url));
    	}
    }
    
    /**
     * Big pictures are kept as URL strings only; no images are created for them.
     */
    private void setbPicUrl(String url){
    	bpicUrl.add(url);
    }
    
    private void detachPictureUrl(String url){
    }
    
	public int getTenantid() {
		return tenantid;
	}

	public void setTenantid(int tenantid) {
		this.tenantid = tenantid;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public SmartImage getShowpic() {
		return showpic;
	}

	public void setShowpic(SmartImage showpic) {
		this.showpic = showpic;
	}

	public String getPrctureUrls() {
		return prctureUrls;
	}

	public void setPrctureUrls(String prctureUrls) {
		this.prctureUrls = prctureUrls;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSpecialprice() {
		return specialprice;
	}

	public void setSpecialprice(String specialprice) {
		this.specialprice = specialprice;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public int getSellnumber() {
		return sellnumber;
	}

	public void setSellnumber(int sellnumber) {
		this.sellnumber = sellnumber;
	}

	public String getProductinfo() {
		return productinfo;
	}

	public void setProductinfo(String productinfo) {
		this.productinfo = productinfo;
	}

	public String getProductdetail() {
		return productdetail;
	}

	public void setProductdetail(String productdetail) {
		this.productdetail = productdetail;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public String getMshowpic() {
		return mshowpic;
	}

	public void setMshowpic(String mshowpic) {
		this.mshowpic = mshowpic;
	}

	public List<SmartImage> getSpicimg() {
		return spicimg;
	}

	public void setSpicimg(List<SmartImage> spicimg) {
		this.spicimg = spicimg;
	}
	
	public List<String> getSpicUrl() {
		return spicUrl;
	}

	public void setSpicUrl(List<String> spicUrl) {
		this.spicUrl = spicUrl;
	}

	public ArrayList<String> getBpicUrl() {
		return bpicUrl;
	}

	public void setBpicUrl(ArrayList<String> bpicUrl) {
		this.bpicUrl = bpicUrl;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getMyfavorite() {
		return myfavorite;
	}

	public void setMyfavorite(int myfavorite) {
		this.myfavorite = myfavorite;
	}

	public int getInshopcar() {
		return inshopcar;
	}

	public void setInshopcar(int inshopcar) {
		this.inshopcar = inshopcar;
	}

	public String getRecentbrowse() {
		return recentbrowse;
	}

	public void setRecentbrowse(String recentbrowse) {
		this.recentbrowse = recentbrowse;
	}

	public String getMultiattribute() {
		return multiattribute;
	}

	public void setMultiattribute(String multiattribute) {
		this.multiattribute = multiattribute;
	}

	public String getPriceid() {
		return priceid;
	}

	public void setPriceid(String priceid) {
		this.priceid = priceid;
	}

	public String getPdviewurl() {
		return pdviewurl;
	}

	public void setPdviewurl(String pdviewurl) {
		this.pdviewurl = pdviewurl;
	}

	public int getPdtype() {
		return pdtype;
	}

	public void setPdtype(int pdtype) {
		this.pdtype = pdtype;
	}

	public int getPageisshow() {
		return pageisshow;
	}

	public void setPageisshow(int pageisshow) {
		this.pageisshow = pageisshow;
	}

	public String getRecommendlanguage() {
		return recommendlanguage;
	}

	public void setRecommendlanguage(String recommendlanguage) {
		this.recommendlanguage = recommendlanguage;
	}
}
