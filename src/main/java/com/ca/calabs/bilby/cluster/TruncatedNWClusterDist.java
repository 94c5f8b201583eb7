/*
 * Computes request-to-request distance for clustering with a Needleman-Wunsch alignment and
 * returns the alignment's dissimilarity ratio. Before aligning, it cuts each request's data to at
 * most MAX_SEQ_LEN characters, which bounds the work of each pairwise alignment.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.nw.FastNeedlemanWunsch;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.nw.NWResult;
import com.ca.calabs.bilby.weightings.WeightingsCalc;
import com.ca.calabs.vat.MetaDesc;

public class TruncatedNWClusterDist extends NWClusterDist {
	
	private static final long serialVersionUID = -6300344666599026942L;
	private static final int MAX_SEQ_LEN = 5000;
	


	public TruncatedNWClusterDist(NWParams params,WeightingsCalc wc){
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
		
		//rescale - take first MAX_SEQ_LEN 
		char [] cseq1;
		// Arrays shorter than the limit are used as they are, while one of 5000 characters or more
		// keeps only its first 5000. For example, a 7200-character request is compared on its
		// first 5000 only, so any difference after that point does not count.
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
	public String toString() {
		return "TruncatedNWClusterDist("+params+")";
	}




	
}
