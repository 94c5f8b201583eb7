package com.ca.calabs.bilby.weightings;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * Holds a weighting for each message position, and the alignment mode used to
 * choose a weight index when two positions differ. Positions past the end are
 * padded with DEFAULT_WEIGHT.
 * 
 */

public class Weightings implements Serializable {

	private static final long serialVersionUID = -7271027584307903542L;
	/**
	 * Default weighting for positions past the end.
	 */
	public static final int DEFAULT_WEIGHT = 1;
	/**
	 * No alignment chosen; treated like MAX_ALIGN.
	 */
	public static final byte NO_WEIGHTS = 0;
	/**
	 * Choose maximum (request/response)
	 */
	public static final byte MAX_ALIGN = 1;
	/**
	 * Choose minimum (request/response)
	 */
	public static final byte MIN_ALIGN = 2;
	/**
	 * Choose collection 1 (request)
	 */
	public static final byte SEQ1_ALIGN = 3;
	/**
	 * Choose collection 2 (response)
	 */
	public static final byte SEQ2_ALIGN = 4;

	/**
	 * Not final, because setWeightings replaces the array.
	 */
	int[] weights;

	// which weightings to choose for current message position when
	// there's different ones in the messages despite them being in
	// the same position...
	final byte alignment;

	public Weightings(int[] ws, byte walign) {
		// Stored by reference, and getWeightings returns this same array, so changes made through
		// either are shared.
		this.weights = ws;
		this.alignment = walign;
	}

	public int[] getWeightings() {
		return weights;
	}

	public byte getAlignment() {
		return alignment;
	}

	public void setWeightings(int[] ws) {
		this.weights = ws;
	}

	/**
	 * Choose the weight index from two sequence indexes according to the
	 * alignment mode. Never returns less than 0.
	 * 
	 * @param s1_idx
	 * @param s2_idx
	 * @param walign
	 * @return
	 */
	public static final int calcWIdx(int s1_idx, int s2_idx, byte walign) {
		int widx;

		switch (walign) {
		case NO_WEIGHTS:
		case MAX_ALIGN:
			// NO_WEIGHTS and any unknown mode both take the larger index.
			widx = Math.max(s1_idx, s2_idx);
			break;
		case MIN_ALIGN:
			widx = Math.min(s1_idx, s2_idx);
			break;
		case SEQ1_ALIGN:
			widx = s1_idx;
			break;
		case SEQ2_ALIGN:
			widx = s2_idx;
			break;
		default:
			widx = Math.max(s1_idx, s2_idx);
		}

		// Negative indexes clamp to 0, e.g. (-1, -3) with MIN_ALIGN gives 0 rather than -3.
		return Math.max(0, widx);
	}

	/**
	 * Create new array of weights of the given length, copying the existing
	 * weights and padding any remaining positions with DEFAULT_WEIGHT.
	 * 
	 * @param ws
	 *            array of weightings indexed by position.
	 * @param newlen
	 *            the size of new weightings array to create
	 * @return
	 */
	public static final int[] padWeights(int[] ws, int newlen) {
		// A newlen below ws.length truncates, and a negative newlen throws
		// NegativeArraySizeException. Example: ws {5, 7} with newlen 4 gives {5, 7, 1, 1}.
		int[] newweights = new int[newlen];
		for (int i = 0; i < newlen; i++) {
			if (i < ws.length)
				newweights[i] = ws[i];
			else
				newweights[i] = DEFAULT_WEIGHT;
		}
		return newweights;
	}

	@Override
	/* Assume all subtypes provide equals as expected */
	public boolean equals(Object o) {
		// The weights array is compared element by element, along with alignment.
		return EqualsBuilder.reflectionEquals(this, o, true);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, true);
	}

}
