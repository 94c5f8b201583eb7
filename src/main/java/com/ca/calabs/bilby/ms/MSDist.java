package com.ca.calabs.bilby.ms;

import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.util.DistUtil;
import com.ca.calabs.bilby.weightings.Weightings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MSDist implements DistanceF {
	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(MSDist.class);

	// TODO configurize
	private static final char DEFAULT_GAP = '\ueeee';

	final NWParams params;

	/**
	 * Create MSDist with given weights
	 * 
	 * @param identical
	 * @param different
	 * @param gap
	 */
	public MSDist(int identical, int different, int gap) {
		params = new NWParams(identical,different,gap);
	}

	public MSDist(NWParams params) {
		this.params = params;
	}

	/**
	 * Create MSDist with default weights (1,-1,-1)
	 */
	public MSDist() {
		this(1, -1, -1);
	}

	/**
	 * Use MS to measure distance between two messages with the given weightings
	 */
	@Override
	public double calculate(Message aMessage, Message newRq, Weightings weights) {
		return calcDist(aMessage, newRq, weights, false);
	}

	/**
	 * Use MS to measure distance between two messages, no weightings
	 */
	@Override
	public double calculate(Message aMessage, Message newRq) {
		return calculate(aMessage, newRq, null);
	}
	

	@Override
	public double calculate(Prototype prototype, Message newRq) {
		return calculate(prototype.getMessage(),newRq,prototype.getWeights());
	}



	@Override
	public DistanceF copy() {
		return null;
	}

	/**
	 * The score is already an int, so the cast back loses nothing.
	 */
	public int calcAbsDist(Message aMessage,Message newRq,Weightings weights) {
		return (int) calcDist(aMessage,newRq,weights,true);
	}

	/**
	 * Calculate distance between aMessage and newRq using the given weights.
	 * 
	 * @param aMessage
	 * @param newRq
	 * @param weights
	 * @param abscalc Return absolute score instead of calculated distance
	 * @return if abscalc == true absolute alignment score, else the dissimilarity ratio
	 */
	protected double calcDist(Message aMessage, Message newRq,
			Weightings weights, boolean abscalc) {
		
		char gap_symbol = DEFAULT_GAP;
		
		// Order matters: aligned row 0 is aMessage and row 1 is newRq.
		List<char[]> seqs = new ArrayList<char[]>();
		char[] rawseq1 = aMessage.getData();
		char[] rawseq2 = newRq.getData();
		seqs.add(rawseq1);
		seqs.add(rawseq2);
		
		// perform alignment
		MandileSchneider ms = new MandileSchneider();
		
		List<char[]> aaligned = ms.align(seqs, DEFAULT_GAP);
		
		char[] aseq1 = aaligned.get(0);
		char[] aseq2 = aaligned.get(1);

		// get the abs score
		NWParams cparams = new NWParams(params);
		// Raw lengths are passed because the aligned rows also contain gap columns.
		int absscore = DistUtil.calcAbsAlignmentScore(aseq1, aseq2,
				rawseq1.length, rawseq2.length, weights, cparams, gap_symbol);

		if(log.isDebugEnabled()){
			// The gap char becomes '*' so the logged alignment is readable.
			log.debug(printAlignment(aaligned).replace(DEFAULT_GAP, '*'));
			log.debug("MS abs score="+absscore);
		}
		if (abscalc) { 
			return absscore;
		} else {

			double relscore = DistUtil.calcDissimilarityRatio(absscore,
					aseq1,aseq2,
					cparams, gap_symbol, rawseq1.length, rawseq2.length);

			log.debug("MS rel dist= "+relscore);
			return relscore ;
		}

	}

	/**
	 * Column scores are doubled and the total is halved at the end with integer division. With
	 * (1,-1,-1), two matches and one gap give 2+2-2=2, returned as 1. specialscore is not doubled
	 * because it scales the weight.
	 */
	private static final int calcAbsScore(char[] aseq1, char[] aseq2, int s1len,
			int s2len, Weightings weights, char gap_symbol, NWParams cparams) {

		int absscore = 0;
		
		// setup weightings
		// TODO we could probably (must probably) remove this
		byte walign;
		int[] ws;
		if (weights != null) {
			walign = weights.getAlignment();
			ws = weights.getWeightings();
			// Weights shorter than the aligned length are padded so every column has one.
			if (ws.length < aseq1.length) {
				ws = Weightings.padWeights(ws, aseq1.length);
			}
		} else {
			walign = 0;
			ws = null;
		}
		
		// setup specials
		// TODO we could probably (must probably) remove this
		boolean hasspecials = cparams.getSpecials() != null
				&& cparams.getSpecials().length > 0;
		Set<Character> specialset = null;
		if (hasspecials) {
			specialset = DistUtil.getSpecialSet(cparams.getSpecials());
		}
		

		
		// calc alignment scores relative to weightings

		int identical = cparams.getIdentical()*2;
		int gappenalty = cparams.getGapPenalty()*2;
		int different = cparams.getDiffering()*2;
		int specialscore = cparams.getSpecialScore();
		int wildcardscore = cparams.getWildcardScore()*2;
		
		int s1idx=0;
        int s2idx=0;
		
		for (int i = 0; i < aseq1.length; i++) {
			int s;
			if (aseq1[i] == aseq2[i]
					&& aseq1[i] != Prototype.WILDCARD) {
				// identical /matching
				s = identical;
			} else {
				// not same symbol
				if (aseq1[i] == gap_symbol || aseq2[i] == gap_symbol) {
					// gappenalty
					s = gappenalty;
				} else {
					// differing, use wildcard for differing if specified
					if (aseq1[i] == Prototype.WILDCARD
							|| aseq2[i] == Prototype.WILDCARD) {
						s = wildcardscore;
						
					} else {
						s = different;
					}
				}
			}

            int w;
            if (ws != null) {
                // The weight is looked up by positions in the raw sequences, not by aligned
                // column.
                int widx = Weightings.calcWIdx(s1idx,s2idx,walign);
                w = ws[widx];
            } else {
                w = 1;
            }
			
			// boost if it contains special symbol
			if (hasspecials
					&& (specialset.contains(aseq1[i]) || specialset
							.contains(aseq2[i]))) {
				w *= specialscore;
			}
			
		    // increment scores
            absscore += s*w;
			
			// advance sequence positions past non-gap symbols
            if (aseq1[i] != gap_symbol) s1idx++;
            if (aseq2[i] != gap_symbol) s2idx++;
			
		}
		
		// Stores the possibly padded weights on the caller's copy.
		cparams.setWeights(ws);

		// normalize on gap differences
		int dlen = 0;
		absscore = (absscore + dlen*gappenalty)/2;
		return absscore;
	}

	private String printAlignment(List<char[]> aaligned) {
		StringBuffer sb = new StringBuffer();
		for (char[] cs : aaligned){
			for (char c : cs)
				sb.append(c);
		    // One line per aligned row.
		    sb.append('\n');
		}
		return sb.toString();
	}

	private char[] charactersToChars(Character[] chars) {
		char[] cs = new char[chars.length];
		for (int i = 0; i < chars.length; i++)
			cs[i] = chars[i];
		return cs;
	}


}
