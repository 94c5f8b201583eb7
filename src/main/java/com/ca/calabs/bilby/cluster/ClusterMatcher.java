package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.MatchingNode;
import com.ca.calabs.bilby.Message;

/**
 * Matcher bound to a single cluster description. It scores requests against that cluster.
 */
public interface ClusterMatcher extends MatchingNode {
	
	
	/**
	 * Compares a request to the cluster
	 * @param rq
	 * @return
	 */
	@Override
	double compare(Message rq);
	
	/**
	 * Returns the member interaction that matches this request
	 * @param rq
	 * @return 
	 */
	@Override
	Interaction getMatchingInteraction(Message rq);
	
	/**
	 * Returns cluster description
	 * @return
	 */
	@Override
	ClusterDescription getClusterDescription();
	
	
}
