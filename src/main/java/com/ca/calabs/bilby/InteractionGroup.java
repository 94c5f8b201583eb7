/*
 * Declares access to a set of interactions as a list and its count.
 */
package com.ca.calabs.bilby;

import java.util.List;

/**
 * Generic collections of interactions
 */
public interface InteractionGroup {

	public abstract List<Interaction> getInteractions();

	public abstract int size();

}
