package sandbox;

import java.util.Collection;

/*
 * The simplest form of a selector, treating all Interaction objects as one
 * collection of records to choose from.  This doesn't require any form of
 * pre-processing.
 */
class BaseSelector extends Selector {
    /**
     * Marks that no distance has been recorded yet.
     */
    private static final int INITVAL = -1;
    
    private Collection<Interaction> interactions;
    
    BaseSelector(DistanceF aDistanceFunction, Collection<Interaction> interactions) {
        super(aDistanceFunction);
        this.interactions = interactions;
    }
    
    @Override
    public Interaction getInteraction(Request aRequest) {
        Interaction result = null;
        double minDistance = INITVAL;
        
        for (Interaction anInteraction : interactions) {
            double dist = aDistFunction.calculate(anInteraction, aRequest);
            // The -1 sentinel makes the first interaction the initial pick. The strict < keeps the
            // earlier one on ties.
            if (minDistance == INITVAL || dist < minDistance) {
                minDistance = dist;
                result = anInteraction;
            }
        }
        
        // Null when the collection is empty.
        return result;
    }
    

}
