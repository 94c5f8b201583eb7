package com.ca.calabs.bilby;

import java.util.Map;

/**
 * Stores the results of an alignment computation.
 * In particular the sequence mapping (<tt>seqmap</tt>).
 */
public class AlignmentResult //
{
	/**
	 * Maps each seq1 index to the count of seq2 characters placed before it. Key seq1.length maps
	 * to seq2.length, so the size is seq1 length plus one.
	 */
	final Map<Integer, Integer> seqmap;

	/**
	 * Constructor.
	 * @param seqmap
	 */
	public AlignmentResult(Map<Integer, Integer> seqmap) //
	{
		this.seqmap = seqmap;
	}

	public final Map<Integer, Integer> getMapping() //
	{
		return this.seqmap;
	}

	/**
	 * Determines if the previous character when looking at seq1 was a gap
	 * @param i
	 * @return
	 */
	public boolean isSeq1PrevGap(int i) {
		// i must be a key; a missing key unboxes null and throws NullPointerException.
		int c = this.seqmap.get(i);
		if (i > 0) {
			int cm1 = this.seqmap.get(i - 1);
			// A jump of more than one means extra seq2 characters sit opposite a gap before char
			// i. For example, with 1->1 and 2->3, index 2 gives 3 - 1 = 2.
			return (c - cm1) > 1;
		}
		else {
			// At index 0, any seq2 character counted before it means the alignment opens with a
			// gap in seq1.
			return c > 0;
		}
	}

	/**
	 * Given an index of seq1, return the index of the next
	 * seq2 character aligned with a non-gap character.
	 * @param i
	 * @return
	 */
	public int getNextSeq2NonGap(int i) {
		int c = seqmap.get(i);
		if (i >= 0) {

			int cm1 = seqmap.get(i);

			while (i < seqmap.size() - 1 // not the last element
				&& c == cm1) {
				i++;
				c = seqmap.get(i);
			}
			i--;
		}

		return i;
	}

	public boolean hasOverlap(int start, int end) {
		boolean res = false;
		if (start == 0 && // 
			start + end >= seqmap.size() - 2) res = true;
		else {
			int start2 = Math.max(0, start - 1);
			int end2 = Math.min(start + end, seqmap.size() - 2);
			int p1s = seqmap.get(start2);
			int p1e = seqmap.get(end2);

			res = p1e > p1s;
		}
		return res;
	}

	/**
	 * Given an index of seq1, return the index of the previous
	 * seq2 character aligned with a non-gap character.
	 * @param i
	 * @return
	 */
	public int getPrevSeq2NonGap(int i) {
		int c = seqmap.get(i);
		if (i < seqmap.size() - 1) {
			int cp1 = seqmap.get(i + 1);

			while (i > 0 //
				&& c == cp1) {
				i--;
				c = seqmap.get(i);
			}
		}
		return i;
	}

	/**
	 * Determines if the next character when looking at seq1 is a gap
	 * @param i
	 * @return
	 */
	public boolean isSeq1NextGap(int i) {
		int cm1 = seqmap.get(i);
		// Clamped so the final key compares with itself and gives false instead of reading a
		// missing key.
		int pc = Math.min(i + 1, seqmap.size() - 1);
		int c = seqmap.get(pc);
		return c - cm1 > 1;
	}

}
