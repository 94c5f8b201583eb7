package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.util.MatrixUtil;
import com.ca.calabs.vat.MatrixGenerator;
import com.ca.calabs.vat.MatrixInfo;
import com.ca.calabs.vat.MetaDesc;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * ReweightedAutoVAT
 * ReweightedAutoVAT clusters related interactions based on reordered VAT dissimilarity matrix.
 *
 */
public class ReweightedAutoVAT extends BaseClustering {
	private static final long serialVersionUID = -2063247611439338748L;
    private static final boolean debug = false;
    final int k;
    private static final double POINT_RATIO = 0.5;

    public ReweightedAutoVAT(int k, ClusterDistance df){
		super(df);
		this.k = k;
	}
	/**
	 * VAT reorders the matrix so similar interactions sit next to each other. Clusters are then
	 * contiguous index ranges split off top-down.
	 */
	@Override
	protected synchronized ClusterList doClustering(InteractionLibrary ilib,
			ClusterDistance weightedDf) {
		DistanceMatrixCalc matrixcalc = new DistanceMatrixCalc(weightedDf);
		matrixcalc.doCalc(ilib);
		double[][] dissim = matrixcalc.getMatrix();

        MetaDesc<Interaction>[] labels = matrixcalc.getLabels();
        MatrixInfo mi = new MatrixInfo(dissim, labels);
		mi = MatrixGenerator.vatReorder(mi); // reorder

		double[][] rdi = mi.getMatrix();
		// extract the ordered transaction (from the MetaDesc<Transaction>s)
		List<Interaction> tlist = VisualClustering.convertMetaToInteraction(mi.getDescs(), 0, dissim[0].length);
		ClusterList clusters = selectKClusters(k,rdi,tlist);
		return clusters;
	}

	private ClusterList selectKClusters(int k, double[][] rdi, List<Interaction> tlist){
		// A null or empty matrix yields zero points.
		int npts = (rdi!=null && rdi.length > 0 ? rdi[0].length : 0);
		ClusterHierarchy ch = new ClusterHierarchy(0, npts);
	    // build the hierarchy
		buildClusterHierarchy(k,rdi,ch);

	    // process into clusters
        List<Integer> cpts = ch.getClusterEnds();
        List<ClusterDescription> cds = new ArrayList<>();
        int current = 0;
        // Each cluster covers [current, en) in the reordered list, with the diagonal block of the
        // same range as its matrix. For example, ends 3 and 7 give ranges 0-3 and 3-7.
        for(int en : cpts){
            List<Interaction> clist = new ArrayList<>(tlist.subList(current, en));
            double[][] crdi = MatrixUtil.subMatrix(rdi,current,en-current, current,en-current);
            ClusterDescription cd = new ClusterDescription(crdi,clist); //extract cluster
            cds.add(cd);
            current = en;
        }
        ClusterList clusters = new ClusterList(cds, ch);
        return clusters;
	}

	/**
	 * Finds cluster boundaries in ordered dissimilarity matrix.
	 * This is done by finding the division point that splits into 2 sub-matrices that
	 * minimize intra-cluster distance and maximize extra-cluster distance.
	 *
	 * @param rdi 2-dim ordered dissimilarity matrix
	 * @param ch Stores the clustering results into ch.
	 */
	protected static void buildClusterHierarchy(int k, double[][] rdi, ClusterHierarchy ch){
        List<Integer> splitorder = new ArrayList<>();
        int best_div = 0;
        // At most one split per pass, so at most k-1 splits. The loop stops early once no
        // candidate scores below min_ratio.
        while(k > 1 && best_div != -1) {
            List<ClusterHierarchy> leaves = ch.getLeaves();
            // Leaves only report their end, so st carries each leaf's start forward from the
            // previous leaf's end.
            int st = 0;
            // A split is taken only when its normalised ratio falls below 1.0.
            double min_ratio = 1.0;
            best_div = -1;
            ClusterHierarchy tosplit = null;
            for (ClusterHierarchy leaf : leaves) {
                int en = leaf.getEnd();
                double sum_c1 = 0; // intra-cluster dist inside c1
                int n = en - st;

                // The full block sum counts every pair in both directions, which is why each
                // increment below is doubled.
                double sum_c2 = MatrixUtil.sumSqMatrix(rdi, st, n, st, n); // initially all points are in c2
                double sum_outside = 0; // extra-cluster dist between c1 and c2
                // Point i moves from c2 into c1 one at a time. Stopping before en - 1 keeps at
                // least one point in c2.
                for (int i = st; i < en - 1; i++) {
                    // compute the distances and sums entering the inside and outside regions
                    double dc1 = 0;
                    for (int j = st; j < i; j++)
                        dc1 += rdi[i][j] * rdi[i][j];
                    // Distances from i to points already in c1 leave the outside sum and join c1.
                    sum_c1 += (dc1 * 2.0);
                    sum_outside -= (dc1 * 2.0);

                    // changes to the inside/outside region compared to the last change
                    int n1 = i - st + 1;
                    int denom1 = n1 * (n1 - 1);
                    double rel_c1 = (denom1 > 0 ? sum_c1 / denom1 : 0.5);

                    double dc2 = 0;
                    for (int j = i + 1; j < en; j++)
                        if (i != j)
                            dc2 += rdi[i][j] * rdi[i][j]; // pt distance squared
                    // Distances from i to points still in c2 leave c2 and become outside
                    // distances.
                    sum_c2 -= (dc2 * 2.0);
                    sum_outside += (dc2 * 2.0);

                    // changes to the inside/outside region compared to the last change
                    int n2 = en - i - 1;
                    int denom2 = n2 * (n2 - 1);
                    double rel_c2 = (denom2 > 0 ? sum_c2 / denom2 : 0.5);

                    // Outside entries are n1 * n2 pairs counted both ways, e.g. 2 * 3 * 2 = 12 for
                    // n1 = 2 and n2 = 3.
                    double rel_outside = sum_outside / (n1 * n2 * 2);

                    // note, can make smarter to avoid recalculating the two denominators
                    double rel_inside = (sum_c1 + sum_c2) / (denom1 + denom2);

                    // With no outside distance the ratio is taken as 1, which avoids dividing by
                    // zero.
                    double ratio = (rel_outside > 0.0 ? rel_inside / rel_outside : 1);
                    // Dividing by leaf size favours larger leaves: a ratio of 0.8 scores 0.2 for n
                    // = 4 but 0.08 for n = 10.
                    double normratio = ratio / n;
                    if (normratio < min_ratio) {
                        min_ratio = normratio;
                        // An absolute index into rdi, marking where the second part begins.
                        best_div = i + 1; // div right before the start of cluster 2
                        tosplit = leaf;
                    }
                }
                st = en;
            }
            if(tosplit != null) {
                tosplit.split(best_div); // split at the optimal point
                splitorder.add(best_div);
            }
            // k drops even when no split is found, but best_div is then -1 and the loop ends.
            k--;
        }
        // Records absolute split points in the order the splits were made.
        ch.setSplitOrder(splitorder);
	}

