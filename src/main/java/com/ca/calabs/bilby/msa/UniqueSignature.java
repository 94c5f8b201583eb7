/*
 * Derives a short signature for each input sequence. The sequences are first multiply aligned. In
 * each aligned column, a sequence keeps its character only if that character occurs exactly once
 * in the column; every other position becomes the gap symbol. trimSigs then drops gaps and
 * wildcards and caps each result at maxsiglen characters. extractClusterSigs feeds this pipeline
 * one centroid message per cluster and returns the signatures as strings in cluster order.
 */
package com.ca.calabs.bilby.msa;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.cluster.ClusterDescription;
import com.ca.calabs.bilby.cluster.SimpleCentroid;
import com.ca.calabs.bilby.cluster.SimpleCentroidSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UniqueSignature {
	
	public static final int DEF_SIGLEN = 40; 

	
	MSA msa;
	
	char gap_symbol;
	
	/**
	 * Upper bound on characters kept per signature, counted after gaps and wildcards are removed.
	 */
	int maxsiglen;

	
	
	public UniqueSignature(MSA msa, char gap_symbol, int siglen) {
		this.msa = msa;
		this.gap_symbol = gap_symbol;
		this.maxsiglen = siglen;
	}
	
	public UniqueSignature() {
		this(MSAFactory.createMSA(), Alignment.DEFAULT_GAP, DEF_SIGLEN);
	}
	
	/**
	 * Runs the three stages in order; the same gap_symbol field is passed to both stages so that
	 * the gaps written by extractUniqueSigs are the ones trimSigs strips.
	 */
	public List<char[]> extractSigs(List<char[]> seqs) {
		final MSAResult msares = msa.calc(seqs);
		
		final List<char[]> usigs = extractUniqueSigs(msares, gap_symbol);
		
		final List<char[]> tsigs = trimSigs(usigs, gap_symbol, Prototype.WILDCARD, maxsiglen);
		
	
		return tsigs;
	}

	
	public List<String> extractClusterSigs(List<ClusterDescription> cds) {
		
		final SimpleCentroidSelector cs = new SimpleCentroidSelector();
		
		List<char[]> seqs = new ArrayList<char[]>(cds.size());
		
		
		for (ClusterDescription cd: cds) {
			SimpleCentroid centroid = cs.calcCentroid(cd, null);
			char[] s = centroid.getMessage().getData();	
			seqs.add(s);
		}
		
		List<char[]> tsigs = extractSigs(seqs);

		
		// One string per trimmed signature, in the same order as tsigs.
		List<String> ssigs = new ArrayList<String>(cds.size());
		for (char[] ts: tsigs) {
			ssigs.add(String.valueOf(ts));
		}
		
		
		return ssigs;
	}
	
	
	
	/**
	 * Column j of every sequence reads the j-th count array, because the iterator restarts for
	 * each sequence; getCharCount() must yield at least as many arrays as the aligned length, or
	 * next() throws NoSuchElementException. Example: a column holding A, A, C in three sequences
	 * counts A=2 and C=1, so only the third sequence keeps C and the other two get gap_symbol.
	 */
	public static List<char[]> extractUniqueSigs(MSAResult msares, char gap_symbol) {
		final List<char[]> aseqs = msares.getAlignedSeqs();
		final List<int[]> freqtable = msares.getCharCount();
		char[] alphabet = msares.getAlphabet();
		
		Map<Character, Integer> c2idx = new HashMap<Character, Integer>();
		for (int i = 0; i < alphabet.length; i++) {
			c2idx.put(alphabet[i], i);
		}
		
		int[] freqcol;
		
		List<char[]> useqs = new ArrayList<char[]>();
		for (char[] as: aseqs) {	
			final Iterator<int[]> freqit = freqtable.iterator();
			char[] us = new char[as.length];
			
			for (int j = 0; j < as.length; j++) {
				freqcol = freqit.next();
				
				final char c = as[j];
				// Characters missing from the alphabet map cannot be looked up in the counts, so
				// they are blanked like repeated ones.
				if (c2idx.containsKey(c)) {
					final int i0 = c2idx.get(c);
					if (freqcol[i0] == 1) {
						us[j] = as[j];	
					} else { 
						us[j] = gap_symbol;
					}
				} else { 
					us[j] = gap_symbol;
				}
			
			}
	
			useqs.add(us);
		}
		
		
		return useqs;
	}
	
	/**
	 * Example with maxsiglen 3 and gap '-': "-AB--CD" yields "ABC", because the loop stops as soon
	 * as three characters have been kept.
	 */
	public static List<char[]> trimSigs(List<char[]> usigs, char gap_symbol, char wc_symbol, int maxsiglen) {
		List<char[]> tsigs = new ArrayList<char[]>(usigs.size());
		for (char[] us: usigs) {		
			// len bounds kept characters, not scanned ones: scanning continues past gaps and
			// wildcards until len characters are kept or the input ends.
			final int len = Math.min(us.length, maxsiglen);
			
			// Scratch buffer sized to the input, then copied into an exact-length array so the
			// signature has no unused tail.
			char[] tbuf = new char[us.length];
			
			int i = 0;
			for (int j = 0; j < us.length && i < len; j++) {
					final char c = us[j];
					if (c != gap_symbol && c != wc_symbol) {
						tbuf[i++] = c;
					}
			}
			
			char[] ts = new char[i];
			System.arraycopy(tbuf, 0, ts, 0, i);
			tsigs.add(ts);
		}
		
		return tsigs;
	}
	
}
