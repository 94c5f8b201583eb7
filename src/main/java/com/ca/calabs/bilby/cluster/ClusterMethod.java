/*
 * Contract for turning an interaction library into clusters and exposing the distance used.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.InteractionLibrary;

import java.io.Serializable;

public interface ClusterMethod  extends Serializable{
	
	public ClusterList calc(final InteractionLibrary ilib);
	
	public ClusterDistance getDistanceFunction();

}
