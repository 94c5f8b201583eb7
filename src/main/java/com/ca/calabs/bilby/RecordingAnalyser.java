package com.ca.calabs.bilby;

import com.ca.calabs.bilby.cluster.ClusterDescription;
import com.ca.calabs.bilby.cluster.ClusterDistance;
import com.ca.calabs.bilby.cluster.ClusterList;
import com.ca.calabs.bilby.cluster.ClusterMatcher;
import com.ca.calabs.bilby.cluster.ClusterMatcherFactory;
import com.ca.calabs.bilby.cluster.ClusterMethod;
import com.ca.calabs.bilby.cluster.ClusterParams;
import com.ca.calabs.bilby.cluster.SimpleCentroid;
import com.ca.calabs.bilby.cluster.TruncatedNWClusterDist;
import com.ca.calabs.bilby.cluster.TruncatedNWRspClusterDist;
import com.ca.calabs.bilby.factory.BilbyParams;
import com.ca.calabs.bilby.factory.ResponderFactory;
import com.ca.calabs.bilby.input.BilbyGsonAdapter;
import com.ca.calabs.bilby.msa.NaiveMSA;
import com.ca.calabs.bilby.msa.UniqueSignature;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.nw.WeightedNWDist;
import com.ca.calabs.bilby.weightings.Weightings;
import com.ca.calabs.bilby.weightings.WeightingsCalc;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The functions here provide
 * a higher level abstraction that allows us to build a fully functioning analysis strategy by calling one method
 * that works out default parameters and creates important objects.
 * Another important part of this class is that it has delegate functions that allow this matching
 * network technology to be driven with a simple API. This class delegates to the lower level objects and carries
 * out additional functions to make things work.
 * The analysis pipeline consists of the following steps:
 * 1) Lexical analysis on the recording(s) to create a {@link InteractionLibrary} object.
 * 2) Clustering of the interaction library to create a {@link ClusterList}). A list of centroids can then be derived from clusters and this is
 * the format used for nearest neighbour matching
 * 3) Creating a responder instance from the clusters/interaction library. The responder is matching object
 * that will be exposed to the other parts of the system.
 * 4) Optional labeling of the nodes and clusters. Useful for presentation and debugging.
 *
 */
public class RecordingAnalyser {

	/**
	 * Fetched once when the class loads; the default transformation and cluster parameter getters
	 * hand this same object to ResponderFactory on every call.
	 */
	private static BilbyParams defconfig = BilbyParams.getInstance();

	private static final NWParams DEF_NWPARAMS = new NWParams(1, -1,-1);
	private static final WeightingsCalc DEF_WC = new WeightingsCalc(2, true, 2.0, 1);
	/**
	 * The clustering default is built from the same NW parameters and weightings calculator as the
	 * request matching default.
	 */
	private static final ClusterDistance DEF_CLUSTERDF = new TruncatedNWRspClusterDist(DEF_NWPARAMS, DEF_WC);
	private static final DistanceF DEF_DF  = new WeightedNWDist(DEF_NWPARAMS);

	/** Default distance function for nearest neighbour matching of requests
	 * @return
	 */
	public static DistanceF getDefaultDistanceF() {
		// Always the same shared instance, so any state changed on it is seen by every caller.
		return DEF_DF;
	}

	/** Default distance function for clustering
	 * @return
	 */
	public static ClusterDistance getDefaultClusterDistanceF() {
		return DEF_CLUSTERDF;
	}

	/** Default weightings calculator
	 * @return
	 */
	public static WeightingsCalc getDefaultWeightingsCalc() {
		return DEF_WC ;
	}

	/** Gets the default transformation
	 * @return
	 */
	public static Transformation getDefaultTransformation() {
		return ResponderFactory.createTransform(defconfig);
	}

	/** Default paramters for clustering. See {@link ClusterParams}
	 * @return
	 */
	public static ClusterParams getDefaultClusterParams() {
		// DEF_WC is passed in two argument positions, so both weightings inputs of the default
		// cluster parameters use the same calculator.
		return ResponderFactory.createClusterParams(defconfig, DEF_DF, DEF_WC, DEF_NWPARAMS, DEF_WC);
	}

