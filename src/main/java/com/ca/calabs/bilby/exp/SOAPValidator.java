/*
 * Grades a generated SOAP response against the request it answers, and an exact match with the
 * expected response gives 1. Otherwise the first body element of the request and of the generated
 * response are read with SAAJ, and the response's name must contain the request's name plus
 * "Response". A match gives 2, a differently named response gives 4, and anything else gives 5.
 * For getTransactions requests, the request's accountId must also equal the response's
 * fromAccount, or the result is 3.
 */
package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.eval.EvaluationResult;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

public class SOAPValidator implements Validator{

    // Request type definitions
    private static final String GET_TRANSACTIONS    = "getTransactions";

    // Response type definitions
    private static final String RESPONSE            = "Response";

    /**
     * accountId is looked up in the request and fromAccount in the generated response.
     */
    private static final String ACCOUNTID           = "accountId";
    private final String FROMACCOUNT  = "fromAccount";

    /**
     * Returns the node name of the first child element of the SOAP body. Gives "" when there is
     * none and null when parsing fails.
     */
    private String getMsgType(String line){
        // msgOp starts empty so the loop below keeps running until the first element name is
        // found.
        String msgOp = "";
        
        try{
        	SOAPBody soapBody = getSoapBody(line);
        	if (soapBody != null){
        		Iterator i = soapBody.getChildElements();
        		// Text nodes, such as the blanks of a pretty-printed body, are passed over.
        		while (i.hasNext() && msgOp.isEmpty()) {
        			Node node = (Node)i.next();
        			if (node.getNodeType() == Node.ELEMENT_NODE)
        				msgOp = node.getNodeName();
        		}
        	}
        	
        } catch (SOAPException e) {
        
        	// A null result tells validate that parsing failed, and validate maps that to 5.
        	msgOp = null;
        }
        
        return msgOp;
    }

    /**
     * Searches the children and grandchildren of each body element whose name contains
     * field. The last match wins, and "" means none was found.
     */
    private String getValue(String line, String field){
    	String value = "";
    	try {
    		// Parse the message.
    		SOAPBody soapBody = getSoapBody(line);
    		
    		Iterator i = soapBody.getChildElements();
    		while(i.hasNext()){

    			Node node = (Node)i.next();
    			
    			Node node_temp = node.getFirstChild();
    			
    			while (node_temp != null){
    				
    				// This is a substring test, so a node named "accountIdList" would also match
    				// accountId, and getTextContent includes the text of any nested elements.
    				if(node_temp.getNodeName().contains(field)) 		 
    					value = node_temp.getTextContent();
    					
    				else {
  	            	 
    					Node node_temp2 = node_temp.getFirstChild();
    					
    					while (node_temp2 != null){
    						
    						if(node_temp2.getNodeName().contains(field)) 		 
    							value = node_temp2.getTextContent();
    						
    						node_temp2 = node_temp2.getNextSibling();
    					} 	            	 

    				}

    				node_temp = node_temp.getNextSibling();
  	             
    			} 
    		}
    	}catch (SOAPException e) {
    		
    		e.printStackTrace();
    	}
    	
    	return value;
    }

    private SOAPBody getSoapBody(String line) throws SOAPException{
    	
    	SOAPBody soapBody = null;
    	
    	MessageFactory msgFactory = MessageFactory.newInstance();
    	SOAPMessage message = msgFactory.createMessage();
    	SOAPPart soapPart = message.getSOAPPart();
    	
    	// The text is turned into bytes with the platform default charset.
    	byte[] buffer = line.getBytes();
    	ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
    	 
    	StreamSource source = new StreamSource(stream);
    	soapPart.setContent(source);
    	
    	soapBody = message.getSOAPBody();
    	
    	return soapBody;
    }
    
 	@Override
	public byte validate(EvaluationResult result) {
		
        String genrsp = result.generatedResponse;
        String actrsp = result.expectedResponse;
        String actrqs = result.incomingRequest;
        
        if (genrsp.equals(actrsp))  return (1);
        
        else { 
        	String request_type = this.getMsgType(actrqs);
        	// For a getTransactions request the rule is getTransactionsResponse, and the contains
        	// test below also lets a prefixed name such as ns:getTransactionsResponse match.
        	String rule = request_type + RESPONSE;
        	
        	String response_type = this.getMsgType(genrsp);
        	
        	//parsing errors
        	if(response_type == null)  return (5);
       	
        	if (!(response_type.contains(rule))){
        		// not a response to this request
        		if(response_type.contains(RESPONSE)) 		return (4);
        		else			return (5);
        	}else{
        		if (request_type.contains(GET_TRANSACTIONS)) {
        			String actrqsAccountID = getValue (actrqs, ACCOUNTID);
        			String genrspAccountID = getValue(genrsp, FROMACCOUNT);
        			
        			// If neither field is found, both values are "" and the result is 2.
        			if(actrqsAccountID.equals(genrspAccountID))  return (2);
        			else  return (3);
        		}else return (2);  // response to the corresponding request
        	}
        }

	}

}
