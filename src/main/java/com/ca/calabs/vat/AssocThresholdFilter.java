/*
 * Prunes a set of descriptions in two passes. The first keeps entities with at least
 * minAssocToEntities associations, and counts how many kept entities hold each association. When
 * minEntitiesToAssoc exceeds 1, the second removes rarer associations from each mutable
 * description and drops entities that then fall below the first threshold. Counts are printed to
 * standard error. The returned set is new, but mutable descriptions in the input are changed in
 * place.
 */
package com.ca.calabs.vat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AssocThresholdFilter implements Filter
{
    static final private boolean debug = true; 

   //These comparisons are exclusive , ie one less than these values is deleted. 
   private int minAssocToEntities = 1; 
   /**
    * With the default of 1 for both thresholds, only entities with no associations are dropped,
    * and the second pass is skipped.
    */
   private int minEntitiesToAssoc = 1;

    public AssocThresholdFilter()
    {
    }

    public AssocThresholdFilter(int minAssocToEntities, int minEntitiesToAssoc)
    {
        this.minAssocToEntities = minAssocToEntities; 
        this.minEntitiesToAssoc = minEntitiesToAssoc; 
    }

    
    
    public <U> Set<MetaDesc<U>> doFilter(Set<MetaDesc<U>> mdset)
    {
        Map<MetaDesc<?>, Integer> assocCount = new HashMap<MetaDesc<?>, Integer>();  
        Set<MetaDesc<?>> delassoc = new HashSet<MetaDesc<?>>(); 
        Set<MetaDesc<U>> newAdset = new HashSet<MetaDesc<U>>(); 
        
        
        /* First filter out the nodes with too few associations. */ 
        
        for (MetaDesc<U> md: mdset){
            
            Set<? extends MetaDesc<?>> assoc = md.getAssoc(); 
            
            // An entity below the minimum is left out of the result and its associations are not
            // counted, so it cannot keep an association alive in the second pass.
            if (assoc.size() < this.minAssocToEntities){
                continue;
            }
            
            newAdset.add(md); 
            
            for (MetaDesc<?> assoc1: assoc){
                
                Integer acount1 = assocCount.get(assoc1); 
                
                // Counts the kept entities that hold this association; if three kept entities
                // share it, it ends at 3.
                if (acount1 == null) acount1 = 1; else acount1++; 
    
                assocCount.put(assoc1, acount1); 
            }
        }
        
        // Counts the entities dropped by the first pass. The message is printed whenever the
        // threshold is above 0, even when this count is 0.
        int deleted = mdset.size() - newAdset.size();
        if(this.minAssocToEntities > 0)
        {
	        System.err.println (" deleted " + deleted + " entities with less than " + 
		        this.minAssocToEntities + " associations(s)"); 
        }
        else
        {
        	System.err.println(" no entities deleted");
        }
        
        int countAssoc = assocCount.size();
        
        
        /*  Now filter out the permissions - ie associations with too few
         *  entitites */
        
        if(this.minEntitiesToAssoc > 1){
        
        // Marks associations held by fewer kept entities than the minimum. With a minimum of 2, an
        // association held by exactly one kept entity is removed.
        for(MetaDesc<?> assoc1 : assocCount.keySet()){
            
            int count1 = assocCount.get(assoc1); 
            
            if (count1 < this.minEntitiesToAssoc) delassoc.add(assoc1); 
            
        }
        
        if(delassoc.size() > 0)
        {
            Set<MetaDesc<?>> delentities = new HashSet<MetaDesc<?>>(); 
	        for(MetaDesc<?> md : mdset){
	        	// Only MutableMetaDesc instances can lose associations, so other descriptions are
	        	// never dropped in this pass. The loop covers the whole input, including entities
	        	// already left out in the first pass.
	        	if(md instanceof MutableMetaDesc){
	            ((MutableMetaDesc)md).removeAssoc(delassoc); 
	            // Losing associations can push an entity below minAssocToEntities. With a minimum
	            // of 2, an entity that loses one of its two associations is dropped from the
	            // result.
	            if(md.getAssoc().size() < this.minAssocToEntities) delentities.add(md);
	        	} 
	        }
	        newAdset.removeAll(delentities);
	        System.err.println(" deleted " + delassoc.size() + " permissions with " + 
		    this.minEntitiesToAssoc + " or less user(s)"); 
        }
        else
        {
        	System.err.println(" no associations deleted");
        }
        
    	// Leaves the number of distinct associations counted in the first pass, minus those
    	// removed, for the summary printed below.
    	countAssoc -= delassoc.size(); 
        }else{
        	System.err.println(" no associations deleted");
        }
        
  		System.err.println(newAdset.size() + " entities"); 
	      System.err.println(countAssoc + " associations"); 
        
        return newAdset ;
    }
}
