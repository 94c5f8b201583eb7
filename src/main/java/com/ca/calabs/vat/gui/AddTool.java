/*
 * Creates a cluster when the mouse is pressed and stretches its second end while dragging, mapping
 * screen x positions to data positions through the screen scaler.
 */
package com.ca.calabs.vat.gui;

public class AddTool extends BaseTool {
	private static final boolean debug = false;
	
	private ClusterPoints new_cluster = null;

	public AddTool(ClusterList masterlist) {
		super (masterlist);
		
	}
		
	public void mouseClicked(int x, int y) {
	}

	/**
	 * setScreenScaler must have been called first; adding and then selecting each notify the
	 * list's listeners.
	 */
	public void mouseDown(int x, int y) {
		int tmppos = (int)screenscaler.getDataPt(x);
								
		//normal click and drag -- create new cluster
		new_cluster = new ClusterPoints(tmppos, tmppos);
		masterlist.add(new_cluster);
		masterlist.setSelected(new_cluster);
	}

	public void mouseDragged(int x, int y) {
		if (new_cluster != null) {
			int tmppos = (int)screenscaler.getDataPt(x);
			new_cluster.setPt2(tmppos);
			masterlist.clustersModified();
		}
	}	

}
