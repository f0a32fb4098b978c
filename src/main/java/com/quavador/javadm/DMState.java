/*
 * Holds the dialog state for one skill across turns: the current and previous intent, the slot
 * values gathered so far keyed by slot name, the current result data and the request context. Each
 * turn goes through update. It merges the turn's slots into userGoal, rebuilds dbRes from the
 * event data and, for a list result, applies page or serial selections to it. The returned Result
 * carries an error code and a count. toJSON and the JSONObject constructor save and restore the
 * state between turns, and Inform and Result are the slot and outcome records used throughout.
 */
package com.quavador.javadm;

import app.dialog.ErrorCodes.ErrorCode;
import app.dialog.SlotFiller;
import app.config.Resolver;
import app.content.BaseItem;
import app.content.ContentItem;
import app.content.ListPage;
import app.dialog.model.IntentTree;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Dialog状态类.
 */
public class DMState {
  /**
   * intent.
   */
  public String intent;

  /**
   * lastintent.
   */
  public String lastIntent;

  /**
   * userGoal
   */
  public final HashMap<String, Inform> userGoal;

  /**
   * 数据
   */
  public BaseItem dbRes;

  /**
   * selected标记
   */
  public int selected;

  /**
   * 上下文
   */
  public JSONObject context;

  /**
   * 更新后是否清除之前的数据
   */
  public boolean clearBundle;



  /**
   * 构造函数.
   */
  public DMState() {
    super();
    this.userGoal = new HashMap<String, Inform>();
    this.dbRes = new BaseItem();
  }

  /**
   * 构造函数.
   *
   * @param userGoal userGoal
   */
  public DMState(HashMap<String, Inform> userGoal) {
    super();
    // The given map is stored as is, not copied, so slots added later by update also appear in the
    // caller's map.
    this.userGoal = userGoal;
    this.dbRes = new BaseItem();
  }

  public boolean getDbresSkillRecovery() {
    return false;
  }

  /**
   * 构造函数.
   */
  public DMState(JSONObject json) {
    super();
    this.userGoal = new HashMap<String, Inform>();

    this.intent = json.getString("intent");
    this.lastIntent = json.getString("lastIntent");
    
    // Unlike the other constructors, this one leaves dbRes null when the JSON has no dbRes object;
    // selected and clearBundle are not read and keep their defaults.
    if (json.getJSONObject("dbRes") != null) {
      this.dbRes = BaseItem.parse(json.getJSONObject("dbRes"));
    }


    this.context = json.getJSONObject("context");

    // userGoal is stored as an array of objects, each mapping slot names to Inform JSON, as
    // written by toJSON; one object may hold several keys, and a later duplicate name overwrites
    // an earlier one.
    JSONArray arr = json.getJSONArray("userGoal");
    if (arr != null && !arr.isEmpty()) {
      for (int i = 0; i < arr.size(); i++) {
        JSONObject el = arr.getJSONObject(i);
        if (el != null && !el.isEmpty()) {
          Iterator<String> iter = el.keySet().iterator();
          while (iter.hasNext()) {
            String key = iter.next();
            Inform inf = new Inform(el.getJSONObject(key));
            userGoal.put(key, inf);
          }
        }
      }
    }
  }

