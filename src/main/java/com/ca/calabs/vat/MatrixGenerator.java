/*
 * Builds a symmetric dissimilarity matrix from descriptors, optionally read from a file and
 * filtered first. It reorders the matrix with VAT or bond energy clustering while keeping the
 * descriptor array aligned with the rows, and renders matrices as grey or group-coloured images.
 * It also counts how often each associated descriptor appears across a range of samples.
 */
package com.ca.calabs.vat;

import com.ca.calabs.vat.bea.BEA;
import com.ca.calabs.vat.bea.DistanceMatrix;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Provides common functionalities required for standard VAT generation
 * Takes some of the grunt work out of the process
 * 
 *
 */
public class MatrixGenerator {
	
	
	/**
	 * Returns null when the parsed descriptions hold no set for e; otherwise the filter runs
	 * before any distance is computed, so removed descriptors get no row.
	 */
	public static <V, U extends V> MatrixInfo createDissimMatrix(File from, MetaDescParser<U> p, String e,
																DistanceFunction<V> f, Filter filter)
		throws IOException {
		AllDescriptions<U> desc = p.parseFile(new FileInputStream(from));
		Set<MetaDesc<U>> descs = desc.getDesc(e);
		if (descs != null) {
			descs = filter.doFilter(descs);	        	
			return createDissimMatrix(descs, f);
		} else
			return null;
	}

	public static <V, U extends V> MatrixInfo createDissimMatrix(File from, MetaDescParser<U> p, String e,
																DistanceFunction<V> f)
	throws IOException {
		return createDissimMatrix(from, p, e, f, Filter.DEFAULT_FILTER);
	}
	
	
	public static MatrixInfo vatReorder(MatrixInfo in) {		
		
		ReorderInfo ri = FastVAT.vatReorder1(in.getMatrix());
		MetaDesc<?>[] reorderDescs=null; 		
		MetaDesc<?>[] descs = in.getDescs();
		if (descs != null) {
			reorderDescs = new MetaDesc[descs.length];
			int[] indices = ri.getIndices();
			// indices[i] is the old position of the row now at i; for indices {2,0,1}, the first
			// reordered descriptor is the old third one.
			for (int i=0;i<descs.length;i++) {			
				reorderDescs[i] = descs[indices[i]];
			}
		}
		return new MatrixInfo(ri.getRDI(), reorderDescs);		
	}

	public static MatrixInfo beaReorder(MatrixInfo in) {		
		
		BEA bea = new BEA();
		DistanceMatrix dm = new DistanceMatrix(in.getDescs(), in.getMatrix());
		DistanceMatrix o = bea.cluster(dm);
		
		double[][] values = o.getDistanceValues();
		List recording = o.getRecordingList();
		
		MetaDesc[] reorderDescs = (MetaDesc[]) recording.toArray((MetaDesc[]) Array.newInstance(MetaDesc.class, recording.size()));
		
		return new MatrixInfo(values, reorderDescs);		
	}


	public static <V, U extends V> MatrixInfo createDissimMatrix(Set<MetaDesc<U>> desc, DistanceFunction<V> f) {
		// The array follows the set's iteration order, and that same array goes into the result,
		// so row i belongs to out[i].
		MetaDesc<V>[] out = desc.toArray(new MetaDesc[desc.size()]);				
		int s = out.length;
		double[][] dMatrix = new double[s][s];
		
		for (int i=0;i<s;i++) {
			// Only j < i is computed and then mirrored, so f is called s(s-1)/2 times (6 times for
			// 4 descriptors) and is treated as symmetric.
			for (int j=0;j<i;j++) {
				double d =f.calcDistance(out[i], out[j]);
				dMatrix[i][j]=d;
				dMatrix[j][i]=d;
			}		 
			dMatrix[i][i]=0.0;
		}
		return new MatrixInfo(dMatrix, out);
	}


