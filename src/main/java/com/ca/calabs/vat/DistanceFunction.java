/*
 * A distance between two descriptions whose data type is C or a subtype.
 */
package com.ca.calabs.vat;

public interface DistanceFunction<C>{ 

    public double calcDistance(MetaDesc<? extends C> d1, MetaDesc<? extends C> d2); 

}
