/*
 * Models an item carrying a single URL. createCustom removes the url key and the extras from a
 * JSONObject and keeps the rest as attributes, while toMap writes url back on top of the base map.
 */
package app.content;

import com.alibaba.fastjson.JSONObject;

/**
 *带Url的项目
 */
public class WebItem extends BaseItem{
    public final static String KEY_URL = "url";
    public String url;

    public WebItem(String name) {
        super(TYPE_WEB,name);
    }

    public WebItem setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public JSONObject toMap(){
        JSONObject map = super.toMap();
        map.put(KEY_URL,url);
        return map;
    }

    public String toString(){
        return toMap().toString();
    }

    public WebItem putExtra(String key,String value){
        super.putExtra(key,value);
        return this;
    }

    public static WebItem createCustom(JSONObject map,String name){
        WebItem web = new WebItem(name);
        if(map.containsKey(KEY_EXTRA)){
            web.setExtras((JSONObject)map.remove(KEY_EXTRA));
        }
        // url is removed unconditionally and becomes null when the key is absent.
        web.setUrl((String)map.remove(KEY_URL));
        web.setAttributes(map);
        return web;
    }

    @Override
    public BaseItem clone(){
        // Attributes and extras are shared with the original rather than copied, as in the other
        // subclasses but not in BaseItem itself.
        WebItem clone = new WebItem(name);
        clone.name = name;
        clone.type = type;
        clone.attributes = attributes;
        clone.extras = extras;
        clone.url = url;
        clone.attributes = attributes;
        return clone;
    }
}
