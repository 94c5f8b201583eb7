/*
 * Builds a StatelessResponder from a BilbyParams configuration and an interaction library. create
 * first builds the message distance, the match weightings and the message transform with the
 * helper methods. It then either builds matchers over the whole library, or clusters the library
 * and builds one matcher per cluster. Each helper maps a configured Class value to a new instance
 * by comparing class equality; an unrecognised class logs a warning and falls back to a fixed
 * default. createClusterMethod builds its own NW params and cluster weightings from the same
 * fields, so they are separate instances from the ones create passes to createClusterParams.
 */
package com.ca.calabs.bilby.factory;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.AnalysisMetaData;
import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.MatchingNode;
import com.ca.calabs.bilby.RecordingAnalyser;
import com.ca.calabs.bilby.Responder;
import com.ca.calabs.bilby.StatelessResponder;
import com.ca.calabs.bilby.Transformation;
import com.ca.calabs.bilby.cluster.AutoVAT;
import com.ca.calabs.bilby.cluster.CentroidClusterMatcher;
import com.ca.calabs.bilby.cluster.ClusterDistance;
import com.ca.calabs.bilby.cluster.ClusterList;
import com.ca.calabs.bilby.cluster.ClusterMatcherFactory;
import com.ca.calabs.bilby.cluster.ClusterMethod;
import com.ca.calabs.bilby.cluster.ClusterParams;
import com.ca.calabs.bilby.cluster.KMedoids;
import com.ca.calabs.bilby.cluster.NWClusterDist;
import com.ca.calabs.bilby.cluster.NWRspClusterDist;
import com.ca.calabs.bilby.cluster.PrototypeSelector;
import com.ca.calabs.bilby.cluster.SimpleCentroidSelector;
import com.ca.calabs.bilby.cluster.SimpleClusterDistance;
import com.ca.calabs.bilby.cluster.TruncatedNWClusterDist;
import com.ca.calabs.bilby.cluster.TruncatedNWRspClusterDist;
import com.ca.calabs.bilby.cluster.VisualClustering;
import com.ca.calabs.bilby.cluster.fixed.FixedClustering;
import com.ca.calabs.bilby.msa.ConsensusSelector;
import com.ca.calabs.bilby.msa.MSASelector;
import com.ca.calabs.bilby.nw.FixedAlignment;
import com.ca.calabs.bilby.nw.HashDistance;
import com.ca.calabs.bilby.nw.NWAlignment;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.nw.SimpleDistance;
import com.ca.calabs.bilby.nw.WeightedNWDist;
import com.ca.calabs.bilby.substitution.NullTransform;
import com.ca.calabs.bilby.substitution.Substitution;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponderFactory {
    private static final Logger log = LoggerFactory.getLogger(ResponderFactory.class);
    
    /**
     * Create a stateless Responder for the given library
     * 
     * @param params
     * @param ilib
     * @return
     */
    public static Responder create(BilbyParams params, InteractionLibrary ilib)
    {       
        // doCluster picks the branch below: false matches against the whole library, true clusters
        // the library first and matches per cluster.
        boolean isclustered = params.doCluster;
        // The distance, match weightings and transform are built for both branches; only the
        // transform goes straight to the responder.
        DistanceF msgdistf = createMsgDistF(params);
        WeightingsCalc matchwc = createMatchWc(params);
        Transformation transform = createTransform(params);
        
        //Create metadata
        AnalysisMetaData meta = new AnalysisMetaData();
        
        List<MatchingNode> matchers;
        
        //Default to use whole library matcher
        if(!isclustered)
        {
            matchers =
                    RecordingAnalyser.createWholeLibraryMatchers(ilib, msgdistf);
            
            // createMatchWc returns null when weightingsMethod is 0, so in that case no global
            // weightings are computed and the matchers keep whatever they were created with.
            if(matchwc != null) {
                RecordingAnalyser.calcGlobalWeightings(ilib, matchwc, matchers);
            }
        }
        else {
            // These cluster NW params and weightings reach the prototype selector through
            // createClusterParams; the cluster distance inside cmeth gets its own copies built by
            // createClusterMethod.
            NWParams clnwparams = createClNwParams(params);
            WeightingsCalc clwc = createClusterWc(params);
            // Clustering has to run before createClusterMatchers because the matchers are built
            // from the resulting ClusterList.
            ClusterMethod cmeth = createClusterMethod(params);
            
            //Perform clustering
            ClusterList clusters = RecordingAnalyser.doClustering(ilib, cmeth);
            
            //Set up cluster parameters
            ClusterParams cparams          =
                    createClusterParams(params, msgdistf, matchwc, clnwparams, clwc);
            
            //Create matchers
            matchers = RecordingAnalyser.createClusterMatchers(clusters, cparams);
            
            //Record metadata
            meta.setClusterMethod(cmeth);
            // Cluster details are recorded only in this branch; an unclustered responder carries
            // an AnalysisMetaData with nothing set on it.
            meta.setClusters(clusters);
        }
       
        //Create the stateless responder
        Responder responder = new StatelessResponder(matchers, transform, meta);
        
        // The returned responder holds the matchers, transform and metadata built above; nothing
        // is cached, so each call repeats the clustering and weighting work.
        return responder;
    }

    /**
     * Create the msg transformer
     * 
     * @param params
     * @return
     */
    public static Transformation createTransform(BilbyParams params) {
        Transformation transform;
        
        // equals is called on the configured field rather than on the literal, so transformClass
        // must be non-null when this runs.
        if(params.transformClass.equals(NullTransform.class))
        {
            // use Null transform (does nothing)
            transform = new NullTransform();
        }
        else
        {
            // by default use the Substution transform class 
            // log a warning if it is not specified
            if(!Substitution.class.equals(params.transformClass)) {
                // Every class other than NullTransform, known or not, ends up as a Substitution;
                // the warning only marks the unrecognised case.
                log.warn("Invalid transform class defaulting to Substitution");
            }

            // Alignment used by the substitution
            Alignment nwalign;
            // As with transformClass, substAlignmentClass is dereferenced here and must be set.
            if (params.substAlignmentClass.equals(FixedAlignment.class)) {
                nwalign = new FixedAlignment();
            }
            else {
                // Any value other than FixedAlignment builds an NWAlignment; the warning only
                // separates an explicit NWAlignment from an unknown class.
                if (!NWAlignment.class.equals(params.substAlignmentClass))
                    log.warn("Invalid substitution alignment function, defaulting to NWAlignment");

                // Use the params if you have any, if not you get the default
                // params
                if (params.nwalignSpecialChar != null && params.nwalignSpecialChar.length > 0) {
                    // The full NWParams constructor is used only when at least one special
                    // character is configured; it also carries the method, wildcard score and
                    // special score, and passes null as its fourth argument.
                    NWParams nwalignParams = new NWParams(params.nwalignIdentical, params.nwalignDifferent,
                            params.nwalignGap, null, params.nwalignMethod, params.nwalignWildcardScore, params.nwalignSpecialChar,
                            params.nwalignSpecialScore);
                    nwalign = new NWAlignment(nwalignParams);

                }
                else
                    nwalign = new NWAlignment(params.nwalignIdentical, params.nwalignDifferent, params.nwalignGap);
            }
            
            // Substitution with parameters
            transform =
                    new Substitution(params.substMinLen, params.substExclude, nwalign, params.adjustFlag);
        }
        
        return transform;
    }

    /**
     * Create the params object for cluster processing
     * 
     * @param params
     * @param msgdistf
     * @param matchwc
     * @param clparams cluster nw params
     * @param clwc cluster weightings
     * @return
     */
    public static ClusterParams createClusterParams(BilbyParams params,
            DistanceF msgdistf,
            WeightingsCalc matchwc, NWParams clparams, WeightingsCalc clwc)
    {
        // cs stays null for SimpleCentroidSelector and for unrecognised classes, and both reach
        // the default below.
        PrototypeSelector  cs         = null;
        //Configure centroid/prototype selector
        if(MSASelector.class.equals(params.centroidSelClass))
        {
            cs = new MSASelector();
        }
        else if(ConsensusSelector.class.equals(params.centroidSelClass))
        {
            // ConsensusSelector is the only selector given the cluster NW params and weightings;
            // clwc is null whenever clusterWeightingMethod is 0.
            cs =
                    new ConsensusSelector(clwc, clparams,params.consensusthreshold, params.wildcard_flag, params.gap_remover );
        }
        else if(!SimpleCentroidSelector.class.equals(params.centroidSelClass))
        {
            log
                .warn("Invalid value for com.ca.sv.opaque.cluster.centroid.class. defaulting to SimpleCentroidSelector");
        }
        
        if(cs==null)
        {
            cs = new SimpleCentroidSelector();
        }

        
        ClusterMatcherFactory cfact = null;
        // A null clusterFact means no custom factory was configured. newInstance needs an
        // accessible no-arg constructor; any exception it throws is printed and logged, and cfact
        // stays null.
        if(params.clusterFact!=null)
        {
            //Configure the matcher factory
            try {
                cfact = params.clusterFact.newInstance();
            }
            catch(Exception e) {
                e.printStackTrace();
                log.warn("Cloud not instantiate cluster processor factory " + params.clusterFact +". defaulting to CentroidClusterMatcher");
            }
        }

        if(cfact==null)
        {
            // Reached both when no factory class is configured and when instantiating it failed.
            cfact = new CentroidClusterMatcher.Factory();
        }
        
        //Package cluster params together
        ClusterParams  cparams        =
                new ClusterParams(cfact,cs, msgdistf, matchwc);
        
        return cparams;
    }

    /**
     * Create messageDistF
     * 
     * @param params
     * @return
     */
    public static DistanceF createMsgDistF(BilbyParams params)
    {
        DistanceF msgdistf;
        // WeightedNWDist is both an explicit choice and the fallback, so an unknown or null
        // distancef yields the same object, plus a warning.
        if(WeightedNWDist.class.equals(params.distancef))
        {
            msgdistf =
                    new WeightedNWDist(params.nwDistIdentical,
                            params.nwDistDifferent,
                            params.nwDistGap);
        }
        else if(SimpleDistance.class.equals(params.distancef))
        {
            msgdistf = new SimpleDistance();
        }
        else if (HashDistance.class.equals(params.distancef)) {
            msgdistf = new HashDistance();
        }
        else
        {
            log.warn("Invalid distance function, defaulting to WeightedNWDist");
            msgdistf =
                    new WeightedNWDist(params.nwDistIdentical,
                            params.nwDistDifferent,
                            params.nwDistGap);
        }
        
        return msgdistf;
    }

    /**
     * Create weightings calculator for matching process
     * 
     * @param params
     * @return
     */
    public static WeightingsCalc createMatchWc(BilbyParams params)
    {
        // A weightingsMethod of 0 leaves this null, which create treats as no global weightings.
        WeightingsCalc matchwc            = null;
        
        //Configure weightings calculator
        if(params.weightingsMethod != 0)
        {        
            // All six weighting settings come from the match-side fields of params.
            matchwc =
                    new WeightingsCalc(params.weightingsMethod,
                            params.weightingsScaleMethod,params.weightingsScaleFactor, params.weightingsScaleExp, params.weightingsNormalise, params.weightingsMinVal);
        }

        return matchwc;
    }

    /**
     * Create Nw params for clustering process
     * 
     * @param params
     * @return
     */
    public static NWParams createClNwParams(BilbyParams params)
    {
        // A new instance on every call; createClusterMethod and create each get their own.
        NWParams                clparams           =
                new NWParams(params.clusterNwIdentical,
                        params.clusterNwDifferent,
                        params.clusterNwGap);
        
        return clparams;
    }

    /**
     * Create Weightings calculator for cluster processing
     * 
     * @param params
     * @return
     */
    public static WeightingsCalc createClusterWc(BilbyParams params)
    {
        WeightingsCalc          clwc               = null;
        
        // Same rule as the match calculator: a method of 0 gives null. The minimum value reuses
        // weightingsMinVal, so the match and cluster calculators share one minimum.
        if(params.clusterWeightingMethod != 0)
        {        
            clwc =
                    new WeightingsCalc(params.clusterWeightingMethod,
                            params.clusterWeightingsScaleMethod,params.clweightingsScaleFactor, params.clusterWeightingsScaleExp, params.clusterWeightingsNormalise, params.weightingsMinVal);
        }

        
        return clwc;
    }

    /**
     * Create cluster method for clustering process
     * 
     * @param params
     * @return
     */
    public static ClusterMethod createClusterMethod(BilbyParams params)
    {
        // Fresh params and weightings are built here rather than taken from the caller, so the
        // cluster distance does not share objects with the prototype selector.
        NWParams                clparams           = createClNwParams(params);
        WeightingsCalc          clwc               = createClusterWc(params);
        
        ClusterMethod           cmeth              = null;
        
        ClusterDistance         cldist;
        
        // Each branch passes the same NW params and weightings; an unknown or null
        // clusterDistClass falls through to NWClusterDist.
        if(NWRspClusterDist.class.equals(params.clusterDistClass))
            cldist = new NWRspClusterDist(clparams, clwc);
        else if(TruncatedNWClusterDist.class.equals(params.clusterDistClass))
            cldist = new TruncatedNWClusterDist(clparams, clwc);
        else if(TruncatedNWRspClusterDist.class.equals(params.clusterDistClass))
            cldist = new TruncatedNWRspClusterDist(clparams, clwc);
        else if(SimpleClusterDistance.class.equals(params.clusterDistClass))
            cldist = new SimpleClusterDistance(clparams, clwc);
        else
        {
            if(!NWClusterDist.class.equals(params.clusterDistClass))
            {
                log.warn("Invalid value for com.ca.sv.opaque.cluster.distance.class. defaulting to NWClusterDist");
            }
            
            cldist = new NWClusterDist(clparams, clwc);
        }
        
        // FixedClustering is driven by osList and wrongpercent rather than nclusters.
        if(FixedClustering.class.equals(params.clusterMethClass)) {
        cmeth = new FixedClustering(params.osList, params.wrongpercent, cldist);
        }
        else if(KMedoids.class.equals(params.clusterMethClass))
        {
            // KMedoids and AutoVAT both take nclusters, whereas VisualClustering takes only the
            // distance.
            cmeth =
                    new KMedoids(params.nclusters, cldist);
        }
        else if(VisualClustering.class.equals(params.clusterMethClass))
        {
            cmeth = new VisualClustering(cldist);
        }
        else
        {
            if(!AutoVAT.class.equals(params.clusterMethClass))
            {
                log.warn("Invalid value for com.ca.sv.opaque.cluster.method.class. defaulting to AutoVAT");
            }
            
            // Reached for AutoVAT itself and for any unrecognised or null clusterMethClass.
            cmeth = new AutoVAT(params.nclusters, cldist);
        }
            
        return cmeth;
    }
}
