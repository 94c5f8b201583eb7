/*
 * Groups interactions by a fixed list of operation signatures instead of computing clusters: each
 * interaction whose request body fully matches a signature's regex joins that signature's group.
 * Before the groups become ClusterDescriptions, shuffle replaces the tail of each group with
 * interactions drawn from other groups, at the rate given by percentage_wrong. The random source
 * has a fixed seed, so the same input and signature list give the same replacements on every run.
 * Signatures can be loaded from a properties file with numbered keys.
 */
package com.ca.calabs.bilby.cluster.fixed;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.cluster.ClusterDescription;
import com.ca.calabs.bilby.cluster.ClusterDistance;
import com.ca.calabs.bilby.cluster.ClusterList;
import com.ca.calabs.bilby.cluster.ClusterMethod;
import com.ca.calabs.bilby.cluster.DistanceMatrixCalc;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FixedClustering implements ClusterMethod {

	private static final long serialVersionUID = 2219033131528121579L;


	/**
	 * One candidate cluster per entry, in this order; calc keeps index i of the pattern list and
	 * of the group list tied to entry i.
	 */
	List<OpSig> opsigs;
	ClusterDistance dist;
	
	/**
	 * Seeded with 19 in the constructor so the replacements repeat across runs; being transient,
	 * it is not written when the object is serialized.
	 */
	transient Random rand;
	
	/**
	 * Fraction of each group that shuffle replaces, e.g. 0.2 replaces the last 2 of 10 members.
	 */
	double percentage_wrong;
	
	
	public FixedClustering(List<OpSig> opsigs, double percentage_wrong, ClusterDistance dist) {
		this.opsigs=opsigs;
		this.dist=dist;
		rand = new Random(19);
		this.percentage_wrong=percentage_wrong;
	}
	
	
	@Override
	public ClusterDistance getDistanceFunction() {
		return dist;
	}

	@Override
	public ClusterList calc(InteractionLibrary ilib) {
		List<ClusterDescription> cds= new ArrayList<ClusterDescription>(opsigs.size());
		
		List<List<Interaction>> interListList = new ArrayList<List<Interaction>>();
		List<Interaction> inters = ilib.getInteractions();
		List<Pattern> patternList = new ArrayList<Pattern>(opsigs.size());
		
		for(OpSig opsig : opsigs) {
			Pattern pattern = Pattern.compile(opsig.getRegex());
			patternList.add(pattern);
			
			List<Interaction> interList = new ArrayList<Interaction>();
			interListList.add(interList);
		}
		
		// matches() needs the whole printable body to fit the regex. An interaction that fits
		// several patterns is added to each of their groups, and one that fits none is in no
		// cluster.
		for(Interaction iter : inters) {
			for(int i=0;i<patternList.size();i++) {
				Pattern pattern = patternList.get(i);
				Matcher matcher = pattern.matcher(iter.getRequest().printableBody());
				if(matcher.matches()) {
					interListList.get(i).add(iter);
				}
			}
		}
		
		// Runs before the distance matrices are built, so each matrix covers the group after
		// replacement.
		shuffle(interListList,percentage_wrong);
		
		// One calculator is reused, so its matrix is read right after each doCalc, before the next
		// group overwrites it.
		DistanceMatrixCalc dmc = new DistanceMatrixCalc(dist);
		for(List<Interaction> interList : interListList) {
			InteractionLibrary ilib_temp = new FullILib(interList);
			dmc.doCalc(ilib_temp);
			
			ClusterDescription cd = new ClusterDescription(dmc.getMatrix(), interList);
			// Empty groups are dropped, so the list can hold fewer clusters than there are
			// signatures.
			if(cd.intrList.size()>0) {
				cds.add(cd);
			}
		}
		
		return new ClusterList(cds);
	}
	
	
	
	/**
	 * Reads keys Op1Name/Op1Regex, Op2Name/Op2Regex and so on, stopping at the first missing
	 * OpNName, so numbering must be gapless from 1.
	 */
	public static List<OpSig> readOpSigFromFile(String path) {
		List<OpSig> osList = new ArrayList<OpSig>();
		Properties osprops = new Properties();
		try {
			FileReader fr = new FileReader(path);
			osprops.load(fr);
			fr.close();
			int counter=1;
			String name;
			while((name = (String)osprops.get("Op"+counter+"Name")) != null) {
				String opname = name;
				String opregex = (String)osprops.get("Op"+counter+"Regex");
				counter++;
				OpSig os = new OpSig(opname,opregex);
				osList.add(os);
			}
		}
		catch(IOException e) {
			// On a read error the list read so far is returned, which is empty if loading failed.
			e.printStackTrace();
		}
		
		return osList;
	}
	
	private void shuffle(List<List<Interaction>> interListList, double percentage) {
		int curr_cluster = 0;
		// Swaps need a second non-empty cluster to draw from; with one, nothing is swapped.
		int nonEmpty = 0;
		for(List<Interaction> interList : interListList)
			if(interList.size() > 0) nonEmpty++;
		for(List<Interaction> interList : interListList) {
			if(interList.size() > 0) {
				//first determine which portion of the set should be preserved
				int st_idx = (int)(interList.size() * (1-percentage));
				// Example: size 10 with percentage 0.2 gives st_idx 8, so indices 8 and 9 are
				// replaced; size 2 gives (int)1.6 = 1, so that group is left whole.
				if(st_idx>1 && nonEmpty>1) {
					//swap out all the others
					for(int i=st_idx; i<interList.size();i++) {
						Interaction swapin = select(interListList, curr_cluster, percentage);
						interList.set(i, swapin);
					}
				}
			}
			curr_cluster++;
		}
	}
	
	private Interaction select(List<List<Interaction>> interListList, int i, double percentage) {
		int cluster_index;
		do {
			// Ends only once it hits another non-empty cluster; the nonEmpty > 1 check in shuffle
			// makes sure one exists.
			cluster_index = rand.nextInt(interListList.size());
		}while ((cluster_index==i) || interListList.get(cluster_index).size() == 0);
		
		List<Interaction> selectedCluster = interListList.get(cluster_index);
		// Draws only from the front share of the chosen cluster; e.g. size 7 and 0.2 give sc_size
		// 1, and when that floors to 0, element 0 is used.
		int sc_size = (int) (selectedCluster.size() * percentage);
		int inter_index;
		if(sc_size==0) {
			inter_index=0;
		}
		else {
			inter_index = rand.nextInt(sc_size);
		}
		
		Interaction swapout = selectedCluster.get(inter_index);
		return swapout;
	}

}
