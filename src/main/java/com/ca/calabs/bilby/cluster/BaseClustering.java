/*
 * Wraps clustering algorithms in a file cache of serialized results. calc first lets a
 * WeightedClustDist compute weights for the library, then looks in the cache directory for a file
 * whose name ends with a hash of the algorithm, the library and the weighted distance function. On
 * a miss it runs the subclass's doClustering and saves any non-empty result. packageClusters and
 * KCluster help subclasses turn index-based clusters into ClusterDescriptions, each with its own
 * dissimilarity submatrix.
 */
package com.ca.calabs.bilby.cluster;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.factory.BilbyParams;
import com.ca.calabs.bilby.util.MatrixUtil;
import com.ca.calabs.vat.DistanceFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * base class for clustering algs that implements the caching.
 * 
 *
 */
public abstract class BaseClustering implements ClusterMethod {

    private static final long serialVersionUID = -8875079944752061603L;
    private static final String CACHE_SUFFIX = ".cdesc";
    protected final ClusterDistance df;
    /**
     * Read once per instance from the shared parameters; because the field is final, later changes
     * to the setting do not affect existing objects.
     */
    final boolean doUseCache = bilbyparams.isDoCacheClusters();
    String cachePath;
    static BilbyParams bilbyparams = BilbyParams.getInstance();
    
    public BaseClustering(ClusterDistance df) {
        super();
        this.df=df;
        cachePath = bilbyparams.getCachePath();
    }
    
    @Override
    public ClusterDistance getDistanceFunction() {
        return df;
    }

    @Override
    public ClusterList calc(InteractionLibrary ilib) {
        return calc(ilib,doUseCache);
    }
    public ClusterList calc(InteractionLibrary ilib,boolean useCache) {
        ClusterList clusters=null;
        boolean readFromCache=false;
        
        
        // pre-calc weightings, if the cluster distance uses it.
        ClusterDistance weightedDf;
        // The weighted function, not df, is used both for the cache key and for doClustering, so
        // the lookup is keyed on the function that actually produced the result.
        if(df instanceof WeightedClustDist) {
            weightedDf = ((WeightedClustDist)df).calcWeights(ilib);
        } else {
            weightedDf = df;
        }
        
        if(useCache) {
            clusters = readFromCache(ilib,weightedDf);
            // Remembering a cache hit stops an unchanged result from being written back.
            readFromCache=clusters!=null;
        }
        if (clusters == null) {
            clusters = doClustering(ilib,weightedDf);         
        }       
        // TODO: only save once the calculation is confirmed "stable"?
        if(useCache && clusters!=null && !clusters.isEmpty() && !readFromCache) {
            saveToCache(ilib,weightedDf,clusters);
        }
        return clusters;
    }
    
    /**
     * implements the actual clustering.  Calc looks up cache first, and then calls this.
     * @param ilib
     * @return
     */
    protected abstract ClusterList doClustering(InteractionLibrary ilib,ClusterDistance weightedDf);
    
