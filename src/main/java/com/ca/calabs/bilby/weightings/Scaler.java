package com.ca.calabs.bilby.weightings;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Functions for scaling calculated weightings.
 * 
 */
public interface Scaler extends Serializable {

	/**
	 * HyperScaler, PowerScaler and ExpScaler throw IllegalArgumentException for negative x.
	 * Thresholder, Sigmoid and LinearScaler accept any x.
	 */
	double scale(double x);

	/**
	 * 
	 * Base scaler overriding equals using EqualsBuilder.reflectionEquals and
	 * hashCode using reflectionHashCode.
	 * 
	 */
	static abstract class BaseScaler implements Scaler {

		private static final long serialVersionUID = 3842528955095948017L;

		@Override
		public boolean equals(Object o) {
			// Includes transient fields. Two scalers are equal only when their classes are
			// compatible and every parameter matches, and EntropyMeasure.equals relies on this.
			return EqualsBuilder.reflectionEquals(this, o, true);
		}

		@Override
		public int hashCode() {
			// Kept consistent with equals, so equal scalers hash alike.
			return HashCodeBuilder.reflectionHashCode(this, true);
		}

	}

	/**
	 *
	 * Hyperbolic scaling to distribute entropy scores for discretisation.
	 * 
	 * The scaling function is f(x) = A * (1 + Bx)^c for x >= 0. The exponent c
	 * is forced to be non-positive; the power is computed by repeated
	 * multiplication with |c| and then inverted.
	 * 
	 */
	static class HyperScaler extends BaseScaler {

		private static final long serialVersionUID = -1728250143676404368L;
		final double A;
		final double B;
		final int c;

		public HyperScaler(double A, double B, int c) {
			this.A = A;
			this.B = B;
			// A positive c is negated, so HyperScaler(1, 2, 3) computes 1 / (1 + 2x)^3. With c = 0
			// the result is the constant A.
			this.c = c <= 0 ? c : -c;
		}

		/**
		 * A = 1.
		 * 
		 * @param B
		 * @param c
		 */
		public HyperScaler(double B, int c) {
			this(1.0, B, c);
		}

		@Override
		public double scale(double x) {
			if (x < 0) {
				throw new IllegalArgumentException("x must be >= 0.");
			}
			double base = 1 + B * x;
			int n = Math.abs(c);
			double result = 1.0;
			// Integer power by repeated multiplication, so the cost grows with |c|. With A=1, B=2,
			// c=-1, x = 1.5 gives base 4 and result 0.25.
			while (n-- > 0) {
				result *= base;
			}
			if (c < 0) {
				result = 1.0 / result;
			}
			result *= A;
			return result;
		}

	}

	/**
	 * 
	 * f(x) = A*x^c for c >= 0; 1/(A*x^|c|) for c < 0; x >= 0
	 * 
	 */
	static class PowerScaler extends BaseScaler {

		private static final long serialVersionUID = 8166224374419182605L;
		final double A;
		final int c;

		public PowerScaler(double A, int c) {
			this.A = A;
			this.c = c;
		}

		// the exponent is rounded to the nearest integer
		public PowerScaler(double c) {
			// Math.round rounds halves up, so 1.5 becomes exponent 2 and -1.5 becomes -1.
			this(1.0, (int) Math.round(c));
		}

		@Override
		public double scale(double x) {
			if (x < 0) {
				throw new IllegalArgumentException("x must be >= 0.");
			}
			double base = x;
			int n = Math.abs(c);
			// A is multiplied in before the inversion, so for negative c the result is 1 / (A *
			// x^|c|). At x = 0 that yields Infinity.
			double result = this.A;
			while (n-- > 0) {
				result *= base;
			}
			if (c < 0) {
				result = 1.0 / result;
			}
			return result;
		}

	}

	/**
	 * 
	 * f(x) = A*exp(kx); x >= 0. k is forced to be non-positive.
	 * 
	 */
	static class ExpScaler extends BaseScaler {

		private static final long serialVersionUID = -8349486014444913267L;
		final double A;
		final double k;

		public ExpScaler(double A, double k) {
			this.A = A;
			// The sign of k is discarded, so ExpScaler(2) and ExpScaler(-2) both decay: f(1) =
			// e^-2, about 0.135.
			this.k = -Math.abs(k);
		}

		public ExpScaler(double k) {
			this(1.0, k);
		}

		@Override
		public double scale(double x) {
			if (x < 0) {
				throw new IllegalArgumentException("x must be >= 0.");
			}
			double result = A * Math.exp(k * x);
			return result;
		}

	}

	/**
	 * 
	 * Step function: returns A when x <= threshold (or x >= threshold if below
	 * is false), otherwise 0.
	 * 
	 */
	static class Thresholder extends BaseScaler {

		private static final long serialVersionUID = -6162349348658354500L;
		final double A;
		final double threshold;
		final boolean below;

		public Thresholder(double A, double threshold, boolean below) {
			this.A = A;
			this.threshold = threshold;
			this.below = below;
		}

		public Thresholder(double threshold) {
			this(1.0, threshold, true);
		}

		@Override
		public double scale(double x) {
			double result;
			if (below) {
				// Both modes include the threshold itself.
				result = x <= threshold ? A : 0;
			} else {
				result = x >= threshold ? A : 0;
			}
			return result;
		}

	}

	/**
	 * 
	 * Decreasing sigmoid logistic function centred on the threshold.
	 * 
	 */
	static class Sigmoid extends BaseScaler {

		private static final long serialVersionUID = 7423950473199780702L;

		/**
		 * With steepness 20, x = threshold gives A/2, and x 0.1 above it gives about 0.12 * A.
		 */
		final static int DEFAULT_STEEPNESS = 20;

		final double A;
		final double threshold;
		final int steepness;

		/**
		 * Steepness controls the slope around the threshold.
		 * 
		 * @param A
		 * @param threshold
		 * @param steepness
		 */
		public Sigmoid(double A, double threshold, int steepness) {
			this.A = A;
			this.threshold = threshold;
			this.steepness = steepness;
		}

		public Sigmoid(double threshold, int steepness) {
			this(1.0, threshold, steepness);
		}

		public Sigmoid(double threshold) {
			this(1.0, threshold, DEFAULT_STEEPNESS);
		}

		/**
		 * Decaying non-linear transfer function
		 */
		@Override
		public double scale(double x) {
			// decaying
			double result = A / (1 + Math.exp(steepness * (x - threshold)));
			return result;
		}

	}

	/**
	 * 
	 * Multiplies the value by a.
	 * 
	 */
	static class LinearScaler extends BaseScaler {

		private static final long serialVersionUID = -8241085558547351684L;
		final double a;

		public LinearScaler(double a) {
			this.a = a;
		}

		@Override
		public double scale(double x) {
			// Negative x passes through unbounded. discretise clamps any result outside 0..1.
			return a * x;
		}

	}

}
