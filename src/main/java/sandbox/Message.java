package sandbox;

/* 
 * This class represents a logical SIP message.  This class
 * has been created to create a point-of-polymorphism that allows
 * the manipulation of similar object types (Request and Response)
 * in a more generic manner.
 */
abstract class Message {
    private String sourceIP;
    private String destinationIP;
    private String data;
    
    /**
     * Package-private and abstract, so it is only built through Request or Response.
     */
    Message(String rawMessage) {
        
    }
}
