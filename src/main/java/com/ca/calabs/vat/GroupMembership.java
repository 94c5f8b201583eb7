/*
 * Immutable bitfield where bit i marks membership of group i; combining ORs two fields and
 * intersecting ANDs them, each returning a new object.
 */
package com.ca.calabs.vat;

public class GroupMembership {
	
	public static final int MAX_GROUPS = 8;
	/**
	 * 1<<8 is 256, so any value from 256 up needs a ninth bit and is rejected by the constructor.
	 */
	private static final int MAX_GROUP_IDX = 1<<MAX_GROUPS;
	public static final GroupMembership NONE = new GroupMembership(0);
	
	int membership;
	
	public GroupMembership(int m) {
		if (m >= MAX_GROUP_IDX)
			throw new IllegalArgumentException("Bitfield " + m + " contains more than " + MAX_GROUPS +  " bits");
		membership = m;
	}
	
	public final GroupMembership combine(GroupMembership m) {
		// Example: 5 (groups 0 and 2) combined with 3 (groups 0 and 1) gives 7.
		return new GroupMembership(membership | m.membership);
	}
	
	public static final GroupMembership combine(GroupMembership[] m) {
		int out = 0;
		for (int i=0;i<m.length;i++)
			out |= m[i].membership;
		return new GroupMembership(out);
	}
	
	public final GroupMembership intersection(GroupMembership m) {
		return new GroupMembership(membership & m.membership);
	}
	
	protected final int intersectionI(GroupMembership m) {
		return membership & m.membership;
	}

	@Override
	public String toString() { return Integer.toString(membership);}
	
	

}
