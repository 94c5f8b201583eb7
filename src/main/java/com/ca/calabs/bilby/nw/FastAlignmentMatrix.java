/*
 * Builds a global alignment score table for two character sequences and traces the best path back
 * through it. The constructor truncates the inputs to MAX_SEQ_LEN, pads any weights, optionally
 * builds a substitution table for special characters, and then fills the table through
 * compileMatrix. tracePath recomputes, for one cell, which neighbour plus which step score equals
 * the stored value. The table is a flat int array with seq1 on rows (y) and seq2 on columns (x),
 * each row nseq2 + 1 wide. Each cell stores the maximum of a diagonal substitution and a gap from
 * the left or from above.
 */
package com.ca.calabs.bilby.nw;

import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.util.DistUtil;

import java.io.Serializable;
import java.util.Set;

public class FastAlignmentMatrix implements Serializable {

	private static final long serialVersionUID = -4670925936544125721L;

	private static final boolean debug = false;

	protected static final int MAX_SEQ_LEN = 5000;

	/**
	 * Prototype.WILDCARD, or, when specials are given, one past the largest other character, so
	 * that it gets its own row and column in cmpmatrix.
	 */
	protected final char WILDCARD;

	private static final int DEFAULT_WEIGHT = 1;

	/**
	 * Value 1 is not a case in either switch, so it selects the default branch, which weighs by
	 * the larger of the two positions.
	 */
	static final byte DEFAULT_WALIGN = 1;

	private int[] iMatrix = null;


	private final char[] cseq1;
	private final char[] cseq2;

	private final int gapPenalty;
	private final int identical;
	private final int differing;
	private final int wildcard;

	private final int nseq1;
	private final int nseq2;
	/**
	 * Row stride of the flat table.
	 */
	private final int nseq2_plus1;

	/**
	 * Null when params gives no weights; otherwise at least as long as the longer untruncated
	 * input.
	 */
	private final int[] posweights;

	/**
	 * 0 means unweighted, 2 uses the smaller position, 3 the seq1 position, 4 the seq2 position,
	 * and any other value the larger position.
	 */
	private final byte walign;

	/**
	 * Score for each character pair, indexed by char value; when null, scoring falls back to
	 * identical, differing and wildcard.
	 */
	private final byte[][] cmpmatrix;

	public FastAlignmentMatrix(final char[] seq1, final char[] seq2, final NWParams params) {
		// Inputs shorter than MAX_SEQ_LEN are used by reference, so the wildcard replacement below
		// also rewrites the caller's arrays; longer inputs are copied down to their first
		// MAX_SEQ_LEN chars.
		if (seq1.length < MAX_SEQ_LEN) {
			cseq1 = seq1;
		} else {
			cseq1 = new char[MAX_SEQ_LEN];
			System.arraycopy(seq1, 0, cseq1, 0, MAX_SEQ_LEN);
		}
		if (seq2.length < MAX_SEQ_LEN) {
			cseq2 = seq2;
		} else {
			cseq2 = new char[MAX_SEQ_LEN];
			System.arraycopy(seq2, 0, cseq2, 0, MAX_SEQ_LEN);
		}
		nseq1 = cseq1.length;
		nseq2 = cseq2.length;
		nseq2_plus1 = cseq2.length + 1;
		
		identical = params.getIdentical();
		gapPenalty = params.getGapPenalty();
		differing = params.getDiffering();
		wildcard = params.getWildcardScore();

		final int[] weights = params.getWeights();

		if(weights != null) {
			walign = params.getWAlignMethod();
		} else {
			walign = 0;
		}

		// Uses the untruncated lengths; example: 3 weights with inputs of 5 and 4 chars give [w0,
		// w1, w2, 1, 1].
		int maxlen = Math.max(seq1.length, seq2.length);

		if (weights != null && weights.length < maxlen) { // pad weights up to maxlen
			// use default weight
			posweights = new int[maxlen];
			System.arraycopy(weights, 0, posweights, 0, weights.length);

			for (int i = weights.length; i < maxlen; i++) {
				posweights[i] = DEFAULT_WEIGHT;
			}

		} else {
			posweights = weights;
		}

		if (params.getSpecials() != null) {
			// calcMaxChar runs before replaceChars and skips the wildcard, so WILDCARD lands just
			// above every other character present.
			final char maxchar = calcMaxChar(cseq1, cseq2);
			WILDCARD = (char) (maxchar + 1);

			replaceChars(cseq1, Prototype.WILDCARD, WILDCARD);
			replaceChars(cseq2, Prototype.WILDCARD, WILDCARD);

			// Passing maxchar + 1 makes the table maxchar + 2 square, so index WILDCARD is in
			// range; the scores are narrowed to byte.
			cmpmatrix = calcCmpMatrix(params.getSpecials(), params.getSpecialScore(), maxchar + 1, (byte) identical, (byte) differing, (byte) wildcard, WILDCARD);
		} else {
			cmpmatrix = null;
			WILDCARD = Prototype.WILDCARD;
		}

		compileMatrix();
	}

