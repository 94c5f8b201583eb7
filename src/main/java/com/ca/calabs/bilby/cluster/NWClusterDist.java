/*
 * Measures the distance between two interactions as the Needleman-Wunsch dissimilarity ratio of
 * their request data, using the NW parameters held by the WeightedClustDist base. Responses play
 * no part, so interactions with identical requests score the same whatever they returned.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.nw.FastNeedlemanWunsch;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.nw.NWResult;
import com.ca.calabs.bilby.weightings.WeightingsCalc;
import com.ca.calabs.vat.MetaDesc;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NWClusterDist extends WeightedClustDist {
    private static final long serialVersionUID = 8359020458124140467L;

    public NWClusterDist(NWParams params, WeightingsCalc wc) {
        super(params,wc);
    }

    /**
     * Reuses the same params and weightings calc objects as the source, rather than copies of
     * them.
     */
    public NWClusterDist(NWClusterDist df){
        this(df.params,df.wc);
    }
	public WeightedClustDist copy() {
		return new NWClusterDist(this);
	}


	@Override
	/** Returns the Needleman-Wunsch dissimilarity ratio
	 *  between the requests of v1 and v2
	 */
	public double calcDistance(MetaDesc<? extends Interaction> v1,
			MetaDesc<? extends Interaction> v2) {
		char[] seq1 = v1.getCore().getRequest().getData();
		char[] seq2 = v2.getCore().getRequest().getData();
		// A new aligner is built for each pair of requests, so each call does a full alignment
		// with no state carried over.
		FastNeedlemanWunsch nw = new FastNeedlemanWunsch(seq1,seq2,params);
		NWResult result = nw.calc();
		double dist = result.getDissimilarityRatio();
		return dist;
	}

	/**
	 * Hashes only the reflective hash of params, seeded with 17 and 37; equals compares every
	 * field reflectively.
	 */
	@Override
	public int hashCode(){
		return new HashCodeBuilder(17,37)
		.append(HashCodeBuilder.reflectionHashCode(params))
		.toHashCode();
	}
	@Override
	public boolean equals(Object o){
		return EqualsBuilder.reflectionEquals(this, o);
	}
	@Override
	public String toString(){
		return "NWClusterDist(" + String.valueOf(params) + ")";
	}

}
