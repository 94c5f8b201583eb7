package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionGroup;
import com.ca.calabs.vat.DistanceFunction;

import java.io.Serializable;

/**
 * Interface for using cluster descriptions or dissimilarity matrices as distance functions
 *
 */
public interface ClusterDistance extends DistanceFunction<Interaction>, Serializable{
	
	/**
	 * Sets weights, used by ClusterDissimilarity
	 * @param weights
	 */
	public void setWeights(final int[] weights);
	
	/**
	 * Calculates the cluster weights from prototype, if not weighted, returns normal
	 */
	public ClusterDistance calcWeights(final InteractionGroup group);
	

}
