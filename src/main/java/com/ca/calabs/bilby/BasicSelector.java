package com.ca.calabs.bilby;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple transaction selector. Returns the transaction that is at the minimum distance
 * from the the request among the viable transactions (i.e. only considers transactions whose
 * requests are within a given threshold).
 * @deprecated
 */
@Deprecated
public class BasicSelector//
	implements Selector
{
	private static final Logger		log				= LoggerFactory.getLogger(BasicSelector.class);

	private static final double		DEF_THRESHOLD	= 1;

	private final DistanceF			distf;
	private final double			threshold;

	public BasicSelector(DistanceF aDistanceFunction,double threshold)
	{
		this.distf = aDistanceFunction;
		this.threshold=threshold;
	}

	public BasicSelector(DistanceF aDistanceFunction)
	{
		this(aDistanceFunction,DEF_THRESHOLD);
	}

	public Interaction select(Message aRequest, InteractionLibrary translib)
	{
		Interaction result = null;
		// Starting at the threshold means only interactions strictly closer than it can be chosen.
		// If none qualifies, null is returned.
		double minDistance=threshold;

		for (Iterator<Interaction> iter = translib.getInteractions().iterator(); iter.hasNext();)
		{
			Interaction trans = iter.next();
			double dist = distf.calculate(trans.getRequest(), aRequest);

			// Strict comparison keeps the first interaction found among equal distances.
			if (dist < minDistance)
			{
				minDistance = dist;
				result = trans;
			}
		}

		if (log.isDebugEnabled())
		{
			// When nothing matched, this logs the threshold as the distance and null as the
			// result.
			log.debug("Selected transaction (distance=" + minDistance + ")=" + "\n" + result + "\n");
		}

		return result;
	}

	public DistanceF getDistanceF()
	{
		return distf;
	}
	
	public double getThreshold()
	{	return threshold;
	}

	public void setWeightings(int weights[])
	{
		//EMPTY
	}

	public int[] getWeightings()
	{
		return null;
	}

}
