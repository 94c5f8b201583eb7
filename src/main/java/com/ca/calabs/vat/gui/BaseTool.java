/*
 * Base for tools that keeps the shared cluster list and the screen scaler used to map positions.
 */
package com.ca.calabs.vat.gui;

public abstract class BaseTool implements Tool {
	protected ClusterList masterlist;
	protected ScreenScaler screenscaler;
	
	public BaseTool (ClusterList masterlist) {
		this.masterlist = masterlist;		
	}
	
	public void setScreenScaler(ScreenScaler ss) {
		screenscaler = ss;
	}
}
