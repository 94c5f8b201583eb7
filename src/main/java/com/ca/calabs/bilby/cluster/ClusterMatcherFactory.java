package com.ca.calabs.bilby.cluster;

/**
 * A means for creating new ClusterMatchers
 *
 */
public interface ClusterMatcherFactory{

	/**
	 * Builds the matcher for one cluster, using the given parameters.
	 */
	ClusterMatcher create(final ClusterDescription cd, final ClusterParams params);

}
