/*
 * Static helpers over distance matrices stored as double[][]: copying a block or an index-selected
 * submatrix, picking as centroid the row with the lowest distance sum, keeping indices that differ
 * from their predecessor, and summing values or squares over a block. No state is shared between
 * methods.
 */
package com.ca.calabs.bilby.util;

import java.util.ArrayList;
import java.util.List;

public class MatrixUtil {

	/**
	 * Copies rows strow to strow+nrow-1 and columns stcol to stcol+ncol-1; the block must lie
	 * inside mat or arraycopy throws.
	 */
	public static final double[][] subMatrix(double[][] mat, int strow, int nrow, int stcol, int ncol) {
		double[][] sub = new double[nrow][ncol];
		for(int i=0; i<nrow; i++) {
			System.arraycopy(mat[i + strow], stcol, sub[i], 0, ncol);
		}
		return sub;
	}
	
	public static final int calcCentroid(double[][] distances) {
		double min = Double.MAX_VALUE;
		int min_index = -1;
		for(int i=0; i<distances.length; i++) {
			double sum = 0;
			for(int j=0; j<distances[0].length; j++) {
				sum += distances[i][j];
			}
			// Strict comparison keeps the first row on ties; with no rows, -1 is returned.
			if( sum < min ) {
				min = sum;
				min_index = i;
			}
		}
		return min_index;
	}

	public static final int calcCentroid(double[][] distances, List<Integer> subsample) {
		double min = Double.MAX_VALUE;
		int min_index = -1;
		for(int i: subsample) {
			double sum = 0;
			// Only distances among the subsample count, and the result is an original row index,
			// so subsample [2,5] yields 2 or 5.
			for(int j: subsample) {
				sum += distances[i][j];
			}
			if( sum < min ) {
				min = sum;
				min_index = i;
			}
		}
		return min_index;
	}
	
	public static final double[][] subSample(double[][] mat, List<Integer> subsample) {
		double[][] submat = new double[subsample.size()][subsample.size()];
		
		int si = 0;
		for(int mi: subsample) {
			int sj = 0;
			for(int mj: subsample) {
				submat[si][sj] = mat[mi][mj];
				sj++;
			}
			si++;
		}
		return submat;
	}
	
	// keeps the first index and every index that differs from its predecessor
	public static final List<Integer> removeDups(double[][] dissim) {
		List<Integer> nodups = new ArrayList<Integer>();
		int N = dissim[0].length;
		nodups.add(0);
		for(int i=1; i<N; i++) {
			// Only the entry just below the diagonal is read; an empty matrix throws at dissim[0].
			if( dissim[i][i-1] > 0 ) {
				nodups.add(i);
			}
		}
		return nodups;
	}
	
	public static final double sumMatrix(double[][] mat, int strow, int nrow, int stcol, int ncol) {
		double sum = 0;
		for(int i=0; i<nrow; i++) {
			for(int j=0; j<ncol; j++) {
				sum += mat[i + strow][j + stcol];
			}
		}
		return sum;
	}

	public static final double sumSqMatrix(double[][] mat, int strow, int nrow, int stcol, int ncol) {
		double sum = 0;
		for(int i=0; i<nrow; i++) {
			for(int j=0; j<ncol; j++) {
				double v = mat[i + strow][j + stcol];
				sum += (v * v);
			}
		}
		return sum;
	}
}
