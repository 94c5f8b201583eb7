/*
 * Computes the Jaccard distance between two descriptors, which is one minus the shared
 * associations over all associations; it can optionally push any distance above a threshold up to
 * 1.0.
 */
package com.ca.calabs.vat;

import java.util.Set;

public class JaccardDistance<C> implements DistanceFunction<C> {
	
	public static final double NO_ASSOC_DISTANCE = 1.0;
	
	private boolean filter=false;
	private double filterThreshold=0.0;

	public JaccardDistance() {}
	
	public JaccardDistance(double filterThreshold) { this.filter=true; this.filterThreshold=filterThreshold;}
	
	@SuppressWarnings("unchecked")
	public double calcDistance(MetaDesc<? extends C> o1, MetaDesc<? extends C> o2) {
		Set<?> ids1 = o1.getAssoc();
		Set<?> ids2 = o2.getAssoc();
		
		double out;
		
		
		int s1 = ids1.size();
		int s2 = ids2.size();
		
		Set<?> min;
		Set<?> other;
		if (s1 <= s2) {
			min = ids1;
			other = ids2;
		} else {
			min = ids2;
			other = ids1;
		}
		
		int inter=0;
		
		for (Object o : min) {
			if (other.contains(o))
				inter++;
		}
				
		// The union size is |A| + |B| − |A ∩ B|. For example, sizes 3 and 4 sharing 2 give 1 − 2/5
		// = 0.6, and two empty sets give a denominator of 0 and NO_ASSOC_DISTANCE.
		int denom = (s1+s2 - inter);
		if (denom>0)
			out = 1.0-(inter) / (double) denom;				
		else
			out= NO_ASSOC_DISTANCE;

        // With threshold 0.5, a distance of 0.6 is reported as 1.0, while 0.4 is kept.
        if (filter && out>filterThreshold)
        	return 1.0;
        else
        	return out;

	}


}
