package com.ca.calabs.bilby;

import com.ca.calabs.bilby.weightings.Weightings;

import java.util.List;

/** Very thin wrapper over a response generator and matching network. Kind of delegate/facade over a responder.
 *	 The idea is that an app requires a list of literal strings to send over the system - whatever it thinks fit.
 * Designed to work with {@link Selector} and {@link InteractionLibrary} objects
 * @see {@link StatelessResponder}
 * @see {@link Responder}
 */
@Deprecated
public interface ResponseGenerator {
	public List<Message> generateResponse(Message msg);
	/** Sets the minimum acceptable credibility when doing matching and the default response
	 * used when no match is good enough
	 * @param minresponseconfidence
	 * @param defaultresp
	 */
	public void setDefaultResponse(double minresponseconfidence, List<Message> defaultresp);
	public void setInteractionLibrary(InteractionLibrary translib);
	public InteractionLibrary getInteractionLibrary();
	public void preprocess();
	public Weightings getWeightings();
	public void setWeightings(Weightings ws);
}
