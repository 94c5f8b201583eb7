/*
 * Resource description whose association slots are named users and roles, in that order.
 */
package com.ca.calabs.roleengineering.vat;

import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MetaDescImpl;

import java.util.Map;
import java.util.Set;

public class ResDesc<U> extends MetaDescImpl<U> {

	private static final long serialVersionUID = 2L;

	public static final String[] RES_ASSOC = new String[] { "users", "roles" };

	public ResDesc(String label, U value) {
	    super(label, value, RES_ASSOC, null, null);
    }

	public ResDesc(String label, U value, Set<MetaDesc<?>> ulist) {
		// The given set fills the users slot and the roles slot is left null, following the order
		// of RES_ASSOC.
		super(label, value, RES_ASSOC, new Set[] { ulist, null }, null);
	}

	public ResDesc(String label, U value, Set<MetaDesc<?>>[] assocsets, Map<String, String> attributes) {
	    super(label, value, RES_ASSOC, assocsets, attributes);
    }
}
