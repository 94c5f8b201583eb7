/*
 * Bundles the matcher factory, prototype selector, distance function and weightings calculator
 * used by the clustering methods. The no-argument constructor fills each part from the public
 * static defaults, and setters replace parts one at a time.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.msa.ConsensusSelector;
import com.ca.calabs.bilby.nw.WeightedNWDist;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import java.io.Serializable;

/**
 * Parameters required by the clustering methods
 *
 */
public class ClusterParams  implements Serializable{

	private static final long serialVersionUID = -1813181765967245585L;

	/*
	 * Parameter defaults
	 */
	public static ClusterMatcherFactory DEF_MATCHERFACTORY=new CentroidClusterMatcher.Factory();

	/**
	 * Default fields are public and mutable, so one default object is shared by every instance
	 * built from defaults.
	 */
	public static PrototypeSelector DEF_SELECTOR = new ConsensusSelector();

	public static DistanceF DEF_DISTF = new WeightedNWDist(1,-1,-1);

	public static WeightingsCalc DEF_WC = new WeightingsCalc(2,true,2.0, 1);

	/**
	 * Package-private, so classes in this package can read the fields directly without the
	 * getters.
	 */
	ClusterMatcherFactory matcherfactory;

	PrototypeSelector cSelector;


	DistanceF distf;

	WeightingsCalc wc;


	public ClusterParams() {
		// Reads the defaults when it runs, so reassigning a DEF_ field changes only instances
		// created afterwards.
		this(DEF_MATCHERFACTORY, DEF_SELECTOR, DEF_DISTF, DEF_WC);
	}


	/**
	 * No null checks are made; a null argument is stored and handed out by the matching getter.
	 */
	public ClusterParams(final ClusterMatcherFactory matcherfactory,
			final PrototypeSelector cSelector, final DistanceF distf,
			final WeightingsCalc wc) {
		super();
		this.matcherfactory = matcherfactory;
		this.cSelector = cSelector;
		this.distf = distf;
		this.wc = wc;
	}



	public ClusterMatcherFactory getMatcherFactory() {
		return matcherfactory;
	}


	public void setMatcherFactory(ClusterMatcherFactory matcherfactory) {
		this.matcherfactory = matcherfactory;
	}

	/**
	 * @return the cSelector
	 */
	public PrototypeSelector getSelector() {
		return cSelector;
	}

	/**
	 * @param selector the cSelector to set
	 */
	public void setSelector(PrototypeSelector selector) {
		cSelector = selector;
	}

	/**
	 * @return the distf
	 */
	public DistanceF getDistf() {
		return distf;
	}

	/**
	 * @param distf the distf to set
	 */
	public void setDistf(DistanceF distf) {
		this.distf = distf;
	}

	public WeightingsCalc getWeightingsCalc() {
		return wc;
	}

	public void setWeightingsCalc(WeightingsCalc wc) {
		this.wc = wc;
	}





}
