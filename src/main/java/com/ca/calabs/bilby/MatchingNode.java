package com.ca.calabs.bilby;

import com.ca.calabs.bilby.cluster.ClusterDescription;
import com.ca.calabs.bilby.weightings.Weightings;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import java.io.Serializable;

/**
 * An abstract representation of searching and matching
 * capabilities that enable the matching of
 * a request for a service with either 
 * a specific transaction, representative prototype or some
 * other abstract representation of a group of transaction. 
 * 
 *
 */
public interface MatchingNode extends Serializable
{
	/**
	 * Compares/ finds the distance between the request to the node.
	 * @param aMsg
	 * @return
	 */
	public abstract double compare(Message aMsg);

	/**
	 * Finds the transaction out of the set of transaction represented by this node
	 * which is the best match.
	 * @param aRequest
	 * @return
	 */
	public abstract Interaction getMatchingInteraction(Message aRequest);

	/**
	 * Returns the set of interactions this node represents.
	 * @return
	 */
	public abstract InteractionGroup getInteractionGroup();

	/**
	 * May return a description of the cluster of interactions that make up this Node.
	 * @return may be null
	 */
	public ClusterDescription getClusterDescription();

	/**
	 * Returns the canonical or representative message that best characterises the set of
	 * transactions within this node.
	 * @return
	 */
	public abstract Prototype getPrototype();

	/**
	 * Calculates the weightings for this set of messages.
	 */
	public abstract void calcWeights(WeightingsCalc weightsCalc);

	/**
	 * Sets the weights for this set of messages.
	 * @param weights
	 */
	public abstract void setWeights(Weightings weights);

	/**
	 * Gets the weightings for this set of messages.
	 * @return weights - may be <code>null</code>
	 */
	public abstract Weightings getWeights();

	/**
	 * PrototypeMatcher measures compare with this function, so results change with whichever
	 * function was last set.
	 */
	public abstract DistanceF getDistanceFunction();

	/**
	 * Can replace the function after construction.
	 */
	void setDistanceFunction(DistanceF distanceFunction);

}
