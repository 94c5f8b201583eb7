/*
 * Filters a set of descriptions; DEFAULT_FILTER is an AssocThresholdFilter with both thresholds at
 * 1.
 */
package com.ca.calabs.vat;

import java.util.Set;

public interface Filter
{
    static final Filter DEFAULT_FILTER = new AssocThresholdFilter(); 

    <U> Set<MetaDesc<U>> doFilter(Set<MetaDesc<U>> mdset); 
}
