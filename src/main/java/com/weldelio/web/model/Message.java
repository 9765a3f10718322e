/*
 * Wraps one notification record read from JSON into mostly public fields, with an optional picture
 * held as a WebImage. The constructor catches and prints its own exceptions, so a bad field leaves
 * later fields at their defaults instead of failing the build.
 */
package com.weldelio.web.model;

import com.weldelio.web.view.SmartImage;
import com.weldelio.web.view.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    public String id;
    public int type;
    public String title;
    public String content;
    public String info;
    private SmartImage icon;
    private String shopid;
    private String iconUrl;
    public String time;
    public String del_time;
    public int action_type;
    public int show_type; // 用于标记数据显示位置
    public int is_read;
    

    public Message(JSONObject json) throws JSONException {
        try {
            id = json.optString("infoid","").trim();
            type = json.optInt("infotype",-1);
            title = json.optString("name","").trim();
            // content and info are both read from "intro", so they start equal.
            content = json.optString("intro","").trim();
            info = json.optString("intro","").trim();
            // createtime is kept untrimmed and is what getCreatetime returns.
            time=json.optString("createtime","");
            // A missing showlocation gives 0.
            show_type=json.optInt("showlocation",0);
            
            String str=json.optString("showpic","");
            // Skips both an empty value and the text "null", leaving iconUrl and icon null.
            if(!(str.equals("null")) && !(str.equals(""))){
            	setIconUrl(str);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Message() {
    	
    }

    public String getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getInfo() {
        return info;
    }

    public String getCreatetime() {
        return time;
    }

    /**
     * Stores the url and builds its image at once; a null url clears iconUrl but leaves any
     * earlier icon.
     */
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
    
    public int getShowType() {
    	return show_type;
    }
    
    /**
     * is_read is not read from JSON, so it stays 0 until setIs_read is called.
     */
    public int getIs_read() {
    	return is_read;
    }
    
    public void setIs_read(int is_read) {
    	this.is_read = is_read;
    }
}
