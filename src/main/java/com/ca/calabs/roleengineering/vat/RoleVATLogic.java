package com.ca.calabs.roleengineering.vat;

import com.ca.calabs.vat.DistanceFunction;
import com.ca.calabs.vat.MatrixInfo;
import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MutableMetaDesc;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoleVATLogic {
	private static Logger LOG = LoggerFactory.getLogger(RoleVATLogic.class);

	public static <U> MatrixInfo createDissimMatrix(Set<MetaDesc<U>> visitedFull, DistanceFunction<U> distanceFunction) {
		// Row i of the matrix belongs to list[i], and the same array goes into MatrixInfo.
		MetaDesc<U>[] list = visitedFull.toArray(createTmp(visitedFull.size()));
        double[][] dIM=new double[list.length][list.length];

		// The work runs in parallel only with more than 500 entries and at least 3 processors.
		if (list.length >500 && Runtime.getRuntime().availableProcessors()>2){
		    int offset = 0;
			int lastOffset = list.length;
	        
	        //Split the rows into chunks of decreasing size, one worker per chunk
	        int[] ranges = new int[Runtime.getRuntime().availableProcessors()-2];
	        if (ranges.length == 1){ 
	            ranges[0] = Math.round(list.length*.707f);//about 1/sqrt(2) of the rows 
	        } else if (ranges.length == 2){ 
	            // Example: n = 1000 on 4 processors gives ranges 600 and 250, so the chunks are
	            // 0-600, 600-850 and 850-1000.
	            ranges[0] = Math.round(list.length*.6f); 
	            ranges[1] = Math.round(list.length*.25f); 
	        } else if (ranges.length == 3){
	            ranges[0] = Math.round(list.length*.5f); 
	            ranges[1] = Math.round(list.length*.207f); 
	            ranges[2] = Math.round(list.length*.161f); 
	        } else if (ranges.length > 3){
	            ranges[0] = Math.round(list.length*.4f); 
	            // Each range is half the one before: 0.4n, 0.2n, 0.1n and so on. Ranges can round
	            // down to 0.
	            for (int i = 1; i < ranges.length; i++) 
	                ranges[i] = ranges[i-1]/2; 
	        }

			ExecutorService executor = Executors.newFixedThreadPool(ranges.length+1);
		    int range = 0;
			while (offset < list.length){
		        	// Once the ranges are used up, end is list.length, so the last worker takes
		        	// all remaining rows. A zero range submits an empty chunk, but range still
		        	// advances, so the loop ends.
		        	int end = lastOffset;
		        	if (range < ranges.length){
		            end = (offset+ranges[range]); 
		            range++; 
		        }
				if (end > list.length) end = list.length; 
		        executor.submit(new MatrixWorker<U>(dIM,list,distanceFunction,offset, end));				
		        offset = end;
			}
			// shutdown lets the submitted work finish, and the loop checks for completion every 30
			// seconds.
			executor.shutdown();
			
			try {
				while(!executor.isTerminated()){
					LOG.debug("Waiting for Threads to finish...");
					executor.awaitTermination(30, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException("Error running createDissimMatrix");
			}
		} else {
		
			long start = System.currentTimeMillis();
			LOG.debug(String.format("Starting %d..%d", 0,list.length));	

			for (int i = 0; i < list.length; i++){
				// Only j < i is computed, and each value is written to both halves.
				for (int j = 0; j < i; j++){
					// the matrix is symmetrical because the distance 
					// function is applied to the same input in both directions
					double dist = distanceFunction.calcDistance(list[i], list[j]);
					
					dIM[i][j]= dist;
					dIM[j][i]= dist;
				}
				dIM[i][i]=0;		    	
			}
			
			long done = System.currentTimeMillis();
			
			LOG.debug(String.format("Finished %d..%d in %d ms", 0,list.length, done - start));	
		}
		
		return new MatrixInfo(dIM,list);
	}

	@SuppressWarnings("unchecked")
	private static <U> MetaDesc<U>[] createTmp(int size) {
		// A generic array cannot be created directly, so a MetaDesc[] is made reflectively and
		// cast.
		return (MetaDesc<U>[])Array.newInstance(MetaDesc.class, size);
	}

	/**
	 * Walks the list of descriptions and their associations.
	 * Entries with less than associateCount associations are deleted.
	 * If parentCount is positive, associations held by less than parentCount 
	 * entries are removed from the mutable entries, and entries left without 
	 * associations are deleted too.
	 * 
	 * @param entries the descriptions to clean up
	 * @param associateCount minimum number of associations per entry, or null
	 * @param parentCount minimum number of entries per association, or null
	 */
	public static <U> void cleanupAssociations(Set<MetaDesc<U>> entries, Integer associateCount, Integer parentCount){
		// A null limit becomes -1: no size is below -1, and parentCount must be positive for its
		// step to run.
		if (associateCount == null) associateCount = -1;
		if (parentCount == null) parentCount = -1;
		
		Map<MetaDesc<U>, Integer> associationCounts = new HashMap<MetaDesc<U>, Integer>();
		Set<MetaDesc<U>> junkAssociations = new HashSet<MetaDesc<U>>();
		
		int deletedUserCount = 0;
		Set<MetaDesc<U>> set; 
		Set<MetaDesc<U>> membersToKeep = new HashSet<MetaDesc<U>>();
		for (MetaDesc<U> entry : entries) {
			set = (Set) entry.getAssoc(); 
			
			//if the user has at least the minimum associations then keep the user 
			//and his permissions in the game
			if (set.size()<associateCount) {
				membersToKeep.add(entry);
				deletedUserCount++;
			}else {
				Integer i;
				for(MetaDesc<U> permission : set){
					i = associationCounts.get(permission);
					if (i == null){
						i = 1;
					} else {
						i++;
					}
					associationCounts.put(permission, i);
				}
			}
		}

		// Entries are removed after the loop so the set is not changed while it is being iterated.
		entries.removeAll(membersToKeep);
		
		if (deletedUserCount > 0){
			LOG.info(" deleted "+deletedUserCount+
					" entities with less than "+
					associateCount+" associations(s)");
		} else
			LOG.debug(" no entities deleted");

		
		//Removing junk associative permissions
		//minPermCount of associates required to bind
		if (parentCount > 0){
			for(MetaDesc<U> key : associationCounts.keySet()){
				// The test is strictly less than parentCount, and counts cover only the entries
				// that remain.
				if (associationCounts.get(key) < parentCount){
					junkAssociations.add(key);
				}
			}
			
			if (junkAssociations.size() > 0){
				Set<MetaDesc<U>> entriesToKeep = new HashSet<MetaDesc<U>>();
				for (MetaDesc<U> entry : entries) {
					// Only mutable entries lose junk associations; other entries keep theirs and
					// stay in the set.
					if (entry instanceof MutableMetaDesc<?>) {
						removeAssociations(junkAssociations, entry);
	
						if (entry.getAssoc().isEmpty()){
							// This collects entries left with no associations, which are removed
							// below.
							entriesToKeep.add(entry);
						}
					}
				}
				entries.removeAll(entriesToKeep);
				LOG.info(" deleted "+junkAssociations.size()+ 
						" permissions with less then "+parentCount+" parent entities(s)");
			} else {
				LOG.debug(" no permissions deleted");
			}
		} else {
			LOG.debug(" no permissions deleted");
		}

		int perms = 0;
		LOG.debug(entries.size()+" entities");
		perms = associationCounts.size()-junkAssociations.size();
		LOG.debug(perms + " associations");
	}

	// Removes the junk associations from a mutable entry
	@SuppressWarnings("unchecked")
	private static <U> void removeAssociations(Set<MetaDesc<U>> junks, MetaDesc<U> entry) {
		((MutableMetaDesc) entry).removeAssoc(junks);
	}

}
