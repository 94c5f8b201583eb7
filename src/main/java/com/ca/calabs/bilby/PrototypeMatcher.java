/*
 * Matches a request against one prototype using a replaceable distance function. It answers with
 * the single interaction it was built with, whatever the request. Weightings are read from and
 * written to the prototype itself rather than kept here.
 */
package com.ca.calabs.bilby;

import com.ca.calabs.bilby.cluster.ClusterDescription;
import com.ca.calabs.bilby.weightings.Weightings;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

/**
 * A matching node that compares requests against a single prototype.
 */
public class PrototypeMatcher//
	implements MatchingNode
{
	private static final long	serialVersionUID	= -4287955567389502654L;
	final Prototype centroid;
	final Interaction interaction;
	DistanceF distf;
	
	public PrototypeMatcher(Prototype centroid, Interaction interaction,DistanceF distanceFunction)//
	{
		super();
		this.centroid = centroid;
		this.interaction = interaction;
		this.distf=distanceFunction;
	}
	
	public double compare(Message aRequest)//
	{
		// Passes the prototype first; if the distance function is null, this throws
		// NullPointerException.
		return distf.calculate(centroid, aRequest);
	}



	public Interaction getMatchingInteraction(Message aRequest)//
	{
		return interaction;
	}

	public InteractionGroup getInteractionGroup()//
	{
		return null;
	}

	public Prototype getPrototype()//
	{
		return centroid;
	}

	public void calcWeights(WeightingsCalc weightsCalc)
	{}

	
	/**
	 * Changing the weights here changes them for any other holder of the same prototype object.
	 */
	public void setWeights(Weightings weights)
	{	centroid.setWeights(weights);
	}

	public Weightings getWeights()
	{	return centroid.getWeights();
	}

	@Override
	public DistanceF getDistanceFunction()
	{
		return distf;
	}

	@Override
	public void setDistanceFunction(DistanceF distanceFunction)
	{	this.distf=distanceFunction;
	}

	@Override
	public ClusterDescription getClusterDescription()
	{	return null;
	}



	
}
