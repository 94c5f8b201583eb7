package com.ca.calabs.bilby.nw;

import com.ca.calabs.bilby.AlignmentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiffCalculator {

	
	/**
	 * Walks seq1 through the mapping i -> j into seq2 and groups mismatches and skipped seq2
	 * characters into DiffFields. The map must hold every key from 0 to seq1.length inclusive, or
	 * unboxing null throws.
	 */
	public List<DiffField> calc(char[] seq1, char[] seq2, AlignmentResult alignment) {
		
		List<DiffField> diffs = new ArrayList<DiffField>();

		// use loop to iterate through mapping
		// check for differences
		
		boolean indiff = false;
		
		StringBuffer curdiff1 = new StringBuffer();
		StringBuffer curdiff2 = new StringBuffer();
	
		Map<Integer, Integer> map = alignment.getMapping();
		
		
		int lastj = -1; // j is the position in seq2 mapped to position i in seq1
		int i = 0;
		int j = 0;
		for (i = 0; i < seq1.length; i++)  {
			j = map.get(i);
			
			// adjust cpj
			int cpj = Math.min(j, seq2.length - 1);
			// Clamping to the last seq2 index keeps seq2[cpj] in range. A negative value, as with
			// an empty seq2, stops the scan.
			if (cpj < 0) {
				break;
			}
			
			// check difference
			if (seq1[i] != seq2[cpj]) {			
				if (! indiff) {
					indiff = true;
					
					// reset
					curdiff1 = new StringBuffer();
					curdiff2 = new StringBuffer();
				}
				
				curdiff1.append(seq1[i]);
				
				// Also takes the seq2 characters skipped since the last mapped position, so they
				// join the same diff.
				for (int k = lastj + 1; k <= cpj; k++) {						
					curdiff2.append(seq2[k]);
				}		
	
			}
			
			// check for characters in between matches
			
			if (seq1[i] == seq2[cpj]) {
				
				// A match after a jump in j means seq2 characters were inserted between matches.
				if (j != lastj + 1)	{
					// we have additional chars!
					
					// but are we currently in diff state?
					if (! indiff) {
						indiff = true;
						
						// reset
						curdiff1 = new StringBuffer();
						curdiff2 = new StringBuffer();
					} 
					
					for (int k = lastj + 1; k < j; k++) {
						curdiff2.append(seq2[k]);
					}
				}
				
				// now we should be in a diff state;
				// we may be in a diff state without any diffs in the sequence
				if (indiff) {	
					
					// Keeps only the last j characters so the start index j - length is not
					// negative. Example: j=2 and "abc" become "bc" at index 0.
					if (j - curdiff2.length() < 0) {
						// this case assumes we had characters from subsequent diffs attached					
						curdiff2 = new StringBuffer(curdiff2.substring(curdiff2.length() - j)); // readjust substring length
					}
					
					
					char[] s1f = curdiff1.toString().toCharArray();
					char[] s2f = curdiff2.toString().toCharArray();
					
					DiffField df = new DiffField(s1f, s2f, i - curdiff1.length(), j - curdiff2.length());

					diffs.add(df);
					
					// reset 
					indiff = false;
				}
				
				
			
				
		
			}
			

			
			
			lastj = j;		
	
		}
		
		// now to do special case where i = seq1.length
		// needs to be special cased because we can't referene seq1[i]
	
		j = map.get(i);
	
	
		if (j != lastj + 1)	{
			// we have additional chars!
			
			// but are we currently in diff state?
			if (! indiff) {
				indiff = true;
				// reset
				curdiff1 = new StringBuffer();
				curdiff2 = new StringBuffer();
			} 
			
			for (int k = lastj + 1; k < j; k++)	{
				curdiff2.append(seq2[k]);
			}
		}
			// seq2 characters after the last mapped position go into the closing diff.
			if (j < seq2.length) { // if its equal, then there are no trailing seq2 chars
	
				if (! indiff)  {
					indiff = true;
					// reset
					curdiff1 = new StringBuffer();
					curdiff2 = new StringBuffer();
				} 
				
				
				for ( ; j < seq2.length; j++) {
					curdiff2.append(seq2[j]);			
				}
				
			}
			
			
			

		
		// now, if we were in the middle of a diff state, must record the last diff, so as not to lose it
		if (indiff) {
		
			char[] s1f = curdiff1.toString().toCharArray();
			char[] s2f = curdiff2.toString().toCharArray();
			
			DiffField df = new DiffField(s1f, s2f, i - curdiff1.length(), j - curdiff2.length());

			diffs.add(df);
		}

		// at this point, must deal with special case of (seq1.length > 0 && seq2.length == 0)
		
		if (seq2.length == 0 && seq1.length > 0) {
			DiffField df = new DiffField(seq1, seq2, 0, 0);
			diffs.add(df);		
		}
		
		return diffs;
	}
	
}
