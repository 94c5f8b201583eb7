package com.ca.calabs.bilby;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Transactions are abstract representations of part of the execution
 * of an entire service that may be made up of several services. They
 * may relate to incoming or outgoing requests or messages.
 */
public class Interaction implements Serializable {

	private static final long serialVersionUID = 5980868094252072578L;

	/** If no id available */
	public static final long UNSET_ID = -1;
	/**
	 * Marks the request time as not recorded.
	 */
	public static final long UNSET_TIME = -1;
	public static final long DEFAULT_DELAY = 0;
	/** The request ...the incoming trigger */
	private final Message aRequest;
	/** The set of responses/messages produced by the processing of aRequest, may be just one */
	private final List<Message> responses;
	/** May have a transactionId - may be -1 if not used */
	private final long id;

	/** Time of the request; -1 if unset. */
	private final long rqtime;
	/** Delays of the responses; may be <code>null</code>. */
	private final List<Long> rpdelays;

	/**
	 * Constructor.
	 * @param rq
	 * @param rsps
	 * @param id
	 */
	public Interaction(Message rq, List<Message> rsps, long id) //
	{
		// No request time and no response delays are recorded.
		this(rq,rsps,id,UNSET_TIME,null);
	}
	
	/**
	 * Constructor.
	 * @param rq
	 * @param rsps
	 * @param id
	 * @param rqdelay
	 * @param rpdelays - same length as responses
	 */
	public Interaction(Message rq, List<Message> rsps, long id, long rqdelay, List<Long> rpdelays) {
		// Lists are kept by reference, so later changes by the caller show up here and in equals
		// and hashCode.
		this.aRequest = rq;
		this.responses = rsps;
		this.id = id;
		// The value passed as rqdelay is what getRqTime returns.
		this.rqtime = rqdelay;
		this.rpdelays=rpdelays;
	}

	/**
	 * Constructor.
	 * @param rq
	 * @param rsps
	 */
	public Interaction(Message rq, List<Message> rsps) {
		this(rq, rsps, Interaction.UNSET_ID);
	}

	/**
	 * Constructor for when an transaction has one request/One response pattern
	 * @param rq
	 * @param rsp
	 */
	public Interaction(Message rq, Message rsp)//
	{
		this.aRequest = rq;
		// Holds the single response in a one-element list.
		this.responses = new ArrayList<Message>(1);
		this.responses.add(rsp);
		this.id = Interaction.UNSET_ID;
		this.rqtime = UNSET_TIME;
		this.rpdelays=null;
	}

	/**
	 * Copies every field except the id, sharing the request and both lists. FullILib uses it to
	 * number interactions added without an id.
	 */
	public Interaction(Interaction tran, long id2)
	{
		this.aRequest=tran.aRequest;
		this.responses=tran.responses;
		this.id=id2;
		this.rqtime=tran.rqtime;
		this.rpdelays=tran.rpdelays;
	}

	public Message getRequest() {
		return aRequest;
	}

	public List<Message> getResponses() {
		return responses;
	}

	public long getId() {
		return id;
	}
	
	public long getRqTime()
	{	return rqtime;
	}
	
	public List<Long> getRpDelays()
	{	return rpdelays;
	}
	
	public static final char[] concatRsps(List<Message> rsps)
	{
		// Response bodies are joined with no separator; a null list gives an empty array.
		return concatRspsAsString(rsps).toCharArray();
	}
	
	public static final String concatRspsAsString(List<Message> rsps)
	{
		StringBuffer sb= new StringBuffer();
		if (rsps!=null)
		{
			for(Message rp: rsps)
			{
			// A response whose data is null adds the four characters "null".
			sb.append(rp.getDataAsString());
			}
		}
		return sb.toString();
	}

	@Override
	public int hashCode()
	{
		// Every field is included, id too, so copies that differ only in id neither match nor need
		// equal hashes.
		return HashCodeBuilder.reflectionHashCode(this);
	}
	
	@Override
	public boolean equals(Object other)
	{
		return EqualsBuilder.reflectionEquals(this, other);
	}

	@Override
	public String toString()
	{	StringBuffer sb= new StringBuffer();
		sb.append("{request: " + aRequest + "\n");
		sb.append("responses: " + responses + " }");
		return sb.toString();
	}

}
