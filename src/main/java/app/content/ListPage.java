/*
 * Models a paged list of ContentItem entries with a count, a data source, paging fields and an
 * optional list of segment labels. createCustom fills it from a JSONObject like MediaPage does,
 * but it accepts a missing count or content. toMap always writes the paging fields, and writes
 * content and segment only when they are non-empty. segment is set only by clone, which builds
 * labels from the page count and the visible item count.
 */
package app.content;

import java.util.ArrayList;
import java.util.List;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ListPage extends BaseItem {
    public final static String KEY_DATA_SOURCE = "dataSource";
    public final static String KEY_COUNT = "count";
    public final static String KEY_CONTENT = "content";
    public final static String KEY_SEGMENT = "segment";
    //分页属性
    public final static String KEY_CURRENT_PAGE = "currentPage";
    public final static String KEY_TOTAL_PAGES = "totalPages";
    public final static String KEY_ITEMS_PER_PAGE = "itemsPerPage";

    /**
     * buildSegment takes labels from these arrays only up to their length, so pages past 10 and
     * items past 20 get no label.
     */
    public final static String PAGE_LABELS[] = {"第一页","第二页","第三页","第四页","第五页","第六页",
            "第七页","第八页","第九页","第十页"};
    public final static String ITEM_LABELS[] = {"第一个","第二个","第三个","第四个","第五个","第六个",
            "第七个","第八个","第九个","第十个","第十一个","第十二个","第十三个","第十四个","第十五个","第十六个",
            "第十七个","第十八个","第十九个","第二十个"};


    public int count;
    public List<ContentItem> items = new ArrayList<>();
    public String dataSource = "api";

    /**
     * These paging fields default to 0 when the source map omits them, unlike in MediaPage.
     */
    public int currentPage;
    public int totalPages;
    public int itemsPerPage;
    /**
     * Set only by clone in this class, and null otherwise.
     */
    public List<Segment> segment;

    public ListPage(String name) {
        super(TYPE_LIST,name);
    }

    public String getDataSource() {
        return dataSource;
    }

    public ListPage setDataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public int getCount() {
        return count;
    }

    public ListPage setCount(int count) {
        this.count = count;
        return this;
    }

    public List<ContentItem> getItems() {
        return items;
    }

    public ListPage setItems(List<ContentItem> items) {
        this.items = items;
        return this;
    }

    public ListPage addItem(ContentItem item){
        items.add(item);
        return this;
    }

    public JSONObject toMap(){
        JSONObject map = super.toMap();
        map.put(KEY_COUNT,count);
        map.put(KEY_CURRENT_PAGE,currentPage);
        map.put(KEY_ITEMS_PER_PAGE,itemsPerPage);
        map.put(KEY_TOTAL_PAGES,totalPages);
        map.put(KEY_DATA_SOURCE,dataSource);
        // Each item is converted with its own toMap, so the content key holds plain maps. An empty
        // or null list omits the key entirely.
        if(items != null && items.size() > 0){
            List<JSONObject> json = new ArrayList<>(items.size());
            for(ContentItem item : items){
                json.add(item.toMap());
            }
            map.put(KEY_CONTENT,json);
        }
        if(segment != null && segment.size() > 0){
            map.put(KEY_SEGMENT,segment);
        }
        return map;
    }

    public String toString(){
        return toMap().toString();
    }

    @Override
    public ListPage putExtra(String key, String value) {
        super.putExtra(key, value);
        return this;
    }

    public static ListPage createCustom(JSONObject map,String name){
        ListPage listPage = new ListPage(name);
        if(map.containsKey(KEY_EXTRA)){
            listPage.setExtras((JSONObject)map.remove(KEY_EXTRA));
        }
        //分页属性
        if(map.containsKey(KEY_DATA_SOURCE)){
            listPage.setDataSource((String)map.remove(KEY_DATA_SOURCE));
        }
        if(map.containsKey(KEY_CURRENT_PAGE)){
            listPage.setCurrentPage(Integer.valueOf(map.remove(KEY_CURRENT_PAGE).toString()));
        }
        if(map.containsKey(KEY_TOTAL_PAGES)){
            listPage.setTotalPages(Integer.valueOf(map.remove(KEY_TOTAL_PAGES).toString()));
        }
        if(map.containsKey(KEY_ITEMS_PER_PAGE)){
            listPage.setItemsPerPage(Integer.valueOf(map.remove(KEY_ITEMS_PER_PAGE).toString()));
        }
        if(map.containsKey(KEY_COUNT)){
            // count is read but not removed, so it stays in the attributes, and toMap later
            // overwrites it with the field value.
            listPage.setCount(Integer.valueOf(map.getString(KEY_COUNT)));
        }
        //初始化内容项
        JSONArray contents = map.getJSONArray(KEY_CONTENT);
        if(contents != null){
            for (int i = 0; i < contents.size(); i++) {
                listPage.addItem(ContentItem.parseMap(contents.getJSONObject(i)));
            }
        }
        map.remove(KEY_CONTENT);
        //添加附加项
        listPage.setAttributes(map);

        return listPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public ListPage setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        return this;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public ListPage setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        return this;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public ListPage setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
        return this;
    }

    public List<Segment> getSegment() {
        return segment;
    }

    /**
     * Adds the two fixed navigation labels plus one label per page up to ten, only when there is more
     * than one page, then one label per item up to twenty. For example, itemsPerPage 5 and totalPages 2 gives 2 + 2
     * + 5 = 9 segments, each with an empty hint.
     */
    private List<Segment> buildSegment(int itemsPerPage,int totalPages){
        List<String> labels = new ArrayList<>();
        if(totalPages > 1){
            //上一页
            labels.add("上一页");
            labels.add("下一页");
            for(int i=0;i<totalPages && i<PAGE_LABELS.length;i++){
                labels.add(PAGE_LABELS[i]);
            }
        }
        //条目「如果1个以上」
        if(itemsPerPage > 0){
            for(int i=0;i<itemsPerPage && i<ITEM_LABELS.length;i++){
                labels.add(ITEM_LABELS[i]);
            }
        }
        List<Segment> segment = new ArrayList<>();
        for(String label : labels){
            segment.add(new Segment(label));
        }
        return segment;
    }

    @Override
    public BaseItem clone(){
        // The constructor receives dataSource, but name is assigned right after, so the clone
        // keeps the original name.
        ListPage clone = new ListPage(dataSource);
        clone.name = name;
        clone.type = type;
        clone.attributes = attributes;
        clone.extras = extras;
        clone.count = count;
        //分页属性
        clone.currentPage = currentPage;
        clone.itemsPerPage = itemsPerPage;
        clone.totalPages = totalPages;
        //初始化内容项
        clone.items = items;
        // Segments are built only when there is more than one item, using the smaller of count and
        // itemsPerPage. For example, count 3, itemsPerPage 5 and totalPages 1 gives
        // buildSegment(3, 1), which yields three item labels and no page labels.
        if(clone.items.size() > 1){
            clone.segment = buildSegment(clone.count > clone.itemsPerPage ? clone.itemsPerPage : clone.count,
                    clone.totalPages );
        }

        clone.attributes = attributes;
        clone.dataSource = dataSource;

        return clone;
    }

    /**
     * Holds one label and an always-empty hint. toMap puts these objects into the map as they are.
     */
    private final class Segment{
        public final String label;
        public final String hint;

        public Segment(String label){
            this.label = label;
            this.hint = "";
        }

        public String getLabel() {
            return label;
        }

        public String getHint() {
            return hint;
        }
    }
}
