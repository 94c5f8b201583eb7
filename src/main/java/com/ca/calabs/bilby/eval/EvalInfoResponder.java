package com.ca.calabs.bilby.eval;

import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Responder;

import java.util.List;

/**
 * Responder whose generateResponse also receives an EvaluationResult.
 */
public interface EvalInfoResponder extends Responder {
	/**
	 * A responder that returns one or more messages and also takes evaluation information.
	 * @return the messages to be returned
	 */
	public List<Message> generateResponse(Message rq, EvaluationResult result_in);

}
