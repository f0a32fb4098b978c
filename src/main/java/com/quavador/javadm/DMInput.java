/*
 * Wraps one turn of dialog-manager input, parsed from a JSONObject, which may carry an NLU result,
 * an event, a trigger intent or an error. The accessors read intent, skill, task and slots from
 * whichever source is present. A copy of the parsed NLU is kept in rawNlu, so setNluSlot and
 * setNluSlotName can edit nlu while the original stays available; toJSON writes both back.
 */
package com.quavador.javadm;

import app.dialog.CheckUtil;
import app.dialog.ErrorCodes;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
* 用于构造一个DM的输入数据
*/
public class DMInput {
	public NluResult nlu;
	public JSONObject event;
	public TriggerIntent triggerIntent;
	public JSONObject error;
	public NluResult rawNlu;
	public ErrorCodes.ErrorCode errorCode;


	public DMInput(JSONObject input) {

		if (input == null)
			return;

		JSONObject jobject = input.getJSONObject("nlu");
		if (jobject != null)
			nlu = new NluResult(jobject);
		event = input.getJSONObject("event");

		jobject = input.getJSONObject("triggerIntent");
		if (jobject != null)
			triggerIntent = TriggerIntent.parse(jobject);

		error = input.getJSONObject("error");
		//保存原始nlu的副本
		if(nlu != null){
			rawNlu = new NluResult(nlu);
		}
	}

	/**
	 * 检测输入是否合法，例如error字段等等
	 * @return 错误码，详见 ErrorCode定义
	 */
	public int checkFormat() {
		// An error object wins, and its errId is returned as is. Otherwise, non-empty NLU input
		// text, an event or a trigger intent each count as valid and give 0. With none of these, a
		// missing NLU yields E_NO_ASR, and an NLU without input text yields E_SKILLID_INVALID.
		if ( error != null )
			return error.getIntValue("errId");
		if ((getNluInput() != null && !getNluInput().isEmpty()) || getEvent() != null || getTriggerIntent() != null)
			return 0;

		if (getNlu() == null) return ErrorCodes.ErrorCode.E_NO_ASR.getCode();
		else return ErrorCodes.ErrorCode.E_SKILLID_INVALID.getCode();
	}

	public void clearTriggerIntentSlots() {
		if (triggerIntent != null)
			triggerIntent.clearSlots();
	}

	public JSONObject getEvent() {
		return event;
	}

	public JSONObject getEventData() {
		return event != null ? event.getJSONObject("widget") : null;
	}

	public String getEventIntent() {

		if (event != null) {
			try {
				return event.getString("eventId");
			} catch (JSONException e) {}
		}

		return null;
	}

	public String getEventTask() {
		try {
			return event != null ? event.getString("task") : null;
		} catch (JSONException e) {}

		return null;
	}

	public boolean getInputNluValid() {
		// && binds tighter than ||, so an event or a trigger intent alone makes this true even
		// without valid NLU.
		return nlu != null && nlu.isValid() && !getNluIntentName().isEmpty() || event != null || triggerIntent != null;
	}

	public NluResult getNlu() {
		return nlu;
	}

	public String getNluInput() {
		return nlu == null ? null : nlu.getInput();
	}

	public String getNluIntent() {

		// An NLU slot named intent takes precedence over the trigger intent's intent.
		if (nlu != null && nlu.getRawSlots() != null) {
			for (InputSlot slot : nlu.getRawSlots()) {
				if ("intent".equals(slot.getName()))
					return slot.getValue();
			}
		}

		if (triggerIntent != null)
			return triggerIntent.getIntent();

		return null;
	}

	public String getNluIntentName() {
		String intentName;
		// Maps a missing intent to an empty string, so callers can use isEmpty without a null
		// check.
		return (intentName = getNluIntent()) == null ? "" : intentName;
	}

	public String getNluSkill() {
		return nlu.getNluSkill();
	}

	public int getNluSlotCount() {

		if (nlu != null) {
			List<InputSlot> slots = nlu.getRawSlots();
			if (slots != null) {
				// Counts the raw slots minus at most one intent slot; for example, slots [intent,
				// city, date] give 2.
				int count = slots.size();

				for (InputSlot slot : slots) {

					if ("intent".equals(slot.getName())) {
						count--;
						break;
					}
				}

				return count;
			}
		}

		return 0;
	}

