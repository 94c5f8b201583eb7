package com.ca.calabs.vat;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Generic metadata descriptor for both rows and columns in a
 * bi- or tri-partite graph.
 * 
 *
 * @param <C> class for forming an extension to this node (or null)
 */
public interface MetaDesc<C> extends Serializable, Comparable<MetaDesc<?>> {
	
	public static final String DEFAULT="default";		
	
    public static final double DEFAULT_WEIGHT=1.0;
	
	
	/**
	 * @return label of this <code>MetaDesc</code>
	 */
	public String getLabel();
	
	/**
	 * @return ID's of this <code>MetaDesc</code>'s Assocations
	 */
	public Set<MetaDesc<?>> getAssoc();
	
	/**
	 * Returns the weight between this node and another
	 * This may be greater or less than 1
	 */
	public double getWeight(MetaDesc<?> other);

	/**
	 * @return ID's of this <code>MetaDesc</code>'s Assocations of the given type
	 */
	public Set<MetaDesc<?>> getAssoc(String field);

	/**
	 * @return attributes map
	 */
	public Map<String,String> getAttribs();
	
	/**
	 * @return specific attribute
	 */
	public String getAttrib(String field);
		
	/**
	 * @return null, or anything from constructor
	 */
	public C getCore();
	
	/**
	 * Access to the assoc types, in case we want to display these
	 */
	public String[] getAssocTypes();

	
}
