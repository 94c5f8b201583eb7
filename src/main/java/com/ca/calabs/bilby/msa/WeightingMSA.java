/*
 * Extends MSA with a calc variant taking weights and NWParams.
 */
package com.ca.calabs.bilby.msa;

import com.ca.calabs.bilby.nw.NWParams;

import java.util.List;

public interface WeightingMSA extends MSA {

	
	public MSAResult calc(List<char[]> seqs, int[] w, NWParams p);
	
}
