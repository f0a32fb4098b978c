/*
 * Holds one skill's dialog session: the history of DM inputs and dialog outputs, the DMState, a
 * task name and a partial-match value. A bundle is built either fresh from a task name, with empty
 * lists and a new state, or from its own JSON form. toJSON writes it back to that form, skipping
 * empty lists. The latest input and output are always the last entries of their lists.
 */
package com.quavador.javadm;

import app.dialog.DialogOutput;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
* 用于存储一个Skill的交互过程所需的信息
*/

public class Bundle {

	public ArrayList<DMInput> inputs;
	public ArrayList<DialogOutput> outputs;
	public DMState state;
	public String partialMatchVal;
	public String taskName;
	
	
	/**
	 * Absent keys leave inputs, outputs or state null. saveInput and saveOutput recreate the lists
	 * when they are needed.
	 */
	public Bundle(JSONObject jObject) {
		if (jObject == null) return;
		taskName = jObject.getString("taskName");
		JSONArray jArray;
		JSONObject item;
		if ( (jArray = jObject.getJSONArray("inputs")) != null) {
			inputs = new ArrayList<DMInput>();
			for (int i = 0; i < jArray.size(); i++) {
				item = jArray.getJSONObject(i);
				if (item != null) {
					inputs.add(new DMInput(item));
				}
			}
		}
		if ( (jArray = jObject.getJSONArray("outputs")) != null) {
			outputs = new ArrayList<DialogOutput>();
			for (int i = 0; i < jArray.size(); i++) {
				item = jArray.getJSONObject(i);
				if (item != null) {
					outputs.add(new DialogOutput(item));
				}
			}
		}
		if (jObject.getJSONObject("state") != null) {
			state = new DMState(jObject.getJSONObject("state"));
		}
		partialMatchVal = jObject.getString("partialMatchVal");
	}
	
	public Bundle(String taskName) {
		this.taskName = taskName;
		inputs = new ArrayList<DMInput>();
		outputs = new ArrayList<DialogOutput>();
		state = new DMState();
	}
	
	/**
	 * Returns the newest input; for example, with three saved inputs it returns index 2.
	 */
	public DMInput getCurInput() {
		if (inputs == null || inputs.isEmpty()) return null;
		return inputs.get(inputs.size() - 1);
	}
	
	public DialogOutput getCurOutput() {
		if (outputs == null || outputs.isEmpty()) return null;
		return outputs.get(outputs.size() - 1);
	}
	
	public ArrayList<DMInput> getInputs() {
		return inputs;
	}
	
	public String getIntent() {
		return state.getIntent();
	}
	
	public String getPartialMatchVal() {
		return partialMatchVal;
	}
	
	public DMState getState() {
		return state;
	}
	
	public String getTaskName() {
		return taskName;
	}

	/**
	 * Empties both lists and the state in place, keeping the same objects.
	 */
	public void reset() {
		if (inputs != null) inputs.clear();
		if (outputs != null) outputs.clear();
		if (state != null) state.clear();
	}

	/**
	 * Unlike reset, this drops the list itself, and the next saveInput creates a new one.
	 */
	public void resetInput() {
		inputs.clear();
		inputs = null;
	}
	
	public void saveInput(DMInput input) {
		if (inputs == null) inputs = new ArrayList<DMInput>();
		inputs.add(input);
	}
	
	public void saveOutput(DialogOutput output) {
		if (outputs == null) {
			outputs = new ArrayList<DialogOutput>();
		}
		outputs.add(output);
	}
	
	public void setPartialMatchVal(String val) {
		partialMatchVal = val;
	}
	
	/**
	 * partialMatchVal is written even when null, while empty input and output lists are left out
	 * entirely.
	 */
	public JSONObject toJSON() {
		JSONObject jObject = new JSONObject();
		jObject.put("taskName", taskName);

		if (inputs != null && !inputs.isEmpty()) {
			JSONArray jArray = new JSONArray();
			for (DMInput input : inputs) {
				jArray.add(input.toJSON());
			}
			jObject.put("inputs", jArray);
		}

		if (outputs != null && !outputs.isEmpty()) {
			JSONArray jArray = new JSONArray();
			for (DialogOutput output : outputs) {
				jArray.add(output.toJson());
			}
			jObject.put("outputs", jArray);
		}

		if (state != null)
			jObject.put("state", state.toJSON());

		jObject.put("partialMatchVal", partialMatchVal);

		return jObject;
	}
}
