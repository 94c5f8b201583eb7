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
 * uses visual VAT to find clusters by looking for blocks in a graph.
 *
 */
public class AutoVAT extends BaseClustering {

    private static final long serialVersionUID = -4982226184585090638L;

    private static final boolean debug = false;
    

    /**
     * k is the number of clusters wanted. It also feeds hashCode, so each k gets its own cache
     * entry.
     */
    final int k;
    
    private final static double POINT_RATIO= 0.5;
    
    public AutoVAT(int k, ClusterDistance df) {
        super(df);
        this.k = k;
    }

    @Override
    protected synchronized ClusterList doClustering(InteractionLibrary ilib, ClusterDistance weightedDf) {
        // first build a distance matrix
        // second, use VAT logic to build a reordered image matrix for the interactions
        // third, use that to isolate clusters
                
        // calculate a distance matrix
        DistanceMatrixCalc matrixcalc = new DistanceMatrixCalc(weightedDf);
        matrixcalc.doCalc(ilib);
        double[][] dissim = matrixcalc.getMatrix();
        MetaDesc<Interaction>[] labels = matrixcalc.getLabels();
        
        // Execute the VAT algorithm to get a reordered image matrix
        MatrixInfo mi = new MatrixInfo(dissim,labels);        
        // VAT reorders the matrix so that similar interactions are adjacent. Clusters then become
        // contiguous index ranges in the reordered matrix.
        mi = MatrixGenerator.vatReorder(mi);        
        double[][] rdi = mi.getMatrix();
        // tlist follows the reordered order, so index i here matches row i of rdi rather than of
        // dissim.
        List<Interaction> tlist = VisualClustering.convertMetaToInteraction(mi.getDescs(),0,dissim[0].length);
       
        // use k-clusters to find visual clusters in image & convert clusters to transaction lists
        ClusterList clusters = selectKClusters(k,rdi,tlist);              
       
        return clusters;
    }


    private ClusterList selectKClusters(int k, double[][] rdi, List<Interaction> tlist) {
        // A null or empty matrix gives zero points and a hierarchy covering 0..0.
        int npts = rdi!=null && rdi.length>0?rdi[0].length:0;
        ClusterHierarchy ch = new ClusterHierarchy(0,npts);        
        buildClusterHierarchy(k,rdi,ch);
        List<Integer> cpts = ch.getClusterEnds();
        List<ClusterDescription> cds = new ArrayList<>();     
        
        int current=0;
        // Cluster ends are exclusive and must ascend, or subList throws. For example, ends [3,7]
        // give clusters [0,3) and [3,7).
        for(int en:cpts) {  
            List<Interaction> clist = new ArrayList<>(tlist.subList(current, en));
            // Each cluster keeps the diagonal block of the reordered matrix for its own range.
            double[][] crdi = MatrixUtil.subMatrix(rdi, current, en-current, current, en-current);
            ClusterDescription cd = new ClusterDescription(crdi,clist);
            cds.add(cd);
            current = en;
        }
        ClusterList clusters = new ClusterList(cds,ch);
        return clusters;
    }


