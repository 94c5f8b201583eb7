package com.ca.calabs.vat.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * <p>Implements the rendering to the screen, for the
 * VAT interactive visualizer. Includes drawing the actual
 * image, and the completed set of clusters.
 * </p>
 * 
 * 
 */
public class VATRenderer extends JComponent
	implements ClusterListListener, ScreenScaler
{
	private static final long serialVersionUID = 3757564146184708979L;

	/**
	 * The colour to use for drawing the diagonal in the
	 * image.
	 */
	private static final Color DIAGONAL_COLOUR = Color.red;
	
	/**
	 * The image width.
	 */
	private int imwidth;
	
	/**
	 * The image height.
	 */
	private int imheight;
	
	/**
	 * The original produced VAT/iVAT image.
	 */
	private BufferedImage origimage = null;
	
	/**
	 * The scaled version of the original image.
	 */
	private Image scaledimage = null;
	
	/**
	 * The current scale for the image.
	 */
	private double scale = 1.0;

	/**
	 * The set of clusters, adapted to the currently selected image size.
	 */
	private ClusterList clusterlist = null;
	
	/**
	 * Constructor for the VAT image renderable component.
	 */
	public VATRenderer()
	{
		super();
	}
	
	/**
	 * The paint method. Over-ridden to implement the rendering of the image.
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		// Draw the scaled image, if present
		Color oldc = g.getColor();
		Graphics2D g2d = (Graphics2D)g;
		if (scaledimage != null)
			g2d.drawImage(scaledimage, 0, 0, null);
			
		// Draw a diagonal on the image
		g.setColor(DIAGONAL_COLOUR);
		// The diagonal is drawn over the image, and the colour is then restored so cluster drawing
		// starts from the component's own colour.
		g.drawLine(0,0,imwidth,imheight);
		g.setColor(oldc);

		// Draw any clusters contained in the list
		
		if (clusterlist != null)
		{
			Iterator cli = clusterlist.getList().iterator();
			while (cli.hasNext())
			{
				ClusterPoints cp = (ClusterPoints)cli.next();
				// Clusters are squares on the diagonal, so start and end serve for both x and y.
				int start = getScreenPt(cp.getStart());
				int end = getScreenPt(cp.getEnd());
				cp.draw(g2d, start, start, end, end);
			}
		}
	}

	/**
	 * Sets the image being displayed.
	 * @param image The BufferedImage to display.
	 */
	public void setImage(BufferedImage image)
	{
		origimage = image;
		imwidth = image.getWidth();
		imheight = image.getHeight();
		// At scale 1 the original image is shown with no scaled copy.
		if (scale != 1)
		{
			// The current zoom is applied to a new image, so zoom persists across calls to
			// setImage.
			imwidth = (int)(imwidth * scale);
			imheight = (int)(imheight * scale);
			scaledimage = origimage.getScaledInstance(imwidth, imheight,
				Image.SCALE_FAST);
		}
		else
			scaledimage = origimage;

		setPreferredSize(new Dimension(imwidth, imheight));
		clustersModified();
	}
	
	/**
	 * Performs a scaling on the current image size. Uses
	 * scaling based on the scale factor.
	 * @param scalefactor The scaling factor. This is applied multiplicatively
	 * to the last scale factor.
	 */
	public void scaleBy(double scalefactor)
	{
		// Calculate the new image size
		scale *= scalefactor;
		// This needs an image already set by setImage. Sizes come from the original image and the
		// whole scale, so truncation does not build up over repeated zooms.
		imwidth = (int)(origimage.getWidth() * scale);
		imheight = (int)(origimage.getHeight() * scale);

		// Compute the new scaled image size.
		scaledimage = origimage.getScaledInstance(imwidth, imheight,
			Image.SCALE_FAST);
		setPreferredSize(new Dimension(imwidth, imheight));
		invalidate();
		
		// Redraw all clusters and the new image.
		repaint();
	}
	
	/**
	 * Gets the current scaling factor, in force relative to the original
	 * image size.
	 * @return The current scaling factor.
	 */
	public double getScale()
	{
		return scale;
	}
	
	/**
	 * Method to get the screen point corresponding to a data point value,
	 * for scaling and drawing clusters in the appropriate location.
	 * 
	 * @param datapt The data point value to get the screen equivalent for.
	 * @return The screen point value.
	 */
	public int getScreenPt(double datapt)
	{
		// The value is truncated: at scale 1.5, data point 3 maps to 4, from 4.5.
		return (int)(scale * datapt);
	}
	
	/**
	 * Method to get the data point from a screen point. Don't round return
	 * data, just do a straight conversion back.
	 * 
	 * @param screenpt The screen point to convert.
	 * @return The corresponding point on the data scale.
	 */
	public double getDataPt(double screenpt)
	{
		// This is not an exact inverse of getScreenPt. Screen point 4 at scale 1.5 gives 2.67,
		// which SelectTool truncates to 2.
		return (screenpt / scale);
	}
	
	/**
	 * Sets the cluster list being represented on this image.
	 * @param cl The cluster list to draw.
	 */
	public void setClusters(ClusterList cl)
	{
		clusterlist = cl;
	}
	
	/**
	 * Invalidate and re-draw all the clusters on the image,
	 */
	public void clustersModified()
	{
		// This is called by setImage and as the ClusterListListener callback.
		invalidate();
		repaint();
	}
	
	/**
	 * Get the existing original (unscaled) image.
	 * @return The existing image.
	 */
	public BufferedImage getImage()
	{
		return origimage;
	}
}
