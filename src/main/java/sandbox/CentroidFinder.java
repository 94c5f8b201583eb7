/*
 * Picks one representative Interaction for a Cluster using a distance function.
 */
package sandbox;

interface CentroidFinder {
    public Interaction getCentroid(Cluster aCluster, DistanceF aDistFunc);
}
