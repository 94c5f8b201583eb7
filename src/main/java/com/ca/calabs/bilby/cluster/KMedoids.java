/*
 * Clusters an interaction library into at most k groups by k-medoids over a precomputed
 * dissimilarity matrix. doClustering builds the matrix with DistanceMatrixCalc, picks distinct
 * starting medoids from a seeded shuffle, then alternates assigning every point to its nearest
 * medoid and recomputing each medoid until no medoid moves. Medoids are matrix indices into the
 * shared dissim array, not interaction objects, and the last step packages the clusters back into
 * descriptions.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.util.MatrixUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class KMedoids extends BaseClustering {
    private static final long serialVersionUID = -2907729758087059734L;
    /**
     * Drives the shuffle of starting medoids; it is seeded in the constructor, so the same seed
     * and k give the same starting medoids.
     */
    private transient Random rand;
    final int k;
    final long seed;
    public KMedoids(int k, ClusterDistance df){
    	// Uses a fixed seed of 19 when none is given.
    	this(k,df,19);
    }
    public KMedoids(int k, ClusterDistance df, long seed){
        super(df);
        this.k = k;
        this.seed = seed;
        this.rand = new Random(seed);
    }

	@Override
	protected ClusterList doClustering(InteractionLibrary ilib, ClusterDistance weightedDf) {
		DistanceMatrixCalc matrixcalc = new DistanceMatrixCalc(weightedDf);
		matrixcalc.doCalc(ilib);
		double[][] dissim = matrixcalc.getMatrix();
		List<KCluster> kclusters = selectKCentroids(k, dissim);
		boolean change = false;
		// Repeats until recalcCentroids reports no change, so the result is a state where every
		// medoid equals the one calcCentroid picks for its current members.
		do {
			assignToClusters(kclusters, dissim);
			change = recalcCentroids(kclusters, dissim);
		} while (change);
		List<ClusterDescription> cdescs = packageClusters(kclusters, ilib, dissim);
		return new ClusterList(cdescs);
	}


	/**
	 * Walks a shuffled list of point indices and takes each candidate whose distance to every
	 * chosen medoid is non-zero. Exact duplicates are skipped, so fewer than k clusters can come
	 * back. For example, with N=3 and the shuffle giving [2,0,1], if dissim[0][2] is 0, point 0 is
	 * skipped and point 1 becomes the second medoid.
	 */
	private List<KCluster> selectKCentroids(int k, double[][] dissim){
		List<KCluster> kclusters = new ArrayList<>(k);
		int N = dissim[0].length;
		List<Integer> points = new ArrayList<>(N);
		for(int j=0; j< N; j++) points.add(j);
		// Caps k at the number of points, so asking for 5 clusters over 3 points tries at most 3
		// medoids.
		k = Math.min(k,N);
		Collections.shuffle(points, rand);
		int i = 0;
		// stop early when all points have been tried
		for(int  kcount = 0; kcount < k && i < N; kcount++){
			boolean isdup;
			int c;
			do{ // skip points identical to an already selected centroid
				c = points.get(i);
				isdup = false;
    			for(KCluster kcl : kclusters){
    				if(dissim[c][kcl.getCentroidIdx()] == 0.0){ // there is a match
    					isdup = true;
    				}
    			}
    			i++;
			}while(isdup && i < N);
			// Reached with isdup still true only when the candidates ran out, so no cluster is
			// added for that slot.
			if(!isdup)
				kclusters.add(new KCluster(c));
		}
		return kclusters;
	}

	/**
	 * Uses a strict less-than, so ties go to the earliest cluster in the list. Each medoid lands
	 * in its own cluster, because its diagonal distance is 0 and no other medoid is at distance 0
	 * from it.
	 */
	private void assignToClusters(List<KCluster> kclusters, double[][] dissim){
	    for(KCluster kcl : kclusters) kcl.clear(); // empty all clusters
        int N = dissim[0].length;
        for(int i=0; i<N; i++){ // note kcl is a cluster, i is a point
            double mindist = Double.MAX_VALUE;
            KCluster closest = null;
            for(KCluster kcl : kclusters){
                int kidx = kcl.getCentroidIdx();
                double d = dissim[i][kidx];
                if(d<mindist){ mindist = d; closest = kcl; }
            }
            if(closest != null)
                closest.add(i);  // record that this point is represented by this cluster
        }
	}


	/**
	 * Any single medoid that moves sets the flag, which makes doClustering reassign every point
	 * again.
	 */
	private boolean recalcCentroids(List<KCluster> kclusters, double[][] dissim){
	    boolean changed = false;
        for(KCluster kcl : kclusters)
            // for all the points assigned to this centroid (including itself)
            //    -> can we calculate a new centroid that has lower distance?
            {
                int newcentroid = MatrixUtil.calcCentroid(dissim, kcl.getMembers());
                if(kcl.getCentroidIdx() != newcentroid) { kcl.setCentroidIdx(newcentroid); changed = true; }
            }
        return changed;
	}

    private boolean recalcCentroids2(List<KCluster> kclusters, double[][] dissim){
        boolean changed = false;
        List<Integer> seto = nonCentroidPoints(dissim[0].length, kclusters);
        for(KCluster kcl : kclusters) {
            for(int i : seto) {
                {
                    int newcentroid = MatrixUtil.calcCentroid(dissim, kcl.getMembers());
                    if(kcl.getCentroidIdx() != newcentroid) { kcl.setCentroidIdx(newcentroid); changed = true; }
                }

            }
        }
        return changed;
    }


    private double computeCost(List<KCluster> kclusters, double[][] dissim){
        double cost = 0;
        for(KCluster kcl : kclusters){
            int centroid = kcl.getCentroidIdx();
            for(int pt : kcl.getMembers()) cost += dissim[centroid][pt];
        }
        return cost;
    }


    private List<Integer> nonCentroidPoints(int N, List<KCluster> kclusters){
        List<Integer> seto = new ArrayList<>(N);
        for(int i=0; i<N; i++) seto.add(i);
        for(KCluster kcl : kclusters) seto.remove(kcl.getCentroidIdx());
        return seto;
    }

    /**
     * Hashes on class name, seed and k only, so the distance function does not affect the hash.
     */
    @Override
    public int hashCode(){
        String clname = this.getClass().getCanonicalName();
        return new HashCodeBuilder(17,37)
        .append(clname).append(seed).append(k)
        .toHashCode();
    }
}
