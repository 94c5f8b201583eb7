/*
 * Named node base class whose ordering and equality go by its name alone; subclasses inherit
 * comparison, serialization and a toString that returns the name.
 */
package com.ca.calabs.roleengineering.vat;

import java.io.Serializable;

public abstract class URNode
		implements Comparable<URNode>, Serializable	
{
	private static final long serialVersionUID = 1L;
	
	protected String name;
	
	public URNode(String id){
		name = id;
	}
	
	public String getName(){
		return name;
	}
	
	public String toString(){
		return name;
	}
	
	/**
	 * A non-null name orders by String comparison, two null names compare equal, and a null name
	 * sorts after a non-null one.
	 */
	@Override
	public int compareTo(URNode url) {
		if (this.name != null) return this.name.compareTo(url.name);
		else if (url.name == null) return 0;
		else return 1;
	}	
	
	/**
	 * Nodes of different runtime classes are unequal even with the same name.
	 */
	public boolean equals(URNode url) {
		if (getClass() != url.getClass()) {
			return false;
		}
		
		if (name != null) {
			return name.equals(url.name);
		} else if (url.name == null) {
			return true;
		} else {
			return false;
		}
	}
	
}
