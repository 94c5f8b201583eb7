package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.cluster.ClusterHierarchy.ClusterRange;
import com.ca.calabs.vat.MatrixGenerator;
import com.ca.calabs.vat.MatrixInfo;
import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.gui.ClusterPoints;
import com.ca.calabs.vat.gui.VATEditor;
import com.ca.calabs.vat.gui.VATListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Class for helping to visualise and verify clustering results
 *
 */
public class ClusterVisualiser {


	////  VISUAL CLUSTERING ///


	/**
	 * Create VAT image and start off a visual clustering editor with this cluster matrix for visualising results.
	 */
	public static void visualClusterVerify(final List<ClusterDescription>cds, ClusterDistance df){

		// The point offsets below assume the matrix lists interactions cluster by cluster, in the
		// order of cds.
		MatrixInfo mi=generateVatMatrix(cds, df);
		// Count of 1: the caller blocks until the editor reports one clustering result. That
		// result's labels and indices are ignored.
		final CountDownLatch latch = new CountDownLatch(1);

		//wait until the visual clustering editor reports a result
		VATListener vl=new VATListener() {
			@Override
			public void setClusteringResult(MetaDesc<?>[] labels,
					int[][] idxs) {
				latch.countDown();
			}
		};

		VATEditor vatEditor=VATEditor.launchVisualClustering(mi,vl);

		//output plot of cluster locations
		int pt0=0;
		// Each cluster takes the next consecutive block of indices. For example, sizes 3 and 5
		// give [0,3) and [3,8).
		for(ClusterDescription cd:  cds){
			int npts=cd.getInteractions().size();
			ClusterPoints cp=new ClusterPoints(pt0, pt0+npts);
			vatEditor.addClusterPoints(cp);
			pt0+=npts;
		}

		// An interrupt ends the wait, and the method returns without a result.
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			System.err.println("Visual clustering interrupted");
		}
	}



	///// CALCULATE DISSIM MATRIX AND GENERATE IMAGES /////
	private static MatrixInfo generateVatMatrix(final List<ClusterDescription> cds, ClusterDistance df){
		//get all interactions
		InteractionLibrary ilib= new FullILib();
		for(ClusterDescription cd: cds){
			List<Interaction> tlist=cd.getInteractions();
			for(Interaction t: tlist){
				ilib.add(t);
			}
		}

		DistanceMatrixCalc matrixcalc=new DistanceMatrixCalc(df);
		matrixcalc.doCalc(ilib);
		double[][] dissim=matrixcalc.getMatrix();
		@SuppressWarnings("unchecked")
		MetaDesc<Interaction>[] labels=matrixcalc.getLabels();
		MatrixInfo mi=new MatrixInfo(dissim, labels);
		return mi;
	}


	private static final Color CLUSTER_COLOUR=new Color(244, 111, 41);

	/**
	 * Create VAT matrix image and draw cluster structure onto it. Assumes interactions in order of clusters
	 * @param cds
	 * @param df distance function to generate VAT matrix
	 * @return 
	 */
	public static BufferedImage createClusteringImage(final List<ClusterDescription> cds, 
			final ClusterDistance df){

		MatrixInfo mi=generateVatMatrix(cds, df);
		BufferedImage im=MatrixGenerator.drawMatrix(mi.getMatrix());

		//Color convert to draw on top
		ColorSpace graysp=ColorSpace.getInstance(ColorSpace.CS_GRAY);
		// The matrix image is greyscale. It is converted to RGB so the coloured outlines can be
		// drawn on top.
		ColorSpace coloursp=ColorSpace.getInstance(ColorSpace.CS_sRGB);             
		ColorConvertOp grey2colour = 
				new ColorConvertOp(graysp, coloursp, null);
		BufferedImage im2=grey2colour.createCompatibleDestImage (im,ColorModel.getRGBdefault());
		im2= grey2colour.filter(im, im2);

		Graphics g=im2.getGraphics();
		g.setColor(CLUSTER_COLOUR);

		//Output cluster structure, for now assume interactions in order of clusters
		int pt0=0;
		for(ClusterDescription cd:  cds){
			// A width of npts-1 makes the outline span exactly npts pixels, one per interaction.
			int npts=cd.getInteractions().size();
			//square outline along the diagonal
			g.drawRect(pt0, pt0, npts-1, npts-1);
			pt0+=npts;
		}

		return im2;
	}

	/**
	 * Create VAT matrix image at a reasonable required size and draw cluster structure onto it. Assumes interactions in order of clusters
	 * @param cds
	 * @param df distance function to generate VAT matrix
	 * @param targetw desired size
	 * @return
	 */
	public static BufferedImage createClusteringImage(final List<ClusterDescription> cds, 
			final ClusterDistance df, final int targetw){

		MatrixInfo mi=generateVatMatrix(cds, df);
		BufferedImage im=MatrixGenerator.drawMatrix(mi.getMatrix());

		int origw=mi.getMatrix().length;
		// Enlarging uses a whole-number factor, so the final size is origw*enlarge, not targetw.
		// For example, origw 30 and targetw 100 give factor 3 and size 90; origw 100 and targetw
		// 140 give factor 1 and size 100. When targetw <= origw, enlarge stays 0 and the shrink
		// path below is used.
		int enlarge=0;
		double shrink=1;
		final int newsize;
		if(targetw>origw){ //enlarge
			enlarge=(int)Math.round((double)targetw/(double)origw);
			newsize=origw*enlarge;
		}
		else{
			shrink=((double)targetw)/((double)origw);
			newsize=targetw;
		}

		//Color convert to draw on top
		ColorSpace graysp=ColorSpace.getInstance(ColorSpace.CS_GRAY);
		ColorSpace coloursp=ColorSpace.getInstance(ColorSpace.CS_sRGB);             
		ColorConvertOp grey2colour = 
				new ColorConvertOp(graysp, coloursp, null);
		BufferedImage im1=grey2colour.createCompatibleDestImage(im,ColorModel.getRGBdefault());
		im1= grey2colour.filter(im, im1);

		// Nearest-neighbour scaling with antialiasing off keeps every matrix cell a solid block
		// and puts the outlines on exact pixels.
		BufferedImage im2=new BufferedImage(newsize, newsize, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2=(Graphics2D)im2.getGraphics();

		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.drawImage(im1, 0,0, newsize, newsize,null);

		g2.setColor(CLUSTER_COLOUR);

		//Output cluster structure, for now assume interactions in order of clusters
		int pt0=0;
		for(ClusterDescription cd:  cds){
			int npts=cd.getInteractions().size();
			final int pixel0;
			final int npixels;

			if(enlarge>0){
				//expand
				pixel0=pt0*enlarge;
				npixels=npts*enlarge;						
			}
			else{
				//shrink with attempt to keep cluster boundaries at expense of size
				pixel0=(int)Math.round(pt0*shrink);
				// Both edges come from the scaled running boundaries, so neighbouring outlines
				// meet without gaps. For example, with shrink 0.25 and sizes 10 and 20: [0,3) then
				// [3,8). A cluster may shrink to 0 pixels.
				int pt1=(int)Math.round((pt0+npts)*shrink);
				npixels=pt1-pixel0;					
			}
			//square outline along the diagonal
			g2.drawRect(pixel0,pixel0, npixels-1, npixels-1);

			//Draw additional smaller rectangle if zoomed in
			if(enlarge>1){
				// When each cell is at least 2 pixels wide, this inner outline doubles the border
				// thickness.
				g2.drawRect(pixel0+1,pixel0+1, npixels-3, npixels-3);
			}

			pt0+=npts;
		}

		return im2;
	}

	public static List<BufferedImage> createClusteringAnimation(final ClusterList clusters,
			final ClusterDistance df, final int targetw){

		// Returns one frame per snapshot, which is split-order size plus one. Without a split
		// order, it returns a single frame of the final clustering.
		List<BufferedImage> anim=new ArrayList<BufferedImage>();
		List<ClusterDescription> cds=clusters.getClusters();
		ClusterHierarchy hierarchy=clusters.getHierarchy();
		if(hierarchy==null||hierarchy.getSplitOrder()==null){
			//only have final clustering, so only add it
			BufferedImage im=createClusteringImage(cds, df, targetw);
			anim.add(im);
		}

		else{
			//Calculate dissimilarity matrix
			MatrixInfo mi=generateVatMatrix(cds, df);			
			BufferedImage im=MatrixGenerator.drawMatrix(mi.getMatrix());

			//Set up resize
			int origw=mi.getMatrix().length;
			int enlarge=0;
			double shrink=1;
			final int newsize;
			if(targetw>origw){ //enlarge
				enlarge=(int)Math.round((double)targetw/(double)origw);
				newsize=origw*enlarge;
			}
			else{ //shrink
				shrink=((double)targetw)/((double)origw);
				newsize=targetw;
			}


			//Color convert to draw on top
			ColorSpace graysp=ColorSpace.getInstance(ColorSpace.CS_GRAY);
			ColorSpace coloursp=ColorSpace.getInstance(ColorSpace.CS_sRGB);             
			ColorConvertOp grey2colour = 
					new ColorConvertOp(graysp, coloursp, null);
			BufferedImage im1=grey2colour.createCompatibleDestImage(im,ColorModel.getRGBdefault());
			im1= grey2colour.filter(im, im1);

			///Retrieve generation of hierarchy from object

			List<Integer> splitpoints =hierarchy.getSplitOrder();
			ClusterRange range=hierarchy.getRange();

			// The split points are matrix indices. The first snapshot is the whole root range.
			List<List<ClusterRange>> clsequence=generateClusteringSequence(splitpoints, range);

			for(List<ClusterRange> snapshot: clsequence){
				BufferedImage im2=new BufferedImage(newsize, newsize, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2=(Graphics2D)im2.getGraphics();

				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
				g2.drawImage(im1, 0,0, newsize, newsize,null);

				g2.setColor(CLUSTER_COLOUR);

				//Output cluster structure, for now assume interactions in order of clusters
				int pt0=0;
				// Offsets count from 0, not from the range start, so the root range is expected to
				// begin at index 0.
				for(ClusterRange cr:  snapshot){
					int npts=cr.getEnd()-cr.getStart();
					final int pixel0;
					final int npixels;

					if(enlarge>0){
						//expand
						pixel0=pt0*enlarge;
						npixels=npts*enlarge;						
					}
					else{
						//shrink with attempt to keep cluster boundaries at expense of size
						pixel0=(int)Math.round(pt0*shrink);
						int pt1=(int)Math.round((pt0+npts)*shrink);
						npixels=pt1-pixel0;					
					}
					//square outline along the diagonal
					g2.drawRect(pixel0,pixel0, npixels-1, npixels-1);

					//Draw additional smaller rectangle if zoomed in
					if(enlarge>1){
						g2.drawRect(pixel0+1,pixel0+1, npixels-3, npixels-3);
					}

					pt0+=npts;
				}

				anim.add(im2);
			}
		}

		return anim;
	}



	//Generates clustering sequence - list of cluster ranges
	private static List<List<ClusterRange>> generateClusteringSequence(
			List<Integer> splitorder,  ClusterRange range){

		// For example, range [0,10) with split order [4, 7] gives [[0,10)], then [[0,4),[4,10)],
		// then [[0,4),[4,7),[7,10)]. A repeated split point yields a zero-width range.
		List<List<ClusterRange>> clsequence=new ArrayList<List<ClusterRange>>();
		List<ClusterRange> snapshot=new ArrayList<ClusterRange>();
		List<Integer> splitpoints=new ArrayList<Integer>();
		//First snapshot just entire group

		snapshot.add(range);
		splitpoints.add(range.getStart());
		splitpoints.add(range.getEnd());
		clsequence.add(snapshot);

		for(Integer nextsplit: splitorder){
			splitpoints.add(nextsplit);
			// Sorting after every insertion keeps the ranges in index order, whatever order the
			// splits were made in.
			Collections.sort(splitpoints);
			//rebuild all ranges from the sorted split points
			snapshot=new ArrayList<ClusterRange>();
			// Each adjacent pair of sorted points forms one range, so the ranges tile the root
			// without overlap.
			for(int i=1;i<splitpoints.size();i++){
				ClusterRange cr=new ClusterRange(splitpoints.get(i-1), splitpoints.get(i));
				snapshot.add(cr);
			}
			clsequence.add(snapshot);
		}
		return clsequence;
	}




}
