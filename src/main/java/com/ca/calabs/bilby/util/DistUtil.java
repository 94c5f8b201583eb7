package com.ca.calabs.bilby.util;

import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.weightings.Weightings;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class DistUtil {
	// The calculation is performed as follows:-
	// ... calculate the best possible score for the compared sequences
	// ... scale it by differing/identical to get the worst score
	// ... result = (abs_dist - worst) / (best - worst), clamped to 0..1 and inverted
	// Range of result is 0 to 1.0. When best and worst coincide the ratio is taken as 0.5.
	public static double calcDissimilarityRatio(int abs_dist, char[] aseq1, char[] aseq2,
			NWParams parameters, char insert_symbol, int seq1len, int seq2len) {
		int matchscore = ( parameters != null ? parameters.getIdentical() : 0 );
		int mismatchscore = ( parameters != null ? parameters.getDiffering() : 0 );

		// get total possible score (in reality, max score may not be attainable) for bilaterally compared
		//  sequences
		int max = calcBestScore(aseq1, aseq2, parameters, insert_symbol, seq1len, seq2len);
		
		// scale the basis for the score calculation to the same range
		double min = (matchscore != 0 ? max * ((double)mismatchscore / matchscore) : 0d);
		// range of scores (from best to worst)
		double range = max - min;
		
		// Worked example: identical 2, differing -1 and best 10 give a worst of -5 and a range of
		// 15, so abs_dist 4 gives (4 + 5) / 15 = 0.6 and the method returns 0.4.
		double score_ratio = (range == 0d ? 0.5d : (abs_dist - min) / range);
		// make sure value is in range
		score_ratio = Math.max(score_ratio, 0.0d);
		score_ratio = Math.min(score_ratio, 1.0d);
		
		// Inverted so that a score at the best end gives 0 and one at the worst end gives 1.
		return 1.0d - score_ratio;
	}
	
	// returns the highest (best) score more or less equivalent to perfect match
	public static int calcBestScore(char[] aseq1, char[] aseq2, NWParams parameters,
			char insert_symbol, int seq1len, int seq2len) {

		int identical = ( parameters != null ? parameters.getIdentical() : 0 );
		int wildcardscore = ( parameters != null ? parameters.getWildcardScore() : 0 );
		int specialscore = ( parameters != null ? parameters.getSpecialScore() : 0 );
		Set<Character> specialset = getSpecialSet(parameters.getSpecials());

		int maxlen = Math.max(seq1len, seq2len);
		
		int[] weights = parameters.getWeights();
		if( weights != null && weights.length < maxlen ) {
			// if the weightings don't cover the longest input sequences, then pad them to the longest input
			weights = Weightings.padWeights(weights, maxlen);
			// Caps maxlen at the returned weights' length so the loops below never index past
			// them.
			maxlen = Math.min(maxlen, weights.length);
		}
		
		// Insert symbols are stripped so modes 3 and 4 index weights by ungapped position; each
		// result has exactly seqNlen entries, zero-filled when fewer non-insert characters exist.
		char[] sequence1 = removeInsert(aseq1, insert_symbol, seq1len);
		char[] sequence2 = removeInsert(aseq2, insert_symbol, seq2len);

		int wsum = 0;
		// Tests the unpadded weights from parameters; weighting applies only when they exist and
		// the align method is non-zero.
		if( parameters.getWeights() != null && parameters.getWAlignMethod() != 0 ) {
			maxlen = Math.min(maxlen, weights.length);

			// one case per weighting alignment mode
	        if( parameters.getWAlignMethod() == 3 ) {
				// score has maximum possible if seq1 is exactly as query and entirely in alignment
	        	for(int j=0; j<seq1len; j++) {
	        		int delta = 0;
	        		// Mode 3 takes the best case at every ungapped seq1 position: the wildcard,
	        		// special or identical score times that position's weight.
	        		if( sequence1[j] == Prototype.WILDCARD ) {
	        			delta = wildcardscore;
	        		}
	        		else if( specialset.contains(sequence1[j]) ) {
	        			delta = specialscore;
	        		}
	        		else {
	        			delta = identical;
	        		}
	        		wsum += (weights[j] * delta);
	        	}
	        }
	        else if( parameters.getWAlignMethod() == 4 ) {
	        	// Same as mode 3, but over seq2's ungapped positions.
	        	for(int j=0; j<seq2len; j++) {
	        		int delta = 0;
	        		if( sequence2[j] == Prototype.WILDCARD ) {
	        			delta = wildcardscore;
	        		}
	        		else if( specialset.contains(sequence2[j]) ) {
	        			delta = specialscore;
	        		}
	        		else {
	        			delta = identical;
	        		}
	        		wsum += (weights[j] * delta);
	        	}
	        }
	        else {
				// Other modes walk aligned columns, so aseq1 and aseq2 must each hold at least
				// maxlen entries; without them every column counts as identical.
				if( aseq1 != null && aseq2 != null ) {
					for(int j=0; j<maxlen; j++) {
						int delta = 0;
						if( aseq1[j] == Prototype.WILDCARD || aseq2[j] == Prototype.WILDCARD ) {
							delta = wildcardscore;
						}
						else if( specialset.contains(aseq1[j]) || specialset.contains(aseq2[j]) ) {
							delta = specialscore;
						}
						else {
							delta = identical;
						}
						wsum += (weights[j] * delta);
					}
				}
				else {
					for(int j=0; j<maxlen; j++) {
						wsum += (weights[j] * identical);
					}
				}
	        }
		}
		else {
			// Starts from all-identical and adjusts per column; e.g. maxlen 5, identical 2,
			// wildcard 0 and one wildcard column give 10 - 2 = 8.
			wsum = maxlen * identical;
			if( aseq1 != null && aseq2 != null ) {
				// Loops over aseq1's length, so aseq2 must be at least as long.
				for(int j=0; j<aseq1.length; j++) {
					// wildcards score the wildcard score instead of the identical score
					if( aseq1[j] == Prototype.WILDCARD || aseq2[j] == Prototype.WILDCARD ) {
						wsum -= (identical - wildcardscore);
					}
					// since this is just a swing of rewards, we can calculate special bonus like this
					else if( specialset.contains(aseq1[j]) || specialset.contains(aseq2[j]) ) {
						wsum += (specialscore - identical);
					}
				}
			}
		}
		// cant allow it to be zero
		if( wsum == 0 ) {
			wsum = 1;
		}
		return wsum;
	}
	
	private static final char[] removeInsert(char[] aseq, char insert_symbol, int len) {
		char[] seq = new char[len];
		int j = 0;
		// Stops once len characters are kept; any further non-insert characters are dropped.
		for(int i=0; i<aseq.length && j<seq.length; i++) {
			if( aseq[i] != insert_symbol )
				seq[j++] = aseq[i];
		}
		return seq;
	}

	public static int calcMinScore(char[] aseq1, char[] aseq2, int seq1len, int seq2len, Weightings weights,
									NWParams parameters, char insert_symbol) {
		int different = ( parameters != null ? parameters.getDiffering() : -1 );
		// A special score of 1 makes specials neutral below, since the adjustment factor is
		// specialscore - 1.
		int specialscore = ( parameters != null ? parameters.getSpecialScore() : 1 );
		boolean hasspecials = (parameters.getSpecials() != null && parameters.getSpecials().length > 0);
		Set<Character> specialset = null;
		if( hasspecials ) {
			specialset = DistUtil.getSpecialSet(parameters.getSpecials());
		}
		
		int maxlen = Math.max(seq1len, seq2len);
		
		int wsum = 0;
		int[] ws = null;
		boolean isweighted = (weights != null && weights.getWeightings() != null
								&& weights.getAlignment() != 0);
		if( isweighted ) {
			ws = weights.getWeightings();
			if( ws.length < maxlen ) {
				ws = Weightings.padWeights(ws, maxlen);
			}
		}

		// Baseline counts every position as differing, each scaled by its weight when weighted.
		if( isweighted ) {
			for(int j=0; j<maxlen; j++) {
				wsum += ws[j] * different;
			}
		}
		else {
			for(int j=0; j<maxlen; j++) {
				wsum += different;
			}
		}
		
		// Starting at -1 makes the first non-insert character index 0, so each index counts the
		// current column.
		int s1_idx = -1;
		int s2_idx = -1;
		for(int j=0; j<aseq1.length; j++) {

			if( aseq1[j] != insert_symbol ) s1_idx++;
			if( aseq2[j] != insert_symbol ) s2_idx++;

			if( hasspecials && ( specialset.contains(aseq1[j]) || specialset.contains(aseq2[j]) )) {
				// specials scale the 'differing' score by the special score
				int w;
				if( isweighted ) {
					int widx = Weightings.calcWIdx(s1_idx, s2_idx, parameters.getWAlignMethod());
					w = ws[widx];
				}
				else {
					w = 1;
				}
				// Raises a column from w * different to specialscore * w * different; e.g. special
				// 3, w 2 and differing -1 add -4.
				wsum += (specialscore - 1) * w * different;
			}
		}
		
		return wsum;
	}

	public static final double calcRelAlignmentScore(char[] seq1, char[] seq2, char[] aseq1, char[] aseq2,
			Weightings weights, NWParams params, char gap_symbol) {

		int dab1 = calcAbsAlignmentScore(aseq1, aseq2, seq1.length, seq1.length, weights, params, gap_symbol);
		// get the relative metric
		return calcRelAlignmentScore(seq1, seq2, aseq1, aseq2, weights, params, gap_symbol, dab1);
	}
	
	public static final double calcRelAlignmentScore(char[] seq1, char[] seq2, char[] aseq1, char[] aseq2,
			Weightings weights, NWParams params, char gap_symbol, int abs_score) {
		
		// Worked example: d_ab 6, d_aa 8 and d_bb 9 give 36 / 72 = 0.5 and a result of 0.5; when
		// d_ab equals d_aa and d_bb the result is 0.
		int s1len = seq1.length;
		int s2len = seq2.length;
		
		// Dab
		int d_ab;
		if( s1len <= 0 && s2len <= 0 ) {
			d_ab = 1; // This might give unexpected values
		}
		else {
			// Each D is measured above its minimum score, so it counts from the worst possible
			// alignment.
			int dab_min_score = calcMinScore(aseq1, aseq2, s1len, s2len, weights, params, gap_symbol);
			int dab1 = abs_score;
			d_ab = dab1 - dab_min_score;
		}
		
		// Daa - seq1 aligned with itself
		int d_aa;
		// An empty sequence uses 1, so Daa and Dbb never make the denominator 0 on that account.
		if( s1len > 0 ) {
			int minscore_aa = calcMinScore(seq1, seq1, s1len, s1len, weights, params, gap_symbol);
			int daa1 = calcAbsAlignmentScore(seq1, seq1, s1len, s1len, weights, params, gap_symbol);
			d_aa = daa1 - minscore_aa;
		}
		else {
			d_aa = 1;
		}

		// Dbb - seq2 aligned with itself
		int d_bb;
		if( s2len > 0 ) {
			int minscore_bb = calcMinScore(seq2, seq2, s2len, s2len, weights, params, gap_symbol);
			int dbb1 = calcAbsAlignmentScore(seq2, seq2, s2len, s2len, weights, params, gap_symbol);
			d_bb = dbb1 - minscore_bb;
		}
		else {
			d_bb = 1;
		}
		
		//Metric = Dab2 / ( Daa2 * Dbb2 )
		double r = ((double) d_ab * d_ab) / ((double) d_aa * d_bb);
		// 'greater than expected' scores are less than 1
		r = Math.max(r, 0.0d);
		// if NW went wrong, however, then score could indicate greater distance than 1
		r = Math.min(r, 1.0d); 
		
		// return a value on the scale 0 to 1
		return 1.0d - r;
	}
	
	public static final int calcAbsAlignmentScore(char[] aseq1, char[] aseq2, int s1len, int s2len, Weightings weights,
			NWParams cparams, char gap_symbol) {
		// score changes include:
		// . specials
		// . weightings
		// . wildcards
		// . gaps
		// . identical
		// . differing

		int absscore = 0;
		
		byte walign;
		int[] ws;
		if( weights != null ) {
			walign = weights.getAlignment();
			ws = weights.getWeightings();
			// The padded weights are also stored into cparams, so later readers of its weights see
			// the padded array.
			if( ws != null && ws.length < aseq1.length ) {
				ws = Weightings.padWeights(ws, aseq1.length);
				cparams.setWeights(ws);
			}
		}
		else {
			ws = null;
			walign = 0;
		}

		boolean hasspecials =  (cparams.getSpecials() != null && cparams.getSpecials().length > 0);
		Set<Character> specialset = null;
		if( hasspecials ) {
			specialset = DistUtil.getSpecialSet(cparams.getSpecials());
		}
		
		int identical = cparams.getIdentical(); //match_score
		int gappenalty = cparams.getGapPenalty();
		int different = cparams.getDiffering(); //mismatch_penalty
		int specialscore = cparams.getSpecialScore();
		int wildcardscore = cparams.getWildcardScore();

		int s1idx = 0;
		int s2idx = 0;
		for(int i=0; i<aseq1.length; i++) {
			
			int s;
			// Equal characters score identical first, so a column of two gap symbols scores
			// identical, not the gap penalty; two wildcards fall through to the wildcard score.
			if( aseq1[i] == aseq2[i] && aseq1[i] != Prototype.WILDCARD ) {
				s = identical;
			}
			else if( aseq1[i] == gap_symbol || aseq2[i] == gap_symbol ) {
				s = gappenalty;
			}
			else if( aseq1[i] == Prototype.WILDCARD || aseq2[i] == Prototype.WILDCARD ) {
				s = wildcardscore;
			}
			else {
				s = different;
			}
			
			int w;
			if( ws != null ) {
				// The counters advance only after scoring, so column i uses the ungapped counts
				// before it.
				int widx = Weightings.calcWIdx(s1idx, s2idx, walign);
				w = ws[widx];
			}
			else {
				w = 1;
			}

			// Specials multiply the weight, giving specialscore * weight * s for the column.
			if( hasspecials && ( specialset.contains(aseq1[i]) || specialset.contains(aseq2[i]) )) {
				w *= specialscore;
			}

			absscore += (s * w);

			if( aseq1[i] != gap_symbol ) s1idx++;
			if( aseq2[i] != gap_symbol ) s2idx++;
		}
		
		return absscore;
	}
	
	private static Hashtable<String,Set<Character>> specialsetcache = new Hashtable<String, Set<Character>>();
	
	public static final Set<Character> getSpecialSet(char[] special) {
		// Null and empty arrays share one key and so one empty set.
		String key = (special != null ? String.valueOf(special) : "");
		Set<Character> specialset = specialsetcache.get(key);
		if( specialset == null ) {
			specialset = new HashSet<Character>();
			for(char i=0; special != null && i<special.length; i++) {
				specialset.add(special[i]);
			}
			// Cached sets are shared between callers, so they must not be modified.
			specialsetcache.put(key, specialset);
		}
		return specialset;
	}
}
