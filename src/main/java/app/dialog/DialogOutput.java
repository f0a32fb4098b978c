/*
 * Holds one dialog turn's reply: the spoken text (nlg, ssml), an optional widget, the session-end
 * flag, the data source and command to run, branch conditions and the intents allowed next. An
 * instance is built empty, copied from another output, or read from a JSONObject object, and toJson uses
 * the same key names that the JSONObject constructor reads. TaskRouter.matchesOutput consults
 * acceptsIntent. OutputResolver replaces nlg, which at first holds templates, with the chosen text
 * and sets ssml to match it.
 */
package app.dialog;

import app.content.BaseItem;
import app.dialog.model.Branch.BranchCondition;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogOutput{
	
	static class ApiCall implements Cloneable{
		public String api;
		public HashMap<String, String> param;
		public ApiCall() {
			this.api = "";
			this.param = new HashMap<String, String>();
		}
		public ApiCall(String api, HashMap<String, String> param) {super();
			this.api = api;
			this.param = param;
		}
		
		/**
		 * For "search?q=a&bad&k=1=2" the api is "search" and only q=a is kept, since a pair
		 * without exactly one '=' is dropped. With no '?' the whole string becomes the api and
		 * param stays empty. A repeated key keeps its last value.
		 */
		public static ApiCall parse(String str){
			ApiCall call = new ApiCall();
			int i = str.indexOf('?');
			if(i == -1) {
				call.api = str;
				return call;
			}
			call.api = str.substring(0, i);
			String paramstr = str.substring(i+1);
			String[] parities = paramstr.split("&");
			for (String parity : parities) {
				String[] kv = parity.split("=");
				if(kv.length==2) {
					call.param.put(kv[0], kv[1]);
				}
			}
			return call;
		}
		
		@Override
		public ApiCall clone() {
			ApiCall copy = new ApiCall();
			copy.api = api;
			copy.param = (HashMap<String, String>) param.clone();
			return copy;
		}
		
		/**
		 * When json is null, api and param both stay null, and when the param lookup gives null,
		 * param stays null; toJson allows for that. Each parameter value is turned into a string
		 * with toString.
		 */
		public ApiCall(JSONObject json) {
			if(json != null) {
				this.api = json.getString("api");
				JSONObject paramJson = json.getJSONObject("param");
				if(paramJson != null) {
					this.param = new HashMap<String, String>();
					for(Map.Entry<String, Object> entry : paramJson.entrySet()) {
						this.param.put(entry.getKey(), entry.getValue().toString());
					}
				}
					
				
			}
		}
		
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			json.put("api", this.api);
			if(this.param != null)
				json.put("param", this.param);
			return json;
		}

		public String getApi() {
			return api;
		}
		public void setApi(String api) {
			this.api = api;
		}
		public HashMap<String, String> getParam() {
			return param;
		}
		public void setParam(HashMap<String, String> param) {
			this.param = param;
		}
		
		
	}
	
	public	String api;
	public	String task;
	public	String intentName;
	public	String nlg;
	public String ssml;
	public BaseItem widget;
	public boolean shouldEndSession;
	public int id;

	public String dataFrom;
	public	HashMap<String, String> param;
	public	ApiCall command;
	public	String runSequence;
	public	int status;
	/**
	 * Filled by putSlot and emptied by clearSlots; toJson does not write it and the JSONObject
	 * constructor does not read it.
	 */
	public	HashMap<String, String> slotValues;
	
	public List<BranchCondition> conditions;
	/**
	 * An empty or null list puts no limit on acceptsIntent, while containsNextIntent needs the
	 * name to be listed.
	 */
	public List<String> nextIntents;
	

	public DialogOutput() {
		super();
		this.nextIntents = new ArrayList<String>();
		this.slotValues = new HashMap<String, String>();
	}
	
	/**
	 * Every field except slotValues is copied by reference, so param, command, conditions and
	 * nextIntents are shared with the source, and changing them changes both.
	 */
	public DialogOutput(DialogOutput output){
		super();
		if(output.widget != null) {
			this.widget = output.widget;
		}
		this.nlg = output.nlg;
		this.ssml = output.ssml;
		this.shouldEndSession = output.shouldEndSession;
		this.id = output.id;
		this.task = output.task;
		this.intentName = output.intentName;
		this.api = output.api;
		this.dataFrom = output.dataFrom;
		this.param = output.param;
		this.command = output.command;
		this.runSequence = output.runSequence;
		this.status = output.status;
		this.conditions = output.conditions;
		this.nextIntents = output.nextIntents;
		this.slotValues = new HashMap<String, String>();
	}

	
	
	public void clearSlots(){
		this.slotValues.clear();
	}
	
	public void putSlot(String name, String value){
		this.slotValues.put(name, value);
	}
	
	/**
	 * Builds a new map from param, so later changes to the caller's map do not reach this output;
	 * a null map makes the HashMap constructor throw.
	 */
	public void setSource(String dataFrom, String api, Map<String, String> param) {
		this.api = api;
		this.dataFrom = dataFrom;
		this.param = (HashMap<String, String>) new HashMap<String, String>(param).clone();
	}

	public boolean containsNextIntent(String iname) {
		return nextIntents != null && nextIntents.contains(iname);
	}
	
	/**
	 * With nextIntents empty, any name returns true; with [a, b], only a or b returns true.
	 */
	public boolean acceptsIntent(String iname) {
		return nextIntents == null || nextIntents.isEmpty() || nextIntents.contains(iname);
	}
	
	public boolean hasNextIntents() {
		return nextIntents != null && !nextIntents.isEmpty();
	}
	
	/**
	 * The command is written only when its api is non-empty, and the widget only when its name is
	 * non-empty. Each condition goes through its own toJson into a JSONArray, which is passed to
	 * JSONPath.set with the path $.conditions. The list is written under the key nextIntent.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.fluentPut("nlg", nlg)
			.fluentPut("intentName", intentName)
			.fluentPut("task", task)
			.put("id", id);
		json.fluentPut("status", status)
			.fluentPut("shouldEndSession", shouldEndSession)
			.fluentPut("dataFrom", dataFrom);
		if(command != null && !command.getApi().isEmpty()) json.put("command", command.toJson());
		if(widget != null && widget.getName()!= null && !widget.getName().isEmpty()) {
			json.put("widget", widget.toMap());
		}
		json.fluentPut("ssml", ssml)
			.fluentPut("runSequence", runSequence)
			.fluentPut("api", api)
			.fluentPut("param", param);
		
		json.fluentPut("nextIntent", nextIntents);
			
		if(conditions != null){
			JSONArray condarr = new JSONArray();
			for(BranchCondition cond : conditions) condarr.add(cond.toJson());
			JSONPath.set(json, "$.conditions", condarr);
		}
		return json;
	}
	
	/**
	 * Calling this() first creates nextIntents and slotValues before entries are added to them.
	 * Unlike ApiCall, param values are cast to String, so a value that is not a string throws
	 * ClassCastException.
	 */
	public DialogOutput(JSONObject json){
		this();
		JSONObject widget = json.getJSONObject("widget");
		if(widget != null) {
			this.widget = BaseItem.parse(json.getJSONObject("widget"));
		}
		this.intentName = json.getString("intentName");
		this.nlg = json.getString("nlg");
		this.ssml = json.getString("ssml");
		this.shouldEndSession = json.getBoolean("shouldEndSession");
		this.id = json.getInteger("id");
		this.task = json.getString("task");
		this.api = json.getString("api");
		this.dataFrom = json.getString("dataFrom");
		JSONObject pjson = json.getJSONObject("param");
		if(pjson != null) {
			this.param = new HashMap<>();
			for(Map.Entry<String, Object> pair:pjson.entrySet()) {
				this.param.put(pair.getKey(), (String) pair.getValue());
			}
		}
		JSONObject cjson = json.getJSONObject("command");
		if(cjson != null){
			this.command = new ApiCall(cjson);
		}
		this.runSequence = json.getString("runSequence");
		this.status = json.getInteger("status");
		
		JSONArray nextArr = json.getJSONArray("nextIntent");
		if(nextArr != null && nextArr.size() > 0) {
			for(int i=0;i<nextArr.size();i++)
			nextIntents.add(nextArr.getString(i));
		}
		
		JSONArray condarr = json.getJSONArray("conditions");
		if(condarr != null) this.conditions = BranchCondition.listFromJson(condarr);
		
	}
	
	public boolean isShouldEndSession() {
		return shouldEndSession;
	}

	public void setShouldEndSession(boolean shouldEndSession) {
		this.shouldEndSession = shouldEndSession;
	}


	public void setId(int id) {
		this.id = id;
	}

	public void setIntentName(String intentName) {
		this.intentName = intentName;
	}

	public String getApi() {
		return api;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getDataFrom() {
		return dataFrom;
	}

	public HashMap<String, String> getParam() {
		return param;
	}

	public ApiCall getCommand() {
		return command;
	}

	public String getRunSequence() {
		return runSequence;
	}

	public int getStatus() {
		return status;
	}

	public void setNlg(String nlg) {
		this.nlg = nlg;
	}

	public String getNlg() {
		return nlg;
	}

	public void setSsml(String ssml) {
		this.ssml = ssml;
	}

	public String getSsml() {
		return ssml;
	}

	public void setNextIntents(List<String> nextIntents) {
		this.nextIntents = nextIntents;
	}

	public List<String> getNextIntents() {
		return nextIntents;
	}

	public void setWidget(BaseItem widget) {
		this.widget = widget;
	}

	public BaseItem getWidget() {
		return widget;
	}

	public void setParam(HashMap<String, String> param) {
		this.param = param;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCommand(ApiCall command) {
		this.command = command;
	}
	
	public void setRunSequence(String runSequence) {
		this.runSequence = runSequence;
	}

	/**
	 * Returns null both when no conditions are set and when idx is out of range, because that
	 * exception is caught.
	 */
	public BranchCondition getCondition(int idx) {
		try{
			return conditions == null ? null : conditions.get(idx);
		}catch(Exception e){}
		return null;
	}

	public List<BranchCondition> getConditions() {
		return conditions;
	}

	public void setConditions(List<BranchCondition> conditions) {
		this.conditions = conditions;
	}
	
}
