/*
 * Orders map entries by numeric value from largest to smallest, breaking ties with the keys'
 * compareTo, so sorting yields a descending ranking. equals treats any two instances of this class
 * as equal.
 */
package com.ca.calabs.vat;

import java.util.Comparator;
import java.util.Map;

class CoverageRank<N extends Number> implements Comparator<Map.Entry<MetaDesc<?>, N>>
{

    public int compare(Map.Entry<MetaDesc<?>, N> o1,
	    Map.Entry<MetaDesc<?>, N> o2)
    {
	Map.Entry<MetaDesc<?>, N> e1 = (Map.Entry<MetaDesc<?>, N>) o1;
	Map.Entry<MetaDesc<?>, N> e2 = (Map.Entry<MetaDesc<?>, N>) o2;

	double s1 = e1.getValue().doubleValue();
	double s2 = e2.getValue().doubleValue();

	// A smaller value returns 1, which places it after a larger one.
	if (s1 - s2 < 0)
	{
	    return 1;
	} else if (s1 - s2 > 0)
	{
	    return -1;
	} else
	    return e1.getKey().compareTo(e2.getKey());

    }

    @Override
    public boolean equals(Object obj)
    {

	if (this.getClass().equals(obj.getClass()))
	{
	    return true;
	} else
	    return false;
    }
}
