package com.ca.calabs.bilby.weightings;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionGroup;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.input.ILibIO;
import com.ca.calabs.bilby.util.Statistics;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Calculates message weightings.
 * 
 * Weightings are created per message position using an entropy measure over
 * the available message set, then discretised between a minimum and maximum
 * weight.
 * 
 */
public class WeightingsCalc implements Serializable {

    private static final long serialVersionUID = -3680241074925366104L;

    public static final int NONE = 0;
    public static final int SHANNON_INDEX = 1;
    public static final int DIVERSITY_COUNT = 2;
    public static final int GINI_INDEX = 3;

    public static final int HYPER_SCALER = 1;
    public static final int EXP_SCALER = 2;
    public static final int THRESHOLD_SCALER = 3;
    public static final int SIGMOID_SCALER = 4;

    /**
     * Minimum weight that can be assigned by discretisation algorithm.
     */
    public static final int DEFAULT_MINWEIGHT = 1;
    public static final double DEFAULT_SCALING = 2;

    /**
     * Always true, so every count array has MISSING + 1 = 258 slots. A message shorter than the
     * longest adds to the MISSING slot at each position past its end.
     */
    protected final boolean countmissing = true; // must count external missing values
    protected final boolean donormalise;
    protected final int minweight;
    /**
     * Fixed upper bound for discretise. With DEFAULT_MINWEIGHT, weights lie in 1..1000.
     */
    protected final int maxweight = 1000;
    protected final EntropyMeasure emethod;

    private static final Map<Integer, String> emethNames;
    private static final Map<Integer, String> scalerNames;

    static {
        emethNames = new HashMap<Integer, String>();
        emethNames.put(NONE, "None");
        emethNames.put(SHANNON_INDEX, "Shannon");
        emethNames.put(DIVERSITY_COUNT, "Diversity");
        emethNames.put(GINI_INDEX, "Gini");
        scalerNames =  new HashMap<Integer, String>();
        scalerNames.put(HYPER_SCALER, "Hyper");
        scalerNames.put(EXP_SCALER, "Exp");
        scalerNames.put(THRESHOLD_SCALER, "Threshold");
        scalerNames.put(SIGMOID_SCALER, "Sigmoid");
    }

    /**
     * Returns the shared map itself, so a caller's changes are seen by every other caller.
     */
    public static Map<Integer, String> eMethNames() {
        return emethNames;
    }

    public static Map<Integer, String> scalerNames() {
        return scalerNames;
    }

    /**
     * Chars fold modulo MAX_CHAR into slots 0..255. MISSING (257) lies past them, and slot 256
     * stays unused.
     */
    private static final int MAX_CHAR = 0x100;
    private static final int MISSING = MAX_CHAR + 1;

    /**
     *
     * @param em
     * @param normalise
     * @param minweight what to set the lowest weight at
     */
    public WeightingsCalc(EntropyMeasure em, boolean normalise, int minweight) {
        this.emethod = em;
        this.donormalise = normalise;
        this.minweight = minweight;
    }

    public WeightingsCalc(EntropyMeasure em) {
        this(em, false, DEFAULT_MINWEIGHT);
    }

    public WeightingsCalc(int entropy_method, double scaleFactor) {
        this(entropy_method, false, scaleFactor, DEFAULT_MINWEIGHT);
    }

    public WeightingsCalc(int entropy_method) {
        this(entropy_method, false, DEFAULT_SCALING, DEFAULT_MINWEIGHT);
    }

    /**
     *
     * @param entropy_method
     * @param normalise
     * @param scaling default 2
     * @param minweight what to set the lowest weight at
     */
    public WeightingsCalc(int entropy_method, boolean normalise, double scaling, int minweight) {

        switch (entropy_method) {
            case GINI_INDEX:
                // For Gini the scaling value becomes a rounded power exponent, so the default 2
                // gives x^2. For the other two measures it is B in 1 / (1 + B x).
                this.emethod = new EntropyMeasure.GiniIndex(scaling);
                break;
            case DIVERSITY_COUNT:
                this.emethod = new EntropyMeasure.DiversityCount(scaling);
                break;
            case SHANNON_INDEX:
                this.emethod = new EntropyMeasure.ShannonIndex(scaling);
                break;
            // NONE is rejected as well.
            default:
                throw new IllegalArgumentException(
                        "Invalid entropy method:" + entropy_method);
        }
        this.donormalise = normalise;
        this.minweight = minweight;
    }

