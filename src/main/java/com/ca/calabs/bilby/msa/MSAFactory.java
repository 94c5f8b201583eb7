/*
 * Locates and instantiates an MSA implementation by reflection. The variants without a class name
 * probe a fixed list of class names in order and take the first one that loads. They then delegate
 * to createMSA(String, Object), which instantiates that class, passes the parameters to init and
 * logs the chosen class.
 */
package com.ca.calabs.bilby.msa;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Just contains factory methods to create implementations of MSAs
 */
public class MSAFactory {
    private static final Logger log = LoggerFactory.getLogger(MSAFactory.class);
    
    final static String[] msa_classes = {
            "com.ca.calabs.bilby.msa.ClustalW",
            "com.ca.calabs.bilby.ms.MandileSchneider",
            "com.ca.calabs.bilby.msa.NaiveMSA"
            };
    
    public static MSA createMSA() {
        return createMSA(null);
    }
    public static MSA createMSA(Object params) {
        MSA msa = null;
        ClassLoader classLoader = MSAFactory.class.getClassLoader();
        Class msacl = null;
        String classname = null;
        // Stops at the first name that loads; names absent from the classpath are skipped.
        for (int i = 0;  msacl == null && i < msa_classes.length; i++) {
            try {
                msacl = classLoader.loadClass(msa_classes[i]);
                classname = msa_classes[i];
            } catch (ClassNotFoundException e) {
                continue;
            }
        }
        if (classname == null) {
            throw new RuntimeException("Cannot find any implementation of MSA in classpath");
        }
        
        msa = createMSA(classname, params);
        return msa;
    }
    
    public static MSA createMSA(String className, Object params) {
        MSA msa = null;
        ClassLoader classLoader = MSAFactory.class.getClassLoader();
        
        if (className != null) {
            try {
                Class<MSA> msacl = (Class<MSA>) classLoader.loadClass(className);
                // Needs a public no-argument constructor; the params reach the instance only
                // through init.
                msa = msacl.newInstance();
                msa.init(params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        
        // Loading or instantiation failures are printed and then surface here as a
        // RuntimeException, as does a null className.
        if (msa == null)
            throw new RuntimeException("Unable to load class " + className);
        
        log.info("Using MSA class: " + className);
        
        return msa;
    }

}
