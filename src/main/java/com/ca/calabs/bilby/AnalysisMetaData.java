/*
 * Holds a cluster list and a cluster method as a serializable pair, with equality that compares
 * both fields by reflection.
 */
package com.ca.calabs.bilby;

import com.ca.calabs.bilby.cluster.ClusterList;
import com.ca.calabs.bilby.cluster.ClusterMethod;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class AnalysisMetaData implements Serializable{

private static final long serialVersionUID = -2645152207200728523L;

ClusterList clusters;
	ClusterMethod cmeth;
	
	public AnalysisMetaData(){}
	
	public void setClusters(ClusterList clist)
	{	this.clusters=clist;
	}
	public ClusterList getClusters()
	{	return this.clusters;
	}
	
	public void setClusterMethod(ClusterMethod cmeth)
	{
		this.cmeth=cmeth;
	}
	public ClusterMethod getClusterMethod()
	{
		return cmeth;
	}

	public  boolean equals(Object o)
	{
		// The false argument leaves transient fields out, so only clusters and cmeth are compared,
		// each through its own equals.
		return EqualsBuilder.reflectionEquals(this, o,false);
		
	}
	
	
}
