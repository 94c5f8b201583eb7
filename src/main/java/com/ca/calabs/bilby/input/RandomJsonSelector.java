/*
 * Draws n distinct entries from a list of string pairs using a seeded generator, so the same seed
 * and input always give the same sample. main reads pairs from a JSON file, samples them and
 * writes the result.
 */
package com.ca.calabs.bilby.input;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomJsonSelector {

	public static List<String[]> selectRandomTrans(List<String[]> intrans, int n, long seed){
		List<String[]> outtrans = new ArrayList<String[]>();
		Random r = new Random(seed);
		int[] idxs = genSampleIdxs(intrans.size(),n,r);
		for (int i = 0; i< n; i++){
			outtrans.add(intrans.get(idxs[i]));
		}
		return outtrans;
	}
	
	/**
	 * Swaps each of the first samplesize slots of an identity index array with a randomly chosen
	 * slot, then keeps those slots. The indices stay distinct, and a samplesize above libsize
	 * throws.
	 */
	private static int[] genSampleIdxs(int libsize, int samplesize, Random r){
		int[] idxs = new int[libsize];
		for (int i = 0; i< libsize;i++){
			idxs[i] = i;
		}
		for (int i = 0; i< samplesize; i++){
			int swapidx= r.nextInt(libsize);
			int tmp = idxs[i];
			idxs[i] = idxs[swapidx];
			idxs[swapidx] = tmp;
		}
		int[] sample = new int[samplesize];
		System.arraycopy(idxs, 0, sample, 0, samplesize);
		return sample;
	}
	
	public static void main(String[] args) throws IOException{
		String injsonfile = args[0];
		String outjsonfile = args[1];
		int n = Integer.parseInt(args[2]);
		int seed = Integer.parseInt(args[3]);
		List<String[]> intrans = ILibIO.readJsonPairs(injsonfile);
		List<String[]> outtrans = selectRandomTrans(intrans,n,seed);
		ILibIO.outputJsonPairs(outjsonfile, outtrans);
	}
}
