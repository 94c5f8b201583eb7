package com.ca.calabs.bilby;

import com.ca.calabs.bilby.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class containing functionality to handle the results
 * of alignments between two sequences.
 */
public class AlignmentUtil//
{
	private final static char GAP = '*';
	final char[] seq1;
	final char[] seq2;
	final AlignmentResult res;
	/**
	 * Built lazily by calcGaps and read only through synchronized methods. Each list has one entry
	 * per alignment column, true where that sequence has a gap.
	 */
	List<Boolean> gaps1 = null;
	List<Boolean> gaps2 = null;

	public AlignmentUtil(AlignmentResult res, char[] seq1, char[] seq2) {
		this.seq1 = seq1;
		this.seq2 = seq2;
		this.res = res;
	}

	/**
	 * Note this value is caclulated the first time this method called.
	 * @param i
	 * @return
	 */
	public final synchronized boolean isSeq1Gap(int i) {
		if (gaps1 == null) calcGaps();
		return gaps1.get(i);
	}

	public final synchronized boolean isSeq2Gap(int i) {
		if (gaps2 == null) calcGaps();
		return gaps2.get(i);
	}

	/**
	 * Note this value is caclulated the first time this method called.
	 * @return
	 */
	public final synchronized List<Boolean> getSeq1Gaps() {
		if (gaps1 == null) calcGaps();
		return gaps1;
	}

	public final synchronized List<Boolean> getSeq2Gaps() {
		if (gaps2 == null) calcGaps();
		return gaps2;
	}

	/**
	 * The mapping has one key per seq1 character plus a closing key, hence minus one.
	 */
	public final int getSeq1Len() {
		return res.getMapping().size() - 1;
	}

	public final int getSeq2Len() {
		// The closing key maps to the total count of seq2 characters.
		return res.getMapping().get(res.getMapping().size() - 1);
	}

	/**
	 * How long is the alignment between the 2 sequences (i.e. how many characters in total)
	 * Note this value is caclulated the first time this method called.
	 * @return
	 */
	public final synchronized int getAlignedLen() {
		if (gaps1 == null) calcGaps();
		return gaps1.size();
	}

	/*
	 * Method used to populate the gaps list.
	 */
	private final void calcGaps() {
		// Emits columns in order, one pass over the mapping. For a mapping from calcMapping, both
		// lists end the same length. printAlignment walks the same way, so keep the two in step.
		gaps1 = new ArrayList<Boolean>();
		gaps2 = new ArrayList<Boolean>();

		final int seq1len = getSeq1Len();
		final int seq2len = getSeq2Len();

		int j = 0;
		int lastj = -1;
		int nextj = 0;
		for (int i = 0; i < res.getMapping().size(); i++) {
			// Columns for seq2 characters skipped since the previous key come first. For example,
			// lastj 1 and j 3 give one column, for seq2 index 2.
			j = res.getMapping().get(i);

			// fill in  (row in seq2 not aligned with any on seq1)
			for (int k = lastj; k < j - 1; k++) {
				gaps1.add(true);
				gaps2.add(false);
			}

			// The closing key has no seq1 character; it only finishes the walk.
			if (i < seq1len) {
				// char column
				gaps1.add(false);
				// seq2 char j pairs with seq1 char i only when the next key's count moves past j;
				// otherwise the seq2 side of the column is a gap.
				nextj = res.getMapping().get(i + 1);
			}

			// add in column of seq2
			if (j < seq2len) {
				// char or gap column
				if (j < nextj) gaps2.add(false);
				else gaps2.add(true);
			}
			else if (i < seq1len) {
				// gap column
				gaps2.add(true);
			}

			lastj = j;
		}

		// fill in:
		j++; // move j to the next (row in seq2 not aligned with any on seq1)
		for (; j < seq2len; j++) {
			gaps1.add(true);
			gaps2.add(false);
		}
	}

	public String printAlignment() {

		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();

		int j = 0;
		int lastj = -1;
		int nextj = 0;
		for (int i = 0; i < res.getMapping().size(); i++) {
			j = res.getMapping().get(i);

			// fill in  (row in seq2 not aligned with any on seq1)
			for (int k = lastj; k < j - 1; k++) {
				sb1.append(GAP);
				// k + 1 is the index of the skipped seq2 character.
				sb2.append(StringUtil.toPrintableChar2(seq2[k + 1]));
			}

			if (i < seq1.length) {
				// char column
				sb1.append(StringUtil.toPrintableChar2(seq1[i]));
				nextj = res.getMapping().get(i + 1);
			}

			// add in column of seq2
			if (j < seq2.length) {
				// char or gap column
				if (j < nextj) sb2.append(StringUtil.toPrintableChar2(seq2[j]));
				else sb2.append(GAP);
			}
			else if (i < seq1.length) {
				// gap column
				sb2.append(GAP);
			}

			lastj = j;
		}

		// fill in:
		j++; // move j to the next (row in seq2 not aligned with any on seq1)
		for (; j < seq2.length; j++) {
			sb1.append(GAP);
			sb2.append(StringUtil.toPrintableChar2(seq2[j]));
		}

		// Line breaks inside the sequences are shown as '$' so each sequence prints on one line.
		String s1 = sb1.toString().replace('\n', '$').replace('\r', '$');
		String s2 = sb2.toString().replace('\n', '$').replace('\r', '$');

		return s1 + "\n" + s2 + "\n";
	}

	/**
	 * Returns a string where '-' - signifies a gap in sequence, 'X' - signifies a character in sequence
	 * @return
	 */
	public String printGaps() {
		StringBuffer sb = new StringBuffer();
		List<Boolean> g1 = getSeq1Gaps();
		List<Boolean> g2 = getSeq2Gaps();

		for (int i = 0; i < g1.size(); i++) {
			sb.append(g1.get(i) ? '-' : 'X');
		}
		sb.append("\n");
		for (int i = 0; i < g2.size(); i++) {
			sb.append(g2.get(i) ? '-' : 'X');
		}
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * Calculates the mapping given a completed alignment of two sequences.
	 * The alignments may have gaps in them.
	 * <pre>
	 * So for example if we have the following alignment:
	 * 	 zz-zz
	 *   azzza
	 *   
	 *   this call would return: 0,0  1,1 2,3 3,4 4,5
	 *   </pre>
	 * @param aseq1
	 * @param aseq2
	 * @param gap_symbol
	 * @return
	 */
	public static Map<Integer, Integer> calcMapping(char[] aseq1, char[] aseq2, char gap_symbol) {
		// aseq1 and aseq2 are the gapped rows of one alignment. If aseq2 is shorter, it throws
		// ArrayIndexOutOfBoundsException.
		final int len = aseq1.length;
		final HashMap<Integer, Integer> seqmap = new HashMap<Integer, Integer>(len);

		int i = 0;
		int j = 0;

		for (int k = 0; k < len; k++) {
			if (aseq1[k] != gap_symbol) {
				// j counts seq2 characters before this column, so a seq2 character in the same
				// column gets index j.
				seqmap.put(i, j);
				i++;
			}
			if (aseq2[k] != gap_symbol) {
				j++;
			}
		}
		// Closing key: seq1 length maps to seq2 length, which getSeq1Len and getSeq2Len rely on.
		seqmap.put(i, j);

		return seqmap;
	}
}
