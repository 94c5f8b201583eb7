package com.ca.calabs.vat.gui;

/**
 * <p>Defines an interface object that implements its own conversions from
 * data points to screen points. Such a scaler might exist independently
 * from any particular UI component.
 * </p>
 * 
 * @see Tool
 * @see BaseTool
 */
public interface ScreenScaler
{
	/**
	 * Method to get the screen point corresponding to a data point value.
	 * 
	 * @param datapt The data point value to get the screen equivalent for.
	 * @return The screen point value.
	 */
	public int getScreenPt(double datapt);

	/**
	 * Method to get the data point from a screen point. Don't round return
	 * data, just do a straight conversion back.
	 * 
	 * @param screenpt The screen point to convert.
	 * @return The corresponding point on the data scale.
	 */
	public double getDataPt(double screenpt);
}
