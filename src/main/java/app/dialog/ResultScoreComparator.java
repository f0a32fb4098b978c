/*
 * Subtracts o1's score from o2's, so Collections.sort puts the highest-scoring candidate at index
 * 0, which pickBest then returns.
 */
package app.dialog;

import app.dialog.model.IntentGroup.Candidate;

import java.util.Comparator;

/**
 * Orders candidates by descending score.
 */
public class ResultScoreComparator implements Comparator<Candidate> {
	public final OutputResolver resolver;
	
	public ResultScoreComparator(OutputResolver resolver) {
		super();
		this.resolver = resolver;
	}


	@Override
	public int compare(Candidate o1, Candidate o2) {
		return o2.getWeight() - o1.getWeight();
	}

}
