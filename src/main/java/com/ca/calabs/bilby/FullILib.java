/*
 * Keeps interactions in an ordered list plus a map from id to interaction, so callers can iterate
 * them and also look one up by id. add and addAll give any interaction without an id a new one
 * from a running counter, then store it in both structures. subset builds a fresh library from a
 * list of ids by the same path. Description, delimiter and record time are plain settable fields.
 */
package com.ca.calabs.bilby;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Stores the complete representation of an entire library
 * of transactions.
 */
public class FullILib implements InteractionLibrary
{
	/**
	 * Next id to hand out; a fresh library numbers unset interactions 0, 1, 2 in the order they
	 * are added.
	 */
	long curr_id = 0L;
	private List<Interaction> interactions;
	/**
	 * Filled only by add and addAll, so interactions passed in through a constructor list are not
	 * in this map and getInteraction finds none of them.
	 */
	private HashMap<Long,Interaction> id2tran=new HashMap<>();
	private String desc;
	private String target_service;
	private String delim;
	private long recordtime=Interaction.UNSET_TIME;

	
	public FullILib()
	{ this((String) null);
	}

/**
	 * Creates a library of Interactions.
	 * 
	 * @param interactions
	 * @param target
	 * @param desc
	 */
	public FullILib(List<Interaction> interactions, String target,String desc)
	{
		this.interactions=interactions;
		this.desc=desc;
		this.target_service=target;
	}
	

	public FullILib(List<Interaction> interactions, String desc)
	{
		this(interactions,null,desc);
	}

	public FullILib(String desc)
	{
		this(new ArrayList<Interaction>(),null,desc);
	}

	public FullILib(List<Interaction> interactions)
	{
		this(interactions, null);
	}

	public synchronized void add(Interaction aNewInteraction)
	{
		// An interaction that already has an id keeps it; otherwise a copy carrying the next
		// counter value is stored instead. A duplicate id overwrites the earlier map entry, while
		// the list keeps both.
		if (aNewInteraction.getId()==Interaction.UNSET_ID)
		{	aNewInteraction= new Interaction(aNewInteraction, curr_id++);
		}
		
		this.interactions.add(aNewInteraction);
		id2tran.put(aNewInteraction.getId(),aNewInteraction);
	}
	public synchronized void addAll(List<Interaction> trans)
	{	for (Interaction t: trans)
		{
		if (t.getId()==Interaction.UNSET_ID)
		{	t= new Interaction(t, curr_id++);
		}
		this.interactions.add(t);
		id2tran.put(t.getId(),t);
		}
		
	}

	public List<Interaction> getInteractions()
	{
		return interactions;
	}

	public synchronized Interaction getInteraction(long id)
	{
		return id2tran.get(id);
	}

	public int size()
	{
		return this.interactions.size();
	}

	public synchronized FullILib subset(List<Long> subset) //
	{
		FullILib subilib = new FullILib();
		for (long id: subset) //
		{
			Interaction t = id2tran.get(id); // TODO is the id one or one less than index????
			if (t != null) subilib.add(t);
		}
		return subilib;
	}

	public int hashCode()
	{
		// The desc field is left out of the hash, though equals still compares it.
		return HashCodeBuilder.reflectionHashCode(this, new String[]
		{ "desc" });
	}

	public boolean equals(Object other)
	{
		return EqualsBuilder.reflectionEquals(this, other);
	}

	public String getDesc()
	{
		return this.desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

@Override
	public List<Interaction> getRequestInteractions()
	{	
	if (target_service!=null)
		{}
	
	return null;
	}

	@Override
	public List<Interaction> getResponseInteractions()
	{
		return null;
	}
	
	private static void sortRequestsResponses(List<Interaction> ts,List<Interaction> reqTs, List<Interaction> rspTs)
	{}

	@Override
	public String getDelim()
	{	return this.delim;
	}

	public void setDelim(String delim)
	{	this.delim=delim;
	}
	
	public long getRecordTime()
	{	return this.recordtime;
	}
	
	public void setRecordTime(long rectime)
	{	this.recordtime=rectime;
	}
}
