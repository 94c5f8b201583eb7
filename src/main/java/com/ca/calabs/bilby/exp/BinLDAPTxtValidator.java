package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.eval.EvaluationResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//Plain-Text based Validator for BinLDAP

public class BinLDAPTxtValidator implements Validator {
    final int FIRST = 1;
    //Response message names, index-aligned with the request names below
    private final String [] responses = new String [] {"Bind Response", "Add Response", "Search Result", "Delete Response", "Compare Response", "Modify Response", "Modify DN Response"};
    //Request message names
    private final String [] requests = new String [] {"Bind Request", "Add Request", "Search Request", "Delete Request", "Compare Request", "Modify Request", "Modify DN Request"};
 
    @Override
    public byte validate(EvaluationResult result) {
       
        String genrsp = result.generatedResponse;
        String actrsp = result.expectedResponse;
        String actrqs = result.incomingRequest;
        
        // A missing generated response counts as failure before any text comparison.
        if (genrsp == null) return (5);
        
        
        if (actrsp.equals(genrsp)) return (1);
        
        else {
            // An Unbind Request gets no response, so an empty generated response is the correct
            // outcome (2) and anything else fails.
            if (actrqs.contains("Unbind Request")) {
                if (genrsp.isEmpty()) return (2);
                else return (5);
            }
            
            
            // The index walks responses and requests in step, so the two arrays must stay the same
            // length and order.
            int index = 0;
            //iterating over simulator response types to find a match
            for (String rsp_type : responses) {
                // The first response name found in the generated text decides the result, so array
                // order matters when names overlap.
                if (genrsp.contains(rsp_type)) {
                    //if match, pick the corresponding request name and verify its inside the actual request
                    String  rqs_type = requests[index];
                    if (actrqs.contains(rqs_type)) {
                        if (MsgIDChecker(actrqs, genrsp)) return (2);
                        //message IDs does not match
                        else return (3); 
                    }
                    //request name not found in the actual request
                    else return (4);
                }
                ++index;
            }
            //if response does not match a predefined simulated response type
            return (5);
        }
    }
    
    
    //Function to check whether the message IDs of the request and response are matching.
    private boolean MsgIDChecker(String actrqs, String genrsp) {
        // With no Message ID in the request, this returns true and the IDs are not checked.
        boolean result = true;
        //Pattern for Message IDs
        //Compile regular expression
        Pattern pattern = Pattern.compile("Message ID:  (.*?)\n");
         
        Matcher matcher_rqs = pattern.matcher(actrqs);
        Matcher matcher_rsp = pattern.matcher(genrsp);
        // extract the Message ID in the actual request
        if (matcher_rqs.find( ))
        {
            String msgID_rqs = matcher_rqs.group(1);
            // extract the Message ID in the simulator response
            while (matcher_rsp.find( ))  { 
                String msgID_rsp = matcher_rsp.group(1);
                if (!(msgID_rqs.equals(msgID_rsp))) return(false);
            }
        }
        return(result);
    } 
}
