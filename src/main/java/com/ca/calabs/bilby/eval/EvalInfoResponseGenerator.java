package com.ca.calabs.bilby.eval;

import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.ResponseGenerator;

import java.util.List;

/**
 * A response generator that also takes evaluation information.
 */
@Deprecated
public interface EvalInfoResponseGenerator extends ResponseGenerator {
	
	
	/**
	 * A version of generateResponse that takes evaluation information.
	 */
	public List<Message> generateResponse(Message rq, EvaluationResult result);
}
