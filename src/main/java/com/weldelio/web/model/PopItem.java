/*
 * Holds one pop-up entry with a title, description, opt string and optional picture, built from
 * JSON or filled through setters. The picture path becomes iconUrl and a WebImage, while the
 * separate showpic field is set only by setShowpic.
 */
package com.weldelio.web.model;

import com.weldelio.web.view.SmartImage;
import com.weldelio.web.view.WebImage;

import org.json.JSONObject;

public class PopItem {
	private String title;
	private String desc;
	private String opt;
	private String showpic;
	private SmartImage icon;
	private String iconUrl;
	
	public PopItem(){}
	
	public PopItem(JSONObject json) {
		// All three strings default to "" and are trimmed.
		title=json.optString("title","").trim();
		desc=json.optString("desc","").trim();
		opt=json.optString("opt","").trim();
		String str=json.optString("showpic","");
        // An empty picture value or the text "null" leaves both iconUrl and icon null.
        if(!(str.equals("null")) && !(str.equals(""))){
        	setIconUrl(str);
        }
	}
	
	public void setIconUrl(String url) {
        iconUrl = url;
        if(iconUrl!=null){
        icon = new WebImage(url);
        }
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public SmartImage getIcon() {
        if(icon == null && iconUrl != null) {
            icon = new WebImage(iconUrl);
        }
        return icon;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getShowpic() {
		return showpic;
	}

	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}

	public String getOpt() {
		return opt;
	}

	public void setOpt(String opt) {
		this.opt = opt;
		
	}
}
