package sandbox;

import java.util.List;

/*
 * This represents a request and the corresponding set of response packets
 * retrieved from a packet capture.
 */
class Interaction {
    
    /**
     * There is no constructor or setter here. The getters return the fields directly, so callers
     * share the same list.
     */
    private Request aRequest;
    private List<Response> responses;

    /**
     * @return the aRequest
     */
    Request getRequest() {
        return aRequest;
    }

    /**
     * @return the responses
     */
    List<Response> getResponses() {
        return responses;
    }

}
