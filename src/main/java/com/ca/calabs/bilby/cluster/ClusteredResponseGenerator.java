package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionGroup;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.MatchingNode;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.ResponseGenerator;
import com.ca.calabs.bilby.Transformation;
import com.ca.calabs.bilby.eval.EvalInfoResponseGenerator;
import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.nw.WeightedNWDist;
import com.ca.calabs.bilby.weightings.Weightings;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers a request from the cluster matcher whose compare distance is smallest. It uses the
 * transformation of that cluster's matching interaction, and falls back to default_response when
 * no cluster is found, the translation yields null, or the best distance exceeds threshold.
 */
@Deprecated
public class ClusteredResponseGenerator implements ResponseGenerator, EvalInfoResponseGenerator {
    final DistanceF distf;
    final PrototypeSelector cSelector;
    final ClusterMatcherFactory clusterfactory;
    final ClusterMethod clusteralg;
    final Transformation transform;
    final WeightingsCalc wc;

    /**
     * Static, so one counter is shared by every instance. Each compared cluster takes the next
     * number.
     */
    static int matchCounter = 0;

    /**
     * The prototypes used as a searchable set of cluster representatives.
     */
    List<ClusterMatcher> clusters;
    /**
     * The interaction library for which this response generator was trained.
     */
    InteractionLibrary ilib;
    /**
     * The distance below which the found prototype will trigger a transformation.
     * The default value of 1.0 means that a transformation will always be found, but
     * this value can be set closer to 0 to ensure that no incorrect responses are generated.
     */
    double threshold = 1.0;

    List<ClusterDescription> msggroups; // one-to-one with prototypes
    protected List<Message> default_response = null; // this default response will only be used if no prototype matches within the threshold

    /**
     * Create a new response generator.
     *
     * @param clmeth    The algorithm used for clustering requests.
     * @param clfactory The factory for cluster matchers.
     * @param df        The distance function used to compare requests (prior to weighting).
     * @param csel      The method used to determine the centroid request from a given cluster.
     * @param tr        The method used to determine the necessary transformations to map a request to the selected response.
     * @param wc        The weighing calculation method, used to calculate weightings for each cluster.
     */
    public ClusteredResponseGenerator(ClusterMethod clmeth, ClusterMatcherFactory clfactory, DistanceF df, PrototypeSelector csel, Transformation tr, WeightingsCalc wc) {
        this.clusteralg = clmeth;
        this.clusterfactory = clfactory;
        this.distf = df;
        this.cSelector = csel;
        this.transform = tr;
        this.wc = wc;
    }

    /**
     * It calls the other polymorphic version of this method
     */
    public List<Message> generateResponse(Message request) {
        return generateResponse(request, null);
    }

    /**
     * Generate a response from the clusters, based upon a matched prototype.
     */
    public List<Message> generateResponse(Message rq, EvaluationResult evalres) {
        // Any finite distance beats this start value. With an empty cluster list, select_cluster
        // stays null and the default response is returned.
        double min_dist = Double.MAX_VALUE;
        ClusterMatcher select_cluster = null;
        List<Message> rps = null;
        long start = System.nanoTime();
        for (ClusterMatcher cp : clusters) {
            String matchID = "match " + matchCounter++;
            WeightedNWDist.getLogger().debug(matchID);
            double cdist = cp.compare(rq);
            // Strict comparison, so on equal distances the cluster earliest in the list is kept.
            if (cdist < min_dist) {
                select_cluster = cp;
                min_dist = cdist;
                // Overwritten each time a closer cluster is found, so it ends holding the ID of
                // the selected cluster.
                if (evalres != null) evalres.matchingRequestID = matchID;
            }
        }
        // Matching time covers only the comparison loop. Substitution time covers lookup and
        // translation.
        long current = System.nanoTime();
        long matching_time = current - start;
        Interaction select_tran = null;
        if (select_cluster != null) {
            select_tran = select_cluster.getMatchingInteraction(rq); // extract from closest cluster
            rps = transform.translate(select_tran, rq);
        }
        long substitution_time = System.nanoTime() - current;

        // A distance exactly equal to threshold still keeps the generated response.
        // default_response stays null until setDefaultResponse is called, so null may be returned.
        if (rps == null || min_dist > threshold)
            rps = default_response;

        if (evalres != null) {
            evalres.setIncomingRequest(rq.getDataAsString());
            // The matched request and response are recorded even when the threshold replaced the
            // generated response with the default.
            if (select_tran != null) {
                evalres.setMatchingRequest(select_tran.getRequest().getDataAsString());
                evalres.setMatchingResponse(Interaction.concatRspsAsString(select_tran.getResponses()));
            }
            if (rps != null) {
                evalres.setGeneratedResponse(Interaction.concatRspsAsString(rps));
            }
            evalres.setMatchingTime(matching_time);
            evalres.setSubstitutionTime(substitution_time);
        }
        return rps;

    }

