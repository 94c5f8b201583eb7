package com.ca.calabs.bilby.nw;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.util.DistUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Needleman-Wunsch algorithm implementation.
 * 
 */
public class FastNeedlemanWunsch implements Serializable {

    private static final boolean debug = false;
    /** Sets the default gap penalty. */
    public static final int DEF_GAP = 0;

    /** Sets the default score for different letters. */
    public static final int DEF_DIFFERING = -1;

    /** Sets the default value for identical letters. */
    public static final int DEF_IDENTICAL = 1;
    private static final long serialVersionUID = 1L;
    // first sequence of (aligned as reference) char string
    private char[] sequence1;
    // second sequence of (to be aligned) char string
    private char[] sequence2;

    private FastAlignmentMatrix seqsMatrix = null;

    public final static char[] SYMBOLSET = { Alignment.DEFAULT_GAP };
    private char insert_symbol = 0;

    private NWParams parameters = null;
    private NWResult result = null;

    /**
     * Default constructor.
     */
    public FastNeedlemanWunsch() {
        this(null, null, DEF_IDENTICAL, DEF_DIFFERING, DEF_GAP, null);
    }

    /**
     * Constructor for two character arrays with the default parameter identical 1, differing -1, gap penalty 0. Where, identical: is the
     * score for identical letters. differing: is the score for different letters. gapPenalty: is the penalty for gaps.
     * 
     * @param seq1
     *            the first sequence for alignment.
     * @param seq2
     *            the second sequence for alignment.
     */
    public FastNeedlemanWunsch(char[] seq1, char[] seq2) {
        this(seq1, seq2, DEF_IDENTICAL, DEF_DIFFERING, DEF_GAP, null);
    }

    /**
     * Constructor for two character arrays with the given parameters.
     * <p>
     * Where identical: is the score for identical letters; differing: is the score for different letters; gapPenalty: is the penalty for
     * linear gaps; weights: is the weight array for each position in the alignment.
     * 
     * @param seq1
     *            the first sequence for alignment.
     * @param seq2
     *            the second sequence for alignment.
     * @param identical
     *            identical score
     * @param differing
     *            the score for different letters
     * @param gapPenalty
     *            Linear gap penalty
     * @param weights
     *            weight array for each position in the alignment.
     */
    public FastNeedlemanWunsch(char[] seq1, char[] seq2, int identical, int differing,
        int gapPenalty, int[] weights) {
        this(seq1, seq2, new NWParams(identical, differing, gapPenalty, weights));
    }

    public FastNeedlemanWunsch(char[] seq1, char[] seq2, NWParams params) {
        sequence1 = seq1;
        sequence2 = seq2;
        parameters = params;
        setInsertSymbol();
    }

    /**
     * Generates the sequence mapping array.
     * @param sequence the target aligned sequence.
     * @param chainArr the chain array mapped by the sequence.
     * @return the sequence index mapping
     */
    private static final Map<Integer, Integer> generateIndexMap(char[] sequence, char[] chainArr) {
        Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
        for (int i = 0, j = 0; i < sequence.length; i++) {
            if (sequence[i] == chainArr[j]) {
                indexMap.put(i, j);
                j++;
            } else {
                i--;
                j++;
            }
        }
        return indexMap;
    }

    private static final int[] generateIndexMap2(char[] sequence, char[] chainArr) {
        int[] idxmap = new int[sequence.length];
        for (int i = 0, j = 0; i < sequence.length; i++, j++) {
            if (sequence[i] == chainArr[j]) {
                idxmap[i] = j;
                i++;
            }
        }
        return idxmap;
    }

    /**
     * @return the alignment of the two given sequences as an NWResult, which contains the aligned sequences, their index maps, the
     *         distance, and the dissimilarity ratio.
     */
    protected NWResult generateBestAlignedSequence() {
        // Get the length of the sequences
        int i = sequence1.length;
        int j = sequence2.length;
        // Create arrays to store the alignment temporary.
        int cap = i + j;
        char[] tmp_aligned1 = new char[cap];
        char[] tmp_aligned2 = new char[cap];
        // An index for inserting elements
        int         idx = cap;
        // Traverse the matrix until the origin (0,0) has been
        // reached
        while (i > 0 || j > 0) {
            // Store the index decremented for inserting characters
            idx--;
            byte step = seqsMatrix.tracePath(j , i);
            // a diagonal, then there is a match
            if (step == FastAlignmentMatrix.Pos.DIAGANOL) {
                tmp_aligned1[idx] = sequence1[i-1];
                tmp_aligned2[idx] = sequence2[j-1];
                i--;
                j--;
            }  // left: a gap in seq1 against the char of seq2
            else if (step == FastAlignmentMatrix.Pos.LEFT) {
                tmp_aligned1[idx] = insert_symbol;
                tmp_aligned2[idx] = sequence2[j-1];
                j--;
            }  // else the char of seq1 against a gap in seq2
            else {
                tmp_aligned1[idx] = sequence1[i-1];
                tmp_aligned2[idx] = insert_symbol;
                i--;
            }
        }
        // Trim the arrays to the length of the alignment
        int aligned_length = cap - idx;
        char[] aligned_sequence1 = new char[aligned_length];
        System.arraycopy(tmp_aligned1, idx, aligned_sequence1, 0, aligned_length);
        char[] aligned_sequence2 = new char[aligned_length];
        System.arraycopy(tmp_aligned2, idx, aligned_sequence2, 0, aligned_length);
        // Create the alignment object
        Map<Integer, Integer> indexMap1 = FastNeedlemanWunsch.generateIndexMap(sequence1, aligned_sequence1);
        Map<Integer, Integer> indexMap2 = FastNeedlemanWunsch.generateIndexMap(sequence2, aligned_sequence2);
        int abs_dist = getAbsDistance();
        double dissim_ratio = DistUtil
            .calcDissimilarityRatio(abs_dist, aligned_sequence1, aligned_sequence2, parameters, insert_symbol, seqsMatrix.getMatrixSeq1Len(),
                seqsMatrix.getMatrixSeq2Len());
        NWResult result = new NWResult(aligned_sequence1
            , aligned_sequence2
            , indexMap1
            , indexMap2
            , abs_dist
            , dissim_ratio
            , insert_symbol);
        return result;
    }

