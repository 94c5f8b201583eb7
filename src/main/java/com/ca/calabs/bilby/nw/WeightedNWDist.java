/*
 * Scores how different two messages are by aligning their character data with a weighted
 * Needleman-Wunsch algorithm and returning the result's dissimilarity ratio. The prototype
 * overload takes the message and weights from the prototype, the two-message overload runs
 * unweighted, and both funnel into the three-argument calculate. Each call assembles a new
 * NWParams from the stored scores plus that call's weights, so the shared field is only read.
 * Debug output shows both aligned sequences and a digit-per-position view of the weights.
 */
package com.ca.calabs.bilby.nw;

import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.util.StringUtil;
import com.ca.calabs.bilby.weightings.Weightings;

import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeightedNWDist implements DistanceF {
    private static final long serialVersionUID = 4015714909975014180L;

    private final NWParams nwParams;


    private static final Logger log = LoggerFactory.getLogger(WeightedNWDist.class);
    public static Logger getLogger() { return log; }

    
    
    /**
     * Wraps params in a new NWParams instead of keeping the caller's object.
     */
    public WeightedNWDist(final NWParams params) { nwParams = new NWParams(params); }
    public WeightedNWDist(int identical, int different, int gap) { this ( new NWParams(identical, different, gap) ); }
    
    

    @Override
    public double calculate(final Prototype prototype, final Message newRq) {
        return calculate(prototype.getMessage(), newRq, prototype.getWeights());
    }

    
    
    @Override
    public double calculate(final Message transMessage, final Message request, final Weightings weightings) {
        final char[] seq1 = transMessage.getData();
        final char[] seq2 = request.getData();
        final int[] ws;
        final byte walign;
        
        // Without weightings the weight array stays null and alignment falls back to 1.
        if(weightings!=null) {
            ws = weightings.getWeightings();
            walign = weightings.getAlignment();
        } else {
            ws = null;
            walign = 1;
        }
        
        // Only the weights and alignment come from this call; the scores, wildcard and special
        // settings are the instance's.
        final NWParams params = new NWParams(nwParams.getIdentical(), nwParams.getDiffering(), nwParams.getGapPenalty(),
                                             ws, walign,
                                             nwParams.getWildcardScore(), nwParams.getSpecials(), nwParams.getSpecialScore());
        final FastNeedlemanWunsch nw = new FastNeedlemanWunsch(seq1, seq2, params);
        final NWResult result = nw.calc();
        // The ratio is what callers get; the absolute distance only appears in the debug log.
        final double dist = result.getDissimilarityRatio();

        log.debug(
            "Seq1 = \n"+ StringUtil.toEscapedUnicode(String.valueOf(seq1))+
            "\nSeq2 = \n"+ StringUtil.toEscapedUnicode(String.valueOf(seq2))+
            "\nIdentical = "+ nwParams.getIdentical() +
            "\nDiffering = "+ nwParams.getDiffering() +
            "\nGap = "+ nwParams.getGapPenalty() +
            "\nWeightings = "+ Arrays.toString(ws) );
        log.debug(
            "\n"+ 
            StringUtil.toPrintableString2(String.valueOf( result.getAlignedSequence1() ) ) +" (Aligned Seq1)"+ 
            "\n"+ 
            StringUtil.toPrintableString2(String.valueOf( result.getAlignedSequence2() ) ) +" (Aligned Seq2)"+ 
            "\n"+ 
            printLogWeights(ws, result.getAlignedSequence2()) +" (Log Weights)"+
            "\nAbsolute Dist = "+ result.getAbsDistance() +
            "\nDistance = "+ dist +
            "\n\n" );

        return dist;
    }


    
    @Override
    public double calculate(final Message aMessage, final Message newRq) {
        return calculate(aMessage, newRq, null);
    }

    
    
    @Override
    public DistanceF copy() { return new WeightedNWDist(nwParams); }
    
    
    /**
     * Emits one digit per aligned position. widx advances only on chars other than '*', so a '*'
     * reuses the previous weight and positions before the first real char use ws[0]. A weight
     * above 1 becomes ln(w) times 1.447, truncated, so 8 gives 3.009, then 3; weights of 1 or
     * less, or positions past the weights, give 0.
     */
    protected final static String printLogWeights(int[] ws, char[] aseq2) {
        if(ws==null || aseq2==null) { return "null"; }

        StringBuffer sb = new StringBuffer();
        int widx = -1;
        
        for (int i = 0; i < aseq2.length; i++) {
            if(aseq2[i]!='*') { widx++; }

            // Get a scaled log digit of each weighting.
            int d;
            if(widx < ws.length && ws[ Math.max(0, widx) ]>1) { 
                d = (int) (java.lang.Math.log( ws[Math.max(0, widx)] ) * 1.447);
            } else { d = 0; }

            sb.append( String.valueOf( d ) );
        }
        return sb.toString();
    };


    @Override
    public boolean equals(final Object o) { return EqualsBuilder.reflectionEquals(this, o, true); }


	
};
