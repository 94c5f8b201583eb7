/*
 * Adds write access to a descriptor: attributes, removal of associations, and adding associations
 * to the first set, to a named type or to a set chosen by index, each optionally with a weight.
 */
package com.ca.calabs.vat;

import java.util.Set;

public interface MutableMetaDesc<C> extends MetaDesc<C> {
	
	public void setAttrib(String field, String v);
	
	public void removeAssoc(Set<MetaDesc<?>> id);
	
	public void addAssoc(MetaDesc<?> id);
	
	public void addAssoc(String type, MetaDesc<?> id);
	
	public void addAssoc(int assoc, MetaDesc<?> id);
	
	public void setWeight(MetaDesc<?> id, double w);
	
	public void addAssoc(MetaDesc<?> id, double w);
	
	public void addAssoc(String type, MetaDesc<?> id, double w);
	
	public void addAssoc(int assoc, MetaDesc<?> id, double w);




}
