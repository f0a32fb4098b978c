/*
 * Describes one response branch: an expression, NLG lines, an execute URL, default slots and the
 * names of the next steps. Every field is a plain public value that stays null or false until set;
 * only isShouldEndSession computes anything.
 */
package com.quavador.lyra.lib.condition.dm;

import app.bus.rule.engine.core.util.CollectionUtils;

import java.util.List;
import java.util.Map;

public class RespConditionConfig {

    //规则表达式
    public String expression;

    //NLG
    public List<String> nlg;

    //执行URL
    public String executeUrl;

    //是否先执行NLG
    public boolean nlgFirst;

    //默认参数
    public Map<String, String> defSlots;

    //下一步，为空时结束会话
    public List<String> next;

    public Map<String, String> getDefSlots() {
        return defSlots;
    }

    public String getExecuteUrl() {
        return executeUrl;
    }

    public String getExpression() {
        return expression;
    }

    public List<String> getNext() {
        return next;
    }

    public List<String> getNlg() {
        return nlg;
    }

    public boolean isNlgFirst() {
        return nlgFirst;
    }

    /**
     * Derived from next on every call rather than stored, so any setNext call changes the answer
     * at once. A null or empty list ends the session.
     */
    public boolean isShouldEndSession() {
        return CollectionUtils.isEmpty(next);
    }

    public void setDefSlots(Map<String, String> defSlots) {
        this.defSlots = defSlots;
    }

    public void setExecuteUrl(String executeUrl) {
        this.executeUrl = executeUrl;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setNext(List<String> next) {
        this.next = next;
    }

    public void setNlg(List<String> nlg) {
        this.nlg = nlg;
    }

    public void setNlgFirst(boolean nlgFirst) {
        this.nlgFirst = nlgFirst;
    }
}
