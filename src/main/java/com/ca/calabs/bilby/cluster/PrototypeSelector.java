package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Prototype;

import java.io.Serializable;

/**
 * PrototypeSelector defines how a Cluster Prototype is selected from a ClusterDescription
 */
public interface PrototypeSelector extends Serializable {
    /**
     * Chooses the representative prototype of one cluster, using the supplied cluster parameters.
     */
    public Prototype calcCentroid(ClusterDescription cd, ClusterParams cp);
}
