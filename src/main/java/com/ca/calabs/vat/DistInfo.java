/*
 * Pairs a distance with an index and orders by distance, then by index. This lets a sorted set
 * hold two entries with the same distance as long as their indices differ. equals compares the
 * same two fields.
 */
package com.ca.calabs.vat;

public class DistInfo
    implements Comparable<DistInfo>
{
    double dist;
    int jIdx; 

    public DistInfo(double dist, int jIdx) 
    {
	this.dist = dist; 
	this.jIdx = jIdx; 
    }

    public final int compareTo(DistInfo d2)
    {
       if(dist < d2.dist) { return -1; }
        else if (dist > d2.dist) { return  1; }
        else if (jIdx < d2.jIdx) { return -1; }
        else if (jIdx > d2.jIdx) { return  1; }
        else { return 0; }
    }

    public final boolean equals(Object o)
    {
	if(o == null) return false;

	if(o.getClass() != this.getClass()) return false;

        DistInfo d2 = (DistInfo)o;
	
	return d2.dist == dist && d2.jIdx == jIdx;
    }

}
