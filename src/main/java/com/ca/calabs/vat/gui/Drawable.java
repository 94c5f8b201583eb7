package com.ca.calabs.vat.gui;

import java.awt.Graphics2D;

public interface Drawable {

	/**
	 * Draws between two corners, (pos1, line1) and (pos2, line2).
	 */
	public void draw(Graphics2D g, int pos1, int line1, int pos2, int line2);
	
}
