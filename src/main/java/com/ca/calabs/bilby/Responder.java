package com.ca.calabs.bilby;

import com.ca.calabs.bilby.factory.BilbyParams;

import java.io.Serializable;
import java.util.List;

/** Technology neutral response generator
 *
 */
public interface Responder extends Serializable {
	/** Indicates that a matching node accepts all input messages */
	public final static double ACCEPT_ALL = 1.01;
	/** Response generator API
	 * @param rq
	 * @return
	 */
	public List<Message> generateResponse(Message rq);

	/**
	 * Order matters: with continueFromLastMatch the responder scans nodes by index.
	 */
	public List<MatchingNode> getMatchingNodes();
	public Transformation getTransformer();
	/** Optional metadata relevant to this set of translations
	 * @return
	 */
	public AnalysisMetaData getMetaData();


	/** Sets the default response that the app should use if no other response mechanism applies
	 * @param rsps
	 */
	public void setDefaultResponse(List<Message> rsps);

	/** Threshold that a match has to fall below to be accepted. If no match does, then
	 * the default response if defined will be used
	 * @param threshold
	 */
	public void setMatchThreshold(double threshold);
	/**
	 * May be null, in which case no response is produced when nothing matches.
	 */
	public List<Message> getDefaultResponse();

	public double getMatchThreshold();

	/** Gets BilbyParams configuration object for the system. May be null.
	 * @return
	 */
	public BilbyParams getConfig();
}
