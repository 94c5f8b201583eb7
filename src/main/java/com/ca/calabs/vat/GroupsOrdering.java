/*
 * Gives each descriptor a group bitfield by testing it against the ordered group definitions. A
 * GroupMatrix then evaluates every pair of descriptors and, when colours were given, applies their
 * order. A group's position in the array fixes its bit, so reordering the groups changes every
 * bitfield.
 */
package com.ca.calabs.vat;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class GroupsOrdering {
	
	private static final boolean debug=false;
	
	GroupDefn[] groups;
	Color[] colours=null;
	
	public GroupsOrdering(GroupDefn[] groups) {
		this(groups, null);
	}
	
	public GroupsOrdering(GroupDefn[] groups, Color[] colours) {
		this.groups = groups;
		this.colours = colours;
	}
	
	public GroupDefn[] getGroups() { return groups;}
	
	public Color[] getColours() { return colours;}
	
	/**
	 * Computes a bitfield of group membership of this descriptor
	 * @param d descriptor to test
	 * @return bitfield of group membership
	 */
	@SuppressWarnings("unchecked")
	private GroupMembership hasGroups(MetaDesc<?> d) {
		int out = 0;
		int mask = 1;
		// Bit i is set when groups[i] accepts the descriptor; with more than eight groups, a match
		// on a ninth makes the GroupMembership constructor throw.
		for (int i=0;i<groups.length;i++) {
			if (groups[i].isOfGroup(d))
				out |= mask;
			mask = mask << 1;
		}
		return new GroupMembership(out);
	}
	
	
	public GroupMatrix calcGroupMembership(MetaDesc<?>[] desc) {		
		Map<MetaDesc<?>, GroupMembership> map = new HashMap<MetaDesc<?>, GroupMembership>();
		for (MetaDesc<?> d : desc) {
			map.put(d, hasGroups(d));			
		}
		GroupMatrix matrix = calcGroupsMatrix(desc, map);
		if (colours != null)
			matrix.setColourOrder(colours);
		return matrix;
	}
	
	private static GroupMatrix calcGroupsMatrix(MetaDesc<?>[] desc, Map<MetaDesc<?>, GroupMembership> gm) {		
		GroupMatrix out = new GroupMatrix(desc.length);
		for (int i=0;i<desc.length;i++) {
			GroupMembership igm = gm.get(desc[i]);
			// j runs up to and including i, so only the lower triangle and the diagonal are passed
			// on.
			for (int j=0;j<=i;j++) {
				GroupMembership jgm = gm.get(desc[j]);
				out.calcGroups(igm, jgm, i, j);
			}
		}		
		return out;
	}
	


}
