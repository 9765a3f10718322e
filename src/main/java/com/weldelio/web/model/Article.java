/*
 * Builds a news-style item from one JSON object: the constructor reads the id, title, picture
 * path, body text and modification time, and turns the picture path into a WebImage held as the
 * icon. The other methods are plain accessors that overwrite fields without deriving anything, so
 * setShowpic does not change the icon.
 */
package com.weldelio.web.model;

import com.weldelio.web.view.SmartImage;
import com.weldelio.web.view.WebImage;

import org.json.JSONObject;

public class Article {
    private int id;
    private String title;
    private SmartImage icon; // 通知缩略图储存区
    private String showpic;
    private String titleinfo; //内容 
    private String time;

    public Article(JSONObject json) {
        // A missing or non-numeric id becomes 0.
        id=json.optInt("id");
    	title = json.optString("title").trim();
    	showpic=json.optString("showpic").trim();
    	// optString returns "" rather than null for a missing key, so the constructor always
    	// creates an icon, even for an empty path.
    	setIconUrl(showpic); //缩略图路径
        String str=json.optString("titleinfo").trim();
    	titleinfo = str; // 正文
    	time=json.optString("modifytime").trim(); // 时间
    }
    
    public void setIconUrl(String url) {
    	if (url != null) {
			icon = new WebImage(url); //缩略图加载
		}
	}
    
    public SmartImage getIcon() {
        return icon;
    }

    public void setIcon(SmartImage icon) {
        this.icon = icon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getTitleinfo() {
        return titleinfo;
    }

    public void setTitleinfo(String titleinfo) {
        this.titleinfo = titleinfo;
    }
}
