/*
 * Models a paged media list holding ContentItem entries, a count, a data source and paging fields.
 * createCustom fills it from a JSONObject: it removes each known key, parses each element of the
 * content array with ContentItem.parseMap, and keeps the leftover keys as attributes. toMap writes
 * everything back over the attributes.
 */
package app.content;

import java.util.ArrayList;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MediaPage extends BaseItem {
    public final static String KEY_DATA_SOURCE = "dataSource";
    public final static String KEY_COUNT = "count";
    public final static String KEY_CONTENT = "content";
    //分页属性
    public final static String KEY_CURRENT_PAGE = "currentPage";
    public final static String KEY_TOTAL_PAGES = "totalPages";
    public final static String KEY_ITEMS_PER_PAGE = "itemsPerPage";

    public int count;
    public ArrayList<ContentItem> items = new ArrayList<>();
    /**
     * This default stays in place when createCustom finds no dataSource key.
     */
    public String dataSource = "api";

    /**
     * The paging defaults, page 1 of 4 with 5 items per page, remain unless the source map
     * supplies each key.
     */
    public int currentPage = 1;
    public int totalPages = 4;
    public int itemsPerPage = 5;

    public MediaPage(String name) {
        super(TYPE_MEDIA,name);
    }

    public String getDataSource() {
        return dataSource;
    }

    public MediaPage setDataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public int getCount() {
        return count;
    }

    public MediaPage setCount(int count) {
        this.count = count;
        return this;
    }

    public ArrayList<ContentItem> getItems() {
        return items;
    }

    public MediaPage setItems(ArrayList<ContentItem> items) {
        this.items = items;
        return this;
    }

    public MediaPage addItem(ContentItem item){
        items.add(item);
        return this;
    }

    public JSONObject toMap(){
        JSONObject map = super.toMap();
        map.put(KEY_COUNT,count);
        // The ContentItem objects go in as they are, not through their own toMap, unlike
        // ListPage.toMap.
        map.put(KEY_CONTENT,items);
        map.put(KEY_CURRENT_PAGE,currentPage);
        map.put(KEY_ITEMS_PER_PAGE,itemsPerPage);
        map.put(KEY_TOTAL_PAGES,totalPages);
        map.put(KEY_DATA_SOURCE,dataSource);
        return map;
    }

    public String toString(){
        return toMap().toString();
    }

    public MediaPage putExtra(String key,String value){
        super.putExtra(key,value);
        return this;
    }

    public static MediaPage createCustom(JSONObject map,String name){
        MediaPage mediaPage = new MediaPage(name);
        if(map.containsKey(KEY_EXTRA)){
            mediaPage.setExtras((JSONObject)map.remove(KEY_EXTRA));
        }

        //分页属性
        if(map.containsKey(KEY_DATA_SOURCE)){
            mediaPage.setDataSource((String)map.remove(KEY_DATA_SOURCE));
        }
        if(map.containsKey(KEY_CURRENT_PAGE)){
            // Accepts any value whose toString is a decimal integer; for example 2 or the string 2
            // both give 2. Anything else throws NumberFormatException from Integer.valueOf.
            mediaPage.setCurrentPage(Integer.valueOf(map.remove(KEY_CURRENT_PAGE).toString()));
        }
        if(map.containsKey(KEY_TOTAL_PAGES)){
            mediaPage.setTotalPages(Integer.valueOf(map.remove(KEY_TOTAL_PAGES).toString()));
        }
        if(map.containsKey(KEY_ITEMS_PER_PAGE)){
            mediaPage.setItemsPerPage(Integer.valueOf(map.remove(KEY_ITEMS_PER_PAGE).toString()));
        }

        // Unlike the paging keys, count and content are used without a containsKey check, so the
        // source map is expected to carry both.
        mediaPage.setCount(Integer.valueOf(map.remove(KEY_COUNT).toString()));
        //初始化内容项
        JSONArray contents = (JSONArray)map.remove(KEY_CONTENT);
        // Each element goes through ContentItem.parseMap, which removes the name key from that
        // element object.
        for(int i=0;i<contents.size();i++){
            mediaPage.addItem(ContentItem.parseMap(contents.getJSONObject(i)));
        }
        //添加附加项
        mediaPage.setAttributes(map);

        return mediaPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public MediaPage setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        return this;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public MediaPage setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        return this;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public MediaPage setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
        return this;
    }

    @Override
    public BaseItem clone(){
        // Shares attributes, extras and the items list with the original rather than copying them,
        // so adding an item to either page changes both.
        MediaPage clone = new MediaPage(name);
        clone.type = type;
        clone.attributes = attributes;
        clone.extras = extras;
        //分页属性
        clone.dataSource = dataSource;
        clone.currentPage = currentPage;
        clone.totalPages = totalPages;
        clone.itemsPerPage = itemsPerPage;
        clone.count = count;
        //初始化内容项
        clone.items = items;
        clone.attributes = attributes;
        return clone;
    }
}
