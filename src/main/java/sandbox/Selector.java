package sandbox;

/*
 * This class represents a method of selecting the best Interaction object
 * for a given request, using any combination of sorting/organizing and
 * distance function calculations.
 */
abstract class Selector {

    protected DistanceF aDistFunction;
    
    Selector(DistanceF aDistFunction) {
        this.aDistFunction = aDistFunction;
    }
    
    /**
     * Picks one Interaction for the request. BaseSelector returns null when it has nothing to
     * choose from.
     */
    public abstract Interaction getInteraction(Request aRequest);
}
