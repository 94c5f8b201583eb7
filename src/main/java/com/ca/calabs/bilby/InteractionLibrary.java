package com.ca.calabs.bilby;

import java.util.List;

/**
 * An abstract set of Interactions
 */
public interface InteractionLibrary extends InteractionGroup {

	/**
	 * FullILib gives a new id to interactions added with id -1.
	 */
	public abstract void add(Interaction aNewInteraction);

	public abstract List<Interaction> getInteractions();

	public abstract int size();

	public abstract String getDesc();

	public abstract String getDelim();

	/**
	 * Lookup is by interaction id, not list position; FullILib returns null for an unknown id.
	 */
	public abstract Interaction getInteraction(long id);

	/**
	 * A subset of transactions may be requests. A library may none or all transactions may be requests.
	 * @return
	 */
	public List<Interaction> getRequestInteractions();

	/**
	 * A subset of transactions may be responses. A library may none or all transactions may be responses.
	 * @return
	 */
	public List<Interaction> getResponseInteractions();
}
