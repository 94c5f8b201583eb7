/*
 * Measures the distance between two clustered interactions by comparing only their request data
 * with SimpleDistance. The alignment parameters and weightings calculator held by the base class
 * are passed along by copy but are not used by the comparison itself.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.nw.SimpleDistance;
import com.ca.calabs.bilby.weightings.WeightingsCalc;
import com.ca.calabs.vat.MetaDesc;

public class SimpleClusterDistance extends WeightedClustDist {

	private static final long serialVersionUID = -139196737351662146L;

	public SimpleClusterDistance(NWParams params,WeightingsCalc wc){
		super(params,wc);
	}
	
	
	/* (non-Javadoc)
	 * @see com.ca.calabs.bilby.cluster.ClusterDistance#calcDistance(com.ca.calabs.vat.MetaDesc, com.ca.calabs.vat.MetaDesc)
	 */
	@Override
	public double calcDistance(MetaDesc<? extends Interaction> v1,
			MetaDesc<? extends Interaction> v2) {
		char [] seq1 = v1.getCore().getRequest().getData();
		char []seq2 = v2.getCore().getRequest().getData();
		
		SimpleDistance simpdist = new SimpleDistance();
		// The third argument is null, and a fresh SimpleDistance is made on every call.
		double dist = simpdist.calculate(new Message(seq1), new Message(seq2), null);
		return dist;
	}

	@Override
	public WeightedClustDist copy() {
		return new SimpleClusterDistance(getParams(), wc);
	}

	
}
