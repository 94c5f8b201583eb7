/*
 * Holds one cluster: the dissimilarity matrix and member interactions it is given, plus an
 * editable text description. The constructor sets the description to "Cluster (n)" from the member
 * count. getRqsChar turns each member request into characters, and equality and hashing compare
 * fields by reflection.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Stores a pairwise dissimilarity matrix and the member interactions
 */
public class ClusterDescription implements Serializable, InteractionGroup {


	private static final long serialVersionUID = 1440331594538612086L;
	
	public final double dissimMatrix[][];
	public final List<Interaction> intrList;
	
	public String desc;


	

	/**
	 * Stores the given matrix and list references as they are; intrs must be non-null for the
	 * description, e.g. three interactions give "Cluster (3)".
	 */
	public ClusterDescription(final double[][] matrix,
			final List<Interaction> intrs) {
		
		dissimMatrix=matrix;
		intrList=intrs;
		this.desc="Cluster (" +intrs.size()+")";
	}

	@Override
	public List<Interaction> getInteractions() {
		return intrList;
	}
	
	public double[][] getDissimMatrix(){		
		return dissimMatrix;
	}
	
	public String toString(){
		StringBuffer sb=new StringBuffer();
		
		for(Interaction inter: intrList){
			String str=inter.getRequest().toString()+"\t"+inter.getResponses().toString()+"\n";
			sb.append(str);
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Returns one char array per member, in list order, each built from the request's data string.
	 */
	public static List<char[]> getRqsChar(ClusterDescription cd){
		List<char[]> rqsChar=new ArrayList<char[]>(cd.intrList.size());
		for(Interaction inter: cd.intrList){
			rqsChar.add(inter.getRequest().getDataAsString().toCharArray());
		}
		return rqsChar;
	}

	@Override
	public int size() {
		if(intrList!=null)
			return intrList.size();
		else
			return 0;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String s) {
		desc=s;
	}
	
	@Override
	public boolean equals(Object o) {
		// Reflection covers desc as well, so two clusters with identical members but different
		// descriptions are unequal; transient fields are skipped.
		return EqualsBuilder.reflectionEquals(this, o, false);
	}
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, false);
	}
	
	
	

}
