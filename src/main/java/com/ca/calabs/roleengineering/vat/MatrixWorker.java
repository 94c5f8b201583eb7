package com.ca.calabs.roleengineering.vat;

import com.ca.calabs.vat.DistanceFunction;
import com.ca.calabs.vat.MetaDesc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used as a separate computation thread to fill one section of the distance matrix.
 * The starting and ending of the chunk to be processed are specified in the constructor.
 */
public class MatrixWorker<U> implements Runnable {
	private static Logger LOG = LoggerFactory.getLogger(MatrixWorker.class);

	private final double[][] matrix;
	private final MetaDesc<U>[] aItems;
	private final DistanceFunction<U> df;
	private final int first;
	private final int last;

	/**
	 * Rows first up to last, excluding last. Ranges that do not overlap never write the same cell.
	 */
	public MatrixWorker(double[][] matrix, MetaDesc<U>[] aItems, DistanceFunction<U> df, int first, int last) {
		this.matrix = matrix;
		this.aItems = aItems;
		this.df = df;
		this.first = first;
		this.last = last;
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		LOG.debug(String.format("Starting %d..%d", first, last));
		for (int i = first; i < last; i++) {
			// Only the lower triangle is computed; the mirror write fills the upper one, and both
			// cells belong to the row's owner.
			for (int j = 0; j < i; j++) {
				// trigger distance computation
				double mydist = df.calcDistance(aItems[i], aItems[j]);
				matrix[i][j] = mydist;
				matrix[j][i] = mydist; // the matrix is symmetric
			}
			// The diagonal is set to 0 without calling the distance function.
			matrix[i][i] = 0.0;
		}
		LOG.debug(String.format("Finished %d..%d in %d ms", first, last, System.currentTimeMillis() - start));
	}

}
