/*
 * Base for cluster distances that carry alignment parameters and an optional weightings
 * calculator. calcWeights returns a copy of the distance whose parameters hold weights computed
 * from a given group, and leaves this instance's params unchanged.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.InteractionGroup;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import org.apache.commons.lang3.builder.EqualsBuilder;

public abstract class WeightedClustDist implements ClusterDistance {

	
	
	private static final long serialVersionUID = -2691721784952154884L;
	protected NWParams params;
	protected WeightingsCalc wc;
		
	public WeightedClustDist(final NWParams params,final WeightingsCalc wc){
		this.params = params;
		this.wc = wc;
	}
	
	public void setWeightingsCalc(WeightingsCalc wc){
		this.wc = wc;
	}
	
	public abstract WeightedClustDist copy();
	
	@Override
	public void setWeights(int [] weights){
		// Builds new NWParams that keep the identical, differing and gap-penalty scores, so the
		// old params object is left as it was.
		this.params = new NWParams(this.params.getIdentical(),this.params.getDiffering(),this.params.getGapPenalty(),weights);
	}
	
	
	
	public NWParams getParams() {
		return params;
	}

	
	@Override
	public ClusterDistance calcWeights(InteractionGroup ilib){
		WeightedClustDist copy = this.copy();
		// With no calculator, the copy keeps the current params.
		if(wc!=null){
			int [] ws = wc.calcWeightings(ilib);
			copy.setWeights(ws);
		}
		return copy;
	}
	
	/**
	*  @see org.apache.commons.lang3.builder.EqualsBuilder#reflectionEquals(Object, Object, boolean)
	*/
	@Override
	public boolean equals(Object o){
		// Compares all fields reflectively, transient ones included.
		return EqualsBuilder.reflectionEquals(this, o,true);
	}
	
	
	
	
	
	
}
