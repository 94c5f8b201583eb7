/*
 * Holds a pair of differing fragments from two sequences with their start offsets, as built by
 * DiffCalculator.
 */
package com.ca.calabs.bilby.nw;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class DiffField {
	
	final char[] s1field;
	final char[] s2field;
	
	final int idx1;
	final int idx2;

	
	public DiffField(char[] s1f, char[] s2f, int i1, int i2) {
		
		this.s1field = s1f;
		this.s2field = s2f;
		this.idx1 = i1;
		this.idx2 = i2;

	}
	
	
	
	public char[] getSeq1Field() {
		return s1field;
	}
	
	public char[] getSeq2Field() {
		return s2field;
	}
	
	public int getIdx1() {
		return idx1;
	}
	
	public int getIdx2() {
		return idx2;
	}
	
	
	/**
	 * Renders as {(idx1,idx2) : "s1", "s2"}, for example {(2,3) : "ab", "xy"}.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("{(");
		
		sb.append(idx1).append(",").append(idx2);
		
		sb.append(") : \"");
		sb.append(s1field).append("\", \"").append(s2field);
		sb.append("\"}");
				
		return sb.toString();
	}
	
	public boolean equals(Object o) {
		// Compares every field reflectively, transient ones included; the char array fields are
		// compared by content.
		return EqualsBuilder.reflectionEquals(this, o, true);
	}

}
