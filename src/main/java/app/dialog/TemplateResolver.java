/*
 * Fills $...$ placeholders in reply templates in two passes. The first uses slot and database
 * values from the dialog state through ConditionParser. The second looks up a data-source
 * placeholder through a Resolver. ResolvedText carries the text together with a running position
 * that each pass raises when it substitutes.
 */
package app.dialog;

import app.config.ParseConfig;
import app.config.Resolver;
import app.filter.ConditionParser;
import app.filter.ParsedExpression;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONObject;

import com.quavador.javadm.DMState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateResolver {
	public static class ResolvedText {
		public String text;
		public int position;
		public ResolvedText(String text, int position) {
			super();
			this.text = text;
			this.position = position;
		}
		
	}

	/**
	 * Matches a dollar sign, then word characters, dots or brackets, then a dollar sign, as in
	 * $slot.city$ or $list[0]$.
	 */
	public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$[\\w\\.\\[\\]]+\\$");
	
	/**
	 * Works only when ConditionParser's own pattern finds a placeholder. Slot values from every
	 * user-goal inform are merged into one object, and a new object is used when the state has no
	 * database result. Position rises by the count ConditionParser reports, so a start of 0 with a
	 * count of 2 gives 2.
	 */
	public static ResolvedText resolveSlots(DMState state, ResolvedText orig){
		if(ConditionParser.PLACEHOLDER_PATTERN.matcher(orig.text).find()){
			JSONObject slotJson = new JSONObject();
			if(state.getUserGoal() != null && !state.getUserGoal().isEmpty()){
				for(DMState.Inform slotValue : state.getUserGoal().values()) slotJson.putAll(slotValue.toSlotJson());
			}
			JSONObject dbresJSON = state.getDbresJSON();
			if(dbresJSON == null){
				dbresJSON = new JSONObject();
			}
			dbresJSON.fluentPut("slot", slotJson);
			ParsedExpression eval = ConditionParser.resolvePlaceholders(orig.text, dbresJSON);
			return new ResolvedText(eval.getText(), eval.getCount() + orig.position);
		}
		return orig;
	}
	
	public static ResolvedText resolveDataSource(JSONObject requestParam, ResolvedText orig, Resolver context){
		if(requestParam == null || CheckUtil.anyEmpty(requestParam.getString("param"))){
			return orig;
		}
		String nosqlFlag = ParseConfig.getParseFlag();
		String api = ParseConfig.getParseUrl();
		
		Matcher nosqlMatcher = PLACEHOLDER_PATTERN.matcher(orig.text);
		if(nosqlMatcher.find()){
			// Only the first placeholder is checked. For $F.users$, where F is the configured
			// flag, the collection is users, because the character after the flag is skipped.
			// Every copy of that exact placeholder is replaced, and position rises by one.
			String expr = orig.text.substring(nosqlMatcher.start()+1, nosqlMatcher.end()-1);
			if(expr.length() > nosqlFlag.length() && expr.substring(0, nosqlFlag.length()).equals(nosqlFlag)){
				//parse query
				String collection = expr.substring(nosqlFlag.length()+1);
				String field = requestParam.getString("param");
				if(context != null){
					String nosqlResult = context.resolve(api, collection, field);
					if(null != nosqlResult){
						JSONObject resultJson = JSON.parseObject(nosqlResult);
						Object sub = JSONPath.eval(resultJson, "$.result");
						if(sub != null && sub instanceof JSONObject){
							String subStr = ((JSONObject)sub).toJSONString();
							if(subStr != null && !subStr.isEmpty()){
								return new ResolvedText(orig.text.replace(nosqlMatcher.group(), subStr), orig.position + 1);
							}
						}
					}
				}
			}
		}
		return orig;
	
	}
	
	public static ResolvedText resolveAuthTemplate(DMState state, String input, Resolver context){
		ResolvedText resolved = resolveSlots(state, new ResolvedText(input, 0));
		return resolveDataSource(state.getAuthParams() , resolved, context);
	}
}