    /**
     * Get the transformer used to translate matched interactions into responses
     *
     * @return the transformation
     */
    public Transformation getTransformer() {
        return transform;
    }

    /**
     * Sets the interaction library used for training within this response generator.
     *
     * @param tl The interaction library containing the training data.
     */
    public void setInteractionLibrary(InteractionLibrary tl) {
        this.ilib = tl;
    }

    /**
     * Get the interaction library used for training within this response generator.
     *
     * @return The interaction library containing the training data.
     */
    public InteractionLibrary getInteractionLibrary() {
        return ilib;
    }

    /**
     * Threshold and fallback are always set together, because the fallback is only used through
     * the threshold test.
     */
    public void setDefaultResponse(double threshold, List<Message> rps) {
        this.threshold = threshold;
        this.default_response = rps;
    }

    /**
     * Go through intermediate stages of processing.
     * This method ensures that all stages after clustering and before transformation,
     * have been precalculated. This method is useful to calculate these intermediate
     * steps to be saved ( ClusterList or MatchingNode[] ).
     */
    public synchronized void preprocess() {
        // Order matters: calcMatchingNodes reads msggroups, which calcGroups assigns. Run first on
        // a fresh instance, it throws NullPointerException.
        calcGroups(ilib); // clustering the sequence memory
        calcMatchingNodes(); // preprocess for fast NeedlemanWunsch calculations
    }

    /**
     * Gets the cluster matchers ( by clustering and memoizing matching nodes )
     *
     * @return the matching nodes
     */
    public List<ClusterMatcher> getClusterMatchers() {
        return clusters;
    }


    @Override
    public Weightings getWeightings() {
        return null;
    }

    @Override
    public void setWeightings(Weightings ws) {

    }

    /**
     * Get the cluster groups of this response generator
     *
     * @return the cluster groups, or null if not yet calculated
     */
    public List<InteractionGroup> getGroups() {
        if (msggroups != null) {
            // The returned list is new, so callers changing it do not alter msggroups. The
            // elements themselves are shared.
            List<InteractionGroup> igroups = new ArrayList<InteractionGroup>(msggroups.size());
            for (ClusterDescription mg : msggroups) igroups.add(mg);
            return igroups;
        }
        else {
            return null;
        }
    }

    /**
     * Does nothing.
     */
    public void setGroups(List<InteractionGroup> groups) {
    }

    /**
     * Compute cluster descriptions for given interaction library.
     *
     * @param tl an interaction library
     * @return a list of cluster descriptions generated.
     */
    public synchronized List<InteractionGroup> calcGroups(InteractionLibrary tl) {
        // Replaces any earlier groups. clusters keeps its old content until calcMatchingNodes runs
        // again.
        msggroups = clusteralg.calc(tl).getClusters();
        return getGroups();
    }

    /**
     * Compute and return matching nodes.
     *
     * @return matching nodes
     */
    public synchronized List<MatchingNode> calcMatchingNodes() {
        // A new list replaces the previous one, sized to the current number of groups.
        clusters = new ArrayList<ClusterMatcher>(msggroups.size());
        for (ClusterDescription cdesc : msggroups) {
            DistanceF wdf = distf.copy();
            ClusterMatcher cm = clusterfactory.create(cdesc, new ClusterParams(clusterfactory, cSelector, wdf, wc));
            if (wc != null)
                cm.calcWeights(wc);
            clusters.add(cm);
        }
        return getMatchingNodes();
    }

    /**
     * Returns matching nodes from last calculation
     *
     * @return the matching nodes
     */
    public List<MatchingNode> getMatchingNodes() {
        // Null until calcMatchingNodes has run once.
        if (clusters != null) {
            List<MatchingNode> mns = new ArrayList<MatchingNode>(clusters.size());
            for (ClusterMatcher cp : clusters)
                mns.add(cp);
            return mns;
        }
        else {
            return null;
        }
    }

}
