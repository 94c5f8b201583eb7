/*
 * Counts how a Validator grades each EvaluationResult in a collection and sums matching and
 * substitution times. validate builds a fresh instance, while validateAndTally can be called
 * repeatedly on one instance to accumulate across collections. The two *_avg fields hold running
 * sums, and num counts results, until toString or toCSVResultLine divides them into averages.
 */
package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.util.StringUtil;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationStats {
	private static final Logger log = LoggerFactory.getLogger(ValidationStats.class);
	public int exact_matches;
	public int consistent;
	public int protocol_conformant;
	public int well_formed;
	public int malformed;
	public int other;
	/**
	 * Running sum, not an average; the report divides it by 1,000,000 and labels the result ms, so
	 * the per-result times are treated as nanoseconds.
	 */
	public long matching_time_avg = 0;
	public long substitution_time_avg = 0;
	private int num = 0;

	public static ValidationStats validate(Validator v, Collection<EvaluationResult> results) {
		ValidationStats stats = new ValidationStats();
		stats.validateAndTally(v, results);
		return stats;
	}
	
	public void validateAndTally(Validator v, Collection<EvaluationResult> results) {
		for(EvaluationResult res: results) {
			num++;
			matching_time_avg +=res.matching_time;
			substitution_time_avg += res.substitution_time;
			byte vlevel;
			// A validator that throws is counted as MALFORMED, so one failing result does not stop
			// the tally of the rest.
			try{
				vlevel =v.validate(res);
			}
			catch(RuntimeException e) {
				vlevel = Validator.MALFORMED;
				e.printStackTrace();
				log.error("Exception in validator "+v.getClass()+". "+e.getMessage());
			}
            switch(vlevel) {
            case Validator.EXACT_MATCH:
            	exact_matches++;
            	break;
            case Validator.CONSISTENT:
            	consistent++;
            	break;
            case Validator.PROTOCOL_CONFORMANT:
            	protocol_conformant++;
            	break;
            case Validator.WELL_FORMED:
            	log.debug("Match ID = " + res.matchingRequestID + " Well formed "+ 
            			"\nGenerated Response = \n" + StringUtil.toPrintableString2(res.generatedResponse)+
            			"\nExpected Response = \n" + StringUtil.toPrintableString2(res.expectedResponse)+
            			"\nIncoming Request = \n" +StringUtil.toPrintableString2(res.incomingRequest)+
            			"\nMatched Request = \n" +StringUtil.toPrintableString2(res.matchingRequest)+
            					"\nMatched Response = \n" +StringUtil.toPrintableString2(res.matchingResponse));
            	well_formed++;
            	break;
            case Validator.MALFORMED:
            	log.debug("Match ID = " + res.matchingRequestID + " Malformed "+ 
            			"\nGenerated Response = \n" + StringUtil.toPrintableString2(res.generatedResponse)+
            			"\nExpected Response = \n" + StringUtil.toPrintableString2(res.expectedResponse)+
            			"\nIncoming Request = \n" +StringUtil.toPrintableString2(res.incomingRequest)+
            			"\nMatched Request = \n" +StringUtil.toPrintableString2(res.matchingRequest)+
            					"\nMatched Response = \n" +StringUtil.toPrintableString2(res.matchingResponse));
            	malformed++;
            	break;
            // Any byte other than the five Validator levels is counted here and reported as
            // unknown.
            default:
            	other++;
            }
		}
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("exact_matches="+exact_matches+"\n");
        sb.append("consistent="+consistent+"\n");
        sb.append("protocol_conformant="+protocol_conformant+"\n");
        sb.append("well_formed="+well_formed+"\n");
        sb.append("malformed="+malformed+"\n");
        if(other>0)
        	sb.append(""+other+" unknown results\n");
		// Sum divided by 1e6 and then by num, e.g. 3,000,000 over 2 results prints 1.50ms; with no
		// results the float division gives NaN rather than throwing.
		sb.append("average matching time="+String.format("%.2f", matching_time_avg/1000000.f/num)+"ms\n");
		sb.append("average substitution time="+String.format("%.2f", substitution_time_avg/1000000.f/num)+"ms\n");
		return sb.toString();
	}
	
	/**
	 * Counts come out comma-separated in level order, exact through malformed, with the other
	 * count left out, followed by the two timing lines.
	 */
	public String toCSVResultLine() {
		StringBuffer sb = new StringBuffer();
		sb.append(""+exact_matches+",");
        sb.append(""+consistent+",");
        sb.append(""+protocol_conformant+",");
        sb.append(""+well_formed+",");
        sb.append(""+malformed);
		sb.append("\naverage matching time="+String.format("%.2f", matching_time_avg/1000000.f/num)+"ms\n");
		sb.append("average substitution time="+String.format("%.2f", substitution_time_avg/1000000.f/num)+"ms\n");
		return sb.toString();
	}
}
