/*
 * Turns the current output's nlg, which holds reply templates, into the final NLG and SSML.
 * resolveCurrentOutput parses the templates into IntentGroups and passes them to pickBest.
 * pickBest resolves every candidate's placeholders through TemplateResolver, keeps those with none
 * left, and takes the one with the highest score. pickRandom is the fallback when no candidate
 * qualifies.
 */
package app.dialog;

import app.dialog.TemplateResolver.ResolvedText;
import app.config.Resolver;
import app.filter.ConditionParser;
import app.dialog.model.IntentGroup;
import app.dialog.model.IntentGroup.Candidate;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;

import com.quavador.javadm.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class OutputResolver {
	public final Resolver context;

	public OutputResolver(Resolver context) {
		super();
		this.context = context;
	}
	
	/**
	 * Only groups with candidates are chosen from; null is returned when no group has any.
	 * Placeholders are resolved here but left in if unresolved. The result takes the
	 * SSML's position when there is SSML, and the NLG's otherwise.
	 */
	private Candidate pickRandom(Bundle bundle, List<IntentGroup> groups){
		Random random = new Random();
		List<IntentGroup> nonEmpty = new ArrayList<IntentGroup>(groups.size());
		for(IntentGroup group : groups){
			if(group.getCandidates() != null && !group.getCandidates().isEmpty()) nonEmpty.add(group);
		}
		if(nonEmpty.isEmpty()) return null;
		List<Candidate> candidates = nonEmpty.get(random.nextInt(nonEmpty.size())).getCandidates();
		Candidate choice = candidates.get(random.nextInt(candidates.size()));
		String nlg = choice.getText();
		String ssml = choice.getSsml();
	
		ResolvedText resolvedNlg = TemplateResolver.resolveAuthTemplate(bundle.getState(), nlg, context);
		if(ssml != null){
			ResolvedText resolvedSsml = TemplateResolver.resolveAuthTemplate(bundle.getState(), ssml, context);
			return new Candidate(resolvedNlg.text, resolvedSsml.text, resolvedSsml.position);
		}
		else return new Candidate(resolvedNlg.text, null, resolvedNlg.position);
	}
	
	private Candidate pickBest(Bundle bundle, List<IntentGroup> groups){
		List<Candidate> all = new ArrayList<IntentGroup.Candidate>(groups.size());
		for(IntentGroup info : groups){
			if(info.getCandidates() != null) all.addAll(info.getCandidates());
		}
		List<Candidate> filtered = new ArrayList<IntentGroup.Candidate>(all.size());
		
		for(Candidate cand : all){
			String nlg = cand.getText();
			String ssml = cand.getSsml();
			
			boolean added = false;
			// A candidate with both texts is kept with its SSML when the resolved SSML has no
			// placeholder left; only the SSML is checked at this step. If not, it can still be
			// kept with NLG only, provided its resolved NLG has no placeholder left.
			if(!CheckUtil.anyEmpty(ssml) && !CheckUtil.anyEmpty(nlg)){
				//skip any with placeholders
				ResolvedText resolvedSsml = TemplateResolver.resolveAuthTemplate(bundle.getState(), ssml, context);
				if(!ConditionParser.PLACEHOLDER_PATTERN.matcher(resolvedSsml.text).find()){
					ResolvedText resolvedNlg = TemplateResolver.resolveAuthTemplate(bundle.getState(), nlg, context);
					filtered.add(new Candidate(resolvedNlg.text, resolvedSsml.text, resolvedSsml.position));
					added = true;
				}
			}
			if(!added && !CheckUtil.anyEmpty(nlg)){
				//skip any with placeholders
				ResolvedText resolvedNlg = TemplateResolver.resolveAuthTemplate(bundle.getState(), nlg, context);
				if(!ConditionParser.PLACEHOLDER_PATTERN.matcher(resolvedNlg.text).find()){
					filtered.add(new Candidate(resolvedNlg.text, null, resolvedNlg.position));
				}
			}
		}
		// Each kept candidate was built with its resolved position as the third argument. Sorting
		// with ResultScoreComparator puts the highest getScore first.
		if(filtered.isEmpty()) return pickRandom(bundle, groups);
		Collections.sort(filtered, new ResultScoreComparator(this));
		return filtered.get(0);
	}

	/**
	 * Resolves the NLG templates of the current output and sets the chosen NLG and SSML on it.
	 * @param bundle
	 */
	public void resolveCurrentOutput(Bundle bundle){
		DialogOutput curOutput = bundle.getCurOutput();
		if(curOutput == null) return;
		
		String nlx = curOutput.getNlg();
		if(nlx == null) return;
		List<IntentGroup> groups;
		// A JSONException thrown while parsing is taken to mean nlg is plain text, which becomes a single
		// group. singletonList gives an immutable list.
		try{
			JSONArray nlgArr = JSON.parseArray(nlx);
			groups = (List<IntentGroup>) IntentGroup.listFromJson(nlgArr);
		}catch(JSONException e){
			//nlg is not a JSON array
			IntentGroup group = new IntentGroup(nlx);
			groups = Collections.singletonList(group);
		}
		if(groups == null){
			curOutput.setNlg("");
			return;
		}
		Candidate picked = resolve(bundle, groups);
		if(picked == null){
			curOutput.setNlg("");
			return;
		}
		curOutput.setNlg(picked.getText());
		curOutput.setSsml(picked.getSsml());
	}

	public Candidate resolve(Bundle bundle, List<IntentGroup> groups) {
		Candidate picked = pickBest(bundle, groups);
		return picked;
	}
}
