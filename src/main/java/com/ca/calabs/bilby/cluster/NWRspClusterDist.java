/*
 * Measures the distance between two interactions as the Needleman-Wunsch dissimilarity ratio of
 * their responses. All responses of each interaction are joined into one character sequence by
 * Interaction.concatRsps before alignment, and the requests are ignored. It otherwise mirrors
 * NWClusterDist, including how copies share params and wc, and differs in its hash seeds.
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

/**
 * NWRspClusterDist measures the distance between interactions
 * based on the similarity of their responses
 */
public class NWRspClusterDist extends WeightedClustDist {
    private static final long serialVersionUID = 8863278018446186462L;

    public NWRspClusterDist(NWParams params, WeightingsCalc wc) {
        super(params,wc);
    }

    /**
     * Copies share the source's params and wc instances.
     */
    public NWRspClusterDist(NWRspClusterDist df){
        this(df.params,df.wc);
    }
	public WeightedClustDist copy() {
		return new NWRspClusterDist(this);
	}


	@Override
	/** Returns the Needleman-Wunsch dissimilarity ratio
	 *  between the concatenated responses of v1 and v2
	 */
	public double calcDistance(MetaDesc<? extends Interaction> v1,
			MetaDesc<? extends Interaction> v2) {
        // An interaction with several responses is compared as one joined sequence, so response
        // order changes the alignment.
        char[] seq1 = Interaction.concatRsps(v1.getCore().getResponses());
		char[] seq2 = Interaction.concatRsps(v2.getCore().getResponses());
		FastNeedlemanWunsch nw = new FastNeedlemanWunsch(seq1,seq2,params);
		NWResult result = nw.calc();
		double dist = result.getDissimilarityRatio();
		return dist;
	}

	/**
	 * Uses seeds 23 and 113 rather than NWClusterDist's 17 and 37, and hashes only params.
	 */
	@Override
	public int hashCode(){
		return new HashCodeBuilder(23,113)
		.append(HashCodeBuilder.reflectionHashCode(params))
		.toHashCode();
	}
	@Override
	public boolean equals(Object o){
		return EqualsBuilder.reflectionEquals(this, o);
	}
	@Override
	public String toString(){
		return "NWRspClusterDist(" + String.valueOf(params) + ")";
	}

}
