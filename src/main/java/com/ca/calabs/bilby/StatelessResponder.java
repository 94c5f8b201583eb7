package com.ca.calabs.bilby;

import com.ca.calabs.bilby.eval.EvalInfoResponder;
import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.factory.BilbyParams;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Default response generator. Gets all values from an injected list of {@link MatchingNode}
 *
 */
public class StatelessResponder implements EvalInfoResponder {

	/**
	 * Changing this breaks Java deserialization of previously serialized instances.
	 */
	private static final long serialVersionUID = -69900377756436251L;
	private List<MatchingNode> nodes;
	private boolean continueFromLastMatch ;
	/**
	 * -1 means no match yet, so the first scan starts at index 0 and the wrap-around scan does
	 * nothing.
	 */
	private int lastMatchIndex = -1;
	private Transformation transform ;
	private List<Message> defaultresp;
	/**
	 * Defaults to ACCEPT_ALL, so any node returning less than 1.01 can match.
	 */
	private double matchthreshold = ACCEPT_ALL;
	private AnalysisMetaData metadata;

	private static final Logger log = LoggerFactory.getLogger(StatelessResponder.class);
	/**
	 * @param matchers
	 * @param transform
	 */
	public StatelessResponder (List<MatchingNode> matchers, Transformation transform ) {
		// Continuing from the last match is off; a fresh empty metadata object is attached.
		this(matchers, transform, new AnalysisMetaData());
	}


	/** matching nodes list is assumed to be sorted by datasource order
	 * @param matchers
	 * @param transform
	 * @param continueFromLastMatch
	 */
	public StatelessResponder (List<MatchingNode> matchers, Transformation transform, boolean continueFromLastMatch ) {
		this(matchers, transform, new AnalysisMetaData());
		// Set after chaining because the three-argument constructor leaves the flag false.
		this.continueFromLastMatch  = continueFromLastMatch ;
	}

	public StatelessResponder (List<MatchingNode> matchers, Transformation transform, AnalysisMetaData metadata ) {
		this.nodes = matchers;
		this.transform = transform;
		this.metadata = metadata;
	}

	@Override
	public List<Message> generateResponse(Message rq) {
		return generateResponse(rq, null);
	}

	/** Core response generation API.
	 */
	@Override
	public List<Message> generateResponse(Message rq, EvaluationResult evalres) {
		List<Message> response = null;

		long current = System.nanoTime();
		Interaction trans= matchRequest(rq);

		long matching_time = System.nanoTime() - current;
		current = System.nanoTime();

		if (trans != null) {
			// A null result from translate also falls through to the default response.
			response = transform.translate(trans, rq);
		}
		long substitution_time = System.nanoTime() - current;

		//got no matching response? try for the default response
		if (response == null) {
			// May still be null if no default response was set.
			response = defaultresp;
		}

		if (evalres != null) {
			evalres.setIncomingRequest(rq.getDataAsString());

			if (trans != null) {
				evalres.setMatchingRequest(trans.getRequest().getDataAsString());
				evalres.setMatchingResponse(Interaction.concatRspsAsString(trans.getResponses()));
			}

			if (response != null) {
				evalres.setGeneratedResponse(Interaction.concatRspsAsString(response));
			}
			evalres.setMatchingTime(matching_time);
			evalres.setSubstitutionTime(substitution_time);
		}
		if (log.isDebugEnabled()) {
			// Only substitution time is logged; matching time goes to evalres alone.
			log.debug("Response generated in " + (substitution_time / 1000000.0) + " ms\n" + response + "\n");
		}
		return response;
	}

	/** Finds the interaction of the closest matching node below the match threshold
	 * @param rq
	 * @return the matching interaction, or null if no node matched
	 */
	private Interaction matchRequest(Message rq) {
		Interaction result= null;

		double min_dist= matchthreshold;
		MatchingNode closest = null;
		int match = -1;

		// With continuation the scan starts after the last matched node and runs to the end.
		for (int i = continueFromLastMatch ? lastMatchIndex + 1 : 0; i < nodes.size(); i++) {
			MatchingNode n = nodes.get(i);
			// dist is really a credibility
			double d = n.compare(rq);

			// Strict comparison: a node exactly at the threshold is rejected, and on ties the
			// earlier node wins.
			if (d< min_dist) {
				closest = n;
				min_dist = d;
				match = i;
			}
		}

		//got no match? all the way around to matches before last match
		// this unfortunately has to be the case in order to find matches that come before this point
		// when looking at an entire trace of interactions. It also means that if the next request is the same
		// as the previous, we will get the sequence twice
		if ((continueFromLastMatch ) && (match == -1)) {
			// Only runs when the forward pass found nothing. It ends with lastMatchIndex, so the
			// last matched node is retried too, e.g. 5 nodes, last match 2: forward pass tries 3
			// and 4, this pass 0, 1 and 2.
			for (int i = 0; i <= lastMatchIndex ; i++) {
				MatchingNode n = nodes.get(i);
				double d = n.compare(rq);

				if (d < min_dist) {
					closest = n;
					min_dist = d;
					match = i;
				}
			}
		}

		if (closest != null) {
			result = closest.getMatchingInteraction(rq);
			// Updated on every match, so a shared instance carries state from one request to the
			// next.
			lastMatchIndex  = match;
		}

		if (log.isDebugEnabled()) {
			log.debug("Selected transaction (distance=" + min_dist+ ")=\n" + result+ "\n");
		}

		return result;
	}

	@Override
	public List<MatchingNode> getMatchingNodes() {
		return nodes;
	}
	@Override
	public Transformation getTransformer() {
		return transform;
	}

	public void setDefaultResponse(List<Message> rsps) {
		this.defaultresp = rsps;
	}

	public void setMatchThreshold(double thresh) {
		this.matchthreshold = thresh;
	}

	@Override
	public List<Message> getDefaultResponse() {
		return defaultresp;
	}

	@Override
	public double getMatchThreshold() {
		return matchthreshold;
	}

	@Override
	public AnalysisMetaData getMetaData() {
		return metadata;
	}

	public void setMetaData (AnalysisMetaData meta) {
		this.metadata = meta;
	}

	@Override
	public BilbyParams getConfig() {
		// Always null here, which the interface allows.
		return null;
	}
}
