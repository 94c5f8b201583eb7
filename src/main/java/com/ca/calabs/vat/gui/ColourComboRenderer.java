/*
 * Renders each colour of a combo box as a swatch: the label's background is filled with the
 * colour, and that colour's icon, made once per colour in the constructor, is shown. A single
 * label is reused for every cell, so each call to getListCellRendererComponent resets the fill,
 * border and icon before returning it.
 */
package com.ca.calabs.vat.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

public class ColourComboRenderer extends JLabel 
				                 implements ListCellRenderer {
	static final long serialVersionUID = -1L;
	
	protected Color fillcolour = Color.black;
	HashMap<Color, ColourIcon> colour2icon;
	
	final static int DEF_WIDTH = 50;
	final static int DEF_HEIGHT = 20;	
	
	public ColourComboRenderer (Color[] colours) {
		// A white margin of 2 pixels top and bottom and 10 at the sides, then a thin black line;
		// selection swaps the two colours.
		setBorder(new CompoundBorder(
		          new MatteBorder(2,10,2,10,Color.white),
		          new LineBorder(Color.black)));
		
		setOpaque(true);
		
		colour2icon = new HashMap<Color, ColourIcon>();
		
		for (int i = 0; i < colours.length; i++) {
			Color c = colours[i];
			ColourIcon icon = new ColourIcon(DEF_WIDTH,DEF_HEIGHT,c);
			colour2icon.put(c, icon);
        }
		
		this.setPreferredSize(new Dimension(DEF_WIDTH, DEF_HEIGHT));
	}
	
	public Component getListCellRendererComponent (JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
	// A value that is not a Color leaves fillcolour, and so the swatch, as the previous call set
	// it.
	Color c = Color.black;
	if (value instanceof Color) {
		c = (Color) value;
		fillcolour = c;
	}
	
	//select or deselect;
	if (isSelected) {
		setBorder(new CompoundBorder(
		          new MatteBorder(2,10,2,10,Color.black),
		          new LineBorder(Color.white)));		           
	} else {
		setBorder(new CompoundBorder(
		          new MatteBorder(2,10,2,10,Color.white),
		          new LineBorder(Color.black)));
	}
	
	// A colour missing from the constructor's array finds no icon, so the last icon shown stays.
	ColourIcon icon = colour2icon.get(fillcolour);
	if (icon != null) {
		setIcon(icon);
	}

	setOpaque(true);
	
	return this;
	}

	/**
	 * The background is set at paint time so that it follows the latest fillcolour.
	 */
	public void paint(Graphics g) {		
		setBackground(fillcolour);
		super.paint(g);
	}
}
