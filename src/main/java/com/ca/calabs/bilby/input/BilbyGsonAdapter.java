/*
 * Holds one shared Gson configured for the polymorphic bilby model types, and offers JSON
 * conversion helpers that use it. For each base type (matching nodes, distances, prototypes,
 * selectors, transforms, alignments, cluster methods and distances, entropy measures, scalers),
 * createBilbyGsonAdapter builds a GsonRTAdapterFactory, registers the concrete subtypes it may
 * hold and installs it on the builder. It also registers ClassTypeAdapter for Class values and
 * BilbyParamsTypeAdapter for BilbyParams. The instance is built once, during class initialisation.
 * BilbyParamsTypeAdapter calls getGson back during its own reads and writes, so both directions go
 * through the same configuration.
 */
package com.ca.calabs.bilby.input;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.MatchingNode;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.PrototypeMatcher;
import com.ca.calabs.bilby.Transformation;
import com.ca.calabs.bilby.cluster.AutoVAT;
import com.ca.calabs.bilby.cluster.CentroidClusterMatcher;
import com.ca.calabs.bilby.cluster.ClusterDistance;
import com.ca.calabs.bilby.cluster.ClusterMethod;
import com.ca.calabs.bilby.cluster.KMedoids;
import com.ca.calabs.bilby.cluster.NWClusterDist;
import com.ca.calabs.bilby.cluster.NWRspClusterDist;
import com.ca.calabs.bilby.cluster.PrototypeSelector;
import com.ca.calabs.bilby.cluster.SimpleCentroid;
import com.ca.calabs.bilby.cluster.SimpleClusterDistance;
import com.ca.calabs.bilby.cluster.SimpleCentroidSelector;
import com.ca.calabs.bilby.cluster.TruncatedNWClusterDist;
import com.ca.calabs.bilby.cluster.TruncatedNWRspClusterDist;
import com.ca.calabs.bilby.cluster.VisualClustering;
import com.ca.calabs.bilby.cluster.WholeClusterMatcher;
import com.ca.calabs.bilby.cluster.fixed.FixedClustering;
import com.ca.calabs.bilby.factory.BilbyParams;
import com.ca.calabs.bilby.ms.MSAlignment;
import com.ca.calabs.bilby.ms.MSDist;
import com.ca.calabs.bilby.msa.ConsensusSelector;
import com.ca.calabs.bilby.msa.MSACentroid;
import com.ca.calabs.bilby.nw.FixedAlignment;
import com.ca.calabs.bilby.nw.HashDistance;
import com.ca.calabs.bilby.nw.NWAlignment;
import com.ca.calabs.bilby.nw.SimpleDistance;
import com.ca.calabs.bilby.nw.WeightedNWDist;
import com.ca.calabs.bilby.substitution.NullTransform;
import com.ca.calabs.bilby.substitution.Substitution;
import com.ca.calabs.bilby.weightings.EntropyMeasure;
import com.ca.calabs.bilby.weightings.Scaler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Include GsonAdapter for SOC based classes.
 */
public class BilbyGsonAdapter
{
    /**
     * Initialised once when the class loads; every caller shares this one instance, which can be
     * shared because Gson instances are thread-safe.
     */
    private static Gson instance = createBilbyGsonAdapter();
    
    public static Gson getGson()
    {
        return instance;
    }

