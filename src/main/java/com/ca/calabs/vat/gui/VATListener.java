package com.ca.calabs.vat.gui;

import com.ca.calabs.vat.MetaDesc;

/**
 * <p>A VAT listener is an object which can respond to a completed
 * clustering run, which produces an array of metadescriptors, and
 * an array of flat clusters.
 * </p>
 * 
 * @see java.util.EventListener
 * @see java.util.EventObject
 * @see com.ca.calabs.vat.MetaDesc
 * @see ClusterList
 */
public interface VATListener
{
	/**
	 * Receives the result of a completed clustering run: the metadescriptors and the flat
	 * clusters.
	 */
	public void setClusteringResult(MetaDesc<?>[] metaDescs, int[][] clusters);
}
