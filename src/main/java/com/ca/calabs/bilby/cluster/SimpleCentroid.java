/*
 * Holds a cluster prototype built from one request message and the interaction it came from, with
 * optional weightings. The description starts as the request's data text, and both the description
 * and the weightings can be replaced later through the setters.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.weightings.Weightings;

public class SimpleCentroid implements Prototype {


	private static final long serialVersionUID = -5028722592082278710L;
	final Message centroidRq;
	Weightings weights;
	Interaction rqRsp;
	String desc;
	public SimpleCentroid(final Message rq,final Interaction rqRsp, final Weightings ws) {
		this.centroidRq = rq;
		this.weights = ws;
		this.rqRsp = rqRsp;
		// A null request leaves the description null rather than failing.
		this.desc = centroidRq!=null?centroidRq.getDataAsString():null;
	}
	@Override
	public Message getMessage() {
		return this.centroidRq;
	}
	
	@Override
	public Interaction getInteraction() {
		return rqRsp;
	}
	@Override
	public String getDesc() {
		return desc;
	}
	@Override
	public void setDesc(String s) {
		this.desc = s;
	}
	@Override
	public Weightings getWeights() {
		return weights;
	}
	@Override
	public void setWeights(Weightings weights) {
		this.weights = weights;
	}
	
	
}