	/*
	 * Compiles DP matrix for alignment
	 * DP matrix can be used in traceback to figure out alignment path
	 */
	public void compileMatrix() {

		// Example: lengths 3 and 2 give 4 rows of 3, which is 12 cells.
		final int size = (nseq1 + 1) * (nseq2 + 1);

		iMatrix = new int[size];

		iMatrix[0] = 0; // init to 0


		for (int y = 1; y <= nseq1; y++) {	    	
			final int w;
			switch (walign) {
			case 0: w = 1; break;
			case 2:
			case 4: w = posweights[0]; break;
			default: w = posweights[y-1]; break;
			}

			// First column scores all of seq1 against an empty seq2 prefix, one gap per step;
			// modes 2 and 4 use the first weight here because the seq2 position is 0.
			iMatrix[y * nseq2_plus1] = gapPenalty * w + iMatrix[(y - 1) * nseq2_plus1];
		}
		for (int x = 1; x <= nseq2; x++) {
			final int w = posweights == null ? DEFAULT_WEIGHT : posweights[ x-1 ];

			// First row is weighted by the seq2 position whatever walign is.
			iMatrix[ x ] = gapPenalty * w + iMatrix[ x - 1];
		}

		for (int y = 1; y <= nseq1; y++) {
			for (int x = 1; x <= nseq2; x++) {

				final char temp1 = cseq1[y-1];
				final char temp2 = cseq2[x-1];

				final int w;
				switch (walign) {
				case 0: w = 1; break;
				case 2: w = posweights[ Math.min(x-1, y-1) ]; break;          
				case 3: w = posweights[y-1]; break;
				case 4: w = posweights[x-1]; break;
				default: w = posweights[ Math.max(x-1, y-1) ]; break;
				}

				//special cases are configured as part of the score matrix, not as special options to weight/penalize
				int k; // score for substituting

				if (cmpmatrix != null) {
					// The table entry already includes special weighting and wildcard handling, so
					// it is only scaled by the position weight.
					k = iMatrix[ (y-1) * nseq2_plus1 + (x - 1)] + cmpmatrix[temp1][temp2] * w;	
				} else {
					// Identity is checked before wildcard, so a wildcard against itself scores
					// identical.
					if (temp1 == temp2) {
						k = iMatrix[ (y-1) * nseq2_plus1 + (x - 1)] + identical * w;
					} else if (temp1 == WILDCARD || temp2 == WILDCARD) {
						k = iMatrix[ (y-1) * nseq2_plus1 + (x - 1)] + wildcard * w;
					} else {
						k = iMatrix[ (y-1) * nseq2_plus1 + (x - 1)] + differing * w;
					}
				}

				// l extends from the cell above, setting a seq1 char against a gap; m extends from
				// the cell to the left, setting a seq2 char against a gap. Both use the same w as
				// the diagonal.
				int l = iMatrix[ (y-1) * nseq2_plus1 + x] + gapPenalty * w; // gap 
				int m = iMatrix[y * nseq2_plus1 + (x-1)] + gapPenalty * w; // gap 
				int max = Math.max(k, l);
				max = Math.max(max, m);

				iMatrix[y * nseq2_plus1 + x] = max;
			}
		}

	}

