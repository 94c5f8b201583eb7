package com.ca.calabs.bilby;

/**
 * Represents a global pairwise sequence alignment algorithm.
 * Used for the comparison of included sequences.
 */
public interface Alignment {
	/**
	 * Gap marker for alignments, a character from the Unicode private use area.
	 */
	public static final char DEFAULT_GAP = '\uEEEE';

	public abstract AlignmentResult align(char[] seq1, char[] seq2);

}
