package com.ca.calabs.vat.gui;

/**
 * <p>Defines what it is to be a tool in the visualizer. Each tool
 * needs to be capable of responding to mouse events.
 * </p>
 */
public interface Tool
{
	/**
	 * Responds to the Java mouse dragged event.
	 * @param x The mouse x-location where the drag occurred.
	 * @param y The mouse y-location where the drag occurred.
	 */
	public void mouseDragged(int x, int y);

	/**
	 * Responds to the Java mouse clicked event.
	 * @param x The mouse x-location where the click occurred.
	 * @param y The mouse y-location where the click occurred.
	 */
	public void mouseClicked(int x, int y);
	
	/**
	 * Responds to the Java mouse pressed event.
	 * @param x The mouse x-location where the press occurred.
	 * @param y The mouse y-location where the press occurred.
	 */
	public void mouseDown(int x, int y);
	
}
