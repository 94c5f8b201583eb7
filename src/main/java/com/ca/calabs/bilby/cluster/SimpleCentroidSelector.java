/*
 * Picks a cluster's prototype as the member interaction at the centroid index that MatrixUtil
 * computes from the cluster's dissimilarity matrix, and wraps that member's request in a
 * SimpleCentroid with no weightings.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.util.MatrixUtil;

import java.util.List;

public class SimpleCentroidSelector implements PrototypeSelector {

	private static final long serialVersionUID = 2728529469764334295L;

	@Override
	public SimpleCentroid calcCentroid(ClusterDescription cdesc,ClusterParams cparams) {
		double [][] distances = cdesc.getDissimMatrix();
		int centroid_idx = MatrixUtil.calcCentroid(distances);
		
		List<Interaction> intrList = cdesc.getInteractions();
		Interaction centroid_intr = intrList.get(centroid_idx);
		return new SimpleCentroid(centroid_intr.getRequest(), centroid_intr, null);
	}
	
}