	/**
	 * Counts how many samples, from startSample up to but not including nSamples, list each
	 * associated descriptor. Integer results are raw counts and Double results are fractions of
	 * the samples visited; for example, 3 of 4 samples gives 3 or 0.75.
	 */
	public static <N extends Number> SortedSet<Map.Entry<MetaDesc<?>, N>> getAssocCoverage(
			            MetaDesc<?>[] allGenes, int startSample, int nSamples, String assocType, Class<N> numberType) {
		// The TreeMap orders keys by compareTo, which looks only at labels, so associated
		// descriptors with equal labels share one counter.
		Map<MetaDesc<?>, N> gene2count = new TreeMap<MetaDesc<?>, N>();
		double contribution=0.0;
		N n = null;
		int nS = nSamples-startSample;
		Constructor constr=null;
		try {
			if (numberType.equals(Integer.class)) {
				contribution = 1.0;
				constr = numberType.getConstructor(Integer.TYPE);
			} else if (numberType.equals(Double.class)) {
				contribution = 1.0/nS;
				constr = numberType.getConstructor(Double.TYPE);
			} else
				throw new IllegalArgumentException("Can only be used for Double or Integer");
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new IllegalStateException(e1.toString());
		} 
		
		for (int i=startSample;i<nSamples;i++) {
			// Iterate over every sample, and its characteristics
			// Update counters
			Set<?> assoc = (assocType==null)?(allGenes[i].getAssoc()):allGenes[i].getAssoc(assocType);
			// A null assocType means all associations; a sample with no set for the given type is
			// skipped.
			if (assoc==null) continue;
			try {
				for (Object o : assoc) {
					MetaDesc<?> g = (MetaDesc<?>) o;
					
					n = gene2count.get(g);
					double d = (n==null)?contribution : (n.doubleValue()+contribution);
					if (numberType.equals(Double.class))
						n = (N) constr.newInstance(d);
					else 
						n = (N) constr.newInstance((int) d);
					gene2count.put(g, n);

				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(e.toString());
			}
		}
		Set<Map.Entry<MetaDesc<?>, N>> se = gene2count.entrySet();
		SortedSet<Map.Entry<MetaDesc<?>, N>> ss  = new TreeSet<Map.Entry<MetaDesc<?>, N>>(new CoverageRank());
		ss.addAll(se);
		return ss;
		
	}

	public static BufferedImage drawMatrix(double[][] dMatrix) {
		int w = dMatrix[0].length;
		int h = dMatrix.length;
		int[] values = new int[w*h];
		for (int y=0;y<h;y++) {
			for (int x=0;x<w;x++) {
				// Rows are stored one after another, and adding 0.5 rounds to the nearest level,
				// so 0.5 maps to 128 and 1.0 to 255.
				values[y*w+x] = (int) (0.5+255.0 * dMatrix[y][x]);
			}
		}
		
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		WritableRaster raster = out.getRaster();
		raster.setSamples(0, 0, w, h, 0, values);		
		return out;
	}

	public static BufferedImage drawColourMatrix(double[][] dMatrix, MetaDesc<?>[] reorderDescs, GroupDefn[] groups) {
		GroupsOrdering g = null;
		if (groups != null) {
			g = new GroupsOrdering(groups);
		}
		return drawColourMatrix(dMatrix, reorderDescs, g);
	}
	
	

	public static BufferedImage drawColourMatrix(double[][] dMatrix, MetaDesc<?>[] reorderDescs, GroupsOrdering groups) {
		if (groups == null)
			return drawMatrix(dMatrix);
		// reorderDescs must be in row order, so that each pixel's colour uses the groups of its
		// own row and column descriptors.
		GroupMatrix gm = groups.calcGroupMembership(reorderDescs);
		
		int w = dMatrix[0].length;
		int h = dMatrix.length;
		
		int[][] values = gm.calculateImage(dMatrix);
			
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		WritableRaster raster = out.getRaster();
		// calculateImage yields three bands of w*h samples, which are written as red, green and
		// blue.
		raster.setSamples(0, 0, w, h, 0, values[0]);		
		raster.setSamples(0, 0, w, h, 1, values[1]);		
		raster.setSamples(0, 0, w, h, 2, values[2]);		
		return out;
	}


}