    /**
     *
     * @param entropy_method
     * @param scale_method
     * @param scale_factor
     * @param scale_exp
     * @param normalise
     * @param minweight what to set the lowest weight at
     */
    public WeightingsCalc(int entropy_method,
                          int scale_method,
                          double scale_factor,
                          int scale_exp,
                          boolean normalise,
                          int minweight) {
        Scaler scaler;
        switch (scale_method) {
            case HYPER_SCALER:
            // Any unrecognised scale_method falls back to the hyperbolic scaler.
            default:
                scaler = new Scaler.HyperScaler(1, scale_factor, scale_exp);
                break;
            case EXP_SCALER:
                // Only scale_exp is used here, as the decay rate; scale_factor is ignored.
                scaler = new Scaler.ExpScaler(scale_exp);
                break;
            case THRESHOLD_SCALER:
                // scale_factor is the threshold: values at or below it map to 1, all others to 0.
                scaler = new Scaler.Thresholder(scale_factor);
                break;
            case SIGMOID_SCALER:
                // scale_factor is the centre and scale_exp the steepness.
                scaler = new Scaler.Sigmoid(scale_factor, scale_exp);
                break;
        }

        switch (entropy_method) {
            case GINI_INDEX:
                this.emethod = new EntropyMeasure.GiniIndex(scaler);
                break;
            case DIVERSITY_COUNT:
                this.emethod = new EntropyMeasure.DiversityCount(scaler);
                break;
            case SHANNON_INDEX:
                this.emethod = new EntropyMeasure.ShannonIndex(scaler);
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid entropy method:" + entropy_method);
        }
        this.donormalise = normalise;
        this.minweight = minweight;
    }

    public EntropyMeasure getEntropyMeasure() {
        return emethod;
    }

    /**
     * Calculates weightings from the request strings (first element) of each
     * transaction.
     *
     */
    public int[] calcWeightingsStrings(final List<String[]> translist) {
        // Only t[0] of each entry is read, so every array needs at least one element.
        List<char[]> msgset = stringsToRqChars(translist);
        return calcWeightings(msgset);
    }

    /**
     *
     * @param msgset
     * @return calculated weightings with size equal to length of longest message
     */
    public int[] calcWeightings(final List<char[]> msgset) {
        // An empty msgset yields an empty array.
        double[] entropy = calcScaledEntropy(msgset);
        int[] weightings = new int[entropy.length];
        for (int pos = 0; pos < entropy.length; pos++) {
            int w = discretise(entropy[pos], minweight, maxweight);
            weightings[pos] = w;
        }
        return weightings;
    }

    public int[] calcWeightings(final InteractionGroup translib) {
        List<char[]> msgset = new ArrayList<char[]>(translib.size());
        for (Interaction trans : translib.getInteractions()) {
            Message rq = trans.getRequest();
            // Interactions without a request are skipped, so they add neither counts nor MISSING
            // entries.
            if (rq != null)
                msgset.add(rq.getData());
        }
        return calcWeightings(msgset);
    }

    public int[] calcWeightings(final InteractionGroup translib, boolean resFlag) {
        List<char[]> msgset = new ArrayList<char[]>(translib.size());
        for (Interaction trans : translib.getInteractions()) {
            char[] r;
            if (resFlag)
                 // concat columns here
                r = Interaction.concatRsps(trans.getResponses());
            else {
                Message rq = trans.getRequest();
                r = rq != null ? rq.getData() : null;
            }

            // A null payload is skipped in the same way, whichever side was chosen.
            if (r != null)
                msgset.add(r);
        }
        return calcWeightings(msgset);
    }

    /**
     * Calculates the standard entropy for each position over all messages,
     * optionally normalises it, then applies the entropy measure's scaler.
     *
     * @param msgset
     * @return
     */
    public double[] calcScaledEntropy(final List<char[]> msgset) {
        // count each char for each position over all messages
        List<long[]> freqbypos = countFrequencies(msgset, countmissing);

        double[] entropy = new double[freqbypos.size()];

        // calc entropy for each position
        int pos = 0;
        for (long[] freqs : freqbypos) {
            // Uses standardCalc, so DiversityCount is shifted down by 1 and Gini is inverted
            // before scaling.
            entropy[pos++] = emethod.standardCalc(freqs);
        }

        if (donormalise) {
            // Normalisation acts on the standard values before the scaler, so the scaler sees the
            // normalised range.
            entropy = Statistics.normalise(entropy);
        }

        Scaler s = emethod.getScaler();
        // apply the scaler to each position
        for (int i = 0; i < entropy.length; i++) {
            // The scaler is applied here rather than through scaledCalc, because normalisation
            // must sit between the measure and the scaler.
            entropy[i] = s.scale(entropy[i]);
        }
        return entropy;
    }

    /**
     * No scaling or normalising
     * @param msgset
     * @return
     */
    public double[] calcRawEntropy(final List<char[]> msgset) {
        // count each char for each position over all messages
        List<long[]> freqbypos = countFrequencies(msgset, countmissing);

        double[] entropy = new double[freqbypos.size()];

        // calc entropy for each position
        int pos = 0;
        for (long[] freqs : freqbypos) {
            // Raw calc values, without the Diversity shift or the Gini inversion.
            entropy[pos++] = emethod.calc(freqs);
        }
        return entropy;
    }

