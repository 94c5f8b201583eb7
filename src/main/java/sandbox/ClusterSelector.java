package sandbox;

import java.util.Collection;

/*
 * A pre-processing form of selection.  A provided set of Cluster objects is
 * utilized to determine a set of potential Interaction objects for a given
 * Request.  This abstract class is the basis for many potential clustering
 * techniques.
 */
abstract class ClusterSelector extends Selector {

    /**
     * The constructor does not set this; subclasses read it.
     */
    protected Collection<Cluster> clusters;

    ClusterSelector(DistanceF aDistFunction) {
        super(aDistFunction);
    }

}