    /**
     * Each block below follows the same pattern: create the factory for one base type, list its
     * concrete subtypes, then install it on the builder.
     */
    private static Gson createBilbyGsonAdapter()
    {
        GsonBuilder builder = new GsonBuilder();

        // Add Matching node RT Adaptor
        GsonRTAdapterFactory<MatchingNode> mnfactory =
                GsonRTAdapterFactory.of(MatchingNode.class);
        // A new MatchingNode implementation that has to round-trip through this Gson needs its own
        // registerSubtype line here, and the same holds for every other block.
        mnfactory.registerSubtype(CentroidClusterMatcher.class);
        mnfactory.registerSubtype(PrototypeMatcher.class);
        mnfactory.registerSubtype(WholeClusterMatcher.class);
        
        builder.registerTypeAdapterFactory(mnfactory);
        
        // Add DistanceF RT Adaptor
        GsonRTAdapterFactory<DistanceF> dffactory =
                GsonRTAdapterFactory.of(DistanceF.class);
        dffactory.registerSubtype(WeightedNWDist.class);
        dffactory.registerSubtype(SimpleDistance.class);
        // MSDist is registered for deserialisation even though ResponderFactory never builds it,
        // so libraries holding it can still be read.
        dffactory.registerSubtype(MSDist.class);
        // By adding the HashDistance, we can have hash encoded libraries used for encoding too
        dffactory.registerSubtype(HashDistance.class);
        builder.registerTypeAdapterFactory(dffactory);

        // Add the Prototype RT adaptor
        GsonRTAdapterFactory<Prototype> protofactory =
                GsonRTAdapterFactory.of(Prototype.class);
        
        protofactory.registerSubtype(SimpleCentroid.class);
        // Nested classes are registered by their Class object in the same way as top-level ones.
        protofactory.registerSubtype(ConsensusSelector.ConsensusCentroid.class);
        protofactory.registerSubtype(MSACentroid.class);
        builder.registerTypeAdapterFactory(protofactory);
        
        // Add the PrototypeSelector RT adaptor
        GsonRTAdapterFactory<PrototypeSelector> pselfactory =
                GsonRTAdapterFactory.of(PrototypeSelector.class);
        
        pselfactory.registerSubtype(ConsensusSelector.class);
        pselfactory.registerSubtype(SimpleCentroidSelector.class);
        builder.registerTypeAdapterFactory(pselfactory);
        
        // Add Transformation RT Adaptor
        GsonRTAdapterFactory<Transformation> transfactory =
                GsonRTAdapterFactory.of(Transformation.class);
        // Both transforms ResponderFactory can produce are listed here, so any responder it builds
        // has a registered Transformation subtype.
        transfactory.registerSubtype(Substitution.class);
        transfactory.registerSubtype(NullTransform.class);
        builder.registerTypeAdapterFactory(transfactory);
        
        
        // Add alignment methods
        GsonRTAdapterFactory<Alignment> alignfactory =
                GsonRTAdapterFactory.of(Alignment.class);
        alignfactory.registerSubtype(FixedAlignment.class);
        alignfactory.registerSubtype(NWAlignment.class);
        // MSAlignment is accepted here in addition to the two alignments ResponderFactory chooses
        // between.
        alignfactory.registerSubtype(MSAlignment.class);
        builder.registerTypeAdapterFactory(alignfactory);
        
        //ClusterMethod RT Adaptor
        GsonRTAdapterFactory<ClusterMethod> cmethfactory =
                GsonRTAdapterFactory.of(ClusterMethod.class);
        cmethfactory.registerSubtype(ClusterMethod.class);
        cmethfactory.registerSubtype(FixedClustering.class);
        cmethfactory.registerSubtype(AutoVAT.class);
        cmethfactory.registerSubtype(KMedoids.class);
        cmethfactory.registerSubtype(VisualClustering.class);
        
        builder.registerTypeAdapterFactory(cmethfactory);

        //ClusterDistance RT Adaptor
        GsonRTAdapterFactory<ClusterDistance> cdistfactory =
                GsonRTAdapterFactory.of(ClusterDistance.class);
        cdistfactory.registerSubtype(ClusterDistance.class);
        cdistfactory.registerSubtype(NWClusterDist.class);
        cdistfactory.registerSubtype(SimpleClusterDistance.class);
        cdistfactory.registerSubtype(NWRspClusterDist.class);
        cdistfactory.registerSubtype(TruncatedNWClusterDist.class);
        cdistfactory.registerSubtype(TruncatedNWRspClusterDist.class);
        
        builder.registerTypeAdapterFactory(cdistfactory);
        
        //Weighting entropy measure Adaptor
        GsonRTAdapterFactory<EntropyMeasure> entropyfactory =
        GsonRTAdapterFactory.of(EntropyMeasure.class);
        // The nested EntropyMeasure and Scaler implementations are registered individually; a
        // nested class left out of its list is not known to that factory.
        entropyfactory.registerSubtype(EntropyMeasure.ShannonIndex.class);
        entropyfactory.registerSubtype(EntropyMeasure.GiniIndex.class);
        entropyfactory.registerSubtype(EntropyMeasure.DiversityCount.class);
        
        builder.registerTypeAdapterFactory(entropyfactory);
        
        //Weighting scaling method Adaptor
        GsonRTAdapterFactory<Scaler> scalerfactory =
        GsonRTAdapterFactory.of(Scaler.class);
        scalerfactory.registerSubtype(Scaler.HyperScaler.class);
        scalerfactory.registerSubtype(Scaler.PowerScaler.class);
        scalerfactory.registerSubtype(Scaler.ExpScaler.class);
        scalerfactory.registerSubtype(Scaler.Sigmoid.class);
        scalerfactory.registerSubtype(Scaler.LinearScaler.class);
        scalerfactory.registerSubtype(Scaler.Thresholder.class);
        
        builder.registerTypeAdapterFactory(scalerfactory);
       
        
        //Add custom type adaptor for classes
        TypeToken<Class<?>> ctok = new TypeToken<Class<?>>() {};
        
        // The anonymous TypeToken subclass captures the generic type Class<?>, and the adapter is
        // bound to exactly that type, so Class fields are stored as class-name strings.
        builder.registerTypeAdapter(ctok.getType(), new ClassTypeAdapter<Object>());
        
        //BilbyParams
        TypeToken<BilbyParams> ptok = new TypeToken<BilbyParams>() {};
        
        // Makes any BilbyParams field serialise as a single string holding its Properties form.
        builder.registerTypeAdapter(ptok.getType(), new BilbyParamsTypeAdapter());
        
        // Built after every registration; adapters registered on the builder after this call would
        // not affect the returned instance.
        Gson  gson        = builder.create();
        
        return gson;
    }
    
    /**
     * Convert an object to JSON using gson
     * 
     * @param <T>
     * @param obj
     * @return
     */
    public static <T> String toJSONString(T obj)
    {
        //Just use the default type of the object for serialising.
        Type            ttype = new TypeToken<T>()
                              {}.getType();
        Gson gson = getGson();
        // Goes through the shared instance, so every adapter registered above applies to the
        // output.
        String jstr = gson.toJson(obj, ttype);
        
        return jstr;
    }
    
    /**
     * Convert a JSON string to an object of the given type using gson
     * 
     * @param <T>
     * @param jstr
     * @param ttype the type to read, e.g. BilbyParams.class; a type variable would erase to Object
     * @return
     */
    public static <T> T fromJSONString(String jstr, Type ttype)
    {
        Gson gson = getGson();
       
        // Gson returns null here when jstr is null or empty, and the method then returns null as
        // well.
        Object fromjson = gson.fromJson(jstr, ttype);
        
        // The cast is unchecked, so a mismatch between ttype and the caller's T only shows up as a
        // ClassCastException where the result is assigned.
        @SuppressWarnings("unchecked")
        T              obj       = (T) fromjson;
        
        return obj;
    }
}
