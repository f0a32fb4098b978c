/*
 * Defines the common item model: a type, a name, a free attribute map and an extras map, with JSON
 * conversion both ways. parse and parseItem take a raw JSONObject and pick a subclass factory by
 * type string. Each factory pulls its own keys out of the map and keeps the rest as attributes.
 * toMap goes the other way, laying name, type and extras over the attributes, and subclasses add
 * their fields on top.
 */
package app.content;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class BaseItem implements Cloneable{
    public final static String TYPE_TEXT = "text";
    public final static String TYPE_CONTENT = "content";
    public final static String TYPE_LIST = "list";
    public final static String TYPE_MEDIA = "media";
    public final static String TYPE_WEB = "web";
    public final static String TYPE_CUSTOM = "custom";

    public final static String KEY_TYPE = "type";
    public final static String KEY_NAME = "name";
    public final static String KEY_EXTRA = "extra";

    public String type;
    public String name;
    /**
     * Written by putExtra and putExtraInt, and serialized under the extra key by toMap only when
     * non-empty.
     */
    public JSONObject extras = new JSONObject();
    public JSONObject attributes = new JSONObject();

    public String getType() {
        return type;
    }

    public BaseItem setType(String type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public BaseItem setName(String name) {
        this.name = name;
        return this;
    }

    public BaseItem(String type,String name) {
        this.name = name;
        this.type = type;
    }

    public BaseItem(){ }

    public void putAttribute(String key,String val){
        attributes.put(key,val);
    }

    public JSONObject getAttributes(){
        return  attributes;
    }

    public void setAttributes(JSONObject attributes) {
        this.attributes = attributes;
    }

    /**
     * Starts from a map built from the attributes, so name and type overwrite any attribute with
     * the same key. Extras are added as a clone, and left out entirely when empty.
     */
    public JSONObject toMap(){
        JSONObject map = (JSONObject) JSON.toJSON(attributes.getInnerMap());
        map.put(KEY_NAME,name);
        map.put(KEY_TYPE,type);
        if(!extras.isEmpty()) map.put(KEY_EXTRA,extras.clone());
        return map;
    }

    public String toString(){
        return toMap().toString();
    }

    public BaseItem setExtras(JSONObject extras) {
        this.extras = extras;
        return this;
    }

    public JSONObject getExtras(){
        return extras;
    }

    public BaseItem putExtra(String key,String value){
        extras.put(key,value);
        return this;
    }

    public BaseItem putExtraInt(String key,int val){
        extras.put(key,val);
        return this;
    }

    @Override
    public BaseItem clone(){
        BaseItem clone;
        try{
            clone = (BaseItem)super.clone();
        }catch (CloneNotSupportedException e){
            clone = new BaseItem();
        }
        clone.name = name;
        clone.type = type;
        // super.clone leaves both maps shared with the original, so each is replaced with the
        // result of its own clone().
        clone.attributes = attributes.clone();
        clone.extras = extras.clone();
        return clone;
    }

    public static BaseItem parse(JSONObject map){
        // Removes type and name from the caller's map, so the factories receive only the remaining
        // keys. A missing type yields null, and a missing name becomes default.
        String type = (String)map.remove(KEY_TYPE);
        String name = (String)map.remove(KEY_NAME);
        return type == null ? null : parseItem(map,type,name == null ? "default" : name);
    }

    public static BaseItem parseItem(JSONObject action,String type,String name){
        // Applies only when the map still holds a type key, for example when parseItem is called
        // directly. A non-empty inner type that fails typeMatches rejects the item with null.
        if(action.containsKey(KEY_TYPE)){
            String t = action.getString(KEY_TYPE);
            if(!t.isEmpty() && !typeMatches(t,type)){
                return null;
            }
        }

        BaseItem item = null;
        if(TYPE_LIST.equals(type)){
            //单列表的数据
            item = ListPage.createCustom(action,name);
        }else if(TYPE_MEDIA.equals(type)){
            //媒体列表的数据
            item = MediaPage.createCustom(action,name);
        }else if(TYPE_CONTENT.equals(type)){
            item = ContentItem.createCustom(action,name);
        }else if(TYPE_TEXT.equals(type)){
            item = TextItem.createCustom(action,name);
        }else if(TYPE_WEB.equals(type)){
            item = WebItem.createCustom(action,name);
        }else if(TYPE_CUSTOM.equals(type)){
            item = createCustom(action,name);
        }

        // A type string matching none of the branches falls through and returns null.
        return item;
    }

    //类型相同，或 text 可作 custom、list 可作 text
    public static boolean typeMatches(String inputType,String itemType){
        // The rules are one-way: (text, custom) and (list, text) match, but (custom, text) does
        // not.
        if(itemType.equals(inputType)){
            return true;
        }
        if(inputType.equals(TYPE_TEXT) && itemType.equals(TYPE_CUSTOM)){
            return true;
        }

        return inputType.equals(TYPE_LIST) && itemType.equals(TYPE_TEXT);

    }

    public static BaseItem createCustom(JSONObject map,String name){
        BaseItem baseItem = new BaseItem(TYPE_CUSTOM,name);
        if(map.containsKey(KEY_EXTRA)){
            baseItem.setExtras((JSONObject)map.remove(KEY_EXTRA));
        }
        baseItem.setAttributes(map);
        return baseItem;
    }
}
