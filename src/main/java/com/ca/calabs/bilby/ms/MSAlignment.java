package com.ca.calabs.bilby.ms;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.AlignmentResult;
import com.ca.calabs.bilby.AlignmentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link Alignment} based on
 * {@link MandileSchneider}.
 */
public class MSAlignment implements Alignment {
	
	/**
	 * Symbol used when we pad
	 */
	private final char gap_symbol;
	
	/**
	 * Create MSAlignment
	 * @param gap_symbol Symbol used to signify a gap
	 */
	public MSAlignment(char gap_symbol) {
		this.gap_symbol = gap_symbol;
	}
	
	/**
	 * Create MSAlignment
	 */
	public MSAlignment() {
		// Same default gap as MandileSchneider. It must not occur in the inputs, or real symbols
		// would be read as padding.
		this(Alignment.DEFAULT_GAP);
	}

	/**
	 * @see Alignment#align(char[], char[])
	 */
	@Override
	public AlignmentResult align(char[] seq1, char[] seq2) {
		MandileSchneider ms = new MandileSchneider();
		List<char[]> seqs = new ArrayList<char[]>(2);
		seqs.add(seq1);
		seqs.add(seq2);
		List<char[]> aseqs = ms.align(seqs,gap_symbol);
		
		// refer to alignment
		char[] aseq1 = aseqs.get(0);
		// Rows are read in the order the sequences were added, so aseq1 pairs with seq1 and aseq2
		// with seq2.
		char[] aseq2 = aseqs.get(1);
		Map<Integer,Integer> mapping = AlignmentUtil.calcMapping(aseq1, aseq2,gap_symbol);
		AlignmentResult ar = new AlignmentResult(mapping);
		return ar;
	}

}
