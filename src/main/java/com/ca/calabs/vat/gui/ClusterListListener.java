/*
 * Callback that ClusterList calls after any change to its clusters or its selection.
 */
package com.ca.calabs.vat.gui;

public interface ClusterListListener {
	public void clustersModified();
}
