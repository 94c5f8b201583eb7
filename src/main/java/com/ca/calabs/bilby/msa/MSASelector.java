/*
 * Adapts an MSA to the PrototypeSelector interface: each calcCentroid call aligns the cluster's
 * requests and wraps the alignment, together with the aligner itself, in an MSACentroid.
 */
package com.ca.calabs.bilby.msa;

import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.cluster.ClusterDescription;
import com.ca.calabs.bilby.cluster.ClusterParams;
import com.ca.calabs.bilby.cluster.PrototypeSelector;
import com.ca.calabs.bilby.nw.NWParams;

import java.util.List;

/**
 * Wrapper for an MSA to implement the PrototypeSelector
 */
public class MSASelector implements PrototypeSelector {

    private final NWParams msaParams;
    
    public static final NWParams DEFAULT_PARAMS = new NWParams(1,-1,-1);
    
    public MSASelector() {
        this(DEFAULT_PARAMS);
    }

    public MSASelector(NWParams msaParams) {
        this.msaParams = msaParams;
    }

    @Override
    public Prototype calcCentroid(ClusterDescription cdesc, ClusterParams cparams) {
        List<char[]> rqs = ClusterDescription.getRqsChar(cdesc);
        // A new aligner is created per call and kept in the prototype, where getMSAResult can
        // later align a further message against it.
        MSA msa = MSAFactory.createMSA(msaParams);
        MSAResult msaResult = msa.calc(rqs);
        MSACentroid msaPrototype = new MSACentroid(msa , msaResult);
        return msaPrototype;
    }
}
