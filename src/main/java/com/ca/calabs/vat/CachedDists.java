/*
 * Keeps each distance entry both in one set sorted by distance, then index, and in a per-row list
 * keyed by the index given to add. This lets all entries for an index be taken out of the sorted
 * set together. smallest returns the index of the lowest remaining entry and removes every entry
 * for that index; on an empty set, first() throws NoSuchElementException.
 */
package com.ca.calabs.vat;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class CachedDists
{
    static final private boolean debug = false;

    SortedSet<DistInfo> sorted = new TreeSet<DistInfo>(); 

    List<DistInfo>[] rowDists; 

    public CachedDists(int sz)
    {
	rowDists = new List[sz];
	for (int i = 0; (i < sz); ++i)
        {
	    rowDists[i] = new Vector<DistInfo>();
	}
    }

    public void add(double d, int i)
    {
        DistInfo di = new DistInfo(d, i); 
	this.sorted.add(di);
	
	List<DistInfo> l = this.rowDists[i]; 
	l.add(di); 
    }

    public void removeRow(int row)
    {

	for (Iterator<DistInfo> i = rowDists[row].iterator(); i.hasNext(); ) 
        {
	    DistInfo di = i.next(); 
	    this.sorted.remove(di); 
	}

	rowDists[row].clear();
    }

    public int smallest()
    {
	DistInfo di = sorted.first(); 

	int jIdx = di.jIdx; 
	
	removeRow(jIdx); 

	return jIdx; 
    }
}
