/*
 * Builds a cluster prototype by aligning the cluster's requests and reducing each aligned column
 * to one character. calcCentroid aligns the requests, optionally weighted by its own
 * WeightingsCalc. It then takes per-column weights from the cluster parameters and borrows the
 * central interaction from a SimpleCentroidSelector, and hands all of it to an inner
 * ConsensusCentroid. That constructor calls calcPrototype, which picks a majority character per
 * column, writes a wildcard or drops the column, and removes the weight of every dropped column.
 * Because ConsensusCentroid is an inner class, it reads the enclosing selector's delete_gaps
 * setting.
 */
package com.ca.calabs.bilby.msa;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.cluster.ClusterDescription;
import com.ca.calabs.bilby.cluster.ClusterParams;
import com.ca.calabs.bilby.cluster.PrototypeSelector;
import com.ca.calabs.bilby.cluster.SimpleCentroid;
import com.ca.calabs.bilby.cluster.SimpleCentroidSelector;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.weightings.Weightings;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a Consensus of a Cluster -- the centroid is a String Consensus pattern
 */
public class ConsensusSelector implements PrototypeSelector {

    private static final long serialVersionUID = -7935493753632830336L;

    private final NWParams msaParams;
    /**
     * Optional weighting calculator applied to the raw requests before alignment; only the
     * five-argument constructor sets it, otherwise the alignment runs unweighted.
     */
    private WeightingsCalc wc;

    public static final char WILDCARD = Prototype.WILDCARD;
    /**
     * Fraction of the aligned sequences a character must reach in a column to become the consensus
     * character there.
     */
    double threshold = 0.80;
    /**
     * When set, a column with no qualifying character can yield a wildcard; when clear, every such
     * column is dropped.
     */
    boolean wildcard_flag = true;
    /**
     * When set, a no-majority column that is at least half gaps is dropped instead of turned into
     * a wildcard.
     */
    boolean delete_gaps = true;
    static final double GAP_DELETION_THRESHOLD = 0.5;

    private static final Logger log = LoggerFactory.getLogger(ConsensusSelector.class);
    public static final NWParams DEFAULT_PARAMS = new NWParams(1, -1, -1);

    public ConsensusSelector() {
        this(DEFAULT_PARAMS);
    }

    public ConsensusSelector(NWParams msaParams) {
        this.msaParams = msaParams;
    }

    /**
     * Chains through the default constructor first, so the default alignment parameters apply
     * before threshold and flag are overwritten.
     */
    public ConsensusSelector(double consensusthreshold, boolean wildcard_flag) {
        this();
        this.threshold = consensusthreshold;
        this.wildcard_flag = wildcard_flag;
    }

    public ConsensusSelector(NWParams msaParams, double consensusthreshold, boolean wildcard_flag) {
        this(msaParams);
        this.threshold = consensusthreshold;
        this.wildcard_flag = wildcard_flag;
    }

    public ConsensusSelector(NWParams msaParams, double consensusthreshold, boolean wildcard_flag, boolean delete_gap) {
        this(msaParams, consensusthreshold, wildcard_flag);
        this.delete_gaps = delete_gap;
    }

    public ConsensusSelector(WeightingsCalc wc, NWParams msaParams, double consensusthreshold, boolean wildcard_flag, boolean delete_gap) {
        this(msaParams, consensusthreshold, wildcard_flag, delete_gap);
        this.wc = wc;
    }

    public ConsensusSelector(double consensusthreshold, boolean wildcard_flag, boolean delete_gap) {
        this(consensusthreshold, wildcard_flag);
        this.delete_gaps = delete_gap;
    }

    @Override
    public Prototype calcCentroid(ClusterDescription cdesc, ClusterParams cparams) {
        List<char[]> rqs = ClusterDescription.getRqsChar(cdesc);
        int[] ws4MSA = null;

        if (wc != null) {
            ws4MSA = wc.calcWeightings(rqs);
        }

        log.debug("MSA Weighting = " + Arrays.toString(ws4MSA));
        // A fresh NWParams copies the configured scores and adds the weights, so the shared
        // msaParams object, which may be DEFAULT_PARAMS, is not altered here.
        MSA msa = MSAFactory.createMSA(new NWParams(msaParams.getIdentical(), msaParams.getDiffering(),
                msaParams.getGapPenalty(), ws4MSA));

        MSAResult msaResult = msa.calc(rqs);

        Weightings weights = null;
        // These weights come from the cluster parameters, not from the selector's own calculator
        // (the local wc hides the field), and are computed over the aligned sequences rather than
        // the raw requests.
        if (cparams.getWeightingsCalc() != null) {
            WeightingsCalc wc = cparams.getWeightingsCalc();
            int[] ws = wc.calcWeightings(msaResult.getAlignedSeqs());
            weights = new Weightings(ws, (byte) 3);
        }

        // The consensus string carries no interaction of its own, so the one from the simple
        // centroid of the same cluster is reused.
        SimpleCentroid tmpProto = new SimpleCentroidSelector().calcCentroid(cdesc, cparams);
        Interaction centralIntr = tmpProto.getInteraction();
        ConsensusCentroid consensusCentroid = new ConsensusCentroid(msaResult, weights, threshold, wildcard_flag,
                centralIntr);
        return consensusCentroid;

    }

