package com.ca.calabs.bilby.weightings;

import com.ca.calabs.bilby.util.Statistics;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * Wrapper for various entropy measure calculations.
 * 
 */
public abstract class EntropyMeasure implements Serializable {

	/**
	 * Instances compare equal by their fields, including the scaler, through equals below.
	 */
	private static final long serialVersionUID = -5256521748543922103L;
	/**
	 * The default scaler to compress score range for better discretisation.
	 */
	public static final Scaler DEFAULT_SCALER = new Scaler.HyperScaler(1, 2, -1);
	/**
	 * Scaler to compress score range for better discretisation.
	 */
	protected final Scaler scaler;

	// Shannon index
	// 0 <= H' <= H'max = ln(S)
	// E = H' / H'max
	// 0 <= E <= 1

	// Gini Index
	// G = 1 - sum_i^m p_i^2
	// max(G) = G(m) = 1 - sum_i^m 1/m^2 = 1 - 1/m
	// where m is size of sample (number of distinct classes)

	/**
	 * 
	 * Abstract class for entropy measures. Defines interface for calc method,
	 * scaler and convenience method for scaling entropy scores.
	 * 
	 */
	public EntropyMeasure(Scaler s) {
		// The scaler is stored as given and not checked for null. The no-argument constructors all
		// share the single DEFAULT_SCALER instance.
		scaler = s;
	}

	/**
	 * Unscaled measure over one position's counts. WeightingsCalc.calcRawEntropy reports this
	 * value unchanged.
	 */
	public abstract double calc(final long[] freqcounts);

	/**
	 * Entropy calculation in standard form, without scaling.
	 */
	public abstract double standardCalc(final long[] freqcounts);

	/**
	 * Entropy calculation with scaling applied.
	 */
	public double scaledCalc(final long[] freqcounts) {
		// Scales the raw calc value, not standardCalc. For GiniIndex this scales gini rather than
		// 1 - gini.
		double e = calc(freqcounts);
		double scaled = this.scaler.scale(e);
		return scaled;
	}

	public Scaler getScaler() {
		return scaler;
	}

	@Override
	/* Assume all subtypes provide equals as expected */
	public boolean equals(Object o) {
		// Compares every field, including the scaler through its own equals. Instances of two
		// unrelated subclasses never compare equal.
		return EqualsBuilder.reflectionEquals(this, o, true);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, true);
	}

	/**
	 * Diversity count entropy measure. Default scaling is
	 * S(x) = 1 / (1 + sf * x) with sf = 2.
	 * 
	 */
	public static class DiversityCount extends EntropyMeasure {

		private static final long serialVersionUID = 5400091163811643729L;

		public DiversityCount() {
			super(DEFAULT_SCALER);
		}

		public DiversityCount(double scalefactor) {
			// scalefactor becomes B with exponent -1, so f(x) = 1 / (1 + scalefactor * x). With 2,
			// a diversity of 3 gives standard value 2, scaled to 1/5 = 0.2.
			super(new Scaler.HyperScaler(1.0, scalefactor, -1));
		}

		public DiversityCount(Scaler s) {
			super(s);
		}

		@Override
		public double calc(final long[] freqcounts) {
			return Statistics.diversity(freqcounts);
		}

		/**
		 * Subtract 1 so the minimum diversity score is 0.
		 */
		@Override
		public double standardCalc(final long[] freqcounts) {
			return Statistics.diversity(freqcounts) - 1;
		}

		/**
		 * Subtracts 1 before scaling, as in standardCalc above.
		 */
		@Override
		public double scaledCalc(final long[] freqcounts) {
			double e = calc(freqcounts);
			// The hyperbolic scalers reject negative input, so a diversity below 1 makes this
			// throw IllegalArgumentException.
			double scaled = this.scaler.scale(e - 1);
			return scaled;
		}
	}

	/**
	 * Shannon index entropy measure.
	 * 
	 * Scaling compresses range making discretising easier. Default sf = 2.
	 * 
	 */
	public static class ShannonIndex extends EntropyMeasure {

		private static final long serialVersionUID = -2826355649015901686L;

		public ShannonIndex() {
			super(DEFAULT_SCALER);
		}

		public ShannonIndex(double scalefactor) {
			super(new Scaler.HyperScaler(1.0, scalefactor, -1));
		}

		public ShannonIndex(Scaler s) {
			super(s);
		}

		@Override
		public double calc(final long[] freqcounts) {
			return Statistics.shannonIndex(freqcounts);
		}

		@Override
		public double standardCalc(final long[] freqcounts) {
			// Identical to calc: unlike DiversityCount, no shift is applied.
			return Statistics.shannonIndex(freqcounts);
		}

	}

	/**
	 * Gini index entropy measure. The standard form is 1 - gini. Default
	 * scaling is a power scaler with exponent 1.
	 * 
	 */
	public static class GiniIndex extends EntropyMeasure {

		private static final long serialVersionUID = -3521923212673734912L;

		public GiniIndex() {
			super(new Scaler.PowerScaler(1.0));
		}

		public GiniIndex(double s) {
			// The exponent is rounded to an integer, so 2.4 gives x^2 and 2.5 gives x^3.
			this(new Scaler.PowerScaler(s));
		}

		public GiniIndex(Scaler s) {
			super(s);
		}

		@Override
		public double calc(final long[] freqcounts) {
			return Statistics.gini(freqcounts);
		}

		@Override
		public double standardCalc(final long[] freqcounts) {
			// calcScaledEntropy feeds this inverted value, not gini itself, to the scaler.
			return 1 - Statistics.gini(freqcounts);
		}

	}

}