	/** Run the clustering process
	 * @param ilib
	 * @param cmeth
	 * @return
	 */
	public static ClusterList doClustering(InteractionLibrary ilib, ClusterMethod cmeth) {
		ClusterList clusters = cmeth.calc(ilib);
		// Every clustering run also computes cluster signatures, which the labelling method below
		// notes is slow.
		labelClusterSigs(clusters.getClusters());
		return clusters;
	}

	/** Create Matching nodes that represent the recordings in the whole library. Recordings are used as centroids.
	 * @param ilib
	 * @param df
	 * @return
	 */
	public static List<MatchingNode> createWholeLibraryMatchers(InteractionLibrary ilib, DistanceF df) {
		List<MatchingNode> matchers = new ArrayList<MatchingNode>(ilib.size());
		List<Interaction> ts = ilib.getInteractions();

		for (Iterator<Interaction> tit = ts.iterator(); tit.hasNext();) {
			Interaction t = tit.next();

			// Each recorded interaction becomes its own prototype with its request as the
			// centroid, so the node count equals the library size.
			SimpleCentroid centroid = new SimpleCentroid(t.getRequest(), t, null);
			PrototypeMatcher mn = new PrototypeMatcher(centroid, t, df);
			matchers.add(mn);
		}
		labelPrototypes(matchers);

		return matchers;
	}

	/** Creates a list of matching nodes from a list of clustered interactions using a specified matching method.
	 * @param clusters
	 * @return
	 */
	public static List<MatchingNode> createClusterMatchers(ClusterList clusters, ClusterParams cparams) {
		List<ClusterDescription> msggroups = clusters.getClusters();
		ClusterMatcherFactory matcherfactory = cparams.getMatcherFactory();

		List<MatchingNode> matchers = new ArrayList<MatchingNode>(msggroups.size());

		for (Iterator<ClusterDescription> git = msggroups.iterator(); git.hasNext();) {
			ClusterDescription cdesc = git.next();
			ClusterMatcher c = matcherfactory.create(cdesc, cparams);
			matchers.add(c);
		}
		// One matcher per cluster in cluster order, so "Request i" labels line up with cluster i;
		// an empty cluster list gives an empty matcher list.
		labelPrototypes(matchers);

		return matchers;
	}

	/** Creates a responder/ response generator object. This will have the function that will be called by the system.
	 * See {@link StatelessResponder}
	 * @param matchers
	 * @param transform
	 * @return
	 */
	public static Responder createResponder(List<MatchingNode> matchers, Transformation transform) {
		return new StatelessResponder(matchers, transform);
	}

	public static Responder createResponder(List<MatchingNode> matchers, Transformation transform, boolean continueFromLastMatch) {
		return new StatelessResponder(matchers, transform, continueFromLastMatch);
	}

	public static Responder createResponder(List<MatchingNode> matchers, Transformation transform, AnalysisMetaData meta) {
		return new StatelessResponder(matchers, transform, meta);
	}

	/** Calculates weightings over the whole library and assigns them to every matching node
	 * @param ilib
	 * @param wc
	 * @param matchers
	 */
	public static void calcGlobalWeightings(InteractionLibrary ilib, WeightingsCalc wc, List<MatchingNode> matchers) {
		// All nodes are given the one Weightings object built here, so a later change to it
		// affects every node.
		int[] ws = wc.calcWeightings(ilib);
		Weightings weights = new Weightings(ws, (byte) 1);
		for (Iterator<MatchingNode> mit = matchers.iterator(); mit.hasNext();) {
			MatchingNode mn = mit.next();
			mn.setWeights(weights);
		}
	}

	/**
	 * @param matchers
	 */
	public static void labelPrototypes(List<MatchingNode> matchers) {
		// Overwrites any existing prototype description; indexes are 0-based and follow list
		// order.
		int idx = 0;
		for(MatchingNode m: matchers) {
			m.getPrototype().setDesc("Request " + idx);
			idx++;
		}
	}

	/* labels each cluster description with its index and size */
	public static void labelClusters(List<ClusterDescription> cds) {
		int idx = 0;
		for (ClusterDescription cd: cds) {
			cd.setDesc("Cluster " + idx + " (" + cd.size() + ")");
			idx++;
		}
	}

