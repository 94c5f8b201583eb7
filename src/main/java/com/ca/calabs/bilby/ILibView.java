/*
 * Looks up each requested id in a parent library, copies the interactions it finds into a private
 * FullILib, and answers queries from that copy while keeping a reference to the parent.
 */
package com.ca.calabs.bilby;

import java.util.List;

/**
 * Delegates to a {@link FullILib} implementation for storing subset
 * of transactions
 */
public class ILibView implements InteractionLibrary
{
	private FullILib delegate;
	private InteractionLibrary parent;

	public ILibView(InteractionLibrary ilib, List<Long> subset)
	{
		this.parent = ilib;
		this.delegate = new FullILib();
		// Ids missing from the parent are skipped, and interactions that already have ids keep
		// them, so lookups here use the parent's ids.
		for (long id: subset) //
		{
			Interaction t = ilib.getInteraction(id);
			if (t != null) this.delegate.add(t);
		}
	}

	public static InteractionLibrary createView(InteractionLibrary ilib, List<Long> subset)
	{
		InteractionLibrary view = new ILibView(ilib, subset);
		return view;
	}

	public Interaction getInteraction(long id)
	{
		return delegate.getInteraction(id);
	}

	/**
	 * Adds go only to the delegate; the parent library is not changed.
	 */
	public void add(Interaction aNewInteraction)
	{
		delegate.add(aNewInteraction);
	}

	public List<Interaction> getInteractions()
	{
		return delegate.getInteractions();
	}

	public List<Interaction> getRequestInteractions()
	{
		return delegate.getRequestInteractions();
	}

	public List<Interaction> getResponseInteractions()
	{
		return delegate.getResponseInteractions();
	}

	public int size()
	{
		return this.delegate.size();
	}

	public String getDesc()
	{
		return delegate.getDesc();
	}

	public InteractionLibrary getParent()
	{
		return this.parent;
	}

	@Override
	public String getDelim()
	{	return delegate.getDelim();
	}


}
