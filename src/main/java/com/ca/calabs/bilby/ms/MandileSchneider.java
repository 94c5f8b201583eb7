package com.ca.calabs.bilby.ms;

import com.ca.calabs.bilby.msa.MSA;
import com.ca.calabs.bilby.msa.MSAResult;
import com.ca.calabs.bilby.msa.MSAUtil;
import com.ca.calabs.bilby.msa.MatchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dunnart.alignment.ISequenceAligner;
import org.dunnart.alignment.SequenceAlignmentRecursive;
import org.dunnart.generator.IMultiSubWordGenerator;
import org.dunnart.sequence.CommonSubWord;
import org.dunnart.sequence.MultiSubWord;
import org.dunnart.suffixtree.ReducedIndexTree;
import org.dunnart.utils.convert.CSW2AlignmentConverter;
import org.dunnart.utils.word.StringWord;
import org.dunnart.utils.word.Word;

/**
 * Wrapper for the Mandile &amp; Schneider MSA, based on the underlying
 * dunnart library.
 */
public class MandileSchneider implements MSA {
	
	/**
	 * Gap symbol used in producing alignments
	 */
	private static final char DEFAULT_GAP = '\ueeee';
	
	/**
	 * Alphabet used for profiles when none is given.
	 */
	private static final char[] BYTE_ALPHABET = MSAUtil.byteAlphabet();

	private final char[] alphabet;
	
	/**
	 * Create MS aligner and use specified alphabet
	 * 
	 * @param alphabet
	 */
	public MandileSchneider(char[] alphabet) {
		this.alphabet = alphabet;
	}

	/**
	 * Create MS aligner and use byte alphabet
	 */
	public MandileSchneider() {
		this(BYTE_ALPHABET);
	}

	/**
	 * Align the given sequences, padding gaps with gap_symbol.
	 * 
	 * @return aligned sequences
	 */
	public List<char[]> align(List<char[]> seqs, char gap_symbol) {
		
		// Each input becomes a word. Common subwords found across all words anchor the alignment,
		// and the converter fills the remaining columns with gap_symbol.
		List<Word<Character>> oseqs = new ArrayList<Word<Character>>();
		for (char[] as : seqs){
			oseqs.add(new StringWord(as));
		}
		IMultiSubWordGenerator<Character> theGenerator = new ReducedIndexTree(
				false, false);
		Collection<MultiSubWord<Character>> multiSubWords = theGenerator
				.getMultiSubWordsAsCollection(oseqs);

		ISequenceAligner<Character> anAligner = new SequenceAlignmentRecursive(
				1, false, 1);

		Iterable<CommonSubWord<Character>> alignments = anAligner.align(oseqs,
				multiSubWords);

		// Callers index every row by the same column, so rows are expected to share one length.
		List<Character[]> aaligned = CSW2AlignmentConverter.alignedCharSequences(oseqs,
				alignments,gap_symbol);
		
		// Null rows are dropped, so the result can be shorter than seqs and later rows shift to
		// lower indexes.
		List<char[]> caligned = unbox(aaligned);

		return caligned;
	}

	
	@Override
	public MSAResult calc(List<char[]> seqs) {
		// calc always uses the default gap, and calcProfile receives that same symbol to recognise
		// padding.
		char gap_symbol = DEFAULT_GAP;
		List<char[]> aseqs = align(seqs, gap_symbol);
		// Counts symbols per aligned column against the alphabet.
		List<int[]> freq_table = MSAUtil.calcProfile(aseqs, alphabet, gap_symbol);
		return new MSAResult(aseqs, seqs,freq_table,alphabet);
	}

	/**
	 * @see MSA#alignSeqProfile(char[])
	 */
	@Override
	public MatchResult alignSeqProfile(char[] seq) {
		return null;
	}

	/**
	 * @see MSA#init(Object)
	 */
	@Override
	public void init(Object params) {

	}


	// Unbox the aligned sequences, skipping null entries
	private static final List<char[]> unbox(List<Character[]> boxed) {
		ArrayList<char[]> unboxed = new ArrayList<char[]>(boxed.size());
		for (Character[] bs : boxed) {
			// Skipping nulls rather than failing keeps the remaining rows in their relative order.
			if (bs != null) {
				char[] us = new char[bs.length];
				for (int i = 0; i < bs.length; i++) {
					us[i] = bs[i];
				}
				unboxed.add(us);
			}
		}
		return unboxed;
	}

}
