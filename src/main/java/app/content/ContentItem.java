/*
 * Models a content entry with title, subtitle, label, image and link URLs and a button array, on
 * top of the BaseItem fields. createCustom reads those keys out of a JSONObject, removing each,
 * and keeps what is left as attributes. toMap writes them back. parseMap is the entry point that
 * ListPage and MediaPage use for each element of their content arrays.
 */
package app.content;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ContentItem extends BaseItem {

    public final static String KEY_TITLE = "title";
    public final static String KEY_SUB_TITLE = "subTitle";
    public final static String KEY_LABEL = "label";
    public final static String KEY_IMAGE_URL = "imageUrl";
    public final static String KEY_LINK_URL = "linkUrl";
    public final static String KEY_BUTTONS = "buttons";
    public String imageUrl;
    public String title;
    public String subTitle;
    public String label;
    public String linkUrl;
    public JSONArray buttons;

    public String getTitle() {
        return title;
    }

    public ContentItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public ContentItem setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public ContentItem setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
        return this;
    }

    public ContentItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ContentItem(String name) {
        super(TYPE_CONTENT,name);
    }

    /**
     * Every field is written even when null, after super.toMap, so these keys override same-named
     * attributes.
     */
    public JSONObject toMap(){
        JSONObject map = super.toMap();
        map.put(KEY_TITLE,title);
        map.put(KEY_SUB_TITLE,subTitle);
        map.put(KEY_LABEL,label);
        map.put(KEY_LINK_URL,linkUrl);
        map.put(KEY_IMAGE_URL,imageUrl);
        map.put(KEY_BUTTONS,buttons);
        return map;
    }

    public String toString(){
        return toMap().toString();
    }

    public ContentItem putExtra(String key,String value){
        super.putExtra(key,value);
        return this;
    }

    public static ContentItem parseMap(JSONObject map){
        // Removes name from the map before delegating, so it does not end up among the attributes.
        return createCustom(map,(String)map.remove(KEY_NAME));
    }

    public static ContentItem createCustom(JSONObject map,String name){
        ContentItem item = new ContentItem(name);
        if(map.containsKey(KEY_EXTRA)){
            item.setExtras((JSONObject)map.remove(KEY_EXTRA));
        }
        // Title is always removed and set, and becomes null when absent. The keys below are set
        // only when present, so otherwise they keep their current value.
        item.setTitle((String)map.remove(KEY_TITLE));
        if(map.containsKey(KEY_SUB_TITLE)){
            item.setSubTitle((String)map.remove(KEY_SUB_TITLE));
        }
        if(map.containsKey(KEY_LABEL)){
            item.setLabel((String)map.remove(KEY_LABEL));
        }
        if(map.containsKey(KEY_IMAGE_URL)){
            item.setImageUrl((String)map.remove(KEY_IMAGE_URL));
        }
        if(map.containsKey(KEY_LINK_URL)){
            item.setLinkUrl((String)map.remove(KEY_LINK_URL));
        }
        if(map.containsKey(KEY_BUTTONS)){
            item.setButtons((JSONArray)map.remove(KEY_BUTTONS));
        }
        // The leftover map itself, not a copy, becomes the attributes object.
        item.setAttributes(map);
        return item;
    }


    public JSONArray getButtons() {
        return buttons;
    }

    public void setButtons(JSONArray buttons) {
        this.buttons = buttons;
    }

    public ContentItem setLabel(String label) {
        this.label = label;
        return this;
    }

    @Override
    public BaseItem clone(){
        // Unlike BaseItem.clone, this copies references. Attributes, extras and buttons are the
        // same objects as in the original, so changing them through either item shows in both.
        ContentItem clone = new ContentItem(name);
        clone.type = type;
        clone.attributes = attributes;
        clone.extras = extras;
        clone.subTitle = subTitle;
        clone.title = title;
        clone.label = label;
        clone.imageUrl = imageUrl;
        clone.linkUrl = linkUrl;
        clone.buttons = buttons;
        clone.attributes = attributes;
        return clone;
    }

}
