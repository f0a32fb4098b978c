/*
 * Decides which task a turn belongs to and whether the current NLU intent fits the dialog in
 * progress. applyTask picks the task by the kind of input. checkIntentMatch tests the new intent
 * against the required slots of the previous intent in the intent tree. matchesOutput tests it
 * against the next intents the previous output allows.
 */
package app.dialog;

import app.dialog.model.IntentTree;
import app.dialog.model.SkillSlotDef;

import com.quavador.javadm.Bundle;
import com.quavador.javadm.DMInput;
import com.quavador.javadm.InputSlot;

import java.util.ArrayList;
import java.util.List;

public class TaskRouter {

	public String separator = "&";
	public String tempPrefix = "sys.temp.";
	
	/**
	 * A trigger-intent task is set as given, with no fallback. NLU input falls back to defaultTask
	 * when its task is null or empty, and event input only when its task is null.
	 */
	public void applyTask(ProxyTag processor, DMInput input, String defaultTask) {
		if (input.isNlu()) {
			processor.setTaskName(input.getNluTask());
			if(processor.getTaskName() == null || processor.getTaskName().isEmpty()) {
				processor.setTaskName(defaultTask);
			}
		} else if (input.isTriggerIntent()) {
			processor.setTaskName(input.getTriggerIntentTask());
		} else {
			String task = input.getEventTask();
			if (task != null){
				processor.setTaskName(task);
			} else {
				processor.setTaskName(defaultTask);
			}
		}
	}
	
	public boolean checkIntentMatch(Bundle bundle, String lastTask, IntentTree intentTree) {
		String lastIntent = bundle.getIntent(); 
		
		DMInput input = bundle.getCurInput();
		String curIntent = input.getNluIntentName();
		
		boolean tempMatch = false;
		ArrayList<InputSlot> slist = input.getNluSlotsWithFilterName();
		if(slist != null) {
			for(InputSlot slot : slist) {
				if(slot.getName().contains(tempPrefix)) {
					tempMatch = true;
				}
			}
		}
		if(tempMatch) return true;
		
		if (CheckUtil.anyEmpty(new CharSequence[]{lastTask, lastIntent})) return true;
		
		List<SkillSlotDef> slots = intentTree.getSkill(lastTask).getIntent(lastIntent).getInputs();
		boolean match = true;
		// Because the test is a substring test, current intent "book_confirm" still matches last
		// intent "book". "weather" fails when a required slot of "book" has no inform in the
		// state.
		for(SkillSlotDef slotDef : slots) {
			if(slotDef.isRequired() && bundle.getState().getInform(slotDef.getName()) == null 
					&& !curIntent.isEmpty() && lastIntent!=null && !curIntent.contains(lastIntent)) {
				match = false;
				break;
			}
		}
		return match;
	}
	
	public boolean matchesOutput(Bundle bundle) {
		DMInput input = bundle.getCurInput();
		String intentName = input.getNluIntentName();
		DialogOutput preOutput = bundle.getCurOutput();
		
		if(preOutput != null && intentName != null && !intentName.isEmpty())
			return preOutput.acceptsIntent(intentName);
		else return true;
	}
}