  /**
   * Looks up an integer override through the resolver, keyed by a "skillId-intent" string and a
   * placeholder name. It returns null, meaning no override, when the resolver or skillSTR is null,
   * the lookup is empty, or the text is not an integer, so callers keep the IntentTree default.
   */
  private Integer getOfflineCinfo(Resolver evaluator, String skillSTR, String intent,
      String info) {

    if (evaluator != null && skillSTR != null) {
      String result = evaluator.resolve(skillSTR, intent, info);
      if (result == null || result.isEmpty())
        return null;
      try {
        return Integer.valueOf(result);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * 根据nlu的结果更新数据
   * @param input 输入
   * @param parameter 参数
   * @param skillId skillId
   * @param evaluator explain
   * @param skillSTR explain
   * @return result
   */
  private Result updateDbResult(final DMInput input, final JSONObject parameter,
      String skillId, final Resolver evaluator, String skillSTR) {

    // 翻页
    // 得到新结果
    // 选择item
    final JSONObject eventData = input.getEventData();
    // Without event data there is nothing to parse: the trigger data, if any, becomes dbRes, and
    // null is returned so that update goes on to updateDbSelected for list results.
    if (eventData == null) {
      final JSONObject triggerData = input.getTriggerData();
      if (triggerData != null) {
        this.dbRes = BaseItem.parse(triggerData);
      }
      return null;
    }

    // For this event intent only the current page of the existing list moves, and only when
    // pageNumber is within 1..totalPages; dbRes must already be a ListPage or the cast throws
    // ClassCastException.
    if ("20001".equals(input.getEventIntent())) {
      int in = eventData.getIntValue("pageNumber");
      int pgCnt = ((ListPage) dbRes).getTotalPages();
      if (in > 0 && in <= pgCnt) {
        ((ListPage) dbRes).setCurrentPage(in);
        return new Result(80101, 0);
      } else {
        return new Result(80101, 0);
      }
    }

    // Otherwise the event data replaces dbRes, parsed with the name and type keys configured in
    // IntentTree for this skill and intent; a null parse yields E_SEM_INVALID.
    this.dbRes = BaseItem.parseItem(eventData,
        IntentTree.current().getSkill(skillId).getIntent(this.intent).getWidgetName(),
        IntentTree.current().getSkill(skillId).getIntent(this.intent).getDuiWidget());
    if (dbRes == null) {
      return new Result(ErrorCode.E_SEM_INVALID.getCode(), 0);
    }

    int cnt = 0;

    // 处理外界给list的默认参数
    if ("list".equals(dbRes.getType())) {

      // 页码处理
      int itemPerPage = IntentTree.current().getSkill(skillId).getIntent(this.intent).getItemsPerPage();
      // A resolver value, when present, overrides the IntentTree default; -1 from the chosen
      // source leaves the list's own items-per-page unchanged.
      Integer result = getOfflineCinfo(evaluator, skillSTR,
          String.format("%s-%s", skillId, this.intent), "$itemsPerPage$");
      if (result != null) {
        itemPerPage = result;
      }
      if (-1 != itemPerPage) {
        ((ListPage) dbRes).setItemsPerPage(itemPerPage);
      }

      int defaultTotalPages = IntentTree.current().getSkill(skillId).getIntent(this.intent).getTotalPages();
      // The total page count follows the same override rule as items-per-page.
      result = getOfflineCinfo(evaluator, skillSTR, String.format("%s-%s", skillId, this.intent),
          "$totalPages$");
      if (result != null) {
        defaultTotalPages = result;
      }
      if (-1 != defaultTotalPages) {
        ((ListPage) dbRes).setTotalPages(defaultTotalPages);
      }

      // 根据默认参数 对结果进行截取
      int cntLimit = defaultTotalPages * itemPerPage;
      // Unless either setting is -1, the list is capped at totalPages times itemsPerPage items:
      // with 5 per page and 3 pages,
      // cntLimit is 15, so a 20-item list keeps its first 15 and its count becomes 15. The list
      // then starts on page 1, and its page count is recomputed from the final count, so 7 items
      // at 5 per page give (7-1)/5+1 = 2 pages. A non-positive items-per-page sets both the
      // current page and the page count to 0.
      cnt = ((ListPage) dbRes).getCount();
      if (-1 != defaultTotalPages && -1 != itemPerPage && cnt > cntLimit) {
        List<ContentItem> list = ((ListPage) dbRes).getItems();
        ((ListPage) dbRes).setItems(list.subList(0, cntLimit));
        ((ListPage) dbRes).setCount(cntLimit);
        cnt = cntLimit;
      }
      if (1 == cnt) {
        this.selected = 1;
      }

      ((ListPage) dbRes).setCurrentPage(itemPerPage > 0 ? 1 : 0);

      ((ListPage) dbRes).setTotalPages(itemPerPage > 0 ? (cnt - 1) / itemPerPage + 1 : 0);
    }
    this.selected = (1 == cnt) ? 1 : 0;
    // The context is replaced by this turn's parameters. Returning null tells update that new data
    // is in place and lets it run the selection step on it.
    this.context = parameter;
    return null;
  }

  /**
   * 根据nlu的结果更新数据 更新dbRes选择的结果。
   * @param listPage list
   * @param infoList 信息列表
   * @return Result
   */
  private Result updateDbSelected(ListPage listPage, List<Inform> infoList) {

    int cnt = 0;
    int itemPerPage = 0;
    int currentPage = 0;
    // Only the first Inform named SERIAL_KEY or PAGE_KEY is acted on, because each of those
    // branches returns. If neither name appears, the list is untouched and SUCCESS with count 0 is
    // returned.
    for (Inform el : infoList) {
      // map中有serial 或者有的为page的
      if (SlotFiller.SERIAL_KEY.equals(el.getName())) {
        String value = el.getValue();
        String[] serialvals = null;
        // A serial value may name several items separated by '|'. Each part is turned into an
        // absolute index into the full item list, and the matching items are collected in order.
        if (value.contains("|")) {
          serialvals = value.split("\\|");
        } else {
          serialvals = new String[] {value};
        }
        List<ContentItem> remain = new ArrayList<ContentItem>();
        List<ContentItem> itemarr = listPage.getItems();
        cnt = listPage.getCount();
        itemPerPage = listPage.getItemsPerPage();
        currentPage = listPage.getCurrentPage();

        // 最后一次计算出的下标
        int idx = -1;
        for (String v : serialvals) {

          // 'mid' picks the middle item of the current page: with 5 per page, page 2 and 12 items,
          // first is 5, last is capped at 5, and idx = 5/2 + 5 = 7, the third item on that page.
          if (v.contains("mid")) {
            // mid
            // 普通list'mid'表示中间的item
            int first = (currentPage - 1) * itemPerPage;
            int last = cnt - first;
            if (last > itemPerPage) {
              last = itemPerPage;
            }
            idx = last / 2 + first;
          } else if (v.contains("#")) { // #1表示倒数第一个
            // '#n' counts back from the end of the current page: with 5 per page, page 2 and 7
            // items, last is capped at 7, so '#1' gives idx 6, the final item.
            int reverseIdx = Integer.valueOf(v.replace("#", ""));
            // idx
            int last = itemPerPage * currentPage;
            if (last > cnt) {
              last = cnt;
            }
            idx = last - reverseIdx;
          } else { // 当前页中的序号
            // A plain number is a position on the current page: '3' on page 2 with 5 per page
            // gives idx 3 + 5 - 1 = 7. Numbers above items-per-page are skipped, and non-numeric
            // text throws NumberFormatException out of the method.
            int serialVal = Integer.valueOf(v);
            if (serialVal > itemPerPage)
              continue;
            idx = serialVal + (currentPage - 1) * itemPerPage - 1;
          }
          // Indexes outside the list are dropped without error, so out-of-range input is reported
          // only when no item at all matched.
          if (idx >= 0 && idx < cnt) {
            remain.add(itemarr.get(idx));
          }
        }
        // When nothing matched, the serial slot is removed from userGoal and E_OUT_OF_INDEX
        // carries the number of items on the current page: 12 items, page 3 and 5 per page give
        // min(5, 12 - 10) = 2.
        if (remain.isEmpty()) {
          this.userGoal.remove(SlotFiller.SERIAL_KEY);

          String cntCurrent = String.valueOf(cnt - (currentPage - 1) * itemPerPage);
          return new Result(ErrorCode.E_OUT_OF_INDEX.getCode(),
              Integer.valueOf(itemPerPage < Integer.valueOf(cntCurrent) ? itemPerPage
                  : Integer.valueOf(cntCurrent)));
        } else {
          if (remain.size() == 1) {
            // A single match rewrites the slot value to the 1-based absolute position idx + 1, so
            // '3' on page 2 with 5 per page becomes '8'.
            el.setValue(String.valueOf(idx + 1)); // 更新为该item的数字

          }
          // The list is narrowed to the matches and reset to page 1, so later selections index
          // into the narrowed list. One match marks the data source as "selected" and returns
          // SUCCESS with 1; several matches return E_PARTIAL_MATCH with their count.
          listPage.setItems(remain);
          listPage.setCount(remain.size());
          listPage.setCurrentPage(1);
          listPage.setTotalPages((remain.size() - 1) / itemPerPage + 1);
          if (remain.size() == 1) {
            listPage.setDataSource("selected");
            return new Result(ErrorCode.SUCCESS.getCode(), 1);
          } else {
            return new Result(ErrorCode.E_PARTIAL_MATCH.getCode(), remain.size());
          }

        }

      } else if (SlotFiller.PAGE_KEY.equals(el.getName())) {
        String pgStr = el.getValue();
        int tgPage = 0;
        itemPerPage = listPage.getItemsPerPage();
        currentPage = listPage.getCurrentPage();
        int totalPage = listPage.getTotalPages();
        // "+1" "+2" "+3"
        if (pgStr.startsWith("+")) {
          // '+n' moves forward: on page 2 of 3, '+1' gives 3. '+2' gives 4, which exceeds the
          // total; after the page slot is removed, this returns E_ALREADY_LAST_PAGE when already
          // on the last page and E_PAGENO_INVALID with the total otherwise.
          tgPage = Integer.parseInt(pgStr.substring(1)) + currentPage;
          //如果tgpage已经大于最大的页码，就报错，"已经是最后一个页面"
          if (tgPage > totalPage) {
            this.userGoal.remove(SlotFiller.PAGE_KEY);
            if (currentPage == totalPage) {
              return new Result(ErrorCode.E_ALREADY_LAST_PAGE.getCode(), tgPage);
            } else {
              return new Result(ErrorCode.E_PAGENO_INVALID.getCode(), totalPage);
            }
          }
          //往前翻页或倒数第几页
        } else if (pgStr.startsWith("-") || pgStr.startsWith("#")) {
          // '-n' moves back from the current page, and '#n' counts from the last page, so '#1' of
          // 3 pages is page 3. A result below 1 returns E_ALREADY_FIRST_PAGE when on page 1 and
          // E_PAGENO_INVALID otherwise.
          if (pgStr.startsWith("-"))
            tgPage = currentPage - Integer.parseInt(pgStr.substring(1));
          else
            tgPage = totalPage - Integer.parseInt(pgStr.substring(1)) + 1;

          if (tgPage < 1) {
            this.userGoal.remove(SlotFiller.PAGE_KEY);
            if (currentPage == 1) {
              return new Result(ErrorCode.E_ALREADY_FIRST_PAGE.getCode(), tgPage);
            } else {
              return new Result(ErrorCode.E_PAGENO_INVALID.getCode(), totalPage);
            }
          }
          //中间或页码
        } else {
          if (pgStr.contains("mid")) {
            // 'mid' is derived from the total page count, rounding up: 5 gives 2 + 1 = 3, and 4 gives 2.
            tgPage = totalPage / 2 + (totalPage % 2);
          } else {
            tgPage = Integer.parseInt(pgStr);
          }
        }

        // 1 2 3
        if (tgPage < 1 || tgPage > totalPage) {
          // Every target page is checked against 1..totalPage here. An accepted page becomes the
          // current page and replaces the slot value with the absolute number, so a relative '+1'
          // from page 2 is stored as '3'.
          this.userGoal.remove(SlotFiller.PAGE_KEY);
          return new Result(ErrorCode.E_PAGENO_INVALID.getCode(), totalPage);
        } else {
          listPage.setCurrentPage(tgPage);
          el.setValue(Integer.toString(tgPage));
          return new Result(ErrorCode.SUCCESS.getCode(), tgPage);

        }
      }
    }
    return new Result(ErrorCode.SUCCESS.getCode(), 0);
  }

  /**
   * 将nlu中间信息存入userGoal中，已有的同名信息被替换
   * 
   * @param userGoal NLU结果的实体部分
   */
  private void updateUserGoal(final List<Inform> userGoal) {
    // Slots from this turn replace entries with the same name, so userGoal keeps the latest value
    // per slot name, while slots not mentioned this turn stay until clear is called.
    for (Inform inform : userGoal) {
      if (this.userGoal.containsKey(inform.name)) {
        this.userGoal.remove(inform.name);
      }
      this.userGoal.put(inform.name, inform);
    }
  }



  /**
   * 清除userGoal中的数据.
   */
  public void clear() {
    userGoal.clear();
  }

  /**
   * 获取授权信息.
   * 
   * @return json授权信息
   */
  public JSONObject getAuthParams() {
    // Without a context an empty object is returned; otherwise the result of evaluating the
    // "$.auth" path against the context is returned.
    if (this.context == null) {
      return new JSONObject(0);
    }
    return (JSONObject) JSONPath.eval(context, "$.auth");

  }

  /**
   * 获取上次展示的list数据.
   * 
   * @return list数组数据
   */
  public List<ContentItem> getCurSelectedData() {

    // Returns the list's own item list, so changes to it alter dbRes. The result is null when
    // there is no data or the data is not a list.
    if (this.dbRes != null && "list".equals(this.dbRes.getType())) {

      return ((ListPage) this.dbRes).getItems();
    }
    return null;
  }

  /**
   * 获取DbResult对象.
   * 
   * @return DbResult对象
   */
  public BaseItem getDbres() {
    return this.dbRes;
  }

  /**
   * 获取数据封装的json.
   * 
   * @return json数据
   */
  public JSONObject getDbresJSON() {
    // A missing dbRes gives an empty object rather than null.
    if (this.dbRes != null)
      return this.dbRes.toMap();
    else
      return new JSONObject(0);
  }

  /**
   * 根据key获取request中某个信息.
   * 
   * @param key key
   * @return inform 返回内容
   */
  public Inform getInform(String key) {
    return this.userGoal.get(key);
  }


  /**
   * 获取Intent.
   * 
   * @return Intent String
   */
  public String getIntent() {
    return this.intent;
  }

  /**
   * 获取lastIntent.
   * 
   * @return lastIntent String
   */
  public String getLastIntent() {
    return this.lastIntent;
  }


  /**
   * 获取request Map对应数据.
   * 
   * @return request Map
   */
  public HashMap<String, Inform> getUserGoal() {
    return this.userGoal;
  }


  /**
   * 
   * @return clearBundle boolean
   */
  public boolean isClearBundle() {
    return clearBundle;
  }

  /**
   * 
   * @param clearBundle clearBundle
   */
  public void setClearBundle(boolean clearBundle) {
    this.clearBundle = clearBundle;
  }

  /**
   * 
   * @param intent intentName
   */
  public void setIntent(String intent) {
    this.intent = intent;
  }

  /**
   * 
   * @param lastIntent setter
   */
  public void setLastIntent(String lastIntent) {
    this.lastIntent = lastIntent;
  }


  /**
   * 输出json字符串.
   * 
   * @return json字符串
   */
  public JSONObject toJSON() {
    // userGoal is written as an array of one-key objects, the shape the JSON constructor reads
    // back. selected is written but not read by that constructor, and clearBundle is not written.
    JSONObject json = new JSONObject();
    json.put("intent", this.intent);
    json.put("lastIntent", this.lastIntent);

    if (this.userGoal != null) {
      JSONArray arr = new JSONArray();
      Iterator<String> it = this.userGoal.keySet().iterator();
      while (it.hasNext()) {
        String key = it.next();
        JSONObject el = new JSONObject().fluentPut(key, this.userGoal.get(key).toJSON());
        arr.add(el);
      }
      json.put("userGoal", arr);
    }
    if (this.dbRes != null) {
      json.put("dbRes", this.dbRes.toMap());
    }
    json.put("selected", this.selected);
    json.put("context", this.context);
    return json;
  }


  /**
   * 更新NLU结果到 DM State中.
   * 
   * @param input DmInput的nlu结果
   * @param parameter 上下文参数
   * @param skillId skillId
   * @param currTask 当前任务
   * @param evaluator evaluator
   * @param skillSTR skillSTR
   * @return list
   */
  public Result update(final DMInput input, final JSONObject parameter, String skillId,
      final Task currTask, Resolver evaluator, String skillSTR) {
    // A state without an intent takes the current task's intent, so the IntentTree lookups in
    // updateDbResult have an intent key.
    if (this.intent == null && currTask != null) {
      this.intent = currTask.intent;
    }

    List<Inform> nluSlots = new ArrayList<>();
    // NLU slots get their entity from the skill's IntentTree, while trigger-intent slots keep the
    // entity they arrived with. Any other input contributes no slots.
    if (input.isNlu()) {
      for (InputSlot el : input.getNluSlotsWithFilterName()) {
        Inform inf = new Inform(el);
        String nameEntity = IntentTree.current().findFirstInput(skillId, inf.getName());
        inf.setEntity(nameEntity);
        nluSlots.add(inf);
      }
    } else if (input.isTriggerIntent()) {
      for (InputSlot el : input.getTriggerIntentSlots()) {
        Inform inf = new Inform(el);
        nluSlots.add(inf);
      }
    }


    // 获取的值如果前面userGoal中有，先删除，然后在添加
    this.context = parameter;
    // The context and userGoal are updated before the intent and data, so this turn's slots stay
    // recorded even when updateDbResult returns an error.
    this.updateUserGoal(nluSlots);
    // 更新 有nlu的话用nlu的intent
    if (!input.getNluIntentName().isEmpty()) {
      // A non-empty NLU intent name overrides the intent, including one taken from the task above.
      this.setIntent(input.getNluIntentName());
    }
    Result result = this.updateDbResult(input, parameter, skillId, evaluator, skillSTR);
    if (result != null) { //没有找到语义或者执行出错
      return result;
    } else {
      // Only list data goes through selection, and it uses this turn's slots only, not the slots
      // gathered in userGoal; for other data the null result is returned.
      if (this.dbRes != null && "list".equals(dbRes.getType())) {
        result = this.updateDbSelected((ListPage) dbRes, nluSlots);
      } else {
        return result;
      }
    }
    return result;
  }

  /**
   * 实体数据类.
   */
  public static class Inform {

    /**
     * name.
     */
    public String name;

    /**
     * value.
     */
    public String value;

    /**
     * rawValue.
     */
    public String rawValue;

    /**
     * rawPinyin.
     */
    public String rawPinyin;

    /**
     * entity.
     */
    public String entity;

    /**
     * 构造函数.
     */
    public Inform(InputSlot slot) {
      // Copies the five text fields from the slot; the slot's position and refer flag are not
      // carried over.
      super();
      this.name = slot.getName();
      this.value = slot.getValue();
      this.rawValue = slot.getRawvalue();
      this.rawPinyin = slot.getRawpinyin();
      this.entity = slot.getEntity();
    }

    /**
     * json数据初始化.
     * 
     * @param json json数据
     */
    public Inform(JSONObject json) {
      // Reads the keys written by toJSON, spelled "rawValue" and "rawPinyin", which differ from
      // the lowercase keys that InputSlot reads.
      this.name = json.getString("name");
      this.value = json.getString("value");
      this.rawValue = json.getString("rawValue");
      this.rawPinyin = json.getString("rawPinyin");
      this.entity = json.getString("entity");
    }

    /**
     * 获取entity.
     * 
     * @return entity string
     */
    public String getEntity() {
      return entity;
    }

    /**
     * 获取name.
     * 
     * @return name string
     */
    public String getName() {
      return name;
    }

    /**
     * 获取rawPinyin.
     * 
     * @return rawPinyin string
     */
    public String getRawPinyin() {
      return rawPinyin;
    }

    /**
     * 获取rawValue.
     * 
     * @return rawValue string
     */
    public String getRawValue() {
      return this.rawValue;
    }

    /**
     * 获取value.
     * 
     * @return value string
     */
    public String getValue() {
      return value;
    }


    /**
     * 
     * @param entity setter
     */
    public void setEntity(String entity) {
      this.entity = entity;
    }

    /**
     * 
     * @param name setter
     */
    public void setName(String name) {
      this.name = name;
    }

    /**
     * 
     * @param rawPinyin setter
     */
    public void setRawPinyin(String rawPinyin) {
      this.rawPinyin = rawPinyin;
    }

    /**
     * 
     * @param rawValue setter
     */
    public void setRawValue(String rawValue) {
      this.rawValue = rawValue;
    }

    /**
     * 
     * @param value setter
     */
    public void setValue(String value) {
      this.value = value;
    }


    /**
     * 输出json字符串.
     * 
     * @return json数据
     */
    public JSONObject toJSON() {
      JSONObject json = new JSONObject().fluentPut("name", this.name).fluentPut("value", this.value)
          .fluentPut("rawValue", this.rawValue).fluentPut("rawPinyin", this.rawPinyin)
          .fluentPut("entity", this.entity);
      return json;
    }

    /**
     * 转换为 intents中的slot格式
     * 
     * @return intents框架中的slot格式
     */
    public JSONObject toSlotJson() {
      // Expands one slot into three entries: for a slot named city, the keys city, city_origin and
      // city_pinyin hold value, rawValue and rawPinyin.
      JSONObject json =
          new JSONObject().fluentPut(this.name, this.value)
              .fluentPut(String.format("%s_origin", this.name), this.rawValue)
              .fluentPut(String.format("%s_pinyin", this.name), this.rawPinyin);
      return json;
    }

    @Override
    public String toString() {
      JSONObject json = new JSONObject();
      json.put("name", this.name);
      json.put("value", this.value);
      json.put("rawValue", this.rawValue);
      json.put("rawPinyin", this.rawPinyin);
      json.put("entity", this.entity);
      return json.toString();
    }
  }

  /**
   * nlu过程结果数据类.
   */
  public class Result {

    /**
     * error code.
     */
    public int code;

    /**
     * count.
     */
    public int cnt;

    /**
     * 构造函数.
     * 
     * @param code code
     * @param count count
     */
    public Result(int code, int count) {
      // Result is an inner class, so instances need an enclosing DMState. code holds an ErrorCode
      // value or another status number, and cnt depends on the code: a matched-item count, a page
      // number or a total page count.
      super();
      this.code = code;
      this.cnt = count;
    }
  }

}
