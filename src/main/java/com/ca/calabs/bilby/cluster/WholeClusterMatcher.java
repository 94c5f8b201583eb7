/*
 * Matches incoming requests against one whole cluster. On construction it asks the configured
 * selector for the cluster's prototype. compare measures a request against that prototype, and
 * getMatchingInteraction scans every member for the one whose request is nearest by the same
 * distance function. Weightings are stored on and read from the prototype, and the distance
 * function can be swapped after construction.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionGroup;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.weightings.Weightings;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import java.util.List;

public class WholeClusterMatcher implements ClusterMatcher {

	private static final long serialVersionUID = -745422752400500881L;

	final ClusterDescription cdesc;
	DistanceF distf;
	final Prototype centroid;
	final PrototypeSelector cSelector;
	
	public WholeClusterMatcher(final ClusterDescription cdesc,final ClusterParams cparams) {
		this.cdesc = cdesc;
		this.distf = cparams.getDistf();
		this.cSelector = cparams.getSelector();
		// The selector runs only here, so changing the distance function later does not recompute
		// the prototype.
		centroid = cSelector.calcCentroid(cdesc,cparams);
		
	}
	

	@Override
	public double compare(Message Rq) {
		double dist = distf.calculate(centroid, Rq);
		return dist;
	}

	@Override
	public Interaction getMatchingInteraction(final Message rq) {
		List<Interaction> interactionList = cdesc.getInteractions();
		
		// Only a strictly smaller distance replaces the match, so among ties the first member in
		// list order wins. An empty cluster returns null, as does one whose distances are all
		// Double.MAX_VALUE or NaN.
		double minDistance = Double.MAX_VALUE;
		Interaction match = null;
		for(Interaction inter : interactionList){
			double dist = distf.calculate(inter.getRequest(), rq);
			if(dist<minDistance){
				minDistance = dist;
				match = inter;
			}
		}
		return match;
	}

	@Override
	public ClusterDescription getClusterDescription() {
		return cdesc;
	}

	@Override
	public InteractionGroup getInteractionGroup() {
		return cdesc;
	}

	   /**
	 * Factory for implementations to generate ClusterMatchers
	 */
	public static class Factory implements ClusterMatcherFactory {

		/* (non-Javadoc)
		 * @see com.ca.calabs.bilby.cluster.ClusterMatcherFactory#create(com.ca.calabs.bilby.cluster.ClusterDescription, com.ca.calabs.bilby.cluster.ClusterParams)
		 */
		@Override
		public ClusterMatcher create(ClusterDescription cdesc,
				ClusterParams cparams) {		
			return new WholeClusterMatcher(cdesc,cparams);
		}
		
		
	}


	@Override
	public void calcWeights(WeightingsCalc wc) {

	}


	@Override
	public void setWeights(Weightings weights) {
		// Without a prototype, the weightings are silently discarded.
		if(centroid!=null)
			centroid.setWeights(weights);
		
	}


	@Override
	public Weightings getWeights() {
		if(centroid!=null)
			return centroid.getWeights();
		else
			return null;
	}


	@Override
	public Prototype getPrototype() {
		if(centroid!=null){
			return centroid;
		} else{
		 return null;
		}
	}


	@Override
	public DistanceF getDistanceFunction() {
		return distf;
	}


	@Override
	public void setDistanceFunction(DistanceF df) {
		this.distf = df;
	}


	
}