    /**
     * Unweighted entry point; MSACentroid calls it with threshold 0.80 and both flags true.
     */
    public static String calcPrototype(MSAResult msaResult, double threshold, boolean wcflag, boolean delete_gaps) {
        return calcPrototype(msaResult, threshold, wcflag, delete_gaps, null);
    }

    /**
     * Walks the frequency table column by column and appends at most one character per column, so
     * the result can be shorter than the alignment. When weights are given, their array is shrunk
     * in step with each dropped column.
     */
    private static String calcPrototype(MSAResult msaResult, double threshold, boolean wcflag, boolean delete_gaps, Weightings weights) {

        StringBuffer sb = new StringBuffer();
        char[] alphabet = msaResult.getAlphabet();

        log.debug("aligned Sequences = \n" + msaResult.printAlignedSeqs());

        List<int[]> cList = msaResult.getCharCount();
        // With 10 sequences and threshold 0.80 this is 8.0, so a character needs at least 8
        // occurrences in a column to be chosen.
        double thresh_count = msaResult.size() * threshold;

        int[] ws = null;
        if (weights != null) {
            ws = weights.getWeightings();
        }

        int del_count = 0;

        for (int i = 0; i < cList.size(); i++) {

            int[] ci = (int[]) cList.get(i);
            boolean find = false;
            char temp_ch = 0x0;
            int temp_count = 0;
            int sum = 0;

            for (int i2 = 0; i2 < ci.length; i2++) {

                int ch_count = ci[i2];

                // A character must meet the threshold and strictly beat the current best, so on a
                // tie, possible only with a threshold at or below 0.5, the earlier alphabet entry
                // wins.
                if (ch_count >= thresh_count && ci[i2] > temp_count) {
                    temp_ch = alphabet[i2];
                    temp_count = ci[i2];
                    find = true;
                }

                sum += ch_count;
            }

            if (find) {
                sb.append(temp_ch);
            } else if (wcflag) {

                // The counts in the profile add up to the characters present, so the shortfall
                // from the sequence count is taken as the gap count. Example: 10 sequences with 5
                // 'a' and 2 'b' give sum 7 and 3 gaps, below 5, so a wildcard is written; with 6
                // gaps the column is dropped when delete_gaps is set.
                int gap_count = msaResult.size() - sum;

                if (gap_count < msaResult.size() * 0.5) {
                    sb.append(WILDCARD);
                } else {
                    if (!delete_gaps) {
                        sb.append(WILDCARD);
                    } else if (ws != null) {
                        // i - del_count is column i's position in the already shortened array,
                        // since each earlier removal shifted later entries left by one.
                        ws = (int[]) ArrayUtils.remove(ws, i - del_count);
                        del_count++;
                    }
                }
            } else if (ws != null) {
                // The column is dropped, so its weight goes too.
                ws = (int[]) ArrayUtils.remove(ws, i - del_count);
                del_count++;
            }
        }


        // Writes the shrunk array back into the caller's Weightings object; this side effect is
        // how ConsensusCentroid sees the weights of dropped columns removed.
        if (weights != null && ws != null) {
            weights.setWeightings(ws);
        }

        return sb.toString();
    }

    /**
     * Prototype whose message is the consensus string; it also exposes the alignment it came from,
     * the trimmed weights and the borrowed central interaction.
     */
    public class ConsensusCentroid implements Prototype {

        private static final long serialVersionUID = 8907030520312474820L;

        private MSAResult msaResult;
        Message consensus;
        Weightings weights;
        Interaction centralIntr;
        private String desc;

        /**
         * desc starts as the consensus text and can be replaced later through setDesc.
         */
        public ConsensusCentroid(MSAResult msaResult, Weightings ws, double threshold, boolean wildcard_flag, Interaction centralIntr) {
            this.msaResult = msaResult;
            // Set first, so getConsensus trims the weights of the columns it drops.
            this.weights = ws;
            this.consensus = getConsensus(threshold, wildcard_flag);
            this.centralIntr = centralIntr;
            if (consensus != null) {
                desc = consensus.getDataAsString();
            } else {
                desc = null;
            }
        }

        public MSAResult getMSAResult() {
            return msaResult;
        }

        /**
         * Runs once, from the constructor; threshold and wcflag are not stored, so the consensus
         * is not rebuilt afterwards.
         */
        private Message getConsensus(double threshold, boolean wcflag) {

            // calcPrototype trims the weights, if any, to the columns that stay.
            String prototype = calcPrototype(msaResult, threshold, wcflag, delete_gaps, weights);

            log.debug("Trimmed Consensus = \n" + prototype + "\nMatch Weightings = \n" + (weights == null ? null : Arrays.toString(weights.getWeightings())));

            return new Message(prototype);
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public void setDesc(String s) {
            desc = s;
        }

        public Message getConsensus() {
            return consensus;
        }

        @Override
        public Message getMessage() {
            return consensus;
        }

        @Override
        public Weightings getWeights() {
            return weights;
        }

        @Override
        public void setWeights(Weightings weights) {
            // Replaces the weights without recomputing the consensus.
            this.weights = weights;
        }

        @Override
        public Interaction getInteraction() {
            return centralIntr;
        }
    }
}
