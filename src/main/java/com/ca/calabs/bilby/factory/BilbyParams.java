/*
 * Holds the tuning settings for matching, substitution, alignment, weighting and clustering. Each
 * setting starts from a field default and can be overridden from a Properties map whose keys are
 * the S_ constants. The Properties constructor reads each known key, maps names to classes or
 * numeric codes, and hands the cluster keys to parseClusterProperties. asProperties writes the
 * fields back under the same keys, and getInstance lazily builds one shared object from a
 * bilby.properties file. The convenience setters turn simple choices into these fields, and the
 * final getters pass this object to ResponderFactory to build working components.
 */
package com.ca.calabs.bilby.factory;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.Transformation;
import com.ca.calabs.bilby.cluster.AutoVAT;
import com.ca.calabs.bilby.cluster.CentroidClusterMatcher;
import com.ca.calabs.bilby.cluster.ClusterDistance;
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
import com.ca.calabs.bilby.cluster.WholeClusterMatcher;
import com.ca.calabs.bilby.cluster.fixed.FixedClustering;
import com.ca.calabs.bilby.cluster.fixed.OpSig;
import com.ca.calabs.bilby.input.BilbyGsonAdapter;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the contents of a properties file or map object and uses them to configure a simulation.
 *
 */
public class BilbyParams implements Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes instances serialized earlier
	 * unreadable by this class.
	 */
	private static final long serialVersionUID = 8893813106089454933L;

	/**
	 * Display labels accepted only by setClusterDistanceMethod; they are values, not property
	 * keys, and are never written to a Properties map.
	 */
	public static final String S_VAL_CLUSTER_RQ = "Request Matching";
	public static final String S_VAL_CLUSTER_RP = "Response Matching";
	/**
	 * Property keys looked up by the constructor and parseClusterProperties and written by
	 * asProperties; each key is parsed on its own, so keys may be absent or appear in any order.
	 */
	public static final String S_RESPONSE_GENERATOR = "com.ca.sv.opaque.responsegenerator.class";
	public static final String S_SELECTOR = "com.ca.sv.opaque.selector.class";
	public static final String S_DISTTHRESHOLD = "com.ca.sv.opaque.basicselector.threshold";
	public static final String S_DISTANCEF = "com.ca.sv.opaque.basicselector.distancef";
	public static final String S_NWDIST_IDENTICAL = "com.ca.sv.opaque.weightednwdistance.identical";
	public static final String S_NWDIST_DIFFERENT = "com.ca.sv.opaque.weightednwdistance.different";
	public static final String S_NWDIST_GAP = "com.ca.sv.opaque.weightednwdistance.gap";	
	public static final String S_WEIGHTINGS_MEASURE = "com.ca.sv.opaque.weightingscalc.measure";
	public static final String S_WEIGHTINGS_MINVAL = "com.ca.sv.opaque.weightingscalc.minval";
	public static final String S_WEIGHTINGS_SCALEMETHOD = "com.ca.sv.opaque.weightingscalc.scalemethod";
	public static final String S_WEIGHTINGS_SCALEFACTOR = "com.ca.sv.opaque.weightingscalc.scalefactor";
	public static final String S_WEIGHTINGS_SCALEEXP = "com.ca.sv.opaque.weightingscalc.scaleexp";
	public static final String S_WEIGHTINGS_NORMALISE = "com.ca.sv.opaque.weightingscalc.normalise";
	public static final String S_WEIGHTINGS_INVERT = "com.ca.sv.opaque.weightingscalc.invert";
	public static final String S_TRANSFORMATION = "com.ca.sv.opaque.transformation.class";
	public static final String S_MINLEN = "com.ca.sv.opaque.substitution.minlen";
	public static final String S_EXCLUDECHARS = "com.ca.sv.opaque.substitution.excludechars";
	public static final String S_ALIGNMENT = "com.ca.sv.opaque.substitution.alignment.class";
	public static final String S_ALIGNIDENTICAL = "com.ca.sv.opaque.nwalign.identical";
	public static final String S_ALIGNDIFFERENT = "com.ca.sv.opaque.nwalign.different";
	public static final String S_ALIGNGAP = "com.ca.sv.opaque.nwalign.gap";
	public static final String S_ADJUSTFLAG = "com.ca.sv.opaque.substitution.adjustflag";
	public static final String S_ALIGNWILDCARDSCORE = "com.ca.sv.opaque.nwalign.wildcardscore";
	public static final String S_ALIGNSPECIALCHAR = "com.ca.sv.opaque.nwalign.specialcharacter";
	public static final String S_ALIGNSPECIALSCORE = "com.ca.sv.opaque.nwalign.specialscore";
	public static final String S_ALIGN_WALIGN = "com.ca.sv.opaque.nwalign.walign";
	public static final String S_CLUSTER_ENABLE = "com.ca.sv.opaque.cluster.enable";
	public static final String S_CLUSTER_CENTROID = "com.ca.sv.opaque.cluster.centroid.class";
	public static final String S_CLUSTER_METHOD = "com.ca.sv.opaque.cluster.method.class";
	public static final String S_CLUSTER_DISTANCE = "com.ca.sv.opaque.cluster.distance.class";
	public static final String S_CLUSTER_NW_IDENTICAL = "com.ca.sv.opaque.cluster.distance.nw.identical";
	public static final String S_CLUSTER_NW_DIFFERENT = "com.ca.sv.opaque.cluster.distance.nw.different";
	public static final String S_CLUSTER_NW_GAP = "com.ca.sv.opaque.cluster.distance.nw.gap";
	public static final String S_CLUSTER_WEIGHTINGS_MEASURE = "com.ca.sv.opaque.cluster.distance.nw.weighting";
	public static final String S_CLUSTER_WEIGHTINGS_SCALEFACTOR = "com.ca.sv.opaque.cluster.distance.nw.scalefactor";
	public static final String S_CLUSTER_WEIGHTINGS_SCALEEXP = "com.ca.sv.opaque.cluster.weightingscalc.scaleexp";
	public static final String S_CLUSTER_WEIGHTINGS_NORMALISE = "com.ca.sv.opaque.cluster.weightingscalc.normalise";
	public static final String S_CLUSTER_WEIGHTINGS_SCALEMETHOD = "com.ca.sv.opaque.cluster.weightingscalc.scalemethod";
	public static final String S_CLUSTER_PROCESSOR = "com.ca.sv.opaque.cluster.processor.class";
	public static final String S_CLUSTER_MATCHER = "com.ca.sv.opaque.cluster.matcher.class";
	public static final String S_CLUSTER_CONSENSUS_THRESHOLD = "com.ca.sv.opaque.cluster.consensus.threshold";
	public static final String S_CLUSTER_CONSENSUS_WILDCARD_FLAG = "com.ca.sv.opaque.cluster.consensus.wildcard";
	public static final String S_CLUSTER_CONSENSUS_GAP_REMOVE ="com.ca.sv.opaque.cluster.consensus.gapremove";
	public static final String S_CLUSTER_FIXEDOPS = "com.ca.sv.opaque.cluster.fixedops";
	public static final String S_CLUSTER_WRONGPERCENTAGE = "com.ca.sv.opaque.cluster.wrongpercentage";
	public static final String S_CLUSTER_NCLUSTERS = "com.ca.sv.opaque.cluster.nclusters";
	public static final String S_CACHE_CLUSTERS = "com.ca.sv.opaque.cacheclusters";
	public static final String S_CACHE_PATH = "com.ca.sv.opaque.cachepath";
	
	
	/**
	 * Shared object built by getInstance; volatile so a thread that sees it non-null outside the
	 * lock also sees its fully built fields. Being static, it and the logger are left out by both
	 * Java serialization and Gson.
	 */
	private static volatile BilbyParams instance = null;
	
	private static final Logger log = LoggerFactory.getLogger ( BilbyParams.class ) ;

	// values
	
	// basic responder
	double threshold = 1.0;
	/**
	 * Distance function for message matching; the constructor accepts only the simple names
	 * WeightedNWDist, SimpleDistance and HashDistance, and asProperties writes the simple name
	 * back.
	 */
	Class<? extends DistanceF> distancef = WeightedNWDist.class;

	// nw alignment
	int nwDistIdentical = 1;
	/**
	 * Weighted NW distance scores for identical, differing and gap positions, defaults 1, -1 and
	 * -1; they are separate from the nwalign scores and the clusterNw scores below.
	 */
	int nwDistDifferent = -1;
	int nwDistGap = -1;

	// weighting calculations
	int weightingsMethod = 2;
	/**
	 * Weighting codes are set from names: measure Diversity=2, Shannon=1, Gini=3, None=0; scale
	 * method Hyper=1, Exp=2, Threshold=3, Sigmoid=4. So the defaults 2 and 1 select Diversity and
	 * Hyper.
	 */
	int weightingsMinVal = 1;
	int weightingsScaleMethod = 1;
	double weightingsScaleFactor = 2.0;
	/**
	 * setEntropyScaling stores the negated level here and getEntropyScaling reports its magnitude,
	 * so the default -1 reads back as level 1.
	 */
	int weightingsScaleExp = -1;
	boolean weightingsNormalise = true;
	
	// substitution
	Class<? extends Transformation> transformClass = Substitution.class;
	/**
	 * isBinary and setIsBinary are the inverse of this flag, so the default false means binary
	 * mode.
	 */
	boolean adjustFlag = false;
	int	substMinLen = 4;
	/**
	 * Padding characters for substitution, default space and '@'; a property value replaces the
	 * whole set with its own characters.
	 */
	char[] substExclude = { ' ', '@' };
	/**
	 * setIsFixed switches this between FixedAlignment and NWAlignment, and isFixed tests for
	 * FixedAlignment.
	 */
	Class<? extends Alignment> substAlignmentClass = NWAlignment.class;

	// nw alignment
	int nwalignIdentical = 1;
	int nwalignDifferent = -1;
	int nwalignGap = -1;
	/**
	 * Stored as bytes, so the property values must lie in -128 to 127 for Byte.parseByte; the
	 * defaults 3 and 100 do.
	 */
	byte nwalignMethod =3;
	int nwalignWildcardScore = 0;
	/**
	 * Delimiter characters, null by default; asProperties omits this key while it is null.
	 */
	char[] nwalignSpecialChar = null;
	byte nwalignSpecialScore = 100;
	
	// clustering
	boolean doCluster = false;
	/**
	 * Cluster component classes chosen by simple name in parseClusterProperties; the defaults are
	 * ConsensusSelector, AutoVAT and TruncatedNWRspClusterDist.
	 */
	Class<? extends PrototypeSelector> centroidSelClass = ConsensusSelector.class;
	Class<? extends ClusterMethod> clusterMethClass = AutoVAT.class;
	Class<? extends ClusterDistance> clusterDistClass = TruncatedNWRspClusterDist.class;
	int clusterNwIdentical = 1;
	int clusterNwDifferent = -1;
	int clusterNwGap = -1;

	/**
	 * Holds a nested Factory class. asProperties writes the simple name of its enclosing class,
	 * and parseClusterProperties maps that name back to the same Factory.
	 */
	Class<? extends ClusterMatcherFactory> clusterFact = CentroidClusterMatcher.Factory.class;
	
	//fixed ops
	String opsigfile;
	/**
	 * Path and parsed contents of the operation-signature file, both null until the fixedops key
	 * is given; asProperties writes out only the path.
	 */
	List<OpSig> osList=null;
	double wrongpercent = 0.0;
	
	//consensusSelector
	double consensusthreshold = 0.80;
	/**
	 * Cluster count, default 10, read from the nclusters key and also set through
	 * setNumberOfClusters.
	 */
	int nclusters = 10;
	boolean wildcard_flag = true;
	boolean gap_remover = true;
	
	/**
	 * Cluster weighting measure, using the same codes as weightingsMethod but parsed
	 * case-sensitively.
	 */
	int clusterWeightingMethod = 2;
	
	int clusterWeightingsScaleExp = -1;
	boolean clusterWeightingsNormalise = true;
	int clusterWeightingsScaleMethod = 1;
	/**
	 * Public, unlike the other settings, so callers can read or set these three fields without
	 * accessors; cachePath defaults to the relative path tmp.
	 */
	public double clweightingsScaleFactor = 2.0;
	public boolean doCacheClusters = false;
	public String cachePath = "tmp";

	
	/**
	 * Constructor.
	 */
	public BilbyParams() {
		
	}
	
	/**
	 * Create from a properties map.
	 */
	public BilbyParams(Properties props) {
		// Every key is optional, and an absent key keeps the field default. For most keys a value
		// that cannot be parsed is logged and the default kept. Example: a threshold of 0.5 gives
		// 0.5, while abc logs a warning and leaves 1.0.
		String p;
		
		// basic responder
		if((p = props.getProperty(S_DISTTHRESHOLD)) != null) {
			try {
				this.threshold = Double.parseDouble(p);
			} catch(NumberFormatException e) {
				log.warn("com.ca.sv.opaque.basicselector.threshold not a valid double: " + p);
			}
		}
		
		if((p = props.getProperty(S_DISTANCEF)) != null) {
			// Compared case-sensitively with simple class names; any other value, including a
			// fully qualified class name, logs a warning and keeps the current function.
			if ("WeightedNWDist".equals(p)) {
				this.distancef = WeightedNWDist.class;
			} else if ("SimpleDistance".equals(p)) {
				this.distancef = SimpleDistance.class;
			} else if ("HashDistance".equals(p)) {
				this.distancef = HashDistance.class;			
			} else {
				log.warn("com.ca.sv.opaque.basicselector.distancef invalid distance function: " + p);
			}
			
		}

		// weighted nw distance
		if((p = props.getProperty(S_NWDIST_IDENTICAL)) != null) {
			try {
				this.nwDistIdentical = Integer.parseInt(p);
			} catch (NumberFormatException e) {
				log.warn("com.ca.sv.opaque.weightednwdistance.identical not a valid integer: " + p);
			}
		}
		if((p = props.getProperty(S_NWDIST_DIFFERENT)) != null) {
			try {
				this.nwDistDifferent = Integer.parseInt(p);
			} catch (NumberFormatException e) {
				log.warn("com.ca.sv.opaque.weightednwdistance.different not a valid integer: " + p);
			}			
		}
		if((p = props.getProperty(S_NWDIST_GAP)) != null) {
			try {
				this.nwDistGap = Integer.parseInt(p);
			} catch (NumberFormatException e) {
				log.warn("com.ca.sv.opaque.weightednwdistance.gap not a valid integer: " + p);
			}
		}

		// weighting calculations
		if((p = props.getProperty(S_WEIGHTINGS_MEASURE)) != null) {
			// Measure names are compared ignoring case, so diversity and DIVERSITY both give code
			// 2.
			if (p.equalsIgnoreCase("Diversity")) {
				this.weightingsMethod = 2;
			}
			else if (p.equalsIgnoreCase("Shannon")) {
				this.weightingsMethod = 1;
			}
			else if (p.equalsIgnoreCase("Gini")) {
				this.weightingsMethod = 3;
			}
			else if (p.equalsIgnoreCase("None")) {
				this.weightingsMethod = 0;
			}
			else {
				log.warn("com.ca.sv.opaque.weightingscalc.measure is an invalid weighting method: " + p);
			}
		}

		// An unknown scale method logs a warning and keeps the current code, 1 by default.
		if((p = props.getProperty(S_WEIGHTINGS_SCALEMETHOD)) != null) {
			if (p.equalsIgnoreCase("Hyper")) {
				this.weightingsScaleMethod = 1;
			}
			else if (p.equalsIgnoreCase("Exp")) {
				this.weightingsScaleMethod = 2;
			}
			else if (p.equalsIgnoreCase("Threshold")) {
				this.weightingsScaleMethod = 3;
			}
			else if (p.equalsIgnoreCase("Sigmoid")) {
				this.weightingsScaleMethod = 4;
			}
			else {
				log.warn("com.ca.sv.opaque.weightingscalc.measure is an invalid weighting method: " + p);
			}
		}

		if((p = props.getProperty(S_WEIGHTINGS_MINVAL)) != null) {
			try {
				this.weightingsMinVal = Integer.parseInt(p);
			} catch(NumberFormatException e) {
				log.warn("com.ca.sv.opaque.weightingscalc.minval is not a valid integer: " + p);
			}
		}
		if((p = props.getProperty(S_WEIGHTINGS_SCALEFACTOR)) != null) {
			try {
				// Any text that Double.parseDouble accepts works here, such as 2, 2.5 or 1e1.
				this.weightingsScaleFactor = Double.parseDouble(p);
			} catch(NumberFormatException e) {
				log.warn("com.ca.sv.opaque.weightingscalc.scalefactor is not a valid double: " + p);
			}
		}
		if((p = props.getProperty(S_WEIGHTINGS_SCALEEXP)) != null) {
			try {
				this.weightingsScaleExp = Integer.parseInt(p);
			} catch(NumberFormatException e) {
				log.warn("com.ca.sv.opaque.weightingscalc.scaleexp is not a valid integer: " + p);
			}
		}
		// Boolean.parseBoolean yields true only for true in any case, and false for everything
		// else, so a value such as yes sets the flag to false rather than keeping the default.
		if((p = props.getProperty(S_WEIGHTINGS_NORMALISE)) != null) {
			try {
				this.weightingsNormalise = Boolean.parseBoolean(p);
			} catch(NumberFormatException e) {
				log.warn("com.ca.sv.opaque.weightingscalc.normalise is not a boolean value: " + p);
			}
		}

		// substitution
		if((p = props.getProperty(S_TRANSFORMATION)) != null) {
			if ("Substitution".equals(p)) {
				// Names are case-sensitive, and Substitution is also the default, so an unknown
				// name logs a warning and keeps Substitution.
				this.transformClass = Substitution.class ;
			} else if ("NullTransform".equals(p)) {
				this.transformClass = NullTransform.class ;
			} else {
				log.warn("com.ca.sv.opaque.transformation.class not valid: " + p);
			}
		}

		if((p = props.getProperty(S_ADJUSTFLAG)) != null) {
			// Only the exact lower-case text true changes the flag; any other value, including
			// false, leaves the flag as it is.
			if(p.equals ( "true" ) ) {
				this.adjustFlag = true ;
			}
		} 
		
		if((p = props.getProperty(S_MINLEN)) != null) {
			try {
				this.substMinLen = Integer.parseInt(p);
			} catch (NumberFormatException e) {
				log.warn("com.ca.sv.opaque.substitution.minlen is not a valid integer: " + p);
			}
		}
		
		if((p = props.getProperty(S_EXCLUDECHARS)) != null) {
			// The whole string becomes the exclusion set, one entry per character; an empty value
			// gives an empty array.
			this.substExclude = p.toCharArray ( ) ;
		}
		
		// Unknown alignment names are ignored without a warning, keeping NWAlignment or whatever
		// was set before.
		if ((p=props.getProperty(S_ALIGNMENT)) != null) {
			if (p.equals("NWAlignment")) {
				this.substAlignmentClass = NWAlignment.class;
			} else if (p.equals("FixedAlignment")) {
				this.substAlignmentClass = FixedAlignment.class;
			}
		}
		
		// nw alignment
		if((p = props.getProperty(S_ALIGNIDENTICAL)) != null) {
			try {
				this.nwalignIdentical = Integer.parseInt(p);
			} catch (NumberFormatException e) {
				log.warn("com.ca.sv.opaque.nwalign.identical not a valid integer: " + p);
			}
		}
		if((p = props.getProperty(S_ALIGNDIFFERENT)) != null) {
			try {
				this.nwalignDifferent = Integer.parseInt(p);
			} catch (NumberFormatException e) {
				log.warn("com.ca.sv.opaque.nwalign.different not a valid integer: " + p);
			}			
		}
		if((p = props.getProperty(S_ALIGNGAP)) != null) {
			try {
				this.nwalignGap = Integer.parseInt(p);
			} catch (NumberFormatException e) {
				log.warn("com.ca.sv.opaque.nwalign.gap not a valid integer: " + p);
			}
		}		
		if ( ( p = props.getProperty ( S_ALIGNWILDCARDSCORE ) ) != null ) {
			try {
				this.nwalignWildcardScore = Integer.parseInt ( p ) ;
			} catch(NumberFormatException e) {
				log.warn( "com.ca.sv.opaque.nwalign.wildcardscore not a valid integer: " + p ) ;
			}
		}
		if ( ( p = props.getProperty ( S_ALIGNSPECIALCHAR ) ) != null ) {
			// The full text becomes the delimiter array, and asProperties writes it back as one
			// string.
			this.nwalignSpecialChar = p.toCharArray ( ) ;
		}
		
		// user defined alignment method
		if ( ( p = props.getProperty ( S_ALIGN_WALIGN ) ) != null ) {
			// These byte values are parsed without a catch, unlike the integer keys, so text that
			// is not a number in -128 to 127 throws NumberFormatException out of the constructor.
			this.nwalignMethod = Byte.parseByte ( p ) ;
		}
		if ( ( p = props.getProperty ( S_ALIGNSPECIALSCORE ) ) != null ) {
			this.nwalignSpecialScore = Byte.parseByte ( p ) ;
		}

		// Cluster keys are parsed separately; parseClusterProperties reads only its own keys and
		// the response generator key, so running it between the alignment and cache keys does not
		// change the result.
		parseClusterProperties(props);
		
		if ( ( p = props.getProperty ( S_CACHE_CLUSTERS ) ) != null ) {
			try { 
				this.doCacheClusters = Boolean.parseBoolean ( p ) ;
			} catch( NumberFormatException e ) {
				log.warn( "com.ca.sv.opaque.cacheclusters not a valid boolean: " + p ) ;
			}
		}
		
		if ( ( p = props.getProperty ( S_CACHE_PATH ) ) != null ) {
			// Taken verbatim, with no trimming and no check that the path exists.
			this.cachePath = p ;
		}
	}
	
	/**
	 * Reads the cluster keys with the same rule as the constructor: absent keys keep their
	 * defaults, and most unrecognised names log a warning and keep the current value.
	 */
	private void parseClusterProperties(Properties props) {
		
		String p;
		
		// The enable key, when present, decides alone, and any value other than true in any case
		// turns clustering off.
		if((p = props.getProperty(S_CLUSTER_ENABLE)) != null) {
			try {
				this.doCluster = Boolean.parseBoolean(p);
			} catch(NumberFormatException e) {				
				log.warn("com.ca.sv.opaque.cluster.enable is not a boolean value: " + p);
			}
		}
		// otherwise fall back to the response generator setting
		else if ( ( p = props.getProperty ( "com.ca.sv.opaque.responsegenerator.class" ) ) != null ) {
			// Only this exact generator name turns clustering on; any other value leaves doCluster
			// at its default false.
			if ( "ClusteredResponseGenerator".equals ( p ) ) {
				this.doCluster = true;
			}
		}
		

		
		if ( ( p = props.getProperty ( S_CLUSTER_CENTROID ) ) != null ) {
			
			if ( "SimpleCentroidSelector".equals ( p ) ) {
				this.centroidSelClass = SimpleCentroidSelector.class;
			}		
			
			else if ( "MSASelector".equals ( p ) ) {
				this.centroidSelClass = MSASelector.class;
			}		
			
			else if ( "ConsensusSelector".equals ( p ) ) {
				this.centroidSelClass = ConsensusSelector.class;
			}
			
			else {
				log.warn ( "Unrecognised value for com.ca.sv.opaque.cluster.centroid.class: " + p ) ;
			}
		}		
		
		// A malformed threshold logs a warning and keeps the default 0.80.
		if ( ( p = props.getProperty ( S_CLUSTER_CONSENSUS_THRESHOLD ) ) != null ) {
			try {
				this.consensusthreshold = Double.parseDouble ( p ) ;
			} catch ( NumberFormatException e ) {
				log.warn ( "com.ca.sv.opaque.cluster.consensus.threshold is not a valid double: " + p ) ;
			}
		}
		
		if ( ( p = props.getProperty ( S_CLUSTER_CONSENSUS_WILDCARD_FLAG ) ) != null ) {
			// No catch is needed because parseBoolean cannot fail; any value other than true turns
			// the wildcard and gap-removal flags off.
			this.wildcard_flag = Boolean.parseBoolean ( p ) ;
		}
		
		if ( ( p = props.getProperty ( S_CLUSTER_CONSENSUS_GAP_REMOVE ) ) != null ) {
			this.gap_remover = Boolean.parseBoolean ( p ) ;
		}
		
		
		
		if ( ( p = props.getProperty ( S_CLUSTER_METHOD ) ) != null ) {		
		
			// Names are compared case-sensitively, and the chained else-if stops at the first
			// match; an unknown name logs a warning and keeps AutoVAT or the earlier choice.
			if ( "VisualClustering".equals ( p ) ) {
				this.clusterMethClass = VisualClustering.class;
			} else 
				
			if ( "FixedClustering".equals ( p ) ) {
				this.clusterMethClass = FixedClustering.class;
			} else			
			
			if ( "KMedoids".equals ( p ) ) {
				this.clusterMethClass = KMedoids.class;
			} else
				
			if ( "AutoVAT".equals ( p ) ) {
				this.clusterMethClass = AutoVAT.class;
			}
			else {
				log.warn ( "Unrecognised value for com.ca.sv.opaque.cluster.method.class: " + p ) ;
			}
		}	
		
		if ( ( p = props.getProperty ( S_CLUSTER_DISTANCE ) ) != null ) {
			
			// TruncatedNWRspClusterDist is both the default here and the class that
			// setClusterDistanceMethod picks for Response Matching.
			if ( "NWClusterDist".equals ( p ) ) {
				this.clusterDistClass = NWClusterDist.class;
			} else			
				
			if ( "NWRspClusterDist".equals ( p ) ) {
				this.clusterDistClass = NWRspClusterDist.class;
			} else
				
			if ( "TruncatedNWClusterDist".equals ( p ) ) {
				this.clusterDistClass = TruncatedNWClusterDist.class;
			} else				
				
			if ( "TruncatedNWRspClusterDist".equals ( p ) ) {
				this.clusterDistClass = TruncatedNWRspClusterDist.class;
			} else		
			
			if ( "SimpleClusterDistance".equals(p)) {
				this.clusterDistClass = SimpleClusterDistance.class;
			}
			
			else {
				log.warn ( "Unrecognised value for com.ca.sv.opaque.cluster.distance.class: " + p ) ;
			}
		}	
		
		if ( ( p = props.getProperty ( S_CLUSTER_NW_IDENTICAL ) ) != null ) {
			try {
				this.clusterNwIdentical = Integer.parseInt ( p ) ;
			} catch ( NumberFormatException e ) {
				log.warn ( "com.ca.sv.opaque.cluster.distance.nw.identical not a valid integer: " + p ) ;
			}			
		}
		
		if ( ( p = props.getProperty ( S_CLUSTER_NW_DIFFERENT ) ) != null ) {
			try {
				this.clusterNwDifferent = Integer.parseInt ( p ) ;
			} catch ( NumberFormatException e ) {
				log.warn ( "com.ca.sv.opaque.cluster.distance.nw.different not a valid integer: " + p ) ;
			}
		}
		
		if ( ( p = props.getProperty ( S_CLUSTER_NW_GAP ) ) != null ) {
			try {
				this.clusterNwGap = Integer.parseInt ( p ) ;
			} catch ( NumberFormatException e ) {
				log.warn ( "com.ca.sv.opaque.cluster.distance.nw.gap not a valid integer: " + p ) ;
			}
		}
		
		if ( ( p = props.getProperty ( S_CLUSTER_WEIGHTINGS_MEASURE ) ) != null ) {
			// These names are compared case-sensitively, unlike the general measure, so diversity
			// here logs a warning and keeps code 2.
			if (p.equals("Diversity")) {
				this.clusterWeightingMethod = 2;
			}
			else if (p.equals("Shannon")) {
				this.clusterWeightingMethod = 1;
			}
			else if (p.equals("Gini")) {
				this.clusterWeightingMethod = 3;
			}
			else if (p.equals("None")) {
				this.clusterWeightingMethod = 0;
			}
			else {
				log.warn("com.ca.sv.opaque.cluster.distance.nw.weighting is an invalid weighting method: " + p);
			}
		}
		
		// cluster weighting scaling
		if ( ( p = props.getProperty ( S_CLUSTER_WEIGHTINGS_SCALEMETHOD ) ) != null ) {
			if(p.equalsIgnoreCase("Hyper")) {
				this.clusterWeightingsScaleMethod = 1 ;
			}
			else if(p.equalsIgnoreCase("Exp")) {
				this.clusterWeightingsScaleMethod = 2 ;
			}
			else if(p.equalsIgnoreCase("Threshold")) {
				this.clusterWeightingsScaleMethod = 3 ;
			}
			else if(p.equalsIgnoreCase("Sigmoid")) {
				this.clusterWeightingsScaleMethod = 4 ;
			}
			else {
				log.warn( "com.ca.sv.opaque.weightingscalc.scalemethod is an invalid weighting scale method: " + p);
			}
		}		
		
		// Stored in the public clweightingsScaleFactor, apart from the matching scale factor.
		if((p = props.getProperty(S_CLUSTER_WEIGHTINGS_SCALEFACTOR)) != null) {
			try {
				this.clweightingsScaleFactor = Double.parseDouble(p);
			} catch(NumberFormatException e) {
				log.warn("com.ca.sv.opaque.cluster.distance.nw.scalefactor is not a valid double: " + p);
			}
		}		
		
		// The matcher key takes precedence: the second assignment runs only when the first lookup
		// returns null, so the processor key is read only if the matcher key is absent. Both keys
		// accept the simple class names or the Processor names, and any other value is ignored
		// without a warning.
		if ( ( p = props.getProperty ( S_CLUSTER_MATCHER ) ) != null || 
				( p = props.getProperty ( S_CLUSTER_PROCESSOR ) ) != null) {

			if ( WholeClusterMatcher.class.getSimpleName ( ).equals ( p ) ||
					"WholeClusterProcessor".equals ( p ) ) {
				this.clusterFact = WholeClusterMatcher.Factory.class;
			} else if ( CentroidClusterMatcher.class.getSimpleName ( ).equals ( p ) ||
					"CentroidClusterProcessor".equals ( p ) ) {
				this.clusterFact = CentroidClusterMatcher.Factory.class;
			}
			
		}
		
		// The path is kept for asProperties, and the signatures are read from that file at once,
		// during construction.
		if ( ( p = props.getProperty(S_CLUSTER_FIXEDOPS)) != null) {
			this.opsigfile=p;
			this.osList=FixedClustering.readOpSigFromFile ( p ) ;
		}
		
		if ( (p = props.getProperty  ( S_CLUSTER_WRONGPERCENTAGE ) ) != null)
		{
			// Parsed without a catch, so a malformed percentage or cluster count throws
			// NumberFormatException out of the constructor instead of being logged.
			this.wrongpercent = Double.parseDouble(p);
		}
		
		if( ( p = props.getProperty ( S_CLUSTER_NCLUSTERS) ) != null)
		{
			this.nclusters = Integer.parseInt(p);
		}
		
		if((p = props.getProperty(S_CLUSTER_WEIGHTINGS_SCALEEXP)) != null) {
			try {
				this.clusterWeightingsScaleExp  = Integer.parseInt(p);
			} catch(NumberFormatException e) {
				log.warn("com.ca.sv.opaque.cluster.weightingscalc.scaleexp is not a valid integer: " + p);
			}
		}
		if((p = props.getProperty(S_CLUSTER_WEIGHTINGS_NORMALISE)) != null) {
			try {
				this.clusterWeightingsNormalise   = Boolean.parseBoolean(p);
			} catch(NumberFormatException e) {
				log.warn("com.ca.sv.opaque.cluster.weightingscalc.normalise is not a boolean value: " + p);
			}
		}		
	}

	/**
	 * Builds a new map from the current fields, under the same keys the constructor reads. Class
	 * fields are written as simple names and numeric codes are turned back into names through
	 * WeightingsCalc. Null class, array and path fields are skipped because Properties, being a
	 * Hashtable, rejects null values.
	 */
	public Properties asProperties() {

		Properties props = new Properties ( ) ;

		// basic responder
		props.setProperty ( S_DISTTHRESHOLD, Double.toString ( this.threshold ) ) ;

		if(this.distancef != null) {
			props.setProperty ( S_DISTANCEF, this.distancef.getSimpleName() ) ;			
		}
		
		// nw alignment
		props.setProperty ( S_NWDIST_IDENTICAL, Integer.toString ( this.nwDistIdentical ) ) ;
		props.setProperty ( S_NWDIST_DIFFERENT, Integer.toString ( this.nwDistDifferent ) ) ;
		props.setProperty ( S_NWDIST_GAP, Integer.toString ( this.nwDistGap ) ) ;
		
		// weighing calculations
		props.setProperty ( S_WEIGHTINGS_MEASURE, WeightingsCalc.eMethNames ( ).get ( this.weightingsMethod ) ) ;
		props.setProperty ( S_WEIGHTINGS_MINVAL, Integer.toString ( this.weightingsMinVal ) ) ;
		props.setProperty ( S_WEIGHTINGS_SCALEMETHOD, WeightingsCalc.scalerNames ( ).get ( this.weightingsScaleMethod ) ) ;
		props.setProperty ( S_WEIGHTINGS_SCALEFACTOR, Double.toString ( this.weightingsScaleFactor ) ) ;
		props.setProperty ( S_WEIGHTINGS_SCALEEXP, Integer.toString ( this.weightingsScaleExp ) ) ;
		props.setProperty ( S_WEIGHTINGS_NORMALISE, Boolean.toString ( this.weightingsNormalise ) ) ;
		
		// substitution
		if(this.transformClass != null) {
			props.setProperty ( S_TRANSFORMATION, this.transformClass.getSimpleName() ) ;
		}		
		
		props.setProperty ( S_MINLEN, Integer.toString(this.substMinLen));
		if(this.substExclude != null) {
			props.setProperty ( S_EXCLUDECHARS, new String(this.substExclude));
		}
		
		if(this.substAlignmentClass != null) {
			props.setProperty ( S_ALIGNMENT, this.substAlignmentClass.getSimpleName() ) ;
		}
		
		// nw alignment
		props.setProperty ( S_ALIGNIDENTICAL, Integer.toString ( this.nwalignIdentical ) ) ;
		props.setProperty ( S_ALIGNDIFFERENT, Integer.toString ( this.nwalignDifferent ) ) ;
		props.setProperty ( S_ALIGNGAP, Integer.toString ( this.nwalignGap ) ) ;
		props.setProperty ( S_ADJUSTFLAG, Boolean.toString ( this.adjustFlag ) ) ;
		props.setProperty ( S_ALIGNWILDCARDSCORE, Integer.toString ( this.nwalignWildcardScore ) ) ;
		if(this.nwalignSpecialChar != null ) {
			props.setProperty ( S_ALIGNSPECIALCHAR, new String(this.nwalignSpecialChar));
		}
		// The byte settings are widened to int for formatting, so the special score 100 is written
		// as 100.
		props.setProperty ( S_ALIGNSPECIALSCORE, Integer.toString ( this.nwalignSpecialScore ) ) ;
		props.setProperty ( S_ALIGN_WALIGN, Integer.toString ( this.nwalignMethod ) ) ;
		
		props.setProperty ( S_CLUSTER_ENABLE, Boolean.toString ( this.doCluster ) ) ;
	
		// clustering
		if(this.centroidSelClass != null) {
			props.setProperty ( S_CLUSTER_CENTROID, this.centroidSelClass.getSimpleName() ) ;		
		}
		
		if(this.clusterMethClass != null) {
			props.setProperty ( S_CLUSTER_METHOD, this.clusterMethClass.getSimpleName() ) ;			
		}
		
		if(this.clusterDistClass != null) {
			props.setProperty ( S_CLUSTER_DISTANCE, this.clusterDistClass.getSimpleName() ) ;
		}
				
		props.setProperty(S_CLUSTER_NW_IDENTICAL, Integer.toString(this.clusterNwIdentical));
		props.setProperty(S_CLUSTER_NW_DIFFERENT, Integer.toString(this.clusterNwDifferent));
		props.setProperty(S_CLUSTER_NW_GAP, Integer.toString(this.clusterNwGap));
		
		// cluster weighing calculations
		props.setProperty ( S_CLUSTER_WEIGHTINGS_MEASURE, WeightingsCalc.eMethNames ( ).get ( this.clusterWeightingMethod ) ) ;
		props.setProperty(S_CLUSTER_WEIGHTINGS_SCALEFACTOR, Double.toString(this.clweightingsScaleFactor));
		props.setProperty(S_CLUSTER_WEIGHTINGS_SCALEEXP, Integer.toString(this.clusterWeightingsScaleExp));
		props.setProperty(S_CLUSTER_WEIGHTINGS_SCALEMETHOD, WeightingsCalc.scalerNames().get(this.clusterWeightingsScaleMethod));
	
		props.setProperty(S_CLUSTER_WEIGHTINGS_NORMALISE, Boolean.toString(this.clusterWeightingsNormalise));

		Class<?> cl;
		// Example: WholeClusterMatcher.Factory has the enclosing class WholeClusterMatcher, so
		// that name is written and parseClusterProperties maps it back to
		// WholeClusterMatcher.Factory. A top-level factory class has no enclosing class and is not
		// written.
		if(this.clusterFact != null && (cl=this.clusterFact.getEnclosingClass()) != null) {
			props.setProperty ( S_CLUSTER_MATCHER, cl.getSimpleName() ) ;
		}
		props.setProperty(S_CLUSTER_CONSENSUS_WILDCARD_FLAG, Boolean.toString(this.wildcard_flag));
		props.setProperty(S_CLUSTER_CONSENSUS_THRESHOLD, Double.toString(this.consensusthreshold));
		props.setProperty (S_CLUSTER_CONSENSUS_GAP_REMOVE, Boolean.toString(this.gap_remover));
	
		props.setProperty(S_CLUSTER_NCLUSTERS,Integer.toString(this.nclusters));
		
		// Only the path is written; osList is loaded again from that file when the map is parsed.
		if (this.opsigfile != null) {
		
		props.setProperty(S_CLUSTER_FIXEDOPS, this.opsigfile);
	} 
		
		props.setProperty(S_CLUSTER_WRONGPERCENTAGE, Double.toString(this.wrongpercent));
		props.setProperty ( BilbyParams.S_CACHE_CLUSTERS , Boolean.toString( this.doCacheClusters ) ) ;
		props.setProperty ( BilbyParams.S_CACHE_PATH, this.cachePath ) ;
		
		return props ;
	
	}
	
	
	/**
	 * Guards the one-time creation in getInstance; being private, no outside code can hold this
	 * monitor.
	 */
	private static final Object INSTANCE_LOCK = new Object();
	
	
	
	/**
	 * Returns the one shared instance, building it on the first call from bilby.properties. The
	 * unlocked check serves later calls without locking, and the check inside the lock stops two
	 * threads from each building one. The instance is never replaced, so later edits to the file
	 * are not seen.
	 */
	public static BilbyParams getInstance() {
		
		if ( instance != null ) {
			return instance ;
		}
		
		synchronized (INSTANCE_LOCK) {
			// another thread may have built it while this one waited
			if ( instance != null ) {
				return instance ;
			}
			
			Properties bilbyprops = new Properties ( ) ;
			try {

				// try the working directory first
				File f = new File ( "bilby.properties" ) ;
				if ( !f.exists() ) {

					// try to resolve via classpath
					ClassLoader loader = Thread.currentThread().getContextClassLoader();
					// Uses the context class loader, so the lookup follows whatever loader the
					// calling thread has set.
					URL bilbyurl = loader.getResource("bilby.properties");

					if ( bilbyurl != null ) {
						try {
							f = new File(bilbyurl.toURI());
						} catch ( URISyntaxException | IllegalArgumentException e ) {
							// a resource inside a jar is no file: the defaults are used
						}
					}
				}

				// Logged only when a file was actually found, in the working directory or on the
				// classpath.
				if ( f.exists() ) {
					log.info( "Reading bilby.properties from " + f.getAbsolutePath() ) ;
				}

				// If no file was found, f names a missing file and FileReader throws
				// FileNotFoundException, an IOException. The warning below is then logged and the
				// empty map leaves every default in place.
				FileReader reader = new FileReader(f);
				bilbyprops.load(reader);
				reader.close();
			}  
			catch(IOException e) {
				log.warn("Could not find properties file bilby.properties");
			}

			// Built even after a read failure, so callers always get an object; with an empty map
			// it holds only defaults.
			instance = new BilbyParams(bilbyprops);
		}
		
		return instance;
	}
	
	
	public String toJSONString() {

		// The anonymous TypeToken subclass captures BilbyParams as the declared type Gson
		// serializes against.
		Type ttype = new TypeToken<BilbyParams>(){}.getType();
		// The same adapter-supplied Gson is used by fromJSONString, so whatever it registers
		// applies to writing and reading alike.
		Gson gson = BilbyGsonAdapter.getGson();
		String jstr = gson.toJson ( this, ttype ) ;				
		
		return jstr ;
	}
	
	public static BilbyParams fromJSONString ( String jstr ) {
		
		Type ttype = new TypeToken<BilbyParams>(){}.getType();
		Gson gson = BilbyGsonAdapter.getGson();
		// Gson returns null for a null or empty string, so callers must handle a null result.
		BilbyParams fromjson = gson.fromJson ( jstr, ttype ) ;				

		return fromjson ;
	}
	
	@Override
	public boolean equals( Object o ) {
		// Compares every non-static, non-transient field by reflection, so two objects are equal
		// only when all their settings match.
		return EqualsBuilder.reflectionEquals ( this, o, false ) ;
	}
	
	@Override
	public int hashCode() {
		// Reflection-based over the same fields as equals, so equal objects get equal hash codes.
		return HashCodeBuilder.reflectionHashCode ( this ) ;
	}

	public boolean isDoCacheClusters ( ) {
		return doCacheClusters ;
	}

	public String getCachePath ( ) {
		return cachePath ;
	}
	
	
	// convenience methods
	public void setIsBinary(boolean b) {
		// setIsBinary(true) clears adjustFlag and false sets it.
		this.adjustFlag = !b;
	}

	public boolean isBinary() {
		return !this.adjustFlag;
	}

	public void setIsFixed(boolean b) {
		// Passing false selects NWAlignment, the default, rather than leaving the current class in
		// place.
		if (b) {
			this.substAlignmentClass = FixedAlignment.class;
		} else {
			this.substAlignmentClass = NWAlignment.class;
		}
	}
	
	public boolean isFixed() {
		return FixedAlignment.class.equals(this.substAlignmentClass);
	}

	
	public void setNumberOfClusters(int numOfClusters) {
		nclusters = numOfClusters;
	}
	
	public int getNumberOfClusters() {
		return nclusters;
	}
	
	public void setClusterDistanceMethod(String method) {
		// method must be non-null; a value other than the two labels leaves the class unchanged.
		// Response Matching picks TruncatedNWRspClusterDist and Request Matching picks
		// TruncatedNWClusterDist.
		if(method.equals(S_VAL_CLUSTER_RP)) {
			clusterDistClass = TruncatedNWRspClusterDist.class;
		}
		else if(method.equals(S_VAL_CLUSTER_RQ)) {
			clusterDistClass = TruncatedNWClusterDist.class;
		}		
	}

	public void setClusterDistanceClass(Class<? extends ClusterDistance> cdc) {
		this.clusterDistClass = cdc;
	}
	public Class<? extends ClusterDistance> getClusterDistanceClass() {
		return this.clusterDistClass;
	}

	public void setMatchOnSpecificTransactions(boolean matchOnSpecificTransactions) {
		// true selects WholeClusterMatcher.Factory and false selects
		// CentroidClusterMatcher.Factory, the default; isMatchOnSpecificTransations tests for the
		// former.
		if(matchOnSpecificTransactions) {
			this.clusterFact = WholeClusterMatcher.Factory.class;
		}
		else {
			this.clusterFact = CentroidClusterMatcher.Factory.class;
		}
	}
	
	public boolean isMatchOnSpecificTransations() {
		return WholeClusterMatcher.Factory.class.equals(this.clusterFact);
	}
	
	public void setEntropyScaling(int scalingLevel) {
		// Negative levels clamp to 0, and the result is stored negated. Example: 3 gives -3 and -5
		// gives 0, and getEntropyScaling then returns 3 or 0.
		int se = -Math.abs(Math.round(Math.max(0, scalingLevel)));
		this.weightingsScaleExp = se;
	}
	
	public int getEntropyScaling() {
		// A positive exponent set through the scaleexp key also reads back as its magnitude, so 2
		// and -2 both report 2.
		return Math.abs(this.weightingsScaleExp);
	}
	
	public void setUseMagicStrings(boolean useMagicStrings) {
		if(useMagicStrings) {
			this.transformClass = Substitution.class;
		} else if(!useMagicStrings) {
			this.transformClass = NullTransform.class;
		}
	}

	public boolean getUseMagicStrings(boolean useMagicStrings) {
		// true for any transformation class other than NullTransform, including a custom one.
		return !this.transformClass.equals(NullTransform.class);
	}	

	public void setMagicStringDelimiters(char[] magicStringDelims) {
		// Stores the caller's array itself with no copy, so later changes to that array show
		// through; the padding setter does the same.
		this.nwalignSpecialChar = magicStringDelims;
	}
	
	public char[] getMagicStringDelimiters() {
		return this.nwalignSpecialChar;
	}	
	
	public void setMagicStringMinLength(int magicStringMinLength) {
		// Sets substMinLen, the substitution minimum length read from the minlen key.
		this.substMinLen = magicStringMinLength;
	}
	
	public int getMagicStringMinLength() {
		return this.substMinLen;
	}

	public void setMagicStringPaddingChars(char[] magicStringPaddingChars) {
		this.substExclude = magicStringPaddingChars;
	}

	public char[] getMagicStringPaddingChars() {
		return this.substExclude;
	}	
	
	public void setDoCluster(boolean docluster) {
		this.doCluster = docluster;
	}
	
	public boolean isDoCluster() {
		return this.doCluster;
	}
	
	public ClusterMethod getClusterMethod() {
		// Passes this whole object to ResponderFactory, which picks what it needs from the fields.
		return ResponderFactory.createClusterMethod(this);		
	}	
	public Transformation getTransformation() { return ResponderFactory.createTransform(this); }
	
	public DistanceF getMatchingDistanceF() {
		DistanceF msgdistf = ResponderFactory.createMsgDistF(this);

		return msgdistf;	
	}
	
	public ClusterParams getClusterParams() {
		// Builds the cluster NW parameters and cluster weightings, then the message distance and
		// matching weightings, and passes all four with this object to createClusterParams;
		// getMatchingDistanceF uses the same createMsgDistF call.
		NWParams clparams = ResponderFactory.createClNwParams(this);

		WeightingsCalc clwc = ResponderFactory.createClusterWc(this);
		DistanceF msgdistf = ResponderFactory.createMsgDistF(this);
		WeightingsCalc matchwc = ResponderFactory.createMatchWc(this);
		ClusterParams cparams = ResponderFactory.createClusterParams(this
				, msgdistf
				, matchwc
				, clparams
				, clwc
				);

		return cparams;	
	}

} // end of class