    /**
     * Get difference score in the matrix.
     * 
     * @return the differing score.
     */
    public int getDiffering( ) {
        if ( parameters != null ) {
            return parameters.getDiffering();
        }
        return 0;
    }

    /**
     * Get the score matrix.
     * 
     * @return the score matrix.
     */
    public FastAlignmentMatrix getFMatrix( ) {
        return seqsMatrix;
    }

    /**
     * Get the gap penalty in the matrix.
     * 
     * @return the gap penalty score.
     */
    public int getGapPenalty( ) {
        if ( parameters != null ) {
            return parameters.getGapPenalty();
        }
        return 0;
    }

    /**
     * Get identical score in the matrix.
     * 
     * @return the identical score.
     */
    public int getIdentical( ) {
        if ( parameters != null ) {
            return parameters.getIdentical();
        }
        return 0;
    }

    /**
     * Get the character used to represent an insertion.
     * 
     * @return the character representing an insertion
     */
    public Object getInsertSymbol( ) {
        return insert_symbol;
    }

    /**
     * Get the result of Needleman-Wunsch algorithm calculation.
     * 
     * @return the result of Needleman-Wunsch algorithm
     */
    public NWResult getResult( ) {
        return result;
    }

    /**
     * Builds the best aligned sequence from the score matrix.
     */
    private void prepareResult( ) {
        result = generateBestAlignedSequence();
    }

    /**
     * It returns the raw alignment distance.
     * @return the raw distance
     */
    public int getAbsDistance(){
        return seqsMatrix.getOptimalCost();
    }
    
    /**
     * Print out the dynamic programming scores for debugging: the score matrix, then the aligned sequences and the dissimilarity
     * ratio.
     */
    public void printResults( )
    {
        // just for debugging
        for ( int j = 0; j <= sequence2.length; j++ )
        {
            for ( int i = 0; i <= sequence1.length; i++ )
            {
                System.out.print( seqsMatrix.getIMatrix( j , i ) + ", " );
            }
            System.out.println();
        }
        System.out.println();
        System.out.println( "The most similar alignment is" );
        if ( result != null )
        {
            System.out.println( result.getAlignedSequence1() );
            System.out.println( result.getAlignedSequence2() );
            System.out.println( result.getDissimilarityRatio() );
            System.out.println();
        }
    }

    /**
     * Given two string sequences, a gap penalty score, scores for identical letters and differing letters, return the calculated
     * alignment.
     * 
     * @return the alignment result of the two sequences.
     */
    public NWResult calc( )
    {
        if ( seqsMatrix == null )
            seqsMatrix = new FastAlignmentMatrix( sequence1
                , sequence2
                , parameters );
        prepareResult();
        return result;
    }

    /**
     * Given two string sequences, a gap penalty score, scores for identical letters and differing letters, return the calculated
     * alignment score.
     * 
     * @return the alignment score of the two sequences.
     */
    public int match( )
    {
        if ( seqsMatrix == null )
            seqsMatrix = new FastAlignmentMatrix( sequence1
                , sequence2
                , parameters );
        return seqsMatrix.getOptimalCost();
    }
    
    private void setInsertSymbol(){
        // Set the character to insert on the alignment
        // That symbol is not on the sequences' alphabet
        // Check on a set of symbols
        for ( int i = 0; i < SYMBOLSET.length; i++ ) {
            // Assign a special symbol for the results
            char temp = SYMBOLSET[i];
            // If the symbol was not contained inside
            // any of the sequences
            if ( (! contains( sequence1, temp ))
                && (! contains( sequence2, temp )) )
            {// Got the symbol
                insert_symbol = temp;
                break;
            }
        }
        if ( insert_symbol == 0 ) {
            throw new IllegalStateException(
                "Cannot select a symbol for inserting." );
        }
        return;
    }
    
    /**
     * Returns a list with each element in the string from first char to last char as an element.
     * 
     * @param string
     *            the given string to be transformed to a list.
     * @return A Java List object with each element is a character in the given string as a list element.
     */
    public final static List<Character> stringToList( String string ) {
        ArrayList<Character> list = new ArrayList<Character>( string.length() );
        char[] chars = string.toCharArray();
        for ( char c : chars ) {
            list.add( c );
        }
        return list;
    }
    
    /**
     * Seek a element in the set.
     * 
     * @param set
     *            the set to seek in.
     * @param char1
     *            the character to seek in the set.
     * @return true if the character is in the set, false otherwise.
     */
    public final static boolean contains(
        char[] set, char char1 )
    {
        if ( set == null ) {
            return false;
        }
        for ( char c : set )
        {
            if ( c == char1 ) {
                return true;
            }
        }
        // Not found
        return false;
    }

}
