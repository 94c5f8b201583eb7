/*
 * Grades a generated LDAP-style text response against the incoming request, returning one of the
 * Validator levels. Equal strings, or both null, give EXACT_MATCH, and a null generated response
 * otherwise is MALFORMED. Otherwise the first response keyword found in the generated text selects
 * the request keyword at the same index: a request lacking it gives WELL_FORMED, and one
 * containing it is CONSISTENT or PROTOCOL_CONFORMANT depending on whether the parenthesised
 * message IDs agree. Text with no known response keyword is MALFORMED.
 */
package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.eval.EvaluationResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextLDAPValidator implements Validator {
	private static final Logger log = LoggerFactory.getLogger(TextLDAPValidator.class);
	private final int FIRST=1;
	/**
	 * Parallel to requests: the response keyword at index k pairs with the request keyword at
	 * index k, so both arrays must keep the same order and length.
	 */
	private final String[] responses= {
			"searchResDone", "addResponse",
			"modifyResponse", "delResponse"};
	private final String[] requests= {
			"searchRequest", "addRequest",
			"modifyRequest", "delRequest"};
	@Override
	public byte validate(EvaluationResult result) {
		String genrsp = result.generatedResponse;
		String actrsp = result.expectedResponse;
		String actrqs = result.incomingRequest;
		if(genrsp!=null && genrsp.equals(actrsp)) /*generated response equals expected response*/
			return Validator.EXACT_MATCH;
		if(genrsp==null)   /* If genrsp is null, -> actrsp null or Not*/
		{
			if(actrsp==null)
				return Validator.EXACT_MATCH;
			return Validator.MALFORMED;
		}
		int index = 0;  	/* Judging which type response, like searchRsp, addRsp etc*/
		// Keywords are tried in array order and the first one contained in the generated response
		// decides the result; later keywords are never checked.
		for(String rsp_type:responses) 
		{
			if (genrsp.contains(rsp_type))
			{
				String rqs_type = requests[index];
				if(actrqs.contains(rqs_type)) /* rqs_type match rsp_type*/
				{
					if(MsgIDChecker(actrqs, genrsp))  /* message IDs of request and response agree -> consistent*/
						return Validator.CONSISTENT;
										
					log.debug("Protocol conformant message: "+"\nIncoming rqs: "+result.incomingRequest + "\n"+
							"Matching Rqs: "+result.matchingRequest+"\n"+"Matching Rsp: "+result.matchingResponse+"\n"+result.generatedResponse);
					return Validator.PROTOCOL_CONFORMANT;

				}
				log.debug("Well formed message: "+"\nIncoming rqs: "+result.incomingRequest + "\n"+
						"Matching Rqs: "+result.matchingRequest+"\n"+"Matching Rsp: "+result.matchingResponse+"\n"+result.generatedResponse);
				return Validator.WELL_FORMED;
			}
			index++;
		}
		log.debug("Malformed message: "+"\nIncoming rqs: "+result.incomingRequest + "\n"+
				"Matching Rqs: "+result.matchingRequest+"\n"+"Matching Rsp: "+result.matchingResponse+"\n"+result.generatedResponse);
		return Validator.MALFORMED;
	}

	// the first parenthesised ID of the request must equal every parenthesised ID of the response
	private boolean MsgIDChecker(String actrqs, String genrsp) {
		Pattern pattern=Pattern.compile("\\((.*?)\\)");
		Matcher matcher_rqs=pattern.matcher(actrqs);
		Matcher matcher_rsp=pattern.matcher(genrsp);
		
		// A request with no parenthesised ID, or a response with none, counts as agreeing; with
		// request "(7) ..." and response "(7)...(8)" the second response ID fails the check.
		if(matcher_rqs.find())
		{
			String msgID_rqs = matcher_rqs.group(1);
			while(matcher_rsp.find())
			{
				String msgID_rsp = matcher_rsp.group(1);

				if( !msgID_rqs.equals(msgID_rsp) )
					return false;
			}
		}
		return true;
	}
}
