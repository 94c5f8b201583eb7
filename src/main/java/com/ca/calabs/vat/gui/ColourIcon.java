/*
 * A Swing Icon that fills a rectangle of fixed size in one colour at the offset it is given,
 * ignoring the component argument.
 */
package com.ca.calabs.vat.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that is a plain rectangle of one colour.
 */
public class ColourIcon implements Icon {
	
	private int width;
	private int height;
	private Color colour;
	
	public ColourIcon(int width, int height, Color c) {
		this.width = width;
		this.height = height;
		this.colour = c;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// This changes the Graphics colour and does not restore it.
		g.setColor(colour);
		g.fillRect(x, y, width, height);
	}
	
	public int getIconWidth() { return width; }
	
	public int getIconHeight() { return height; }
}
