package com.ca.calabs.bilby;

import com.ca.calabs.bilby.weightings.Weightings;

import java.io.Serializable;

/**
 * Used to calculate the edit distance between two messages.
 * This is the distance metric used to determine how close two messages (a request and a prototype for example)
 * are to one another. So the algorithm should take account of the contents of the message only; something
 * like Hirschberg's algorithm.
 *
 */
public interface DistanceF extends Serializable
{
	/**
	 * Calculates the distance/similarity score between two messages.
	 * @param aMsg1
	 * @param aMsg2
	 * @return
	 */
	double calculate(Message aMsg1, Message aMsg2);

	/**
	 * Calculates the distance/similarity score between two messages.
	 * @param aMsg1
	 * @param aMsg2
	 * @param weightings -may be <code>null</code>
	 * @return
	 */
	double calculate(Message aMsg1, Message aMsg2, Weightings weightings);

	/**
	 * Calculates the distance/similarity score between a prototype and a message.
	 * @param aPrototype
	 * @param aMsg
	 * @return
	 */
	double calculate(Prototype aPrototype, Message aMsg);
	
	/**
	 * Creates a deep copy of this distance function implementation (should create a new instance with all internal state cloned as well).
	 * @return
	 */
	DistanceF copy();
}
