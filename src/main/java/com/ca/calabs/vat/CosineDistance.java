/*
 * Computes a cosine distance between two descriptions, treating their associations as binary
 * vectors. The result is one minus the shared count divided by the square root of the product of
 * the two set sizes. With a threshold given, any distance above it is reported as the maximum, 1.
 */
package com.ca.calabs.vat;

import java.util.Iterator;
import java.util.Set;

public class CosineDistance<C> implements DistanceFunction<C>
{
    private boolean filter = false; 
    private double filterThreshold = 0.; 

    public CosineDistance()
    {
    }

    public CosineDistance(double thresh)
    {
        this.filter = true; 
	this.filterThreshold = thresh; 
    }

    public double calcDistance(MetaDesc<? extends C> d1, MetaDesc<? extends C> d2)
    {
        Set assoc1 = d1.getAssoc();
        Set assoc2 = d2.getAssoc();
        
        int len1 = assoc1.size();
        int len2 = assoc2.size(); 
        
        /* Set a to be the smaller of the two sets */ 
        Set sa, sb; 
	if (len1 <= len2)
        {
	    sa = assoc1; 
	    sb = assoc2; 
	} 
        else
        {
	    sa = assoc2; 
	    sb = assoc1; 
	}
        
        // Scanning the smaller set costs fewer contains lookups. For example, sizes 2 and 8 with 2
        // shared give 1 - 2/4 = 0.5.
        int ssab = 0; 
        for(Iterator i = sa.iterator() ; i.hasNext() ; ){
	    if (sb.contains(i.next())) ssab++;
        }
        
        double sqrt12 = Math.sqrt(len1 * len2);
	double dist ;  
	// If either set is empty the product is 0, so the distance is set to 1 instead of dividing by
	// zero.
	if(sqrt12 > 0.)
	    dist = 1.0 - (ssab/sqrt12); 
		else dist = 1.;

	// With a threshold of 0.3, a computed 0.5 is returned as 1, while 0.2 is kept.
	if ((this.filter == true) && (dist > filterThreshold)) return 1.;

        return dist; 
    }
}
