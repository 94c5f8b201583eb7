/*
 * Matches an incoming request against one cluster through a single representative prototype. The
 * constructor takes the distance function and PrototypeSelector from ClusterParams and has the
 * selector compute the prototype from the cluster description once. compare returns the distance
 * from that prototype to the request. getMatchingInteraction returns the prototype's interaction
 * whatever the request is. Setting and reading weights are passed through to the prototype.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionGroup;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.weightings.Weightings;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A cluster matcher which matches based on the centroid of the cluster.  
 */
public class CentroidClusterMatcher implements ClusterMatcher {         
    private static final long serialVersionUID = 4997863519219409758L;

    private static final Logger log = LoggerFactory.getLogger(CentroidClusterMatcher.class);

    /**
     * One shared factory whose create simply calls the constructor with the given description and
     * parameters.
     */
    private static ClusterMatcherFactory factory = new Factory();
    
    final ClusterDescription cdesc;
    
    DistanceF distf;
    
    final Prototype centroid;
    
    final PrototypeSelector cSelector;
    
    final Interaction centralIntr;
    
    public static ClusterMatcherFactory getFactory() {
        return factory;
    }

    
    public CentroidClusterMatcher(ClusterDescription cdesc,ClusterParams cparams) {
        super();
        this.cdesc = cdesc;
        this.distf = cparams.getDistf();
        this.cSelector = cparams.getSelector();
        
        // The prototype and its interaction are fixed at construction; later changes to the
        // cluster description or distance function do not recompute them.
        this.centroid = cSelector.calcCentroid(cdesc, cparams);
        this.centralIntr = centroid.getInteraction();
    }
    
    @Override
    public double compare(Message rq) {
        // The result depends on distf, which setDistanceFunction may have replaced since
        // construction.
        double distance = distf.calculate(centroid,rq );
        return distance;
    }

    @Override
    public ClusterDescription getClusterDescription() {
        return cdesc;
    }
    
    public Prototype getCentroid() {
        return centroid;
    }
    
    @Override
    public InteractionGroup getInteractionGroup() {
        return cdesc;
    }
    
    
    @Override
    public Prototype getPrototype() {
        return centroid;
    }
    
    public static class Factory implements ClusterMatcherFactory {
        @Override
        public ClusterMatcher create(ClusterDescription cdesc,ClusterParams cparams) {
            return new CentroidClusterMatcher(cdesc,cparams);
        }        
    }
    
    @Override
    public void calcWeights(WeightingsCalc wc) {
        // don't do anything for the nominal case
    }
    
    @Override
    public void setWeights(Weightings weights) {
        // With no prototype, weights are not stored and getWeights returns null.
        if(centroid!=null) {
            centroid.setWeights(weights);
        }
    }


    @Override
    public Weightings getWeights() {
        if(centroid!=null) {
            return centroid.getWeights();
        }
        return null;
    }


    @Override
    public DistanceF getDistanceFunction() {
        return distf;
    }

    @Override
    public Interaction getMatchingInteraction(Message rq) {
        return centralIntr; 
    }

    @Override
    public void setDistanceFunction(DistanceF df) {
        this.distf = df;
    }
}