	/** Labels cluster with generic info and signatures extracted using UniqueSignature class. This takes a while
	* to do and should be run sparingly
	* @param cds
	*/
	@SuppressWarnings("serial")
	public static void labelClusterSigs(List<ClusterDescription> cds) {
		// The separator character and length limit are passed straight to UniqueSignature.
		UniqueSignature us = new UniqueSignature(new NaiveMSA(), Alignment.DEFAULT_GAP, UniqueSignature.DEF_SIGLEN);
		List<String> sigs = us.extractClusterSigs(cds);

		Iterator<String> sit = sigs.iterator();

		int idx = 0;
		for (ClusterDescription cd: cds) {
			// Assumes extractClusterSigs returns one signature per cluster in the same order; a
			// shorter list makes next() throw NoSuchElementException.
			String s = sit.next();
			// Replaces any label set by labelClusters, e.g. "Group 2 (15) "sig"".
			cd.setDesc("Group " + idx + " (" + cd.size() + ") \"" + s + "\"");
			idx++;
		}
	}

	public static String convertResponderToJson(Responder rg) {

		// Serialized with the StatelessResponder type, so fields that only exist in other
		// Responder implementations are not written.
		Type resptype = new TypeToken<StatelessResponder>(){}.getType();
		Gson gson = BilbyGsonAdapter.getGson();

		return gson.toJson(rg, resptype);
	}

	public static Responder convertJsonToResponder(String jstr) {
		Type resptype = new TypeToken<StatelessResponder>(){}.getType();
		Gson gson = BilbyGsonAdapter.getGson();
		// Always produces a StatelessResponder, whatever Responder type was written.
		return gson.fromJson(jstr, resptype);
	}

	public static void writeResponderToJson(Responder rg, String fname) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(fname));
		try {
			String jstr = convertResponderToJson(rg);

			bw.write(jstr);
		} finally {
			bw.close();
		}
	}

	public static Responder readResponderFromJson(String fname) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(fname));
		StringBuffer buf = new StringBuffer();
		String line;
		// readLine strips line terminators, so the JSON is parsed as one joined line.
		while((line = br.readLine()) != null) {
			buf.append(line);
		}
		br.close();

		return convertJsonToResponder(buf.toString());
	}


	private static final Map<String, Class<? extends ClusterDistance>> distfs = new HashMap<String, Class<? extends ClusterDistance>>();

	/** returns a list of availble ClusterDistance functions
	 * @return
	 */
	public static synchronized Map<String, Class<? extends ClusterDistance>> getDistanceFunctions() {
		// Filled on the first call only; later calls return the same mutable map. HashMap
		// iteration order is unspecified, and each Fixed/Variable pair maps to the same class.
		if (distfs.isEmpty()) {
			distfs.put("Response Similarity (Variable Length)", TruncatedNWRspClusterDist.class);
			distfs.put("Response Similarity (Fixed Length)", TruncatedNWRspClusterDist.class);
			distfs.put("Request Similarity (Variable Length)", TruncatedNWClusterDist.class);
			distfs.put("Request Similarity (Fixed Length)", TruncatedNWClusterDist.class);
		}
		return distfs;
	}

	public static String convertClusterListToJson(ClusterList clist) {
		Type ttype = new TypeToken<ClusterList>() {}. getType();
		Gson gson = BilbyGsonAdapter.getGson();

		return gson.toJson(clist, ttype);
	}

	public static ClusterList convertJsonToClusterList(String jstr) {
		Type ttype = new TypeToken <ClusterList>() {}. getType();
		Gson gson = BilbyGsonAdapter.getGson();
		return gson.fromJson(jstr, ttype);
	}

	public static void writeClusterListToJson(ClusterList clist, String fname) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(fname));

		String jstr = convertClusterListToJson(clist);

		bw.write(jstr);
		bw.close();
	}

	public static ClusterList readClusterListFromJson(String fname) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(fname));
		StringBuffer buf = new StringBuffer();
		String line;
		// Line terminators are dropped, as in readResponderFromJson.
		while((line = br.readLine()) != null) {
			buf.append(line);
		}
		br.close();

		return convertJsonToClusterList(buf.toString());
	}
}
