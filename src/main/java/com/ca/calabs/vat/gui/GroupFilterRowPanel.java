/*
 * One row of a group filter form, made of an attribute type choice, a filter text field and a
 * colour choice, with a getter and setter for each. The colour combo draws its items as swatches
 * through ColourComboRenderer.
 */
package com.ca.calabs.vat.gui;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GroupFilterRowPanel extends JPanel {

	private static final long serialVersionUID = -904069043104062054L;
	JComboBox jAttrTypeCombo;
	JTextField jFilter;
	JComboBox jColour;

	public GroupFilterRowPanel (String[] attrTypes, Color[] colours, Color selectedcolour) {
		super();		
		
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
				
		JLabel  jattrtype = new JLabel("Attribute Type:");
		this.add(jattrtype);
		jAttrTypeCombo = new JComboBox(attrTypes);
		// When the first type is "default" and others exist, the second type is preselected
		// instead.
		if (attrTypes.length > 1 && attrTypes[0].equals("default")) {
			jAttrTypeCombo.setSelectedIndex(1);
		}
		this.add(jAttrTypeCombo);
		
		JLabel  jfilter = new JLabel("   Filter:");
		this.add(jfilter);
		jFilter = new JTextField(10);		
		this.add(jFilter);
		
		JLabel  jcolour = new JLabel("   ");
		this.add(jcolour);
		jColour = new JComboBox(colours);
		jColour.setEditable(false);
		jColour.setSelectedItem(selectedcolour);
		ColourComboRenderer renderer1 = new ColourComboRenderer(colours);
		jColour.setRenderer(renderer1);
		jColour.setOpaque(true);
		this.setOpaque(true);
		
		this.add(jColour);
	}
	
	public String getFilter() {
		return jFilter.getText();
	}
	
	/**
	 * Returns null when nothing is selected; the cast relies on the combo holding only colours.
	 */
	public Color getColour() {
		return (Color)jColour.getSelectedItem();
	}
	
	/**
	 * Returns null when nothing is selected; the cast relies on the combo holding only strings.
	 */
	public String getAttrType() {
		return (String)jAttrTypeCombo.getSelectedItem();
	}
	
	public void setFilter(String s) {
		jFilter.setText(s);
	}
	
	public void setColour(Color c) {
		jColour.setSelectedItem(c);
	}
	
	public void setAttrType(String s) {
		jAttrTypeCombo.setSelectedItem(s);
	}
}
