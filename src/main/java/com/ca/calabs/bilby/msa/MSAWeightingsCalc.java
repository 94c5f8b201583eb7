/*
 * Derives position weightings from the entropy of aligned messages, and offers a command-line tool
 * that prints either the entropy or the weightings for a file of message pairs.
 */
package com.ca.calabs.bilby.msa;

import com.ca.calabs.bilby.input.ILibIO;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.weightings.EntropyMeasure;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import java.io.IOException;
import java.util.List;

public class MSAWeightingsCalc extends WeightingsCalc {

    public MSAWeightingsCalc(EntropyMeasure em) {
        super(em);
    }

    /**
     * Aligns with the factory's first available MSA and null parameters, so the result has one
     * weight per aligned column rather than per raw position.
     */
    public int[] calcWeightings(List<char []> msgset) {
        MSA msa = MSAFactory.createMSA();
        MSAResult mr = msa.calc(msgset);
        List<char[]> aligned = mr.getAlignedSeqs();
        double[] entropy = calcScaledEntropy(aligned);
        int[] weightings = new int[entropy.length];
        for (int pos = 0; pos < entropy.length; pos++) {
            int w = discretise(entropy[pos], minweight, 1000);
            weightings[pos] = w;
        }
        
        return weightings;
    }

    public static void main(String[] args) throws IOException 
    {
        String msgfile = "data/traces/ldap/ldap_traffic_20140123.json";
        int nargs = 1;
        int argidx = 0;
        boolean showweightings = false;
        // Only arguments before the last one are scanned for -w; whenever any argument is given,
        // the last one is taken as the message file.
        for ( ; argidx < args.length - nargs; argidx++) {
            if (args[argidx].equals("-w"))
                showweightings = true;
        }
        if (args.length - argidx == 1) {
            msgfile = args[argidx];
        }

        WeightingsCalc wc = new WeightingsCalc(new EntropyMeasure.ShannonIndex(1.0));
        
        List<String []> translist = ILibIO.readJsonPairs(msgfile);
        List<char []> msgset = stringsToRqChars(translist);
        MSA msa = MSAFactory.createMSA( new NWParams( 1, -1, -1));
        MSAResult mr  = msa.calc(msgset);
        List<char[]> aligned = mr.getAlignedSeqs();
        System.err.print(mr.printAlignedSeqs());
        // Entropy is computed in both modes but printed only without -w; with -w the weightings
        // come from the raw pairs instead of from this alignment.
        double[] entropy = wc.calcScaledEntropy(aligned);
        
        if (showweightings) {
            int [] ws = wc.calcWeightingsStrings(translist);
            for (int i = 0; i < ws.length; i++) {
                System.out.println( ws[i]);
            }
        } else {
            for (int i = 0; i < entropy.length; i++) {
                System.out.println(entropy[i]);
                
            }
        }
        
    }
}
