package sandbox;

import java.util.List;

/*
 * This interface encapsulates the broad operations
 * that any response generator might exhibit in order
 * to provide meaningful interaction.
 */
interface ResponseGenerator {
    /* Asks the response generator to perform any analysis of cached interactions that it supports.  This is
     * meant to be invoked before setting things in motion and after configuration */
    public void preprocess();
    
    /* The generator generates a response to each request */
    public List<Response> generateResponse(Request aRequest);
    
    /**
     * These expose the collaborators the generator works from, so callers can reuse or inspect
     * them.
     */
    public Selector getSelector();
    public DistanceF getDistanceFunction();
    public TransactionLibrary getTransactionLibrary();
}
