/*
 * Pairs a list of cluster descriptions with an optional hierarchy recording how they were
 * produced. The one-argument constructor leaves the hierarchy null, and hasChildren reports
 * whether one is present. size and isEmpty treat a null cluster list as empty, and equality
 * compares fields by reflection.
 */
package com.ca.calabs.bilby.cluster;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Container to hold clusters and information about how they were generated
 * so can be used in animations etc.
 *
 */
public class ClusterList  implements Serializable {
	
	private static final long serialVersionUID = 7504578500514857454L;

	/**
	 * Null when only the final clustering is known.
	 */
	ClusterHierarchy hierarchy;
	
	//List of the cluster descriptions
	List<ClusterDescription> clusters;
	
	public ClusterList(final List<ClusterDescription> cdescs){
		this(cdescs, null);
	}
	
	public ClusterList(final List<ClusterDescription> cdescs, final ClusterHierarchy hierarchy){
			this.hierarchy=hierarchy;
			this.clusters=cdescs;
	}	
	
	
	public List<ClusterDescription> getClusters(){
		return clusters;
	}
	
	public ClusterHierarchy getHierarchy(){
		return hierarchy;
	}
	
	public boolean hasChildren(){
		return hierarchy!=null;
	}
	
	public boolean isEmpty(){
		return clusters==null || clusters.isEmpty();
	}
	
	public int size(){
		if(clusters==null){
			return 0;
		}
		else{
			return clusters.size();
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// Passing true makes the reflective comparison include transient fields as well.
		return EqualsBuilder.reflectionEquals(this, o, true);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, true);
	}
	
	
	
	
}
