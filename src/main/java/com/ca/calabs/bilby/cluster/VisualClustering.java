/*
 * Clusters an interaction library interactively. It builds the pairwise distance matrix, opens the
 * VAT editor on it, blocks until the user's result comes back through a listener, then turns each
 * reported index range into a ClusterDescription. The listener sets cl_idxs and cl_labels before
 * counting down the latch, so they are read only after await returns.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.factory.BilbyParams;
import com.ca.calabs.bilby.util.MatrixUtil;
import com.ca.calabs.vat.MatrixInfo;
import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.gui.VATEditor;
import com.ca.calabs.vat.gui.VATListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VisualClustering extends
		BaseClustering {


	private static final long serialVersionUID = -4988305932755082090L;
	/**
	 * Each row is a start index and an exclusive end index into cl_labels.
	 */
	int [][] cl_idxs;
	MetaDesc<?> [] cl_labels;
	
	static BilbyParams bilbyparams = BilbyParams.getInstance();

	public VisualClustering(ClusterDistance df) {
		super(df);
	}

	@Override
	public ClusterList calc(InteractionLibrary ilib) {
		return calc(ilib,doUseCache);
	}

	@Override
	protected ClusterList doClustering(InteractionLibrary ilib, ClusterDistance weightedDf) {
			
		DistanceMatrixCalc matrixcalc = new DistanceMatrixCalc(weightedDf);
		matrixcalc.doCalc(ilib);
		
		MatrixInfo mi = new MatrixInfo(matrixcalc.getMatrix(),matrixcalc.getLabels());
		
		final CountDownLatch latch = new CountDownLatch(1);
		VATListener vl = new VATListener() {

			@Override
			public void setClusteringResult(MetaDesc<?>[] labels,
					int[][] idxs) {
				cl_idxs = idxs;
				cl_labels = labels;
				latch.countDown();
			}
			
		};
		VATEditor vatEditor = VATEditor.launchVisualClustering(mi,vl);
		
		// block until the user has finished clustering in the editor
		try {
			// There is no timeout, so if the editor never reports, this thread stays blocked. On
			// interrupt the flag is restored and null is returned.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			System.err.println("Visual clustering interrupted");
			Thread.currentThread().interrupt();
			return null; //TODO: exception
		}
		double [][] dissim = vatEditor.getDissimMatrix();
		List<ClusterDescription> cdescs = convertMetaToCDesc(cl_labels, cl_idxs,dissim );
		return new ClusterList(cdescs);
	}
	
	/**
	 * Every instance hashes the same, from the class name alone.
	 */
	@Override
	public int hashCode(){
		return getClass().getCanonicalName().hashCode();
	}
	
	private final static List<ClusterDescription> convertMetaToCDesc(MetaDesc<?> [] labels, int [] [] idxs,double [][] dissim){
		
		ArrayList<ClusterDescription> cdescs = new ArrayList<ClusterDescription>(idxs.length);
		
		for(int i=0;i<idxs.length;i++){
			int st = idxs[i][0];
			int en = idxs[i][1];
			// Ranges with st >= en add no cluster. For example, {3,7} gives interactions 3 to 6
			// and a 4x4 block of the editor's matrix starting at row and column 3.
			if(st<en){
				List<Interaction> trans = convertMetaToInteraction(labels, st, en);
				double [][] cl_dissim = MatrixUtil.subMatrix(dissim, st, en-st, st, en-st);
				ClusterDescription cd = new ClusterDescription(cl_dissim,trans);
				cdescs.add(cd);
			}
		}
		return cdescs;
		
	}
	@SuppressWarnings("unchecked")
	protected final static List<Interaction> convertMetaToInteraction(MetaDesc<?> [] labs,final int st,final int en){
		List<Interaction> trans = new ArrayList<Interaction>(en-st);
		for(int i=st;i<en;i++){
			MetaDesc<Interaction> imeta = (MetaDesc<Interaction>)labs[i];
			Interaction t = imeta.getCore();
			trans.add(t);
		}
		return trans;
		
	}

	
}
