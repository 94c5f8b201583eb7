package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Splitter {
	/**
	 * Splits ilib into two libraries: the first gets a fraction of the interactions, rounded to
	 * the nearest count, and the second gets the rest. A null rand keeps the library's own order;
	 * otherwise a shuffled copy is split.
	 */
	public static List<InteractionLibrary> split(InteractionLibrary ilib, double fraction, Random rand, long seed) {
		List<Interaction> ts;
        if (rand!=null) {
        	ts = getRandomOrder(ilib, rand).getInteractions();
        }
        else
        	ts = ilib.getInteractions();
        
        InteractionLibrary split1 = new FullILib();
        InteractionLibrary split2 = new FullILib();
        
        // Rounds half up. For example, 10 interactions with fraction 0.25 give (int)(2.5 + 0.5) =
        // 3 interactions in split1.
        int n1 = (int) (ilib.size() * fraction + 0.5);
        		
        int i=0;
        for(Interaction t: ts) {
        	if(i++<n1)
        		split1.add(t);
        	else
        		split2.add(t);
        }
        List<InteractionLibrary> splits = new ArrayList<InteractionLibrary>(2);
        splits.add(split1);
        splits.add(split2);
        return splits;
	}
	
	/** returns the training-test split pairs using cross-validation
	 * we split the randomized ilib into n groups: 
	 *   [0:k]    [k:2k]   ....
	 * and use each group as the test-set and remaining groups as training sets
	 * @param ilib_origin
	 * @param nfolds
	 * @param rand
	 * @param seed used in the names of the splits
	 * @return list of training&test InteractionLibrary split pairs.
	 */
	public static List<List<InteractionLibrary>> crossValidationSplit(InteractionLibrary ilib_origin, int nfolds, Random rand, long seed) {
		
		String originname=ilib_origin.getDesc();
		// Shuffled once, before the loop, so every fold sees the same order and the test sets
		// never overlap.
		InteractionLibrary ilib = getRandomOrder(ilib_origin, rand);
		List<Interaction> ts = ilib.getInteractions();
		
		List<List<InteractionLibrary>> splitsList = new ArrayList<List<InteractionLibrary>>(nfolds);
 
		// The fold width may be fractional. With 10 interactions and 3 folds the width is 3.33, so
		// the test indices are 0-3, 4-6 and 7-9. Every interaction lands in exactly one test set.
		double inter_num = ilib.size()/(double)nfolds;
		
		for (int i=0; i<nfolds; i++) {
			int nt=0;
			
			String splitname = originname+"_s"+seed+"_f"+i;
			InteractionLibrary training_split = new FullILib(splitname+"_Tr");
			InteractionLibrary test_split = new FullILib(splitname+"_Te");
	        List<InteractionLibrary> splits = new ArrayList<InteractionLibrary>(2);
			//[test_st, test_en) is the index range of the test set
			double test_st = i*inter_num;
			double test_en = (i+1)*inter_num;
			for (Interaction t: ts) {
				if(nt>=test_st && nt<test_en)
					test_split.add(t);
				else
					training_split.add(t);
				nt++;
			}
			splits.add(training_split);
			splits.add(test_split);
			splitsList.add(splits);
			System.err.println("test_st="+test_st+" test_en="+test_en);
		}
		return splitsList;
	}
	//=============================Private Helper Functions=========================
	/** returns a randomized the interaction lib by randomizing the ordering (shuffling) of interactions
	 * @param ilib
	 * @param rand
	 * @return a new library holding the shuffled interactions
	 */
	private static InteractionLibrary getRandomOrder(InteractionLibrary ilib, Random rand) {
		List<Interaction> origlib = ilib.getInteractions();
		List<Interaction> copylib = new ArrayList<Interaction>(origlib);
		// Only the copy is shuffled, so the list taken from ilib keeps its order.
		Collections.shuffle(copylib, rand);
		return new FullILib(copylib);
	}
}
