/*
 * Applies the same truncated Needleman-Wunsch comparison as TruncatedNWClusterDist, but to each
 * interaction's responses joined into one character sequence by Interaction.concatRsps.
 * Interactions are therefore grouped by how alike their responses are.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.nw.FastNeedlemanWunsch;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.nw.NWResult;
import com.ca.calabs.bilby.weightings.WeightingsCalc;
import com.ca.calabs.vat.MetaDesc;

public class TruncatedNWRspClusterDist extends
		NWRspClusterDist {

	private static final long serialVersionUID = -3930217690495876283L;
	private static final int MAX_SEQ_LEN = 5000;
	

	public TruncatedNWRspClusterDist(final NWParams params,final WeightingsCalc wc) {	
		super(params,wc);		
	}
	
	/**
	 * @see com.ca.calabs.bilby.cluster.ClusterDistance#calcDistance(com.ca.calabs.vat.MetaDesc, com.ca.calabs.vat.MetaDesc)
	 */
	@Override
	public double calcDistance(MetaDesc<? extends Interaction> v1,
			MetaDesc<? extends Interaction> v2) {
		Interaction core1 = v1.getCore();
		Interaction core2 = v2.getCore();
	
		// Requests are ignored here, and only the combined response text is aligned.
		char [] seq1 = Interaction.concatRsps(core1.getResponses()); //just get the response parts
		char []seq2 = Interaction.concatRsps(core2.getResponses());
		
		//rescale - take first MAX_SEQ_LEN 
		char [] cseq1;
		// Joined response text of 5000 characters or more is cut to its first 5000. With many or
		// long responses, the later ones may fall entirely outside the comparison.
		if(seq1.length<MAX_SEQ_LEN){
			cseq1 = seq1;
		} else {
			cseq1 = new char[MAX_SEQ_LEN];
			System.arraycopy(seq1, 0, cseq1,0, MAX_SEQ_LEN);
		}
		
		char [] cseq2; 
		if(seq2.length<MAX_SEQ_LEN){
			cseq2 = seq2;
		} else {
			cseq2 = new char[MAX_SEQ_LEN];
			System.arraycopy(seq2, 0, cseq2,0, MAX_SEQ_LEN);
		}
		final FastNeedlemanWunsch  nw = new FastNeedlemanWunsch(cseq1,cseq2,getParams());
		
		NWResult result = nw.calc();
		double dist =  result.getDissimilarityRatio();
		return dist;
	}
	
	@Override
	public String toString(){
		return "TruncatedNWRspClusterDist("+params+")";
	}
	
}