	/**
	 * Variant of buildClusterHierarchy that also computes the total intra-cluster error
	 * before and after each candidate split; the split order is not recorded.
	 */
	protected static void buildClusterHierarchyExperimentalCode(int k, double[][] rdi, ClusterHierarchy ch){
        int best_div = 0;
        while(k > 1 && best_div != -1) {
            List<ClusterHierarchy> leaves = ch.getLeaves();
            int st = 0;
            double min_ratio = 1.0;
            best_div = -1;
            ClusterHierarchy tosplit = null;
            for (ClusterHierarchy leaf : leaves) {
                int en = leaf.getEnd();
                double sum_c1 = 0; // intra-cluster dist inside c1
                int n = en - st;
                int nn = n * n;

                double sum_c2 = MatrixUtil.sumSqMatrix(rdi, st, n, st, n); // initially all points are in c2
                double sum_outside = 0; // extra-cluster dist between c1 and c2
                // Mean squared distance over all n*n entries. For example, a block sum of 18 with
                // n = 3 gives 2.0.
                double e0 = sum_c2 / nn; // error before splitting
                for (int i = st; i < en - 1; i++) {
                    double dc1 = 0;
                    for (int j = st; j < i; j++)
                        dc1 += rdi[i][j] * rdi[i][j];
                    sum_c1 += (dc1 * 2.0);
                    sum_outside -= (dc1 * 2.0);

                    int n1 = i - st + 1;
                    int denom1 = n1 * (n1 - 1);
                    double rel_c1 = (denom1 > 0 ? sum_c1 / denom1 : 0.5);

                    double dc2 = 0;
                    for (int j = i + 1; j < en; j++)
                        dc2 += rdi[i][j] * rdi[i][j]; // pt distance squared
                    sum_c2 -= (dc2 * 2.0);
                    sum_outside += (dc2 * 2.0);

                    int n2 = en - i - 1;
                    int denom2 = n2 * (n2 - 1);
                    double rel_c2 = (denom2 > 0 ? sum_c2 / denom2 : 0.5);

                    double rel_outside = sum_outside / (n1 * n2 * 2);
                    // e and delta are computed for each candidate but do not affect which split is
                    // chosen.
                    double e = (sum_c1 + sum_c2) / nn; // error after splitting at i
                    double delta = e0 - e;

                    double rel_inside = (sum_c1 + sum_c2) / (denom1 + denom2);

                    double ratio = (rel_outside > 0.0 ? rel_inside / rel_outside : 1);
                    double normratio = ratio / n;
                    if (normratio < min_ratio) {
                        min_ratio = normratio;
                        best_div = i + 1; // div right before the start of cluster 2
                        tosplit = leaf;
                    }
                }
                st = en;
            }
            if(tosplit != null) {
                tosplit.split(best_div); // split at the optimal point
            }
            k--;
        }
	}

	/**
	 * Hash covers class name and k only, not the distance function.
	 */
	@Override
	public int hashCode(){
		String clname = this.getClass().getCanonicalName();
		return new HashCodeBuilder(17,37)
		.append(clname).append(k)
		.toHashCode();
	}

}