	public int[] getIMatrix() {
		return iMatrix;
	}

	public final int getIMatrix(int x, int y) {
		// Example: with nseq2 = 2, cell x=1, y=2 is iMatrix[7].
		return iMatrix[y * nseq2_plus1 + x]; // pseudo 2d matrix is nseq2_plus1 in length
	}

	public int getMatrixSeq1Len() {
		return cseq1.length;
	}
	public int getMatrixSeq2Len() {
		return cseq2.length;
	}

	// returns the move that led to (x, y) in the DP matrix
	public final byte tracePath(int x, int y) { // gap is left, down is top
		// check where the values came from and back up in magnitude

		final int w;

		// On the first row compileMatrix weighs by the seq2 position, whatever walign is.
		switch (walign) { 
		case 0: w = 1; break;
		case 2: w = posweights[ y == 0 ? x-1 : Math.max(0, Math.min(x-1, y-1)) ]; break;
		case 3: w = posweights[ y == 0 ? x-1 : Math.max(0, y-1)]; break;
		case 4: w = posweights[Math.max(0, x-1)]; break;
		default: w = posweights[ Math.max(x-1, y-1) ]; break;
		}


		// Coordinates beyond MAX_SEQ_LEN get a fixed move without reading the matrix.
		if (x > MAX_SEQ_LEN || y > MAX_SEQ_LEN) {
			// hack because truncated
			if (x > MAX_SEQ_LEN && y > MAX_SEQ_LEN) {
				return Pos.DIAGANOL;
			} else if (x > MAX_SEQ_LEN) {
				return Pos.LEFT;
			} else {
				return Pos.UP;
			}
		}

		final int curval = getIMatrix(x, y);

		//first check diag
		if (x >= 1 && y >= 1) {

			int kdelta;

			final char temp1 = cseq1[y-1];
			final char temp2 = cseq2[x-1];

			// The branch order differs from compileMatrix but gives the same delta: equal chars
			// score identical, then a wildcard on either side scores wildcard, otherwise
			// differing.
			if (cmpmatrix == null) {
				if (temp1 == temp2) {
					kdelta = identical * w;
				} else if (temp1 != WILDCARD && temp2 != WILDCARD) {
					kdelta = differing * w;
				} else {
					kdelta = wildcard * w;
				}			
			} else {
				kdelta = cmpmatrix[temp1][temp2] * w;
			}

			// Diagonal wins any tie, then left, then up, which fixes which of several optimal
			// paths is traced.
			if (curval == getIMatrix(x - 1, y - 1) + kdelta) {
				return Pos.DIAGANOL;
			}
		}

		//check left -- gap
		if (x >= 1 && curval == getIMatrix(x - 1, y) + gapPenalty * w) {
			return Pos.LEFT;   		      
		}

		// check top -- gap
		if (y >= 1 && curval == getIMatrix(x, y - 1) + gapPenalty * w) {
			return Pos.UP;   		      
		}

		// should never get to this case ...
		System.err.println("Illegal state: (" + x + "," + y + ")");
		// Returned when no neighbour reproduces the stored value; the Pos overload turns it into
		// null.
		return Pos.ERROR;
	}

	// same as above but returns a Pos
	public Pos tracePath(Pos curpos) { // gap is left, down is top
		final int x = curpos.x;
		final int y = curpos.y;

		final byte move = tracePath(curpos.x, curpos.y);

		if (move == Pos.DIAGANOL) {
			return Pos.create(x - 1, y - 1);
		} else if (move == Pos.LEFT){
			return Pos.create(x - 1, y);
		} else if (move == Pos.UP) {
			return Pos.create(x, y - 1);
		}


		// Reached only when the move is Pos.ERROR, so callers must handle null.
		return null;
	}

