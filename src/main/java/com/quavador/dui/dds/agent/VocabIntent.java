/*
 * Describes one vocabulary update as a name, an action constant, content entries and two flags,
 * all set through chained setters. The rules are enforced only in toJson, which runs validate and
 * then serializes the fields. An invalid intent therefore fails when it is serialized, not when it
 * is built.
 */
package com.quavador.dui.dds.agent;

import com.quavador.dui.manager.AIJavaException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocabIntent {
    /**
     * 插入
     */
    public static final String ACTION_INSERT = "ACTION_INSERT";
    /**
     * 清除并插入
     */
    public static final String ACTION_CLEAR_AND_INSERT = "ACTION_CLEAR_AND_INSERT";
    /**
     * 移除
     */
    public static final String ACTION_REMOVE = "ACTION_REMOVE";
    /**
     * 清除全部
     */
    public static final String ACTION_CLEAR_ALL = "ACTION_CLEAR_ALL";
    public String name;
    public String action;
    public List<String> contents;
    public boolean needSegment;
    // 用于控制是否开启数字扩充
    public boolean numberExtension;

    /**
     * 内部校验方法，防止错误的编写词条实体
     */
    private void validate() {
        // Name and action must be non-null for every action, but an empty-string name passes.
        if (null == name) {
            throw new IllegalArgumentException("Illegal Argument: null name");
        }
        if (null == action) {
            throw new IllegalArgumentException("Illegal Argument: null action");
        }
        // Null or empty contents are rejected only for insert, remove and clear-and-insert;
        // ACTION_CLEAR_ALL and any other action string pass with no contents.
        if ((contents == null || contents.size() == 0) && ACTION_INSERT.equals(getAction())) {
            throw new IllegalArgumentException("Illegal Argument: ACTION_INSERT without contents");
        }
        if ((contents == null || contents.size() == 0) && ACTION_REMOVE.equals(getAction())) {
            throw new IllegalArgumentException("Illegal Argument: ACTION_REMOVE without contents");
        }
        if ((contents == null || contents.size() == 0)
                && ACTION_CLEAR_AND_INSERT.equals(getAction())) {
            throw new IllegalArgumentException("Illegal Argument: ACTION_CLEAR_AND_INSERT without contents");
        }
    }

    /**
     * 一个name可以对应多个contents，该方法用来往{@link VocabIntent#contents}里增加一个词条
     */
    public VocabIntent addContent(String content) {
        // The list is created on first use, and null or duplicate entries are appended as given.
        if (contents == null) {
            contents = new ArrayList<>();
        }
        contents.add(content);
        return this;
    }

    /**
     * 获取要操作的行为
     */
    public String getAction() {
        return action;
    }

    /**
     * 获取
     * {@link VocabIntent#contents}
     */
    public List<String> getContents() {
        return contents;
    }

    /**
     * 获取{@link VocabIntent#name}，即词表名
     */
    public String getName() {
        return name;
    }

    /**
     * 获取是否需要分词
     */
    public boolean isNeedSegment() {
        return needSegment;
    }

    public boolean isNumberExtension() {
        return numberExtension;
    }

    /**
     * 设置name对应的操作行为，可选值为：{@link #ACTION_INSERT}, {@link #ACTION_CLEAR_AND_INSERT},
     * {@link #ACTION_REMOVE}, {@link #ACTION_CLEAR_ALL}
     */
    public VocabIntent setAction(String action) {
        this.action = action;
        return this;
    }

    /**
     * 重设 {@link VocabIntent#contents}
     */
    public VocabIntent setContents(List<String> contents) {
        // Replaces the list reference, so later addContent calls append to the list the caller
        // passed in.
        this.contents = contents;
        return this;
    }

    /**
     * 设置词表名
     */
    public VocabIntent setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * 设置是否需要分词, boolean值
     */
    public VocabIntent setNeedSegment(boolean needSegment) {
        this.needSegment = needSegment;
        return this;
    }

    public VocabIntent setNumberExtension(boolean numberExtension) {
        this.numberExtension = numberExtension;
        return this;
    }

    /**
     * 校验后将词条实体转换为json字符串
     *
     * @return {@link VocabIntent} 的json字符串
     */
    public String toJson() {
        // Validation runs first, so a bad intent throws IllegalArgumentException before any JSON
        // is built.
        validate();
        JSONObject vocabIntentObject = new JSONObject();
        try {
            vocabIntentObject.put("name", name);
            vocabIntentObject.put("action", action);
            vocabIntentObject.put("needSegment", needSegment);
            vocabIntentObject.put("numberExtension", numberExtension);
            // The contents key is left out when the list is empty, so a clear-all intent named
            // "contacts" serializes to only name, action, needSegment false and numberExtension
            // false.
            if (contents != null && contents.size() != 0) {
                JSONArray jsonArray = new JSONArray();
                for (String content : contents) {
                    jsonArray.put(content);
                }
                vocabIntentObject.put("contents", jsonArray);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the possibly partial object is still returned.
            AIJavaException.printException(e);
        }
        return vocabIntentObject.toString();
    }

    @Override
    public String toString() {
        return "VocabIntent{" +
                "action='" + action + '\'' +
                ", name='" + name + '\'' +
                ", contents=" + contents +
                ", needSegment=" + needSegment +
                ", numberExtension=" + numberExtension +
                '}';
    }
}
