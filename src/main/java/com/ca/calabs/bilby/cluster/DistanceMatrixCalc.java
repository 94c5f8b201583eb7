/*
 * Builds a symmetric pairwise distance matrix over the interactions of a group, using the supplied
 * distance function. doCalc must run first: it fills both the matrix and the labels array, and the
 * getters only return what the last call stored. Row and column i of the matrix belong to
 * labels[i], so callers such as KMedoids can map a matrix index back to its interaction.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionGroup;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.vat.DistanceFunction;
import com.ca.calabs.vat.GroupsOrdering;
import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MetaDescImpl;

public class DistanceMatrixCalc {
    final DistanceFunction<Interaction> distf;
    /**
     * Square n-by-n matrix; the diagonal keeps Java's default 0.0 because doCalc never writes it.
     */
    private double[][] matrix;
    private GroupsOrdering go;
    private MetaDesc<Interaction>[] labels;

    public DistanceMatrixCalc(DistanceFunction<Interaction> df) {
        this.distf = df;
    }

    /**
     * Synchronized because it replaces both matrix and labels, which must stay in step. Only pairs
     * with j < i are computed, then mirrored, so the distance function is called n(n-1)/2 times;
     * for n=3 that is the pairs (1,0), (2,0) and (2,1).
     */
    public synchronized void doCalc(InteractionGroup ilib) {
        int n = ilib.size();
        matrix = new double[n][n];
        labels = ilibToMetaDesc(ilib);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < i; j++) {
                double dist = distf.calcDistance(labels[i], labels[j]);
                matrix[i][j] = dist;
                matrix[j][i] = dist;
            }
        }
    }

    public double[][] getMatrix(){
        return matrix;
    }

    public GroupsOrdering getGroupsOrdering(){
        return go;
    }

    public MetaDesc<Interaction>[] getLabels(){
        return labels;
    }

    /**
     * Wraps each interaction in a MetaDesc whose label is built by createTranStr; array positions
     * follow the iteration order of getInteractions, which fixes the matrix indices.
     */
    @SuppressWarnings("unchecked")
    MetaDesc<Interaction>[] ilibToMetaDesc(InteractionGroup ilib){
        MetaDesc<Interaction>[] metas = new MetaDesc[ilib.size()];
        int i = 0;
        for (Interaction tran : ilib.getInteractions()) {
            String tran_str = createTranStr(tran);
            MetaDesc<Interaction> m = new MetaDescImpl<Interaction>(tran_str, tran);
            metas[i] = m;
            i++;
        }
        return metas;
    }

    /**
     * Builds a readable label of the form id: {"request", "response", ...}; for id 7, request a
     * and responses b and c, this gives 7: {"a", "b", "c"}.
     */
    private String createTranStr(Interaction tran){
        String id_str = String.valueOf(tran.getId());
        StringBuffer sb = new StringBuffer();
        sb.append(id_str + ": {\"");
        sb.append(tran.getRequest().printableBody());
        for(Message rp : tran.getResponses()){
            sb.append("\", \"");
            sb.append(rp.printableBody());
       	}
       	sb.append("\"}");
       	return sb.toString();
    }

}
