/*
 * Role description whose association slots are named users and resources, in that order.
 */
package com.ca.calabs.roleengineering.vat;

import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MetaDescImpl;

import java.util.Map;
import java.util.Set;

public class RoleDesc<U> extends MetaDescImpl<U> {

	private static final long serialVersionUID = 2L;

	public static final String[] ROLE_ASSOC = new String[] { "users", "resources" };

	public RoleDesc(String label, U value) {
	    super(label, value, ROLE_ASSOC, null, null);
    }

	public RoleDesc(String label, U value, Set<MetaDesc<?>> ulist, Set<MetaDesc<?>> rlist) {
		// ulist fills the users slot and rlist fills the resources slot, matching the order of
		// ROLE_ASSOC.
		super(label, value, ROLE_ASSOC, new Set[] { ulist, rlist }, null);
	}

	public RoleDesc(String label, U value, Set<MetaDesc<?>>[] assocsets, Map<String, String> attributes) {
	    super(label, value, ROLE_ASSOC, assocsets, attributes);
    }

}
