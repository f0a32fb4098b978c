/*
 * Models a plain text item. createCustom removes the text key and the extras from a JSONObject and
 * keeps the rest as attributes, and toMap writes text back over the base map.
 */
package app.content;

import com.alibaba.fastjson.JSONObject;

public class TextItem extends BaseItem {
    public final static String KEY_TEXT = "text";
    public String text;

    public TextItem(String name) {
        super(TYPE_TEXT,name);
    }

    public TextItem setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public JSONObject toMap(){
        JSONObject map = super.toMap();
        map.put(KEY_TEXT,text);
        return map;
    }

    public String toString(){
        return toMap().toString();
    }

    public TextItem putExtra(String key,String value){
        super.putExtra(key,value);
        return this;
    }

    public static TextItem createCustom(JSONObject map,String name){
        TextItem textItem = new TextItem(name);
        if(map.containsKey(KEY_EXTRA)){
            textItem.setExtras((JSONObject)map.remove(KEY_EXTRA));
        }
        // text is removed unconditionally, so it is null when the key is absent.
        textItem.setText((String)map.remove(KEY_TEXT));
        textItem.setAttributes(map);
        return textItem;
    }

    @Override
    public BaseItem clone(){
        // The clone shares attributes and extras with the original instead of copying them.
        TextItem clone = new TextItem(name);
        clone.name = name;
        clone.type = type;
        clone.attributes = attributes;
        clone.extras = extras;
        clone.text = text;
        clone.attributes = attributes;
        return clone;
    }
}
