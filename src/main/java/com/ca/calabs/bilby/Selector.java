package com.ca.calabs.bilby;

/** Generates the most appropriate transaction for a request. Strictly this is a matching function.
 *
 */
@Deprecated
public interface Selector {

    /**
	 * Select.
	 *
	 * @param rawmsg the rawmsg
	 * @param translib the translib
	 * @return the interaction
	 */
	public Interaction select(Message rawmsg, InteractionLibrary translib);

    /**
	 * Sets the weightings.
	 *
	 * @param weigh the weigh
	 */
	public void setWeightings(int[] weigh);

    /**
	 * Gets the distance f.
	 *
	 * @return the distance f
	 */
	public DistanceF getDistanceF();

    /**
	 * Gets the weightings.
	 *
	 * @return the weightings
	 */
    public int[] getWeightings();
}
