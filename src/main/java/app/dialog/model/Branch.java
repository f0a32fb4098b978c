/*
 * Turns a branch config object into an intent's output description: its data source, paging,
 * widget names, API, string parameters and an ordered list of response templates. Each
 * OutputTemplate holds conditions, a relation joining them, a command, follow-up intents and an
 * nlg string. evaluate joins the conditions into one textual expression and hands it to
 * ConditionParser to test against a fact object. BranchCondition reads one condition from config,
 * normalising operator names, and renders itself as space-separated tokens. Parsing runs top-down:
 * Branch.fromJson calls OutputTemplate.listFromJson, and each template calls
 * BranchCondition.listFromJson.
 */
package app.dialog.model;

import android.util.Log;

import app.filter.ConditionParser;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.CheckUtil;

/**
 * branch config
 */
public class Branch {
    public String dataFrom;
    public String widgetName;
    public int totalPages;
    public int itemsPerPage;
    /**
     * Never null after fromJson, which installs an empty map when no "param" block exists.
     * IntentConfig relies on this when it adds the intent name.
     */
    public Map<String, String> params;
    public List<OutputTemplate> responses;
    public String api;
    public String duiWidget;
    /**
     * Set from the config key "closePartialMatchFlag". IntentConfig.isNotClosePartialMatch reports
     * its negation.
     */
    public boolean closePartialMatch;

    public void setApi(String api) {
        this.api = api;
    }

    public void setDataFrom(String dataFrom) {
        this.dataFrom = dataFrom;
    }