    // +++++++++++++++++++++++++++++++++++++++++++++++
    // Static utility methods
    // +++++++++++++++++++++++++++++++++++++++++++++++

    /**
     * Maps a scaled entropy onto an integer weight between outmin and outmax
     * inclusive.
     * @param scaledentropy
     * @param outmin
     * @param outmax
     * @return
     */
    protected static final int discretise(final double scaledentropy, final int outmin, final int outmax) {
        // scaled entropy is expected to lie between 0 and 1
        int outrange = outmax-outmin;
        double w = scaledentropy;
        // Example with outmin 1 and outmax 1000: 0.5 gives floor(499.5) + 1 = 500. Values above 1
        // clamp to outmax and negatives to outmin. NaN casts to 0 and also yields outmin.
        int iw = (int) Math.floor(w*outrange) + outmin;
        iw = Math.min(iw, outmax);
        iw = Math.max(iw, outmin);

        return iw;
    }

    /**
     * Counts each char value at each position over all messages. Each count
     * array has MAX_CHAR + 1 entries, plus a MISSING entry counting messages
     * too short for the position when countmissing is set.
     *
     * @param msgset
     * @param countmissing
     * @return
     */
    private static final List<long[]> countFrequencies(final List<char[]> msgset, final boolean countmissing) {
        int longest = 0;
        for (char[] msg : msgset) {
            longest = Math.max(longest, msg.length);
        }

        List<long[]> freqbypos = new ArrayList<long[]>(longest);
        // count missing values
        int countlen = countmissing ? MISSING + 1 : MISSING;
        for (int i = 0; i < longest; i++) {
            freqbypos.add(new long[countlen]);
        }

        // add 1 for each char seen
        for (char[] msg : msgset) {

            // Loops to longest, not msg.length, so a short message registers as MISSING at every
            // position past its end.
            for (int pos = 0; pos < longest; pos++) {
                long[] freq = freqbypos.get(pos);
                if (pos < msg.length) {
                    // Values above 0xFF wrap, e.g. 0x141 counts in slot 0x41, so distinct chars
                    // can share a slot.
                    char c = (char) (msg[pos] % MAX_CHAR);
                    // Compensate for Java not implementing 8 bit non-negative byte type
                    if (c < 0)
                        c += MAX_CHAR;
                    freq[c] += 1;
                } else if (countmissing) {
                    freq[MISSING] += 1;
                }

            }
        }

        return freqbypos;
    }

    /**
     * @param translist
     * @return
     */
    protected static List<char[]> stringsToRqChars(
            final List<String[]> translist) {
        List<char[]> msgset = new ArrayList<char[]>(translist.size());
        for (String[] t : translist) {
            msgset.add(t[0].toCharArray());
        }
        return msgset;
    }

    /**
     * @param translist
     * @return
     */
    protected static List<char[]> stringsToRspChars(
            final List<String[]> translist) {
        List<char[]> msgset = new ArrayList<char[]>(translist.size());
        for (String[] t : translist) {
            msgset.add(t[1].toCharArray());
        }
        return msgset;
    }

    @Override
    /* Assume all subtypes provide equals as expected */
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o, true);
    }

    public static void main(String[] args) throws IOException {

        String msgfile = "data/traces/ims/ims_100.json";
        int nargs = 1;
        int argidx = 0;
        boolean showweightings = false;
        boolean normalise = false;
        boolean response = false;
        // Flags are read from every argument except the last. The last argument, when present, is
        // the message file path.
        for (; argidx < args.length-nargs; argidx++) {
            if (args[argidx].equals("-w"))
                showweightings = true;
            if (args[argidx].equals("-n"))
                normalise = true;
            if (args[argidx].equals("-rsp"))
                response = true;
        }
        if (args.length-argidx == 1) {
            msgfile = args[argidx];
        }

        // A linear factor of 1 leaves values unchanged, and the minimum weight is 0.
        WeightingsCalc wc = new WeightingsCalc(new EntropyMeasure.DiversityCount(new Scaler.LinearScaler(1)), normalise, 0);
        List<String[]> translist = ILibIO.readJsonPairs(msgfile);
        List<char[]> msgset;
        if (!response)
            msgset = stringsToRqChars(translist);
        else
            msgset = stringsToRspChars(translist);
        double[] entropy;
        // Without -n, the printed values are raw calc values, not standard ones.
        if (normalise)
            entropy = wc.calcScaledEntropy(msgset);
        else {
            entropy = wc.calcRawEntropy(msgset);
        }

        if (showweightings) {
            int[] ws = wc.calcWeightings(msgset);
            for (int i = 0; i < ws.length; i++) {
                System.out.println(ws[i]);
            }
        } else {
            for (int i = 0; i < entropy.length; i++) {
                System.out.println(entropy[i]);
            }
        }
    }

}
