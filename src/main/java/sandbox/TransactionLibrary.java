/*
 * Collects Interaction objects in insertion order; duplicates and nulls are kept as added.
 */
package sandbox;

import java.util.ArrayList;
import java.util.List;

class TransactionLibrary {
    
    private List<Interaction> interactions = new ArrayList<Interaction>();
    
    public void addInteratction(Interaction aNewInteraction) {
        interactions.add(aNewInteraction);
    }
}