	public Pos getEnd() {
		// Pos takes (x, y), so the bottom-right cell is given as seq2 length, then seq1 length.
		return new Pos(nseq2, nseq1);
	}

	public int getOptimalCost() { // cost of optimal alignment
		// Bottom-right cell, which scores both full truncated sequences; higher is better because
		// every cell takes the maximum.
		return iMatrix[ (nseq1 + 1) * (nseq2 + 1) - 1];
	}

	public String printMatrixInfo() {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i <= nseq1; i++) {
			// One printed line per seq1 row, with columns separated by tabs.
			for (int j = 0; j <= nseq2; j++) {
				if (j != 0)
					sb.append("\t");
				sb.append(this.getIMatrix(j, i));
			}
			sb.append("\n");
		}

		return sb.toString();
	}

	public int[] getActualWeights() {
		return posweights;
	}

	private static char calcMaxChar(final char[] seq1, final char[] seq2) {
		// Starts at 0, so with empty or all-wildcard input WILDCARD becomes char 1.
		char max = 0;

		for (int i = 0; i < seq1.length; i++) {
			if (seq1[i] == Prototype.WILDCARD) 
				continue;
			if (seq1[i] > max) {
				max = seq1[i];
			}
		}

		for (int i = 0; i < seq2.length; i++) {
			if (seq2[i] == Prototype.WILDCARD) 
				continue;
			if (seq2[i] > max) {
				max = seq2[i];	
			}
		}

		return max;
	}

	private static final byte[][] calcCmpMatrix(char[] special, byte specialweight, final int maxchar, final byte identical, 
			final byte different, final byte wildcard, final char WILDCARD) {
		final Set<Character> specialset = DistUtil.getSpecialSet(special);

		final byte[][] cmpmatrix = new byte[maxchar + 1][maxchar + 1]; // not safe for maxchar being maxint32

		for (char i = 0; i <= maxchar; i++) {
			byte w;
			byte w2;
			byte w3;

			// Specialweight applies when either i or j is special, and is not squared when both
			// are. Example: identical 2 and specialweight 3 score a special char against itself as
			// 6, and a special char against an ordinary one as 3 * different.
			w = (specialset.contains(i)) ? specialweight : DEFAULT_WEIGHT;

			for (char j = 0; j <= maxchar; j++) {
				w2 = (specialset.contains(j)) ? specialweight : w;

				if (i == j) {
					w3 = (byte) (w2 * identical);
				} else {
					w3 = (byte) (w2 * different);
				}
				// Any pair involving WILDCARD, WILDCARD against itself included, gets the plain
				// wildcard score.
				cmpmatrix[i][j] = (i != WILDCARD && j != WILDCARD) ? w3 : wildcard;
			}
		}

		return cmpmatrix;
	}

	// in place replacement
	private static final void replaceChars(final char[] seq, final char from, final char to) {
		for (int i = 0; i < seq.length; i++) {
			if (seq[i] == from) {
				seq[i] = to;
			}
		}
	}

	/**
	 * Table coordinate, x along seq2 and y along seq1, plus the move codes tracePath returns.
	 */
	public static class Pos {

		public static final byte ERROR = 0;

		public static final byte DIAGANOL = 1;
		public static final byte UP = 2;
		public static final byte LEFT = 3;

		public static final Pos ZERO = new Pos(0, 0);

		public final int x;
		public final int y;

		private Pos(int x, int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * The origin always yields the shared ZERO instance; any other coordinate gets a new
		 * object.
		 */
		public static final Pos create(int x, int y) {
			if (x == 0 && y == 0) { 
				return ZERO;
			} else {
				return new Pos(x, y);
			}
		}

		@Override
		public boolean equals(Object o) { 
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Pos pos = (Pos) o;

			if (x != pos.x) return false;
			if (y != pos.y) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Example: (2,3) hashes to 31 * 2 + 3 = 65.
			int result = x;
			result = 31 * result + y;
			return result;
		}

	}
}
