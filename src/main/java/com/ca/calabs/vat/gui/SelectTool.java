package com.ca.calabs.vat.gui;

import java.util.Iterator;

/**
 * <p>Implements the tool which allows the user to select a cluster block
 * by clicking on it, and to drag its end points.
 * </p>
 */
public class SelectTool extends BaseTool
{
	private static final boolean debug = false;
		
	/**
	 * The radius (in pixels) of the circle that the user must click within for
	 * an end point to be considered for selection.
	 */
	private static final int CLICK_RADIUS = 5;
	
	/**
	 * Whether it is the first or second endpoint being dragged in a modification.
	 */
	private boolean pt1OrPt2 = false;
	
	/**
	 * The cluster being dragged.
	 */
	private ClusterPoints draggingCP = null;

	/**
	 * Constructor.
	 * @param masterlist The list of clusters this tool works on.
	 */
	public SelectTool(ClusterList masterlist)
	{
		super(masterlist);
	}
	
	/**
	 * 
	 * @see com.ca.calabs.vat.gui.Tool#mouseClicked(int, int)
	 */
	public void mouseClicked(int x, int y)
	{
		Iterator cll = masterlist.getList().iterator();
		// Both axes use the same scaler, and the values are truncated to whole data points.
		int xd = (int)screenscaler.getDataPt(x);
		int yd = (int)screenscaler.getDataPt(y);
		
		boolean selected = false;
		
		// Select the first unselected cluster containing the click
		while (cll.hasNext())
		{
			ClusterPoints cp = (ClusterPoints)(cll.next());
			int st = cp.getStart();
			int en = cp.getEnd();

			// Test whether the click lies inside this cluster's box
			if ((xd >= st) && (xd <= en) &&
				(yd >= st) && (yd <= en))
			{
				// A containing cluster that is already selected is skipped, so clicking again
				// reaches the next nested cluster. If every containing cluster is selected, the
				// selection stays unchanged.
				selected = true;
				if (!cp.isSelected()) 
				{
					masterlist.setSelected(cp);
					break;
				}
			}
		}
		if (!selected)
		{
			masterlist.setSelected(null);
		}
	}


	/**
	 * 
	 * 
	 * @see com.ca.calabs.vat.gui.Tool#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y)
	{
		double dist = Double.MAX_VALUE;
		boolean pt1 = false;
		ClusterPoints closest = null;
		
		Iterator cli = masterlist.getList().iterator();
		while (cli.hasNext())
		{
			// Get the point 1 screen location.
			ClusterPoints cp = (ClusterPoints)cli.next();
			int px1 = cp.getPt1();
			// Endpoints lie on the diagonal, so the screen point is (sx1, sx1) and d is its
			// squared distance from the click.
			int sx1 = screenscaler.getScreenPt(px1);
			
			// Is point 1 closest?
			int p1dx = sx1 - x;
			int p1dy = sx1 - y;
			int d = (p1dx * p1dx) + (p1dy * p1dy);
			if (d < dist)
			{
				dist = d;
				pt1 = true;
				closest = cp;
			}
			
			// Get the point 2 screen location.
			int px2 = cp.getPt2();
			int sx2 = screenscaler.getScreenPt(px2);
			
			// Is point 2 closest?
			int p2dx = sx2 - x;
			int p2dy = sx2 - y;
			d = (p2dx * p2dx) + (p2dy * p2dy);
			// The comparison is strict, so on a tie the earlier candidate is kept, point 1 before
			// point 2.
			if (d < dist)
			{
				dist = d;
				pt1 = false;
				closest = cp;
			}
		}
		
		// If within the click radius, then select it instead
		if (dist < CLICK_RADIUS * CLICK_RADIUS)
		{
			// The squared distance must be under 25, that is, within 5 pixels.
			pt1OrPt2 = pt1;
			masterlist.setSelected(closest);
			draggingCP = closest;
		}
		else
			draggingCP = null;
	}
	

	/**
	 * 
	 * 
	 * @see com.ca.calabs.vat.gui.Tool#mouseDragged(int, int)
	 */
	public void mouseDragged(int x, int y)
	{
		if (draggingCP != null)
		{
			// Only x is used, since the dragged endpoint stays on the diagonal.
			int xd = (int)screenscaler.getDataPt(x);
			if (pt1OrPt2)
				draggingCP.setPt1(xd);
			else
				draggingCP.setPt2(xd);
			masterlist.clustersModified();
		}
	}

	
}
