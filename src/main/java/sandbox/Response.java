package sandbox;

/* 
 * This class represents a SIP response from a capture/flow.
 */
class Response extends Message {

    /**
     * The raw text is passed unchanged to Message.
     */
    Response(String rawMessage) {
        super(rawMessage);
    }
}