    public String getDataFrom() {
        return dataFrom;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<OutputTemplate> getResponses() {
        return responses;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public String getApi() {
        return api;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setDuiWidget(String duiWidget) {
        this.duiWidget = duiWidget;
    }

    public String getDuiWidget() {
        return duiWidget;
    }

    public void setResponses(List<OutputTemplate> responses) {
        this.responses = responses;
    }

    public boolean isClosePartialMatch() {
        return closePartialMatch;
    }

    public void setClosePartialMatch(boolean closePartialMatch) {
        this.closePartialMatch = closePartialMatch;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Copies each field only when its key is present. Absent keys leave Java defaults: null
     * strings, 0 for the two page counts, false for closePartialMatch and null responses.
     */
    public static Branch fromJson(JSONObject branch) {
        Branch output = new Branch();

        if (branch.containsKey("widgetName")) {
            output.setWidgetName(branch.getString("widgetName"));
        }
        if (branch.containsKey("api")) {
            output.setApi(branch.getString("api"));
        }
        if (branch.containsKey("dataFrom")) {
            output.setDataFrom(branch.getString("dataFrom"));
        }
        if (branch.containsKey("totalPages")) {
            output.setTotalPages(branch.getInteger("totalPages"));
        }
        if (branch.containsKey("response")) {
            output.setResponses(OutputTemplate.listFromJson(branch.getJSONArray("response")));
        }
        if (branch.containsKey("duiWidget")) {
            output.setDuiWidget(branch.getString("duiWidget"));
        }
        if (branch.containsKey("closePartialMatchFlag")) {
            output.setClosePartialMatch(branch.getBoolean("closePartialMatchFlag").booleanValue());
        }
        if (branch.containsKey("itemsPerPage")) {
            output.setItemsPerPage(branch.getInteger("itemsPerPage"));
        }

        // Every parameter value is stored as its toString form, so a number 5 becomes "5".
        if (branch.containsKey("param")) {
            Map<String, String> params = new HashMap<>();
            JSONObject param = branch.getJSONObject("param");
            for (String key : param.keySet()) {
                params.put(key, param.get(key).toString());
            }
            output.setParams(params);
        }

        // Guarantees a mutable params map even without a "param" block, so later code can put into
        // it without a null check.
        if (output.getParams() == null) {
            output.setParams(new HashMap<>(4));
        }

        return output;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Otherwise each element is parsed
     * with fromJson in array order.
     */
    public static List<Branch> listFromJson(JSONArray arr) {
        if (arr == null || arr.size() == 0) {
            return null;
        }
        List<Branch> branches = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            branches.add(fromJson(arr.getJSONObject(i)));
        }
        return branches;
    }

    /**
     * One response candidate of a branch. evaluate decides whether it applies to a fact, and
     * isNoNext reports whether it leads to any further intent.
     */
    public static class OutputTemplate {
        public List<BranchCondition> conditions;
        public String conditionRelation;
        public String command;
        public List<String> nextIntents;
        public String nlg;
        public boolean nextAny;
        public boolean commandFirst;
        public boolean readOnly;
        public boolean clearBundle;

        public void setClearBundle(boolean clearBundle) {
            this.clearBundle = clearBundle;
        }

        public String getConditionRelation() {
            return conditionRelation;
        }

        public void setNextAny(boolean nextAny) {
            this.nextAny = nextAny;
        }

        public List<String> getNextIntents() {
            return nextIntents;
        }

        public String getNlg() {
            return nlg;
        }

        public boolean isClearBundle() {
            return clearBundle;
        }

        public boolean isCommandFirst() {
            return commandFirst;
        }

        public boolean isNextAny() {
            return nextAny;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        /**
         * True only when CheckUtil.isEmptyCollection accepts the next-intent list and nextAny is
         * false. A template with nextAny set therefore never counts as having no next step.
         */
        public boolean isNoNext() {
            return CheckUtil.isEmptyCollection(getNextIntents()) && !isNextAny();
        }

        public void setConditions(List<BranchCondition> conditions) {
            this.conditions = conditions;
        }

        public void setConditionRelation(String conditionRelation) {
            this.conditionRelation = conditionRelation;
        }

        public List<BranchCondition> getConditions() {
            return conditions;
        }

        public void setCommandFirst(boolean commandFirst) {
            this.commandFirst = commandFirst;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setNextIntents(List<String> nextIntents) {
            this.nextIntents = nextIntents;
        }

        public void setNlg(String nlg) {
            this.nlg = nlg;
        }

        public String getCommand() {
            return command;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        /**
         * Joins each condition's expression with the relation padded by single spaces. For
         * example, conditions "city required" and "age ge 18" with relation "and" give "city
         * required and age ge 18". With no conditions, the string passed to ConditionParser is
         * empty. Only successful matches are logged, under the JAVA-DM-PROCESS tag.
         */
        public boolean evaluate(JSONObject fact) {
            String relation = String.format(" %s ", conditionRelation);
            StringBuffer expr = new StringBuffer();
            if (conditions != null && !conditions.isEmpty()) {
                for (int i = 0; i < conditions.size(); i++) {
                    BranchCondition cond = conditions.get(i);
                    expr.append(cond.toExpression());
                    if (i < conditions.size() - 1) {
                        expr.append(relation);
                    }
                }
            }
            String rhs = expr.toString();
            boolean test = ConditionParser.parse(rhs).test(fact);
            if (test) {
                Log.d("JAVA-DM-PROCESS", "match condition : " + rhs);
            }
            return test;
        }

        public static OutputTemplate fromJson(JSONObject response) {
            OutputTemplate template = new OutputTemplate();
            // Templates without a conditionRelation key join their conditions with "and".
            if (response.containsKey("conditionRelation")) {
                template.setConditionRelation(response.getString("conditionRelation"));
            } else {
                template.setConditionRelation("and");
            }
            if (response.containsKey("nextIntent")) {
                // A nextIntent value that is not an array is ignored and leaves nextIntents null.
                // Array items are stored by their toString form.
                if (response.get("nextIntent") instanceof JSONArray) {
                    JSONArray nextIntent = response.getJSONArray("nextIntent");
                    List<String> list = new ArrayList<>(nextIntent.size());
                    for (Object intent : nextIntent) {
                        list.add(intent.toString());
                    }
                    template.setNextIntents(list);
                }
            }
            if (response.containsKey("readOnly")) {
                template.setReadOnly(response.getBooleanValue("readOnly"));
            }
            if (response.containsKey("nextAny")) {
                template.setNextAny(response.getBooleanValue("nextAny"));
            }
            if (response.containsKey("isClearBundle")) {
                template.setClearBundle(response.getBooleanValue("isClearBundle"));
            }
            if (response.containsKey("commandFirst")) {
                template.setCommandFirst(response.getBooleanValue("commandFirst"));
            }
            // Read after commandFirst, so runSequence "commandFirst" turns the flag on even when
            // commandFirst was false. Any other runSequence value leaves the flag as it was.
            if (response.containsKey("runSequence")) {
                if ("commandFirst".equals(response.getString("runSequence"))) {
                    template.setCommandFirst(true);
                }
            }
            if (response.containsKey("condition")) {
                template.setConditions(BranchCondition.listFromJson(response.getJSONArray("condition")));
            }
            if (response.containsKey("command")) {
                template.setCommand(response.getString("command"));
            }
            if (response.containsKey("nlg")) {
                template.setNlg(response.getJSONArray("nlg").toString());
            }
            return template;
        }

        /**
         * Returns Collections.emptyList for a null or empty array, so an empty response array
         * yields a non-null list, and adding to that list throws UnsupportedOperationException. A
         * branch with no "response" key at all still has null responses.
         */
        public static List<OutputTemplate> listFromJson(JSONArray arr) {
            if (arr == null || arr.size() == 0) {
                return Collections.emptyList();
            }
            List<OutputTemplate> res = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                res.add(fromJson(arr.getJSONObject(i)));
            }
            return res;
        }
    }

    /**
     * fromJson maps verbose operator names to short ones. It accepts operands either as a "params"
     * array or as a "param" name plus a "val" array.
     */
    public static class BranchCondition {
        public String type;
        public List<String> params;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Returns the bare type when there are no params. Otherwise it inserts the type into the
         * params list itself at index 1, unless it is already there, and joins the tokens with
         * spaces. For example, params ["age","18"] with type "ge" become ["age","ge","18"] and the
         * string "age ge 18". The already-there check makes repeated calls return the same string
         * instead of inserting the type again.
         */
        public String toExpression() {
            if (CheckUtil.isEmptyCollection(getParams())) {
                return type;
            }
            if (getParams().size() == 1 || !type.equals(getParams().get(1))) {
                getParams().add(1, type);
            }
            StringBuffer expr = new StringBuffer();
            for (int i = 0; i < getParams().size(); i++) {
                expr.append(getParams().get(i));
                if (i < getParams().size() - 1) {
                    expr.append(" ");
                }
            }
            return expr.toString();
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            JSONPath.set(json, "$.params", params);
            JSONPath.set(json, "$.type", type);
            return json;
        }

        public List<String> getParams() {
            return params;
        }

        public void setParams(List<String> params) {
            this.params = params;
        }

        public static BranchCondition of(String type, List<String> params) {
            BranchCondition condition = new BranchCondition();
            condition.setType(type);
            condition.setParams(params);
            return condition;
        }

        /**
         * The new condition refers to the same params list as the source. A change such as
         * toExpression's insertion therefore shows through both objects.
         */
        public static BranchCondition copy(BranchCondition that) {
            BranchCondition condition = new BranchCondition();
            condition.setType(that.getType());
            condition.setParams(that.getParams());
            return condition;
        }

        public static BranchCondition fromJson(JSONObject output) {
            BranchCondition condition = new BranchCondition();
            // "type" is read first and then replaced by a non-empty "opt". Likewise, "params" is
            // read first and then replaced by a non-empty "param".
            if (output.containsKey("type")) {
                condition.setType(output.getString("type"));
            }
            if (output.containsKey("opt")) {
                String opt = output.getString("opt");
                if (!CheckUtil.anyEmpty(opt)) {
                    // Only these four spellings are rewritten. Any other opt, such as "eq",
                    // becomes the type unchanged.
                    switch (opt) {
                        case "miss":
                            condition.setType("required");
                            break;
                        case "not equal":
                            condition.setType("ne");
                            break;
                        case "greater equal":
                            condition.setType("ge");
                            break;
                        case "less equal":
                            condition.setType("le");
                            break;
                        default:
                            condition.setType(opt);
                            break;
                    }
                }
            }
            if (output.containsKey("params")) {
                JSONArray params = output.getJSONArray("params");
                // An empty params array leaves params unset, so toExpression then returns the bare
                // type.
                if (params != null && !params.isEmpty()) {
                    List<String> val = new ArrayList<>(params.size());
                    for (Object item : params) {
                        val.add(item.toString());
                    }
                    condition.setParams(val);
                }
            }
            // A non-empty "param" replaces any "params" list. It becomes the first operand,
            // followed by the "val" items as strings; e.g. param "age" with val [18] gives
            // ["age","18"], which renders as "age ge 18" for type ge.
            if (output.containsKey("param") && !CheckUtil.anyEmpty(output.getString("param"))) {
                List<String> val = new ArrayList<>(2);
                val.add(output.getString("param"));
                if (output.containsKey("val") && !output.getJSONArray("val").isEmpty()) {
                    JSONArray val2 = output.getJSONArray("val");
                    for (Object item : val2) {
                        val.add(item.toString());
                    }
                }
                condition.setParams(val);
            }
            return condition;
        }

        /**
         * Returns null for a null or empty array. An OutputTemplate whose "condition" array is
         * empty therefore keeps null conditions, and evaluate builds an empty expression.
         */
        public static List<BranchCondition> listFromJson(JSONArray arr) {
            if (arr == null || arr.size() == 0) {
                return null;
            }
            List<BranchCondition> branches = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                branches.add(BranchCondition.fromJson(arr.getJSONObject(i)));
            }
            return branches;
        }
    }
}
