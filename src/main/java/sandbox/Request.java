package sandbox;

/* 
 * This class represents a SIP request from a capture/flow.
 */
class Request extends Message  {

    /**
     * The raw text is passed unchanged to Message.
     */
    Request(String rawMessage) {
        super(rawMessage);
    }
}
