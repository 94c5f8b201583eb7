/*
 * Describes a user through MetaDescImpl with the fixed association types resources and roles. The
 * constructors fill the association-data array by position, so a resources set lands in slot 0 and
 * roles is left null.
 */
package com.ca.calabs.roleengineering.vat;

import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MetaDescImpl;

import java.util.Map;
import java.util.Set;

public class UserDesc<U> extends MetaDescImpl<U> {

	private static final long serialVersionUID = 2L;
	public static final String[] USER_ASSOC = { "resources", "roles" };

	public UserDesc(String user, U curdata) {
		super(user, curdata, USER_ASSOC, null, null);
	}

	public UserDesc(String user, U curdata, Set<MetaDesc<?>> resources) {
		// Slot 0 pairs with "resources" in USER_ASSOC and slot 1 with "roles". The unchecked cast
		// is needed because Java cannot create an array of a generic type.
		super(user, curdata, USER_ASSOC,
				(Set<MetaDesc<?>>[]) new Set[] { resources, null }, null);
	}

	public UserDesc(String user, U curdata, Set<MetaDesc<?>>[] assocdata,
			Map<String, String> attrs) {
		super(user, curdata, USER_ASSOC, assocdata, attrs);
	}
}
