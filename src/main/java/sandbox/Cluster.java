package sandbox;

/*
 * A cluster is a grouping of Interaction objects in such a way that the 
 * interactions in a given cluster exhibit high cohesiveness and loose coupling
 * with any other cluster of interactions.  This class may contain more
 * information about the cluster's cohesiveness for other calculations later to
 * utilize.
 */
class Cluster {

}
