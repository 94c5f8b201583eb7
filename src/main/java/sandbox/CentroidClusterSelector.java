package sandbox;

import java.util.ArrayList;
import java.util.Collection;

/*
 * Utilizes the centroid cluster pre-processing technique: takes a collection of
 * clusters, find the centroid for each cluster, and selects a response based on
 * the distance of each centroid.  Once the centroids are found, an instance of
 * the BaseSelector is used to complete the process of selecting a response.
 */
class CentroidClusterSelector extends ClusterSelector {
    
    private CentroidFinder aCentroidFinder;
    private BaseSelector aBaseSelector;
    
    CentroidClusterSelector(DistanceF aDistFunction, Collection<Cluster> clusters, CentroidFinder aCentroidFinder) {
        super(aDistFunction);
        // Both are set before initialize, which reads them.
        this.clusters = clusters;
        this.aCentroidFinder = aCentroidFinder;
        initialize();
    }
    
    private void initialize() {
        Collection<Interaction> centroids = new ArrayList<Interaction>();
        // One centroid per cluster, in the collection's iteration order.
        for (Cluster aCluster : clusters) {
            Interaction aCentroid = aCentroidFinder.getCentroid(aCluster, aDistFunction);
            centroids.add(aCentroid);
        }
        
        // Selection then reduces to finding the nearest centroid.
        aBaseSelector = new BaseSelector(aDistFunction, centroids);
    }
    
    @Override
    public Interaction getInteraction(Request aRequest) {
        // Returns the centroid Interaction itself, not another member of its cluster.
        return aBaseSelector.getInteraction(aRequest);
    }
    
    
}