    /**
     *  basic algorithm is to split on lowest internal variance.
     * Recursively split the clusters, generating the cluster hierarchy in ch, and produce k clusters.
     * @param k
     * @param rdi
     * @param ch
     */
    protected static void buildClusterHierarchy(int k, double[][] rdi, ClusterHierarchy ch) {
        // Starts at 0 so the loop runs at least once. It stays -1 after a round where no split
        // scores under 1.0, and that stops further splitting.
        int best_div = 0;
        List<Integer> splitorder = new ArrayList<>();
        
        // At most k-1 splits are made, so there are at most k leaves. k still counts down even
        // when a round finds no split.
        while(k>1 && best_div != -1) {
            List<ClusterHierarchy> leaves = ch.getLeaves();
            // Leaves are taken to be contiguous and in order. st is rebuilt from the previous
            // leaf's end because a leaf only gives its end.
            int st = 0;   // leaf start
            double min_ratio = 1.0;
            best_div = -1;
            
            ClusterHierarchy tosplit=null;            
           
            for(ClusterHierarchy leaf:leaves) {
                int en = leaf.getEnd();
                // find the best split starting from st to en
                double sum_c1 = 0;
                int n = en-st;
                // Starts with the whole leaf in cluster 2. Moving row i into cluster 1 shifts its
                // pairs between the running sums. This assumes a symmetric matrix with a zero
                // diagonal.
                double sum_c2 = MatrixUtil.sumSqMatrix(rdi,st,n,st,n);
                double sum_outside =0;
                // i stops at en-2, so cluster 2 keeps at least one row. The candidate split is
                // [st,i+1) and [i+1,en).
                for(int i=st;i<en-1;i++) {
                    double dc1 = 0;
                    for(int j=st;j<i;j++) {
                        dc1 += rdi[i][j]*rdi[i][j];
                    }
                    sum_c1 += dc1*2;
                    sum_outside -= dc1*2;
                    
                    int n1 = i-st+1;
                    int denom1 = n1*(n1-1);
                    double rel_c1 = (denom1>0)?(sum_c1/denom1):0.5;
                    // now cluster 2
                    double dc2 =0;
                    for(int j=i+1;j<en;j++) {
                        dc2 += rdi[i][j]*rdi[i][j];                        
                    }
                    sum_c2 -= dc2*2;
                    sum_outside += dc2*2;
                    int n2 = en-i-1;
                    int denom2 = n2*(n2-1);
                    double rel_c2 = (denom2>0)?sum_c2/denom2:0.5;                    
                    double rel_outside = sum_outside/(n1*n2*2);
                    
                    // For a 2-point leaf n1=1 and n2=1, so denom1+denom2 is 0 and rel_inside is
                    // NaN: that split never wins and a 2-point leaf is not split.
                    double rel_inside = (sum_c1+sum_c2)/(denom1+denom2);
                    // If every cross distance is zero, the ratio is 1.0, which never beats the
                    // starting minimum.
                    double ratio = rel_outside > 0? rel_inside/rel_outside:1.0;
                    
                    // Dividing by the leaf size favours splitting larger leaves. The lowest score
                    // across all leaves wins the round.
                    double normratio = ratio/n;
                    if(normratio<min_ratio) {
                        min_ratio = normratio;
                        best_div = i+1;
                        tosplit = leaf;
                    }
                }               
                st = en;  // next cluster
            }
            if(tosplit!=null) {
                // best_div is an absolute row index into rdi, not an offset within the leaf.
                tosplit.split(best_div);                
                splitorder.add(best_div);
            }
            k--;
        }          
        ch.setSplitOrder(splitorder);
    }
    
    /**
     * Recursively split the clusters, generating the cluster hierarchy in ch, and produce k clusters.
     * @param k
     * @param rdi
     * @param ch
     */
    protected static void buildClusterHierarchyExperimentalCode(int k, double[][] rdi, ClusterHierarchy ch) {
        int best_div = 0;
        
        while(k>1 && best_div != -1) {
            List<ClusterHierarchy> leaves = ch.getLeaves();
            int st = 0;   // leaf start
            double min_ratio = 1.0;
            best_div = -1;
            
            ClusterHierarchy tosplit=null;            
           
            for(ClusterHierarchy leaf:leaves) {
                int en = leaf.getEnd();
                // find the best split starting from st to en
                double sum_c1 = 0;
                int n = en-st;
                int nn = n*n;
                double sum_c2 = MatrixUtil.sumSqMatrix(rdi,st,n,st,n);
                double sum_outside =0;
                
                double e0 = sum_c2 / nn;
                for(int i=st;i<en-1;i++) {
                    double dc1 = 0;
                    for(int j=st;j<i;j++) {
                        dc1 += rdi[i][j]*rdi[i][j];
                    }
                    sum_c1 += dc1*2;
                    sum_outside -= dc1*2;
                    
                    int n1 = i-st+1;
                    int denom1 = n1*(n1-1);
                    double rel_c1 = (denom1>0)?(sum_c1/denom1):0.5;
                    // now cluster 2
                    double dc2 =0;
                    for(int j=i+1;j<en;j++) {
                        dc2 += rdi[i][j]*rdi[i][j];                        
                    }
                    sum_c2 -= dc2*2;
                    sum_outside += dc2*2;
                    int n2 = en-i-1;
                    int denom2 = n2*(n2-1);
                    double rel_c2 = (denom2>0)?sum_c2/denom2:0.5;                    
                    double rel_outside = sum_outside/(n1*n2*2);
                    
                    // Calculate some other thing relative to sum_sq_clust2 (top of Var(c1) formula)
                    double e = (sum_c1 + sum_c2) / nn;
                    double delta = e0 - e;
                                        
                    double rel_inside = (sum_c1+sum_c2)/(denom1+denom2);
                    double ratio = rel_outside > 0? rel_inside/rel_outside:1.0;
                    
                    double normratio = ratio/n;
                    if(normratio<min_ratio) {
                        min_ratio = normratio;
                        best_div = i+1;
                        tosplit = leaf;
                    }
                }               
                st = en;  // next cluster
            }
            if(tosplit!=null) {
                tosplit.split(best_div);                
            }
            k--;
        }          
    }
    
    
    
    
    @Override 
    public int hashCode() {
        String clname = getClass().getCanonicalName();
        // Built only from the class name and k. BaseClustering.calcHashCode combines it with the
        // library and distance hashes to form the cache key.
        return new HashCodeBuilder(17, 37).append(clname).append(k).toHashCode();
    }
}
