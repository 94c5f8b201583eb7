/*
 * Clusters a recorded trace and prints the result. main loads a properties file into BilbyParams,
 * forces the cluster distance class, reads JSON request/response pairs into an InteractionLibrary
 * and calls clusterDataset. clusterDataset takes the distance function from the configured
 * ClusterMethod and passes it, with the cluster count, to AutoVAT. It then prints each cluster's
 * interaction ids to stderr, ending each cluster with a "---" line.
 */
package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.cluster.AutoVAT;
import com.ca.calabs.bilby.cluster.ClusterDescription;
import com.ca.calabs.bilby.cluster.ClusterDistance;
import com.ca.calabs.bilby.cluster.ClusterMethod;
import com.ca.calabs.bilby.cluster.TruncatedNWClusterDist;
import com.ca.calabs.bilby.factory.BilbyParams;
import com.ca.calabs.bilby.factory.ResponderFactory;
import com.ca.calabs.bilby.input.ILibIO2;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class ClusterAccuracyExperiment {
    /**
     * Clusters the library and prints the interaction ids of each cluster.
     */
    public static void clusterDataset(BilbyParams bparams, InteractionLibrary ilib, 
            int nclusters) throws IOException {
        ClusterMethod cmeth = ResponderFactory.createClusterMethod(bparams);
        // AutoVAT is built from this distance function alone, so the rest of the ClusterMethod
        // plays no part in the grouping.
        ClusterDistance cdist = cmeth.getDistanceFunction();
        AutoVAT autovat = new AutoVAT(nclusters, cdist);
        List<ClusterDescription> cds = autovat.calc(ilib).getClusters();
        System.err.println("n clusters = " + cds.size());
        for (ClusterDescription cd : cds) {
            List<Interaction> ts = cd.getInteractions();
            for (Interaction t : ts) {
                System.err.println(t.getId() + "");
            }
            System.err.println("---");
        }
    }

    public static void main(String[] args) throws IOException {
        String configfile = "data/exp/msa_exp/fixed_clustering/ims/IMS_Consensus_0_8_wmatch_wmsa.cfg";
        String msgfile = "data/traces/ims/ims_50.gson";
        int nclusters = 5;
        
        Properties bilbyprops = new Properties();
        bilbyprops.load(new FileReader(configfile));
        BilbyParams bparams = new BilbyParams(bilbyprops);
        // This runs after the properties are loaded, so it replaces any distance class they name.
        // It also runs before clusterDataset passes bparams to
        // ResponderFactory.createClusterMethod.
        bparams.setClusterDistanceClass(TruncatedNWClusterDist.class);
        InteractionLibrary ilib = ILibIO2.readJsonPairsAsILib(msgfile);
        clusterDataset(bparams, ilib, nclusters);
    }

}