	/**
	 * Keeps only named, non-intent slots whose names don't start with two underscores; for
	 * example, [intent, __x, city] yields [city]. Returns null, not an empty list, when there is
	 * no NLU or no slot list.
	 */
	public ArrayList<InputSlot> getNluSlotsWithFilterName() {
		if (nlu != null && nlu.getRawSlots() != null) {
			ArrayList<InputSlot> slots = new ArrayList<InputSlot>(nlu.getRawSlots().size());


			for (InputSlot slot : nlu.getRawSlots()) {
				if (CheckUtil.anyEmpty(slot.getName()))
					continue;

				if ("intent".equals(slot.getName()))
					continue;

				if (slot.getName().startsWith("__"))
					continue;

				slots.add(slot);
			}

			return slots;
		}

		return null;
	}

	public String getNluTask() {
		return nlu.getNluTask();
	}

	public NluResult getRawNlu() {
		return rawNlu;
	}

	public String getSkillId() {
		NluResult nluResult;
		// The skill id comes from NLU first, then the trigger intent, then the event's skillId
		// field.
		if ((nluResult = nlu) != null)
			return nluResult.getNluSkillId();
		if (triggerIntent != null)
			return triggerIntent.getSkillId();

		return event != null ? event.getString("skillId") : null;
	}

	public JSONObject getTriggerData() {
		return triggerIntent != null ? triggerIntent.getWidget() : null;
	}

	public TriggerIntent getTriggerIntent() {
		return triggerIntent;
	}
	
	public List<InputSlot> getTriggerIntentSlots() {
		return triggerIntent != null ? triggerIntent.getSlots() : null;
	}

	public String getTriggerIntentTask() {
		return triggerIntent != null ? triggerIntent.getTask() : null;
	}

	public boolean isEvent() {
		return event != null;
	}

	public boolean isNlu() {
		return nlu != null && !nlu.isEmpty();
	}

	public boolean isTriggerIntent() {
		return triggerIntent != null;
	}

	public void setNluSlot(String slotName, String val){
		setNluSlot(slotName, val, false);
	}


	/**
	 * Renames every slot called name. Any exception, such as one from a null nlu, is swallowed and
	 * the slots stay as they were.
	 */
	public void setNluSlotName(String name, String newName){
        try{
            List<InputSlot> inputSlotList = nlu.getRawSlots();
            for(InputSlot slot: inputSlotList){
                if(slot.getName().equals(name)){
                    slot.setName(newName);
                }
            }
        }catch (Exception e){

        }
    }

	public void setTriggerIntentSlot(String slotName, String val) {
		if (triggerIntent != null)
			triggerIntent.setSlot(slotName, val);
	}


	public JSONObject toJSON(){
		JSONObject jsonObject = new JSONObject();

		// NLU is written only when it is non-empty, while rawNlu is written whenever it is
		// present.
		if (nlu != null && !nlu.isEmpty()) {
			jsonObject.put("nlu", nlu.toJSON());
		}

		if (event != null) {
			jsonObject.put("event", event);
		}

		if (triggerIntent != null) {

			jsonObject.put("triggerIntent", triggerIntent);
		}

		if (error != null) {

			jsonObject.put("error", error);
		}
		if(rawNlu != null ){
			jsonObject.put("rawNlu", rawNlu.toJSON());
		}

		return jsonObject;
	}

	/**
	 * 设置语义槽值
	 * @param slotName 语义槽名字
	 * @param val    值，为null时删除该语义槽
	 * @param isComparative 为true时以该标志调用addSlot添加新语义槽
	 */
	public void setNluSlot(String slotName, String val, boolean isComparative) {


		// Creates an empty NluResult so slot edits also work on inputs that carried no NLU.
		if (nlu==null) {
			nlu = new NluResult();
		}

		List<InputSlot> nluSlots = nlu.getRawSlots();
		ArrayList<InputSlot> deleteSlots = new ArrayList<InputSlot>();
		int slotCount = nlu.getSlotCount();

		// With a non-null val, the first matching slot is updated and the method returns at once.
		// With a null val, matches are collected and removed after the loop instead of during
		// iteration over the same list.
		for (InputSlot dmSlot : nluSlots) {

			if (slotName.equals(dmSlot.getName())) {
				if (val == null) {
					deleteSlots.add(dmSlot);
					nlu.setSlotCount(slotCount - deleteSlots.size());
				} else {
					dmSlot.setValue(val);
					return;
				}
			}
		}

		// A null val with no match changes nothing. A non-null val with no match appends a new
		// slot and raises the count, so slotCount 2 becomes 3.
		if (deleteSlots.size() > 0 || val == null) {


			for (InputSlot dmSlot : deleteSlots) {
				nluSlots.remove(dmSlot);
			}
		} else {

			if (isComparative) {
				nlu.addSlot(slotName, val, isComparative);
			} else {
				nlu.addSlot(slotName, val);
			}

			nlu.setSlotCount(slotCount + 1);
		}
	}
}
