/*
 * One cluster, stored as two data positions in either order, with a selection flag and drawing of
 * its outline and end handles at screen coordinates the caller supplies.
 */
package com.ca.calabs.vat.gui;

import java.awt.Color;
import java.awt.Graphics2D;

public class ClusterPoints implements Drawable {

	private static final Color DEF_CLUSTER_COLOUR = Color.orange;
	private static final Color OUTLINE_COLOUR = Color.gray;
	private static final Color SELECTED_COLOUR = Color.cyan.brighter();

	private static final int RADIUS = 4;
	
	private int pt1;
	private int pt2;
	
	private Color colour = DEF_CLUSTER_COLOUR;
	
	private boolean isSelected = false;

	public ClusterPoints (int pt1, int pt2) {
		this.pt1 = pt1;
		this.pt2 = pt2;		
	}
	
	public void setPt1(int pt1) {
		this.pt1 = pt1;
	}

	public void setPt2(int pt2) {
		this.pt2 = pt2;
	}

	public int getPt1() {
		return pt1;
	}

	public int getPt2() {
		return pt2;
	}
	
	/**
	 * getStart and getEnd return the smaller and larger end, so pt1 = 9 and pt2 = 3 give a range
	 * of 3 to 9.
	 */
	public int getStart() {
		return Math.min(pt1, pt2);
	}
	
	public int getEnd() {
		return Math.max(pt1, pt2);
	}
	
	/**
	 * Draws a rectangle between the two points and, centred on each point, a filled and outlined
	 * circle of diameter 2*RADIUS+1 = 9. The selected colour overrides the cluster colour, and the
	 * graphics colour is restored at the end.
	 */
	public void draw(Graphics2D g, int pos1, int line1, int pos2, int line2) {				
		Color oldcolour = g.getColor();
		
		Color tmp = DEF_CLUSTER_COLOUR;
		if (isSelected()) { 
			tmp = SELECTED_COLOUR;
		} else {
			tmp = colour;
		}
				
		g.setColor(tmp);
   	    g.drawRect(pos1, line1, pos2-pos1, line2-line1);
	    g.fillOval(pos1 - RADIUS, line1-RADIUS,RADIUS *2 +1, RADIUS *2 +1);
	    g.setColor(OUTLINE_COLOUR);
	    g.drawOval(pos1 - RADIUS, line1-RADIUS, RADIUS *2 +1, RADIUS *2 +1);
	    g.setColor(tmp);
	    g.fillOval(pos2 - RADIUS, line2-RADIUS,RADIUS *2 +1, RADIUS *2 +1);
	    g.setColor(OUTLINE_COLOUR);
	    g.drawOval(pos2 - RADIUS, line2-RADIUS, RADIUS *2 +1, RADIUS *2 +1);
		g.setColor(oldcolour);
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isSelected () {
		return isSelected;
	}
	
}
