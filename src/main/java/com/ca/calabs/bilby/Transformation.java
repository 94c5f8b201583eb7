package com.ca.calabs.bilby;

import java.io.Serializable;
import java.util.List;

/** Interface defines a transformation function that produces a response from a request and a supplied transaction.
 * 
 */
public interface Transformation extends Serializable {
	/**
	 * @param trans
	 * @param request
	 * @return a response for the transaction
	 */
	public List<Message> translate(Interaction  trans, Message request) ;
}
