package com.ca.calabs.bilby.util;

/**
 * Statistics over the character counts of one message position.
 */
public class Statistics {

	/**
	 * @return the number of classes that occur, i.e. the non-zero counts
	 */
	public static double diversity(long[] counts) {
		int n = 0;
		for (long c : counts)
			if (c > 0) n++;
		return n;
	}

	/**
	 * @return the Shannon index H' = -sum p ln p over the non-zero counts
	 */
	public static double shannonIndex(long[] counts) {
		double total = sum(counts);
		double h = 0.0;
		for (long c : counts) {
			if (c > 0) {
				double p = c / total;
				h -= p * Math.log(p);
			}
		}
		return h;
	}

	/**
	 * @return the Gini index 1 - sum p^2
	 */
	public static double gini(long[] counts) {
		double total = sum(counts);
		if (total == 0) return 0.0;
		double s = 0.0;
		for (long c : counts) {
			double p = c / total;
			s += p * p;
		}
		return 1.0 - s;
	}

	/**
	 * Rescales the values into 0..1 by dividing by the largest; all zeros stay zeros.
	 * @return a new array
	 */
	public static double[] normalise(double[] values) {
		double max = 0.0;
		for (double v : values)
			max = Math.max(max, v);
		double[] out = new double[values.length];
		for (int i = 0; i < values.length; i++)
			out[i] = (max > 0) ? Math.max(0.0, values[i] / max) : 0.0;
		return out;
	}

	private static double sum(long[] counts) {
		double total = 0;
		for (long c : counts) total += c;
		return total;
	}
}
