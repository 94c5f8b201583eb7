package com.ca.calabs.roleengineering.vat;

/**
 * Class representing a single resource.
 */
public class Resource extends URNode {
	private static final long serialVersionUID = 1L;

	public Resource(String resID) {
		super(resID);
	}

	/**
	 * Return the resource string.
	 * 
	 * @return the Resource nodes instance data.
	 */
	public String getResource() {
		// Gives the same value as getName() under a resource-specific name.
		return getName();
	}
}
