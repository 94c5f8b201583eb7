/*
 * Holds the outcome of one alignment: the two gap-filled aligned sequences, index maps (empty when
 * the short constructor is used), the raw distance, the dissimilarity ratio and the character used
 * as the gap. No setters exist, so values are fixed at construction. The longer constructor
 * delegates to the shorter one and then replaces its empty maps. calcMapping derives a position
 * mapping from the aligned arrays on demand. Equality and hashing cover every field.
 */
package com.ca.calabs.bilby.nw;

import com.ca.calabs.bilby.AlignmentUtil;
import com.ca.calabs.bilby.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NWResult {

    private         char[]                  alignedSequence1;
    private         char[]                  alignedSequence2;

    private         Map<Integer, Integer>   seq1IndexMap     ;
    private         Map<Integer, Integer>   seq2IndexMap     ;

    private         int                     abs_distance        = 0;
    private         double                  dissim_ratio        = 0.0;
    /**
     * Kept final and passed to calcMapping together with both aligned arrays; it also takes part
     * in equals and hashCode.
     */
    private final   char                    insert_symbol       ;



    public NWResult(
            char[] chain1Arr ,
            char[] chain2Arr ,
            int abs_dist ,
            double dissim_ratio, char ins_sym ) {
        this.alignedSequence1       =   chain1Arr;
        this.alignedSequence2       =   chain2Arr;
        // The short constructor starts with empty, not null, maps, so results built this way never
        // return null from getSeq1IndexMap or getSeq2IndexMap.
        this.seq1IndexMap           =   new HashMap<Integer, Integer>();
        this.seq2IndexMap           =   new HashMap<Integer, Integer>();
        this.abs_distance                =   abs_dist;
        this.dissim_ratio = dissim_ratio;
        insert_symbol = ins_sym;
    }

    public NWResult(
            char[] alnSeq1, char[] alnSeq2 ,
            Map<Integer, Integer> seq1IndexMap ,
            Map<Integer, Integer> seq2IndexMap ,
            int abs_dist ,
            double dissim_ratio, char ins_sym ) {
        this( alnSeq1, alnSeq2, abs_dist, dissim_ratio, ins_sym );
        // The maps passed in replace the empty ones from the delegated constructor. They are
        // stored as given, so null is possible, and later changes to them show through the
        // getters.
        this.seq1IndexMap           =   seq1IndexMap;
        this.seq2IndexMap           =   seq2IndexMap;
    }

    /**
     * Creates the short form mapping of an alignment.
     * @return the mapping of the alignment as a map
     */
    public Map<Integer, Integer> calcMapping() {
        // Computed on every call and not cached; the aligned arrays and the insert symbol are
        // handed to AlignmentUtil as they are.
        return AlignmentUtil.calcMapping(alignedSequence1, alignedSequence2, insert_symbol);
    }

    public char         getInsertSymbol( ){
        return insert_symbol;
    }
    /**
     * @return the alignedSequence1
     */
    public char[] getAlignedSequence1() {
        return alignedSequence1;
    }

    /**
     * @return the alignedSequence2
     */
    public char[] getAlignedSequence2() {
        return alignedSequence2;
    }

    /**
     * @return the seq1IndexMap
     */
    public Map<Integer, Integer> getSeq1IndexMap() {
        return seq1IndexMap;
    }

    /**
     *
     * @return the seq2IndexMap
     */
    public Map<Integer, Integer> getSeq2IndexMap() {
        return seq2IndexMap;
    }

    /**
     * Returns the raw alignment distance.
     * @return the raw distance
     */
    public int getAbsDistance() {
        return abs_distance;
    }

    /**
     * 
     * @return the dissimilarity score
     */
    public double getDissimilarityRatio( ){
        return dissim_ratio;
    }

    /**
     * Returns the same raw distance as getAbsDistance.
     */
    public int getDistance() {
        return abs_distance;
    }

    public String toString() {
        return printAlignment();
    }

    /**
     * Passes each aligned sequence through StringUtil.toPrintableString2 and places them on
     * separate lines, the first above the second, with no trailing newline.
     */
    public String printAlignment() {
        StringBuffer sb = new StringBuffer();
        sb.append(StringUtil.toPrintableString2( String.valueOf(alignedSequence1) ));
        sb.append("\n");
        sb.append ( StringUtil.toPrintableString2( String.valueOf(alignedSequence2) ));
        return sb.toString();

    }

    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( ( o == null ) || ( getClass() != o.getClass() ) )
        {
            return false;
        }

        NWResult nwResult = ( NWResult ) o;

        if ( abs_distance != nwResult.abs_distance )
        {
            return false;
        }
        // The ratio is compared with !=, so a NaN ratio never equals itself, and two results
        // holding NaN compare unequal unless they are the same object.
        if ( dissim_ratio != nwResult.dissim_ratio )
        {
            return false;
        }
        if ( insert_symbol != nwResult.insert_symbol )
        {
            return false;
        }
        if ( !Arrays.equals( alignedSequence1 ,
                             nwResult.alignedSequence1 ) )
        {
            return false;
        }
        if ( !Arrays.equals( alignedSequence2 ,
                             nwResult.alignedSequence2 ) )
        {
            return false;
        }
        if ( ( seq1IndexMap != null ) ? !seq1IndexMap.equals( nwResult.seq1IndexMap ) : ( nwResult.seq1IndexMap != null ) )
        {
            return false;
        }
        if ( ( seq2IndexMap != null ) ? !seq2IndexMap.equals( nwResult.seq2IndexMap ) : ( nwResult.seq2IndexMap != null ) )
        {
            return false;
        }

        return true;
    }

    public int hashCode( )
    {
        int  result         ;
        // Mixes the fields with the 31 multiplier in declaration order, using the boxed Double
        // hash for the ratio and the char's numeric value for the insert symbol; null arrays and
        // maps contribute 0.
        result = ( alignedSequence1 != null ) ? Arrays.hashCode( alignedSequence1 ) : 0;
        result = ( 31 * result ) + ( ( alignedSequence2 != null ) ? Arrays.hashCode( alignedSequence2 ) : 0 );
        result = ( 31 * result ) + ( ( seq1IndexMap != null ) ? seq1IndexMap.hashCode() : 0 );
        result = ( 31 * result ) + ( ( seq2IndexMap != null ) ? seq2IndexMap.hashCode() : 0 );
        result = ( 31 * result ) + abs_distance;
        result = ( 31 * result ) + new Double( dissim_ratio ).hashCode();
        result = ( 31 * result ) + insert_symbol;
        return result;
    }

}