    private ClusterList readFromCache(InteractionLibrary ilib,ClusterDistance df) {
        ClusterList clusters=null;
        String hashstr = calcHashCode(this,ilib,df);
        
        // This path is only used in error messages; the file is found through the hash filter,
        // because saved names carry a descriptive prefix before the hash.
        String path = cachePath + File.separator + hashstr + CACHE_SUFFIX;
        File cachedir = new File(cachePath);
        FilenameFilter ff = new HashcacheFilter(hashstr);
        File[] flist = cachedir.listFiles(ff);
        // listFiles returns null when the directory is missing or unreadable, which counts as a
        // miss; if several files match, the first one listed is read.
        if(flist!=null && flist.length>0) {      
            File f = flist[0];            
            try (FileInputStream fis = new FileInputStream(f)) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Any read or cast failure is logged and leaves clusters null, so calc falls back
                // to a fresh calculation.
                clusters = (ClusterList) ois.readObject();
            } catch (ClassNotFoundException e) {
                System.err.println("Unable to read cluster descriptions " + path);
                e.printStackTrace();            
            } catch (ClassCastException e) {
                System.err.println("Not a valid cluster description file: " + path);
                e.printStackTrace();
            } catch (IOException e) {
                System.err.println("Unable to read cluster descriptions " + path);
                e.printStackTrace();
            }
        }
        return clusters;
    }
    
    protected void saveToCache(InteractionLibrary ilib,DistanceFunction<Interaction> df,ClusterList clusters) {
        String hashstr = calcHashCode(this,ilib, df);     
        String desc = getCacheFileDesc(this,ilib,df);
        // Name layout is class#library description#distance#hash, e.g. a hash of 0000ABCD gives a
        // name ending in #0000ABCD.cdesc, the suffix that HashcacheFilter matches.
        String fname = desc + "#" + hashstr;
        String path = cachePath + File.separator + fname + CACHE_SUFFIX;
        
        try (FileOutputStream fos = new FileOutputStream(path)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(clusters);
            oos.flush();
        } catch (FileNotFoundException e) {
            System.err.println("Unable to open cluster descriptions file: " + path);
            e.printStackTrace();
        } catch (IOException e) {
            System.err.println("Unable to write cluster descriptions file: " + path);
            e.printStackTrace();
        }
    }
    
    
    @Override
    public int hashCode() {
        // Reflection covers every non-static field, including df, cachePath and doUseCache, so all
        // of them feed into the cache key via calcHashCode.
        return HashCodeBuilder.reflectionHashCode(this);
    }
 
    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o, true);
    }
    
    static String getCacheFileDesc(ClusterMethod alg, InteractionLibrary ilib,DistanceFunction<Interaction> df) {
        return alg.getClass().getSimpleName() + "#"+ ilib.getDesc() + "#"+df.toString();
    }
    
    static String calcHashCode(ClusterMethod alg,InteractionLibrary ilib,DistanceFunction<Interaction> df) {
        int ih = ilib.hashCode();
        int dh = df.hashCode();
        int algh = alg.hashCode();
        
        // XOR of the three hashes is independent of their order; e.g. 0x0F, 0xF0 and 0x100 give
        // 0x1FF, formatted as "000001FF", and a negative value gives eight hex digits of its two's
        // complement.
        int hash = ih ^ dh ^ algh; 
        
        String shash = String.format("%08X", hash);      
        return shash;       
    }
    
    static class HashcacheFilter implements FilenameFilter {
        private final String hash;
        public HashcacheFilter(String hash) {
            super();
            this.hash = hash;
        }
        @Override
        public boolean accept(File dir, String fname) {
            // Only the suffix is compared, so any descriptive prefix in front of the hash is
            // ignored.
            String ending = hash+CACHE_SUFFIX;
            return fname.endsWith(ending);
        }        
    }


    /**
     * assemble all of the members, and dissim matrix for each cluster in the KMeans clustering
     * @param kclusters
     * @param ilib
     * @param dissim
     * @return
     */
    protected List<ClusterDescription> packageClusters(List<KCluster> kclusters,InteractionLibrary ilib,double[][] dissim) {
        // Member indices refer both to positions in the library's interaction list and to rows and
        // columns of dissim, so each cluster's submatrix lines up with its interaction list in
        // member order.
        List<ClusterDescription> cdescs = new ArrayList<>(kclusters.size());
        List<Interaction> tlist = ilib.getInteractions();
        for(KCluster kcl:kclusters) {
            List<Integer> indices = kcl.getMembers();
            List<Interaction> ctrans = new ArrayList<>();
            
            for(int i:indices) {
                ctrans.add(tlist.get(i));
            }
            double[][] cldissim = MatrixUtil.subSample(dissim, indices);
            
            ClusterDescription cd = new ClusterDescription(cldissim,ctrans);
            cdescs.add(cd);
        }
        return cdescs;
    }
    
    /** common used class packaging up a KMeans cluster in compact index format */
    public static class KCluster {    
        /**
         * Both centroid and members are indices into the library, not interactions; getMembers
         * returns the live list.
         */
        int centroid;      
        List<Integer> members;
        public KCluster(int centroid) {
            super();
            this.centroid = centroid;
            this.members =new ArrayList<Integer>();
        }
        /**
         * Empties the members but keeps the centroid index.
         */
        public void clear() {
            members.clear();
        }
        
        public void add(int point) {
            members.add(point);
        }
        public int getCentroidIdx() {
            return centroid;
        }
        public void setCentroidIdx(int centroid) {
            this.centroid = centroid;
        }
        public List<Integer> getMembers() {
            return members;
        }
       
    }


}
